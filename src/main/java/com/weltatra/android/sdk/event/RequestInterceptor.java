/*
 * OkHttp interceptor that passes the chain's request on unchanged and returns the downstream
 * response, adding no headers and no retries.
 */
package com.weltatra.android.sdk.event;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 请求拦截器：请求原样发出（请求头 User-Agent1 已由 ApiService 设置）
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
