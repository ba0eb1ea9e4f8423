/*
 * Pairs each tracked step of the notice, login, registration, identity check, SMS, agreement,
 * phone binding and role creation flow with a fixed text label. Each constant passes one of the
 * private string constants declared at the bottom to the constructor. getLabel returns that label.
 */
package com.weltatra.android.sdk.config;

public enum StatEvent {

    /**
     * 打开登录时公告弹窗
     */
    OPEN_NOTICE(StatEvent.OPEN_NOTICE_s),
    /**
     * 关闭登录时公告弹窗
     */
    CLOSE_NOTICE(StatEvent.CLOSE_NOTICE_s),
    /**
     * 打开登录窗口
     */
    OPEN_LOGIN(StatEvent.OPEN_LOGIN_s),
    /**
     * 点账号密码登录
     */
    CLICK_LOGIN_ACCOUNT(StatEvent.CLICK_LOGIN_ACCOUNT_s),
    /**
     * 点账号密码注册
     */
    CLICK_ACCOUNT_REGISTER(StatEvent.CLICK_ACCOUNT_REGISTER_s),
    /**
     * Each argument reads a string declared below through the qualified StatEvent. name, which
     * Java accepts where a bare forward reference would not compile. For instance, CLICK_LOGIN_TEL
     * carries "ClickLoginTel".
     */
    CLICK_LOGIN_TEL(StatEvent.CLICK_LOGIN_TEL_s),
    CLICK_LOGIN_FAST(StatEvent.CLICK_LOGIN_FAST_s),
    REGISTER_SUC_FAST(StatEvent.REGISTER_SUC_FAST_s),
    REGISTER_FAST_LOGIN(StatEvent.REGISTER_FAST_LOGIN_s),
    REGISTER_SUC_TEL(StatEvent.REGISTER_SUC_TEL_s),
    REGISTER_SUC_ACCOUNT(StatEvent.REGISTER_SUC_ACCOUNT_s),
    /**
     * 打开认证窗口
     */
    AUTH_ID_OPEN(StatEvent.AUTH_ID_OPEN_s),
    /**
     * 关闭认证窗口
     */
    AUTH_ID_CLOSE(StatEvent.AUTH_ID_CLOSE_s),
    /**
     * 认证成功
     */
    AUTH_ID_SUC(StatEvent.AUTH_ID_SUC_s),
    /**
     * 认证失败
     */
    AUTH_ID_FAIL(StatEvent.AUTH_ID_FAIL_s),
    /**
     * 认证为小孩
     */
    AUTH_ID_CHILD(StatEvent.AUTH_ID_CHILD_s),
    /**
     * 手机验证码登录发送验证码
     */
    SEND_SMS_LOGIN_TEL(StatEvent.SEND_SMS_LOGIN_TEL_s),
    /**
     * 手机验证码注册发送验证码
     */
    SEND_SMS_ACCOUNT_REGISTER(StatEvent.SEND_SMS_ACCOUNT_REGISTER_s),
    /**
     * 打开用户协议
     */
    OPEN_USER_AGREE(StatEvent.OPEN_USER_AGREE_s),
    OPEN_BIND_TEL(StatEvent.OPEN_BIND_TEL_s),
    /**
     * 创建角色
     */
    CREATE_ROLE(StatEvent.CREATE_ROLE_s);

    /**
     * Public and not final, so assigning it changes that constant's label for every later getLabel
     * call.
     */
    public String label = "";

    StatEvent(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * These must stay compile-time constant strings. Their values are inlined where the enum
     * constants above are built, whereas a label computed at run time would still be null at that
     * point.
     */
    private static final String CREATE_ROLE_s = "CreateRole";
    private static final String OPEN_BIND_TEL_s = "OpenBindTel";
    private static final String OPEN_USER_AGREE_s = "OpenUserAgree";
    private static final String OPEN_NOTICE_s = "OpenNotice";
    private static final String CLOSE_NOTICE_s = "CloseNotice";
    private static final String OPEN_LOGIN_s = "OpenLogin";
    private static final String CLICK_LOGIN_ACCOUNT_s = "ClickLoginAccount";
    private static final String CLICK_ACCOUNT_REGISTER_s = "ClickAccountRegister";
    private static final String CLICK_LOGIN_TEL_s = "ClickLoginTel";
    private static final String CLICK_LOGIN_FAST_s = "ClickLoginFast";
    private static final String REGISTER_SUC_FAST_s = "RegisterSucFast";
    private static final String REGISTER_FAST_LOGIN_s = "RegisterFastLogin";
    private static final String REGISTER_SUC_TEL_s = "RegisterSucTel";
    private static final String REGISTER_SUC_ACCOUNT_s = "RegisterSucAccount";
    private static final String AUTH_ID_OPEN_s = "AuthIdOpen";
    private static final String AUTH_ID_CLOSE_s = "AuthIdClose";
    private static final String AUTH_ID_SUC_s = "AuthIdSuc";
    private static final String AUTH_ID_FAIL_s = "AuthIdFail";
    private static final String AUTH_ID_CHILD_s = "AuthIdChild";
    private static final String SEND_SMS_LOGIN_TEL_s = "SendSmsLoginTel";
    private static final String SEND_SMS_ACCOUNT_REGISTER_s = "SendSmsAccountRegister";
}
