/*
 * Maps a user profile reply between JSON and fields. parseJson reads eight strings with optString
 * and three ints with optInt (sex, checkNickname, passwordSet) after the base class, and toJson
 * writes them under the same keys.
 */
package com.weltatra.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.weltatra.android.sdk.helper.CommonUtils;

public class UserProfile extends BaseResponse {
   public String vipGrade;
   public String expRate;
   public int sex;
   public String personalSign;
   public String email;
   public String loginName;
   public int checkNickname;
   public String profileImageUrl;
   public String mobile;
   public String nnb;
   public int passwordSet;

   public UserProfile(JSONObject jsonObj) {
      this.parseJson(jsonObj);
   }

   @Override
   public void parseJson(JSONObject jsonObj) {
      super.parseJson(jsonObj);
      if(CommonUtils.isNotEmpty(jsonObj)) {
         this.vipGrade = jsonObj.optString("vipgrade");
         this.expRate = jsonObj.optString("exp_rate");
         this.sex = jsonObj.optInt("sex");
         // The wire key is spelled persionsign here and in toJson, so both places have to stay in
         // step.
         this.personalSign = jsonObj.optString("persionsign");
         this.email = jsonObj.optString("email");
         this.loginName = jsonObj.optString("login_name");
         this.checkNickname = jsonObj.optInt("checknickname");
         this.profileImageUrl = jsonObj.optString("profileimageurl");
         this.mobile = jsonObj.optString("mobile");
         this.nnb = jsonObj.optString("nnb");
         // passwordSet comes from the key ispwd. optInt yields 0 when the key is missing or holds
         // no number.
         this.passwordSet = jsonObj.optInt("ispwd");
      }

   }

   @Override
   public JSONObject toJson() {
      JSONObject jsonObj = super.toJson();

      try {
         jsonObj.put("vipgrade", this.vipGrade);
         jsonObj.put("exp_rate", this.expRate);
         jsonObj.put("sex", this.sex);
         jsonObj.put("persionsign", this.personalSign);
         jsonObj.put("email", this.email);
         jsonObj.put("login_name", this.loginName);
         jsonObj.put("checknickname", this.checkNickname);
         jsonObj.put("profileimageurl", this.profileImageUrl);
         jsonObj.put("mobile", this.mobile);
         jsonObj.put("nnb", this.nnb);
         jsonObj.put("ispwd", this.passwordSet);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return jsonObj;
   }

   public String getMobile() {
      return this.mobile;
   }

   public String getLoginName() {
      return this.loginName;
   }

   public boolean isPasswordSet() {
      // Turns the int into text and compares it with "1", so the result is true only when
      // passwordSet is exactly 1. Both 0 and 2 give false.
      return ("" + this.passwordSet).equals("1");
   }
}
