/*
 * Stand-in for the ByteDance AppLog SDK's com.bytedance.applog.InitConfig (not that SDK; no registry serves it).
 * It only keeps the settings it is given; nothing is sent anywhere.
 */
package com.bytedance.applog;

public class InitConfig {

    final String appId;
    final String channel;
    int uriConfig;
    boolean enablePlay;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }
}
