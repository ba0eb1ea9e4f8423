/*
 * Account API user data, built by handing the JSON object unchanged to the UserInfo constructor.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.model.UserInfo;

import org.json.JSONObject;

/**
 * 账号接口返回的用户数据
 */
public class ResponseData extends UserInfo {

    public ResponseData(JSONObject jsonObject) {
        super(jsonObject);
    }
}
