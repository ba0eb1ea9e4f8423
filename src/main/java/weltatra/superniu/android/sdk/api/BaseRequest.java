/*
 * Runs one HTTP request on a background thread and hands exactly one JSON result to a
 * ResponseCallback. execute starts a thread that calls the subclass's performRequest. A thrown
 * exception becomes a timeout or failure message, and an OK response body is decoded by
 * parseResponse. onSuccess then receives a non-null object. If anything in that path throws,
 * including onSuccess itself, sendMessage posts -8888 to the handler, which calls onError on the
 * handler's thread.
 */
package weltatra.superniu.android.sdk.api;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.CommonUtil;
import weltatra.superniu.android.sdk.util.Logger;
import weltatra.superniu.android.sdk.util.NetworkUtil;
import weltatra.superniu.android.sdk.util.PayloadCodec;

import com.weltatra.android.sdk.model.BaseResponse;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Subclasses assign url, params, userAgent and callback before calling execute, because execute
 * reads them on a new thread.
 */
public abstract class BaseRequest {
    static final String TAG = "a";

    String prefix = "0";
    int saltLength = 0;
    boolean encoded = true;

    String url;

    String userAgent;
    ArrayList params;

    ResponseCallback callback;
    /**
     * Created during construction, so it is bound to the constructing thread's Looper, and that
     * thread must have one. Only -8888 is acted on; the exception placed in msg.obj is not read.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (-8888 == msg.what) {
                callback.onError();
            }
        }

    };

    /**
     * The three timeout exception types map to the timeout string key and every other exception to
     * the generic failure key. The key is resolved to a resource id and then to text before being
     * wrapped.
     */
    private JSONObject buildErrorJson(Exception e) {
        String key;
        if (!(e instanceof TimeoutException)
                && !(e instanceof ConnectTimeoutException)
                && !(e instanceof SocketTimeoutException)) {
            key = "niu_super_hint_http_request_fail";
        } else {
            key = "niu_super_hint_http_request_timeout";
        }
        return buildJsonMessage(AppContext.getString(AppContext.getStringId(key)));
    }

    public abstract HttpResponse performRequest() throws IOException;

    /**
     * Wraps any message in a BaseResponse built with 0 as its first argument, so failures share
     * the success-path JSON shape.
     */
    public static JSONObject buildJsonMessage(String msg) {
        return new BaseResponse(0, msg).toJson();
    }

    /**
     * With encoded true, the default, PayloadCodec decodes the body using prefix and saltLength.
     * Otherwise it is parsed as plain JSON. Either failure yields the generic failure message,
     * never null.
     */
    final JSONObject parseResponse(String responseBody) {
        JSONObject result = null;
        // A plain-JSON parse error is only printed, and control falls through to the failure
        // message.
        if (!encoded) {
            try {
                result = new JSONObject(responseBody);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With the defaults, prefix "0" and saltLength 0 are used unless a subclass changes
            // them. A null decode result falls through.
            result = PayloadCodec.decodeJson(prefix, saltLength, responseBody);
            if (!CommonUtil.isNull(result)) {
                return result;
            }
        }
        result = buildJsonMessage(AppContext.getString(AppContext.getStringId("niu_super_hint_http_request_fail")));
        return result;
    }

    public void execute() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpResponse result = null;
                JSONObject response = null;
                try {
                    // 取数据
                    try {
                        // Any exception here, not just IOException, is caught so the request still
                        // ends in onSuccess with an error message.
                        result = performRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(TAG, "error msg" + e.getMessage());
                        // Setting response here lets the else-if below keep the timeout or failure
                        // text instead of overwriting it.
                        response = buildErrorJson(e);
                        result = null;
                    }

                    // A non-OK status gives the generic failure message; a thrown request keeps its
                    // timeout or failure message.
                    if (CommonUtil.isNotNull(result)
                            && NetworkUtil.isResponseOk(result)) {
                        String responseBody = NetworkUtil.getResponseBody(result);
                        response = parseResponse(responseBody);
                    } else if (CommonUtil.isNull(response)) {
                        response = BaseRequest.buildJsonMessage(AppContext.getString(AppContext.getStringId("niu_super_hint_http_request_fail")));
                    }
                    if (CommonUtil.isNull(response)) {
                        response = BaseRequest.buildJsonMessage(AppContext.getString(AppContext.getStringId("niu_super_hint_http_request_fail")));
                    }
                    // This runs on the worker thread, not the UI thread. If it throws, the outer
                    // catch also triggers onError, so a callback can see both calls.
                    callback.onSuccess(response);
                } catch (Exception e) {
                    sendMessage(-8888, e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * obtainMessage takes a pooled Message tied to this handler, so delivery happens on the
     * handler's Looper thread. A null info leaves obj unset.
     */
    public void sendMessage(int what, Object info) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (null != info) {
            msg.obj = info;
        }
        handler.sendMessage(msg);
    }
}
