/*
 * Exposes the SDK's public calls, such as init, login, logout, payment, role reporting and
 * activity lifecycle hooks, through one lazily created instance. Results reach the game as
 * broadcasts on actions built from the package name plus a suffix, and each action is registered
 * once in processReceivers with the caller's OnProcessListener. Network callbacks hand their
 * outcomes to messageHandler, whose message codes drive the update, notice, saved-login and
 * real-name dialogs. Real-name state is split between UserSession and the dialog fields here. A
 * delayed message 145, scheduled by startCheckTime, reopens the real-name form.
 */
package com.weltatra.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.weltatra.android.sdk.activity.WeltatraGameNoticeActivity;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.event.EquipmentReporter;
import com.weltatra.android.sdk.extra.WeltatraGameInfo;
import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.helper.AgreementHelper;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.AppUtils;
import com.weltatra.android.sdk.helper.ChannelUtils;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.ConfirmDialog;
import com.weltatra.android.sdk.helper.DialogHelper;
import com.weltatra.android.sdk.helper.FileUtils;
import com.weltatra.android.sdk.helper.FloatConfigStore;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.helper.MessageUtil;
import com.weltatra.android.sdk.helper.NotchHelper;
import com.weltatra.android.sdk.helper.ParamCodec;
import com.weltatra.android.sdk.helper.PrefsHelper;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.dialog.ClickGuard;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.ui.floatwindow.FloatWindowManager;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.DialogHandler;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.UpdateInfo;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.InitInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.model.VersionInfo;
import com.weltatra.android.sdk.receiver.WeltatraGameProcessReceiver;
import com.weltatra.android.sdk.service.WeltatraGameMenuService;
import com.weltatra.android.sdk.toast.ToastSettings;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.wechat.WeChatManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGame {

    /**
     * Corner codes 1 to 4. setLogoButtonInitDuckPosition stores whatever value it receives without
     * checking this range.
     */
    public static final int DUCKPOSITION_LEFTTOP = 1;
    public static final int DUCKPOSITION_LEFTBOTTOM = 2;
    public static final int DUCKPOSITION_RIGHTTOP = 3;
    public static final int DUCKPOSITION_RIGHTBOTTOM = 4;
    /**
     * Bundle key under which sendErrorBroadcast puts the failure text for the init action.
     */
    public static final String ERROR_MESSAGE = "key_error_message";
    public static final String MENUITEM_NAME = "MENUITEM_NAME";
    public static final String TPYE = "key_type";
    public static final String TAG = "";
    public static final String KEY_GOODS_ID = "goodsid";
    public static final String KEY_CP_ORDER_ID = "cp_order_id";
    public static final String KEY_ORDER_CODE = "ordercode";
    public static final String KEY_PAY_URL = "";
    /**
     * These match the platform's ActivityInfo values for landscape, portrait, sensorLandscape and
     * sensorPortrait. getScreen_orientation accepts only these four.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 0x6;
    public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 0x7;
    /**
     * Holds one receiver per broadcast action. registerProcessReceiver adds an entry only when the
     * action is absent, and unregisterAllReceivers unregisters every entry and empties the map.
     * The map is static, so every instance shares it.
     */
    public static HashMap<String, WeltatraGameProcessReceiver> processReceivers = new HashMap<>();
    /**
     * Callbacks added by setMessageCallBack. The listener built in registerMessageReceiver
     * forwards each message broadcast to all of them, in list order.
     */
    public static ArrayList<OnProcessListener> messageListeners = new ArrayList<>();
    public static WeltatraGame instance;
    public static final String FORMAT_TIME_STAMP = "";
    public static final String KEY_ADSID = "";
    /**
     * Fan-out listener for the message action; each call to registerMessageReceiver replaces it.
     */
    public OnProcessListener processListener;
    /**
     * showRealNameDialog sets this to the inverse of its cancel argument. While it is true, a
     * real-name form that is already showing is kept rather than rebuilt.
     */
    public boolean dialogCancelled = false;
    /**
     * Set only by login. Every verification dialog here and getContext use it, so they see null
     * until login has run.
     */
    public Context appContext;
    public ConfirmDialog exitDialog;
    /**
     * Holds whichever ConfirmDialog was built last, either by authIdCard or by a "next time" click
     * on a real-name form. The listeners dismiss through this field, not through a captured
     * reference.
     */
    public ConfirmDialog verifyDialog;
    /**
     * Identity form reached from the optional prompt's cancel button; AuthIdCardClickListener
     * creates it on first use.
     */
    public IdVerifyDialog nextTimeVerifyDialog;
    /**
     * Real-name form from showRealNameDialog. Each call replaces it unless a showing form is
     * protected by dialogCancelled.
     */
    public IdVerifyDialog realNameDialog;
    /**
     * Mandatory identity form for auth type "2". Once created it is never cleared here: it blocks
     * showRealNameDialog and authIdCard reuses it.
     */
    public IdVerifyDialog forceVerifyDialog;
    /**
     * Dispatches work queued from network callbacks and timers by message.what. The codes are 107
     * for the update dialog, 113 for the saved-account login result, 117 for the notice and 145
     * for the real-name form. Other codes do nothing in this callback. It is built when the
     * instance is constructed, so it reads the global application context at that moment.
     */
    public DialogHandler messageHandler = new DialogHandler(ActivityHelper.getGlobalApplicationContext(), new DialogHandler.MessageCallback() {
        @Override
        public void onMessage(Message message) {
            switch (message.what) {
                case 107:
                    // The Bundle keys match those written by initGame for a type "2" version
                    // response.
                    Context context = (Context) message.obj;
                    Bundle args = message.getData();
                    String title = args.getString("title");
                    String content = args.getString("content");
                    String url = args.getString("updateUrl");
                    String type = args.getString("updateType");
                    showDialogByType(context, type, title, content, url);
                    break;
                case 113:
                    Context context2 = (Context) message.obj;
                    Bundle bundle = message.getData();
                    // Empty defaults are used when the message carries no Bundle.
                    String action = "";
                    String userInfoJson = "";
                    if (bundle != null) {
                        action = bundle.getString("param1");
                        userInfoJson = bundle.getString("param2");
                    }
                    UserInfo userInfo = new UserInfo(userInfoJson);
                    if (CommonUtils.isNotNull(userInfo) && userInfo.isSuccess()) {
                        // A verify value of "1" accepts the saved account, which becomes the
                        // current user with real-name status 1. Any other value drops both the
                        // current and the last-login user, so the player must sign in through the
                        // dialog.
                        if ("1".equals(userInfo.getVerify())) {
                            WeltatraGameNavigator.applySavedUserInfo(userInfo);
                            UserSession.getInstance().setRealNameStatus(1);
                            UserSession.getInstance().switchAccount(userInfo);
                            // Meta auth type "1" reports success (35 with 17) at once and shows
                            // the menu. Any other value lets authIdCard decide whether an identity
                            // prompt comes first.
                            if (UserSession.getInstance().getMetaAuthType(getContext()).equals("1")) {
                                WeltatraGameNavigator.closeMenuAndShowStart(context2, action);
                                ActivityHelper.sendBroadcast(action, 35, 17, context2);
                                WeltatraGameNavigator.startMenu(context2);
                            } else {
                                authIdCard(action);
                            }
                        } else {
                            UserSession.getInstance().clearCurrentUser();
                            UserSession.getInstance().clearLastLoginUser();
                            showLoginDialog(context2, action);
                        }
                    } else {
                        // When the response does not report success, the server's description is
                        // shown and the saved account forgotten. Failure code 3 is then sent on
                        // the login action before the login dialog is offered.
                        ActivityHelper.showToast(userInfo.getDesc());
                        UserSession.getInstance().clearCurrentUser();
                        UserSession.getInstance().clearLastLoginUser();
                        sendFailureBroadcast(context2, action);
                        showLoginDialog(context2, action);
                    }
                    break;
                case 117:
                    // The manifest flag IS_SHOW_NOTICE_V2 equal to "yes", in any letter case,
                    // shows the notice as a dialog. Any other value opens
                    // WeltatraGameNoticeActivity instead.
                    String isShowAgreement = ActivityHelper.getMetaData((Context) message.obj, "IS_SHOW_NOTICE_V2");
                    if (isShowAgreement.toLowerCase().equals("yes")) {
                        DialogHelper.getInstance().showNoticeDialog(message);
                    } else {
                        WeltatraGameNavigator.startActivityWithFlag((Context) message.obj, WeltatraGameNoticeActivity.class, "", null);
                    }
                    break;
            }
            // Checked after the switch. The message carries the cancel flag posted by
            // startCheckTime or by the cancel button of the real-name confirm dialog.
            if (145 == message.what && CommonUtils.isNotNull(message.obj)) {
                showRealNameDialog((boolean) message.obj);
            }
        }
    });
    public boolean playerInfoChanged = false;
    public boolean serverInfoChanged = false;

    /**
     * Reads the channel from the application's manifest metadata. Any exception while reading it
     * falls back to defaultvalue, and so does an empty result. That includes a failed package
     * lookup, which leaves appInfo null.
     */
    public static String getChannelName(Context applicationContext, String defaultvalue) {
        String channelName = "";
        String packageName = applicationContext.getApplicationContext().getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = applicationContext.getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            channelName = appInfo.metaData.get("").toString();
        } catch (Exception e) {
            Logger.warn(TAG, "No WELTATRA_CHANNEL in Manifest.xml:\n" + e.toString());
            channelName = defaultvalue;
        }

        if (CommonUtils.isEmpty(channelName)) {
            Logger.info(TAG, "This Channel is:" + defaultvalue);
            channelName = defaultvalue;
        } else {
            Logger.info(TAG, "This Channel is:" + channelName);
        }
        return channelName;
    }

    public static ArrayList getMessageListeners() {
        return messageListeners;
    }

    /**
     * Clears the app-specific external files directory resolved here through
     * FileUtils.clearDirectory, but only if it exists. init runs this on every start.
     */
    public static void clearDownloadCache() {
        FileUtils.getCacheDirPath().concat("");
        String dir = "" + ActivityHelper.getGlobalApplicationContext().getExternalFilesDir("");
        Logger.info("删除下载路径", "======= " + dir);
        File file = new File(dir);
        if (file.exists()) {
            FileUtils.clearDirectory(dir);
        }
    }

    /**
     * SDK-全局单一实例
     */
    public static WeltatraGame getInstance() {
        // Created on first use. Field initializers such as messageHandler run at that point.
        if (instance == null) {
            instance = new WeltatraGame();
        }
        return instance;
    }

    public static String getPackageName() {
        return UserSession.getInstance().getPackageName();
    }

    /**
     * Example: a stored value of 7 is returned as 7, while a stored 3 reads as 0 (landscape).
     */
    public static int getScreen_orientation() {
        int orientation = 0;
        int v = UserSession.getInstance().getScreenOrientation();
        if (v == SCREEN_ORIENTATION_LANDSCAPE
                || v == SCREEN_ORIENTATION_PORTRAIT
                || v == SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || v == SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            orientation = v;
        }
        return orientation;
    }

    /**
     * Empties the listener list, then unregisters every stored receiver from the global
     * application context and clears the map. After this, registerProcessReceiver creates fresh
     * receivers for every action.
     */
    public final void unregisterAllReceivers() {
        if (CommonUtils.isNotEmpty(messageListeners)) {
            messageListeners.clear();
        }

        if (CommonUtils.isNotEmpty(processReceivers)) {
            for (Map.Entry<String, WeltatraGameProcessReceiver> entry : processReceivers.entrySet()) {
                WeltatraGameProcessReceiver receiver = entry.getValue();
                if (receiver != null) {
                    ActivityHelper.getGlobalApplicationContext().unregisterReceiver(receiver);
                }
            }
            processReceivers.clear();
        }
    }

    /**
     * 缓存当前Activity
     */
    public final void registerActivityCallbacks(Activity activity) {
        // Records the given activity immediately, because the callback below only updates the top
        // activity on later resumes. Each call adds another callback to the application; init and
        // reportInit both do so.
        ActivityHelper.setTopActivity(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //当前顶层Activity
                ActivityHelper.setTopActivity(activity);
                Logger.info("onActivityResumed", "" + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Asks the channel-version endpoint for a replacement channel. Only a publisher response with
     * a non-empty channel is stored, both persistently and in the session. A failure or a missing
     * network leaves the channel unchanged.
     */
    public final void checkChannelUpdate(Context context) {
        if (HttpUploader.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
            new PostRequest(ApiUrls.getInstance().getChannelVerUrl(), ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                @Override
                public void onSuccess(JSONObject result) {
                    Logger.info(TAG, "渠道更新结果： " + result);
                    if (CommonUtils.isNotNull(result)) {
                        VersionInfo versionInfo = new VersionInfo(result);
                        if (versionInfo.isPublisher() && CommonUtils.isNotEmpty(versionInfo.getChannel())) {
                            ChannelUtils.saveChannel(context, versionInfo.getChannel());
                            UserSession.getInstance().setChannel(versionInfo.getChannel());
                        }
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Logs in again with the last saved account. Messages 114 and 115 bracket the request on
     * messageHandler, and the response goes there as message 113, where success is judged. Without
     * a network, or when the request fails, the caller gets failure code 3 on the action.
     */
    public final void loginWithSavedAccount(final Context context, UserInfo userInfo, final String action) {
        if (HttpUploader.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
            MessageUtil.sendMessage(messageHandler, 114, context);
            ArrayList<NameValuePair> postdata = new ArrayList<>();
            // Both fields go through StringCodec with the device key. The password field is
            // derived from the user id alone, as its MD5 hex.
            postdata.add(new BasicNameValuePair("user_id", StringCodec.encryptWithDeviceKey(userInfo.getUserId())));
            postdata.add(new BasicNameValuePair("password", StringCodec.encryptWithDeviceKey(StringCodec.md5Hex(userInfo.getUserId()))));

            new PostRequest(ApiUrls.getInstance().getIdLoginUrl(), postdata, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Message 115 is sent before the result message on the same handler. The
                    // response travels as JSON text under param2, with the action under param1.
                    MessageUtil.sendMessage(messageHandler, 115);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 113;
                    msg.obj = context;
                    Bundle args = new Bundle();
                    args.putString("param1", action);
                    args.putString("param2", result.toString());
                    msg.setData(args);
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onFailure() {
                    MessageUtil.sendMessage(messageHandler, 115);
                    sendFailureBroadcast(context, action);
                }
            });
        } else {
            // With no network the server is never called; the player gets a toast and the caller
            // gets failure code 3.
            ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_hint_has_not_network"));
            sendFailureBroadcast(context, action);
        }
    }

    /**
     * Registers the caller's callback for the init action first, so every broadcast below reaches
     * it. It then fetches version and configuration and stores the switches in UserSession. It
     * ends in exactly one of four ways: an update dialog (107), a notice (117), code 39 on the
     * init action, or code 3 with an error text.
     */
    public final void initGame(final Context context, OnProcessListener callback) {
        registerProcessReceiver(getPackageName().concat("_GAMESDK_ACTION_INIT"), callback);
        if (HttpUploader.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
            UserSession.getInstance().setReservedFlag(true);
            new PostRequest(ApiUrls.getInstance().getVersionUrl(), ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                @Override
                public void onSuccess(JSONObject result) {
                    Logger.info(TAG, "" + result);
                    if (CommonUtils.isNotNull(result)) {
                        InitInfo userInfo2 = new InitInfo(result);
                        if (CommonUtils.isNotNull(userInfo2.getAutonym())) {
                            Logger.info("", userInfo2.getAutonym() + ":getAutonym");
                            UserSession.getInstance().setAuthType("" + userInfo2.getAutonym());
                        }

                        if (CommonUtils.isNotNull(userInfo2.getQq())) {
                            Logger.info("", userInfo2.getQq() + ":getQq");
                            UserSession.getInstance().setServiceQq("" + userInfo2.getQq());
                        }

                        if (CommonUtils.isNotNull(userInfo2.getAutonym())) {
                            Logger.info("", userInfo2.getAutonym() + ":getAutonym");
                            UserSession.getInstance().setAuthType("" + userInfo2.getAutonym());
                        }

                        // A tg_verify value of "1" forces auth type "0" after the autonym value
                        // was stored. In that case authIdCard skips every identity prompt.
                        if (CommonUtils.isNotNull(userInfo2.getTgVerify())) {
                            Logger.info("", userInfo2.getTgVerify() + ":getTg_verify");
                            UserSession.getInstance().setPointVersion("" + userInfo2.getTgVerify());
                            if ("1".equals(UserSession.getInstance().getPointVersion())) {
                                UserSession.getInstance().setAuthType("0");
                            }
                        }

                        // These values go into UserSession. Role level becomes the level threshold
                        // checked by reportPendingPlayerInfo. Time meter and check time become the
                        // mode and the delay in seconds read by startCheckTime.
                        if (CommonUtils.isNotNull(userInfo2.getRoleLevel())) {
                            Logger.info("", userInfo2.getRoleLevel() + ":getRole_level");
                            UserSession.getInstance().setPendingCount(userInfo2.getRoleLevel());
                        }

                        if (CommonUtils.isNotNull(userInfo2.getTimeMeter())) {
                            Logger.info("", userInfo2.getTimeMeter() + ":getTime_meter");
                            UserSession.getInstance().setShareCount(userInfo2.getTimeMeter());
                        }

                        if (CommonUtils.isNotNull(userInfo2.getCheckTime())) {
                            Logger.info("", userInfo2.getCheckTime() + ":getCheck_time");
                            UserSession.getInstance().setRechargeCount(userInfo2.getCheckTime());
                        }

                        // Payment is enabled only when is_web equals "1"; a missing value disables
                        // it.
                        if (CommonUtils.isNotNull(userInfo2.getIsWeb()) && userInfo2.getIsWeb().equals("1")) {
                            UserSession.getInstance().setEnablePay(true);
                        } else {
                            UserSession.getInstance().setEnablePay(false);
                        }

                        // Type "2" queues the update dialog chosen by updateType. It returns
                        // before the code-39 broadcast below, leaving that step to
                        // showDialogByType and its buttons.
                        if ("2".equals(userInfo2.getType())) {
                            onInitSucceeded();
                            saveUpdateTimeList(userInfo2.getItems(), userInfo2.getExtra());
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 107;
                            msg.obj = context;
                            UpdateInfo updateInfo = userInfo2.getData();
                            Bundle args = new Bundle();
                            args.putString("title", updateInfo.getTitle());
                            args.putString("content", updateInfo.getContent());
                            args.putString("updateUrl", updateInfo.getUrl());
                            args.putString("updateType", updateInfo.getForceUpdate());
                            msg.setData(args);
                            messageHandler.sendMessage(msg);
                            return;
                        } else {
                            // Type "1" stores the menu update time and then, like other types,
                            // shows the notice when is_notice is "1". The notice path returns
                            // without the code-39 broadcast.
                            if ("1".equals(userInfo2.getType())) {
                                saveUpdateTimeList(userInfo2.getItems(), userInfo2.getExtra());
                                onInitSucceeded();
                                if ("1".equals(userInfo2.getIsNotice())) {
                                    MessageUtil.sendMessage(messageHandler, 117, context);
                                    return;
                                }
                            } else if ("1".equals(userInfo2.getIsNotice())) {
                                onInitSucceeded();
                                MessageUtil.sendMessage(messageHandler, 117, context);
                                return;
                            } else {
                                onInitSucceeded();
                            }
                        }
                    } else {
                        onInitSucceeded();
                    }
                    // Reached when no dialog took over, including a null response; it sends code
                    // 39 on the init action.
                    sendCancelBroadcast(context);
                }

                @Override
                public void onFailure() {
                    // A failed request still calls onInitSucceeded, then sends code 3 with the
                    // request-failure text.
                    onInitSucceeded();
                    sendErrorBroadcast(context, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_http_request_fail")));
                }
            });
        } else {
            // No network: the version request is skipped, but the callback registered above still
            // gets code 3 with the no-network text.
            sendErrorBroadcast(context, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_has_not_network")));
        }
    }

    public final void showLoginDialog(Context context, String action) {
        DialogHelper.getInstance().showLoginDialog(context, action);
    }

    /**
     * Picks the update prompt by type. "0" shows a non-cancellable notice whose confirm sends code
     * 39. "1" offers download (fallback code 39) or cancel (code 39). "2" offers download only
     * (fallback code 7), and any other type sends code 39 at once. Example: confirming type "1"
     * with an empty URL only shows a toast and sends nothing.
     */
    public final void showDialogByType(final Context context, String type, String title, String content, final String url) {
        if ("0".equals(type)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(content);
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(ActivityHelper.getStringResId("niustring_btn_confirm")), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendCancelBroadcast(context);
                }
            });
            builder.show();
        } else if ("1".equals(type)) {
            showOptionDialog(title, content, url, context);
        } else if ("2".equals(type)) {
            showConfirmDialog(title, content, url, context);
        } else {
            sendCancelBroadcast(context);
        }
    }

    public final void onInitSucceeded() {
    }

    /**
     * Stores the time as a long. An empty or non-numeric string falls back to 1, so "12345" is
     * stored as 12345 and "abc" as 1.
     */
    public final void saveMenuUpdateTime(String lastUpdateTime) {
        long time = 1L;
        if (CommonUtils.isNotEmpty(lastUpdateTime)) {
            try {
                time = Long.parseLong(lastUpdateTime);
            } catch (Exception e) {
                time = 1L;
            }
        }
        PrefsHelper.getInstance().setLong("WELTATRA_KEY_LASTUPDATE_MENU", time);
    }

    /**
     * Every login failure path uses this: code 3 goes to the caller's action before the navigator
     * resets the menu.
     */
    public final void sendFailureBroadcast(Context context, String action) {
        ActivityHelper.sendBroadcast(action, 3, context);
        WeltatraGameNavigator.closeMenuAndShowStart(context, action);
    }

    /**
     * Sends code 39 on the init action; initGame and the update dialogs end initialization through
     * it.
     */
    public final void sendCancelBroadcast(Context context) {
        ActivityHelper.sendBroadcast(UserSession.getInstance().getPackageName().concat("_GAMESDK_ACTION_INIT"),
                39,
                context);
    }

    /**
     * Uses the same init action as sendCancelBroadcast but with code 3, and puts the text under
     * ERROR_MESSAGE for the callback to read.
     */
    public final void sendErrorBroadcast(Context context, String msg) {
        Bundle args = new Bundle();
        args.putString(WeltatraGame.ERROR_MESSAGE, msg);
        ActivityHelper.sendBroadcast(UserSession.getInstance().getPackageName().concat("_GAMESDK_ACTION_INIT"),
                3,
                context,
                args);
    }

    /**
     * Hands the URL to the in-app downloader. Only when that hand-off throws is the URL opened
     * externally, with the error code sent on the init action. An empty URL shows a toast and
     * sends nothing.
     */
    public final void downloadGame(String downloadUrl, Context context, int error) {
        if (CommonUtils.isEmpty(downloadUrl)) {
            ActivityHelper.showToast("啊哦下载地址为空，快快联系客服修改");
            return;
        }

        try {
            ActivityHelper.gotoDownload(context, "游戏更新下载安装", downloadUrl, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.openUrl(downloadUrl, context);
            ActivityHelper.sendBroadcast(UserSession.getInstance().getPackageName().concat("_GAMESDK_ACTION_INIT"),
                    error,
                    context);
        }
    }

    /**
     * Two-button update prompt. Confirm downloads, passing 39 as the fallback code, and cancel
     * sends code 39 directly.
     */
    public final void showOptionDialog(String title, String content, final String downloadUrl, final Context context) {
        ActivityHelper.showAlertDialog(context,
                0,
                title,
                content,
                false,
                ActivityHelper.getStringResId("niustring_btn_confirm"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadGame(downloadUrl, context, 39);
                    }
                },
                ActivityHelper.getStringResId("niustring_btn_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendCancelBroadcast(context);
                    }
                }
        );
    }

    /**
     * Single-button prompt. Its handler only starts the download, with 7 as the fallback code, and
     * does not dismiss the dialog itself.
     */
    public final void showConfirmDialog(String title, String content, final String downloadUrl, final Context context) {
        ActivityHelper.showAlertDialog(context,
                0,
                title,
                content,
                false,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadGame(downloadUrl, context, 7);
                    }
                }
        );
    }

    /**
     * The first callback registered for an action stays until unregisterAllReceivers runs, and
     * later calls for the same action are ignored. Example: a second logout call with another
     * listener still reaches the listener from the first call. From API 33 on, the receiver is
     * registered as not exported.
     */
    public final void registerProcessReceiver(String action, OnProcessListener callback) {
        if (!processReceivers.containsKey(action)) {
            WeltatraGameProcessReceiver receiver = new WeltatraGameProcessReceiver(action, callback);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityHelper.getGlobalApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ActivityHelper.getGlobalApplicationContext().registerReceiver(receiver, intentFilter);
            }
            processReceivers.put(action, receiver);
        }
    }

    public final void saveUpdateTimeList(ArrayList<Object> updateTimes, String menuUpdateTime) {
        saveMenuUpdateTime(menuUpdateTime);
    }

    /**
     * Shows the real-name form only for a logged-in, unverified user while no mandatory form
     * exists. With cancel true, the form's confirm button goes straight to the menu. With cancel
     * false, confirm opens a dialog offering logout; cancelling that dialog re-posts message 145,
     * so this method rebuilds the form.
     */
    public final void showRealNameDialog(final boolean cancel) {
        Logger.info("", "isCancle:" + cancel);
        if (!isLogined()) {
            return;
        }
        if (UserSession.getInstance().getCurrentUser().isIdVerify()) {
            return;
        }

        // While the mandatory form from authIdCard exists, even when hidden, no real-name form is
        // built.
        if (forceVerifyDialog != null) {
            Logger.info("", "已经存在强制实名认证弹窗");
            return;
        }

        // A showing form built with cancel false (dialogCancelled true) is kept, and this call
        // ends. Otherwise any old form is dismissed and dropped, so the new one uses the current
        // cancel value.
        if (realNameDialog != null) {
            if (realNameDialog.isShowing()) {
                if (dialogCancelled) {
                    return;
                } else {
                    realNameDialog.dismiss();
                }
            }
            realNameDialog = null;
        }

        // Example: a call with cancel false stores true here. A later startCheckTime message with
        // cancel true then leaves that form on screen.
        dialogCancelled = !cancel;

        if (realNameDialog == null) {
            realNameDialog = new IdVerifyDialog(appContext, false, new IdVerifyDialog.OnConfirmListener() {
                @Override
                public void onClick(View v) {
                    // Without cancel the form cannot be skipped. The player either logs out or
                    // cancels, and cancelling shows the form again through message 145.
                    if (!cancel) {
                        if (getInstance().isLogined()) {
                            verifyDialog = new ConfirmDialog(appContext,
                                    ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_verify_id_tip1")),
                                    ActivityHelper.getString(ActivityHelper.getStringResId("niustring_menu_text_changeaccount")),
                                    ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_title_verify_id")),
                                    2,
                                    new ConfirmDialog.OnConfirmListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int id = v.getId();
                                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
                                                getInstance().logout(appContext, new OnProcessListener() {
                                                    public void finishProcess(int processCode, Bundle info) {
                                                    }
                                                });
                                                verifyDialog.dismiss();
                                            }

                                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
                                                Message message = messageHandler.obtainMessage();
                                                message.what = 145;
                                                message.obj = cancel;
                                                messageHandler.sendMessage(message);
                                                verifyDialog.dismiss();
                                            }
                                        }
                                    });
                            verifyDialog.show();
                        }
                    } else {
                        WeltatraGameNavigator.startMenu(appContext);
                    }
                    realNameDialog.dismiss();
                }
            }, new IdVerifyDialog.OnCloseListener() {
                @Override
                public void onClose(boolean show) {
                    // Closing the form restores the menu whichever cancel value was used.
                    WeltatraGameNavigator.startMenu(appContext);
                    realNameDialog.dismiss();
                }
            });
        }
        // Pauses the menu first. Closing the form, or confirming it when cancel is true, starts
        // the menu again.
        WeltatraGameNavigator.broadcastMenuPause(appContext);
        realNameDialog.show();
    }

    public void authCardLoginSuc() {
    }

    /**
     * Decides after login whether an identity prompt is needed. Adults and auth type "0" go
     * straight to the menu with a success broadcast. Type "1" shows the skippable prompt handled
     * by AuthIdCardClickListener, type "2" shows the mandatory form, and any other type only
     * pauses the menu. startCheckTime below runs only on the direct path and after an exception.
     */
    public void authIdCard(String action) {
        Logger.info("", UserSession.getInstance().isAdultUser() + "");
        Logger.info("", UserSession.getInstance().getAuthType() + "");
        // Adulthood is checked first. Example: an adult user with auth type "2" takes this branch
        // and never sees the form.
        if (UserSession.getInstance().isAdultUser() || UserSession.getInstance().getAuthType().equals("0")) {
            WeltatraGameNavigator.startMenu(appContext);
            if (!TextUtils.isEmpty(action)) {
                ActivityHelper.sendBroadcast(action, 35, 17, appContext);
            }
        } else {
            WeltatraGameNavigator.broadcastMenuPause(appContext);
            try {
                if (UserSession.getInstance().getAuthType().equals("1")) {
                    verifyDialog = new ConfirmDialog(appContext,
                            ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_verify_id_tip2")),
                            ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_get_into_game")),
                            ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_title_verify_id")),
                            new AuthIdCardClickListener(this, action));
                    verifyDialog.show();
                }

                if (UserSession.getInstance().getAuthType().equals("2")) {
                    // The mandatory form is built once and reused by later calls, so its listeners
                    // keep the action of the first call.
                    if (forceVerifyDialog == null) {
                        forceVerifyDialog = new IdVerifyDialog(appContext, false, new IdVerifyDialog.OnConfirmListener() {
                            @Override
                            public void onClick(View v) {
                                // "Next time" on the mandatory form offers logout instead of
                                // skipping. Cancelling that offer shows the mandatory form again.
                                if (ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime") == v.getId()) {
                                    forceVerifyDialog.dismiss();
                                    verifyDialog = new ConfirmDialog(appContext, ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_verify_id_tip1")),
                                            ActivityHelper.getString(ActivityHelper.getStringResId("niustring_menu_text_changeaccount")),
                                            ActivityHelper.getString(ActivityHelper.getStringResId("niustring_account_title_verify_id")), 2, new ConfirmDialog.OnConfirmListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int id = v.getId();
                                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
                                                getInstance().logout(appContext, new OnProcessListener() {
                                                    public void finishProcess(int processCode, Bundle info) {
                                                    }
                                                });
                                                verifyDialog.dismiss();
                                            }
                                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
                                                forceVerifyDialog.show();
                                                verifyDialog.dismiss();
                                            }
                                        }
                                    });
                                    verifyDialog.show();
                                }
                            }
                        }, new IdVerifyDialog.OnVerifyListener() {
                            @Override
                            public void onVerify(boolean pass) {
                                // A passed verification reports success on the action and restores
                                // the menu; a failed one does nothing here.
                                if (pass) {
                                    if (!TextUtils.isEmpty(action)) {
                                        ActivityHelper.sendBroadcast(action, 35, 17, appContext);
                                    }
                                    WeltatraGameNavigator.startMenu(appContext);
                                    forceVerifyDialog.dismiss();
                                }
                            }
                        });
                    }
                    forceVerifyDialog.show();
                }
                // the dialogs start the check timer themselves
                return;
            } catch (Exception exception) {
                exception.printStackTrace();
                WeltatraGameNavigator.startMenu(appContext);
                if (!TextUtils.isEmpty(action)) {
                    ActivityHelper.sendBroadcast(action, 35, 17, appContext);
                }
            }
        }
        startCheckTime();
    }

    /**
     * Closes the optional, real-name and confirm dialogs if they are showing; the mandatory form
     * and the exit dialog are left as they are.
     */
    public final void dismissAllDialogs() {
        if (nextTimeVerifyDialog != null && nextTimeVerifyDialog.isShowing()) {
            nextTimeVerifyDialog.dismiss();
        }

        if (realNameDialog != null && realNameDialog.isShowing()) {
            realNameDialog.dismiss();
        }

        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
    }

    /**
     * Skipped entirely when the manifest sets WELTATRA_HIDE_PERMISSION to any non-empty value.
     * Below API 23 the state stays 0 and nothing is requested.
     */
    public final void requestPermissions(Context ctx) {
        String value = ActivityHelper.getRawMetaData(ctx, "WELTATRA_HIDE_PERMISSION");
        if (TextUtils.isEmpty(value)) {
            // The state encodes what is missing: 1 for storage only, 2 for phone state only, 3 for
            // both. Example: with storage granted and phone state denied the value is 2, so only
            // READ_PHONE_STATE is requested. ctx must be an Activity whenever something is
            // missing, because of the casts below.
            int permissionState = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionState = 1;
                    }

                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        if (permissionState == 0) {
                            permissionState = 2;
                        } else {
                            permissionState = 3;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (permissionState == 1) {
                ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

            if (permissionState == 2) {
                ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                return;
            }

            if (permissionState == 3) {
                ActivityCompat.requestPermissions((Activity) ctx,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                        1);
            }
        }
    }

    /**
     * The listener built here forwards each message-action broadcast to messageListeners as the
     * list stands at delivery time. Callbacks added later by setMessageCallBack therefore still
     * receive messages. registerProcessReceiver keeps the first receiver per action, so init
     * clears the receivers before calling this.
     */
    public final void registerMessageReceiver() {
        processListener = new OnProcessListener() {
            @Override
            public void finishProcess(int code, Bundle data) {
                if (CommonUtils.isNotEmpty(getMessageListeners())) {
                    for (int i = 0; i < getMessageListeners().size(); i++) {
                        OnProcessListener listener = (OnProcessListener) getMessageListeners().get(i);
                        if (listener != null) {
                            listener.finishProcess(code, data);
                        }
                    }
                }
            }
        };
        registerProcessReceiver(getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX"), processListener);
    }

    /**
     * Reads the user, base and stat hosts from three manifest metadata entries through ParamCodec
     * and hands them to ApiUrls. init, reportInit and onResume all call it.
     */
    public final void loadChannelParams(Context ctx) {
        ApiUrls.getInstance().setUserHost(ParamCodec.decodeString("0", 0, ActivityHelper.getMetaData(ctx, "NNCHANNEL_SDK_PARAM")));
        ApiUrls.getInstance().setBaseHost(ParamCodec.decodeString("0", 0, ActivityHelper.getMetaData(ctx, "NNCHANNEL_INS_PARAM")));
        ApiUrls.getInstance().setStatHost(ParamCodec.decodeString("0", 0, ActivityHelper.getMetaData(ctx, "NNCHANNEL_LOG_PARAM")));
    }

    /**
     * Sends one role report when both role and server data changed since the last report, then
     * clears both flags. The role level is stored as a string by the setters and parsed back here.
     */
    public final void reportPendingPlayerInfo() {
        if (!getInstance().isLogined()) {
            return;
        }

        if (playerInfoChanged && serverInfoChanged) {
            GameRoleReporter.reportRoleInfo(appContext,
                    UserSession.getInstance().getCurrentAccount(),
                    UserSession.getInstance().getRoleId(),
                    UserSession.getInstance().getRoleName(),
                    Integer.parseInt(UserSession.getInstance().getRoleLevel()),
                    UserSession.getInstance().getServerId(),
                    UserSession.getInstance().getServerName());
            playerInfoChanged = false;
            serverInfoChanged = false;
        }

        // A positive threshold from init opens the real-name form with cancel false once the role
        // level reaches it. Example: with threshold 10, level 12 shows the form and level 9 does
        // not.
        if (UserSession.getInstance().getPendingCount() > 0 && Integer.parseInt(UserSession.getInstance().getRoleLevel()) >= UserSession.getInstance().getPendingCount()) {
            showRealNameDialog(false);
        }
    }

    /**
     * Checks the goods id and order id only when a listener is given; an empty one shows a toast
     * and stops. The listener is registered on the voucher-center action, where the first listener
     * is kept, before the navigator shows the payment flow with the order data.
     */
    public void enterPaymentCenter(Context context, String goodsid, String cpOrderid, int price, int count, OnProcessListener listener) {
        if (CommonUtils.isNotNull(listener)) {
            if (CommonUtils.isEmpty(goodsid)) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_alipay_hint_check_goodid"));
                return;
            } else if (CommonUtils.isEmpty(cpOrderid)) {
                ActivityHelper.showToast(ActivityHelper.getStringResId("niustring_alipay_hint_check_cporderid"));
                return;
            }
        }
        String action = getPackageName().concat("_GAMESDK_ACTION_VOUCHERCENTER");
        registerProcessReceiver(action, listener);
        WeltatraGameNavigator.showRealNameVerifyDialog(context, action, getPackageName(), goodsid, cpOrderid, price, count);
    }

    /**
     * Tears down the session. If the menu is showing, ToastSettings.getMaxCount() is stored under
     * WELTATRA_KEY_LASTDUCHPOSITION. It then stops the menu service, clears the current user and
     * unregisters every receiver, so callbacks must be registered again after a new init.
     */
    public void finish(Context context) {
        if (WeltatraGameMenuService.isMenuShowing()) {
            PrefsHelper.getInstance("weltatra_pfrfile_user_config").setInt("WELTATRA_KEY_LASTDUCHPOSITION", ToastSettings.getMaxCount());
        }
        WeltatraGameNavigator.stopMenuService(context);
        UserSession.getInstance().setNeedVerify(false);
        UserSession.getInstance().clearCurrentUser();
        unregisterAllReceivers();
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Returns null when no account is current.
     */
    public WeltatraGameUserInfo getUserInfo() {
        if (isLogined()) {
            return UserSession.getInstance().getGameUserInfo();
        }
        return null;
    }

    public String getVersion() {
        return "6.0.0.1";
    }

    /**
     * Clears the need-verify flag and pauses the menu; showLogoButton does not restore that flag.
     */
    public void hiddenLogoButton(Context context) {
        UserSession.getInstance().setNeedVerify(false);
        WeltatraGameNavigator.broadcastMenuPause(context);
    }

    public void hideSwitchAccount() {
        UserSession.getInstance().setGuestMode(true);
    }

    /**
     * 第一步：对sdk初始化
     *
     * @param info     初始化参数，其中包含使用的Activity
     * @param callback 流程回调
     */
    public void init(WeltatraGameInfo info, OnProcessListener callback) {
        ClickGuard.getInstance().reset();
        //初始化上下文
        ActivityHelper.init(info.getCtx().getApplicationContext());
        AgreementHelper.getInstance().setAgreed();
        FloatConfigStore.save(info.getCtx(), "WELTATRA_KEY_SHOWFLOATPER", "");
        SharedPreferences sdkfp = info.getCtx().getSharedPreferences("", Context.MODE_PRIVATE);
        String sdkqqinfo = sdkfp.getString("", null);

        // Cutout handling and hiding the bottom UI apply only when an activity is on top.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            NotchHelper.getInstance().enableCutoutForWindow(activity, activity.getWindow());
            ActivityHelper.hideBottomUIMenu(activity.getWindow());
        }

        //申请权限
        requestPermissions(info.getCtx());
        //load 基础库配置
        loadChannelParams(info.getCtx());

        // setLoggedIn is a flag separate from isLogined, which checks for a current account.
        // onPause and onStop clear it, and onRestart sets it.
        UserSession.getInstance().setLoggedIn(false);

        String packageName = info.getCtx().getApplicationContext().getPackageName();

        Logger.info(TAG, packageName + "");

        UserSession.getInstance().setPackageName(packageName);

        UserSession.getInstance().setAppId(info.getAppId());

        //setUserId
        UserSession.getInstance().setUserId(info.getAppKey());

        //判断本地渠道是否为空
        String channel = ChannelUtils.getChannel(info.getCtx());
        // A channel saved earlier wins. Otherwise the manifest channel, or 66173 when that is
        // empty, is used and saved so later starts reuse it.
        if (CommonUtils.isEmpty(channel)) {
            Logger.info(TAG, "本地渠道为空：" + channel);
            channel = getChannelName(info.getCtx(), "66173");
            if (CommonUtils.isEmpty(channel)) {
                channel = "66173";
            }
            GameRoleReporter.setChannel(info.getCtx(), channel);
            ChannelUtils.saveChannel(info.getCtx(), channel);
        } else {
            Logger.info(TAG, "本地渠道不为空：" + channel);
            GameRoleReporter.setChannel(info.getCtx(), channel);
        }

        // The channel value nnwlupdate also asks the server for a replacement through
        // checkChannelUpdate.
        if (channel.equals("nnwlupdate")) {
            checkChannelUpdate(info.getCtx());
        }

        UserSession.getInstance().setAccountType(1);
        // Order matters here. Receivers are cleared before the message and init receivers are
        // registered, because registerProcessReceiver skips actions it already holds. initGame
        // then reports on that fresh init receiver.
        clearDownloadCache();
        unregisterAllReceivers();
        registerMessageReceiver();
        WeltatraGameNavigator.startMenuService(info.getCtx(), packageName);
        initGame(info.getCtx(), callback);
        // info.getCtx() must be an Activity; the cast here throws otherwise.
        registerActivityCallbacks((Activity) info.getCtx());
        WeChatManager.getInstance().initApi();
        GameRoleReporter.reportDeviceInfo(info.getCtx());
    }

    /**
     * Logged in means UserSession holds a current account, whatever the setLoggedIn flag says.
     */
    public boolean isLogined() {
        return UserSession.getInstance().hasCurrentAccount();
    }

    /**
     * Stores the context in appContext for later dialogs and registers the callback for the login
     * action. An existing account reports success (35 with 17) at once. Otherwise the last saved
     * account is tried, falling back to the login dialog.
     */
    public void login(Context context, OnProcessListener callback) {
        this.appContext = context;
        NotchHelper.getInstance().detectCutout(ActivityUtils.getTopActivity());
        String action = getPackageName().concat("_GAMESDK_ACTION_LOGIN");
        registerProcessReceiver(action, callback);
        WeltatraGameNavigator.broadcastMenuPause(context);

        if (getInstance().isLogined()) {
            ActivityHelper.sendBroadcast(action, 35, 17, context);
            WeltatraGameNavigator.closeMenuAndShowStart(context, action);
        } else {
            UserInfo userInfo = UserSession.getInstance().getLastLoginUser();
            // A saved user without an id is treated like no saved user.
            if ((CommonUtils.isNotNull(userInfo)) && CommonUtils.isNotNull(userInfo.getUserId())) {
                loginWithSavedAccount(context, userInfo, action);
            } else {
                showLoginDialog(context, action);
            }
        }
        // Resets the showWelcomeToast preference to 0 on every call, whichever path was taken.
        PrefsHelper.getInstance().setLong("showWelcomeToast", 0L);
    }

    /**
     * Registers the listener on the logout action, kept only if none is registered yet. It lets
     * the navigator show the result text, then closes the verification dialogs.
     */
    public void logout(Context context, OnProcessListener listener) {
        Logger.info("OnProcessListener", "注册注销OnProcessListener");
        final String action = getPackageName().concat("_GAMESDK_ACTION_LOGOUT");
        registerProcessReceiver(action, listener);
        WeltatraGameNavigator.showLoginHintOrLogout(context, action, getPackageName(),
                ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_logout_success")));
        dismissAllDialogs();
    }

    public void notifyMenuScreenOrientationChange(Context context) {
        WeltatraGameNavigator.broadcastOrientationChange(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("WeltatraGame-Activity-Life", "onActivityResult");
    }

    /**
     * Shows the exit confirmation only when ClickGuard accepts this click. Confirming dismisses
     * the dialog, runs finish and then ends the whole process with System.exit(0).
     */
    public void onBackPressed(final Context context) {
        if (ClickGuard.getInstance().tryClick(ConfirmDialog.class.getName())) {
            exitDialog = new ConfirmDialog(context,
                    ActivityHelper.getApplicationName() + "",
                    ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_confirm")),
                    ActivityHelper.getString(ActivityHelper.getStringResId("niustring_btn_cancel")),
                    new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_cannel") == id) {
                                exitDialog.dismiss();
                            }
                            if (ActivityHelper.getIdResId("niuviewid_dialog_btn_sure") == id) {
                                exitDialog.dismiss();
                                WeltatraGame.getInstance().finish(context);
                                System.exit(0);
                            }
                        }
                    });
            exitDialog.show();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info("WeltatraGame-Activity-Life", "onPause");
    }

    /**
     * Initializes ActivityHelper only if no global context is set yet, so a context from an
     * earlier init is kept.
     */
    public void onCreate(Context context) {
        Logger.info("WeltatraGame-Activity-Life", "onCreate");
        if (ActivityHelper.getGlobalApplicationContext() == null) {
            ActivityHelper.init(context);
        }
    }

    public void onDestroy(Context context) {
        Logger.info("WeltatraGame-Activity-Life", "onDestroy");
    }

    public void onExitNiuGame(Context context) {
        Logger.info("WeltatraGame-Activity", "onExitNiuGame");
        onBackPressed(context);
    }

    public void onNewIntent(Intent intent) {
        Logger.info("WeltatraGame-Activity-Life", "onNewIntent");
    }

    /**
     * Pauses the menu and clears the flag that onRestart sets.
     */
    public void onPause(Context context) {
        Logger.info("WeltatraGame-Activity-Life", "onPause");
        WeltatraGameNavigator.broadcastMenuPause(context);
        UserSession.getInstance().setLoggedIn(false);
    }

    /**
     * Shows the menu only for a logged-in user.
     */
    public void onRestart(Context context) {
        if (isLogined()) {
            WeltatraGameNavigator.startMenu(context);
        } else {
            WeltatraGameNavigator.broadcastMenuPause(context);
        }
        UserSession.getInstance().setLoggedIn(true);
        Logger.info("WeltatraGame-Activity-Life", "onRestart");
    }

    /**
     * On every resume it reloads the hosts, restarts the menu service on API 26 and above, and
     * reports the device. A verified user gets every verification dialog closed and the menu
     * shown. An unverified user gets the menu only when none of the optional, real-name or confirm
     * dialogs is showing. With no account the menu stays paused. menuState only feeds the log
     * line.
     */
    public void onResume(Context context) {
        String menuState;
        String x = "WeltatraGame-Activity-Life";
        loadChannelParams(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WeltatraGameNavigator.startMenuService(context, context.getPackageName());
        }
        GameRoleReporter.reportDeviceInfo(context);
        if (isLogined()) {
            if (UserSession.getInstance().getCurrentUser().isIdVerify()) {
                if (nextTimeVerifyDialog != null && nextTimeVerifyDialog.isShowing()) {
                    nextTimeVerifyDialog.dismiss();
                }
                if (realNameDialog != null && realNameDialog.isShowing()) {
                    realNameDialog.dismiss();
                }
                if (verifyDialog != null && verifyDialog.isShowing()) {
                    verifyDialog.dismiss();
                }
                WeltatraGameNavigator.startMenu(context);
                menuState = "isVerify";
            } else {
                if (nextTimeVerifyDialog != null && nextTimeVerifyDialog.isShowing()) {
                    WeltatraGameNavigator.broadcastMenuPause(context);
                    menuState = "isShowing";
                } else if (realNameDialog != null && realNameDialog.isShowing()) {
                    WeltatraGameNavigator.broadcastMenuPause(context);
                    menuState = "isShowing";
                } else if (verifyDialog == null || !verifyDialog.isShowing()) {
                    WeltatraGameNavigator.startMenu(context);
                    menuState = "startMenu";
                } else {
                    WeltatraGameNavigator.broadcastMenuPause(context);
                    menuState = "isShowing";
                }
            }
        } else {
            WeltatraGameNavigator.broadcastMenuPause(context);
            menuState = "hiddenStartMenu";
        }
        Logger.info(x, menuState);
        Logger.info(x, "onResume");
    }

    public void onStart(Context context) {
        Logger.info("WeltatraGame-Activity-Life", "onStart");
    }

    public void onStop(Context context) {
        WeltatraGameNavigator.broadcastMenuPause(context);
        UserSession.getInstance().setLoggedIn(false);
        Logger.info("WeltatraGame-Activity-Life", "onStop");
    }

    /**
     * Registers the same listener for logout and voucher-center results; any action already
     * registered keeps its earlier listener.
     */
    public void registerReceiverSDK_logout(OnProcessListener listener) {
        registerProcessReceiver(getPackageName().concat("_GAMESDK_ACTION_LOGOUT"), listener);
        registerProcessReceiver(getPackageName().concat("_GAMESDK_ACTION_VOUCHERCENTER"), listener);
    }

    /**
     * A null callback, or one not in the list, is ignored. Removing a callback does not unregister
     * the receivers that setMessageCallBack added for it.
     */
    public void removeMessageCallBack(OnProcessListener callback) {
        if (CommonUtils.isNull(messageListeners)) {
            messageListeners = new ArrayList<>();
        }
        if (CommonUtils.isNotNull(callback) && messageListeners.contains(callback)) {
            messageListeners.remove(callback);
        }
    }

    public void reportAction(int action) {
        EquipmentReporter.getInstance().reportNode(action);
    }

    /**
     * A reduced init for reporting. Like init, it sets the context, hosts, identifiers and channel
     * and records the activity lifecycle. It registers no receivers, starts no menu and makes no
     * version request. activity must be an Activity for the final cast.
     */
    public void reportInit(Context activity, int appId, String appKey) {
        ActivityHelper.init(activity.getApplicationContext());
        loadChannelParams(activity);
        String defaultChannel = activity.getApplicationContext().getPackageName();
        UserSession.getInstance().setPackageName(defaultChannel);
        UserSession.getInstance().setAppId(appId);
        UserSession.getInstance().setUserId(appKey);
        //判断本地渠道是否为空
        defaultChannel = ChannelUtils.getChannel(activity);
        if (CommonUtils.isEmpty(defaultChannel)) {
            defaultChannel = getChannelName(activity, "66173");
            if (CommonUtils.isEmpty(defaultChannel)) {
                defaultChannel = "66173";
            }
            GameRoleReporter.setChannel(activity, defaultChannel);
            ChannelUtils.saveChannel(activity, defaultChannel);
        } else {
            GameRoleReporter.setChannel(activity, defaultChannel);
        }
        registerActivityCallbacks((Activity) activity);
    }

    public void setDebugMode(boolean isShow) {
        UserSession.getInstance().setPlaceholderFlag(isShow);
    }

    public void setLogoButtonInitDuckPosition(int duckposition) {
        UserSession.getInstance().setReservedCount(duckposition);
    }

    /**
     * Adds the callback once to the message fan-out list, then also registers it for logout and
     * voucher-center results.
     */
    public void setMessageCallBack(OnProcessListener callback) {
        if (CommonUtils.isNull(messageListeners)) {
            messageListeners = new ArrayList<>();
        }
        if (CommonUtils.isNotNull(callback) && !messageListeners.contains(callback)) {
            messageListeners.add(callback);
        }
        registerReceiverSDK_logout(callback);
    }

    public void setPayExpandData(String data) {
        UserSession.getInstance().setPayExpandData(data);
    }

    /**
     * With meta auth type "1" the identity check runs first, with an empty action, so it sends no
     * success broadcast. Setting both flags here makes reportPendingPlayerInfo send a report at
     * once when logged in.
     */
    public void setPlayerAndServerInfo(String roleId, String roleName, int roleLevel,
                                       String serverId, String serverName) {
        if (UserSession.getInstance().getMetaAuthType(getContext()).equals("1")) {
            authIdCard("");
        }
        UserSession.getInstance().setRoleId(roleId);
        UserSession.getInstance().setRoleName(roleName);
        UserSession.getInstance().setRoleLevel(String.valueOf(roleLevel));
        playerInfoChanged = true;
        UserSession.getInstance().setServerId(serverId);
        UserSession.getInstance().setServerName(serverName);
        serverInfoChanged = true;
        reportPendingPlayerInfo();
    }

    /**
     * Marks only the role data as changed, so the report waits until server data is also marked.
     * Example: setPlayerInfo followed by setServerInfo sends one report, on the second call.
     */
    public void setPlayerInfo(String roleId, String roleName, int roleLevel) {
        UserSession.getInstance().setRoleId(roleId);
        UserSession.getInstance().setRoleName(roleName);
        UserSession.getInstance().setRoleLevel(String.valueOf(roleLevel));
        playerInfoChanged = true;
        reportPendingPlayerInfo();
    }

    /**
     * Landscape (0) is stored as sensor landscape (6), and other values are stored unchanged.
     * getScreen_orientation later turns anything outside 0, 1, 6 and 7 into 0.
     */
    public void setScreenOrientation(int orientationOptions) {
        if (orientationOptions == SCREEN_ORIENTATION_LANDSCAPE) {
            UserSession.getInstance().setScreenOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            UserSession.getInstance().setScreenOrientation(orientationOptions);
        }
    }

    public void setServerInfo(String serverId, String serverName) {
        UserSession.getInstance().setServerId(serverId);
        UserSession.getInstance().setServerName(serverName);
        serverInfoChanged = true;
        reportPendingPlayerInfo();
    }

    public void setShowLog(boolean isShow) {
        UserSession.getInstance().setShowLog(isShow);
    }

    public void setShowWelcomeToast(boolean isShow) {
        UserSession.getInstance().setShowWelcomeToast(isShow);
    }

    public void showCustomerService(Context context) {
        WeltatraGameNavigator.openSdkPage(context, "", ApiUrls.getInstance().getFeedbackUrl(), null, "");
    }

    /**
     * Does nothing while the WELTATRA_KEY_SHOWFLOATPER setting is non-empty. Otherwise it
     * initializes the float window manager only when canShowFloat returns false. It uses
     * appContext, not the context argument.
     */
    public void showLogoButton(Context context) {
        if (!FloatConfigStore.get(appContext, "WELTATRA_KEY_SHOWFLOATPER").isEmpty()) {
            return;
        }
        if (!FloatWindowManager.getInstance().canShowFloat(appContext)) {
            FloatWindowManager.getInstance().init(appContext);
        }
    }

    public void showMenu(Context context) {
        WeltatraGameNavigator.openGridMenu(context, "flag_manual_menu");
    }

    /**
     * Schedules message 145 after the stored check time in seconds. Mode 1 posts cancel false and
     * mode 2 posts cancel true, and messageHandler passes that value to showRealNameDialog. A
     * check time of 0, or any other mode, schedules nothing. Example: mode 2 with 30 seconds posts
     * cancel true after 30000 ms.
     */
    public void startCheckTime() {
        Logger.info("", "startCheckTime");
        Logger.info("", UserSession.getInstance().getRechargeCount() + "");
        Message msg = messageHandler.obtainMessage();
        msg.what = 145;
        if (UserSession.getInstance().getShareCount() == 1 && UserSession.getInstance().getRechargeCount() != 0) {
            msg.obj = false;
        } else if (UserSession.getInstance().getShareCount() == 2 && UserSession.getInstance().getRechargeCount() != 0) {
            msg.obj = true;
        } else {
            return;
        }
        // Each call queues another delayed message, and messages queued earlier stay pending.
        messageHandler.sendMessageDelayed(msg, UserSession.getInstance().getRechargeCount() * 1000);
    }
}
