/*
 * A lazily created singleton that forwards account reads and writes. The nickname is the
 * UserSession singleton's current user name. Completing a UserInfo is passed to
 * WeltatraGameNavigator, and saving one is passed to UserSession.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.WeltatraGameNavigator;
import com.weltatra.android.sdk.model.UserInfo;
import com.weltatra.android.sdk.model.UserSession;

/**
 * 当前账号信息的读取与保存
 */
public class UserInfoManager {
    /**
     * Public and mutable, so outside code can replace or reset it; getInstance only fills it while
     * it is null.
     */
    public static UserInfoManager instance;

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public String getNickname() {
        return UserSession.getInstance().getCurrentUserName();
    }

    /**
     * 用已保存的同一账号补全标志和密码
     */
    public void updateUserInfo(UserInfo userInfo) {
        WeltatraGameNavigator.applySavedUserInfo(userInfo);
    }

    /**
     * 设为当前账号并保存到账号列表和最近登录
     */
    public void saveLoginInfo(UserInfo userInfo) {
        UserSession.getInstance().switchAccount(userInfo);
    }
}
