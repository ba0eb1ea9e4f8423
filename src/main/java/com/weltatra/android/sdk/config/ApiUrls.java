/*
 * Builds the full request URLs the SDK calls, each as one of three server hosts plus a fixed path.
 * One shared ApiUrls holds the three hosts, and callers set them through the setters. Every URL
 * getter reads its host at call time through getUserUrl, getBaseUrl or getStatUrl, so a host set
 * later changes every URL built after that, while strings built earlier keep the old host. A host
 * left empty makes its base getter return a fixed fallback address instead. The last group of
 * getters only forwards to other getters, so several names yield the same endpoint.
 */
package com.weltatra.android.sdk.config;

import com.weltatra.android.sdk.helper.CommonUtils;

public class ApiUrls {

    /**
     * Created on the first getInstance call. It is public and not final, so code that assigns it
     * directly replaces the object every later getInstance caller sees.
     */
    public static ApiUrls instance = null;
    /**
     * All three hosts start as empty strings, so until a setter runs each base getter returns its
     * fallback address.
     */
    public String userHost = "";//接口服地址
    public String baseHost = "";//主服地址
    public String statHost = "";//统计服地址

    /**
     * Creates the object only when CommonUtils.isNull reports the field unset. Later calls return
     * that same object, so hosts set on it stay in effect for every caller.
     */
    public static ApiUrls getInstance() {
        if (CommonUtils.isNull(instance)) {
            instance = new ApiUrls();
        }
        return instance;
    }

    public void setUserHost(String userHost) {
        this.userHost = userHost;
    }

    public void setBaseHost(String baseHost) {
        this.baseHost = baseHost;
    }

    public void setStatHost(String statHost) {
        this.statHost = statHost;
    }


    //接口服地址
    public String getUserUrl() {
        // An empty host is replaced by the fixed address rather than leaving the URL as a bare
        // path.
        if (CommonUtils.isEmpty(userHost)) {
            return "https://xxx.xxx.xxx";
        }
        return userHost;
    }

    //主服地址
    public String getBaseUrl() {
        // Same fallback rule as getUserUrl, applied to the main server host.
        if (CommonUtils.isEmpty(baseHost)) {
            return "https://xxx.xxx.xxx";
        }
        return baseHost;
    }

    //统计服地址
    public String getStatUrl() {
        // Same fallback rule, applied to the statistics host.
        if (CommonUtils.isEmpty(statHost)) {
            return "https://xxx.xxx.xxx";
        }
        return statHost;
    }

    /********** 接口服地址 **********/

    public String getAccountTypeUrl() {
        // Paths in this group are appended to the interface-server host returned by getUserUrl.
        return getUserUrl().concat("/user/accounttype");
    }

    //绑定已有(账号/手机)
    public String getBindUrl() {
        return getUserUrl().concat("/user/bind");
    }

    //创建新设备，或修改已有设备的包名
    public String getDeviceUrl() {
        return getUserUrl().concat("/android/device");
    }

    //手机验证码申请
    public String getPhoneCodeUrl() {
        return getUserUrl().concat("/phone/code");
    }

    //更换绑定账号/手机
    public String getRebindUrl() {
        return getUserUrl().concat("/user/rebind");
    }

    //创建新角色/同步已有角色信息
    public String getRoleUrl() {
        return getUserUrl().concat("/android/role");
    }

    //用户信息(包括身份证，手机等)
    public String getUserInfoUrl() {
        return getUserUrl().concat("/user/info");
    }

    //注册
    public String getRegisterUrl() {
        return getUserUrl().concat("/user/register");
    }

    //快速登录
    public String getLoginUrl() {
        return getUserUrl().concat("/user/dologin");
    }

    //忘记密码
    public String getForgotPwdUrl() {
        return getUserUrl().concat("/user/forgotpwd");
    }

    //用户退出
    public String getLogoutUrl() {
        return getUserUrl().concat("/user/logout");
    }

    //绑定手机
    public String getBindPhoneUrl() {
        return getUserUrl().concat("/user/bindphone");
    }

