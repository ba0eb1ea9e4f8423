/*
 * Forwards game calls to the shared NiuSuperRequest state, RequestHelper uploads, activities and
 * the float window, and reports results through one static listener. init stores the listener, app
 * id, orientation, game id and SDK flags, so it has to run before any call that notifies.
 * saveLoginInfo fills the token that isSessionValid checks, and resume and restart use that check
 * to show the float window, while onStop, logout and openLoginActivity hide it. pay and
 * onPayOrderResult post to the main looper before opening the voucher screen.
 */
package weltatra.superniu.android.sdk.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import weltatra.superniu.android.sdk.activity.NiuSuperLoginAct;
import weltatra.superniu.android.sdk.activity.NiuSuperVoucherActivity;
import weltatra.superniu.android.sdk.api.RequestHelper;
import weltatra.superniu.android.sdk.channel.ChannelManager;
import weltatra.superniu.android.sdk.net.NiuSuperRequest;
import weltatra.superniu.android.sdk.util.AppContext;
import weltatra.superniu.android.sdk.util.CommonUtil;
import weltatra.superniu.android.sdk.util.Logger;
import weltatra.superniu.android.sdk.floatpermission.FloatWindowManager;
import weltatra.superniu.android.sdk.open.NiuSuperPayParams;
import weltatra.superniu.android.sdk.open.NiuSuperSDKListener;
import weltatra.superniu.android.sdk.open.NiuSuperUpLoadData;
import weltatra.superniu.android.sdk.open.WeltatraSuper;

public class NiuSuperSdkHelper {
    /**
     * Static and public, so init, setListener and direct assignment all replace the one listener
     * that every notification goes to. It must be non-null before notifyListener runs.
     */
    public static NiuSuperSDKListener listener;
    private static NiuSuperSdkHelper instance;
    private static int appId;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NiuSuperSdkHelper getInstance() {

        if (instance == null) {
            instance = new NiuSuperSdkHelper();
        }

        return instance;
    }

    /**
     * Wraps msg in a Bundle under supersdkmsg and passes the code straight to the listener. For
     * example, notifyError sends 66173013, while notifyInit and showInitSuccessToast both send
     * 66173005.
     */
    private void notifyListener(int responseCode, String msg) {
        Bundle msgData;
        msgData = new Bundle();
        msgData.putString("supersdkmsg", msg);
        getInstance();
        listener.finishProcess(responseCode, msgData);
    }

    /**
     * Both pay and a successful onPayOrderResult reach this method already on the main thread.
     */
    private void openVoucher(Context context, NiuSuperPayParams payParams) {
        startVoucherActivity(context, payParams);
    }

    private void startVoucherActivity(Context context, NiuSuperPayParams payParams) {
        //通用接口调用账号内充界面

        Intent intent = new Intent(context, NiuSuperVoucherActivity.class);
        Bundle bundle = new Bundle();
        // putSerializable requires NiuSuperPayParams to be Serializable, and VOUCHER_ORDER_DATA is
        // the key the voucher activity receives it under.
        bundle.putSerializable("VOUCHER_ORDER_DATA", payParams);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.logError("NiuSuperSDKHelper", "onActivityResult");
    }

    public void onCreate(Context context) {
        Logger.logError("NiuSuperSDKHelper", "onCreate");
    }

    public void init(Context context, int orientation, String gameId, int appId, NiuSuperSDKListener listener) {
        // AppContext is set up first because the string lookups and showFloatWindow in later calls
        // go through it.
        AppContext.init(context);
        this.listener = listener;
        this.appId = appId;
        // The app id is kept both here and in NiuSuperRequest; getAppId reads the copy held by
        // this class.
        NiuSuperRequest.getInstance().setAppId(appId);
        //界面的旋转
        NiuSuperRequest.getInstance().setOrientation(orientation);
        //游戏标识
        NiuSuperRequest.getInstance().setGameId(gameId);
        NiuSuperRequest.getInstance().setSdkType("nnsuper");
        // onNoticeClosed reads this flag to choose enterGame over the ChannelManager path.
        NiuSuperRequest.getInstance().setSuperSdk(true);
        RequestHelper.checkUpdateVersion(context);
    }

