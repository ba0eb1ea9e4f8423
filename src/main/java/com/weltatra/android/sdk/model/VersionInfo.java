/*
 * Reads a version check reply: publisher, update flag and channel on top of result and desc.
 * toJson writes the same three keys back.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级信息
 */
public class VersionInfo extends BaseResponse {
    public int publisher;
    public int isUpdate;
    public String channel;



    public VersionInfo(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (CommonUtils.isNotEmpty(json)) {
            this.publisher = json.optInt("publisher");
            // isUpdate is exposed only as a public field; a missing key reads as 0.
            this.isUpdate = json.optInt("isupdate");
            this.channel = json.optString("channel");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("publisher", publisher);
            json.put("isupdate", isUpdate);
            json.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * True only for publisher 1; 0, 2 or a missing key give false.
     */
    public boolean isPublisher() {
        return publisher == 1;
    }



}
