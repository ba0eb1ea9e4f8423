package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update details read from the "data" object of InitInfo when type is "2". Fields stay null if
 * parseJson gets nothing past the isNotEmpty check.
 */
public class UpdateInfo extends BaseModel {
  public String content;
  public String title;
  public String url;
  public String forceUpdate;

  public UpdateInfo(JSONObject info) {
    parseJson(info);
  }

  public String getContent() {
    return content;
  }

  @Override public void parseJson(JSONObject info) {
    if (CommonUtils.isNotEmpty(info)) {
      content = info.optString("content");
      title = info.optString("title");
      url = info.optString("url");
      // The key is all lowercase "forceupdate", unlike the field.
      forceUpdate = info.optString("forceupdate");
      String appver = info.optString("appver");
    }
  }

  /** The "data" object that parseJson reads. */
  public JSONObject toJson() throws JSONException {
    return new JSONObject().put("content", content).put("title", title).put("url", url).put("forceupdate", forceUpdate);
  }

  public String getForceUpdate() {
    return forceUpdate;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }
}
