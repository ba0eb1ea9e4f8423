/*
 * Sends the SDK's network calls: crash, device, login, role and logout reports, the
 * pay-availability check, the version and notice check run at init, pay order creation and account
 * verification. Every call reads session values from the shared SdkConfig and its address from
 * UrlConfig, then builds a GetRequest or PostRequest with a ResponseCallback. Results arrive only
 * through that callback and are handed on to ChannelManager (onInitComplete, onOrderResult,
 * onLoginVerified, onLoginFailed) or stored in SdkConfig, never returned. Dialogs, toasts and
 * ChannelManager notices are mostly posted to the main looper. The signatures in requestPayOrder
 * and buildAuthSign use whatever user id, channel and token SdkConfig holds at the moment of the
 * call.
 */
package weltatra.superniu.android.sdk.net;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.UpdateInfo;

import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.niusdklib.model.OrderResult;
import weltatra.superniu.android.niusdklib.model.UserResult;
import weltatra.superniu.android.niusdklib.model.VersionResult;
import weltatra.superniu.android.niusdklib.utils.ConfigReader;
import weltatra.superniu.android.sdk.api.GetRequest;
import weltatra.superniu.android.sdk.api.PostRequest;
import weltatra.superniu.android.sdk.api.ResponseCallback;
import weltatra.superniu.android.sdk.channel.ChannelManager;
import weltatra.superniu.android.sdk.notice.NoticeDialog;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.WeltatraSuper;
import weltatra.superniu.android.sdk.util.Base64Codec;
import weltatra.superniu.android.sdk.util.CommonUtil;
import weltatra.superniu.android.sdk.util.Logger;
import weltatra.superniu.android.sdk.util.NetworkUtil;
import weltatra.superniu.android.sdk.util.RequestParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NiuSuperRequest {

    /**
     * 请求所用的状态（应用参数、用户、角色、开关），与 WeltatraSuper 共用 SdkConfig
     */
    public static SdkConfig getInstance() {
        return SdkConfig.getInstance();
    }

    /**
     * 注销后清空会话状态
     */
    public static void reset() {
        SdkConfig.recreate();
    }

    /**
     * 登出上报已发出，清除登录用户
     */
    public static void clearUser() {
        SdkConfig.clearUser();
    }

    /**
     * 游戏异常退出上报
     *
     * @param crash
     */
    public static void uploadCrashInfo(String crash) {
        Logger.logWarn("NiuSuperRequest.UpLoadCrashInfo", "崩溃报道");
        ArrayList<NameValuePair> params = new ArrayList<>();
        // The crash text goes in the POST body under the key crash; both callbacks are empty, so
        // the report is sent once and a failed upload is neither retried nor logged.
        params.add(new BasicNameValuePair("crash", crash));

        new PostRequest(UrlConfig.getInstance().getCrashUrl(), params, RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {

            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 游戏设备信息上报
     */
    public static void uploadDeviceInfo() {
        Logger.logWarn("NiuSuperRequest.UpLoadDeviceInfo", "信息报道");

        // Sends only the common RequestParams; the response is logged and nothing is stored, the
        // same pattern the login and role reports below follow.
        new GetRequest(UrlConfig.getInstance().getDeviceUrl(), RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.logDebug("NiuSuperRequest.UpLoadDeviceInfo", "Result: " + result.toString());
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 游戏登录信息上报
     */
    public static void uploadLoginInfo() {
        Logger.logWarn("NiuSuperRequest.UpLoadLoginInfo", "信息报道");

        new GetRequest(UrlConfig.getInstance().getSuperLoginUrl(), RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.logDebug("NiuSuperRequest.UpLoadLoginInfo", "Result: " + result.toString());
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 游戏角色信息上报
     */
    public static void uploadRoleInfo() {
        Logger.logWarn("NiuSuperRequest.UpLoadRoleInfo", "角色信息报道");

        new GetRequest(UrlConfig.getInstance().getRoleUrl(), RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.logDebug("NiuSuperRequest.UpLoadRoleInfo", "Result: " + result.toString());
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 游戏登出信息上报
     */
    public static void uploadLogoutInfo() {
        // Skips the report when no user id is set, either null or empty, for example when no login
        // has happened yet.
        if (CommonUtil.isNull(SdkConfig.getInstance().getUserId()) || CommonUtil.isEmpty(SdkConfig.getInstance().getUserId())) {
            return;
        }

        Logger.logWarn("NiuSuperRequest.UpLoadLogoutInfo", "角色信息报道");

        new GetRequest(UrlConfig.getInstance().getSuperLogoutUrl(), RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.logDebug("NiuSuperRequest.UpLoadLogoutInfo", "Result: " + result.toString());
            }

            @Override
            public void onError() {
            }
        });

        // Runs right after the request is built, not in the callback, so the user is dropped
        // whether or not the server accepts the logout; the request's parameters were already
        // gathered by RequestParams.getParams() when the GetRequest arguments were evaluated.
        SdkConfig.clearUser();
    }

    /**
     * 请求代金券信息
     */
    public static void requestVoucher() {
        GetRequest http = new GetRequest(UrlConfig.getInstance().getIsPayUrl(), RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.logDebug("NiuSuperRequest.RequestVourcher", "Result: " + result.toString());
                // Maps the is_pay response onto two SdkConfig flags: success sets payAvailable
                // true; result code 2 sets payRestricted false and leaves payAvailable as it was;
                // any other failure sets payAvailable false and payRestricted true. A network
                // error clears only payAvailable.
                BaseResponse vr = new BaseResponse(result);
                if (vr.isSuccess()) {
                    SdkConfig.getInstance().setPayAvailable(true);
                } else {
                    if (vr.getResult() == 2) {
                        SdkConfig.getInstance().setPayRestricted(false);
                    } else {
                        SdkConfig.getInstance().setPayAvailable(false);
                        SdkConfig.getInstance().setPayRestricted(true);
                    }
                }
            }

            @Override
            public void onError() {
                SdkConfig.getInstance().setPayAvailable(false);
            }
        });
    }

    /**
     * 检测版本更新
     *
     * @param context
     */
    public static void checkUpdate(final Context context) {
        // Without a network the version check is skipped and init completes at once, so start-up
        // is not held up by this request.
        if (NetworkUtil.isNetworkAvailable(ConfigReader.getContext())) {
            new GetRequest(UrlConfig.getInstance().getVersionCheckUrl(), RequestParams.getParams(), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    Logger.logDebug("checkUpdateVersion", "更新结果： " + result);
                    boolean isSuccess = CommonUtil.isSuccess(result);
                    if (isSuccess) {
                        VersionResult version = new VersionResult(result);
                        // An update type of 2 takes precedence over a notice: with updateType 2
                        // and noticeFlag 1 only the update dialog appears. In these two branches
                        // this method does not call onInitComplete itself; of its helpers only
                        // showUpdateDialog does, and only when the update URL is empty.
                        if ("2".equals(version.getUpdateType())) {
                            Logger.logDebug("checkUpdateVersion", "强更");
                            UpdateInfo update = version.getUpdateInfo();
                            showUpdateDialog(context, update);
                        } else if ("1".equals(version.getNoticeFlag())) {
                            Logger.logDebug("checkUpdateVersion", "公告");
                            showNoticeDialog(context, version.getNoticeContent());
                        } else {
                            Logger.logDebug("checkUpdateVersion", "初始化成功");
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                public void run() {
                                    ChannelManager.getInstance().onInitComplete();
                                }
                            });
                        }
                    } else {
                        Logger.logDebug("checkUpdateVersion", "检测结果失败，进入游戏！");
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            public void run() {
                                ChannelManager.getInstance().onInitComplete();
                            }
                        });
                    }
                }

                @Override
                public void onError() {
                    Logger.logDebug("checkUpdateVersion", "检测结果失败，进入游戏！！");
                    ChannelManager.getInstance().onInitComplete();
                }
            });
        } else {
            Logger.logDebug("checkUpdateVersion", "失败2");
            ChannelManager.getInstance().onInitComplete();
        }
    }

    private static void showUpdateDialog(final Context context, final UpdateInfo update) {
        // An empty URL leaves nothing to open, so init completes instead of showing a dialog.
        if (update.getUrl().isEmpty()) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    ChannelManager.getInstance().onInitComplete();
                }
            });
            return;
        }

        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                String upTitle = update.getTitle();
                // A null or empty title or message from the server falls back to the built-in
                // text.
                if (CommonUtil.isNull(upTitle) || CommonUtil.isEmpty(upTitle)) {
                    upTitle = "版本更新";
                }
                String upContent = update.getContent();
                if (CommonUtil.isNull(upContent) || CommonUtil.isEmpty(upContent)) {
                    upContent = "发现新版本啦~快快前往更新吧！";
                }
                // The dialog cannot be cancelled, and the positive button gets its own listener
                // only after show(), because getButton needs the shown dialog; that listener
                // replaces the default dismiss, so tapping it opens the link while the dialog
                // stays up and the player has no way past it.
                AlertDialog dialog = (new AlertDialog.Builder(context))
                        .setTitle(upTitle)
                        .setCancelable(false)
                        .setMessage(upContent)
                        .setPositiveButton("确定", null).create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // The URL is trimmed of surrounding whitespace; if no activity can
                            // view it, the exception text is toasted and the dialog remains open.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrl().trim()));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                            ConfigReader.showToast(ex.toString());
                        }
                    }
                });
            }
        });
    }

    private static void showNoticeDialog(final Context context, final String notice) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                (new NoticeDialog(context, notice)).show();
            }
        });
    }

    /**
     * 向服务器请求支付订单
     *
     * @param context
     * @param payParams
     */
    public static void requestPayOrder(final Context context, final NiuSuperPayParams payParams) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // The query carries v fixed at 3, a seconds timestamp, the app id (formatted with %d), the
        // good code, and sdkparam1: ten random characters followed by Base64Codec.encode of
        // channel id, channel user id, user id and token, a |__| separator, then good code, user
        // id and CP order id.
        String orderUrl = String.format("%s?v=%s&timestamp=%s&app_id=%d&goodid=%s&sdkparam1=%s", UrlConfig.getInstance().getPayUrl(), "3", CommonUtil.getCurrentTimeSeconds(), SdkConfig.getInstance().getAppId(), payParams.getGoodCode(), randomString(false, 10) + Base64Codec.encode(SdkConfig.getInstance().getChannelId() + SdkConfig.getInstance().getChannelUserId() + SdkConfig.getInstance().getUserId() + SdkConfig.getInstance().getToken() + "|__|" + payParams.getGoodCode() + SdkConfig.getInstance().getUserId() + payParams.getPayCPOrder()));
        // In the ua payload payamount is getPayAmount() divided by 100, so a stored 600 is sent as
        // 6; md5 is buildAuthSign(), md52 is the MD5 of app id, good code, user id, CP order id
        // and app key, sdkparam1 and sdkparam2 are five random characters plus a scrambled
        // encoding, and the common query string is appended last.
        String uaHashString = String.format("gamename=%s&payamount=%s&currencycount=%s&goodmultiple=%s&currencyname=%s&goodid=%s&app_id=%d&orderdesc=%s&cporderid=%s&payexpanddata=%s&md5=%s&md52=%s&sdkver=%s&sdkparam1=%s&sdkparam2=%s&%s", payParams.getGameName(), payParams.getPayAmount() / 100, payParams.getGoodCount(), payParams.getGoodMultiple(), payParams.getCurrencyName(), payParams.getGoodCode(), SdkConfig.getInstance().getAppId(), payParams.getOrderDesc(), payParams.getPayCPOrder(), payParams.getPayExpandData(), buildAuthSign(), hashString(SdkConfig.getInstance().getAppId() + payParams.getGoodCode() + SdkConfig.getInstance().getUserId() + payParams.getPayCPOrder() + SdkConfig.getInstance().getAppKey()), "1.2020.04.12", randomString(false, 5) + Base64Codec.scramble(Base64Codec.encode(payParams.getGoodCode() + SdkConfig.getInstance().getUserId() + payParams.getPayCPOrder())), randomString(false, 5) + Base64Codec.scramble(Base64Codec.encode(SdkConfig.getInstance().getChannelId() + SdkConfig.getInstance().getChannelUserId() + SdkConfig.getInstance().getUserId() + SdkConfig.getInstance().getToken())), RequestParams.getQueryString());
        // The whole ua string is sent encrypted through Base64Codec.encrypt as the single form
        // field.
        params.add(new BasicNameValuePair("ua", Base64Codec.encrypt(uaHashString)));
        PostRequest http = new PostRequest(orderUrl, params, RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                boolean isOk = false;

                OrderResult orderResult = new OrderResult(object);
                String info = orderResult.getMessage();
                // Checks run in order: a server tip (tipFlag 1) wins even if an order id came
                // back; then an empty order id fails; then the returned sign must equal the MD5 of
                // good code, order id and app key. Only when all pass is the order id stored on
                // payParams and isOk set.
                if ("1".equals(orderResult.getTipFlag())) {
                    info = orderResult.getTip();
                } else if (CommonUtil.isEmpty(orderResult.getOrderId())) {
                    info = ConfigReader.getString(ConfigReader.getStringId("niu_super_toast_order_failed"));
                } else if (!Base64Codec.md5(payParams.getGoodCode() + orderResult.getOrderId() + SdkConfig.getInstance().getAppKey()).equals(orderResult.getSign())) {
                    info = ConfigReader.getString(ConfigReader.getStringId("niu_super_toast_order_data_failed"));
                } else {
                    isOk = true;
                    payParams.setNiuOrderId(orderResult.getOrderId());
                }

                // ChannelManager hears every server answer, with the message to show when isOk is
                // false.
                ChannelManager.getInstance().onOrderResult(context, payParams, isOk, info);
            }

            @Override
            public void onError() {
                // On a network error only a toast is shown; onOrderResult is not called.
                ConfigReader.showToast(ConfigReader.getString(ConfigReader.getStringId("niu_super_toast_order_failed")));
            }
        });
    }

    /**
     * Draws length characters uniformly from the chosen set and retries the whole string until it
     * holds at least two digits. The letter set has 60 characters and leaves out lowercase l and
     * o. length must be at least 2: with 0 or 1 the digit count can never reach 2 and the loop
     * repeats forever; the callers here pass 5 and 10.
     */
    public static String randomString(boolean numberOnly, int length) {
        String chars;
        if (numberOnly) {
            chars = "1234567890";
        } else {
            chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        }

        boolean loop = true;
        int charLength = chars.length();

        // 重新生成，直到至少包含两个数字
        String str;
        do {
            str = "";
            int numberCount = 0;
            for (int i = 0; i < length; i++) {
                // Math.random is below 1, so the floor gives an index from 0 to charLength - 1.
                int number = (int) Math.floor(Math.random() * charLength);
                char c = chars.charAt(number);
                if ('0' <= c && c <= '9') {
                    numberCount += 1;
                }
                str += chars.charAt(number);
            }
            loop = numberCount < 2;
        } while (loop);

        return str;
    }

    public static String buildAuthSign() {
        // MD5 over app id, channel id, channel user id, user id, token and app key joined with no
        // separator; a null part becomes an empty string, so with app id 7, no session values and
        // app key K the hashed text is 7K.
        String params = String.format("%d%s%s%s%s%s", SdkConfig.getInstance().getAppId(), CommonUtil.isNull(SdkConfig.getInstance().getChannelId()) ? "" : SdkConfig.getInstance().getChannelId(),
                CommonUtil.isNull(SdkConfig.getInstance().getChannelUserId()) ? "" : SdkConfig.getInstance().getChannelUserId(),
                CommonUtil.isNull(SdkConfig.getInstance().getUserId()) ? "" : SdkConfig.getInstance().getUserId(),
                CommonUtil.isNull(SdkConfig.getInstance().getToken()) ? "" : SdkConfig.getInstance().getToken(),
                SdkConfig.getInstance().getAppKey());
        return Base64Codec.md5(params);
    }

    private static String hashString(String str) {
        return Base64Codec.md5(str);
    }

    /**
     * 联网验证账号信息
     *
     * @param context
     * @param user_id
     * @param channel
     * @param token
     * @param verified
     */
    public static void verifyAccount(final Context context, final String user_id, final String channel,
                                     final String token, final boolean verified, final int userAge,
                                     final String nickName) {
        // The timestamp is read once so the posted field and the signed value match.
        final String timestamp = CommonUtil.getCurrentTimeSeconds();
        ArrayList<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("appid", SdkConfig.getInstance().getAppId() + ""));
        values.add(new BasicNameValuePair("user_id", user_id));
        values.add(new BasicNameValuePair("channel", channel));
        values.add(new BasicNameValuePair("token", token));
        values.add(new BasicNameValuePair("timestamp", timestamp));

        // The sign covers the same values as the form fields, in the same order, followed by the
        // app key, and is sent as lowercase MD5.
        String signParams =
                SdkConfig.getInstance().getAppId() + user_id + channel + token + timestamp + SdkConfig.getInstance().getAppKey();

        values.add(new BasicNameValuePair("sign", Base64Codec.md5(signParams).toLowerCase()));

        new PostRequest(UrlConfig.getInstance().getUserVerifyUrl().concat("?=")
                .concat(SdkConfig.getInstance().getQuerySuffix()), values, RequestParams.getParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.logDebug("NiuSuperRequest.getUserInfo", "Result received");
                UserResult user = new UserResult(result);
                if (user.isSuccess()) {
                    // A success with an empty user id keeps the caller's own user_id and token for
                    // onLoginVerified. Otherwise the returned id and token are accepted only if
                    // the sign ends with the MD5 of user id, token and nonce, compared in
                    // lowercase; a mismatch is reported as a failed login.
                    if (CommonUtil.isEmpty(user.getUserId())) {
                        Logger.logDebug("NiuSuperRequest.getUserInfo", "保持原账号登录");
                        ChannelManager.getInstance().onLoginVerified(user_id, token, nickName, verified, userAge);
                        ChannelManager.getInstance().onLoginComplete();
                        WeltatraSuper.getInstance().startFangcengmi();
                    } else {
                        String info = user.getUserId() + user.getToken() + user.getNonce();
                        if (user.getSign().toLowerCase().endsWith(Base64Codec.md5(info).toLowerCase())) {
                            Logger.logDebug("NiuSuperRequest.getUserInfo", "账号验证成功");
                            ChannelManager.getInstance().onLoginVerified(user.getUserId(), user.getToken(), nickName, verified, userAge);
                            ChannelManager.getInstance().onLoginComplete();
                            WeltatraSuper.getInstance().startFangcengmi();
                        } else {
                            showErrorMessage(context, "账号验证失败，请重新登录");
                        }
                    }
                } else {
                    showErrorMessage(context, user.getMessage());
                }
            }

            @Override
            public void onError() {
                showErrorMessage(context, "账号验证出错，请联系客服");
            }
        });
    }

    /**
     * The toast and onLoginFailed run together on the main looper, so every failure path of
     * verifyAccount (server message, sign mismatch, network error) ends in onLoginFailed.
     */
    private static void showErrorMessage(final Context context, final String info) {
        Logger.logDebug("NiuSuperRequest.getUserInfo == ", info);
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                ConfigReader.showToast(info);
                ChannelManager.getInstance().onLoginFailed(context);
            }
        });
    }

    /**
     * 游戏时长上报（仅输出日志）
     */
    public static void reportGameTime(final Context context) {
        Logger.logInfo("NiuSuperRequest", "UpLoadGameTime 报道时长");
    }
}
