/*
 * Parses a wallet response with a bind flag, a balance, a nickname and a raw JSON array of amounts
 * that getAmountList turns into AmountOption objects.
 */
package com.weltatra.android.sdk.model;

import java.util.ArrayList;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletInfo extends BaseResponse {
  public String isBandWx = ""; // 是否绑定微信
  public String balance = ""; // 可提现金额
  public String data = ""; // 列表
  public String nickname = ""; // 昵称

  public WalletInfo(JSONObject info) {
    parseJson(info);
  }

  @Override public void parseJson(JSONObject info) {
    super.parseJson(info);
    if (CommonUtils.isNotEmpty(info)) {
      isBandWx = info.optString("isBandWx");
      balance = info.optString("balance");
      data = info.optString("data");
      nickname = info.optString("nickname");
    }
  }

  @Override public JSONObject toJson() {
    JSONObject json = super.toJson();
    try {
      json.put("isBandWx", isBandWx);
      json.put("balance", balance);
      json.put("data", data);
      json.put("nickname", nickname);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public String getBalance() {
    return balance;
  }

  public String getIsBandWx() {
    return isBandWx;
  }

  public String getNickname() {
    return nickname;
  }

  /**
   * Builds a new list from data on every call with every option unselected, so selection set on
   * one returned list is lost on the next call.
   */
  public ArrayList<AmountOption> getAmountList() {
    ArrayList<AmountOption> list = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(data);
      if (CommonUtils.isNotEmpty(array)) {
        for (int i = 0; i < array.length(); i++) {
          list.add(
            new AmountOption(array.getJSONObject(i).optString("amount_id"), array.getJSONObject(i).optString("amount"),
              false));
        }
      }
    } catch (JSONException e) {
      // A JSONException, for example from data left as "" or an element that is not an object, is
      // only logged; the method still returns the options built so far, possibly none.
      e.printStackTrace();
    }
    return list;
  }
}
