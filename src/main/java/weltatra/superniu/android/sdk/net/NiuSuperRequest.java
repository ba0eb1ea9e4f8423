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
import java.util.List;

import weltatra.superniu.android.niusdklib.config.LibUrlConfig;
import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.niusdklib.http.BaseRequest;
import weltatra.superniu.android.niusdklib.http.HttpGetRequest;
import weltatra.superniu.android.niusdklib.http.HttpPostRequest;
import weltatra.superniu.android.niusdklib.model.OrderResult;
import weltatra.superniu.android.niusdklib.model.PayStateResult;
import weltatra.superniu.android.niusdklib.model.UpdateInfo;
import weltatra.superniu.android.niusdklib.model.UserResult;
import weltatra.superniu.android.niusdklib.model.VersionResult;
import weltatra.superniu.android.niusdklib.util.AppUtil;
import weltatra.superniu.android.niusdklib.util.CryptoUtil;
import weltatra.superniu.android.niusdklib.util.LogUtil;
import weltatra.superniu.android.niusdklib.util.Md5Util;
import weltatra.superniu.android.niusdklib.util.NetworkUtil;
import weltatra.superniu.android.niusdklib.util.RequestParams;
import weltatra.superniu.android.niusdklib.util.TextUtil;
import weltatra.superniu.android.sdk.channel.ChannelManager;
import weltatra.superniu.android.sdk.core.view.NoticeDialog;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NiuSuperRequest {

    /**
     * 游戏异常退出上报
     *
     * @param crash
     */
    public static void uploadCrashInfo(String crash) {
        LogUtil.trace("NiuSuperRequest.UpLoadCrashInfo", "崩溃报道");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("crash", crash));

        HttpPostRequest http = new HttpPostRequest(LibUrlConfig.getInstance().getCrashUrl(), params, RequestParams.getHeaders(), new BaseRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {

            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 游戏设备信息上报
     */
    public static void uploadDeviceInfo() {
        LogUtil.trace("NiuSuperRequest.UpLoadDeviceInfo", "信息报道");

        HttpGetRequest http = new HttpGetRequest(LibUrlConfig.getInstance().getDeviceUrl(), RequestParams.getHeaders(), new BaseRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                LogUtil.debug("NiuSuperRequest.UpLoadDeviceInfo", "Result: " + result.toString());
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 游戏登录信息上报
     */
    public static void uploadLoginInfo() {
        LogUtil.trace("NiuSuperRequest.UpLoadLoginInfo", "信息报道");

        HttpGetRequest http = new HttpGetRequest(LibUrlConfig.getInstance().getLoginReportUrl(), RequestParams.getHeaders(), new BaseRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                LogUtil.debug("NiuSuperRequest.UpLoadLoginInfo", "Result: " + result.toString());
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 游戏角色信息上报
     */
    public static void uploadRoleInfo() {
        LogUtil.trace("NiuSuperRequest.UpLoadRoleInfo", "角色信息报道");

        HttpGetRequest http = new HttpGetRequest(LibUrlConfig.getInstance().getRoleUrl(), RequestParams.getHeaders(), new BaseRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                LogUtil.debug("NiuSuperRequest.UpLoadRoleInfo", "Result: " + result.toString());
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 游戏登出信息上报
     */
    public static void uploadLogoutInfo() {
        if (TextUtil.isNull(SdkConfig.getInstance().getUserId()) || TextUtil.isEmpty(SdkConfig.getInstance().getUserId())) {
            return;
        }

        LogUtil.trace("NiuSuperRequest.UpLoadLogoutInfo", "角色信息报道");

        HttpGetRequest http = new HttpGetRequest(LibUrlConfig.getInstance().getLogoutUrl(), RequestParams.getHeaders(), new BaseRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                LogUtil.debug("NiuSuperRequest.UpLoadLogoutInfo", "Result: " + result.toString());
            }

            @Override
            public void onFailure() {
            }
        });

        SdkConfig.clearUser();
    }

    /**
     * 请求代金券信息
     */
    public static void requestVoucher() {
        HttpGetRequest http = new HttpGetRequest(LibUrlConfig.getInstance().getIsPayUrl(), RequestParams.getHeaders(), new BaseRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                LogUtil.debug("NiuSuperRequest.RequestVourcher", "Result: " + result.toString());
                PayStateResult vr = new PayStateResult(result);
                if (vr.isSuccess()) {
                    SdkConfig.getInstance().setPayAvailable(true);
                } else {
                    if (vr.getCode() == 2) {
                        SdkConfig.getInstance().setPayRestricted(false);
                    } else {
                        SdkConfig.getInstance().setPayAvailable(false);
                        SdkConfig.getInstance().setPayRestricted(true);
                    }
                }
            }

            @Override
            public void onFailure() {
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
        boolean flag = NetworkUtil.isNetworkAvailable(AppUtil.getContext());
        if (flag) {
            HttpGetRequest http = new HttpGetRequest(LibUrlConfig.getInstance().getVersionCheckUrl(), RequestParams.getHeaders(), new BaseRequest.Callback() {
                @Override
                public void onSuccess(JSONObject result) throws JSONException {
                    LogUtil.debug("checkUpdateVersion", "更新结果： " + result);
                    boolean isSuccess = TextUtil.isSuccessResult(result);
                    if (isSuccess) {
                        VersionResult version = new VersionResult(result);
                        if ("2".equals(version.getUpdateType())) {
                            LogUtil.debug("checkUpdateVersion", "强更");
                            UpdateInfo update = version.getUpdateInfo();
                            showUpdateDialog(context, update);
                        } else if ("1".equals(version.getNoticeFlag())) {
                            LogUtil.debug("checkUpdateVersion", "公告");
                            showNoticeDialog(context, version.getNoticeContent());
                        } else {
                            LogUtil.debug("checkUpdateVersion", "初始化成功");
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                public void run() {
                                    ChannelManager.getInstance().onInitComplete();
                                }
                            });
                        }
                    } else {
                        LogUtil.debug("checkUpdateVersion", "检测结果失败，进入游戏！");
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            public void run() {
                                ChannelManager.getInstance().onInitComplete();
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    LogUtil.debug("checkUpdateVersion", "检测结果失败，进入游戏！！");
                    ChannelManager.getInstance().onInitComplete();
                }
            });
        } else {
            LogUtil.debug("checkUpdateVersion", "失败2");
            ChannelManager.getInstance().onInitComplete();
        }
    }

    private static void showUpdateDialog(final Context context, final UpdateInfo update) {
        if (update.getUrl().isEmpty()) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    ChannelManager.getInstance().onInitComplete();
                }
            });
        }

        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                String upTitle = update.getTitle();
                if (TextUtil.isNull(upTitle) || TextUtil.isEmpty(upTitle)) {
                    upTitle = "版本更新";
                }
                String upContent = update.getContent();
                if (TextUtil.isNull(upContent) || TextUtil.isEmpty(upContent)) {
                    upContent = "发现新版本啦~快快前往更新吧！";
                }
                AlertDialog dialog = (new AlertDialog.Builder(context))
                        .setTitle(upTitle)
                        .setCancelable(false)
                        .setMessage(upContent)
                        .setPositiveButton("确定", null).create();
                dialog.show();
                dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(update.getUrl().trim()));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                            AppUtil.showToast(ex.toString());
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
        List<NameValuePair> params = new ArrayList<>();
        String orderUrl = String.format("%s?v=%s&timestamp=%s&app_id=%d&goodid=%s&sdkparam1=%s", LibUrlConfig.getInstance().getPayUrl(), "3", TextUtil.currentTimestamp(), SdkConfig.getInstance().getAppId(), payParams.getGoodCode(), randomString(false, 10) + CryptoUtil.digest(SdkConfig.getInstance().getChannelId() + SdkConfig.getInstance().getChannelUserId() + SdkConfig.getInstance().getUserId() + SdkConfig.getInstance().getToken() + "|__|" + payParams.getGoodCode() + SdkConfig.getInstance().getUserId() + payParams.getPayCPOrder()));
        String uaHashString = String.format("gamename=%s&payamount=%s&currencycount=%s&goodmultiple=%s&currencyname=%s&goodid=%s&app_id=%d&orderdesc=%s&cporderid=%s&payexpanddata=%s&md5=%s&md52=%s&sdkver=%s&sdkparam1=%s&sdkparam2=%s&%s", payParams.getGameName(), payParams.getPayAmount() / 100, payParams.getGoodCount(), payParams.getGoodMultiple(), payParams.getCurrencyName(), payParams.getGoodCode(), SdkConfig.getInstance().getAppId(), payParams.getOrderDesc(), payParams.getPayCPOrder(), payParams.getPayExpandData(), buildAuthSign(), hashString(SdkConfig.getInstance().getAppId() + payParams.getGoodCode() + SdkConfig.getInstance().getUserId() + payParams.getPayCPOrder() + SdkConfig.getInstance().getAppKey()), "1.2020.04.12", randomString(false, 5) + CryptoUtil.encode(CryptoUtil.digest(payParams.getGoodCode() + SdkConfig.getInstance().getUserId() + payParams.getPayCPOrder())), randomString(false, 5) + CryptoUtil.encode(CryptoUtil.digest(SdkConfig.getInstance().getChannelId() + SdkConfig.getInstance().getChannelUserId() + SdkConfig.getInstance().getUserId() + SdkConfig.getInstance().getToken())), RequestParams.getCommonParams());
        params.add(new BasicNameValuePair("ua", CryptoUtil.encrypt(uaHashString)));
        HttpPostRequest http = new HttpPostRequest(orderUrl, params, RequestParams.getHeaders(), new BaseRequest.Callback() {
            @Override
            public void onSuccess(JSONObject object) throws JSONException {
                boolean isOk = false;

                OrderResult orderResult = new OrderResult(object);
                String info = orderResult.getMessage();
                if ("1".equals(orderResult.getTipFlag())) {
                    info = orderResult.getTip();
                } else if (TextUtil.isEmpty(orderResult.getOrderId())) {
                    info = AppUtil.getString("niu_super_toast_order_failed");
                } else if (!CryptoUtil.sign(payParams.getGoodCode() + orderResult.getOrderId() + SdkConfig.getInstance().getAppKey()).equals(orderResult.getSign())) {
                    info = AppUtil.getString("niu_super_toast_order_data_failed");
                } else {
                    isOk = true;
                    payParams.setNiuOrderId(orderResult.getOrderId());
                }

                ChannelManager.getInstance().onOrderResult(context, payParams, isOk, info);
            }

            @Override
            public void onFailure() {
                AppUtil.showToast(AppUtil.getString("niu_super_toast_order_failed"));
            }
        });
    }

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
        String params = String.format("%d%s%s%s%s%s", SdkConfig.getInstance().getAppId(), TextUtil.isNull(SdkConfig.getInstance().getChannelId()) ? "" : SdkConfig.getInstance().getChannelId(),
                TextUtil.isNull(SdkConfig.getInstance().getChannelUserId()) ? "" : SdkConfig.getInstance().getChannelUserId(),
                TextUtil.isNull(SdkConfig.getInstance().getUserId()) ? "" : SdkConfig.getInstance().getUserId(),
                TextUtil.isNull(SdkConfig.getInstance().getToken()) ? "" : SdkConfig.getInstance().getToken(),
                SdkConfig.getInstance().getAppKey());
        return CryptoUtil.sign(params);
    }

    private static String hashString(String str) {
        return CryptoUtil.sign(str);
    }

    /**
     * 联网验证账号信息
     *
     * @param context
     * @param user_id
     * @param channel
     * @param token
     * @param autoLogin
     */
    public static void verifyAccount(final Context context, final String user_id, final String channel,
                                     final String token, final boolean autoLogin, final int openAuthType,
                                     final String openId) {
        final String timestamp = AppUtil.getTimestamp();
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("appid", SdkConfig.getInstance().getAppId() + ""));
        values.add(new BasicNameValuePair("user_id", user_id));
        values.add(new BasicNameValuePair("channel", channel));
        values.add(new BasicNameValuePair("token", token));
        values.add(new BasicNameValuePair("timestamp", timestamp));

        String signParams =
                SdkConfig.getInstance().getAppId() + user_id + channel + token + timestamp + SdkConfig.getInstance().getAppKey();

        values.add(new BasicNameValuePair("sign", Md5Util.md5(signParams).toLowerCase()));

        HttpPostRequest http = new HttpPostRequest(LibUrlConfig.getInstance().getUserVerifyUrl().concat("?=")
                .concat(SdkConfig.getInstance().getQuerySuffix()), values, RequestParams.getHeaders(), new BaseRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                LogUtil.debug("NiuSuperRequest.getUserInfo", "Result received");
                UserResult user = new UserResult(result);
                if (user.isSuccess()) {
                    if (TextUtil.isEmpty(user.getUserId())) {
                        LogUtil.debug("NiuSuperRequest.getUserInfo", "保持原账号登录");
                        ChannelManager.getInstance().onLoginVerified(user_id, token, openId, autoLogin, openAuthType);
                        ChannelManager.getInstance().onLoginComplete();
                        WeltatraSuper.getInstance().startFangcengmi();
                    } else {
                        String info = user.getUserId() + user.getToken() + user.getNonce();
                        if (user.getSign().toLowerCase().endsWith(Md5Util.md5(info).toLowerCase())) {
                            LogUtil.debug("NiuSuperRequest.getUserInfo", "账号验证成功");
                            ChannelManager.getInstance().onLoginVerified(user.getUserId(), user.getToken(), openId, autoLogin, openAuthType);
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
            public void onFailure() {
                showErrorMessage(context, "账号验证出错，请联系客服");
            }
        });
    }

    private static void showErrorMessage(final Context context, final String info) {
        LogUtil.debug("NiuSuperRequest.getUserInfo == ", info);
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                AppUtil.showToast(info);
                ChannelManager.getInstance().onLoginFailed(context);
            }
        });
    }

    /**
     * 游戏时长上报（仅输出日志）
     */
    public static void reportGameTime(final Context context) {
        LogUtil.info("NiuSuperRequest", "UpLoadGameTime 报道时长");
    }
}