    //账号密码注册
    public String getAccountRegUrl() {
        return getUserUrl().concat("/user/accountreg");
    }

    //实名认证
    public String getIdLoginUrl() {
        return getUserUrl().concat("/user/idlogin");
    }

    //修改密码
    public String getEditPwdUrl() {
        return getUserUrl().concat("/user/editpwd");
    }

    //实名认证
    public String getBindIdCardUrl() {
        return getUserUrl().concat("/user/bindIdCard");
    }

    //校验手机号
    public String getPhoneCheckUrl() {
        return getUserUrl().concat("/phone/check");
    }

    //获取实名信息
    public String getIdCardUrl() {
        return getUserUrl().concat("/user/getIdCard");
    }

    //验证手机
    public String getPhoneVerifyUrl() {
        return getUserUrl().concat("/phone/verify");
    }

    //设备退出
    public String getDeviceLogoutUrl() {
        return getUserUrl().concat("/android/logout");
    }

    /********** 主服地址 **********/

    //游戏公告
    public String getNoticeUrl() {
        // Paths in this group are appended to the main-server host. Several already carry a query
        // string, which matters when BaseRequest.execute adds its own parameter.
        return getBaseUrl().concat("/notice.php");
    }
    //游戏公告V2
    public String getNoticeV2Url() {
        return getBaseUrl().concat("/notice_v2.php");
    }
    //牛牛币兑换
    public String getSecureOrderUrl() {
        return getBaseUrl().concat("/secure_order.php");
    }

    //充值兑换比例
    public String getRechargeListUrl() {
        return getBaseUrl().concat("/nnb_rechagre_list.php");
    }

    public String getPayListUrl() {
        return getBaseUrl().concat("/pay_list.php");
    }

    //隐私协议/用户服务协议
    public String getAgreementUrl() {
        return getBaseUrl().concat("/agreement.php");
    }

    //发送日志
    public String getLogPushUrl() {
        return getBaseUrl().concat("/api/log_push.php");
    }

    public String getSdkCashUrl() {
        return getBaseUrl().concat("/api/sdk_cash.php");
    }

    //红点公告
    public String getDotStatusUrl() {
        return getBaseUrl().concat("/api/dot_status.php");
    }

    public String getReceiveActiveUrl() {
        return getBaseUrl().concat("/api/receive_active.php");
    }

    public String getCashListUrl() {
        return getBaseUrl().concat("/api/cash_list.php");
    }

    public String getActiveConfigUrl() {
        return getBaseUrl().concat("/api/active_config.php");
    }

    public String getApiUserInfoUrl() {
        return getBaseUrl().concat("/api/user_info.php");
    }

    public String getRedActiveUrl() {
        return getBaseUrl().concat("/api/red_active.php");
    }

    public String getOrdersUrl() {
        return getBaseUrl().concat("/orders.php");
    }

    //校验新公告
    public String getNewsStatusUrl() {
        return getBaseUrl().concat("/news.php?act=status");
    }

    public String getSmsCodeUrl() {
        return getBaseUrl().concat("/web_account.php?act=sms_code");
    }

    public String getNewsListUrl() {
        return getBaseUrl().concat("/news.php?act=list");
    }

    public String getValidateUrl() {
        return getBaseUrl().concat("/validate.php");
    }

    public String getGiftListUrl() {
        return getBaseUrl().concat("/api/gift_list.php");
    }

    public String getPayUrl() {
        return getBaseUrl().concat("/pay.php");
    }

    public String getProblemsUrl() {
        return getBaseUrl().concat("/problems.php?act=problems");
    }

    public String getNewsInfoUrl() {
        // Ends with "id=", so the caller must append the news id. For id 42 the result is
        // ".../news.php?act=info&id=42", and execute still inserts its parameter right after the
        // '?'.
        return getBaseUrl().concat("/news.php?act=info&id=");
    }

    public String getProblemAnswerUrl() {
        return getBaseUrl().concat("/problems.php?act=answer");
    }

