/*
 * Opens the SDK's screens, dialogs and floating menu, and coordinates them through broadcasts
 * whose actions are built from WeltatraGame's package name. Most entry points first call
 * broadcastMenuPause, which clears UserSession's needVerify flag; startMenu sets it again, and
 * showMenuIfEnabled re-shows the menu only while it is set. As a result, closing screens brings
 * the menu back only if it was started since the last pause. Screens that need an account check
 * hasCurrentAccount and fall back to the login dialog. Logout, real-name checks before payment,
 * and merging entered login data with the saved user entry are also handled here through static
 * methods and the shared currentDialog field.
 */
package com.weltatra.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.weltatra.android.sdk.account.AccountCenterDialog;
import com.weltatra.android.sdk.account.AccountMenuDialog;
import com.weltatra.android.sdk.activity.WeltatraGameGridMenuActivity;
import com.weltatra.android.sdk.activity.WeltatraGameQuestionActivity;
import com.weltatra.android.sdk.activity.WeltatraGameVoucherActivity;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.config.StatEvent;
import com.weltatra.android.sdk.event.EquipmentReporter;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.DialogHelper;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.dialog.BaseDialog;
import com.weltatra.android.sdk.dialog.ClickGuard;
import com.weltatra.android.sdk.dialog.IdVerifyDialog;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.service.WeltatraGameMenuService;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * WeltatraGame SDK的导航器
 */
public class WeltatraGameNavigator {

    public static final String LOG_TAG = "";

    public static IdVerifyDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Holds the most recent IdVerifyDialog from showRealNameVerifyDialog. Its listeners call
     * getCurrentDialog at click time, so they dismiss whichever dialog the field holds at that
     * moment.
     */
    public static IdVerifyDialog currentDialog;

    /**
     * 广播菜单暂停事件。
     * 该方法首先通过UserSession实例设置需要验证的状态为false，
     * 然后发送菜单暂停的广播。
     *
     * @param context 上下文环境，用于发送广播。
     */
    public static void broadcastMenuPause(Context context) {
        // 设置需要验证的状态为false
        UserSession.getInstance().setNeedVerify(false);
        // 发送广播通知操作暂停
        Intent menuPauseIntent = new Intent(String.format("%s.NIUNIUGAME_ACTION_MENU_PAUSE_START_POSTFIX", WeltatraGame.getPackageName()));
        context.sendBroadcast(menuPauseIntent);
    }

    /**
     * 发送关闭活动的广播。
     * 该方法通过发送特定的Intent来通知其他组件关闭菜单相关的活动。
     *
     * @param context 上下文对象，用于发送广播。
     * @param flag    关闭标志，作为附加信息放入Intent。
     */
    public static void broadcastCloseActivity(Context context, String flag) {
        // 创建Intent，指定动作为游戏SDK关闭活动广播
        Intent closeIntent = new Intent(String.format("%s_GAMESDK_ACTION_CLOSEACTIVITY_MENU", WeltatraGame.getPackageName()));
        // 将标志位作为附加信息添加到Intent中
        closeIntent.putExtra("APPAAME_CLOSEFLAG", flag);
        // 发送广播
        context.sendBroadcast(closeIntent);
    }


    /**
     * 发送屏幕初始化的广播。
     *
     * @param context 上下文对象，用于发送广播。
     */
    public static void broadcastScreenInit(Context context) {
        // 创建一个广播意图，指定广播的动作为屏幕初始化。
        Intent screenIntent = new Intent(String.format("%s.NIUNIUGAME_ACTION_SCREEN_INIT_POSTFIX", WeltatraGame.getPackageName()));
        // 发送广播。
        context.sendBroadcast(screenIntent);
    }

