/*
 * Gives callers the logged-in user's channel, id, token, nickname, age and verification state.
 * Each getter reads SdkConfig.getInstance() on every call, so nothing is cached here and the
 * values always match SdkConfig's current state.
 */
package weltatra.superniu.android.sdk.open;

import weltatra.superniu.android.niusdklib.config.SdkConfig;

/**
 * 当前登录用户（读 SdkConfig，新建的对象与 getInstance() 读到的相同）
 */
public class NiuSuperUserInfo {
    private static NiuSuperUserInfo instance;

    public static NiuSuperUserInfo getInstance() {
        if (instance == null) {
            instance = new NiuSuperUserInfo();
        }
        return instance;
    }

    public String getChannel() {
        return SdkConfig.getInstance().getChannelId();
    }

    public String getUserId() {
        return SdkConfig.getInstance().getUserId();
    }

    public String getUserToken() {
        return SdkConfig.getInstance().getToken();
    }

    public String getNickName() {
        return SdkConfig.getInstance().getUserName();
    }

    public int getUserAge() {
        return SdkConfig.getInstance().getUserAge();
    }

    public boolean isIdVerify() {
        // Only a cert value of exactly 1 counts as verified; 0 or any other value gives false.
        return SdkConfig.getInstance().getCert() == 1;
    }
}