    public void pay(final Context context, final NiuSuperPayParams payParams, boolean isLandscape, String platformNo) {
        // Posting to the main looper lets pay be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                openVoucher(context, payParams);
            }
        });
    }

    /**
     * Copies the five role fields into NiuSuperRequest before RequestHelper.uploadRoleInfo is
     * called.
     */
    public void uploadRoleData(Context context, NiuSuperUpLoadData niuSuperUpLoadData) {

        //传入游戏角色相关信息
        NiuSuperRequest.getInstance().setRoleId(niuSuperUpLoadData.getRoleId());
        NiuSuperRequest.getInstance().setRoleName(niuSuperUpLoadData.getRoleName());
        NiuSuperRequest.getInstance().setRoleLevel(niuSuperUpLoadData.getRoleLevel() + "");
        NiuSuperRequest.getInstance().setServerId(niuSuperUpLoadData.getServerID());
        NiuSuperRequest.getInstance().setServerName(niuSuperUpLoadData.getServerName());
        RequestHelper.uploadRoleInfo();
    }

    public void onNewIntent(Intent intent) {
        Logger.logError("NiuSuperSDKHelper", "onNewIntent");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logError("NiuSuperSDKHelper", "onConfigurationChanged");

    }

    public void setDebugMode(Boolean isDebug) {
        // One flag drives both debug mode and logging.
        NiuSuperRequest.getInstance().setDebug(isDebug);
        NiuSuperRequest.getInstance().setLogEnabled(isDebug);
    }

    public void notifyInit(String msg) {
        notifyListener(66173005, msg);
    }

    public void saveLoginInfo(String uid, String token, String uname, boolean isGuest, int isCert) {
        // Credentials are stored before onLoginSuccess, so later isSessionValid checks see the new
        // token. The float window is then shown with the context held by AppContext.
        NiuSuperRequest.getInstance().setUid(uid);
        NiuSuperRequest.getInstance().setToken(token);
        NiuSuperRequest.getInstance().setUserName(uname);
        NiuSuperRequest.getInstance().setGuest(isGuest);
        NiuSuperRequest.getInstance().setCert(isCert);
        onLoginSuccess();
        showFloatWindow(AppContext.getContext());

    }

    public void setListener(NiuSuperSDKListener listener) {
        NiuSuperSdkHelper.listener = listener;
    }

    /**
     * Reached through enterGame; it notifies with code 66173005 and then logs.
     */
    public void onInitSuccess() {
        showInitSuccessToast();
        Logger.logError("SDK初始化", "initSuccess-初始化成功");
    }

    /**
     * 版本检测通过（无强更、无公告或公告已关闭）后继续初始化
     */
    public void enterGame() {
        onInitSuccess();
    }

    /**
     * 公告关闭后继续初始化：本 facade 初始化的走 enterGame，WeltatraSuper 的走渠道初始化
     */
    public void onNoticeClosed() {
        // init sets this flag, so a game initialized through this helper continues with enterGame,
        // and other setups finish through ChannelManager.
        if (NiuSuperRequest.getInstance().isSuperSdk()) {
            enterGame();
        } else {
            ChannelManager.getInstance().onInitComplete();
        }
    }

    /**
     * 下单结果（请求线程回调）：成功带订单号打开充值界面，失败通知 66173013
     */
    public void onPayOrderResult(final Context context, final NiuSuperPayParams payParams, final boolean isSuccess, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    openVoucher(context, payParams);
                } else {
                    notifyError(msg);
                }
            }
        });
    }

    /**
     * Dismissing on stop pairs with onResume and onRestart, which show the window again while the
     * session is valid.
     */
    public void onStop(Context context) {
        Logger.logError("NiuSuperSDKHelper", "onStop");
        //当退出游戏到外部时悬浮球消失
        FloatWindowManager.getInstance().dismiss();
    }

    public void notifyError(String msg) {
        notifyListener(66173013, msg);
    }


    public void onDestroy(Context context) {
        Logger.logError("NiuSuperSDKHelper", "onDestroy");

    }

    /**
     * A session counts as valid only when the stored token passes both the null check and the
     * empty check.
     */
    public boolean isSessionValid() {
        if (CommonUtil.isNull(NiuSuperRequest.getInstance().getToken())) {
            return false;
        }
        if (CommonUtil.isEmpty(NiuSuperRequest.getInstance().getToken())) {
            return false;
        }
        return true;
    }

    public int getAppId() {
        return appId;
    }

    public void onResume(Context context) {
        Logger.logError("NiuSuperSDKHelper", "onResume");
        if (isSessionValid()) {
            showFloatWindow(context);
        }
    }

    public void showGoBackToast() {
        // The message is looked up by resource name through AppContext and sent with code
        // 66173012.
        notifyListener(66173012, AppContext.getString(AppContext.getStringId("niu_super_toast_gobackgame")));
    }

    public void onPause(Context context) {
        Logger.logError("NiuSuperSDKHelper", "onPause");
    }

    public void showInitSuccessToast() {
        //通知初始化成功
        notifyListener(66173005, AppContext.getString(AppContext.getStringId("niu_super_toast_init_success")));
    }

    public void onStart(Context context) {
        Logger.logError("NiuSuperSDKHelper", "onStart");
    }

    /**
     * Notifies with code 66173000 before the login upload starts.
     */
    public void onLoginSuccess() {
        //显示用户登录成功提示
        notifyListener(66173000, AppContext.getString(AppContext.getStringId("niu_super_toast_login_sucess")));
        // 登陆成功接口
        RequestHelper.uploadLoginInfo();
    }


    public void onPreload(Context context) {

    }

    public void onRestart(Context context) {
        Logger.logError("NiuSuperSDKHelper", "onRestart");
        if (isSessionValid()) {
            showFloatWindow(context);
        }

    }

    public void logout() {
        // The logout is reported before reset clears the shared request state. After that the float
        // window is hidden and the listener is told.
        RequestHelper.uploadLogoutInfo();
        NiuSuperRequest.reset();
        FloatWindowManager.getInstance().dismiss();
        notifyListener(66173001, AppContext.getString(AppContext.getStringId("niu_super_toast_logout_success")));
    }

    public void onBackPressed(Context context) {
        Logger.logError("NiuSuperSDKHelper", "onBackPressed");
        showExitDialog(context);
    }

    public void openLoginActivity(Context context) {
        Intent intent = new Intent(context, NiuSuperLoginAct.class);
        context.startActivity(intent);
        // The float window is hidden once the login screen has been requested.
        FloatWindowManager.getInstance().dismiss();
    }

    public void logoutIfLoggedIn(Context context) {
        // When not logged in, only a toast is shown.
        if (isSessionValid()) {
            logout();


        } else {
            AppContext.showToast("未登录！");
        }
    }

    public void showFloatWindow(Context context) {
        FloatWindowManager.getInstance().show(context);
    }

    /**
     * Always returns false, whatever context is passed.
     */
    public boolean isExitDisabled(Context context) {
        return false;
    }

    /**
     * Confirming calls WeltatraSuper.finish and then ends the process with System.exit(0). The
     * negative button has no listener, so it only closes the dialog.
     */
    public void showExitDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("母包退出游戏提示");
        builder.setMessage("您确定要退出游戏吗？");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                WeltatraSuper.getInstance().finish(context);
                //退出游戏
                System.exit(0);
            }
        });
        builder.setNegativeButton("继续玩", null);
        builder.show();


    }

}
