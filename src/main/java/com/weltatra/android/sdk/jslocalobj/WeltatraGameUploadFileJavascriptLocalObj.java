/*
 * Bridges page JavaScript to native handlers. A WebView that has this object injected calls its
 * annotated methods on the bridge thread. Each method only queues a Runnable on the main looper,
 * and that Runnable passes the same arguments to the matching WeltaTraUploadFileJavascriptCallback
 * method. The JS call therefore returns at once, and the native work runs later on the UI thread
 * in the order the calls were posted. With a null callback every call is dropped before anything
 * is queued.
 */
package com.weltatra.android.sdk.jslocalobj;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 账号网页（客服、找回账号、礼包等）的 JS 对象，以 "local_obj" 注入 WebViewDialog。
 * 网页在 JS 线程上调用，回调要弹窗、关闭页面，所以每个调用都转到主线程执行。
 */
public class WeltatraGameUploadFileJavascriptLocalObj {

    public interface WeltaTraUploadFileJavascriptCallback {
        void uploadfile();
        void account_submit(String js_param);
        void account_submit(String js_param, String nextUrl);
        void problem_submit(String js_param);
        void problem_submit(String js_param, String nextUrl);
        void stringdecode(String js_function_name, String code);
        void change_pwd();
        void forgot_pwd();
        void bind_idcard();
        void bind_phone();
        void go_nnb_recharge();
        void goto_game();
        void do_logout(String type);
    }

    /**
     * Final, so a callback that passed the null check in post cannot turn null before the queued
     * Runnable dereferences it.
     */
    private final WeltaTraUploadFileJavascriptCallback callback;
    /**
     * Bound to the main looper when the object is built, so the object may be created on any
     * thread and still delivers on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WeltatraGameUploadFileJavascriptLocalObj(WeltaTraUploadFileJavascriptCallback callback) {
        this.callback = callback;
    }

    private void post(Runnable r) {
        // Dropping the Runnable here, rather than checking inside run(), means no work is queued
        // at all when there is no callback.
        if (null != callback) {
            mainHandler.post(r);
        }
    }

    @JavascriptInterface
    public void uploadfile() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.uploadfile();
            }
        });
    }

    @JavascriptInterface
    public void account_submit(final String js_param) {
        // js_param is passed through unchanged, null included, when the main thread runs the
        // Runnable.
        post(new Runnable() {
            @Override
            public void run() {
                callback.account_submit(js_param);
            }
        });
    }

    @JavascriptInterface
    public void account_submit(final String js_param, final String nextUrl) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.account_submit(js_param, nextUrl);
            }
        });
    }

    @JavascriptInterface
    public void problem_submit(final String js_param) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.problem_submit(js_param);
            }
        });
    }

    @JavascriptInterface
    public void problem_submit(final String js_param, final String nextUrl) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.problem_submit(js_param, nextUrl);
            }
        });
    }

    @JavascriptInterface
    public void stringdecode(final String js_function_name, final String code) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.stringdecode(js_function_name, code);
            }
        });
    }

    @JavascriptInterface
    public void change_pwd() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.change_pwd();
            }
        });
    }

    @JavascriptInterface
    public void forgot_pwd() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.forgot_pwd();
            }
        });
    }

    @JavascriptInterface
    public void bind_idcard() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.bind_idcard();
            }
        });
    }

    @JavascriptInterface
    public void bind_phone() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.bind_phone();
            }
        });
    }

    @JavascriptInterface
    public void go_nnb_recharge() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.go_nnb_recharge();
            }
        });
    }

    @JavascriptInterface
    public void goto_game() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.goto_game();
            }
        });
    }

    @JavascriptInterface
    public void do_logout(final String type) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.do_logout(type);
            }
        });
    }
}
