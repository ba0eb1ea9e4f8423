/*
 * Sends device, role, role-type, notice and logout reports to the server as signed POST or GET
 * requests, and reacts to some replies by showing dialogs or logging out. reportRoleInfo is the
 * main entry point. It stores the role in UserSession, then starts the level, task and notice
 * requests, tries the daily red bag once per new role id, and may open the questionnaire. The
 * device, level and logout reports run only when the channel stored in UserSession passes
 * ActivityHelper.checkChannel, and setChannel is the way shown here to store one. The static
 * taskRunning, lastRoleId and redBagDialog fields keep state across calls and are shared with the
 * prompt classes, and callbacks that touch the UI are posted to the main looper.
 */
package com.weltatra.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.config.StatEvent;
import com.weltatra.android.sdk.event.EquipmentReporter;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.helper.HttpUploader;
import com.weltatra.android.sdk.helper.Logger;
import com.weltatra.android.sdk.helper.PrefsHelper;
import com.weltatra.android.sdk.dialog.GiftDialog;
import com.weltatra.android.sdk.dialog.RedBagDialog;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.http.PostRequest;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.model.AppAdInfo;
import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.model.RedBagInfo;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 负责设备、角色等信息的上报
 */
public class GameRoleReporter {

    // 标记任务提示悬浮窗是否正在显示
    public static boolean taskRunning;
    // 最后一次的角色ID
    public static String lastRoleId = "";
    // 红包对话框实例
    public static RedBagDialog redBagDialog;



    /**
     * 初始化SDK状态。
     */
    public static void initSdkState() {
        UserSession.getInstance();
        // This method leaves lastRoleId, taskRunning and redBagDialog as they are; only the
        // session singleton is reset.
        UserSession.resetInstance();
    }

