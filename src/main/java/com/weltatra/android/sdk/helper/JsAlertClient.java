/*
 * Replaces a web page's JavaScript alert() with a native AlertDialog shown on the given activity.
 */
package com.weltatra.android.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JsAlertClient extends  WebChromeClient {
    private Activity activity;
    public  JsAlertClient(Activity ac){
        this.activity =ac;
    }
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this.activity);
        ad.setTitle("提示");
        ad.setMessage(message);
        ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        // The dialog cannot be cancelled, so the only way out is the button, which confirms the
        // result and lets the page's script continue.
        ad.setCancelable(false);
        ad.create();
        ad.show();
        // Returning true tells the WebView the alert was handled, so it shows no default dialog.
        return true;
    }
}
