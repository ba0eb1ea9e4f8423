/*
 * Wraps a balance reply: parseJson lets the base class read first and then copies the amount and
 * balance strings, and toJson writes them back onto the base class's object. Both start as empty
 * strings, so they stay empty when CommonUtils.isNotEmpty rejects the input.
 */
package com.weltatra.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.weltatra.android.sdk.helper.CommonUtils;

public class BalanceInfo extends BaseResponse {
   public String amount;
   public String balance;

   public BalanceInfo(JSONObject jsonObj) {
      this.amount = "";
      this.balance = "";
      this.parseJson(jsonObj);
   }

   @Override
   public void parseJson(JSONObject jsonObj) {
      super.parseJson(jsonObj);
      if(CommonUtils.isNotEmpty(jsonObj)) {
         this.amount = jsonObj.optString("amount");
         this.balance = jsonObj.optString("balance");
      }

   }

   @Override
   public JSONObject toJson() {
      JSONObject jsonObj = super.toJson();

      try {
         jsonObj.put("amount", this.amount);
         jsonObj.put("balance", this.balance);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return jsonObj;
   }

   public String getAmount() {
      return this.amount;
   }

   public String getBalance() {
      return this.balance;
   }
}