    /**
     * 通过广播方式通知应用程序屏幕方向发生了变化。
     * 该方法适用于需要响应屏幕方向变化的场景，比如自定义屏幕方向监听器或进行UI调整。
     *
     * @param context 上下文对象，用于发送广播。
     */
    public static void broadcastOrientationChange(Context context) {
        // 创建一个广播意图，指定广播的动作为屏幕方向变化。
        Intent orientationIntent = new Intent(String.format("%s.NIUNIUGAME_ACTION_SCREENORIENTATION_CHANGE", WeltatraGame.getPackageName()));
        // 发送广播。
        context.sendBroadcast(orientationIntent);
    }

    /**
     * 启动菜单服务。
     * 通过启动一个名为NiuniuGameMenuService的服务来展示游戏菜单。
     * 这个方法尝试启动服务，如果启动过程中出现异常，则会处理该异常并记录错误日志。
     *
     * @param context     上下文对象，用于启动服务。
     * @param packageName 游戏应用的包名，传递给服务。
     */
    public static void startMenuService(Context context, String packageName) {
        Log.e(LOG_TAG, "startService");
        // The package name travels as the APPAAME_PACKAGENAME extra. Any exception from starting
        // the service is logged and swallowed, so callers get no signal that the menu did not
        // start.
        try {
            // 初始化一个意图对象，用于启动服务。
            Intent intent = new Intent();
            intent.setClass(context, WeltatraGameMenuService.class);
            // 将包名作为额外信息传递给服务。
            intent.putExtra("APPAAME_PACKAGENAME", packageName);
            // 尝试启动服务。
            context.startService(intent);
        } catch (Exception e) {
            // 如果在启动服务过程中发生异常，打印异常信息并记录错误日志。
            e.printStackTrace();
            Log.e(LOG_TAG, "startService出错" + e.getMessage());
        }
    }


    /**
     * 停止菜单服务的方法。
     * 该方法的目的是停止名为 WeltatraGameMenuService 的服务。
     *
     * @param context 上下文对象，用于启动和停止服务。
     */
    public static void stopMenuService(Context context) {
        // 打印日志，表示正在停止服务
        Log.e(LOG_TAG, "stopService............");

        // 创建一个Intent对象，用于停止服务
        Intent intent = new Intent();

        // 设置Intent的目标为NiuniuGameMenuService
        intent.setClass(context, WeltatraGameMenuService.class);

        // 停止服务
        context.stopService(intent);
    }

    /**
     * 启动菜单的方法。
     * 只有在当前没有打开的弹窗时，才发送广播启动菜单。
     *
     * @param context 上下文对象，用于发送广播。
     */
    public static void startMenu(Context context) {
        // 检查当前是否有弹窗显示
        if (BaseDialog.openDialogs != null && !BaseDialog.openDialogs.isEmpty()) {
            // 有弹窗显示时不启动菜单，直接返回
            return;
        }

        // 设置需要验证标志为true
        UserSession.getInstance().setNeedVerify(true);

        // 构建并发送广播，通知系统启动菜单
        Intent start = new Intent(String.format("%s.NIUNIUGAME_ACTION_START_MENU_POSTFIX", WeltatraGame.getPackageName()));
        // When a BaseDialog is open, the early return above also leaves needVerify unchanged, so a
        // menu paused earlier stays paused.
        context.sendBroadcast(start);
    }


    /**
     * 启动一个Activity并传递必要的参数。
     * 该方法用于在游戏SDK中启动一个新的Activity，同时传递一些特定的标志和参数。
     *
     * @param context  用于触发Activity启动的上下文环境。
     * @param targetClass 要启动的Activity的类。
     * @param flag     标记字符串，用于标识启动Activity的特定场景或目的。
     * @param params   包含需要传递给目标Activity的额外参数的HashMap。
     */
    public static void startActivityWithFlag(Context context, Class<?> targetClass, String flag, HashMap<String, String> params) {
        // Every launch carries the screen orientation and the flag, followed by each params entry
        // as a string extra; openGridMenu passes null for params. FLAG_ACTIVITY_NEW_TASK allows a
        // non-Activity context to start the activity.
        Intent intent = new Intent(context, targetClass);
        // 附加屏幕方向到Intent
        intent.putExtra("APPAAME_SCREEN_ORIENTATION", WeltatraGame.getScreen_orientation());
        // 附加标记到Intent
        intent.putExtra("APPAAME_flag", flag);
        // 如果参数不为空，则将参数添加到Intent中
        if (CommonUtils.isNotEmpty(params)) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // 设置Activity启动模式为新任务
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动Activity
        context.startActivity(intent);
    }

