/*
 * Holds the result code and desc text common to the response models. Each subclass calls
 * super.parseJson and super.toJson before handling its own keys.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础返回参数
 */
public class BaseResponse extends BaseModel{
    public int result;
    public String desc;

    public BaseResponse() {

    }

    public BaseResponse(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    /**
     * Malformed text is caught and printed, leaving result 0 and desc null, which makes isSuccess
     * false.
     */
    public BaseResponse(String string) {
        try {
            parseJson(new JSONObject(string));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDesc() {
        return desc;
    }

    public void parseJson(JSONObject json) {
        if (CommonUtils.isNotEmpty(json)) {
            this.result = json.optInt("result");
            this.desc = json.optString("desc");
        }
    }


    public int getResult() {
        return result;
    }

    /**
     * getCode and getMessage are aliases for result and desc.
     */
    public int getCode() {
        return getResult();
    }

    public String getMessage() {
        return getDesc();
    }

    /**
     * Only result 1 counts as success; a missing result reads as 0 through optInt and fails.
     */
    public boolean isSuccess() {
        if (getResult() == 1) {
            return true;
        }
        return false;
    }

    public JSONObject toJson() {
        JSONObject userinfo = new JSONObject();
        try {
            userinfo.put("result", result).
                    put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userinfo;
    }

    public BaseResponse(int result, String desc) {
        this.result = result;
        this.desc = desc;
    }


}
