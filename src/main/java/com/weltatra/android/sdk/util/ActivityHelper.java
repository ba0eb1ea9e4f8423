/*
 * Static toolkit shared across the SDK. Static fields hold the application context, the current
 * top Activity, one progress dialog and one WeChat listener. init must run before nearly
 * everything else, because resource lookup by name, toasts, screen metrics and package queries all
 * read globalContext. Broadcasts are confined to the sender's package, and meta-data reads go
 * through one helper with two string conversions. Three signed POST requests refresh counters and
 * questionnaire settings in UserSession, and the last one schedules questionTask on the main
 * looper.
 */
package com.weltatra.android.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.activity.WeltatraGameDownloadApkActivity;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.dialog.WithdrawDialog;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.FileUtils;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.MessageInfo;
import com.weltatra.android.sdk.model.QuestionInfo;
import com.weltatra.android.sdk.model.UnreadCount;
import com.weltatra.android.sdk.model.UserSession;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * SDK 公共工具：按名称查找资源、meta-data、广播、提示、对话框、顶层 Activity 等
 */
public final class ActivityHelper {

    /**
     * Null until init runs. The by-name resource helpers and toast dereference it without a check,
     * so calling them earlier throws NullPointerException.
     */
    public static Context globalContext;
    /**
     * May be null; questionTask falls back to globalContext in that case.
     */
    public static Activity topActivity;
    /**
     * At most one dialog is tracked; showProgressDialog dismisses the previous one before
     * replacing it.
     */
    public static ProgressDialog progressDialog;
    /**
     * A single slot: setWxListener replaces any earlier listener, and callWxListener does not
     * clear it after use.
     */
    public static WithdrawDialog.OnWechatInfoListener wxListener;

    /** 问卷定时器：到时打开限时问卷 */
    public static Handler questionHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper after the delay that requestQuestion computes. It opens the
     * questionnaire with a context chosen when it runs, not when it was posted.
     */
    public static Runnable questionTask = new Runnable() {
        @Override
        public void run() {
            Context context = topActivity != null ? topActivity : globalContext;
            if (context != null) {
                WeltatraGameNavigator.openQuestion(context, "1", "");
            }
        }
    };

