/*
 * Shows the account and password form and posts the credentials to the user login URL. The reply
 * arrives through ResponseCallback and is handed to the main thread. There, a success code leads
 * to saveLoginInfo and closes the screen, and any other code shows the server's desc. A network
 * failure shows the localized request-failed hint. Views and strings are found by name through
 * AppContext, so the layout must contain the three view ids used here.
 */
package weltatra.superniu.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import weltatra.superniu.android.sdk.api.PostRequest;
import weltatra.superniu.android.sdk.api.ResponseCallback;
import weltatra.superniu.android.sdk.helper.SdkHelperProvider;
import weltatra.superniu.android.sdk.net.UrlConfig;
import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.Base64Codec;
import weltatra.superniu.android.sdk.util.CommonUtil;
import weltatra.superniu.android.sdk.util.RequestParams;

/**
 * 账号密码登录：成功后把 userid、token、login_name、游客与实名状态交给 saveLoginInfo
 */
public class NiuSuperLoginAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise the lookups return null.
        setContentView(AppContext.getLayoutId("niu_super_act_login"));
        findViewById(AppContext.getViewId("niusuper_viewid_login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Both fields are trimmed, so leading or trailing spaces in a password are dropped before
        // hashing.
        String account = ((EditText) findViewById(AppContext.getViewId("niusuper_viewid_login_account"))).getText().toString().trim();
        String password = ((EditText) findViewById(AppContext.getViewId("niusuper_viewid_login_password"))).getText().toString().trim();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account", account));
        // Only the MD5 digest of the password goes into the request parameters.
        params.add(new BasicNameValuePair("password", Base64Codec.md5(password)));
        new PostRequest(UrlConfig.getInstance().getUserLoginUrl(), params, RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(final JSONObject json) {
                // Posting to the main looper makes saveLoginInfo, finish and the toast run on the
                // UI thread, whatever thread PostRequest calls back on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonUtil.isSuccess(json)) {
                            // The guest and real-name flags count as true only for the exact
                            // string "1". A missing key gives "" and so yields false and 0.
                            SdkHelperProvider.getHelper().saveLoginInfo(json.optString("userid"), json.optString("token"),
                                    json.optString("login_name"), "1".equals(json.optString("is_guest")),
                                    "1".equals(json.optString("isidverify")) ? 1 : 0);
                            finish();
                        } else {
                            AppContext.showToast(json.optString("desc"));
                        }
                    }
                });
            }

            @Override
            public void onError() {
                AppContext.showToast(AppContext.getString("niu_super_hint_http_request_fail"));
            }
        });
    }
}
