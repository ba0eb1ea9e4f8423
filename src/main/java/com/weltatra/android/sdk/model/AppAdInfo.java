/*
 * Holds one app advertisement read from a JSON object. The constructor hands the object straight
 * to parseJson, which copies each known key into a public String field, and the getters return
 * those fields unchanged. Every field is a String, including flags such as isShow and times such
 * as showTime, so callers compare or parse the text themselves.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONObject;

/**
 * Extends BaseModel, so parseJson has no base step here. Fields stay null until an object passes
 * the isNotEmpty check, and this class has no toJson.
 */
public class AppAdInfo extends BaseModel {
  public String icon;
  public String isShow;
  public String downloadUrl;
  public String apkPackName;
  public String appName;
  public String title;
  public String showTime;
  public String result;
  public String content;

  public AppAdInfo(JSONObject info) {
    parseJson(info);
  }

  public String getApkPackName() {
    return apkPackName;
  }

  /**
   * Keys are camelCase as sent. An absent key gives "" rather than null.
   */
  @Override public void parseJson(JSONObject info) {
    // Once the object passes this check, every field ends up non-null, because optString returns
    // "" for a missing key and the text form of non-string values, e.g. "showTime": 5 gives "5".
    if (CommonUtils.isNotEmpty(info)) {
      result = info.optString("result");
      String desc = info.optString("desc");
      showTime = info.optString("showTime");
      appName = info.optString("appName");
      downloadUrl = info.optString("downloadUrl");
      apkPackName = info.optString("apkPackName");
      title = info.optString("title");
      String nextRequest = info.optString("nextRequest");
      String optionName = info.optString("optionName");
      icon = info.optString("icon");
      isShow = info.optString("isShow");
      content = info.optString("content");
    }
  }

  public String getAppName() {
    return appName;
  }

  public String getContent() {
    return content;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getIcon() {
    return icon;
  }

  public String getIsShow() {
    return isShow;
  }

  public String getResult() {
    return result;
  }

  public String getShowTime() {
    return showTime;
  }

  public String getTitle() {
    return title;
  }
}
