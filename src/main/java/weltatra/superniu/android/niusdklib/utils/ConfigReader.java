/*
 * Central access point for the SDK's context, toasts, resource ids looked up by name, and manifest
 * meta-data values. The context set by init is shared static state. Every method without a context
 * parameter goes through getContext, which falls back to NiuSuperApplication.instance when init
 * was never called.
 */
package weltatra.superniu.android.niusdklib.utils;

import android.content.Context;
import android.widget.Toast;

import weltatra.superniu.android.sdk.application.NiuSuperApplication;
import weltatra.superniu.android.sdk.util.CommonUtil;

/**
 * SDK 上下文、资源与清单配置（meta-data）读取
 */
public class ConfigReader {
    /**
     * Holds whatever init received, possibly an activity, until init is called again.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * init 传入的上下文；未 init 时为 Application
     */
    public static Context getContext() {
        return context != null ? context : NiuSuperApplication.instance;
    }

    /**
     * Both toast methods must run on a thread with a Looper, as Toast requires; they differ only
     * in taking a String or a CharSequence.
     */
    public static void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(CharSequence msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static int getStringId(String name) {
        return getResId(name, "string");
    }

    public static int getLayoutId(String name) {
        return getResId(name, "layout");
    }

    /**
     * Resolves the name inside the host app's own package, so SDK resources must be merged into
     * that package under the same names.
     */
    private static int getResId(String name, String type) {
        Context ctx = getContext();
        return CommonUtil.getResourceId(ctx, ctx.getPackageName(), name, type);
    }

    public static String readValue(Context ctx, String key) {
        return CommonUtil.getMetaData(ctx, key);
    }

    public static String getAppId(Context ctx) {
        return readValue(ctx, "NNCHANNEL_APPID");
    }

    public static String getAppKey(Context ctx) {
        return readValue(ctx, "NNCHANNEL_APPKEY");
    }

    /**
     * 渠道号（NIUSUPER_CHANNEL）
     */
    public static String getChannelId(Context ctx) {
        return readValue(ctx, "NIUSUPER_CHANNEL");
    }

    /**
     * Alias of getChannelId; both read the same key.
     */
    public static String getChannel(Context ctx) {
        return getChannelId(ctx);
    }

    public static String getTalkingDataAppId(Context ctx) {
        return readValue(ctx, "NNCHANNEL_TDAPPID");
    }

    public static String getAppLogId(Context ctx) {
        return readValue(ctx, "NNCHANNEL_APPLOGID");
    }

    public static String getTrackingAppKey(Context ctx) {
        return readValue(ctx, "NNCHANNEL_RYAPPKEY");
    }

    /**
     * 充值上报方式："0" 上报实际金额
     */
    public static String getReportMode(Context ctx) {
        return readValue(ctx, "NNCHANNEL_REPORTMODE");
    }

    /**
     * 充值上报的商品内容名
     */
    public static String getContentName() {
        // Unlike the other meta-data getters, this one uses the shared context rather than a
        // passed one, so it relies on init or on the Application instance.
        return readValue(getContext(), "NNCHANNEL_CONTENTNAME");
    }
}