    /**
     * 上报设备信息到服务器。
     * 此方法通过HTTP POST请求将设备信息上报到指定的URL。
     * @param context 上下文对象，用于记录日志。
     */
    public static void reportDeviceInfo(Context context) {
        // 记录开始上报日志
        String package_name = "";
        // The gate reads the channel already stored in UserSession; if no valid one was stored,
        // the method logs an error and returns without sending anything.
        if (ActivityHelper.checkChannel(UserSession.getInstance().getChannel())) {
            Logger.warn(context.getClass().getSimpleName(), package_name);
        } else {
            Logger.error(package_name, package_name);
            return;
        }
        // 设备URL上报
        String query = ApiParams.buildSignedInfoQuery();
        // 发送请求
        new PostRequest(ApiUrls.getInstance().getDeviceUrl(), query, new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                // The reply is only logged, and onFailure is empty, so a failed device report is
                // neither retried nor reported to the caller.
                Logger.info( "", "deviceResult:  " + json.toString());
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 设置SDK的渠道信息。
     * @param context 上下文对象。
     * @param channelCode 渠道代码，用于标识不同的渠道。
     */
    public static void setChannel(Context context, String channelCode) {
        // 检查渠道代码是否正确
        if (ActivityHelper.checkChannel(channelCode)) {
            // 记录渠道信息
            Logger.info("", "");
            // Only a code that passes checkChannel is stored; an invalid code leaves any earlier
            // channel in place. The channel gates in reportDeviceInfo, reportRoleLevel and
            // reportLogout read this stored value.
            UserSession.getInstance().setChannel(channelCode);
        } else {
            // 如果渠道代码错误，则记录错误信息
            Logger.error( "", "");
        }
    }

    /**
     * 上报角色信息。
     * 此方法负责将角色的相关信息记录并上报到服务器。
     *
     * @param context             上下文对象，用于获取应用和用户信息。
     * @param userid              用户的唯一标识。
     * @param roleid              角色的唯一标识。
     * @param roleName            角色的名称。
     * @param roleLevel           角色的等级。
     * @param serverId            区服的唯一标识。
     * @param serverName          区服的名称。
     */
    public static void reportRoleInfo(Context context, String userid, String roleid, String roleName, int
            roleLevel, String serverId, String serverName) {
        // 检查角色ID是否为空或无效，如果是，则记录错误信息并返回。
        if (CommonUtils.isEmpty(roleid) || roleid.equals("0")) {
            // Empty ids and the literal "0" are rejected before anything is stored, so the session
            // keeps the previous role and no request is sent.
            Logger.error("setUserInfo", "角色ID为空不能进行报道");
            return;
        }

        // 保存角色信息
        UserSession.getInstance().setReservedText(userid);
        // The session is filled before the reports below are started, because those requests carry
        // only the signed info query and no role arguments of their own.
        UserSession.getInstance().setRoleId(roleid);
        UserSession.getInstance().setRoleName(roleName);
        // The level is stored as its decimal text, so 35 becomes "35".
        UserSession.getInstance().setRoleLevel(String.valueOf(roleLevel));
        UserSession.getInstance().setServerId(serverId);

        UserSession.getInstance().setServerName(serverName);

        
        // 上报角色等级信息。
        reportRoleLevel(context);
        // 上报角色任务信息。
        reportTaskLevel(context);
        // 请求角色提示信息。
        fetchRoleNotice(context);
        // 角色变化时尝试显示红包对话框。
        if (!roleid.equals(lastRoleId)) {
            // lastRoleId is updated before the attempt. Repeated reports for the same role skip
            // the red bag, while each switch to a different role tries again. showRedBagDialog
            // still limits itself to one request per day.
            lastRoleId = roleid;
            showRedBagDialog(context);
        }

        //角色等级在问卷等级列表中时打开问卷调查
        if(UserSession.getInstance().isNeedConfirm() && CommonUtils.isNotNull(UserSession.getInstance().getQuestionInfo()) && UserSession.getInstance().getQuestionInfo().getStatus().equals("1")){
            if(UserSession.getInstance().getQuestionInfo().getLevels().size() > 0){
                for (int i = 0; i < UserSession.getInstance().getQuestionInfo().getLevels().size();i++){
                    // The level list holds strings, so the level is compared as text: level 10
                    // matches "10" but not "010". The loop stops at the first match, so one call
                    // opens the questionnaire at most once, and openQuestion itself does nothing
                    // while one is already showing.
                    if(UserSession.getInstance().getQuestionInfo().getLevels().get(i).equals(roleLevel+"")){
                        WeltatraGameNavigator.openQuestion(context,"0" ,"");
                        break;
                    }
                }
            }
        }

        // When no questionnaire info is held, the level check above has nothing to test on this
        // call, and a fetch is started instead.
        if(CommonUtils.isNull(UserSession.getInstance().getQuestionInfo())){
            ActivityHelper.requestQuestion(context);
        }
    }

    /**
     * 上报角色类型。
     * 此方法用于将特定类型的角色信息上报到服务器。
     * 
     * @param type 角色类型的字符串标识。
     */
    public static void reportRoleType(String type) {
        // 初始化需要发送的参数列表
        ArrayList<NameValuePair> queryUrl = new ArrayList<>();
        // 添加角色类型参数
        queryUrl.add(new BasicNameValuePair("type", type));
        // 创建并发送请求
        new GetRequest(ApiUrls.getInstance().getLogPushUrl(), queryUrl, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
            // The type travels as an extra query parameter next to the signed query; only the
            // reply is logged, and failures are dropped.
            @Override
            public void onSuccess(JSONObject json) {
                // 记录成功获取的数据
                Logger.info("", "roleResult: " + json.toString());
            }

            @Override
            public void onFailure() {
            }
        });
    }


    /**
     * 获取今天的日期字符串。
     * @return 今天的日期，以字符串形式表示。
     */
    public static String getTodayKey() {
        // 获取当前日期的实例
        java.util.Calendar cal = java.util.Calendar.getInstance();

        // 提取年、月、日
        int _year = cal.get(java.util.Calendar.YEAR);
        // Calendar months start at zero, so one is added: March comes back as 2 and is written as
        // 03.
        int _month = cal.get(java.util.Calendar.MONTH) + 1;
        int _date = cal.get(java.util.Calendar.DATE);

        // 拼接年、月、日字符串，月和日补足两位，避免如 1 月 11 日与 11 月 1 日相同
        StringBuilder sb = new StringBuilder();
        // For month 3 and day 7 the key is the four-digit year followed by 0307. The key only has
        // to differ from day to day, because showRedBagDialog compares it for equality.
        sb.append(_year).append(_month < 10 ? "0" : "").append(_month).append(_date < 10 ? "0" : "").append(_date);

        // 返回拼接后的日期字符串
        return sb.toString();
    }


    /**
     * 请求角色提示信息，需要时在主线程显示礼包对话框。
     *
     * @param context
     */
    public static void fetchRoleNotice(Context context) {
        // 记录方法调用信息
        String package_name = "";
        Logger.warn(context.getClass().getSimpleName(), package_name);

        // 构建请求参数
        String query = ApiParams.buildSignedInfoQuery();

        // 发送请求
        new PostRequest(ApiUrls.getInstance().getRoleUpUrl(), query, new BaseRequest.Listener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Only a result of "1" shows the gift dialog. The dialog is posted to the main
                // looper so it is built on the UI thread whatever thread delivers the callback,
                // and the reply is logged in every case.
                final AppAdInfo advertisement = new AppAdInfo(json);
                    if(advertisement.getResult().equals("1")){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new GiftDialog(context,advertisement.getTitle(),advertisement.getContent()).show();
                            }
                        });
                    }
                // 记录请求成功的响应信息
                Logger.info("", "roleResult: " + json.toString());
            }
        });
    }



    /**
     * 上报角色等级信息。
     * 此方法用于将角色的等级信息发送到服务器。
     * @param context 上下文环境，用于记录日志和注销。
     */
    public static void reportRoleLevel(Context context) {
        if (ActivityHelper.checkChannel(UserSession.getInstance().getChannel())) {
            Logger.warn(context.getClass().getSimpleName(), "");
        } else {
            Logger.error("",
                         "");
            return;
        }
        String query = ApiParams.buildSignedInfoQuery();
        new PostRequest(ApiUrls.getInstance().getRoleUrl(), query, new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                BaseResponse userInfo = new BaseResponse(json);
                // Result 1 records a CREATE_ROLE event, and result 2 shows the server's desc as a
                // toast and logs the user out on the main thread. Any other value is only logged.
                if (userInfo.getResult() == 1) {
                    // 上报角色创建事件
                    EquipmentReporter.getInstance().reportEquipment(StatEvent.CREATE_ROLE);
                }
                if (userInfo.getResult()==2) {
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ActivityHelper.showToast(userInfo.getDesc());
                            //执行退出操作
                            WeltatraGame.getInstance().logout(context, new OnProcessListener() {
                                @Override
                                public void finishProcess(int resultCode, Bundle params) {
                                }
                            });
                        }
                    });

                }
                Logger.info("", "roleResult: " + json.toString());
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 上报任务等级信息。
     *
     * @param context Android应用程序的上下文，用于记录日志和显示提示。
     */
    public static void reportTaskLevel(Context context) {
        // 记录角色上报操作
        Logger.warn(context.getClass().getSimpleName(), "角色报道-任务等级");

        // 如果已经有任务提示正在显示，则直接返回，避免重复上报
        if (taskRunning) {
            // While a prompt from an earlier reply is on screen, no request is sent at all. The
            // flag is cleared by UpdatePromptCallback when the button is clicked, or by the
            // UpdatePromptTask timer.
            return;
        }
        String query = ApiParams.buildSignedInfoQuery();

        // 创建一个POST请求对象，发送到RoleActivity URL，并处理响应
        new PostRequest(ApiUrls.getInstance().getRoleActivityUrl(), query, new RoleResultCallback(context));

    }

    /**
     * 上报用户登出信息。
     * @param context 上下文对象，用于获取当前活动的类名。
     */
    public static void reportLogout(Context context) {
        // 记录方法调用信息
        String package_name= "";
        Logger.warn(context.getClass().getSimpleName(), package_name);

        if (ActivityHelper.checkChannel(UserSession.getInstance().getChannel())) {
        } else {
            Logger.error("",
                    "");
            return;
        }
        // The query is built here, before initSdkState runs at the end, so any session state it
        // reads is read before the reset; the reset is skipped entirely when the channel check
        // above returns early.
        String query = ApiParams.buildSignedInfoQuery();
        // 发送POST请求到退出登录的URL
        new PostRequest(ApiUrls.getInstance().getDeviceLogoutUrl(), query, new BaseRequest.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                // 记录服务器响应的登出结果
                Logger.info("", "logoutResult:" + json.toString());
            }

            @Override
            public void onFailure() {
            }
        });

        // 初始化SDK状态
        initSdkState();
    }


    /**
     * 显示一个红包对话框。
     * 当天未请求过红包信息时请求一次，并按服务器返回显示红包对话框。
     * @param context 上下文对象，用于获取应用的上下文信息。
     */
    public static void showRedBagDialog(Context context) {
        // 获取上次显示红包对话框的日期，若未显示则为空字符串。
        String key = PrefsHelper.getInstance().getString("ShowGetRedbagDialog", "");

        // 判断是否已在今天显示过红包对话框，若已显示则不再显示。
        if (key.equals(getTodayKey())) return;

        // 记录今天已处理过，防止重复显示。
        PrefsHelper.getInstance().setString("ShowGetRedbagDialog", getTodayKey());

        // 检查网络连接状态，若网络不可用则不发起请求。
        if (HttpUploader.isNetworkAvailable(context)) {
            // 准备HTTP请求的参数。
            ArrayList<NameValuePair> queryUrl = new ArrayList<>();

            // 发送请求获取红包信息。
            new PostRequest(ApiUrls.getInstance().getRedActiveUrl(), queryUrl, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                // onFailure is empty, and the day was already recorded before the network check. A
                // failed or offline attempt is therefore not repeated until getTodayKey returns a
                // different day.
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(final JSONObject json) {

                    // Parsing, dialog creation and the preference writes all run on the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 解析服务器返回的红包信息。
                            RedBagInfo bagInfo = new RedBagInfo(json);

                            // 检查红包请求是否成功，并控制是否打开红包窗口。
                            if (bagInfo.isSuccess() && bagInfo.getOpenWindow().equals("1")) {
                                // redBagDialog is static and is created only while it is null.
                                // Nothing here sets it back to null, so once one has been built,
                                // later replies in this process show no new one.
                                if (redBagDialog == null) {
                                    // 创建并显示红包对话框。
                                    redBagDialog = new RedBagDialog(context, bagInfo.getRedbagTitle(), bagInfo.getRedbagContent(), bagInfo.getImage(), bagInfo.getBalance());
                                    redBagDialog.show();
                                }
                            }
                            // 根据服务器返回的信息，设置是否显示关闭支付按钮。
                            if (bagInfo.getClosePayShow().equals("1")) {
                                // The close-pay preferences are written on every successful reply,
                                // whether or not the red bag opened. "1" stores the server's
                                // count, and any other value resets both entries to "0".
                                PrefsHelper.getInstance().setString("close_pay_show", "1");
                                PrefsHelper.getInstance().setString("close_pay_num", bagInfo.getClosePayNum());
                            } else {
                                PrefsHelper.getInstance().setString("close_pay_show", "0");
                                PrefsHelper.getInstance().setString("close_pay_num", "0");
                            }
                        }
                    });

                }


            });
        }   // end isnetAvailable
    }
}
