/*
 * Process-wide holder of SDK state, reached through getInstance: app parameters and switches,
 * payment flags, the logged-in user and the current role. Fields are plain stored values with no
 * persistence, except getDeviceId, which reads preferences on each call. clearUser wipes only the
 * user fields. recreate calls clearUser and also clears verification, goods name and role, while
 * keeping app parameters, channel, session and switches. Several setters are second names that
 * write the same field.
 */
package weltatra.superniu.android.niusdklib.config;

import com.weltatra.android.sdk.helper.PrefsHelper;

/**
 * SDK 运行状态（单例）：应用参数、登录用户、角色、支付开关与调试开关。
 * WeltatraSuper/WeltatraChannelHelper 直接读写；NiuSuperSdkHelper 通过 NiuSuperRequest.getInstance() 读写同一份。
 */
public class SdkConfig {
    /**
     * Created lazily on the first getInstance call and shared by every caller after that.
     */
    private static SdkConfig instance;

    // 应用参数
    private int appId;
    private String appKey;
    /**
     * productCode and channelId start empty, while the other strings start null.
     */
    private String productCode = "";
    private String channelId = "";
    private String channelUserId = "";
    private String sessionId;
    private int orientation;
    private String gameId;
    private boolean superSdk;
    private boolean logEnabled;

    // 支付
    private boolean payAvailable;
    private boolean payRestricted;
    private String goodsName;

    // 登录用户
    private boolean verified;
    private String userId;
    private String token;
    private String userName;
    private boolean guest;
    private int cert;
    private int userAge;

    // 角色
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * 清除登录用户（登出上报之后）
     */
    public static void clearUser() {
        // guest, cert and userAge go back to false and 0; verification and role are kept until
        // recreate.
        SdkConfig c = getInstance();
        c.userId = null;
        c.token = null;
        c.userName = null;
        c.guest = false;
        c.cert = 0;
        c.userAge = 0;
    }

    /**
     * 注销后重建会话：清除用户、角色与验证状态，应用参数与开关保留
     */
    public static void recreate() {
        // Clearing the user first means recreate always includes everything clearUser resets.
        clearUser();
        SdkConfig c = getInstance();
        c.verified = false;
        c.goodsName = null;
        c.roleId = null;
        c.roleName = null;
        c.roleLevel = null;
        c.serverId = null;
        c.serverName = null;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 产品标识："nnwl"（WeltatraSuper）或 "nnsuper"（NiuSuperSdkHelper 的 sdk 类型）
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Writes productCode, the value getProductCode returns.
     */
    public void setSdkType(String sdkType) {
        this.productCode = sdkType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    /**
     * 设备标识：WeltatraSuper 取得的 MIIT 设备 id（偏好 "NNGAME_MIIT_MDID"）
     */
    public String getDeviceId() {
        // Read from preferences on each call and empty when nothing was stored; this class keeps
        // no copy.
        return PrefsHelper.getInstance().getString("NNGAME_MIIT_MDID", "");
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 账号验证地址的查询参数
     */
    public String getQuerySuffix() {
        // The app id as decimal text; for example, 1001 gives "1001".
        return String.valueOf(appId);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setSuperSdk(boolean superSdk) {
        this.superSdk = superSdk;
    }

    public boolean isSuperSdk() {
        return superSdk;
    }

    /**
     * 调试模式：打开 SDK 日志
     */
    public void setDebug(Boolean debug) {
        // Same effect as setLogEnabled, so null counts as false.
        setLogEnabled(debug);
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(Boolean logEnabled) {
        // Boolean.TRUE.equals turns null into false instead of failing on unboxing.
        this.logEnabled = Boolean.TRUE.equals(logEnabled);
    }

    /**
     * 支付开关（is_pay 接口结果）
     */
    public boolean isPayAvailable() {
        return payAvailable;
    }

    public void setPayAvailable(boolean payAvailable) {
        this.payAvailable = payAvailable;
    }

    public void setVoucherAvailable(boolean available) {
        // Second name that writes payAvailable.
        setPayAvailable(available);
    }

    public void setPayRestricted(boolean payRestricted) {
        this.payRestricted = payRestricted;
    }

    public void setVoucherCheckEnabled(boolean enabled) {
        // Second name that writes payRestricted.
        setPayRestricted(enabled);
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Writes userId, the value getUserId returns.
     */
    public void setUid(String uid) {
        this.userId = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * 实名状态：1 已实名
     */
    public int getCert() {
        return cert;
    }

    public void setCert(int cert) {
        this.cert = cert;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
