/*
 * Loads HTML into a WebView with loadDataWithBaseURL as UTF-8 text/html, with no base URL or
 * history URL, after optionally making the background transparent.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/**
 * 把一段 HTML 文本显示到 WebView 中（公告弹窗等）。
 */
public class WebViewLoader {

    /**
     * @param html 要显示的 HTML
     * @param mode 0：透明背景，让弹窗的底色透出（公告内容是白字）；其他值保留 WebView 原背景
     */
    public static void loadHtml(Context context, WebView webView, String html, int mode) {
        if (mode == 0) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
