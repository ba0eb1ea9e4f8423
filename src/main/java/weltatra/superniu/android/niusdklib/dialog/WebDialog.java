/*
 * Shows a titled dialog holding a WebView that loads a given URL, used by PrivacyDialog for the
 * privacy policy and the user agreement. The constructor only stores the title and URL. onCreate
 * inflates the layout looked up by name, and initViews then binds the title, close button and
 * WebView and starts loading. Navigation inside the page stays in the WebView, except for links
 * ending in .apk, which are passed to the system as a view intent.
 */
package weltatra.superniu.android.niusdklib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class WebDialog extends Dialog {
        private  Context context;
        private  String title;
        private  String url;



    private  TextView titleView;

        private Button closeButton;
        private WebView webView;

        public WebDialog(Context ctx, String title, String url) {
            super(ctx, ctx.getResources().getIdentifier("NiuSuperstyle_dialog", "style", ctx.getPackageName()));
            this.context = ctx;
            this.title = title;
            this.url = url;

            // Logs the requested URL at error level each time a dialog is created.
            Log.e("url=",url);

        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(context.getResources().getIdentifier("nngame_web_dialog", "layout", context.getPackageName()));
            initViews();
        }

        protected void initViews() {
            titleView = findViewById(context.getResources().getIdentifier("niu_title", "id", context.getPackageName()));
            titleView.setText(title);
            // The close button is looked up under the id niu_tongyi in the web layout, and tapping
            // it dismisses only this dialog, leaving the consent dialog underneath open.
            closeButton = findViewById(context.getResources().getIdentifier("niu_tongyi", "id", context.getPackageName()));
            webView = findViewById(context.getResources().getIdentifier("niu_web", "id", context.getPackageName()));

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebDialog.this.dismiss();
                }
            });

            webView.requestFocus();
            webView.getSettings().setUseWideViewPort(true);
            // LOAD_NO_CACHE makes every open fetch the page from the network rather than from a
            // cached copy.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(false);
            // Both clients are attached before loadUrl, so the very first navigation already
            // passes through them.
            webView.setWebViewClient(createWebViewClient());
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setWebChromeClient(chromeClient);
            webView.loadUrl(url);
        }

        /**
         * Only defers to the default handling, so the received page title is never shown and
         * titleView keeps the constructor's title. As a field initializer it exists before
         * onCreate attaches it.
         */
        WebChromeClient chromeClient = new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };


        protected WebViewClient createWebViewClient() {
            return new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // APK 链接交给系统处理
                    if (url.endsWith(".apk")) {
                        // URLs ending in .apk go to whatever app handles ACTION_VIEW, and
                        // returning true stops the WebView from loading them itself.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    } else {
                        // Every other URL gets the default result, which lets the WebView load it
                        // in place.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return true;
                }
            };
        }

}
