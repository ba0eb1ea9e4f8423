/*
 * Exposes methods to JavaScript running in a WebView and hands each call to one callback supplied
 * at construction. Every bridge method checks that callback for null first, so a helper built with
 * null turns every call from the page into a no-op. The three sdkRoleInfo overloads differ only in
 * how many arguments they take, and each forwards to the interface method with the same shape.
 */
package weltatra.superniu.web.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import weltatra.superniu.web.BaseSdkAct;

public class DemoH5GamJavascriptLocalObj {

    /**
     * Set only by the constructor; all bridge methods read it and forward through it.
     */
    private DemoH5GameJavascriptCallback mCallback;

    public DemoH5GamJavascriptLocalObj(DemoH5GameJavascriptCallback mCallback) {
        this.mCallback = mCallback;
    }

    @JavascriptInterface
    public void sdkLogin() {
        if (null != mCallback) {
            mCallback.sdkLogin();
        }
    }

    @JavascriptInterface
    public void sdkLogout() {
        if (null != mCallback) {
            mCallback.sdkLogout();
        }
    }

    @JavascriptInterface
    public void sdkPay(String serverId, String productId, int cash, int count, String roleId) {
        if (null != mCallback) {
            mCallback.sdkPay(serverId, productId, cash, count, roleId);
        }
    }

    @JavascriptInterface
    public void sendLog(String logs) {
        if (null != mCallback) {
            mCallback.sendLog(logs);
        }
    }

    @JavascriptInterface
    public void sdkRoleInfo(String roleId, String roleName, String level, String serverId, String serverName) {
        if (null != mCallback) {
            mCallback.sdkRoleInfo(roleId, roleName, level, serverId, serverName);
        }
    }

    @JavascriptInterface
    public void sdkExit() {
        if (null != mCallback) {
            mCallback.sdkExit();
        }
    }

    /**
     * The six-argument variant keeps power as the page's string and forwards it without
     * conversion, logging a fixed marker at error level.
     */
    @JavascriptInterface
    public void sdkRoleInfo(String roleId, String roleName, String level, String serverId, String serverName, String power) {
        if (null != mCallback) {
            Log.e("sdkRoleInfo", "long");
            mCallback.sdkRoleInfo(roleId, roleName, level, serverId, serverName, power);
        }
    }

    @JavascriptInterface
    public void sdkRoleInfo(String roleId, String roleName, String level, String serverId, String serverName, String cTime, String power) {
        if (null != mCallback) {
            Log.e("sdkRoleInfo", cTime + "  String   " + power);
            // power is a decimal long, e.g. "1234" becomes 1234L. Anything else, including null,
            // is passed on as 0 so the role is still reported.
            mCallback.sdkRoleInfo(roleId, roleName, level, serverId, serverName, cTime, BaseSdkAct.toNumber(power));
        }
    }

    /**
     * Implementations run on the WebView's JavaScript bridge thread, not the main thread, so any
     * UI work they do must be posted back to it.
     */
    public interface DemoH5GameJavascriptCallback {

        void sdkLogin();

        void sdkLogout();

        void sdkPay(String serverId, String productId, int cash, int count, String roleId);

        void sendLog(String logs);

        void sdkRoleInfo(String roleId, String roleName, String level, String serverId, String serverName);

        void sdkRoleInfo(String roleId, String roleName, String level, String serverId, String serverName, String power);

        void sdkRoleInfo(String roleId, String roleName, String level, String serverId, String serverName, String cTime, long power);

        void sdkExit();
    }
}
