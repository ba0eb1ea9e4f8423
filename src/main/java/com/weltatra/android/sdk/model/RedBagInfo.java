/*
 * Parses a red-bag response into string fields covering status text, balance, display copy, a
 * window flag, payment-close settings and an open flag. toJson writes each field back under the
 * exact key that parseJson read.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RedBagInfo extends BaseResponse {
  /**
   * The "" defaults keep getters from returning null when the input is skipped.
   */
  public String msg = ""; //提示语
  public String error = ""; //错误节点
  public String balance = ""; //余额
  public String title = ""; //title
  public String content = ""; //紅包内容
  public String image = ""; //紅包图片
  public String openWindow = ""; // 打开紅包
  public String redbagTitle = ""; //红包标题
  public String redbagContent = ""; //红包内容
  public String closePayShow = ""; // 是否关闭支付
  public String closePayNum = ""; // 关闭次数
  public String isCanOpen = ""; // 是否能领取红包

  public RedBagInfo(JSONObject info) {
    parseJson(info);
  }

  @Override public void parseJson(JSONObject info) {
    super.parseJson(info);
    if (CommonUtils.isNotEmpty(info)) {
      msg = info.optString("msg");
      error = info.optString("error");
      // The key read here is spelled "blance", and toJson writes the same spelling, so both sides
      // must change together to stay consistent.
      balance = info.optString("blance");
      title = info.optString("title");
      content = info.optString("content");
      image = info.optString("image");
      // The keys below mix snake_case, all-lowercase and camelCase. Each must match the input key
      // exactly, since optString just returns "" for a misspelled one.
      openWindow = info.optString("open_window");
      redbagTitle = info.optString("redbagtitle");
      redbagContent = info.optString("redbagcontent");
      closePayShow = info.optString("close_pay_show");
      closePayNum = info.optString("close_pay_num");
      isCanOpen = info.optString("isCanOpen");
    }
  }

  @Override public JSONObject toJson() {
    JSONObject json = super.toJson();
    try {
      json.put("msg", msg);
      json.put("error", error);
      json.put("blance", balance);
      json.put("title", title);
      json.put("content", content);
      json.put("image", image);
      json.put("open_window", openWindow);
      json.put("redbagtitle", redbagTitle);
      json.put("redbagcontent", redbagContent);
      json.put("close_pay_show", closePayShow);
      json.put("close_pay_num", closePayNum);
      json.put("isCanOpen", isCanOpen);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public String getBalance() {
    return balance;
  }

  public String getClosePayNum() {
    return closePayNum;
  }

  public String getClosePayShow() {
    return closePayShow;
  }

  public String getContent() {
    return content;
  }

  public String getImage() {
    return image;
  }

  public String getIsCanOpen() {
    return isCanOpen;
  }

  /**
   * Returns the msg field under a different name; there is no getMsg.
   */
  public String getNotOpenedTip() {
    return msg;
  }

  public String getOpenWindow() {
    return openWindow;
  }

  public String getRedbagContent() {
    return redbagContent;
  }

  public String getRedbagTitle() {
    return redbagTitle;
  }

  public String getTitle() {
    return title;
  }
}
