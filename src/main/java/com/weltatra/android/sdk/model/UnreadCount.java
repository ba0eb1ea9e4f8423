/*
 * Reads the unread message total from a reply whose data key holds nested JSON text.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;
import org.json.JSONObject;

/**
 * 未读消息总数
 */
public class UnreadCount extends BaseResponse {
    public int unreadMsgNum = 0;

    public UnreadCount(JSONObject jsonObject) {
        parseJson(jsonObject);
    }


    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (CommonUtils.isNotEmpty(json)) {
            try {
                // A missing or unparsable data value throws, is caught and printed, and leaves
                // unreadMsgNum at 0; result and desc are already set by then.
                JSONObject data = new JSONObject(json.getString("data"));
                this.unreadMsgNum = data.optInt("noReadMsgNum");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public int getUnreadMsgNum() {
        return unreadMsgNum;
    }
}
