/*
 * Abstract base for dialogs that host a WebView. onLayoutReady finds the view named
 * niuviewid_web_container and, when it exists, disables caching and zoom, turns plugins on and
 * installs the WebViewClient from the subclass. getHeaders lazily builds a header map that carries
 * the signed info query under "User-Agent1".
 */
package com.weltatra.android.sdk.account;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class WebDialog extends BaseDialog {
    public WebView webView;
    public Map<String, String> headers;

    public WebDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();

        webView = findTypedViewByName(WebView.class, "niuviewid_web_container");
        // A layout without the container leaves webView null, so no settings are applied and
        // getWebView returns null.
        if (CommonUtils.isNotNull(webView)) {
            webView.requestFocus();
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(createWebViewClient());
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }
    }

    /**
     * Called once per onLayoutReady, and only when the container exists.
     */
    public abstract WebViewClient createWebViewClient();

    /**
     * The map is created on first use and the signed query is added only once. Later calls return
     * the first value rather than building a new query.
     */
    public Map<String, String> getHeaders() {
        if (null == this.headers) {
            this.headers = new HashMap<String, String>();
        }

        if (!this.headers.containsKey("User-Agent1") ) {
            this.headers.put("User-Agent1", ApiParams.buildSignedInfoQuery());
        }
        return this.headers;
    }

    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


}
