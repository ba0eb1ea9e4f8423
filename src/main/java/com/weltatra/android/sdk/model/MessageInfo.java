/*
 * Models a message notice reply: on top of result and desc it reads counts, ids, content and
 * display flags from snake_case keys. toJson writes them back under the same keys, so its output
 * can be fed back into the constructor.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息信息
 */
public class MessageInfo extends BaseResponse {

    public int num;
    public String timestamp;
    /**
     * These zero defaults are what remain when the isNotEmpty guard skips parsing; absent keys
     * also read as 0 through optInt.
     */
    public int isShow = 0;
    public int msgId = 0;
    public int kefuNum = 0;
    public String content;
    public int giftNum = 0;
    public int giftRed = 0;
    public int dotShow = 0;
    public MessageInfo(JSONObject jsonObject) {
        parseJson(jsonObject);
    }


    @Override
    public void parseJson(JSONObject json) {
        // Reads result and desc first, so isSuccess and getFallbackContent work on the same
        // object.
        super.parseJson(json);
        if (CommonUtils.isNotEmpty(json)) {
            this.num = json.optInt("num");
            this.timestamp = json.optString("timestamp");
            this.isShow = json.optInt("is_show");
            this.msgId = json.optInt("msg_id");
            kefuNum = json.optInt("kefu_num");
            content = json.optString("content");
            giftNum = json.optInt("gift_num");
            giftRed = json.optInt("gift_red");
            dotShow = json.optInt("dot_show");
        }
    }

    @Override
    public JSONObject toJson() {
        // Starts from the base object holding result and desc, then adds this class's nine keys.
        JSONObject json = super.toJson();
        try {
            json.put("num", num);
            json.put("timestamp", timestamp);
            json.put("is_show", isShow);
            json.put("msg_id", msgId);
            json.put("kefu_num", kefuNum);
            json.put("content", content);
            json.put("gift_num", giftNum);
            json.put("gift_red", giftRed);
            json.put("dot_show", dotShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getContent() {
        return content;
    }

    public int getDotShow() {
        return dotShow;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public int getGiftRed() {
        return giftRed;
    }

    public int getIsShow() {
        return isShow;
    }

    public int getKefuNum() {
        return kefuNum;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getNum() {
        return num;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Returns desc, not content; the two come from different keys.
     */
    public String getFallbackContent() {
        return getDesc();
    }
}
