/*
 * Sends a request through ApiManager and reports the outcome to a Listener. Subclasses fill url,
 * params, userAgent and listener, supply a method code through getType, and call execute. execute
 * first adds an "a" parameter carrying UserSession's status to the URL, then routes the JSON reply
 * or the error to the listener.
 */
package com.weltatra.android.sdk.http;

import android.os.Handler;
import android.os.Message;

import com.weltatra.android.sdk.event.ApiManager;
import com.weltatra.android.sdk.event.ResponseCallback;
import com.weltatra.android.sdk.model.UserSession;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class BaseRequest {

    public String url;
    public String userAgent;
    public List<NameValuePair> params;
    public Listener listener;

    public abstract int getType();

    public BaseRequest() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (-8888 == msg.what) {
                    listener.onFailure();
                }
            }
        };
    }

    public void execute() {
        try {
            if (url.contains("?")) {
                String[] req = url.split("\\?", 2);
                url = req[0]
                        + "?a"
                        + "="
                        + UserSession.getInstance().getStatus()
                        + "&"
                        + req[1];
            } else {
                url = url
                        + "?a"
                        + "="
                        + UserSession.getInstance().getStatus();
            }
        } catch (Exception ex) {
            // If building the URL throws, the error is printed and the request goes out with url
            // unchanged.
            ex.printStackTrace();
        }
        ApiManager.getInstance().send(null, url, getType(), userAgent, params, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // An exception thrown inside listener.onSuccess is caught and turned into one
                    // onFailure call, so a listener can see onSuccess begin and then onFailure.
                    listener.onSuccess(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure();
            }
        });
    }

    public interface Listener {
        void onSuccess(JSONObject response);

        void onFailure();
    }
}
