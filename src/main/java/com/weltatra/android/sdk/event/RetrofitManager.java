/*
 * Shared RetrofitFactory created once under a class lock, so every caller uses the same per-URL
 * Retrofit cache.
 */
package com.weltatra.android.sdk.event;

public class RetrofitManager extends RetrofitFactory {
    public static RetrofitManager instance;

    public static RetrofitManager getInstance() {
        synchronized (RetrofitManager.class) {
            if (instance == null)
                instance = new RetrofitManager();
        }
        return instance;
    }

}
