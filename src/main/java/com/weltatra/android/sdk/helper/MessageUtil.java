/*
 * Overloads that take a Message from the handler's pool and queue it on that same handler, so the
 * work runs on the thread that owns its Looper. The int and Object forms set what, arg1 and obj,
 * with arg1 0 and obj null when they are not given. The String form carries its two values in a
 * Bundle instead.
 */
package com.weltatra.android.sdk.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Handler 消息发送
 */
public class MessageUtil {

    public static void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, 0, null);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        sendMessage(handler, what, 0, obj);
    }

    public static void sendMessage(Handler handler, int what, int arg1, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * 两个字符串参数放入 Bundle 的 "param1"、"param2"
     */
    public static void sendMessage(Handler handler, int what, String param1, String param2) {
        // arg1 and obj keep their defaults here, so receivers must read getData() to get the
        // strings.
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("param1", param1);
        data.putString("param2", param2);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public static void sendEmptyMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Identical to sendEmptyMessage: both queue a Message with only what set.
     */
    public static void sendWhat(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }
}
