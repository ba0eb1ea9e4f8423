/*
 * Holds three server base addresses in a lazily created singleton and builds each endpoint URL by
 * appending a fixed path to one of them. Each host getter returns a built-in default while its
 * field is empty, so a setter is needed only to override a host, and setting an empty string
 * brings the default back. Because endpoint getters read the host on every call, a host set later
 * applies to every URL built afterwards.
 */
package weltatra.superniu.android.sdk.net;

import weltatra.superniu.android.sdk.util.CommonUtil;

public class UrlConfig {
    private static UrlConfig instance;

    public static UrlConfig getInstance() {
        if (CommonUtil.isNull(instance)) {
            instance = new UrlConfig();
        }
        return instance;
    }

    private String sdkHost = "";

    private String insHost = "";

    private String sdkrHost = "";

    public String getSdkHost() {
        if (CommonUtil.isEmpty(sdkHost)) {
            return "https://sdk.gamesdk.example";
        }
        return sdkHost;
    }

    public void setSdkHost(String sdkHost) {
        this.sdkHost = sdkHost;
    }

    public String getInsHost() {
        if (CommonUtil.isEmpty(insHost)) {
            return "https://ins.gamesdk.example";
        }
        return insHost;
    }

    public void setInsHost(String insHost) {
        this.insHost = insHost;
    }

    public String getSdkrHost() {
        if (CommonUtil.isEmpty(sdkrHost)) {
            return "https://sdkr.gamesdk.example";
        }
        return sdkrHost;
    }

    public void setSdkrHost(String sdkrHost) {
        this.sdkrHost = sdkrHost;
    }

    /**
     * Version check and payment endpoints use the ins host, login and verify use the sdk host, and
     * the reports and is_pay use the sdkr host.
     */
    public String getVersionCheckUrl() {
        return getInsHost().concat("/s_version.php");
    }

    public String getUserLoginUrl() {
        return getSdkHost().concat("/user/dologin");
    }

    public String getDeviceUrl() {
        return getSdkrHost().concat("/super/device");
    }

    public String getRoleUrl() {
        return getSdkrHost().concat("/super/role");
    }

    public String getSuperLoginUrl() {
        return getSdkrHost().concat("/super/login");
    }

    public String getSuperLogoutUrl() {
        return getSdkrHost().concat("/super/logout");
    }

    public String getIsPayUrl() {
        return getSdkrHost().concat("/super/is_pay");
    }

    public String getPayUrl() {
        return getInsHost().concat("/super_pay.php");
    }

    public String getSecureOrderUrl() {
        return getInsHost().concat("/super_secure_order.php");
    }

    public String getPayOrderUrl() {
        return getInsHost().concat("/super_pay_order.php");
    }

    public String getCrashUrl() {
        return getSdkrHost().concat("/super/crash");
    }

    public String getUserVerifyUrl() {
        return getSdkHost().concat("/super/verify");
    }
}
