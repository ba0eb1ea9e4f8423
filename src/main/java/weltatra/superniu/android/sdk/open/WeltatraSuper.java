/*
 * Acts as the one entry point a game calls for this SDK. It initializes after a privacy check and
 * forwards login, lifecycle, payment and reporting calls to the ChannelManager singleton. Most
 * methods also overwrite a shared Context field with the one they receive. In init, only the agree
 * and not-shown outcomes of PrivacyManager run trueInit, which registers device identifiers and
 * posts device-info and voucher requests. The singleton's Handler carries two things: the
 * device-ID result, and a repeating play-time heartbeat that startFangcengmi arms and that stops
 * once the user is no longer logged in. When the product code is nnsuper, role and payment data
 * are also echoed on screen as toasts.
 */
package weltatra.superniu.android.sdk.open;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.weltatra.android.sdk.helper.PrefsHelper;

import java.util.Timer;
import java.util.TimerTask;

import weltatra.superniu.android.niusdklib.config.SdkConfig;
import weltatra.superniu.android.niusdklib.core.PrivacyManager;
import weltatra.superniu.android.niusdklib.core.SdkInitializer;
import weltatra.superniu.android.niusdklib.dialog.WebDialog;
import weltatra.superniu.android.niusdklib.utils.ConfigReader;
import weltatra.superniu.android.niusdklib.utils.DeviceIdFetcher;
import weltatra.superniu.android.niusdklib.utils.StringValidator;
import weltatra.superniu.android.sdk.activity.NiuSuperVoucherActivity;
import weltatra.superniu.android.sdk.application.NiuSuperApplication;
import weltatra.superniu.android.sdk.channel.ChannelManager;
import weltatra.superniu.android.sdk.net.NiuSuperRequest;
import weltatra.superniu.android.sdk.util.Logger;

public class WeltatraSuper {
    private static final String TAG = WeltatraSuper.class.getSimpleName();
    /**
     * Created lazily by getInstance; every caller shares this one object, its handler and its
     * stored context.
     */
    private static WeltatraSuper instance;
    /**
     * Most public methods overwrite this with the Context they were given, and the heartbeat
     * passes whatever was stored last to reportGameTime.
     */
    private Context context;
    /**
     * Message code for the play-time heartbeat; it has to differ from 1000, which the handler uses
     * for the device-ID result.
     */
    private static final int HEARTBEAT_MESSAGE_WHAT = 6617301;
    /**
     * Delay between heartbeats after the first one: 300000 ms is 5 minutes.
     */
    private int heartbeatIntervalMs = 300000;

    /**
     * A Handler built without a Looper binds to the thread that constructs the singleton, so
     * messages are handled on the thread that first called getInstance.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent from the DeviceIdFetcher callback in trueInit. The ID string in obj is
                // saved to preferences under NNGAME_MIIT_MDID, and then device info is uploaded
                // again.
                case 1000:
                    Logger.logDebug("getDeviceIds", (String) msg.obj);
                    PrefsHelper.getInstance().setString("NNGAME_MIIT_MDID", (String) msg.obj);
                    NiuSuperRequest.uploadDeviceInfo();
                    break;
                case HEARTBEAT_MESSAGE_WHAT:
                    // The heartbeat only continues while the channel reports a login. Otherwise no
                    // new message is queued, and the cycle stays stopped until startFangcengmi is
                    // called again.
                    if (WeltatraSuper.getInstance().isLogined()) {
                        NiuSuperRequest.reportGameTime(context);
                        // Removing pending messages before sending keeps just one heartbeat
                        // queued, even if startFangcengmi also queued one.
                        handler.removeMessages(HEARTBEAT_MESSAGE_WHAT);
                        handler.sendEmptyMessageDelayed(HEARTBEAT_MESSAGE_WHAT, heartbeatIntervalMs);
                    }
                    break;
            }
        }
    };

    /**
     * Unsynchronized lazy creation; the first call also decides which thread the handler field
     * belongs to.
     */
    public static WeltatraSuper getInstance() {
        if (instance == null) {
            instance = new WeltatraSuper();
        }
        return instance;
    }

