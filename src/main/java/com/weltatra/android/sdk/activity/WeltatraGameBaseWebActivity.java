/*
 * Base for the SDK's web pages. initTitleBar also finds the WebView, sets it up and installs the
 * subclass's WebViewClient, and getHeaders supplies the extra request headers.
 */
package com.weltatra.android.sdk.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class WeltatraGameBaseWebActivity extends WeltatraGameBaseActivity {
	/**
	 * Created lazily by getHeaders.
	 */
	public Map<String, String> headers;

	public WebView webView;

	public WebView getWebView() {
		return this.webView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * The signed value is computed the first time only; later calls reuse it for the life of the
	 * activity.
	 */
	public Map<String, String> getHeaders() {
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}

		if (!this.headers.containsKey("User-Agent1"))
			this.headers.put("User-Agent1", ApiParams.buildSignedInfoQuery());

		return this.headers;
	}

	/**
	 * Called once, from initTitleBar, when the WebView exists.
	 */
	public abstract WebViewClient createWebViewClient();

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		
		// A layout without this view keeps webView null, and the setup below is skipped.
		this.webView = findViewByName(WebView.class, "niuviewid_web_container");
		if (CommonUtils.isNotNull(this.webView)) {
			this.webView.requestFocus();
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.webView.getSettings().setSupportZoom(false);
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			this.webView.getSettings().setBuiltInZoomControls(false);
			this.webView.setWebViewClient(createWebViewClient());
			this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		}
	}
}
