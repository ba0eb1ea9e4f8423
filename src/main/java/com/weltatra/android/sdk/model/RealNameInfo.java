/*
 * Parses a real-name response, adding an id number and a name to the base response fields; isValid
 * is just the base success check.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameInfo extends BaseResponse {
  /**
   * These fields have no initializer, so both stay null when parseJson skips its input; toJson
   * then puts null, which org.json treats as removing the key.
   */
  public String idNumber;
  public String name;

  public RealNameInfo(JSONObject info) {
    parseJson(info);
  }

  @Override public void parseJson(JSONObject info) {
    super.parseJson(info);
    if (CommonUtils.isNotEmpty(info)) {
      idNumber = info.optString("id_number");
      name = info.optString("name");
    }
  }

  @Override public JSONObject toJson() {
    JSONObject json = super.toJson();
    try {
      json.put("id_number", idNumber);
      json.put("name", name);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public String getIdNumber() {
    return idNumber;
  }

  public String getName() {
    return name;
  }

  public boolean isValid() {
    return isSuccess();
  }
}
