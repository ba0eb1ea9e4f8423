/*
 * An immutable holder for an H5 game's app id, key, screen value and auto-login flag, all set once
 * in the constructor.
 */
package weltatra.superniu.web.bean;

/**
 * H5游戏的应用信息：appId、appKey、横竖屏、是否自动登录
 */
public class AppInfoBean {
    private int appId;
    private String appKey;
    private int appScreen;
    /**
     * This is a boxed Boolean, so it can be null; unboxing a null getAutoLogin result into a
     * boolean throws NullPointerException.
     */
    private Boolean autoLogin;

    public AppInfoBean(int appId, String appKey, int appScreen, Boolean autoLogin) {
        this.appId = appId;
        this.appKey = appKey;
        this.appScreen = appScreen;
        this.autoLogin = autoLogin;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getAppScreen() {
        return appScreen;
    }

    public Boolean getAutoLogin() {
        return autoLogin;
    }
}
