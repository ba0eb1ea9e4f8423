/*
 * Exposes each payment-page action as a @JavascriptInterface method of the same name. Each method
 * wraps its call in a Runnable and posts it to the main looper. There the callback receives the
 * page's string arguments unchanged. The shared post helper drops the call when no callback was
 * given, so every method then does nothing.
 */
package com.weltatra.android.sdk.jslocalobj;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 支付中心网页的 JS 对象，以 "nsdk_obj" 注入 WebView。
 * 网页在 JS 线程上调用，回调要弹窗、结束页面，所以每个调用都转到主线程执行。
 */
public class WeltatraGamePaymentInJavascriptLocalObj {

    /**
     * One method per page action; implementations run on the main thread and get prices, rates,
     * goods ids, accounts and order ids as the raw strings the page sent.
     */
    public interface WeltaTraPaymentInJavascriptCallback {
        void revoucher();
        void wx_pay(String goodsId);
        void wx_charge(String price, String rate);
        void goupdateaccount();
        void goto_url(String url);
        void goto_game();
        void nnb_charge(String price, String rate);
        void qq_pay(String goodsId);
        void go_niu_pay();
        void nnb_pay(String price, String acc);
        void nd_pay(String price, String acc);
        void onpaywapcomplete(String orderid);
        void onpay(String goodsId);
    }

    private final WeltaTraPaymentInJavascriptCallback callback;
    /**
     * Bound to the main looper at construction, so posts run on the UI thread whichever thread
     * built this object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WeltatraGamePaymentInJavascriptLocalObj(WeltaTraPaymentInJavascriptCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback is checked here only; the Runnables use it without a check, which holds because
     * the field is final and cannot become null later.
     */
    private void post(Runnable r) {
        if (null != callback) {
            mainHandler.post(r);
        }
    }

    /**
     * The method returns before the callback runs, so no result can go back to the page as a
     * return value.
     */
    @JavascriptInterface
    public void revoucher() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.revoucher();
            }
        });
    }

    @JavascriptInterface
    public void wx_pay(final String goodsId) {
        // goodsId is captured as final so the Runnable can still use it after this method returns.
        post(new Runnable() {
            @Override
            public void run() {
                callback.wx_pay(goodsId);
            }
        });
    }

    @JavascriptInterface
    public void wx_charge(final String price, final String rate) {
        // price and rate are forwarded as strings without parsing or range checks.
        post(new Runnable() {
            @Override
            public void run() {
                callback.wx_charge(price, rate);
            }
        });
    }

    @JavascriptInterface
    public void goupdateaccount() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.goupdateaccount();
            }
        });
    }

    @JavascriptInterface
    public void goto_url(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.goto_url(url);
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
    public void nnb_charge(final String price, final String rate) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.nnb_charge(price, rate);
            }
        });
    }

    @JavascriptInterface
    public void qq_pay(final String goodsId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.qq_pay(goodsId);
            }
        });
    }

    @JavascriptInterface
    public void go_niu_pay() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.go_niu_pay();
            }
        });
    }

    @JavascriptInterface
    public void nnb_pay(final String price, final String acc) {
        // Each call posts its own Runnable, so repeated calls from the page run the callback
        // repeatedly, in the order they arrived.
        post(new Runnable() {
            @Override
            public void run() {
                callback.nnb_pay(price, acc);
            }
        });
    }

    @JavascriptInterface
    public void nd_pay(final String price, final String acc) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.nd_pay(price, acc);
            }
        });
    }

    @JavascriptInterface
    public void onpaywapcomplete(final String orderid) {
        // orderid arrives exactly as the page sent it; nothing removes duplicates, so a second
        // call runs the callback again.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onpaywapcomplete(orderid);
            }
        });
    }

    @JavascriptInterface
    public void onpay(final String goodsId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onpay(goodsId);
            }
        });
    }
}
