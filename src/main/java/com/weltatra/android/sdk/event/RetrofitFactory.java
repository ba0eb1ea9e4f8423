/*
 * Keeps one Retrofit per root URL. Each is built with its own OkHttpClient carrying 30-second
 * timeouts, connection retry, RequestInterceptor and a logging interceptor.
 */
package com.weltatra.android.sdk.event;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import com.weltatra.android.sdk.event.converter.GsonConverterFactory;

/**
 * 兼容retrofit多root url的情况
 */

public class RetrofitFactory {
    //按root url缓存的Retrofit实例
    public HashMap<String, Retrofit> retrofits;
    /**
     * Read only when a client is built; null selects LoggingInterceptor, and setting it later
     * leaves Retrofit instances already cached unchanged.
     */
    public Interceptor interceptor = null;

    public RetrofitFactory() {
        retrofits = new HashMap<String, Retrofit>();
    }

    /**
     * 生成Service
     */
    public <T> T createService(Class<T> clz, String rootUrl){
        //生成之前判断有没有生成过此实例，缓存各对应root url的Retrofit
        if (retrofits.get(rootUrl) == null){
            retrofits.put(rootUrl,
                    new Retrofit.Builder()
                    .baseUrl(rootUrl)
                    .client(buildClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build());
        }

        // A new service proxy is created on every call; only the Retrofit is cached.
        return retrofits.get(rootUrl).create(clz);
    }

    /**
     * 配置构建client
     */
    public final OkHttpClient buildClient() {
        // Application interceptors run in the order added, so RequestInterceptor acts on the
        // request before the logger sees it.
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(interceptor==null?new LoggingInterceptor():interceptor) //配置添加打印日志
                .build();
    }


}