    /**
     * 打开网页框标题的方法。
     *
     * @param context 上下文对象，用于启动Activity和获取资源。
     * @param title   网页框的初始标题。
     * @param url     网页框展示内容的URL。
     * @param flag    菜单标记，关闭时回传。
     * @param options 未使用。
     * @param titleResName 标题栏右侧按钮文字的字符串资源名。
     */
    public static void openWebPageWithTitle(Context context, String title, String url, String flag, String options, String titleResName) {
        // 暂停菜单。
        broadcastMenuPause(context);
        // 显示网页框。
        DialogHelper.getInstance().showWebViewDialog(context, title, url, flag, "", titleResName);
    }

    /**
     * Only the server logout request depends on the network check; the local logout below runs
     * either way. The steps run in this order: reportLogout (which resets the session itself when
     * its channel check passes), a second session reset, clearing the last login user, closing the
     * menu screens, the logout broadcast, a menu pause, and cancelling pending questionnaire
     * callbacks.
     */
    public static void performLogout(Context context, String flag, String packageName, String gameId) {
        // 检查网络连接状态，确保通信可用
        if (HttpUploader.isNetworkAvailable(context)) {
            // 构建注销请求的URL和参数
            String logoutUrl = ApiUrls.getInstance().getLogoutUrl();
            ArrayList<NameValuePair> logoutParams = ApiParams.buildTypeParams("1");
            String infoQuery = ApiParams.buildSignedInfoQuery();

            new PostRequest(logoutUrl, logoutParams, infoQuery, new BaseRequest.Listener() {
                @Override
                public void onSuccess(JSONObject json) {
                    // The server's logout reply is only logged, and failures are ignored.
                    Logger.info(LOG_TAG, json + "");
                }

                @Override
                public void onFailure() {
                }
            });
        }

        // 上报游戏角色注销信息
        GameRoleReporter.reportLogout(context);
        // 清空SDK状态
        UserSession.getInstance();
        // Resetting again here also covers the case where reportLogout returned early on its
        // channel check and skipped its own reset.
        UserSession.resetInstance();
        // 清除上次登录的用户
        UserSession.getInstance().clearLastLoginUser();
        // 广播游戏注销和界面操作结束事件
        closeMenuAndShowStart(context, flag);
        String action = flag;
        // The two menu flags map to the package's logout action, so "flag_menu" becomes the
        // package name followed by _GAMESDK_ACTION_LOGOUT. Any other flag is used as the action
        // itself, and the broadcast is sent with code 6.
        if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag))
            action = String.format("%s_GAMESDK_ACTION_LOGOUT", WeltatraGame.getPackageName());
        ActivityHelper.sendBroadcast(action, 6, context);
        // closeMenuAndShowStart may have just broadcast the show action if needVerify was set;
        // this pause clears needVerify again afterwards.
        broadcastMenuPause(context);
        // 移除 questionTask 回调
        ActivityHelper.questionHandler.removeCallbacks(ActivityHelper.questionTask);
    }


    /**
     * 打开一个网页弹窗。
     *
     * @param context  当前的应用程序上下文，用于显示弹窗。
     * @param title    弹窗的初始标题。
     * @param url      弹窗展示内容的URL。
     * @param flag     菜单标记，关闭时回传。
     * @param unused   未使用。
     */
    public static void openSdkPage(Context context, String title, String url, String flag, String unused) {
        // 暂停菜单。
        broadcastMenuPause(context);
        // 显示网页弹窗。
        com.weltatra.android.sdk.helper.DialogHelper.getInstance().showWebViewDialog(context, title, url, flag, "", "");
    }


    /**
     * 打开网格菜单界面的方法。
     *
     * @param context       上下文对象，用于启动Activity。
     * @param flag          标记字符串，用于标识打开菜单的来源。
     */
    public static void openGridMenu(Context context, String flag) {
        // 暂停菜单。
        broadcastMenuPause(context);
        // 检查当前账号是否存在，只有存在时才能打开网格菜单，否则显示登录弹窗。
        if (UserSession.getInstance().hasCurrentAccount()) {
            startActivityWithFlag(context, WeltatraGameGridMenuActivity.class, flag, null);
        } else {
            DialogHelper.getInstance().showLoginDialog(context, flag);
        }
    }

    /**
     * 打开问卷调查界面的方法。
     *
     * @param context 上下文对象，用于启动Activity和获取资源。
     * @param order   传给问卷界面的参数。
     * @param flag    标记字符串，用于标识打开问卷调查界面的来源。
     */
    public static void openQuestion(Context context, String order, String flag) {
        // 检查当前是否有账号登录且问卷界面未打开
        if (UserSession.getInstance().hasCurrentAccount() && !UserSession.getInstance().isQuestionShowing()) {
            // 暂停菜单
            broadcastMenuPause(context);
            // 准备界面所需的参数
            HashMap<String, String> mapValue = new HashMap<>();
            // Reached only when an account is logged in and no questionnaire is showing; otherwise
            // the call does nothing, not even the menu pause. The order value is passed under
            // WELTATRA_TYPE.
            mapValue.put("", order);
            mapValue.put("WELTATRA_TYPE", order);
            startActivityWithFlag(context, WeltatraGameQuestionActivity.class, flag, mapValue);
        }
    }

    /**
     * 打开应用内的代金券页面。
     *
     * @param context    应用程序的上下文环境。
     * @param flag       启动界面的标记。
     * @param packageName 未使用。
     * @param goodsId    商品ID。
     * @param cpOrderId  CP订单号。
     * @param price      商品价格。
     * @param count      商品数量。
     */
    public static void openVoucherWithPrice(Context context, String flag, String packageName, String goodsId, String cpOrderId, int price, int count) {
        // Delegates unchanged. showRealNameVerifyDialog uses this method on its verification paths
        // and calls openVoucher directly when no check is needed.
        openVoucher(context, flag, packageName, goodsId, cpOrderId, price, count);
    }

    /**
     * 打开代金券界面。
     * 商品ID和订单号都不为空时附带商品信息。
     *
     * @param context    应用程序的上下文环境。
     * @param flag       启动界面的标记。
     * @param packageName 未使用。
     * @param goodsId    商品ID。
     * @param cpOrderId  CP订单号。
     * @param price      商品价格。
     * @param count      商品数量。
     */
    public static void openVoucher(Context context, String flag, String packageName, String goodsId, String cpOrderId, int price, int count) {
        // 暂停菜单
        broadcastMenuPause(context);
        // 传给界面的参数
        HashMap<String, String> mapValue = new HashMap<>();
        // 设置支付地址及商品参数
        if (CommonUtils.isNotEmpty(goodsId) && CommonUtils.isNotEmpty(cpOrderId)) {
            // With both ids present, the pay URL, goods id, order id, price and count are passed
            // with type game_type; for example, price 600 and count 2 become the strings "600" and
            // "2".
            mapValue.put("", ApiUrls.getInstance().getPayUrl());
            // 添加必要的参数
            mapValue.put("goodsid", goodsId);
            mapValue.put("cp_order_id", cpOrderId);
            mapValue.put("", "game_type");
            mapValue.put("WELTATRA_TYPE", "game_type");
            mapValue.put("GOOD_PRICE", String.format("%s", price));
            mapValue.put("GOOD_COUNT", String.format("%s","" + count));
        } else if (CommonUtils.isEmpty(goodsId) && CommonUtils.isEmpty(cpOrderId)) {
            // With both ids empty, type nnb_type is chosen. When exactly one id is given, neither
            // branch runs and only the back-send extra below is added.
            mapValue.put("", "");
            mapValue.put("WELTATRA_TYPE", "nnb_type");
        }
        // This extra is added in every case.
        mapValue.put("APPAAME_BACKSENDMESSAGE", "1");
        // 启动带Flag的Activity
        startActivityWithFlag(context, WeltatraGameVoucherActivity.class, flag, mapValue);
    }



    /**
     * 关闭菜单相关活动，并在启用时显示菜单。
     *
     * @param context 应用程序的上下文环境。
     * @param flag    关闭标志。
     */
    public static void closeMenuAndShowStart(Context context, String flag) {
        // 发送广播关闭相关活动
        broadcastCloseActivity(context, flag);
        // 根据是否需要验证来决定是否显示菜单
        showMenuIfEnabled(context);
    }

    /**
     * Delegates unchanged to openAccountMenu.
     */
    public static void openMainMenu(Context context, String flag, String extra) {
        openAccountMenu(context, flag, extra);
    }

    /**
     * Delegates unchanged to showLoginHintOrLogout, which logs out any logged-in account.
     */
    public static void logoutGuest(Context context, String flag, String packageName, String hint) {
        showLoginHintOrLogout(context, flag, packageName, hint);
    }

    /**
     * 已登录时显示账户菜单弹窗，否则显示登录弹窗。
     *
     * @param context 应用程序的上下文环境。
     * @param flag    标记字符串。
     * @param extra   未使用。
     */
    public static void openAccountMenu(Context context, String flag, String extra) {
        broadcastMenuPause(context);
        if (UserSession.getInstance().hasCurrentAccount()) {
            // The dialog opens only when ClickGuard.canClick allows it for this dialog's class
            // name; a refused click does nothing further.
            if (ClickGuard.getInstance().canClick(AccountMenuDialog.class.getName())) {
                new AccountMenuDialog(context, ActivityHelper.getStyleResId("dialog_act")).show();
            }
        } else {
            DialogHelper.getInstance().showLoginDialog(context, flag);
        }
    }

    /**
     * 打开SDK中的用户中心。
     * 已登录时显示用户中心弹窗，否则显示登录弹窗。
     *
     * @param context 应用程序的上下文环境。
     * @param flag    用于标识用户中心的特定标记。
     * @param packageName 未使用。
     */
    public static void openMenuIfLoggedIn(Context context, String flag, String packageName) {
        // 暂停菜单
        broadcastMenuPause(context);
        // 检查顶层活动是否存在
        if (ActivityHelper.getTopActivity() != null) {
            // 检查是否已登录
            if (UserSession.getInstance().hasCurrentAccount()) {
                // 创建并显示用户中心对话框
                if (ClickGuard.getInstance().canClick(AccountCenterDialog.class.getName())) {
                    // The dialog is built on the top activity rather than on the passed context.
                    // With no top activity, the method does nothing after the pause, not even show
                    // the login dialog.
                    AccountCenterDialog dialog = new AccountCenterDialog(ActivityHelper.getTopActivity(), ActivityHelper.getStyleResId("dialog_act"));
                    dialog.show();
                }
            } else {
                // 如果未登录，则显示登录对话框
                DialogHelper.getInstance().showLoginDialog(context, flag);
            }
        }
    }
    /**
     * 未登录时提示登录并关闭菜单界面；已登录时执行注销。
     *
     * @param context 应用程序的上下文环境。
     * @param flag    标志位，决定发送的广播。
     * @param packageName 用于获取提示文字的包名。
     * @param hint    传给注销的参数。
     */
    public static void showLoginHintOrLogout(Context context, String flag, String packageName, String hint) {
        // 检查用户登录状态
        if (!UserSession.getInstance().hasCurrentAccount()) {
            // 提示用户登录
            CommonUtils.showToast(context, CommonUtils.getStringResId(context, packageName, "weltatra_hint_please_login"));
            // 关闭相关视图
            closeMenuAndShowStart(context, flag);
            // 处理广播，根据不同的flag值发送对应的广播消息
            String message = String.format("%s_GAMESDK_ACTION_MESSAGE_POSTFIX", WeltatraGame.getPackageName());
            // Menu flags use the package's message action, and any other flag becomes the action
            // itself. The broadcast is sent with code 38, following the same pattern as the logout
            // broadcast in performLogout.
            if (!("flag_menu".equals(flag) || "flag_manual_menu".equals(flag))) {
                message = flag;
            }
            ActivityHelper.sendBroadcast(message, 38, context);
        } else {
            // 用户已登录，执行注销操作
            performLogout(context, flag, packageName, hint);
        }
    }




    /**
     * 拉起实名认证
     * @param context
     * @param flag
     * @param packageName
     * @param goodsId
     */
    public static void showRealNameVerifyDialog(Context context, String flag, String packageName, String
            goodsId, String cpOrderId, int price, int count) {
        // 显示身份验证弹窗

        if(!UserSession.getInstance().isAdultUser() && "1".equals(UserSession.getInstance().getPointVersion())) {
            // This branch covers a user who is not an adult with point version "1". The dialog's
            // skip button only restarts the menu, so payment never opens from it, while successful
            // verification opens the voucher page. Unlike the next branch, the menu is not paused
            // first.
            currentDialog = new IdVerifyDialog(context,true, new IdVerifyDialog.OnConfirmListener() {
                @Override
                public void onClick(View view) {
                    if (ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime") == view.getId()) {
                        startMenu(context);
                        getCurrentDialog().dismiss();
                    }
                }
            }, new IdVerifyDialog.OnVerifyListener() {
                @Override
                public void onVerify(boolean s) {
                    if(s) {
                        openVoucherWithPrice(context, flag, packageName, goodsId, cpOrderId, price, count);
                        getCurrentDialog().dismiss();
                    }
                }
            });
        }else {
            // 如果用户已认证或不需要认证，直接支付
            if (!(UserSession.getInstance().isAdultUser() || UserSession.getInstance().getAuthType().equals("0"))) {
                // 暂停菜单
                broadcastMenuPause(context);
                // This branch covers a user who is not an adult with an authType other than "0".
                // Skipping opens payment only when authType is "1" and otherwise restarts the
                // menu, while successful verification always opens payment.
                currentDialog = new IdVerifyDialog(context,true, new IdVerifyDialog.OnConfirmListener() {
                    @Override
                    public void onClick(View view) {
                        if (ActivityHelper.getIdResId("niuviewid_btn_verify_id_nexttime") == view.getId()) {
                            if (UserSession.getInstance().getAuthType().equals("1")) {
                                openVoucherWithPrice(context, flag, packageName, goodsId, cpOrderId, price, count);
                            } else {
                                startMenu(context);
                            }
                            getCurrentDialog().dismiss();
                        }
                    }
                }, new IdVerifyDialog.OnVerifyListener() {
                    @Override
                    public void onVerify(boolean s) {
                        if (s) {
                            openVoucherWithPrice(context, flag, packageName, goodsId, cpOrderId, price, count);
                            getCurrentDialog().dismiss();
                        }
                    }
                });
            }else {
                // Adult users, and users with authType "0", go straight to the voucher page. The
                // early return skips the show below, so currentDialog keeps whatever dialog it
                // held before.
                openVoucher(context, flag, packageName, goodsId, cpOrderId, price, count);
                return;
            }
        }
        // Reached only from the two dialog branches, and each of them has just assigned
        // currentDialog.
        currentDialog.show();
    }


    /**
     * 用已保存的同一账户信息补全 param 的标志和密码。
     */
    public static void applySavedUserInfo(UserInfo param) {
        // Looks up the saved entry by user id; when none is saved, param is left unchanged.
        UserInfo savedInfo = UserSession.getInstance().findUser(param.getUserId());
        if (CommonUtils.isNotNull(savedInfo)) {
            param.setIsAutoAssign(savedInfo.getIsAutoAssign());
            param.setFlagUpdateEmail(savedInfo.getFlagUpdateEmail());
            param.setFlagUpdatePassword(savedInfo.getFlagUpdatePassword());
            param.setPassword(savedInfo.getPassword());
        }
    }

    /**
     * 与已保存的同一账户信息比较后，更新 param 的标志和密码。
     */
    public static void applyUserInfoIfChanged(UserInfo param, String account, String inputPassword) {
        // When no entry is saved for this user id, nothing in param is changed.
        UserInfo savedInfo = UserSession.getInstance().findUser(param.getUserId());
        if (CommonUtils.isNotNull(savedInfo)) {
            String userCode = savedInfo.getUserCode();
            String savedPassword = savedInfo.getPassword();
            // 与已保存的信息不同时，设置更新标志
            if (!account.equalsIgnoreCase(userCode)) {
                // Account names are compared ignoring case, so "Ab" and "ab" count as the same
                // account and keep the saved email flag.
                param.setFlagUpdateEmail("1");
            } else {
                param.setFlagUpdateEmail(savedInfo.getFlagUpdateEmail());
            }
            String password;
            // A password change counts only when a password was saved. In that case the update
            // flag is set and the stored password is cleared; otherwise the saved flag and
            // password are kept.
            if (CommonUtils.isNotEmpty(savedPassword) && !inputPassword.equals(savedPassword)) {
                param.setFlagUpdatePassword("1");
                password = "";
            } else {
                param.setFlagUpdatePassword(savedInfo.getFlagUpdatePassword());
                password = savedInfo.getPassword();
            }
            // Example: saved code "Ab" with password "p1" and input "ab" with "p2" keep the saved
            // email flag, set the password flag to "1", store an empty password, and below set
            // isAutoAssign to "0". Input "ab" with "p1" keeps every saved value.
            param.setPassword(password);
            // 用户名不一致或者密码不一致（仅在已保存的密码不为空时比较），则isAutoAssign = 0
            param.setIsAutoAssign((account.equalsIgnoreCase(userCode)
                    && (!CommonUtils.isNotEmpty(savedPassword) || inputPassword.equals(savedPassword))) ? savedInfo.getIsAutoAssign() : "0");
        }
    }


    /**
     *
     * 打开开始按钮
     */
    public static void showMenuIfEnabled(Context context) {
        // 显示开始按钮
        if (UserSession.getInstance().isNeedVerify()) {
            // Runs only while needVerify is set; startMenu sets the flag and broadcastMenuPause
            // clears it, and while it is clear nothing is sent.
            WeltatraGameMenuService.setMenuHidden( false);
            Intent start = new Intent(String.format("%s.NIUNIUGAME_ACTION_MENU_SHOW_START_POSTFIX", WeltatraGame.getPackageName()));
            context.sendBroadcast(start);
        }
    }


    /**
     * 打开用户协议页面。
     * <p>
     * @param context 应用程序的上下文环境。
     */
    public static void openUserAgreement(Context context) {
        // Unlike the other web pages, this one does not pause the menu. The title comes from a
        // string resource, and an OPEN_USER_AGREE event is reported before the dialog opens.
        String title = context.getString(ActivityHelper.getStringResId("niustring_text_protocol_title"));
        EquipmentReporter.getInstance().reportEquipment(StatEvent.OPEN_USER_AGREE);
        DialogHelper.getInstance().showWebViewDialog(context, title, ApiUrls.getInstance().getAgreementUrl(), "", "1", "");
    }
}
