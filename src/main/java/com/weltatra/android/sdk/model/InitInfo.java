/*
 * Models the init response. The constructor runs parseJson, which lets BaseResponse read its part
 * first and then copies the init switches, counters and contact field from snake_case keys. It
 * builds a nested UpdateInfo only when type is "2". toJson writes the same keys back on top of the
 * base JSON, and isSuccess judges the response by the base result code.
 */
package com.weltatra.android.sdk.model;

import java.util.ArrayList;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitInfo extends BaseResponse {
  public String type; // 类型，2为应用升级
  public String extra;
  public String isNotice; // 是否弹出游戏公告
  public ArrayList<Object> items;
  public UpdateInfo data;
  /**
   * These defaults survive only when info fails the isNotEmpty check. Otherwise optString replaces
   * them, with "" for absent keys.
   */
  public String autonym = "0";  // 实名验证开关
  public String isWeb = "1";  // 充值页面选择
  public String tgVerify = "0"; // 论坛登录验证开关
  public String qq = "";  // QQ号码
  public int roleLevel = 0; // 玩家等级
  public int checkTime = 0; // 检测时长
  public int timeMeter = 0; // 计时
  
  public InitInfo(JSONObject info) {
    parseJson(info);
  }

  @Override public void parseJson(JSONObject info) {
    // Runs before the emptiness check, so the base class receives even a null or empty info.
    super.parseJson(info);
    if (CommonUtils.isNotEmpty(info)) {
      type = info.optString("type");
      isNotice = info.optString("is_notice");
      autonym = info.optString("autonym");
      isWeb = info.optString("is_web");
      try {
        // getString throws when "qq" is absent, which leaves qq at "".
        qq = info.getString("qq");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // optInt yields 0 for absent or non-numeric values.
      roleLevel = info.optInt("role_level");
      checkTime = info.optInt("check_time");
      timeMeter = info.optInt("time_meter");
      tgVerify = info.optString("tg_verify");

      // data is filled only for type "2". If that nested object is missing, data stays null.
      if ("2".equals(type)) {
        try {
          // For {"type":"2","data":{...}} this builds an UpdateInfo. A "data" value that is not an
          // object also throws here and is only logged.
          data = new UpdateInfo(info.getJSONObject("data"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Success here means getResult() equals 1.
   */
  @Override public boolean isSuccess() {
    return getResult() == 1;
  }

  /**
   * Fields still null, such as type when nothing was parsed, are left out, because put with a null
   * value stores no key.
   */
  @Override public JSONObject toJson() {
    // Builds on the object returned by BaseResponse.toJson, so base keys and these keys end up in
    // one JSONObject, named as parseJson reads them.
    JSONObject json = super.toJson();
    try {
      json.put("type", type);
      json.put("is_notice", isNotice);
      json.put("autonym", autonym);
      json.put("is_web", isWeb);
      json.put("qq", qq);
      json.put("role_level", roleLevel);
      json.put("check_time", checkTime);
      json.put("time_meter", timeMeter);
      json.put("tg_verify", tgVerify);
      // data is written only under the same type "2" rule that parseJson uses, so a type "1"
      // object never emits data, even if data was set directly.
      if ("2".equals(type) && data != null) json.put("data", data.toJson());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public String getAutonym() {
    return autonym;
  }

  public int getCheckTime() {
    return checkTime;
  }

  public String getIsNotice() {
    return isNotice;
  }

  public String getIsWeb() {
    return isWeb;
  }

  public String getExtra() {
    return extra;
  }

  public ArrayList<Object> getItems() {
    return items;
  }

  public String getQq() {
    return qq;
  }

  public int getRoleLevel() {
    return roleLevel;
  }

  public String getTgVerify() {
    return tgVerify;
  }

  public int getTimeMeter() {
    return timeMeter;
  }

  public String getType() {
    return type;
  }

  public UpdateInfo getData() {
    return data;
  }
}
