/*
 * Loads the notice URL from ApiUrls into a WebView and shows the page's title in the title bar.
 * Every link the page navigates to is handed to an outside app with ACTION_VIEW, so the WebView
 * itself stays on the first page. Back is ignored. Closing goes through the close button, which
 * sends a broadcast named after the game package before finishing.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.util.ActivityHelper;

/**
 * 显示游戏公告
 */
public class WeltatraGameNoticeActivity extends WeltatraGameBaseWebActivity {
    public ImageButton closeButton;
    public TextView titleView;

    /**
     * Mirrors each reported page title into titleView.
     */
    public WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            titleView.setText(title);
        }
    };

    @Override
    public void initTitleBar() {
        // Same WebView setup as the message screen: no cache, no zoom, and a wide viewport.
        webView = findViewByName(WebView.class, "niuviewid_web_container");

        if (CommonUtils.isNotNull(webView)) {
            webView.requestFocus();
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(createWebViewClient());
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        }

        webView.setWebChromeClient(chromeClient);

        bindViews();

        // With no network only a toast appears; nothing is loaded.
        if (!HttpUploader.isNetworkAvailable(this)) {
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
        } else {
            getWebView().loadUrl(ApiUrls.getInstance().getNoticeUrl(), getHeaders());
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the action packageName + "_GAMESDK_ACTION_INIT" with the value 39 and this
                // activity before finishing.
                ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_INIT"), 39, WeltatraGameNoticeActivity.this);
                finish();
            }
        });
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        };
    }

    public final void bindViews() {
        closeButton = (ImageButton) findViewById(ActivityHelper.getIdResId("niuviewid_mCloseView_view_notice"));
        titleView = (TextView) findViewById(ActivityHelper.getIdResId("niuviewid_mTitleView_view_notice"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_view_notice"));
        initTitleBar();
    }

    /**
     * Empty override: back does nothing, so the init broadcast is sent only when the close button
     * is used.
     */
    @Override
    public void onBackPressed() {
    }

}
