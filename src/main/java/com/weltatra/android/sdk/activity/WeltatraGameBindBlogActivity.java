/*
 * Web page for binding a blog account. onCreate sets the layout, reads weibo_type and calls
 * initTitleBar, which sets the title and progress bar, builds the WebView with its JavaScript
 * bridge and loads the bind URL with the signed header. When a page finishes loading, a script
 * passes its hidden result fields to the bridge. handleBindResult, called only for pages on the
 * service host, turns them into this activity's result.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.weltatra.android.sdk.config.Urls;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.ParamCodec;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameBindBlogJavascriptLocalObj;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeltatraGameBindBlogActivity extends WeltatraGameBaseActivity {
	public String url;
	public Map<String, String> headers;
	public WebView webView;
	public ProgressBar progressBar;
	/**
	 * Stays 0 unless the intent has weibo_type; 1 selects the sina title hint and any other value
	 * the qq one.
	 */
	public int weiboType = 0;
	public int bindType = 1;

	/**
	 * Compares hosts case-insensitively against the host of Urls.tertiaryUrl; a null url, or a
	 * base with no host, never matches.
	 */
	private static boolean isServiceHost(String url) {
		if (url == null) {
			return false;
		}
		String base = Uri.parse(String.valueOf(Urls.tertiaryUrl)).getHost();
		String host = Uri.parse(url).getHost();
		return base != null && base.equalsIgnoreCase(host);
	}

	public WebViewClient buildWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Links on the service host are loaded again with getHeaders so the signed header
				// goes with them; returning false lets the WebView load other links itself,
				// without those headers.
				if (isServiceHost(url)) {
					webView.loadUrl(url, getHeaders());
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				// Any load error swaps in the bundled network page.
				webView.loadUrl("file:///android_asset/network.html");
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				// 页面加载完成后读取页面中的结果，回传给本地对象
				webView.loadUrl("javascript:if(document.getElementById('hidResult')!=null) window.local_obj.handleReturnResult(document.getElementById('hidResult').value,document.getElementById('hidMsg').value);");
				// progressBar is always set before the WebView exists, because initTitleBar
				// assigns it before calling initWebView.
				super.onPageFinished(webView, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
		};
	}

	/**
	 * The WebView's progress value, 0 to 100, is copied straight to the bar.
	 */
	public WebChromeClient buildChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				progressBar.setProgress(newProgress);
			}
		};
	}

	/**
	 * Lazily filled like the web base class; the signed value is computed once per activity.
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
	 * Fixed to BACK_M, so back or the left button ends the page with RESULT_OK; fixed SHOWSTART
	 * hides the right button.
	 */
	@Override
	public int computeMenuState() {
		return MENUSTATE_BACK_M;
	}

	@Override
	public int computeRightMode() {
		return BTNSTATE_BACK_SHOWSTART;
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();

		// Relies on weiboType already being read, which is why onCreate calls readWeiboType first.
		this.setTitleText(getString(ActivityHelper
				.getStringResId(1 == weiboType ? "niustring_hint_bindblog_sina"
						: "niustring_hint_bindblog_qq")));

		this.progressBar = findViewByName(ProgressBar.class, "weltatra_pgb_loading");
		initWebView();
		if (!HttpUploader.isNetworkAvailable(this)) {
			ActivityHelper.showToast(
					ActivityHelper.getStringResId("niustring_hint_has_not_network"), new Object[0]);
		} else {
			// Example: weiboType 1, session status 5 and bindType 1 give tertiaryUrl +
			// "?v=3&mode=1&access=2&pid=5&bindtype=1". Without a network only a toast is shown and
			// nothing loads.
			this.url = String
					.format("%s?v=%s&mode=%d&access=2&pid=%d&bindtype=%s",
							Urls.tertiaryUrl, "3", this.weiboType, UserSession
									.getInstance().getStatus(), this.bindType);
			webView.loadUrl(this.url, getHeaders());
		}
	}

	/**
	 * getIntExtra's default of 1 applies only when the extra is present with another type, because
	 * hasExtra already excludes a missing key.
	 */
	public final void readWeiboType() {
		Intent data = this.getIntent();
		if (data != null && data.hasExtra("weibo_type"))
			this.weiboType = data.getIntExtra("weibo_type", 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate must run first to set the flag, window and receiver before the layout
		// is set.
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper
				.getLayoutResId("niulayout_act_bind_blog"));
		this.readWeiboType();
		this.initTitleBar();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * The bridge name local_obj must match the object the onPageFinished script calls.
	 */
	public void initWebView() {
		webView = findViewByName(WebView.class, "weltatra_web_container");
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WeltatraGameBindBlogJavascriptLocalObj(
				new WeltatraGameBindBlogJavascriptLocalObj.WeltaTraBindBlogJavascriptCallback() {
					@Override
					public void onBindBlogJavascriptCallback(String json,
															 String weibOpenID) {
						// Runs on the main thread. Only a page of the service host may hand back a bind
						// result; the bridge ignores calls from other hosts' pages.
						if (isServiceHost(webView.getUrl()))
							handleBindResult(json, weibOpenID);
					}
				}), "local_obj");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(buildWebViewClient());
		webView.setWebChromeClient(buildChromeClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * The launching intent is reused as the result, so it carries its original extras plus "json".
	 */
	public void handleBindResult(String json, String weibOpenID) {
		Intent intent = this.getIntent();
		JSONObject jn = ParamCodec.decodeJsonDefault(json);
		if (CommonUtils.isNotEmpty(jn)) {
			String status = jn.optString("status");
			// Status "1" finishes with RESULT_OK only if weibOpenID also decodes; otherwise the
			// page stays open. Other statuses besides "-1" are ignored.
			if (status.equals("1")) {
				JSONObject wb = ParamCodec.decodeJsonDefault(weibOpenID);
				if (CommonUtils.isNotEmpty(wb)) {
					intent.putExtra("json", wb.toString());
					this.setResult(RESULT_OK, intent);
					this.finish();
				}
			} else if (status.equals("-1")) {
				ActivityHelper.showToast(jn.optString("msg"));
				this.finish();
			}
		} else {
			// Undecodable or empty json goes through the BACK_M path, which finishes with
			// RESULT_OK and no "json" extra.
			this.onBackPressed();
		}

	}
}
