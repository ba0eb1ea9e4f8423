/*
 * Keeps the record list as raw JSON text and turns it into RecordItem objects only when getRecords
 * is called.
 */
package com.weltatra.android.sdk.model;

import java.util.ArrayList;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListInfo extends BaseResponse {
  public String data = ""; //红包记录

  public RecordListInfo(JSONObject info) {
    parseJson(info);
  }

  @Override public void parseJson(JSONObject info) {
    super.parseJson(info);
    if (CommonUtils.isNotEmpty(info)) {
      data = info.optString("data");
    }
  }

  @Override public JSONObject toJson() {
    JSONObject json = super.toJson();
    try {
      json.put("data", data);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Reparses data on each call. If data is not a JSON array, for example the default "", the
   * JSONException is caught and an empty list is returned. If element 2 of 3 is not an object,
   * only the first item is kept.
   */
  public ArrayList<RecordItem> getRecords() {
    ArrayList<RecordItem> list = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(data);
      if (CommonUtils.isNotEmpty(array)) {
        for (int i = 0; i < array.length(); i++) {
          list.add(new RecordItem(array.getJSONObject(i).optString("title"), array.getJSONObject(i).optString("time"),
            array.getJSONObject(i).optString("amount"), array.getJSONObject(i).optString("state")));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }
}
