/*
 * Carries a signed-in player's id, token, nickname, avatar URL, real-name flag and age, all filled
 * at once by the constructor and read back through getters.
 */
package com.weltatra.android.sdk.extra;

/**
 * 用户信息
 */
public class WeltatraGameUserInfo {
    public String userId;//用户id
    public String userToken;//用户token
    public String nickName;//用户昵称
    public String avatarurl;//用户头像
    /**
     * verify and userAge have no setters, so after construction they change only through their
     * public fields.
     */
    public boolean verify;//是否实名认证
    public int userAge;//用户年龄

    /**
     * 用户信息
     */
    public WeltatraGameUserInfo(String userId, String userToken, String nickName, String avatarurl, boolean verify, int userAge) {
        this.userId = userId;
        this.userToken = userToken;
        this.nickName = nickName;
        this.avatarurl = avatarurl;
        this.verify = verify;
        this.userAge = userAge;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUserAge() {
        return userAge;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
