/*
 * Routes SDK HTTP calls through Retrofit. send copies name-value pairs into a map, and getService
 * picks a base URL by matching the request URL against hosts read from app metadata.
 * requestWithLoading then enqueues the call and relays the outcome to a ResponseCallback. The
 * hosts map is filled once by initHosts and reused by every later getService call on the same
 * instance. Services come from the shared RetrofitManager cache, so each distinct base URL gets
 * one Retrofit instance.
 */
package com.weltatra.android.sdk.event;

import android.content.Context;

import com.weltatra.android.sdk.format.DateFormatter;
import com.weltatra.android.sdk.helper.ParamCodec;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 接口请求管理类
 */
public class ApiManager {
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    public static ApiManager instance;
    /**
     * Keys are sdkUrl and insHost; values are the decoded host URLs, which may carry a scheme.
     */
    public HashMap<String, String> hosts = new HashMap<String, String>();

    public static ApiManager getInstance() {
        if (instance == null)
            instance = new ApiManager();
        return instance;
    }

    public final ApiService getService(String fullUrl) {
        // Hosts must be loaded before matching; initHosts does nothing once the map is filled.
        initHosts();

        String baseUrl = "https://sdk.example";
        String host;
        // 直接从sdkUrl或insHost中取其对应的url
        for (Map.Entry<String, String> entry : hosts.entrySet()) {
            host = entry.getValue();
            if (fullUrl.contains(stripScheme(host))){
                baseUrl = entry.getValue();
            }

        }
        return RetrofitManager.getInstance().createService(ApiService.class, baseUrl);
    }

    /**
     * 接口请求参数构建
     */
    public final HashMap<String, String> newParams() {
        return new HashMap<String, String>();
    }

    public final <T> Call request(Call call, final ResponseCallback callback, final Context context) {
        // Same as requestWithLoading with no progress dialog.
        return requestWithLoading(call, callback, false, context);
    }

    public final <T> Call requestWithLoading(final Call call, final ResponseCallback callback, final Boolean showLoading, final Context context) {
        if (showLoading)
            showLoading(context);

        // enqueue runs the call asynchronously and returns at once, so the Call is handed back
        // before any callback fires.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (showLoading)
                    hideLoading();
                // Non-2xx responses also arrive here rather than in onError, and Retrofit gives
                // them a null body.
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                t.printStackTrace();
                // Logging is guarded so a reporting error cannot stop onError from running.
                try {
                    DateFormatter.getInstance().report(DateFormatter.requestTag, "onFailure:  " + t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onError(t);
                if (showLoading)
                    hideLoading();
            }
        });
        return call;
    }

    public final void showLoading(Context activity) {
        // A null context skips the dialog, yet hideLoading is still called when the call ends.
        if (activity != null)
            ActivityHelper.showProgressDialog(activity, "", "加载中", false, true);
    }

    public final void hideLoading() {
        ActivityHelper.dismissProgressDialog();
    }

    /**
     * method 2 (GetRequest) sends params as a GET query string; any other value (PostRequest is 1)
     * posts them as a form body.
     */
    public void send(final Context context, String url, int method, String userAgent, List<NameValuePair> params, final ResponseCallback callback) {
        Call call;
        HashMap<String, String> paramMap = newParams();
        putParams(params, paramMap);
        // 2 为 GET 请求，其余为 POST 表单
        if (method == 2) {
            // The full url is passed as @Url, which overrides the base URL; the base only selects
            // which cached Retrofit and client handle the call.
            call = getService(url).getQuery(userAgent, url, paramMap);
        } else {
            call = getService(url).postForm(userAgent, url, paramMap);
        }
        request(call, callback, context);
    }

    /**
     * Copies pairs into target. A repeated name keeps its last value, and a null list adds
     * nothing.
     */
    public final void putParams(List<NameValuePair> params, HashMap<String, String> target) {
        if (params != null) {
            NameValuePair nameValuePair;
            for (int i = 0; i < params.size(); i++) {
                nameValuePair = params.get(i);
                target.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
    }

    public final String stripScheme(String host) {
        return host.replace("https://", "").replace("http://", "");
    }

    public final void initHosts() {
        // Reads the two metadata entries only while the map is empty, so they are decoded once per
        // instance.
        if (hosts.isEmpty()) {
            String sdkUrl = ParamCodec.decodeString("0", 0,
                    ActivityHelper.getMetaData(ActivityHelper.getGlobalApplicationContext(),
                            "NNCHANNEL_SDK_PARAM"));
            hosts.put("sdkUrl", sdkUrl);
            String insHost = ParamCodec.decodeString("0", 0,
                    ActivityHelper.getMetaData(ActivityHelper.getGlobalApplicationContext(),
                            "NNCHANNEL_INS_PARAM"));
            hosts.put("insHost", insHost);
        }

    }


}
