/*
 * Carries an order or payment reply between JSON and fields. parseJson lets the base class read
 * first and then copies sixteen string fields. Most wire keys are lowercase, such as orderid and
 * cporderid, but merchantId keeps its mixed case. toJson puts the same keys onto the base class's
 * object, so the two methods must change together.
 */
package com.weltatra.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.weltatra.android.sdk.helper.CommonUtils;

public class OrderInfo extends BaseResponse {
   public String errcode;
   public String message;
   public String success;
   public String orderId;
   public String goodsId;
   public String goodsName;
   public String goodsDesc;
   public String goodsFee;
   public String notifyUrl;
   public String info;
   public String merchantId;
   public String cpOrderId;
   public String sign;
   /**
    * "FJ" holds only for objects made with the no-argument constructor. Once parseJson reads an
    * object that CommonUtils.isNotEmpty accepts, the field takes the paytype value, which
    * optString turns into an empty string when the key is missing.
    */
   public String payType = "FJ";
   public String orderSign;
   public String timestamp;

   public OrderInfo() {
   }

   public OrderInfo(JSONObject jsonObj) {
      this.parseJson(jsonObj);
   }

   @Override
   public void parseJson(JSONObject jsonObj) {
      super.parseJson(jsonObj);
      if(CommonUtils.isNotEmpty(jsonObj)) {
         this.message = jsonObj.optString("message");
         this.errcode = jsonObj.optString("errcode");
         this.success = jsonObj.optString("success");
         this.orderId = jsonObj.optString("orderid");
         this.goodsId = jsonObj.optString("goodsid");
         this.goodsName = jsonObj.optString("goodsname");
         this.goodsDesc = jsonObj.optString("goodsdesc");
         this.goodsFee = jsonObj.optString("goodsfee");
         this.notifyUrl = jsonObj.optString("notifyurl");
         this.info = jsonObj.optString("info");
         this.merchantId = jsonObj.optString("merchantId");
         this.cpOrderId = jsonObj.optString("cporderid");
         this.sign = jsonObj.optString("sign");
         this.payType = jsonObj.optString("paytype");
         this.orderSign = jsonObj.optString("ordersign");
         this.timestamp = jsonObj.optString("timestamp");
      }

   }

   @Override
   public boolean isSuccess() {
      // Success depends on the base class's result code being 1, not on the success string. A
      // reply with result 0 and success "1" counts as failed here.
      return this.getResult() == 1;
   }

   @Override
   public JSONObject toJson() {
      JSONObject jsonObj = super.toJson();

      try {
         jsonObj.put("message", this.message);
         jsonObj.put("errcode", this.errcode);
         jsonObj.put("success", this.success);
         jsonObj.put("orderid", this.orderId);
         jsonObj.put("goodsid", this.goodsId);
         jsonObj.put("goodsname", this.goodsName);
         jsonObj.put("goodsdesc", this.goodsDesc);
         jsonObj.put("goodsfee", this.goodsFee);
         jsonObj.put("notifyurl", this.notifyUrl);
         jsonObj.put("info", this.info);
         jsonObj.put("merchantId", this.merchantId);
         jsonObj.put("cporderid", this.cpOrderId);
         jsonObj.put("sign", this.sign);
         jsonObj.put("paytype", this.payType);
         jsonObj.put("ordersign", this.orderSign);
         jsonObj.put("timestamp", this.timestamp);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return jsonObj;
   }

   public String getErrcode() {
      return this.errcode;
   }

   public String getMessage() {
      return this.message;
   }

   public String getOrderSign() {
      return this.orderSign;
   }

   public String getSign() {
      return this.sign;
   }

   public String getSuccess() {
      return this.success;
   }

   public String getTimestamp() {
      return this.timestamp;
   }

   /**
    * 支付状态，"1" 为已支付
    */
   public String getPayState() {
      // Reads the same field as getSuccess.
      return this.success;
   }

   public int getResultCode() {
      return getResult();
   }

   public String getResultMessage() {
      // Uses the server's message when it is non-empty and otherwise falls back to the base class
      // description. For example, an empty message returns getDesc().
      return CommonUtils.isNotEmpty(this.message) ? this.message : getDesc();
   }

   public String getPayInfo() {
      return this.info;
   }

   public String getOrderId() {
      return this.orderId;
   }
}
