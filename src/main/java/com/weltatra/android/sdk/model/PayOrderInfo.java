/*
 * Maps an order-payment response between JSON and fields. The constructor hands the object to
 * parseJson, which lets BaseResponse read its part first and then copies thirteen string keys into
 * fields of the same names. toJson starts from BaseResponse's object and writes those same keys
 * back, so parsing and serializing use matching names.
 */
package com.weltatra.android.sdk.model;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderInfo extends BaseResponse {
  /**
   * Every field starts as "" so getters return "" rather than null when parseJson skips an input
   * that fails the isNotEmpty check.
   */
  public String message = ""; //提示语
  public String errcode = ""; //错误码
  public String appId = ""; //appId
  public String mhtOrderNo = ""; //订单id
  public String mhtOrderName = ""; //订单名称
  public String mhtOrderType = ""; // 订单类型
  public String mhtCurrencyType = ""; // 货币类型
  public String mhtOrderAmt = ""; // 订单金额
  public String mhtOrderDetail = ""; // 订单描述
  public String notifyUrl = ""; // 通知地址
  public String mhtCharset = ""; // 字符编码
  public String mhtSignType = ""; // 签名方式
  public String mhtOrderStartTime = ""; // 订单创建时间

  public PayOrderInfo(JSONObject info) {
    // Calls the overridable parseJson from the constructor. Field initializers have already run at
    // this point, so parsed values replace the "" defaults rather than being reset by them.
    parseJson(info);
  }

  @Override public void parseJson(JSONObject info) {
    // The base class parses its shared fields before this class reads its own keys.
    super.parseJson(info);
    if (CommonUtils.isNotEmpty(info)) {
      try {
        // optString yields "" for a missing key and the text form of a non-string value; for
        // example, a numeric mhtOrderAmt of 100 becomes "100".
        message = info.optString("message");
        errcode = info.optString("errcode");
        appId = info.optString("appId");
        mhtOrderNo = info.optString("mhtOrderNo");
        mhtOrderName = info.optString("mhtOrderName");
        mhtOrderType = info.optString("mhtOrderType");
        mhtCurrencyType = info.optString("mhtCurrencyType");
        mhtOrderAmt = info.optString("mhtOrderAmt");
        mhtOrderDetail = info.optString("mhtOrderDetail");
        notifyUrl = info.optString("notifyUrl");
        mhtCharset = info.optString("mhtCharset");
        mhtSignType = info.optString("mhtSignType");
        mhtOrderStartTime = info.optString("mhtOrderStartTime");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override public JSONObject toJson() {
    // Adds to the base object instead of making a new one, so the shared response fields travel
    // with the order fields.
    JSONObject json = super.toJson();
    try {
      json.put("message", message);
      json.put("errcode", errcode);
      json.put("appId", appId);
      json.put("mhtOrderNo", mhtOrderNo);
      json.put("mhtOrderName", mhtOrderName);
      json.put("mhtOrderType", mhtOrderType);
      json.put("mhtCurrencyType", mhtCurrencyType);
      json.put("mhtOrderAmt", mhtOrderAmt);
      json.put("mhtOrderDetail", mhtOrderDetail);
      json.put("notifyUrl", notifyUrl);
      json.put("mhtCharset", mhtCharset);
      json.put("mhtSignType", mhtSignType);
      json.put("mhtOrderStartTime", mhtOrderStartTime);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public String getErrcode() {
    return errcode;
  }

  public String getMessage() {
    return message;
  }

  public String getMhtCharset() {
    return mhtCharset;
  }

  public String getMhtCurrencyType() {
    return mhtCurrencyType;
  }

  public String getMhtOrderAmt() {
    return mhtOrderAmt;
  }

  public String getMhtOrderDetail() {
    return mhtOrderDetail;
  }

  public String getMhtOrderName() {
    return mhtOrderName;
  }

  public String getMhtOrderNo() {
    return mhtOrderNo;
  }

  public String getMhtOrderStartTime() {
    return mhtOrderStartTime;
  }

  public String getMhtOrderType() {
    return mhtOrderType;
  }

  public String getMhtSignType() {
    return mhtSignType;
  }

  public String getNotifyUrl() {
    return notifyUrl;
  }

  public String getAppId() {
    return appId;
  }
}
