/*
 * A dialog that shows a notice page from a URL in a WebView and copies the page title into a title
 * view. onCreate inflates the layout, finds the views, wires the close button and then calls
 * loadContent. The back key is ignored, so in this class only the close button or a missing
 * network closes it, and both paths dismiss and then call onNoticeClosed on the SDK helper. Links
 * to the configured SDK hosts are reloaded in place with an extra User-Agent1 header, and links
 * ending in .apk are handed to an outside viewer.
 */
package weltatra.superniu.android.sdk.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import weltatra.superniu.android.sdk.net.UrlConfig;
import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.CommonUtil;
import weltatra.superniu.android.sdk.util.NetworkUtil;
import weltatra.superniu.android.sdk.util.RequestParams;
import weltatra.superniu.android.sdk.helper.SdkHelperProvider;

public class NoticeDialog extends Dialog {
	public NoticeDialog(Context context, String url) {
		super(context, AppContext.getStyleId("NiuSuperstyle_dialog"));
		this.context = context;
		this.url = url;
	}

	Context context;
	TextView titleView;
	private ImageButton closeButton;
	// 中心区域下面一个webview打开显示html内容:web_container
	WebView webView;
	private String url;

	/**
	 * titleView is found in onCreate before loadContent attaches this client, so it is set by the
	 * time a title arrives.
	 */
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleView.setText(title);
		}
	};

	// 屏蔽返回键
	@Override
	public void onBackPressed() {
		return;
	}

	/**
	 * Called from onCreate once the views are found. With no network it shows a toast and closes
	 * instead of loading, and init goes on as after the close button.
	 */
	protected void loadContent() {
		if (CommonUtil.isNotNull(webView)) {
			webView.requestFocus();
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setWebViewClient(createWebViewClient());
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		}
		webView.setWebChromeClient(chromeClient);// 让客户端获取网页信息

		if (!NetworkUtil.isNetworkAvailable(context)) {
			AppContext.showToast("公告无法显示，网络有问题");
			// Called from onCreate, before show() has put the window up, so the close is posted.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismiss();
					SdkHelperProvider.getHelper().onNoticeClosed();
				}
			});
			return;
		}
		// The extra header goes with this first load, and shouldOverrideUrlLoading adds it again
		// for each later page on the SDK hosts.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent1", RequestParams.getUserAgent());
		webView.loadUrl(url, headers);
	}

	protected WebViewClient createWebViewClient() {
		WebViewClient webClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checked before the host tests, so a URL such as one ending "/game.apk" leaves
				// the WebView even on an SDK host. Returning true stops the WebView from loading
				// it itself.
				if (url.endsWith(".apk")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
					return true;
				} else if (url.contains(UrlConfig.getInstance().getInsHost())
						|| url.contains(UrlConfig.getInstance().getSdkHost())
						|| url.contains(UrlConfig.getInstance().getSdkrHost())) {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("User-Agent1", RequestParams.getUserAgent());
					webView.loadUrl(url, headers);
					return true;
				} else {
					// Other URLs get the default handling.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		};
		return webClient;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name at run time, so the layout must define
		// these names.
		setContentView(AppContext.getLayoutId("niu_super_notice_dialog"));
		titleView = (TextView) findViewById(AppContext.getViewId("niusuper_viewid_mTitleView_" + "view_notice"));
		closeButton = (ImageButton) findViewById(AppContext.getViewId("niusuper_viewid_mCloseView_" + "view_notice"));
		webView = (WebView) findViewById(AppContext.getViewId("niusuper_viewid_" + "web_container"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				SdkHelperProvider.getHelper().onNoticeClosed();
			}
		});
		// Must come after the lookups, because loadContent uses webView and the chrome client
		// writes to titleView.
		loadContent();
	}

}
