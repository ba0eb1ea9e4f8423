/*
 * Parses a status response with error, status, desc and data strings plus a pay state. The data
 * field is exposed twice, through getData and getSignData.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusInfo extends BaseResponse {
  public String error = ""; //错误节点
  public String status = ""; //充值状态
  public String desc = ""; //提示语
  public String data = ""; // 数据
  public String payState = ""; //支付状态，"1" 为已支付

  public StatusInfo(JSONObject info) {
    parseJson(info);
  }

  public String getData() {
    return data;
  }

  /**
   * Overrides the base getDesc, so callers holding a BaseResponse reference get this class's
   * "desc" value.
   */
  @Override public String getDesc() {
    return desc;
  }

  public String getError() {
    return error;
  }

  public String getStatus() {
    return status;
  }

  @Override public void parseJson(JSONObject info) {
    super.parseJson(info);
    if (CommonUtils.isNotEmpty(info)) {
      try {
        desc = info.optString("desc");
        error = info.optString("error");
        status = info.optString("status");
        data = info.optString("data");
        // payState is read from the "success" key, not from a key named after the field.
        payState = info.optString("success");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override public JSONObject toJson() {
    JSONObject json = super.toJson();
    try {
      json.put("desc", desc);
      json.put("error", error);
      json.put("status", status);
      json.put("data", data);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Returns the same value as getData; both read the one data field.
   */
  public String getSignData() {
    return data;
  }

  public String getPayState() {
    return payState;
  }
}