    public String getMerchantUrl() {
        return getBaseUrl().concat("/nnb_merchant.php");
    }

    public String getMyGiftUrl() {
        return getBaseUrl().concat("/api/my_gift.php");
    }

    public String getVersionUrl() {
        return getBaseUrl().concat("/version.php");
    }

    public String getVerifyImgUrl() {
        return getBaseUrl().concat("/problems.php?act=verify_img");
    }

    public String getAccountSubmitUrl() {
        return getBaseUrl().concat("/feedback.php?act=account_submit");
    }

    public String getProblemSubmitUrl() {
        return getBaseUrl().concat("/feedback.php?act=problem_submit");
    }

    public String getAccountRetrieveUrl() {
        // Carries two fixed query parameters, act and target=1, and both stay after the parameter
        // that execute inserts.
        return getBaseUrl().concat("/feedback.php?act=account_retrieve&target=1");
    }

    public String getFeedbackUrl() {
        return getBaseUrl().concat("/feedback.php");
    }

    public String getVerifyOldIdCardUrl() {
        return getBaseUrl().concat("/web_account.php?act=verify_old_idcard");
    }

    public String getBindNewIdCardUrl() {
        return getBaseUrl().concat("/web_account.php?act=bind_new_idcard");
    }

    public String getNnbPayUrl() {
        return getBaseUrl().concat("/nnb_pay.php");
    }

    public String getNdPayUrl() {
        return getBaseUrl().concat("/nd_pay.php");
    }

    public String getNiuPayUrl() {
        return getBaseUrl().concat("/niu_pay.php");
    }

    public String getSecureOrderNiuUrl() {
        return getBaseUrl().concat("/niu_secure_order.php");
    }

    public String getWxOrderUrl() {
        return getBaseUrl().concat("/niu_wx_order.php");
    }

    public String getQpayOrderUrl() {
        return getBaseUrl().concat("/xz_qpay_pre_order.php");
    }

    //用户签到
    public String getRoleActivityUrl() {
        return getBaseUrl().concat("/api/roleActivity.php");
    }

    //角色升级
    public String getRoleUpUrl() {
        return getBaseUrl().concat("/api/roleUp.php");
    }

    public String getWxPreOrderUrl() {
        return getBaseUrl().concat("/xz_wx_pre_order.php");
    }

    public String getWxSignUrl() {
        return getBaseUrl().concat("/xz_wx_sign.php");
    }

    public String getBindWxUrl() {
        return getBaseUrl().concat("/api/bind_wx.php");
    }

    //未读消息
    public String getNoReadMsgUrl() {
        // Uses + rather than concat; for a non-null host string the result is the same.
        return getBaseUrl() + "/api/no_read_msg.php";
    }

    //游戏版本
    public String getChannelVerUrl() {
        return getBaseUrl().concat("/api/channel_ver.php");
    }

    /********** 统计服地址 **********/

    //数据统计
    public String getStatisticalUrl() {

        // Built on the statistics host from getStatUrl, so an empty statistics host again falls
        // back to the fixed address.
        return getStatUrl() + "/statistical";
    }

    //关键数据埋点
    public String getBuriedPointUrl() {
        return getStatUrl() + "/buriedPoint";
    }

    /********** 别名 **********/

    public String getBindWechatUrl() {
        // Each getter in this group returns exactly what its target getter returns, so changing a
        // path in the target changes the alias too.
        return getBindWxUrl();
    }

    public String getVerifyCodeCheckUrl() {
        return getPhoneVerifyUrl();
    }

    public String getRedBagInfoUrl() {
        return getRedActiveUrl();
    }

    public String getRedBagTaskListUrl() {
        return getActiveConfigUrl();
    }

    public String getWithdrawInfoUrl() {
        return getApiUserInfoUrl();
    }

    public String getWithdrawRecordsUrl() {
        return getCashListUrl();
    }

    public String getWithdrawUrl() {
        return getSdkCashUrl();
    }
}
