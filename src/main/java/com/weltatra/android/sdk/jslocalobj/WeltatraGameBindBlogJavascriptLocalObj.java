/*
 * Bridge object that a WebView page calls from JavaScript. handleReturnResult moves from the
 * WebView's JavaScript thread to the main looper and passes both strings unchanged to the callback
 * given at construction. With a null callback every call does nothing.
 */
package com.weltatra.android.sdk.jslocalobj;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 绑定微博网页的 JS 对象，以 "local_obj" 注入 WebView。
 * 页面结果（#hidResult, #hidMsg）在 JS 线程上传入，转到主线程交给回调。
 */
public class WeltatraGameBindBlogJavascriptLocalObj {

    public interface WeltaTraBindBlogJavascriptCallback {
        void onBindBlogJavascriptCallback(String json, String weibOpenID);
    }

    private final WeltaTraBindBlogJavascriptCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WeltatraGameBindBlogJavascriptLocalObj(WeltaTraBindBlogJavascriptCallback callback) {
        this.callback = callback;
    }

    /**
     * The annotation is what exposes this method to page scripts on API 17 and later.
     */
    @JavascriptInterface
    public void handleReturnResult(final String json, final String weibOpenID) {
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBindBlogJavascriptCallback(json, weibOpenID);
                }
            });
        }
    }
}
