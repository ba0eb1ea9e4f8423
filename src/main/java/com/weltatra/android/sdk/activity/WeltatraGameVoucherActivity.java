/*
 * Hosts the in-game payment page in a WebView and runs the native checkout flows that page asks
 * for. Page JavaScript calls the bridge registered as "nsdk_obj". The bridge records the pay type
 * and price on the activity and posts numbered messages to the shared `handler`. The handler
 * starts an order request for Alipay, WeChat, QQ or the account-balance path. Server replies are
 * checked and then handed to the Alipay PayTask or to the IpaynowPlugin. Every outcome ends in a
 * result page or result activity plus an order broadcast. Fields such as `payType`, `price`,
 * `rate`, `goodsId` and `cpOrderId` are shared state that each request reads when it is built, so
 * they must be set before the matching message is sent.
 */
package com.weltatra.android.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.dialog.LoadingWrapper;
import com.weltatra.android.sdk.dialog.PayRedBagDialog;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.AppUtils;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.JsAlertClient;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.PrefsHelper;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.jslocalobj.WeltatraGamePaymentInJavascriptLocalObj;
import com.weltatra.android.sdk.model.OrderInfo;
import com.weltatra.android.sdk.model.PayOrderInfo;
import com.weltatra.android.sdk.model.StatusInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Receives the IpaynowPlugin outcome through `onIpaynowTransResult`, because
 * `requestPreSignAndPay` registers this activity as the plugin's result receiver.
 */
public class WeltatraGameVoucherActivity extends WeltatraGameBaseWebActivity implements ReceivePayResult {
    public static final String TAG = WeltatraGameVoucherActivity.class.getSimpleName();
    /**
     * Only the value "1" makes `computeMenuState` pick MENUSTATE_BACK_A; any other value,
     * including the default "0", gives MENUSTATE_BACK_M. It is overwritten from the intent extras
     * in `readIntentArgs`.
     */
    public String backMessage = "0";
    public String price = "";
    public String rate = "";
    public ConfirmDialog confirmDialog;
    /**
     * Set by the go_niu_pay bridge call before the payment center opens, and consumed exactly once
     * in `onRestart`, so returning from that screen reloads the pay page a single time.
     */
    public boolean needReloadOnRestart = false;
    /**
     * Static, so it is shared by every instance of this activity. `startAlipayPay` writes it
     * before the Alipay thread starts, and the what-1 handler branch reads it for the nnb_type
     * result page.
     */
    public static String nnbOrderId = "";
    public String goodsId = "";
    /**
     * Both default to 1 and are replaced only when the GOOD_COUNT and GOOD_PRICE extras exist.
     * Each is sent as payamount/goodmultiple in every order body.
     */
    public int goodCount = 1;
    public int goodPrice = 1;
    public String cpOrderId = "";
    /**
     * Holds either "game_type" or "nnb_type". It selects the endpoint, the branch inside
     * `buildSignature` and how results are reported. It comes from the WELTATRA_TYPE extra and is
     * overwritten by each bridge call that starts a payment.
     */
    public String payType = "";
    public String payUrl = "";
    /**
     * Static copy of `cpOrderId` taken by `startAlipayPay`. The Alipay callback broadcasts it for
     * game_type orders.
     */
    public static String gameOrderCode = "";
    public IpaynowPlugin ipaynowPlugin;
    public IpaynowLoading loadingView;
    /**
     * Read by handler message 139 as the order to query. Both the pre-sign and the query success
     * callbacks reset it to empty.
     */
    public String queryOrderId = "";
    public boolean needRefreshOnResume = false;
    /**
     * A single reused instance: `fillPreSignAndPay` must populate it before message 140 runs
     * `requestPreSignAndPay`, which regenerates the pre-sign string from it twice.
     */
    public PreSignMessageUtil preSignUtil = new PreSignMessageUtil();
    /**
     * Becomes true once goto_url hands the user to a follow-up page. `handleMenuAction` then skips
     * its failure broadcast.
     */
    public boolean payFinished = false;