    public static void init(Context context) {
        // Keeping the application context, when there is one, stops the static field from holding
        // the Activity or Service passed in.
        globalContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getGlobalApplicationContext() {
        return globalContext;
    }

    public static void setTopActivity(Activity activity) {
        topActivity = activity;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    /********** 按名称查找资源（应用包名下） **********/

    public static int getIdResId(String name) {
        // Each lookup uses the package name of the stored app context.
        return CommonUtils.getIdResId(globalContext, globalContext.getPackageName(), name);
    }

    public static int getLayoutResId(String name) {
        return CommonUtils.getLayoutResId(globalContext, globalContext.getPackageName(), name);
    }

    public static int getStringResId(String name) {
        return CommonUtils.getStringResId(globalContext, globalContext.getPackageName(), name);
    }

    public static int getStyleResId(String name) {
        return CommonUtils.getStyleResId(globalContext, globalContext.getPackageName(), name);
    }

    public static int getColorResId(String name) {
        return CommonUtils.getColorResId(globalContext, globalContext.getPackageName(), name);
    }

    public static int getAnimResId(String name) {
        return CommonUtils.getAnimResId(globalContext, globalContext.getPackageName(), name);
    }

    public static int getDimenResId(String name) {
        return CommonUtils.getDimenResId(globalContext, globalContext.getPackageName(), name);
    }

    public static int getImageResId(String name) {
        return CommonUtils.getDrawableResId(globalContext, globalContext.getPackageName(), name);
    }

    public static Drawable getDrawableByName(String name) {
        int id = getImageResId(name);
        // An id of 0 is treated as not found and gives null instead of calling ContextCompat with
        // an invalid id.
        return id == 0 ? null : ContextCompat.getDrawable(globalContext, id);
    }

    /**
     * styleable 下标不是资源，getIdentifier 取不到，需反射 R$styleable
     */
    public static int getStyleableResId(String name) {
        try {
            // Class.forName with initialize true loads the app's R$styleable through the app class
            // loader. getInt works only for the int index fields, so an int[] attribute array, a
            // missing class or a missing field all end in the catch and 0.
            Class<?> clz = Class.forName(globalContext.getPackageName() + ".R$styleable", true, globalContext.getClassLoader());
            return clz.getField(name).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getString(int resId) {
        return globalContext.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        // args fill the format specifiers of the string resource, e.g. %1$s takes the first
        // argument.
        return globalContext.getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(globalContext, resId);
    }

    /********** Toast **********/

    public static void showToast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        toast(getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, Object... args) {
        toast(getString(resId, args), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId, Object... args) {
        toast(getString(resId, args), Toast.LENGTH_LONG);
    }

    private static void toast(final String msg, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(globalContext, msg, duration).show();
            }
        };
        // Shows the toast directly when already on the main thread. From any other thread, a new
        // main-looper Handler posts it, because Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /********** 广播 **********/

    public static void sendBroadcast(String action, int code, Context context) {
        sendBroadcast(action, code, context, null);
    }

    public static void sendBroadcast(String action, int code, int keyType, Context context) {
        sendBroadcast(action, code, keyType, context, null);
    }

    public static void sendBroadcast(String action, int code, Context context, Bundle extras) {
        Intent intent = new Intent(action);
        // send adds extras after this, so a key in extras equal to APPAAME_CODE would replace
        // code.
        intent.putExtra("APPAAME_CODE", code);
        send(intent, context, extras);
    }

    public static void sendBroadcast(String action, int code, int keyType, Context context, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtra("APPAAME_CODE", code);
        intent.putExtra(WeltatraGame.TPYE, keyType);
        send(intent, context, extras);
    }

    private static void send(Intent intent, Context context, Bundle extras) {
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setPackage limits delivery to receivers in the sending context's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 登录成功广播：菜单发起的登录发往消息广播，其余发往 flag；切换账号为 36，否则 35
     */
    public static void sendLoginSuccessBroadcast(boolean switched, int keyType, Context context, String flag) {
        String action = flag;
        // For example, flag "flag_manual_menu" with switched false sends code 35 to the message
        // action, while flag "X" with switched true sends 36 with action "X". The same flag then
        // goes to closeMenuAndShowStart after the broadcast.
        if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
            action = WeltatraGame.getPackageName().concat("_GAMESDK_ACTION_MESSAGE_POSTFIX");
        }
        sendBroadcast(action, switched ? 36 : 35, keyType, context);
        WeltatraGameNavigator.closeMenuAndShowStart(context, flag);
    }

    /********** meta-data **********/

    private static Object getMetaValue(Context context, String key) {
        // A null context falls back to globalContext. A missing meta-data bundle and a failed
        // lookup both give null, the latter after a warning log.
        Context ctx = context != null ? context : globalContext;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.get(key);
        } catch (Exception e) {
            Logger.warn("get " + key, "No " + key + " in Manifest.xml:\n" + e);
        }
        return null;
    }

    /**
     * 字符串 meta-data，不存在时返回 ""，并去掉第一个 "NNWL_" 标记
     */
    public static String getMetaData(Context context, String key) {
        Object value = getMetaValue(context, key);
        // Trimming comes before the marker search, e.g. " 12NNWL_34 " becomes "12NNWL_34" and then
        // "1234"; a second marker would stay.
        String res = value == null ? "" : value.toString().trim();
        int index = res.indexOf("NNWL_");
        if (index >= 0) {
            res = res.substring(0, index) + res.substring(index + "NNWL_".length());
        }
        return res;
    }

    /**
     * 可能为数字的 meta-data（aapt 把 "0"/"1" 存成 Integer），不存在时返回 ""
     */
    public static String getRawMetaData(Context context, String key) {
        Object value = getMetaValue(context, key);
        // Unlike getMetaData, there is no trim and no marker removal; an Integer value 1 comes
        // back as "1".
        return value == null ? "" : String.valueOf(value);
    }

    /********** 界面 **********/

    public static void hideBottomUIMenu(Window window) {
        if (window != null) {
            hideBottomUIMenu(window.getDecorView());
        }
    }

    public static void hideBottomUIMenu(View view) {
        // The immersive sticky flags need API 19; below that, or with a null view, nothing
        // changes.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void showProgressDialog(Context context, String title, String msg, boolean indeterminate, boolean cancelable) {
        // Any current dialog is dismissed first. If ProgressDialog.show then throws, for example
        // with a context that can no longer show windows, the exception is swallowed and
        // progressDialog stays null.
        dismissProgressDialog();
        try {
            progressDialog = ProgressDialog.show(context, title, msg, indeterminate, cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss throws, so a failed dismissal is not retried.
        progressDialog = null;
    }

    public static void showAlertDialog(Context context, int iconRes, String title, String msg, boolean cancelable,
                                       int posTextRes, DialogInterface.OnClickListener pos,
                                       int negTextRes, DialogInterface.OnClickListener neg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        // The positive button is always added, so posTextRes must be a valid string id. The
        // negative button is added only when neg is non-null, and otherwise negTextRes is ignored.
        builder.setPositiveButton(posTextRes, pos);
        if (neg != null) {
            builder.setNegativeButton(negTextRes, neg);
        }
        builder.show();
    }

    public static void showAlertDialog(Context context, int iconRes, String title, String msg, boolean cancelable,
                                       DialogInterface.OnClickListener pos) {
        // Single-button variant: niustring_btn_confirm as the positive label and no negative
        // button.
        showAlertDialog(context, iconRes, title, msg, cancelable, getStringResId("niustring_btn_confirm"), pos, 0, null);
    }

    public static void setViewClickEvent(Activity activity, View.OnClickListener listener, int... ids) {
        // A null listener or id array does nothing, and ids not found in the Activity's current
        // layout are skipped.
        if (listener != null && ids != null) {
            for (int id : ids) {
                View view = activity.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    public static int calDpi2px(int dp) {
        // Adds 0.5 before truncating, to round, e.g. density 2.75 and 10 dp give 27.5 + 0.5 = 28
        // px.
        return (int) (dp * globalContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int[] getScreenSize() {
        DisplayMetrics dm = globalContext.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height, both in pixels from the app's current
        // display metrics.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 手机号显示时中间四位以 **** 代替，如 138****0000
     */
    public static String maskPhone(String mobile) {
        if (mobile == null) {
            return "";
        }
        // Strings shorter than 7 come back unchanged. Otherwise the first 3 and last 4 characters
        // are kept, so "12345678" becomes "123****5678".
        if (mobile.length() < 7) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /********** 应用信息 **********/

    public static String getApplicationName() {
        return String.valueOf(globalContext.getApplicationInfo().loadLabel(globalContext.getPackageManager()));
    }

    public static String getCurrentVersionName() {
        try {
            // Any lookup failure returns "", but versionName itself can still be null when the
            // package declares none.
            return globalContext.getPackageManager().getPackageInfo(globalContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 签名证书的 SHA1 指纹（大写十六进制，冒号分隔）
     */
    public static String getCertificateSHA1Fingerprint() {
        try {
            PackageInfo info = globalContext.getPackageManager().getPackageInfo(globalContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is hashed. No signatures gives "", as does any exception
            // below.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                // %02X prints a byte as two unsigned hex digits, e.g. -1 as FF, so a 20-byte SHA1
                // digest yields 59 characters.
                sb.append(String.format("%02X", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isEmulator() {
        // True when any one of these patterns matches; it inspects only Build strings.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static boolean checkPermission_WRITE_EXTERNAL_STORAGE() {
        // Only checks the current grant; it never requests the permission.
        return ContextCompat.checkSelfPermission(globalContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getBaseCachePath() {
        return FileUtils.getCacheDirPath();
    }

    /**
     * 渠道号须为数字
     */
    public static boolean checkChannel(String channel) {
        // matches needs the whole string to be digits, e.g. "1001" passes while "10a", "-1" and ""
        // fail.
        return CommonUtils.isNotEmpty(channel) && channel.matches("\\d+");
    }

    public static boolean isInstall(Context context, String packageName) {
        if (CommonUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only NameNotFoundException maps to false, and an empty name returns false before any
            // lookup.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startAPP(Context context, String packageName) {
        // Without a launch intent, as for a missing package or one without a launcher entry,
        // nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 打开下载安装页面；启动失败时抛出异常，由调用方改用浏览器
     */
    public static void gotoDownload(Context context, String title, String url, String flag, boolean finishOnComplete) {
        Intent intent = new Intent(context, WeltatraGameDownloadApkActivity.class);
        intent.putExtra("APPAAME_title", title);
        intent.putExtra("APPAAME_url", url);
        if (flag != null) {
            intent.putExtra("APPAAME_flag", flag);
        }
        // 下载页按它自己读取的键取这个开关
        intent.putExtra("", finishOnComplete);
        intent.putExtra("APPAAME_SCREEN_ORIENTATION", WeltatraGame.getScreen_orientation());
        // FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, which cannot start an
        // Activity without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开充值中心（不带商品）
     */
    public static void enterPaymentCenter(Context context) {
        // Passes flag_menu with empty strings and zeros for the remaining arguments.
        WeltatraGameNavigator.openVoucher(context, "flag_menu", WeltatraGame.getPackageName(), "", "", 0, 0);
    }

    /********** 网络：红点、未读消息、问卷 **********/

    public static void requestRedPoint(Context context) {
        new PostRequest(ApiUrls.getInstance().getDotStatusUrl(), ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                MessageInfo info = new MessageInfo(response);
                // Counters change only when isSuccess holds. Failures and other replies leave the
                // previous values in UserSession.
                if (info.isSuccess()) {
                    UserSession.getInstance().setMsgNum(info.getNum());
                    UserSession.getInstance().setKefuNum(info.getKefuNum());
                    UserSession.getInstance().setGiftNum(info.getGiftNum());
                    UserSession.getInstance().setGiftRed(info.getGiftRed());
                    UserSession.getInstance().setDotShow(info.getDotShow());
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public static void getMenuMsg(final OnMenuMsgListener listener) {
        new PostRequest(ApiUrls.getInstance().getNoReadMsgUrl(), ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The unread count is stored before the listener runs, so onMenuMsgLoaded can read
                // it from UserSession. The listener is posted to the main thread and is not called
                // on failure.
                UserSession.getInstance().setUnreadMsgNum(new UnreadCount(response).getUnreadMsgNum());
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMenuMsgLoaded();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 问卷配置：in_time 为各次限时问卷的延时（秒），last_level 为触发问卷的角色等级，均以逗号分隔
     */
    public static void requestQuestion(Context context) {
        new PostRequest(ApiUrls.getInstance().getProblemsUrl(), ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                QuestionInfo info = new QuestionInfo(response);
                // For example, in_time "30, 60,x" adds 30 and 60 to the choice ids and drops
                // entries that are not all digits.
                for (String s : info.getInTime().split(",")) {
                    if (s.trim().matches("\\d+")) {
                        info.getChoiceIds().add(Integer.parseInt(s.trim()));
                    }
                }
                // last_level "10,,20" adds "10" and "20"; blank parts are skipped, and levels stay
                // strings.
                for (String s : info.lastLevel.split(",")) {
                    if (CommonUtils.isNotEmpty(s.trim())) {
                        info.getLevels().add(s.trim());
                    }
                }
                UserSession.getInstance().setQuestionInfo(info);
                // Only the first delay is scheduled, and only when status is "1". A delay of 30
                // seconds becomes 30000 ms, with the multiplication done in long arithmetic.
                if ("1".equals(info.getStatus()) && info.getChoiceIds().size() > 0) {
                    questionHandler.postDelayed(questionTask, info.getChoiceIds().get(0) * 1000L);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /********** 微信授权回调 **********/

    public static void setWxListener(WithdrawDialog.OnWechatInfoListener listener) {
        wxListener = listener;
    }

    public static void callWxListener(JSONObject userInfo) {
        // Does nothing when no listener is set, and calls the listener on the caller's thread, so
        // the listener chooses its own threading.
        if (wxListener != null) {
            wxListener.onWechatInfo(userInfo);
        }
    }

    /**
     * Called on the main thread by getMenuMsg after a successful unread-count request.
     */
    public interface OnMenuMsgListener {
        void onMenuMsgLoaded();
    }
}
