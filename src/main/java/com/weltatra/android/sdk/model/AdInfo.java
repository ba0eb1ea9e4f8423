/*
 * Builds an ad from JSON, reading its image and target url once in the constructor.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;
import org.json.JSONObject;

/**
 * 广告信息
 */
public class AdInfo extends BaseModel {
    public String url;
    public String img;

    public AdInfo(JSONObject jsonObject) {
        parseJson(jsonObject);
    }


    public String getImg() {
        return img;
    }

    public void parseJson(JSONObject json) {
        if (CommonUtils.isNotEmpty(json)) {

            json.optInt("type");
            // Both fields stay null if the isNotEmpty guard rejects json; otherwise a missing key
            // yields optString's empty string.
            this.img = json.optString("img");
            this.url = json.optString("url");

        }
    }

    public String getUrl() {
        return url;
    }
}
