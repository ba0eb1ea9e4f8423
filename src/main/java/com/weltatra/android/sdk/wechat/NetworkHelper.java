/*
 * Runs a GET on a new background thread, reads the whole body as UTF-8 text and posts it to the
 * given Handler. The Message carries the caller's what code, with the text under the Bundle key
 * "result". resolveHost runs first and may replace the default API host with one set in the app's
 * meta-data.
 */
package com.weltatra.android.sdk.wechat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weltatra.android.sdk.helper.CommonUtils;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信开放接口请求：后台 GET，结果文本以 Bundle "result" 发给 handler。
 * 接口地址取 meta-data WELTATRA_WXAPI_HOST，未配置时为微信的地址。
 */
public class NetworkHelper {

    public static final String WX_API_HOST = "https://api.weixin.qq.com";

    public static void request(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty on any failure, so the handler always gets a message and sees an
                // empty result for errors.
                String result = "";
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(resolveHost(url)).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    result = out.toString("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Built after the connection is closed; the handler runs the message on its own
                // looper thread.
                Message msg = handler.obtainMessage(what);
                Bundle data = new Bundle();
                data.putString("result", result);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    public static String resolveHost(String url) {
        String host = ActivityHelper.getMetaData(ActivityHelper.getGlobalApplicationContext(), "WELTATRA_WXAPI_HOST");
        // Only urls that begin with WX_API_HOST are rewritten: the prefix is replaced and the path
        // and query are kept. Other urls, or a missing meta-data value, pass through unchanged.
        if (CommonUtils.isNotEmpty(host) && url.startsWith(WX_API_HOST)) {
            return host + url.substring(WX_API_HOST.length());
        }
        return url;
    }
}
