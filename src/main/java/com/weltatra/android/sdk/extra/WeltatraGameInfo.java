/*
 * Holds the app identity handed around the SDK: an Android Context, a numeric app id, an app key,
 * a company code and a channel name. These are public mutable fields with matching getters and
 * setters.
 */
package com.weltatra.android.sdk.extra;

import android.content.Context;

/**
 * 游戏信息
 */
public class WeltatraGameInfo {
    /**
     * Exposed through getCtx and setCtx rather than getContext; the object keeps a direct
     * reference to whichever Context was set.
     */
    public Context context;
    public int appId;
    public String appKey;
    public int appCompany;
    public String channel;

    public int getAppCompany() {
        return appCompany;
    }

    public void setAppCompany(int appCompany) {
        this.appCompany = appCompany;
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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Context getCtx() {
        return context;
    }

    public void setCtx(Context ctx) {
        this.context = ctx;
    }
}