    /**
     * Runs only after privacy consent is resolved (or the dialog is not shown), so identifier
     * collection and the first uploads happen after that point.
     */
    public void trueInit(Context context) {
        try {
            // Registers with the application instance rather than the passed context. A failure is
            // only printed, and the rest of trueInit still runs.
            DeviceIdentifier.register(NiuSuperApplication.instance);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Device IDs are fetched only on API 28 and above. The result arrives asynchronously
        // through OnIdsAvalid and is handed to the handler field as message 1000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                DeviceIdFetcher tool = new DeviceIdFetcher(new DeviceIdFetcher.IdsCallback() {
                    @Override
                    public void OnIdsAvalid(String ids) {
                        Message message = new Message();
                        message.what = 1000;
                        message.obj = ids;
                        handler.sendMessage(message);
                    }
                });
                tool.getDeviceIds(context);
            } catch (Exception e) {
                Logger.logDebug("getDeviceIds", e.toString());
            }
        }

        // This local handler shadows the field and runs on the main thread. Its upload does not
        // wait for the IDs, so on API 28+ device info can be uploaded twice: once here and once
        // when message 1000 arrives.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                NiuSuperRequest.uploadDeviceInfo();
                NiuSuperRequest.requestVoucher();
            }
        });
    }


    /**
     * sdk初始化，用户同意协议后才真正初始化
     *
     * @param mContext               上下文对象
     * @param appid                  游戏appId
     * @param APP_KEY                游戏appKey
     * @param APP_SCREEN_ORIENTATION 游戏横竖屏
     * @param mNiuSuperSDKListener   登录渠道回调
     */
    public void init(Context mContext, final int appid, final String APP_KEY, final int APP_SCREEN_ORIENTATION, final NiuSuperSDKListener mNiuSuperSDKListener) {
        // The field is set before the consent check because the callbacks below read context from
        // the field, not from the parameter.
        context = mContext;
        ConfigReader.init(mContext);
        // SdkInitializer and ConfigReader are set up before consent is known, so they run even if
        // the user declines.
        SdkInitializer.getInstance().init(mContext, appid, APP_KEY, "nnwl");
        // Both agree and notShow run trueInit and then initialize the channel. notAgree does
        // nothing, so after a refusal the channel is never initialized by this method.
        PrivacyManager.getInstance().checkAgreement(mContext, new PrivacyManager.PrivacyCallback() {
            @Override
            public void agree() {
                trueInit(context);
                ChannelManager.getInstance().init(context, appid, APP_KEY, APP_SCREEN_ORIENTATION, mNiuSuperSDKListener);
            }

            @Override
            public void notAgree() {

            }

            @Override
            public void notShow() {
                trueInit(context);
                ChannelManager.getInstance().init(context, appid, APP_KEY, APP_SCREEN_ORIENTATION, mNiuSuperSDKListener);
            }
        });
    }

    /**
     * sdk初始化，并保存context
     *
     * @param mContext               上下文对象
     * @param appid                  游戏appId
     * @param APP_KEY                游戏appKey
     * @param APP_SCREEN_ORIENTATION 游戏横竖屏
     * @param mNiuSuperSDKListener   登录渠道回调
     */
    public void requestData(Context mContext, int appid, String APP_KEY, int APP_SCREEN_ORIENTATION, NiuSuperSDKListener mNiuSuperSDKListener) {
        // Unlike init, this skips the privacy check and trueInit and initializes the channel
        // straight away.
        context = mContext;
        ChannelManager.getInstance().init(mContext, appid, APP_KEY, APP_SCREEN_ORIENTATION, mNiuSuperSDKListener);
        String packName = mContext.getApplicationContext().getPackageName();

        // The session id is set to the application's package name before the uploads below are
        // posted.
        SdkConfig.getInstance().setSessionId(packName);

        // Posting to the main looper makes the device-info upload and voucher request run after
        // this call returns, on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                NiuSuperRequest.uploadDeviceInfo();
                NiuSuperRequest.requestVoucher();
            }
        });
    }

    /**
     * 重新设置回调接口
     *
     * @param mNiuSuperSDKListener 登录渠道回调
     */
    public void setSDKListener(NiuSuperSDKListener mNiuSuperSDKListener) {
        // Replaces the listener that ChannelManager got from init or requestData.
        ChannelManager.getInstance().setSDKListener(mNiuSuperSDKListener);
    }

    /**
     * 登录操作
     *
     * @param context 上下文对象
     */
    public void login(Context context) {
        this.context = context;
        ChannelManager.getInstance().login(context);
    }

    /**
     * 检查是否登录
     *
     * @return 返回值
     */
    public boolean isLogined() {
        // The heartbeat handler also reads this, so a logout ends the periodic game-time reports.
        return ChannelManager.getInstance().isLogined();
    }

    /**
     * app生命周期——onCreate
     *
     * @param context 上下文对象
     */
    public void onCreate(Context context) {
        // Like the other lifecycle methods here, this stores the context and then forwards the
        // call to the channel unchanged.
        this.context = context;
        ChannelManager.getInstance().onCreate(context);
    }

    /**
     * app生命周期——onresume
     *
     * @param context 上下文对象
     */
    public void onResume(Context context) {
        this.context = context;
        ChannelManager.getInstance().onResume(context);
    }

    /**
     * app生命周期——onPause
     *
     * @param context 上下文对象
     */
    public void onPause(Context context) {
        this.context = context;
        ChannelManager.getInstance().onPause(context);
    }

    /**
     * app生命周期——onStop
     *
     * @param context 上下文对象
     */
    public void onStop(Context context) {
        this.context = context;
        ChannelManager.getInstance().onStop(context);
    }

    /**
     * app生命周期——onDestroy
     *
     * @param context 上下文对象
     */
    public void onDestroy(Context context) {
        this.context = context;
        ChannelManager.getInstance().onDestroy(context);
    }

    /**
     * app生命周期——onRestart
     *
     * @param context 上下文对象
     */
    public void onRestart(Context context) {
        this.context = context;
        ChannelManager.getInstance().onRestart(context);
    }

    /**
     * app生命周期——onActivityResult
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two Intent-based lifecycle calls and onConfigurationChanged have no Context, so they
        // leave the stored field as it was.
        ChannelManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * app生命周期——onNewIntent
     *
     * @param intent 新的intent
     */
    public void onNewIntent(Intent intent) {
        ChannelManager.getInstance().onNewIntent(intent);
    }

    /**
     * 返回键处理
     *
     * @param context 上下文对象
     */
    public void onBackPressed(Context context) {
        this.context = context;
        ChannelManager.getInstance().onBackPressed(context);
    }

    /**
     * app生命周期——onStart
     *
     * @param context 上下文对象
     */
    public void onStart(Context context) {
        this.context = context;
        ChannelManager.getInstance().onStart(context);
    }

    /**
     * app生命周期——onConfigurationChanged
     *
     * @param newConfig 新的配置
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ChannelManager.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * 退出游戏
     *
     * @param context 上下文对象
     */
    public void doExitGame(Context context) {
        this.context = context;
        ChannelManager.getInstance().doExitGame(context);
    }

    /**
     * 注销操作
     *
     * @param context 上下文对象
     */
    public void logout(Context context) {
        this.context = context;
        ChannelManager.getInstance().logout(context);
    }

    /**
     * 更新游戏角色信息---上报数据
     *
     * @param context            上下文
     * @param niuSuperUpLoadData 构建的上报数据都装进这里
     */
    public void submitExtendData(final Context context, NiuSuperUpLoadData niuSuperUpLoadData) {
        this.context = context;
        // A role id that is empty or "0" only produces a log line; the voucher request and the
        // channel submission below still run.
        if (niuSuperUpLoadData.getRoleId().equals("0") || niuSuperUpLoadData.getRoleId().isEmpty()) {
            Logger.logDebug("submitExtendData", "角色ID不符合，不进行报道参数");
        }
        // The voucher refresh is queued on the main thread, so it runs after this method finishes
        // the channel submission.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                NiuSuperRequest.requestVoucher();
            }
        });
        //这里显示角色数据
        if (SdkConfig.getInstance().getProductCode().equals("nnsuper")) {
            // A single toast holds every role field, one per line, and is reused by both timers
            // below.
            final Toast toast = Toast.makeText(context, "采集类型：" + niuSuperUpLoadData.getUploadType() + "\n" +
                    "用户ID:" + niuSuperUpLoadData.getUserID() + "\n" +
                    "角色ID:" + niuSuperUpLoadData.getRoleId() + "\n" +
                    "角色名称:" + niuSuperUpLoadData.getRoleName() + "\n" +
                    "角色等级:" + niuSuperUpLoadData.getRoleLevel() + "\n" +
                    "角色创建时间:" + niuSuperUpLoadData.getRoleCTime() + "\n" +
                    "角色等级变化时间:" + niuSuperUpLoadData.getRoleLevelMTime() + "\n" +
                    "角色战力值:" + niuSuperUpLoadData.getPower() + "\n" +
                    "区服ID:" + niuSuperUpLoadData.getServerID() + "\n" +
                    "区服名称:" + niuSuperUpLoadData.getServerName() + "\n" +
                    "公会社团:" + niuSuperUpLoadData.getPartyName() + "\n" +
                    "公会ID:" + niuSuperUpLoadData.getGuildId() + "\n" +
                    "公会名称:" + niuSuperUpLoadData.getGuildName() + "\n" +
                    "公会等级:" + niuSuperUpLoadData.getGuildLevel() + "\n" +
                    "公会会长ID:" + niuSuperUpLoadData.getGuildLeader() + "\n", Toast.LENGTH_LONG);
            // The toast is shown at 0 ms and then every 3000 ms. The second timer fires at 5000 ms
            // and cancels both the toast and the repeating timer, so it is shown at 0 s and 3 s.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 0, 3000);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.cancel();
                    timer.cancel();
                }
            }, 5000);
        }
        //这里才进行上报数据的操作
        ChannelManager.getInstance().submitExtendData(context, niuSuperUpLoadData);
    }

    /**
     * 支付接口调用
     *
     * @param context          上下文
     * @param niuSuperPayParams 支付参数对象
     */
    public void pay(final Context context, NiuSuperPayParams niuSuperPayParams) {
        this.context = context;
        // The pay amount is divided by 100 for display, so an amount of 1800 appears as 18.0
        // followed by the yuan sign.
        final String payParamsText = "游戏名称：" + niuSuperPayParams.getGameName() + "\n" +
                "用户ID:" + niuSuperPayParams.getUserId() + "\n" +
                "角色ID:" + niuSuperPayParams.getRoleId() + "\n" +
                "角色名称:" + niuSuperPayParams.getRoleName() + "\n" +
                "角色等级:" + niuSuperPayParams.getRoleLevel() + "\n" +
                "角色剩余金币:" + niuSuperPayParams.getRestCoinNum() + "\n" +
                "区服ID:" + niuSuperPayParams.getServerId() + "\n" +
                "区服名称:" + niuSuperPayParams.getServerName() + "\n" +
                "虚拟币名称:" + niuSuperPayParams.getCurrencyName() + "\n" +
                "Acme商品代码:" + niuSuperPayParams.getGoodCode() + "\n" +
                "充值金额单价:" + niuSuperPayParams.getPayAmount() * 1.0 / 100 + "元" + "\n" +
                "购买数量(单份):" + niuSuperPayParams.getGoodCount() + "\n" +
                "购买份数:" + niuSuperPayParams.getGoodMultiple() + " 份" + "\n" +
                "CP订单号:" + niuSuperPayParams.getPayCPOrder() + "\n" +
                "订单描述:" + niuSuperPayParams.getOrderDesc() + "\n" +
                "额外参数:" + niuSuperPayParams.getPayExpandData();
        // In nnsuper mode, a null, empty or blank goods code shows an error toast and returns
        // before any payment step, so neither the voucher activity nor the order request happens.
        if (SdkConfig.getInstance().getProductCode().equals("nnsuper")) {
            if (StringValidator.isEmpty(niuSuperPayParams.getGoodCode()) || StringValidator.isBlank(niuSuperPayParams.getGoodCode())) {
                Toast.makeText(context, "Acme商品ID不能为空！请传入正确的商品ID", Toast.LENGTH_LONG).show();
                return;
            } else {
                final Toast toast = Toast.makeText(context,
                        payParamsText, Toast.LENGTH_LONG);
                // The parameter toast is shown at 0, 3, 6 and 9 seconds. The cancel timer stops
                // both the toast and the show timer at 10 seconds.
                final Timer showTimer = new Timer();
                showTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        toast.show();
                    }
                }, 0, 3000);
                final Timer cancelTimer = new Timer();
                cancelTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        toast.cancel();
                        showTimer.cancel();
                    }
                }, 10000);
            }
        }
        // Payment goes on only when the is_pay check enabled it. Otherwise a toast is shown and
        // nothing is requested.
        if (!SdkConfig.getInstance().isPayAvailable()) {
            ConfigReader.showToast("支付未开启，快快联系客服~~");
        } else {
            // Both branches first store payExpandData as the goods name. A verified session then
            // opens the voucher screen, while an unverified one requests a pay order directly.
            if (SdkConfig.getInstance().isVerified()) {
                SdkConfig.getInstance().setGoodsName(niuSuperPayParams.getPayExpandData());
                openVoucherActivity(context, niuSuperPayParams.getGoodCode(), niuSuperPayParams.getPayCPOrder(), niuSuperPayParams);
            } else {
                SdkConfig.getInstance().setGoodsName(niuSuperPayParams.getPayExpandData());
                NiuSuperRequest.requestPayOrder(context, niuSuperPayParams);
            }
        }
    }

    /**
     * Only payParams goes into the Intent, as a Serializable under VOUCHER_ORDER_DATA; the
     * activity reads the goods code and CP order from that object.
     */
    private void openVoucherActivity(Context context, String goodsId, String cpOrderId, NiuSuperPayParams payParams) {
        Intent intent = new Intent(context, NiuSuperVoucherActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("VOUCHER_ORDER_DATA", payParams);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 测试日志相关
     *
     * @param isDebug 是否开启调试
     */
    public void isDebug(Boolean isDebug) {
        // Only forwards the flag; nothing in this class reads it.
        ChannelManager.getInstance().setDebug(isDebug);
    }

    /**
     * 结束运行程序
     *
     * @param context 上下文
     */
    public void finish(Context context) {
        this.context = context;
        ChannelManager.getInstance().finish(context);
    }

    /**
     * 获取sdk版本号
     */
    public String getSdkVersion() {
        return "1.2020.04.12";
    }

    /**
     * 判断游戏是直接从游戏启动，还是从游戏厅启动
     *
     * @return true表示从游戏厅启动
     */
    public boolean isFromGameCenter(Context context) {
        this.context = context;
        // The result comes entirely from the channel implementation.
        return ChannelManager.getInstance().isFromGameCenter(context);
    }

    /**
     * 实名认证回调
     *
     * @param mNiuSuperSDKListener 实名认证回调
     */
    public void authentication(NiuSuperSDKAuthListener mNiuSuperSDKListener) {
        // The listener goes straight to ChannelManager, separately from the login listener set by
        // init or setSDKListener.
        ChannelManager.getInstance().authentication(mNiuSuperSDKListener);
    }

    /*
     *  启动防沉迷
     */
    public void startFangcengmi() {
        // The first heartbeat fires after 30000 ms (30 s), and after that the handler repeats
        // every 5 minutes while logged in. Calling this again restarts the 30 s wait.
        handler.removeMessages(HEARTBEAT_MESSAGE_WHAT);
        handler.sendEmptyMessageDelayed(HEARTBEAT_MESSAGE_WHAT, 30000);
    }

    /*
    账号中心登录
     */
    public void loginZCShop(Context ctx) {
        // Any exception from the channel, for example when it does not support this call, is
        // turned into a "not supported" toast instead of being thrown.
        try {
            ChannelManager.getInstance().loginZCShop(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            ConfigReader.showToast("暂时不支持此方法");
        }
    }

    /*
    分享游戏
     */
    public void share(Context ctx) {
        try {
            ChannelManager.getInstance().share(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            ConfigReader.showToast("暂时不支持此方法");
        }
    }

    /*
    平台初始化
     */
    public void reportInit(Context mContext, int appId, String appkey) {
        // Forwards appId and appkey to the channel directly, without the privacy check or trueInit
        // that init performs.
        ChannelManager.getInstance().reportInit(mContext, appId, appkey);
    }

    /*
    上报行为
     */
    public void reportAction(NiuSuperActionType type) {
        try {
            // Each ACTION_n maps to the integer n, so ACTION_7 sends 7. Any constant not listed
            // leaves action at 0. A null type throws in the switch, is caught, and shows the
            // toast.
            int action = 0;
            switch (type) {
                case ACTION_1:
                    action = 1;
                    break;
                case ACTION_2:
                    action = 2;
                    break;
                case ACTION_3:
                    action = 3;
                    break;
                case ACTION_4:
                    action = 4;
                    break;
                case ACTION_5:
                    action = 5;
                    break;
                case ACTION_6:
                    action = 6;
                    break;
                case ACTION_7:
                    action = 7;
                    break;
                case ACTION_8:
                    action = 8;
                    break;
                case ACTION_9:
                    action = 9;
                    break;
                case ACTION_10:
                    action = 10;
                    break;
            }
            ChannelManager.getInstance().reportAction(action);
        } catch (Exception e) {
            e.printStackTrace();
            ConfigReader.showToast("暂时不支持此方法");
        }
    }

    public String getPrivatePolicyUrl() {
        // These three getters only forward to PrivacyManager, and the show methods below use them
        // for the dialog URLs.
        return PrivacyManager.getInstance().getPrivatePolicyUrl();
    }

    public String getUserAgreeUrl() {
        return PrivacyManager.getInstance().getUserAgreeUrl();
    }

    public String getThirdSdkUrl() {
        return PrivacyManager.getInstance().getThirdSdkUrl();
    }

    public void showPrivatePolicy() {
        // The dialogs take their Context from ConfigReader rather than the stored field. If that
        // Context is null, no dialog is shown and nothing is reported.
        Context context = ConfigReader.getContext();
        if (context != null) {
            new WebDialog(context, "隐私政策", getPrivatePolicyUrl()).show();
        }
    }

    public void showUserAgree() {
        Context context = ConfigReader.getContext();
        if (context != null) {
            new WebDialog(context, "用户协议", getUserAgreeUrl()).show();
        }
    }

    public void showThirdSdk() {
        Context context = ConfigReader.getContext();
        if (context != null) {
            new WebDialog(context, "第三方SDK说明", getThirdSdkUrl()).show();
        }
    }

    public void onUserAgree(Boolean userAgree) {
        // Records the game's own consent decision with PrivacyManager; this method does not
        // trigger trueInit itself.
        PrivacyManager.getInstance().setUserAgree(userAgree);
    }
}
