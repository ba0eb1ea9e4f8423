/*
 * Hosts account and customer-service web pages inside a dialog and bridges page JavaScript to
 * native account actions. onCreate captures the top activity and then calls onLayoutReady, which
 * wires the views, the progress and title client, the "local_obj" JavaScript interface and the
 * first load of homeUrl. Navigation is intercepted: in-host pages load with getHeaders() and are
 * tracked in history for the title-bar back button, and other URLs leave the WebView. A form
 * submission goes from the bridge to requestUpload, then a 205 message, then submitForm on a
 * worker thread, then a 106 message whose result code decides the next page. Picked image paths
 * come back through a static field that is read when the window regains focus.
 */
package com.weltatra.android.sdk.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.activity.WeltatraGameSelectImageActivity;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.dialog.VerifyPhoneDialog;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.AppUtils;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.DialogHelper;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.JsAlertClient;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.SoftKeyboardAdjuster;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameUploadFileJavascriptLocalObj;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebViewDialog extends WebDialog {
    public static final String TAG = WebViewDialog.class.getSimpleName();
    public TextView versionView;
    public View closeView;
    public ProgressBar progressBar;
    public String title = "";
    public String homeUrl = "";// webview主页的地址
    public Activity activity;
    public String pendingUrl = ""; // 表单提交成功后跳转的目标url
    /**
     * Only the value "1" shows the SDK version. Any other value hides it and enables right
     * title-bar action 21 in onLayoutReady.
     */
    public String versionFlag = "0";
    /**
     * Local file paths of the images picked for the next submission. The list is replaced whole in
     * onWindowFocusChanged and emptied after a handled submit result, a back press, a key press or
     * a right-button click.
     */
    public ArrayList<String> selectedImages = new ArrayList<String>();
    /**
     * Written by requestUpload on the calling thread and read by submitForm on the worker thread
     * that the 205 message starts.
     */
    public String formParams = null; // 待解码的表单参数串
    /**
     * Stack of in-host URLs visited, seeded with homeUrl by the constructor. onClick pops it for
     * the left title-bar button and only pops while more than one entry remains.
     */
    public ArrayList<String> history = new ArrayList<String>();
    public String titleResName = "";
    /**
     * Also picks the left action in computeLeftAction and is passed to the navigator when the menu
     * closes.
     */
    public String action = ""; // 菜单标记，关闭时回传
    public TextView rightTextView; // 标题栏右侧按钮，显示 titleResName 的文字

    /**
     * Brings upload results and bridge requests back onto the handler's thread: 106 carries the
     * upload response, 205 the form type to submit and 206 the string to encode for the page.
     * Every message handled here first posts 103 to the same handler.
     */
    public DialogHandler handler = new DialogHandler(getContext(), new DialogHandler.MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            MessageUtil.sendMessage(WebViewDialog.this.handler, 103);
            switch (msg.what) {
                case 106:
                    // Result 1 loads pendingUrl and clears the back history, 2 reloads the current
                    // page and 3 returns to homeUrl. Each of these, and also 0, then toasts the
                    // server's desc, while any other code exits without a toast. For example,
                    // result 2 clears the images, reloads and toasts, and result 7 does nothing.
                    BaseResponse response = new BaseResponse((String) msg.obj);
                    if (response.getResult() == 1) {
                        selectedImages.clear();
                        loadPage(pendingUrl);
                        //进入下一个页面的时候将浏览的历史清空
                        getWebView().clearHistory();
                    } else if (response.getResult() == 2) {
                        selectedImages.clear();
                        getWebView().reload();
                    } else if (response.getResult() == 3) {
                        selectedImages.clear();
                        getWebView().loadUrl(homeUrl, getHeaders());
                    } else if (response.getResult() != 0) {
                        break;
                    }
                    ActivityHelper.showToast(response.getDesc());
                    break;
                case 205:
                    String urlType = "";
                    if(CommonUtils.isNotNull(msg.getData())){
                        urlType = msg.getData().getString("url_type");
                    }
                    // Copied into a final local because the anonymous Thread can only capture
                    // effectively final values.
                    final String submitUrlType = urlType;
                    // The upload is a blocking network call, which Android does not allow on the
                    // main thread. So it runs on its own thread and reports back with message 106.
                    new Thread() {
                        @Override
                        public void run() {
                            submitForm(submitUrlType);
                        }
                    }.start();
                    break;
                case 206:
                    Bundle data = msg.getData();
                    // The function name and the code arrive under param1 and param2, as posted by
                    // the stringdecode bridge callback.
                    String js_function_name = data.getString("param1");
                    String code = data.getString("param2");
                    sendDecodedResult(js_function_name, code);
                    break;
            }
        }
    });

    /**
     * Seeds history with homeUrl so that backing out of the first in-host page still has a
     * previous entry to load.
     */
    public WebViewDialog(@NonNull Context context, int themeResId, String title, String homeUrl,
                         String action, String versionFlag, String titleResName) {
        super(context, themeResId);
        this.title = title;
        this.homeUrl = homeUrl;
        Logger.info(TAG, this.homeUrl);
        this.action = action;
        this.versionFlag = versionFlag;
        this.titleResName = titleResName;
        history.add(homeUrl);
    }

    @Override
    public String getLayoutName() {
        return "niulayout_act_showwebview_menu";
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onLayoutReady() {
        super.onLayoutReady();

        SoftKeyboardAdjuster.attach(this);
        initViews();

        setTitleText(this.title);

        // Resets the submit throttle so the first submission in a newly opened dialog always
        // passes, because requestUpload then compares the current second against 0.
        UserSession.getInstance().setLastClickTime(0);

        WebSettings webSettings = getWebView().getSettings();
        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptEnabled(true);
        // JsAlertClient receives activity, which onCreate sets just before calling this method, so
        // the order of calls in onCreate matters.
        getWebView().setWebChromeClient(new JsAlertClient(activity) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar stays visible for every value below 100 and hides once the page reports
                // full progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
                super.onReceivedTitle(view, title);
            }
        });

        // Pages call these methods through window.local_obj. They run on the WebView's JavaScript
        // bridge thread, so work that must reach the WebView goes through handler.
        getWebView().addJavascriptInterface(new WeltatraGameUploadFileJavascriptLocalObj(
            new WeltatraGameUploadFileJavascriptLocalObj.WeltaTraUploadFileJavascriptCallback() {
                @Override
                public void uploadfile() {
                    openImagePicker();
                }

                @Override
                public void account_submit(String js_param) {
                    pendingUrl = homeUrl; //设置提交成功后的跳转地址，这里是主页
                    requestUpload(js_param, "account_submit");
                }

                @Override
                public void account_submit(String js_param, String nextUrl) {
                    pendingUrl = nextUrl; //设置提交成功后的跳转地址
                    requestUpload(js_param, "account_submit");
                }

                @Override
                public void problem_submit(String js_param) {
                    pendingUrl = homeUrl; //设置提交成功后的跳转地址，这里是主页
                    requestUpload(js_param, "problem_submit");
                }

                @Override
                public void problem_submit(String js_param, String nextUrl) {
                    pendingUrl = nextUrl; //设置提交成功后的跳转地址
                    requestUpload(js_param, "problem_submit");
                }

                @Override
                public void stringdecode(String js_function_name, String code) {
                    // Posted to the handler instead of calling sendDecodedResult directly, so the
                    // WebView is touched on the handler's thread rather than the bridge thread.
                    MessageUtil.sendMessage(handler, 206,
                        js_function_name, code);
                }

                @Override
                public void change_pwd() {
                    openChangePassword();
                }

                @Override
                public void forgot_pwd() {
                    openForgotPassword();
                }

                @Override
                public void bind_idcard() {
                    // A user with no bound real name gets sign 1 and a bound guest account gets
                    // sign 2. A bound non-guest account must verify its phone first and gets no
                    // IdVerifyDialog here.
                    int sign;
                    if (UserSession.getInstance().getCurrentUser().isRealNameBound()) {
                        if (UserSession.getInstance().isGuestAccount()) {
                            sign = 2; //修改实名
                        } else {
                            new VerifyPhoneDialog(getContext()).show();
                            return;
                        }
                    } else {
                        sign = 1; //未绑定过实名
                    }
                    BaseDialog idVerifyDialog = new IdVerifyDialog(getContext(), sign);
                    idVerifyDialog.show();
                }

                @Override
                public void bind_phone() {
                    // An empty mobile number opens the bind flow. Otherwise the rebind flow is
                    // shown with the current number.
                    if (CommonUtils.isEmpty(UserSession.getInstance().getCurrentUser().getMobile())) {
                        openBindPhone();
                    } else {
                        openChangePhone();
                    }
                }

                @Override
                public void go_nnb_recharge() {
                    ActivityHelper.enterPaymentCenter(getContext());
                    dismiss();
                }

                @Override
                public void goto_game() {
                    Logger.error("回到游戏...", action);
                    sendDismissBroadcast();
                }

                @Override
                public void do_logout(String type) {
                    // The logout action is the package name plus a fixed suffix, for example
                    // com.example.game_GAMESDK_ACTION_LOGOUT. The type string from the page is
                    // passed through unchanged.
                    String actionString = WeltatraGame.getPackageName()
                        .concat("_GAMESDK_ACTION_LOGOUT");
                    WeltatraGameNavigator.performLogout(getContext(), actionString,
                        WeltatraGame.getPackageName(), type);
                    dismiss();
                }
            }
        ), "local_obj");

        // Without network the home page is never requested and only a toast is shown, leaving the
        // dialog open on an empty WebView.
        if (!HttpUploader.isNetworkAvailable(getContext())) {
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
        } else {
            getWebView().loadUrl(homeUrl, getHeaders());
        }
        if ("1".equals(versionFlag)) {
            //显示版本信息
            versionView.setText(WeltatraGame.getInstance().getVersion());
            versionView.setVisibility(View.VISIBLE);
        } else {
            versionView.setVisibility(View.GONE);
            // rightAction is inherited state, and onClick only acts on the right title-bar button
            // when it equals 21.
            rightAction = 21;
        }

        rightTextView.setVisibility(View.GONE);
        // The right button is shown only when a string resource name is given. That resource is
        // looked up by name and rendered as HTML.
        if (!titleResName.isEmpty()) {
            rightTextView.setVisibility(View.VISIBLE);
            String string = ActivityHelper.getString(ActivityHelper.getStringResId(titleResName));
            rightTextView.setText(Html.fromHtml(String.format(string)));
        }

        findViewById(ActivityHelper.getIdResId("niuviewid_view_null")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the dialog as dismissed before either path runs. A logged-in user closes
                // the menu through the dismiss broadcast; otherwise the left action chosen by
                // computeLeftAction is performed.
                dismissed = true;
                if (WeltatraGame.getInstance().isLogined()) {
                    sendDismissBroadcast();
                } else {
                    performLeftAction();
                }
            }
        });
    }

    @Override
    public WebViewClient createWebViewClient() {
        // onPageFinished refreshes the title from the WebView and posts 103 to the handler after
        // each page.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(TAG, "onPageFinished:" + url);
                setTitleText(webView.getTitle());
                super.onPageFinished(view, url);
                MessageUtil.sendMessage(handler, 103);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(TAG, "shouldOverrideUrlLoading: " + url);
                // Checks run in order: an .apk suffix goes to an external VIEW intent, tel: goes
                // to dialNumber, mqqwpa: goes to the matching app only when its package is
                // installed, and anything else goes to loadPage. Every branch returns true, so the
                // WebView never navigates by itself and in-host pages always load with
                // getHeaders().
                if (url.endsWith(".apk")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    getContext().startActivity(intent);
                    return true;
                } else if (url.startsWith("tel:")) {
                    dialNumber(url);
                    return true;
                } else if (url.startsWith("mqqwpa:")) {
                    if (AppUtils.isAppInstalled(getContext(), "com.tencent.mobileqq")) {
                        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } else {
                        ActivityHelper.showToast("请先下载并安装QQ客户端");
                    }
                    return true;
                } else {
                    loadPage(url);
                    // Only in-host URLs enter history, since off-host ones open outside the
                    // WebView and cannot be returned to with the back button.
                    if (isApiHostUrl(url)) {
                        history.add(url);
                    }
                    return true;
                }
            }
        };
    }

    private boolean isApiHostUrl(String url) {
        // A null URL, or one with no host such as about:blank, is never treated as in-host.
        // Otherwise the host is compared case-insensitively with the hosts of the user and base
        // API URLs.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(ApiUrls.getInstance().getUserUrl()).getHost())
            || host.equalsIgnoreCase(Uri.parse(ApiUrls.getInstance().getBaseUrl()).getHost());
    }

    private void loadPage(String url) {
        if (isApiHostUrl(url)) {
            // In-host pages get the same headers as the home page load.
            getWebView().loadUrl(url, getHeaders());
        } else {
            // 站外页面交给浏览器打开，不在带 local_obj 的 webview 里加载
            AppUtils.openUrl(url, getContext());
        }
    }

    // 将结果回传给页面中的js函数stringDeCodeResult
    public final void sendDecodedResult(String js_function_name, String code) {
        // The page function named by js_function_name is not called directly. It is passed as the
        // first argument of stringDeCodeResult, together with the encrypted code.
        String encryptCode = StringCodec.encryptWithDeviceKey(code);
        String jsMsg = "javascript:stringDeCodeResult('" + js_function_name + "','" + encryptCode + "')";
        webView.loadUrl(jsMsg);
    }

    public final void dialNumber(final String url) {
        // Asks for the PHONE permission group, and the rationale callback always asks again. A
        // grant places the call directly with ACTION_CALL instead of opening the dialer.
        PermissionUtils.permission("PHONE")
            .rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(@NonNull UtilsTransActivity activity,
                                      @NonNull PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    shouldRequest.again(true);
                }
            })
            .callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse(url));
                    getContext().startActivity(intent);
                }

                @Override
                public void onDenied(@NonNull List<String> deniedForever,
                                     @NonNull List<String> denied) {
                    ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_dialog_need_call_permission"));
                }
            })
            .request();
    }

    /**
     * 发送请求到服务器
     *
     * @param formParams  待解码的表单参数
     * @param urlType     判断表单类型
     */
    public void requestUpload(String formParams, String urlType) {
        // A submit passes only when at least 60 seconds have passed since the last accepted one.
        // For example, with last 1000 and now 1059, diff is 59 and a toast is shown; now 1060
        // passes and stores 1060.
        long currentSeconds = currentTimeSeconds();
        long lastSubmitSeconds = UserSession.getInstance().getLastClickTime();
        long diff = currentSeconds - lastSubmitSeconds;

        /*
        防止连续提交，要间隔60秒
         */
        if (diff >= 60) {
            // The time is stored before the network check, so a submit refused for lack of network
            // still starts a new 60-second window.
            UserSession.getInstance().setLastClickTime(currentTimeSeconds());
        } else {
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_sumbitqa_too_more"));
            return;
        }

        if (!HttpUploader.isNetworkAvailable(getContext())) {
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
            return;
        }

        this.formParams = formParams; // 先按 & 和 = 拆分，再在 parseParams 中逐项解码
        // The form type travels in the message bundle under url_type, which the 205 case reads
        // before starting submitForm.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("url_type", urlType);
        msg.setData(data);
        msg.what = 205;
        handler.sendMessage(msg);
    }

    // 选择图片
    public final void openImagePicker() {
        // Requests STORAGE access, then opens the picker with a copy of the current selection
        // under select_result. The picker's result returns through onWindowFocusChanged, not
        // through this call.
        PermissionUtils.permission("STORAGE")
            .rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(@NonNull UtilsTransActivity activity,
                                      @NonNull PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    shouldRequest.again(true);
                }
            })
            .callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {
                    Intent intent = new Intent(getContext(), WeltatraGameSelectImageActivity.class);
                    intent.putStringArrayListExtra("select_result",
                        (ArrayList<String>) selectedImages.clone());
                    getContext().startActivity(intent);
                }

                @Override
                public void onDenied(@NonNull List<String> deniedForever,
                                     @NonNull List<String> denied) {
                    ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_text_dialog_need_read_permission"));
                }
            })
            .request();
    }

    // 根据类型，获取不同的url
    public final String getSubmitUrl(String urlType) {
        String url = "";
        // Any type other than the two known ones yields an empty string, which submitForm answers
        // with a toast instead of an upload.
        if (urlType.equals("problem_submit")) {
            url = ApiUrls.getInstance().getProblemSubmitUrl();
        } else if (urlType.equals("account_submit")) {
            url = ApiUrls.getInstance().getAccountSubmitUrl();
        }

        return url;
    }

    /**
     * 上传表单，这里是网络访问的业务逻辑
     *
     * @param urlType 判断表单类型
     */
    public final void submitForm(String urlType) {
        // Posts 102 before the upload starts. The 106 reply later makes the handler callback post
        // 103.
        MessageUtil.sendMessage(handler, 102);
        ArrayList<File> files = null;
        // Each stored path becomes a File. An empty selection gives an empty list rather than
        // null.
        if (CommonUtils.isNotNull(selectedImages)) {
            files = new ArrayList<File>();
            for (int i = 0; i < selectedImages.size(); i++) {
                File file = new File(selectedImages.get(i));
                files.add(file);
            }
        }

        String requestUrl = getSubmitUrl(urlType);
        String response = "";
        if (CommonUtils.isNotEmpty(requestUrl)) {
            try {
                // Any exception here, including one from parseParams, is printed and leaves
                // response empty. Message 106 is still sent with that empty body.
                response = HttpUploader.uploadFiles(requestUrl, parseParams(formParams),
                    files, "image", ApiParams.buildSignedInfoQuery());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Message msg = handler.obtainMessage();
            msg.what = 106;
            msg.obj = response;
            handler.sendMessage(msg);
        } else {
            // No 106 message is sent on this path, so the handler callback gets no result for this
            // submission.
            ActivityHelper.showToast("url is empty");
        }
    }

    // 字符串参数解析
    public final ArrayList<NameValuePair> parseParams(String str) throws UnsupportedEncodingException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // Pairs are split on & and then on =. A pair with one part gets an empty value, and a pair
        // with three or more parts, such as a=b=c, is dropped. Example: q=a%20b&page= gives (q, a
        // b) and (page, empty), because split discards the trailing empty part.
        String[] keyValues = str.split("&");
        for (int i = 0; i < keyValues.length; i++) {
            String keyValue = keyValues[i];
            String[] splitStrs = keyValue.split("=");
            if (splitStrs.length == 2) {
                // URLDecoder also turns + into a space, so keys and values are both read as
                // form-encoded.
                params.add(new BasicNameValuePair(URLDecoder.decode(splitStrs[0], "utf-8"), URLDecoder.decode(splitStrs[1], "utf-8")));
            } else if (splitStrs.length == 1) {
                params.add(new BasicNameValuePair(URLDecoder.decode(splitStrs[0], "utf-8"), ""));
            }
        }

        return params;
    }

    public final void initViews() {
        // Views are looked up by resource name. rightTextView uses the same id that onClick checks
        // for the right title-bar button.
        versionView = findTypedView(TextView.class,
            ActivityHelper.getIdResId("niuviewid_web_text_version"));
        // The close view is fetched as a TextView, but only its click listener is used.
        closeView = findTypedView(TextView.class,
            ActivityHelper.getIdResId("niuviewid_view_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDismissBroadcast();
            }
        });
        progressBar = findTypedView(ProgressBar.class,
            ActivityHelper.getIdResId("niuviewid_pro_loadview"));
        rightTextView = findTypedView(TextView.class,
            ActivityHelper.getIdResId("niuviewid_mRightView_view_titlebar"));
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title.toString());
    }

    @Override
    public int computeLeftAction() {
        if ("flag_menu".equals(action)
            || "flag_manual_menu".equals(action)) {
            return 11;
        } else if ("flag_menu_account".equals(action)) {
            return 12;
        } else {
            if (WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_VOUCHERCENTER").equals(action)
                || WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_CLOSEACTIVITY_MENU").equals(action)) {
                return 13;
            }
            return 12;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The picker result is taken once and the static field is cleared, so a later focus change
        // cannot re-apply an old selection. The menu pause broadcast is sent on every focus gain.
        if (hasFocus) {
            // 选图页关闭后取回所选图片（Dialog 收不到 setResult）
            if (WeltatraGameSelectImageActivity.pendingResult != null) {
                selectedImages = new ArrayList<String>(WeltatraGameSelectImageActivity.pendingResult);
                WeltatraGameSelectImageActivity.pendingResult = null;
            }
            WeltatraGameNavigator.broadcastMenuPause(getContext());
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back discards the images picked for the form being left.
        if (selectedImages != null) {
            selectedImages.clear();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not just back, so any key press empties the selection.
        if (selectedImages != null) {
            selectedImages.clear();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity must be set before onLayoutReady, because the chrome client is built with it.
        activity = ActivityHelper.getTopActivity();
        onLayoutReady();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar")) {
            // Back uses the history list rather than WebView.goBack, so the previous page loads
            // through loadPage with headers. For example, history [home, A, B] drops B and loads
            // A; with only home left, the dialog's own back handling runs.
            if (webView.canGoBack() && history.size() > 1) {
                history.remove(history.size() - 1);
                String backurl = history.get(history.size() - 1);
                loadPage(backurl);
            } else {
                onBackPressed();
            }
        } else if (v.getId() == ActivityHelper.getIdResId("niuviewid_mRightView_view_titlebar")) {
            // The right button acts only when versionFlag was not "1". The gift label opens the
            // gift page, and any other label closes the menu.
            if (21 == rightAction) {
                if (selectedImages != null) {
                    selectedImages.clear();
                }

                if ("niustring_txv_mygift".equals(titleResName)) {
                    openMyGift();
                } else {
                    sendDismissBroadcast();
                }
            }
        }
    }

    public final void openMyGift() {
        WeltatraGameNavigator.openSdkPage(getContext(), "",
            ApiUrls.getInstance().getMyGiftUrl(),
            "", "");
    }

    @Override
    public void sendDismissBroadcast() {
        // Broadcasts code 33 on the package-prefixed message action, then asks the navigator to
        // close the menu using action.
        ActivityHelper.sendBroadcast(WeltatraGame.getPackageName()
            .concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"), 33, getContext());
        WeltatraGameNavigator.closeMenuAndShowStart(getContext(), action);
    }

    // 修改密码
    public final void openChangePassword() {
        DialogHelper.getInstance().showChangePasswordDialog(getContext(), "", action);
    }

    // 忘记密码
    public final void openForgotPassword() {
        DialogHelper.getInstance().showForgetPasswordDialog(getContext(), "12", action);
    }

    // 绑定手机号
    public final void openBindPhone() {
        DialogHelper.getInstance().showBindPhoneDialog(getContext(), 10, 0, "");
    }

    // 修改绑定手机号
    public final void openChangePhone() {
        DialogHelper.getInstance().showRebindPhoneDialog(getContext(),
            UserSession.getInstance().getCurrentUser().getMobile(), "");
    }

    public final long currentTimeSeconds() {
        // Integer division truncates to whole seconds, so 1059999 ms becomes 1059. requestUpload
        // compares these values.
        return System.currentTimeMillis() / 1000;
    }
}