    @Override
    public int computeMenuState() {
        if (payType.equals("nnb_type")) {
            return MENUSTATE_BACK_M;
        } else if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
            return MENUSTATE_CLOSE;
        } else {
            return "1".equals(backMessage) ? MENUSTATE_BACK_A : MENUSTATE_BACK_M;
        }
    }

    @Override
    public void initTitleBar() {
        // Beyond the title bar, this wires the WebView and starts the first page load. `onCreate`
        // calls it after `readIntentArgs` so that `payUrl`, `payType` and `goodsId` are already
        // filled when `loadPayPage` builds its request.
        super.initTitleBar();

        // JavaScript must be on before the page loads, or the page could never reach the
        // "nsdk_obj" bridge added below.
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().setWebViewClient(createWebViewClient());
        // Copies each page's document title into the native title bar, then lets JsAlertClient do
        // its own handling.
        getWebView().setWebChromeClient(new JsAlertClient(this){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
                super.onReceivedTitle(view, title);
            }
        });

        // Each bridge method records what it needs on the activity and then posts a handler
        // message instead of calling the request methods directly. Ordering the assignment of
        // `payType`, `price` or `rate` before the post is what lets the later request see them.
        WeltatraGamePaymentInJavascriptLocalObj obj = new WeltatraGamePaymentInJavascriptLocalObj(new WeltatraGamePaymentInJavascriptLocalObj.WeltaTraPaymentInJavascriptCallback() {
            @Override
            public void revoucher() {
                // Message 133 runs `reloadPage`, which re-posts the encrypted form to `payUrl`.
                MessageUtil.sendMessage(handler, 133);
            }

            @Override
            public void wx_pay(String goodsId) {
                // Debounce shared through UserSession, in whole seconds. With the last click at
                // 100 s, a tap at 102 s (difference 2) is rejected with a hint, and a tap at 103 s
                // passes and becomes the new last click. `readIntentArgs` sets the time to 0, so
                // the first tap after opening always passes.
                if (currentTimeSeconds() - UserSession.getInstance().getLastClickTime() < 3) {
                    MessageUtil.sendMessage(handler, 101, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
                    return;
                }
                UserSession.getInstance().setLastClickTime(currentTimeSeconds());

                Logger.error("param_goodsid", "" + goodsId);
                // Must be set before the message is sent, because `requestWxPayOrder` and
                // `buildSignature` branch on it when the handler runs.
                payType = "game_type";
                // Message 136 with arg1 1 reaches `requestWxPayOrder`. The order body itself is
                // built from the `goodsId` field.
                MessageUtil.sendMessage(handler, 136, 1, goodsId);
            }

            @Override
            public void wx_charge(String price, String rate) {
                if (currentTimeSeconds() - UserSession.getInstance().getLastClickTime() < 3) {
                    MessageUtil.sendMessage(handler, 101, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
                    return;
                }
                UserSession.getInstance().setLastClickTime(currentTimeSeconds());

                // Stored on the activity because the nnb_type branch of `buildSignature` and every
                // order body read `price` and `rate` from these fields.
                WeltatraGameVoucherActivity.this.price = price;
                WeltatraGameVoucherActivity.this.rate = rate;
                payType = "nnb_type";
                // A balance top-up paid through the WeChat route (message 136) with an empty goods
                // id.
                MessageUtil.sendMessage(handler, 136, 1, "");
            }

            @Override
            public void goupdateaccount() {
                // Opens the main menu with the current flag and closes this page so it does not
                // remain underneath.
                WeltatraGameNavigator.openMainMenu(WeltatraGameVoucherActivity.this, flag, WeltatraGame.getPackageName());
                finish();
            }

            @Override
            public void goto_url(String url) {
                // Builds an absolute address from the base URL and the relative path the page
                // supplied. `getStatus()` fills app_id via %d, so it is the integer status value.
                String targetUrl = String.format("%s/%s?timestamp=%s&app_id=%d", ApiUrls.getInstance().getBaseUrl(), url, currentTimestamp(), UserSession.getInstance().getStatus());
                Logger.error("跳转地址...", targetUrl);

                // Marks the purchase as handed off, so closing the follow-up page later does not
                // broadcast code 31.
                payFinished = true;
                // Message 144 posts the body from `buildPostData` to this address rather than
                // doing a plain GET.
                MessageUtil.sendMessage(handler, 144, targetUrl);
            }

            @Override
            public void goto_game() {
                Logger.error("回到游戏...",flag);

                // Returning to the game is handled by the base activity's right-action path.
                sendRightAction();
            }

            @Override
            public void nnb_charge(String price, String rate) {
                if (currentTimeSeconds() - UserSession.getInstance().getLastClickTime() < 3) {
                    MessageUtil.sendMessage(handler, 101, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
                    return;
                }
                UserSession.getInstance().setLastClickTime(currentTimeSeconds());

                WeltatraGameVoucherActivity.this.price = price;
                WeltatraGameVoucherActivity.this.rate = rate;
                payType = "nnb_type";
                // Unlike wx_charge, this routes the top-up to the Alipay order request (message
                // 108).
                MessageUtil.sendMessage(handler, 108, 1, "");
            }

            @Override
            public void qq_pay(final String goodsId) {
                if (currentTimeSeconds() - UserSession.getInstance().getLastClickTime() < 3) {
                    MessageUtil.sendMessage(handler, 101, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
                    return;
                }
                UserSession.getInstance().setLastClickTime(currentTimeSeconds());

                Logger.error("param_goodsid from qq_pay", "" + goodsId);
                payType = "game_type";
                // Message 138 reaches `requestQpayOrder`, which only has an endpoint for
                // game_type, which is why payType is forced here.
                MessageUtil.sendMessage(handler, 138, 1, goodsId);
            }

            @Override
            public void go_niu_pay() {
                // The flag is raised before leaving, so that `onRestart` reloads the page once
                // with the balance the payment center may have changed.
                needReloadOnRestart = true;
                ActivityHelper.enterPaymentCenter(WeltatraGameVoucherActivity.this);
            }

            // Shows a confirmation carrying the account text. Only the button whose id is
            // niuviewid_dialog_btn_cannel sends message 134, which calls `requestOrderByType(1)`.
            // The niuviewid_dialog_btn_sure button only dismisses the dialog.
            @Override
            public void nnb_pay(String price, final String acc) {
                if (currentTimeSeconds() - UserSession.getInstance().getLastClickTime() < 3) {
                    MessageUtil.sendMessage(handler, 101, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
                    return;
                }
                UserSession.getInstance().setLastClickTime(currentTimeSeconds());

                payType = "game_type";
                confirmDialog = new ConfirmDialog(WeltatraGameVoucherActivity.this, String.format(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb")), acc), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb_no")), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb_sure")), new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onClick(View v) {
                        int v_id = v.getId();
                        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == v_id) {
                            MessageUtil.sendMessage(handler, 134, 1, acc);
                            confirmDialog.dismiss();
                        }
                        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == v_id) {
                            confirmDialog.dismiss();
                        }
                    }
                });
                confirmDialog.show();
            }

            // Same dialog flow as nnb_pay, except the cannel-id button sends message 141, so
            // `requestOrderByType(0)` uses the other endpoint.
            @Override
            public void nd_pay(String price, final String acc) {
                if (currentTimeSeconds() - UserSession.getInstance().getLastClickTime() < 3) {
                    MessageUtil.sendMessage(handler, 101, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
                    return;
                }
                UserSession.getInstance().setLastClickTime(currentTimeSeconds());

                payType = "game_type";
                confirmDialog = new ConfirmDialog(WeltatraGameVoucherActivity.this, String.format(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nd")), acc), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb_no")), ActivityHelper.getString(ActivityHelper.getStringResId("niustring_pay_goto_pay_nnb_sure")), new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onClick(View v) {
                        int v_id = v.getId();
                        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == v_id) {
                            MessageUtil.sendMessage(handler, 141, 1, acc);
                            confirmDialog.dismiss();
                        }
                        if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == v_id) {
                            confirmDialog.dismiss();
                        }
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onpaywapcomplete(String orderid) {
                if (currentTimeSeconds() - UserSession.getInstance().getLastClickTime() < 3) {
                    MessageUtil.sendMessage(handler, 101, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
                    return;
                }
                UserSession.getInstance().setLastClickTime(currentTimeSeconds());

                // Relays the order id the wap page reports with broadcast code 27. Nothing else
                // happens on the native side.
                sendOrderBroadcast(orderid, 27);
            }

            @Override
            public void onpay(String goodsId) {
                if (currentTimeSeconds() - UserSession.getInstance().getLastClickTime() < 3) {
                    MessageUtil.sendMessage(handler, 101, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_click_to_more")));
                    return;
                }
                UserSession.getInstance().setLastClickTime(currentTimeSeconds());

                Logger.error("param_goodsid", "" + goodsId);
                payType = "game_type";
                // Message 108 reaches `requestAlipayOrder` with arg1 1, which is the only value
                // that lets a verified order continue to `startAlipayPay`.
                MessageUtil.sendMessage(handler, 108, 1, goodsId);
            }
        });
        // The page reaches every callback above through the global name "nsdk_obj".
        getWebView().addJavascriptInterface(obj, "nsdk_obj");
        getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 检查网络
        boolean hasNetwork = HttpUploader.isNetworkAvailable(this);
        // Without a network the page is never requested here. A later load happens only through
        // message 133 or an `onRestart` reload.
        if (!hasNetwork) {
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
        } else {
            loadPayPage();
        }
    }

    /**
     * Produces the md5 field carried inside every order body. The game_type branch joins status,
     * role id, server id, account, token and user id. Any other payType joins status, price, rate,
     * account, token and user id. Null session values become empty and no separators are added.
     * Example: status 7, role "r1", server null, account "a", token "t", user "u" gives md5 of
     * "7r1atu".
     */
    public final String buildSignature() {
        String addrSign;
        if (payType.equals("game_type")) {
            addrSign = String.format("%d%s%s%s%s%s",
                    UserSession.getInstance().getStatus(),
                    (CommonUtils.isNull(UserSession.getInstance().getRoleId()) ? "" : UserSession.getInstance().getRoleId()),
                    (CommonUtils.isNull(UserSession.getInstance().getServerId()) ? "" : UserSession.getInstance().getServerId()),
                    (CommonUtils.isNull(UserSession.getInstance().getCurrentAccount()) ? "" : UserSession.getInstance().getCurrentAccount()),
                    (CommonUtils.isNull(UserSession.getInstance().getCurrentUserToken()) ? "" : UserSession.getInstance().getCurrentUserToken()),
                    UserSession.getInstance().getUserId());
        } else {
            addrSign = String.format("%d%s%s%s%s%s",
                    UserSession.getInstance().getStatus(),
                    price,
                    rate,
                    (CommonUtils.isNull(UserSession.getInstance().getCurrentAccount()) ? "" : UserSession.getInstance().getCurrentAccount()),
                    (CommonUtils.isNull(UserSession.getInstance().getCurrentUserToken()) ? "" : UserSession.getInstance().getCurrentUserToken()),
                    UserSession.getInstance().getUserId());
        }
        return StringCodec.md5Hex(addrSign);
    }

    /**
     * Used only by message 144 (goto_url). It carries the same keys in the same order as the order
     * requests, including goodsid and cp_order_id. The login query from ApiParams is appended with
     * no separator after the usertype value. The whole string is encrypted with the device key and
     * sent as the single ua field.
     */
    public final String buildPostData() {
        String postData = String.format("ua=%s", StringCodec.encryptWithDeviceKey(
                String.format("payamount=%s&goodmultiple=%s&price=%s&rate=%s&goodsid=%s&cp_order_id=%s&app_id=%d&role_id=%s&role_name=%s&area_server_id=%s&area_server_name=%s&user_id=%s&nickname=%s&usertoken=%s&md5=%s&payexpanddata=%s&sdkver=%s&usertype=%s%s",
                        goodPrice,
                        goodCount,
                        price,
                        rate,
                        goodsId,
                        cpOrderId,
                        UserSession.getInstance().getStatus(),
                        (CommonUtils.isNull(UserSession.getInstance().getRoleId()) ? "" : UserSession.getInstance().getRoleId()),
                        (CommonUtils.isNull(UserSession.getInstance().getRoleName()) ? "" : UserSession.getInstance().getRoleName()),
                        (CommonUtils.isNull(UserSession.getInstance().getServerId()) ? "" : UserSession.getInstance().getServerId()),
                        (CommonUtils.isNull(UserSession.getInstance().getServerName()) ? "" : UserSession.getInstance().getServerName()),
                        (CommonUtils.isNull(UserSession.getInstance().getCurrentAccount()) ? "" : UserSession.getInstance().getCurrentAccount()),
                        (CommonUtils.isNull(UserSession.getInstance().getCurrentUserName()) ? "" : UserSession.getInstance().getCurrentUserName()),
                        (CommonUtils.isNull(UserSession.getInstance().getCurrentUserToken()) ? "" : UserSession.getInstance().getCurrentUserToken()),
                        buildSignature(),
                        (CommonUtils.isNull(UserSession.getInstance().getPayExpandData()) ? "" : UserSession.getInstance().getPayExpandData()),
                        "6.0.0.1",
                        (!CommonUtils.isNull(UserSession.getInstance().getCurrentUserLoginType()) ? UserSession.getInstance().getCurrentUserLoginType() : ""),
                        ApiParams.buildLoginQuery())));
        return postData;
    }

    public final void loadPayPage() {
        // Message 104 goes out before the load starts. The `onPageFinished` callback sends 103
        // when any page completes, so the two bracket the load.
        MessageUtil.sendMessage(handler, 104);
        if (!UserSession.getInstance().isGuestAccount())
            ActivityHelper.maskPhone(UserSession.getInstance().getCurrentUserMobile());

        // v=3 is fixed. goodid is taken from the intent, so it is empty unless the goodsid extra
        // was present.
        String targetUrl = String.format("%s?v=%s&timestamp=%s&app_id=%d&goodid=%s",
                payUrl,
                "3",
                currentTimestamp(),
                UserSession.getInstance().getStatus(),
                goodsId);

        // The key order differs from `buildPostData`: it has no goodsid or cp_order_id, and it
        // sends area_server_id before role_name. The two bodies therefore cannot be swapped for
        // each other.
        String postData = String.format("ua=%s", StringCodec.encryptWithDeviceKey(
                String.format("payamount=%s&goodmultiple=%s&price=%s&rate=%s&app_id=%d&area_server_id=%s&role_name=%s&role_id=%s&area_server_name=%s&user_id=%s&nickname=%s&usertoken=%s&md5=%s&payexpanddata=%s&sdkver=%s&usertype=%s%s",
                        goodPrice,
                        goodCount,
                        price,
                        rate,
                        UserSession.getInstance().getStatus(),
                        (CommonUtils.isNull(UserSession.getInstance().getServerId()) ? "" : UserSession.getInstance().getServerId()),
                        (CommonUtils.isNull(UserSession.getInstance().getRoleName()) ? "" : UserSession.getInstance().getRoleName()),
                        (CommonUtils.isNull(UserSession.getInstance().getRoleId()) ? "" : UserSession.getInstance().getRoleId()),
                        (CommonUtils.isNull(UserSession.getInstance().getServerName()) ? "" : UserSession.getInstance().getServerName()),
                        (CommonUtils.isNull(UserSession.getInstance().getCurrentAccount()) ? "" : UserSession.getInstance().getCurrentAccount()),
                        (CommonUtils.isNull(UserSession.getInstance().getCurrentUserName()) ? "" : UserSession.getInstance().getCurrentUserName()),
                        (CommonUtils.isNull(UserSession.getInstance().getCurrentUserToken()) ? "" : UserSession.getInstance().getCurrentUserToken()),
                        buildSignature(),
                        (CommonUtils.isNull(UserSession.getInstance().getPayExpandData()) ? "" : UserSession.getInstance().getPayExpandData()),
                        "6.0.0.1",
                        (!CommonUtils.isNull(UserSession.getInstance().getCurrentUserLoginType()) ? UserSession.getInstance().getCurrentUserLoginType() : ""),
                        ApiParams.buildLoginQuery())));

        // The same byte conversion is used for message 144, so both posted forms are encoded
        // identically.
        getWebView().postUrl(targetUrl, EncodingUtils.getBytes(postData, "BASE64"));
    }

    public void reloadPage() {
        // Kept as the single entry point for message 133 and the `onRestart` refresh.
        loadPayPage();
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(TAG, "shouldOverrideUrlLoading: " + url);

                final String apk_ext = ".apk";
                // APK links are handed to the system viewer instead of being downloaded inside the
                // WebView.
                if (url.endsWith(apk_ext)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    WeltatraGameVoucherActivity.this.startActivity(intent);
                    return true;
                } else if (url.startsWith("tel:")) {
                    // Phone links are swallowed: the WebView does not load them and no dialer is
                    // opened.
                    return true;
                } else if (url.startsWith("mqqwpa:")) {
                    // External app schemes are launched only when the matching package is
                    // installed. Otherwise a toast is shown and the URL is still consumed, so the
                    // WebView never tries to load the scheme.
                    if (AppUtils.isAppInstalled(WeltatraGameVoucherActivity.this, "com.tencent.mobileqq")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        ActivityHelper.showToast("请先下载并安装QQ客户端");
                    }
                    return true;
                } else if (isUnderBase(url, ApiUrls.getInstance().getUserUrl()) || isUnderBase(url, ApiUrls.getInstance().getBaseUrl())) {
                    getWebView().loadUrl(url, getHeaders());
                    return true;
                } else if (url.startsWith("weixin:")) {
                    if (AppUtils.isAppInstalled(WeltatraGameVoucherActivity.this, "com.tencent.mm")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        ActivityHelper.showToast("请先下载并安装微信客户端");
                    }
                    return true;
                } else if (url.startsWith("alipays:")) {
                    if (AppUtils.isAppInstalled(WeltatraGameVoucherActivity.this, "com.eg.android.AlipayGphone")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        ActivityHelper.showToast("若要使用支付宝客户端进行支付\n请先下载并安装支付宝客户端");
                    }
                    return true;
                } else {
                    // Anything not matched above gets the default WebViewClient decision.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(TAG, "onPageStarted:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(TAG, "onPageFinished:" + url);
                super.onPageFinished(view, url);

                // Sent after every finished page, including the result page, to close whatever 104
                // or 102 opened.
                MessageUtil.sendMessage(handler, 103);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(TAG, String.format("onReceivedError:errorCode=%d, description=%s, failingUrl=%s", errorCode, description, failingUrl));
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
    }

    private static boolean isUnderBase(String url, String base) {
        if (base == null || base.isEmpty() || !url.startsWith(base)) {
            return false;
        }
        if (url.length() == base.length() || base.endsWith("/")) {
            return true;
        }
        char next = url.charAt(base.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * 请求订单信息
     */
    public final void requestOrderByType(final int type) {
        // Type 1 selects the nnb endpoint and type 0 the nd endpoint. Any other value leaves the
        // endpoint empty, so only the query string is requested.
        String endPoint = "";
        if (type == 1) { // 牛牛币支付
            endPoint = ApiUrls.getInstance().getNnbPayUrl();
        } else if (type == 0) {
            endPoint = ApiUrls.getInstance().getNdPayUrl();
        }
        // Message 102 is paired with message 103 in both callbacks below.
        MessageUtil.sendMessage(handler, 102);
        String targetUrl = String.format("%s?timestamp=%s&app_id=%d",
                endPoint,
                currentTimestamp(),
                UserSession.getInstance().getStatus());

        List<NameValuePair> params = new ArrayList<>();
        // Despite its name, this is the full order body. The real signature is the md5 entry
        // produced by `buildSignature`, which reads the current `payType`.
        String addrSign = String.format("payamount=%s&goodmultiple=%s&price=%s&rate=%s&goodsid=%s&cp_order_id=%s&app_id=%d&role_id=%s&role_name=%s&area_server_id=%s&area_server_name=%s&user_id=%s&nickname=%s&usertoken=%s&md5=%s&payexpanddata=%s&sdkver=%s&usertype=%s%s",
                goodPrice,
                goodCount,
                price,
                rate,
                goodsId,
                cpOrderId,
                UserSession.getInstance().getStatus(),
                (CommonUtils.isNull(UserSession.getInstance().getRoleId()) ? "" : UserSession.getInstance().getRoleId()),
                (CommonUtils.isNull(UserSession.getInstance().getRoleName()) ? "" : UserSession.getInstance().getRoleName()),
                (CommonUtils.isNull(UserSession.getInstance().getServerId()) ? "" : UserSession.getInstance().getServerId()),
                (CommonUtils.isNull(UserSession.getInstance().getServerName()) ? "" : UserSession.getInstance().getServerName()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentAccount()) ? "" : UserSession.getInstance().getCurrentAccount()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentUserName()) ? "" : UserSession.getInstance().getCurrentUserName()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentUserToken()) ? "" : UserSession.getInstance().getCurrentUserToken()),
                buildSignature(),
                (CommonUtils.isNull(UserSession.getInstance().getPayExpandData()) ? "" : UserSession.getInstance().getPayExpandData()),
                "6.0.0.1",
                (!CommonUtils.isNull(UserSession.getInstance().getCurrentUserLoginType()) ? UserSession.getInstance().getCurrentUserLoginType() : ""),
                ApiParams.buildLoginQuery());
        params.add(new BasicNameValuePair("ua", StringCodec.encryptWithDeviceKey(addrSign)));
        new GetRequest(targetUrl, params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                MessageUtil.sendMessage(handler, 103);
                final OrderInfo orderInfo = new OrderInfo(response);
                // Success is errcode "0" or payState "1", which opens the success result and sends
                // broadcast 30. Otherwise errcode "1" only shows the server message. A non-zero
                // resultCode with a payState other than "0" returns silently. Everything left
                // reaches the failure result and broadcast 31. Example: errcode "2", resultCode 0
                // gives failure.
                if (!"0".equals(orderInfo.getErrcode()) && !"1".equals(orderInfo.getPayState())) {
                    if ("1".equals(orderInfo.getErrcode())) {
                        MessageUtil.sendMessage(handler, 101, orderInfo.getMessage());
                        return;
                    }
                    if (orderInfo.getResultCode() != 0 && !"0".equals(orderInfo.getPayState())) {
                        return;
                    }
                    startResultActivity(0, orderInfo.getResultMessage());

                    // 发送订单广播消息
                    sendOrderBroadcast(cpOrderId, 31);
                } else {
                    startResultActivity(1, "");

                    // 发送订单广播消息
                    sendOrderBroadcast(cpOrderId, 30);
                }
            }

            @Override
            public void onFailure() {
                MessageUtil.sendMessage(handler, 103);
                MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
            }
        });
    }

    /**
     * @param orderId               订单编号
     * @param payResult             充值结果 1：成功/2：失败
     * @param payResultErrorMessage 当前充值失败错误信息
     */
    public final void loadPayResultPage(final String orderId, final String payResult, final String payResultErrorMessage) {
        // Used for nnb_type Alipay outcomes, where the merchant page shows the result instead of
        // the native result activity. The values go into the query as given. result is "1" for
        // success and "2" for failure, and orderId is "-1" when it failed.
        MessageUtil.sendMessage(handler, 104);
        String targetUrl = String.format("%s?timestamp=%s&orderid=%s&result=%s&errormsg=%s",
                ApiUrls.getInstance().getMerchantUrl(),
                currentTimestamp(),
                orderId, // 订单编号
                payResult, // 充值结果 1：成功 2：失败
                payResultErrorMessage);
        getWebView().loadUrl(targetUrl, getHeaders());
    }

    public final void readIntentArgs() {
        // Resetting to 0 makes sure the first bridge tap on a freshly opened page is never
        // debounced by a click from an earlier page.
        UserSession.getInstance().setLastClickTime(0L);

        Intent intent = getIntent();
        if (CommonUtils.isNotNull(intent)) {
            // Each extra replaces its default only when present, so a missing key keeps the field
            // initializer's value.
            if (intent.hasExtra("goodsid")) {
                goodsId = intent.getStringExtra("goodsid");
            }
            if (intent.hasExtra("cp_order_id")) {
                cpOrderId = intent.getStringExtra("cp_order_id");
            }
            if (intent.hasExtra("WELTATRA_TYPE")) {
                payType = intent.getStringExtra("WELTATRA_TYPE");
            }
            if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
                backMessage = intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
            }
            // These extras are expected as decimal strings. A non-numeric or null value makes
            // Integer.parseInt throw NumberFormatException out of `onCreate`.
            if (intent.hasExtra("GOOD_PRICE")) {
                goodPrice = Integer.parseInt(intent.getStringExtra("GOOD_PRICE"));
            }
            if (intent.hasExtra("GOOD_COUNT")) {
                goodCount = Integer.parseInt(intent.getStringExtra("GOOD_COUNT"));
            }

            Bundle bundle = intent.getExtras();
            if (CommonUtils.isNotNull(bundle)) {
                if (bundle.containsKey("APPAAME_BACKSENDMESSAGE"))
                    backMessage = bundle.getString("APPAAME_BACKSENDMESSAGE");
            }

            // The pay page address is chosen from the pay type. Any value other than the two known
            // types leaves `payUrl` empty.
            if (payType.equals("game_type")) {
                payUrl = ApiUrls.getInstance().getPayUrl();
            } else if (payType.equals("nnb_type")) {
                payUrl = ApiUrls.getInstance().getNiuPayUrl();
            }
        }
    }

    public final String currentTimestamp() {
        return CommonUtils.getTimestamp();
    }

    /**
     * Whole seconds. This is the unit the 3-second debounce in the bridge callbacks compares.
     */
    public final long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Broadcasts the order code with fixed category 37 and a result code. In this activity 30 is
     * sent on success paths, 31 on failure or cancel paths and 27 for wap completion. When opened
     * from either menu flag, the target is the package name plus a postfix instead of the flag
     * itself.
     */
    public final void sendOrderBroadcast(String orderCode, int code) {
        Bundle bundle = new Bundle();
        bundle.putString("ordercode", orderCode);

        String sendFlag = flag;
        if ("flag_menu".equals(flag) ||
                "flag_manual_menu".equals(flag)) {
            sendFlag = WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX");
        }
        ActivityHelper.sendBroadcast(sendFlag, 37, code, this, bundle);
    }

    /**
     * Scans the full installed-package list for the WeChat package. It returns false when the list
     * is null or the package is absent, and `requestWxPayOrder` refuses to start in that case.
     */
    public static boolean isWeChatInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        if (null != pkgList) {
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pi = pkgList.get(i);
                if (pi.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // The flag is cleared after the reload so later restarts do not reload again unless
        // go_niu_pay sets it once more.
        if (needReloadOnRestart) {
            reloadPage();
            needReloadOnRestart = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Message 139 queries the stored `queryOrderId`. The flag is cleared so the query runs
        // once per request.
        if (needRefreshOnResume) {
            MessageUtil.sendMessage(handler, 139);
            needRefreshOnResume = false;
        }
    }

    /**
     * Single dispatch point for the bridge, the network callbacks and the Alipay thread, which is
     * why pay work is posted here rather than run inline. Codes without a branch in this chain,
     * such as 101–104, get nothing from this callback.
     */
    public DialogHandler handler = new DialogHandler(this, new DialogHandler.MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            int msgWhat = msg.what;

            if (133 == msgWhat) {
                reloadPage();
            } else if (108 == msgWhat) {
                // 支付宝支付
                requestAlipayOrder(msg.arg1, (String) msg.obj, "", "");
            } else if (136 == msgWhat) {
                // 微信支付
                requestWxPayOrder(msg.arg1, (String) msg.obj, "", "");
            } else if (138 == msgWhat) {
                // QQ支付
                requestQpayOrder(msg.arg1, (String) msg.obj, "", "");
            } else if (139 == msgWhat) {
                // `queryPayResult` shows a no-order-id hint itself when `queryOrderId` is empty.
                queryPayResult(queryOrderId);
            } else if (134 == msgWhat) {
                // 134 comes from nnb_pay's dialog and 141 from nd_pay's dialog. They differ only
                // in the endpoint type.
                requestOrderByType(1);
            } else if (141 == msgWhat) {
                requestOrderByType(0);
            } else if (140 == msgWhat) {
                // 在线sdk交易
                requestPreSignAndPay();
            } else if (144 == msgWhat) {
                // 加载要跳转到的网页地址
                getWebView().postUrl((String) msg.obj, EncodingUtils.getBytes(buildPostData(), "BASE64"));
            } else if (109 == msgWhat) {
                // Only sent by `requestAlipayOrder` after the order hash matched, so
                // `startAlipayPay` always receives a verified order.
                startAlipayPay((OrderInfo) (msg.obj));
            } else if (1 == msgWhat) {
                // 支付宝支付回调
                Map<String, String> result = (Map<String, String>) msg.obj;
                // The map comes from PayTask.payV2 on the background thread in `startAlipayPay`.
                // Only the status "9000" takes the success branch.
                String qp_resultStatus = result.get("resultStatus");

                if (qp_resultStatus.equals("9000")) {
                    // Top-ups show the server result page for `nnbOrderId`. Game purchases open
                    // the native result activity and broadcast the static `gameOrderCode`.
                    if (payType.equals("nnb_type")) {
                        loadPayResultPage(nnbOrderId, "1", "");
                    } else if (payType.equals("game_type")) {
                        startResultActivity(1, "");
                        sendOrderBroadcast(gameOrderCode, 30);
                    }
                } else {
                    if (payType.equals("nnb_type")) {
                        // The failure text joins the memo, resultStatus and code entries with
                        // dashes. For example, memo "x", status "6001" and code "c" give
                        // "x-6001-c".
                        loadPayResultPage("-1", "2", result.get("memo") + "-" + result.get("resultStatus") + "-" + result.get("code"));
                    } else if (payType.equals("game_type")) {
                        startResultActivity(0, result.get("memo") + "-" + result.get("resultStatus") + "-" + result.get("code"));
                        sendOrderBroadcast(gameOrderCode, 31);
                    }
                }
            }
        }
    });

    /**
     * Copies both order codes into static fields before starting the thread, because the callback
     * (message 1) reads them later. payV2 blocks until the user leaves Alipay, so it runs off the
     * main thread and returns its result through `handler`.
     */
    public final void startAlipayPay(final OrderInfo orderInfo) {
        try {
            final String payInfo = orderInfo.getPayInfo();
            nnbOrderId = orderInfo.getOrderId();
            gameOrderCode = cpOrderId;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(WeltatraGameVoucherActivity.this);
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            // Only exceptions thrown before the thread starts reach this block. Anything thrown
            // inside run() is not caught here.
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_alipay_hint_remote_call_failed")));
        }
    }

    /**
     * The order is built from activity fields. When the timestamp argument is non-empty it becomes
     * the payType query value. The handler always passes an empty string, so the short query form
     * is built.
     */
    public final void requestWxPayOrder(final int _payType, String _goodsId, String random, String timestamp) {
        if (!isWeChatInstalled(this)) {
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_wxpay_need_wxapp")));
            return;
        }

        // The loading view stays up from here until a failure branch dismisses it or
        // `requestPreSignAndPay` dismisses it after the sign request.
        showLoading();

        String targetUrl = "";
        if (payType.equals("game_type")) {
            targetUrl = ApiUrls.getInstance().getWxPreOrderUrl();
        } else if (payType.equals("nnb_type")) {
            targetUrl = ApiUrls.getInstance().getWxOrderUrl();
        }
        // 请求的URL数据
        if (timestamp != null && !timestamp.equals(""))
            targetUrl = String.format("%s?timestamp=%s&app_id=%d&payType=%s",
                    targetUrl,
                    currentTimestamp(),
                    UserSession.getInstance().getStatus(),
                    timestamp);
        else
            targetUrl = String.format("%s?timestamp=%s&app_id=%d",
                    targetUrl,
                    currentTimestamp(),
                    UserSession.getInstance().getStatus());

        // 订单内容
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        final String addrSign = String.format("payamount=%s&goodmultiple=%s&price=%s&rate=%s&goodsid=%s&cp_order_id=%s&app_id=%d&role_id=%s&role_name=%s&area_server_id=%s&area_server_name=%s&user_id=%s&nickname=%s&usertoken=%s&md5=%s&payexpanddata=%s&sdkver=%s&usertype=%s%s",
                goodPrice,
                goodCount,
                price,
                rate,
                goodsId,
                cpOrderId,
                UserSession.getInstance().getStatus(),
                (CommonUtils.isNull(UserSession.getInstance().getRoleId()) ? "" : UserSession.getInstance().getRoleId()),
                (CommonUtils.isNull(UserSession.getInstance().getRoleName()) ? "" : UserSession.getInstance().getRoleName()),
                (CommonUtils.isNull(UserSession.getInstance().getServerId()) ? "" : UserSession.getInstance().getServerId()),
                (CommonUtils.isNull(UserSession.getInstance().getServerName()) ? "" : UserSession.getInstance().getServerName()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentAccount()) ? "" : UserSession.getInstance().getCurrentAccount()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentUserName()) ? "" : UserSession.getInstance().getCurrentUserName()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentUserToken()) ? "" : UserSession.getInstance().getCurrentUserToken()),
                buildSignature(),
                (CommonUtils.isNull(UserSession.getInstance().getPayExpandData()) ? "" : UserSession.getInstance().getPayExpandData()),
                "6.0.0.1",
                (!CommonUtils.isNull(UserSession.getInstance().getCurrentUserLoginType())
                        ? UserSession.getInstance().getCurrentUserLoginType() : ""),
                ApiParams.buildLoginQuery());
        params.add(new BasicNameValuePair("ua", StringCodec.encryptWithDeviceKey(addrSign)));

        new GetRequest(targetUrl, params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onSuccess(final JSONObject response) {
                final PayOrderInfo payOrderInfo = new PayOrderInfo(response);
                // Only errcode "0" continues. The WeChat channel value "13" is passed through to
                // the pre-sign message.
                if (payOrderInfo.getErrcode().equals("0")) {
                    // 请求成功
                    WeltatraGameVoucherActivity.this.fillPreSignAndPay(payOrderInfo, "13");
                } else {
                    // 请求失败
                    loadingView.dismiss();
                    MessageUtil.sendMessage(handler, 101, payOrderInfo.getMessage());
                }
            }

            @Override
            public void onFailure() {
                loadingView.dismiss();
                MessageUtil.sendMessage(handler, 103);
                MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
            }
        });
    }

    /**
     * Only game_type has an endpoint here. For any other pay type the request goes to a URL that
     * is just the query string.
     */
    public final void requestQpayOrder(int _payType, String _goodsId, String random, String timestamp) {
        showLoading();

        String targetUrl = "";
        if (payType.equals("game_type")) {
            targetUrl = ApiUrls.getInstance().getQpayOrderUrl();
        } else if (payType.equals("nnb_type")) {
        }
        // 请求的URL数据
        if (timestamp != null && !timestamp.equals(""))
            targetUrl = String.format("%s?timestamp=%s&app_id=%d&payType=%s",
                    targetUrl,
                    currentTimestamp(),
                    UserSession.getInstance().getStatus(),
                    timestamp);
        else
            targetUrl = String.format("%s?timestamp=%s&app_id=%d",
                    targetUrl,
                    currentTimestamp(),
                    UserSession.getInstance().getStatus());

        // 订单内容
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String addrSign = String.format("payamount=%s&goodmultiple=%s&price=%s&rate=%s&goodsid=%s&cp_order_id=%s&app_id=%d&role_id=%s&role_name=%s&area_server_id=%s&area_server_name=%s&user_id=%s&nickname=%s&usertoken=%s&md5=%s&payexpanddata=%s&sdkver=%s&usertype=%s%s",
                goodPrice,
                goodCount,
                price,
                rate,
                goodsId,
                cpOrderId,
                UserSession.getInstance().getStatus(),
                (CommonUtils.isNull(UserSession.getInstance().getRoleId()) ? "" : UserSession.getInstance().getRoleId()),
                (CommonUtils.isNull(UserSession.getInstance().getRoleName()) ? "" : UserSession.getInstance().getRoleName()),
                (CommonUtils.isNull(UserSession.getInstance().getServerId()) ? "" : UserSession.getInstance().getServerId()),
                (CommonUtils.isNull(UserSession.getInstance().getServerName()) ? "" : UserSession.getInstance().getServerName()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentAccount()) ? "" : UserSession.getInstance().getCurrentAccount()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentUserName()) ? "" : UserSession.getInstance().getCurrentUserName()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentUserToken()) ? "" : UserSession.getInstance().getCurrentUserToken()),
                buildSignature(),
                (CommonUtils.isNull(UserSession.getInstance().getPayExpandData()) ? "" : UserSession.getInstance().getPayExpandData()),
                "6.0.0.1",
                (!CommonUtils.isNull(UserSession.getInstance().getCurrentUserLoginType())
                        ? UserSession.getInstance().getCurrentUserLoginType() : ""),
                ApiParams.buildLoginQuery());
        params.add(new BasicNameValuePair("ua", StringCodec.encryptWithDeviceKey(addrSign)));
        new GetRequest(targetUrl, params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onSuccess(final JSONObject response) {
                Log.e(TAG, "请求订单信息结果：" + response);
                final PayOrderInfo payOrderInfo = new PayOrderInfo(response);
                if (payOrderInfo.getErrcode().equals("0")) {
                    // 请求成功
                    WeltatraGameVoucherActivity.this.fillPreSignAndPay(payOrderInfo, "25");
                } else {
                    // 请求失败
                    loadingView.dismiss();
                    MessageUtil.sendMessage(handler, 101, payOrderInfo.getMessage());
                }
            }

            @Override
            public void onFailure() {
                loadingView.dismiss();
                MessageUtil.sendMessage(handler, 103);
                MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
            }
        });
    }

    /**
     * Checks the server's pre-order fields in a fixed order and stops at the first null or empty
     * one. It dismisses the loading view and names that field after a colon, for example
     * ":mhtOrderAmt". When all are present it copies them into `preSignUtil` and posts message
     * 140.
     */
    public final void fillPreSignAndPay(final PayOrderInfo payOrderInfo, String payChannelType) {
        if (CommonUtils.isNull(payOrderInfo.getAppId()) || CommonUtils.isEmpty((Object) payOrderInfo.getAppId())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":xzappid");
            return;
        }
        if (CommonUtils.isNull(payOrderInfo.getMhtOrderNo()) || CommonUtils.isEmpty((Object) payOrderInfo.getMhtOrderNo())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderNo");
            return;
        }
        if (CommonUtils.isNull(payOrderInfo.getMhtOrderName()) || CommonUtils.isEmpty((Object) payOrderInfo.getMhtOrderName())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderName");
            return;
        }
        if (CommonUtils.isNull(payOrderInfo.getMhtOrderType()) || CommonUtils.isEmpty((Object) payOrderInfo.getMhtOrderType())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderType");
            return;
        }
        if (CommonUtils.isNull(payOrderInfo.getMhtCurrencyType()) || CommonUtils.isEmpty((Object) payOrderInfo.getMhtCurrencyType())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtCurrencyType");
            return;
        }
        if (CommonUtils.isNull(payOrderInfo.getMhtOrderDetail()) || CommonUtils.isEmpty((Object) payOrderInfo.getMhtOrderDetail())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderDetail");
            return;
        }
        if (CommonUtils.isNull(payOrderInfo.getMhtOrderAmt()) || CommonUtils.isEmpty((Object) payOrderInfo.getMhtOrderAmt())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtOrderAmt");
            return;
        }
        if (CommonUtils.isNull(payOrderInfo.getNotifyUrl()) || CommonUtils.isEmpty((Object) payOrderInfo.getNotifyUrl())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":notifyUrl");
            return;
        }
        if (CommonUtils.isNull(payOrderInfo.getMhtCharset()) || CommonUtils.isEmpty((Object) payOrderInfo.getMhtCharset())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtCharset");
            return;
        }
        if (CommonUtils.isNull(payOrderInfo.getMhtSignType()) || CommonUtils.isEmpty((Object) payOrderInfo.getMhtSignType())) {
            loadingView.dismiss();
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":mhtSignType");
            return;
        }

        if (payType.equals("game_type") || payType.equals("nnb_type")) {
            preSignUtil.appId = payOrderInfo.getAppId();
            preSignUtil.mhtOrderNo = payOrderInfo.getMhtOrderNo();
            preSignUtil.mhtOrderName = payOrderInfo.getMhtOrderName();
            preSignUtil.mhtOrderAmt = payOrderInfo.getMhtOrderAmt();
            preSignUtil.mhtOrderDetail = payOrderInfo.getMhtOrderDetail();

            // Defaults the start time to the device clock as a 14-digit yyyyMMddHHmmss string, and
            // uses the server's value instead when one was supplied.
            preSignUtil.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            if (CommonUtils.isNotEmpty((Object) payOrderInfo.getMhtOrderStartTime()))
                preSignUtil.mhtOrderStartTime = payOrderInfo.getMhtOrderStartTime();
            preSignUtil.notifyUrl = payOrderInfo.getNotifyUrl();

            preSignUtil.mhtOrderType = payOrderInfo.getMhtOrderType();
            preSignUtil.mhtCurrencyType = payOrderInfo.getMhtCurrencyType();
            preSignUtil.mhtOrderTimeOut = "3600";
            preSignUtil.mhtCharset = payOrderInfo.getMhtCharset();

            preSignUtil.payChannelType = payChannelType;
            // The consumer fields come from the logged-in session, not from the server reply.
            preSignUtil.consumerId = UserSession.getInstance().getCurrentAccount();
            preSignUtil.consumerName = UserSession.getInstance().getLastLoginUser().getName();
            // Explicitly cleared because `preSignUtil` is reused across orders, so a value left
            // from a previous order is not carried into this one.
            preSignUtil.mhtLimitPay = null;
            // Generated here only to confirm a non-empty message can be built.
            // `requestPreSignAndPay` regenerates it from the same fields.
            String preSignMsg = preSignUtil.generatePreSignMessage();
            if (CommonUtils.isNotNull((Object) preSignMsg) && CommonUtils.isNotEmpty((Object) preSignMsg)) {
                MessageUtil.sendMessage(handler, 140);
            } else {
                loadingView.dismiss();
                MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")) + ":SignMessage=" + preSignMsg);
            }
        }
    }

    /**
     * Sends the pre-sign string, with a trailing '&', encrypted under the xzpresign key. On
     * success it appends the server's sign data and hands the result to IpaynowPlugin. The plugin
     * reports back through `onIpaynowTransResult`.
     */
    public final void requestPreSignAndPay() {
        String signUrl = String.format("%s?timestamp=%s&app_id=%d",
                ApiUrls.getInstance().getWxSignUrl(),
                currentTimestamp(),
                UserSession.getInstance().getStatus());
        List<NameValuePair> params = new ArrayList<>();
        final String addrSign = preSignUtil.generatePreSignMessage() + "&";
        params.add(new BasicNameValuePair("xzpresign", StringCodec.encryptWithDeviceKey(addrSign)));
        new GetRequest(signUrl, params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onFailure() {
                loadingView.dismiss();
                MessageUtil.sendMessage(handler, 103);
                MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Cleared on a successful reply whether or not the server accepted the signature.
                queryOrderId = "";
                final StatusInfo statusInfo = new StatusInfo(response);
                // Dismissed before the plugin runs. The same `loadingView` is then given to the
                // plugin as its custom loading view.
                loadingView.dismiss();
                if (statusInfo.isSuccess()) {
                    // Posted to the main looper so the plugin's pay call runs on the UI thread
                    // whichever thread delivered this callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 调用IpaynowPlugin的pay方法
                            String realSignMsg = preSignUtil.generatePreSignMessage() + "&" + statusInfo.getSignData();
                            // The reserved value is URL-encoded in place only when it is set and
                            // actually appears in the final message. Otherwise the message is
                            // passed unchanged.
                            if (CommonUtils.isNotEmpty((Object) preSignUtil.mhtReserved) && realSignMsg.contains(preSignUtil.mhtReserved)) {
                                realSignMsg = realSignMsg.replace(preSignUtil.mhtReserved, URLEncoder.encode(preSignUtil.mhtReserved));
                            }
                            ipaynowPlugin.setCustomLoading(loadingView).setCallResultReceiver(WeltatraGameVoucherActivity.this).pay(realSignMsg);
                        }
                    });
                } else {
                    MessageUtil.sendMessage(handler, 101, statusInfo.getMessage());
                }
            }
        });
    }

    /**
     * Posts "order_id=<id>&", encrypted, to the orders endpoint. An empty id skips the request and
     * shows a hint instead. Only game_type replies are acted on.
     */
    public final void queryPayResult(String orderId) {
        if (CommonUtils.isEmpty((Object) orderId)) {
            MessageUtil.sendMessage(handler, 103);
            MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_search_pay_result_noorderid")));
            return;
        }
        MessageUtil.sendMessage(handler, 102, getString(ActivityHelper.getStringResId("niustring_search_pay_result")));

        String targetUrl = String.format("%s?timestamp=%s&app_id=%d",
                ApiUrls.getInstance().getOrdersUrl(),
                currentTimestamp(),
                UserSession.getInstance().getStatus());

        List<NameValuePair> params = new ArrayList<>();
        final String addrSign = "order_id=" + orderId + "&";
        params.add(new BasicNameValuePair("order_id", StringCodec.encryptWithDeviceKey(addrSign)));
        new GetRequest(targetUrl, params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onFailure() {
                MessageUtil.sendMessage(handler, 103);
                MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
            }

            @Override
            public void onSuccess(JSONObject response) {
                queryOrderId = "";

                StatusInfo statusInfo = new StatusInfo(response);
                MessageUtil.sendMessage(handler, 103);
                if (payType.equals("game_type")) {
                    // 游戏内支付
                    if (CommonUtils.isEmpty((Object) statusInfo.getStatus())) {
                        // An empty status means the query could not judge the order, so only the
                        // server message is shown and this page stays open.
                        MessageUtil.sendMessage(handler, 101, statusInfo.getMessage());
                    } else {
                        // Status "0" with payState "1" is success. Status "0" with any other
                        // payState is a failure that appends the no-result tip to the message. A
                        // non-"0" status is a plain failure. Every branch opens the result
                        // activity and broadcasts 30 or 31.
                        if (statusInfo.getStatus().equals("0")) {
                            if (statusInfo.getPayState().equals("1")) {
                                startResultActivity(1, statusInfo.getMessage());
                                // 发送订单广播消息
                                sendOrderBroadcast(cpOrderId, 30);
                            } else {
                                sendOrderBroadcast(cpOrderId, 31);
                                startResultActivity(0, statusInfo.getMessage() + ActivityHelper.getString(ActivityHelper.getStringResId("niustring_search_pay_result_noresult_tip")));
                            }
                        } else {
                            startResultActivity(0, statusInfo.getMessage());
                            // 发送订单广播消息
                            sendOrderBroadcast(cpOrderId, 31);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests a signed Alipay order (with ali_v=2) from the endpoint chosen by `payType`. The
     * reply must carry non-empty pay info whose sign equals `buildOrderHash`. Only arg1 `_payType`
     * 1, which every bridge caller sends, goes on to message 109.
     */
    public final void requestAlipayOrder(final int _payType, String _goodsId, String random, String timestamp) {
        MessageUtil.sendMessage(handler, 102);

        String targetUrl = "";
        if (payType.equals("game_type")) {
            targetUrl = ApiUrls.getInstance().getSecureOrderUrl();
        } else if (payType.equals("nnb_type")) {
            targetUrl = ApiUrls.getInstance().getSecureOrderNiuUrl();
        }
        // 请求的URL数据
        if (timestamp != null && !timestamp.equals(""))
            targetUrl = String.format("%s?ali_v=2&timestamp=%s&app_id=%d&payType=%s",
                    targetUrl,
                    currentTimestamp(),
                    UserSession.getInstance().getStatus(),
                    timestamp);
        else
            targetUrl = String.format("%s?ali_v=2&timestamp=%s&app_id=%d",
                    targetUrl,
                    currentTimestamp(),
                    UserSession.getInstance().getStatus());

        // 订单内容
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String addrSign = String.format("payamount=%s&goodmultiple=%s&price=%s&rate=%s&goodsid=%s&cp_order_id=%s&app_id=%d&role_id=%s&role_name=%s&area_server_id=%s&area_server_name=%s&user_id=%s&nickname=%s&usertoken=%s&md5=%s&payexpanddata=%s&sdkver=%s&usertype=%s%s",
                goodPrice,
                goodCount,
                price,
                rate,
                goodsId,
                cpOrderId,
                UserSession.getInstance().getStatus(),
                (CommonUtils.isNull(UserSession.getInstance().getRoleId()) ? "" : UserSession.getInstance().getRoleId()),
                (CommonUtils.isNull(UserSession.getInstance().getRoleName()) ? "" : UserSession.getInstance().getRoleName()),
                (CommonUtils.isNull(UserSession.getInstance().getServerId()) ? "" : UserSession.getInstance().getServerId()),
                (CommonUtils.isNull(UserSession.getInstance().getServerName()) ? "" : UserSession.getInstance().getServerName()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentAccount()) ? "" : UserSession.getInstance().getCurrentAccount()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentUserName()) ? "" : UserSession.getInstance().getCurrentUserName()),
                (CommonUtils.isNull(UserSession.getInstance().getCurrentUserToken()) ? "" : UserSession.getInstance().getCurrentUserToken()),
                buildSignature(),
                (CommonUtils.isNull(UserSession.getInstance().getPayExpandData()) ? "" : UserSession.getInstance().getPayExpandData()),
                "6.0.0.1",
                (!CommonUtils.isNull(UserSession.getInstance().getCurrentUserLoginType())
                        ? UserSession.getInstance().getCurrentUserLoginType() : ""),
                ApiParams.buildLoginQuery());
        params.add(new BasicNameValuePair("ua", StringCodec.encryptWithDeviceKey(addrSign)));
        new GetRequest(targetUrl, params, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onSuccess(final JSONObject response) {
                Log.e(TAG, "请求订单信息结果：" + response);
                MessageUtil.sendMessage(handler, 103);
                final OrderInfo orderInfo = new OrderInfo(response);
                // errcode "1" is the only error code handled by message. Any other value falls
                // through to the pay-info and sign checks.
                if ("1".equals(orderInfo.getErrcode())) {
                    MessageUtil.sendMessage(handler, 101, orderInfo.getMessage());
                } else {
                    if (CommonUtils.isEmpty((Object) orderInfo.getPayInfo())) {
                        MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
                        return;
                    }
                    // A sign mismatch rejects the order before anything reaches Alipay.
                    String userMd5Str = buildOrderHash(orderInfo);
                    if (!orderInfo.getSign().equals(userMd5Str)) {
                        MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_data_error")));
                        return;
                    }

                    if (_payType == 1) {
                        MessageUtil.sendMessage(handler, 109, orderInfo);
                    }
                }
            }

            @Override
            public void onFailure() {
                MessageUtil.sendMessage(handler, 103);
                MessageUtil.sendMessage(handler, 101, getString(ActivityHelper.getStringResId("niustring_hint_requestorderinfo_error")));
            }
        });
    }

    /**
     * md5 over status, pay info, order id and user id joined without separators. Example: status
     * 7, pay info "p", order "o9", user "u" hashes "7po9u". The int status is formatted with %s,
     * which gives the same decimal digits as %d.
     */
    public final String buildOrderHash(OrderInfo orderInfo) {
        String addrSign = String.format("%s%s%s%s",
                UserSession.getInstance().getStatus(),
                orderInfo.getPayInfo(),
                orderInfo.getOrderId(),
                UserSession.getInstance().getUserId());
        return StringCodec.md5Hex(addrSign);
    }

    @Override
    public void handleMenuAction() {
        // Leaving through the menu before goto_url was reached counts as an unfinished purchase,
        // so code 31 is broadcast first.
        if (!payFinished) {
            sendOrderBroadcast(cpOrderId, 31);
        }
        super.handleMenuAction();
    }

    /**
     * @param payStatus 支付中心支付结果, 0表示败, 1表示成功
     */
    public final void startResultActivity(final int payStatus, final String msg) {
        Intent intent = new Intent(this, WeltatraGameVoucherResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("WELTATRA_TYPE", payStatus);
        bundle.putInt("", payStatus);
        bundle.putString("APPAAME_BACKSENDMESSAGE", msg);
        bundle.putString("APPAAME_flag", flag);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Requires `loadingView`, which `onCreate` creates only after `initTitleBar`. The request
     * methods that call this are reached only after the page is loaded and the user taps.
     */
    public final void showLoading() {
        loadingView.setLoadingMsg("正在生成订单");
        loadingView.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ pay result code is only logged. No query is started from here.
        if (requestCode == 138) {
            Logger.error("QQ支付结果", resultCode + "==" + queryOrderId);
        }
    }

    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        // respCode "00" is success. "02" reports a user cancel. Any other code fails with
        // "errorCode-respMsg", for example "E1-timeout". Both failure cases broadcast 31 before
        // the result activity opens.
        String respCode = responseParams.respCode; // 支付结果码
        String errorCode = responseParams.errorCode; // 错误代码
        String respMsg = responseParams.respMsg; // 错误描述
        if (respCode.equals("00")) {
            sendOrderBroadcast(cpOrderId, 30);
            startResultActivity(1, "");
        } else {
            String msg;
            if (respCode.equals("02")) {
                sendOrderBroadcast(cpOrderId, 31);
                msg = "交易状态:用户取消";
            } else {
                sendOrderBroadcast(cpOrderId, 31);
                msg = "原因:" + errorCode + "-" + respMsg;
            }
            startResultActivity(0, msg);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and emptied before destroy(), and all of this
        // happens before super.onDestroy().
        if (getWebView() != null) {
            ViewGroup parent = (ViewGroup) getWebView().getParent();
            if (parent != null) {
                parent.removeView(getWebView());
            }
            getWebView().removeAllViews();
            getWebView().destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. The plugin must exist before `loadingView` wraps its default loading
        // view, and `readIntentArgs` must run before `initTitleBar` triggers the first page load.
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("niulayout_act_payment"));

        ipaynowPlugin = IpaynowPlugin.getInstance().init(this);
        ipaynowPlugin.unCkeckEnvironment();

        readIntentArgs();
        initTitleBar();
        loadingView = new LoadingWrapper(ipaynowPlugin.getDefaultLoading());

        // Clicks on this view go to this activity's `onClick`, which either shows the red-bag
        // dialog or runs `handleMenuAction`.
        findView(View.class, ActivityHelper.getIdResId("niuviewid_view_null")).setOnClickListener(this);
    }

    /**
     * True only while the "isShowPayRedTip" preference is empty or unset and "close_pay_show"
     * equals "1". No other combination shows the tip.
     */
    public final boolean shouldShowPayRedTip() {
        return PrefsHelper.getInstance().getString("isShowPayRedTip", "").isEmpty()
                && PrefsHelper.getInstance().getString("close_pay_show", "0").equals("1");
    }

    @Override
    public void onBackPressed() {
        // While the tip condition holds, Back shows the dialog and never leaves the page. Each
        // press creates a new dialog.
        if (shouldShowPayRedTip()) {
            PayRedBagDialog dialog = new PayRedBagDialog(this, null);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // While the tip condition holds, only the two title-bar buttons and the view_null view
        // react, by showing the dialog. Other clicks are not passed to the base class in that
        // state.
        if (shouldShowPayRedTip()) {
            if (v.getId() == ActivityHelper.getIdResId("niuviewid_mLeftView_view_titlebar")
                    || v.getId() == ActivityHelper.getIdResId("niuviewid_mRightView_view_titlebar")
                    || v.getId() == ActivityHelper.getIdResId("niuviewid_view_null")) {
                PayRedBagDialog dialog = new PayRedBagDialog(this, null);
                dialog.show();
            }
        } else {
            super.onClick(v);
            if (v.getId() == ActivityHelper.getIdResId("niuviewid_view_null")) {
                handleMenuAction();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 101 is fully handled here and returns before the base class sees it. Other
        // codes are passed on to the base class.
        switch (requestCode) {
            case 101:
                int result = grantResults[0];
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
