/*
 * Holds a questionnaire reply. parseJson runs the base class first and then copies twelve string
 * fields, mapping snake_case keys such as last_level, in_time and start_time onto camelCase
 * fields. toJson writes the same twelve keys back. The three lists are never read or filled by
 * parseJson or toJson. Their getters return the live lists, so a caller that edits a list changes
 * this object.
 */
package com.weltatra.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.weltatra.android.sdk.helper.CommonUtils;

public class QuestionInfo extends BaseResponse {
   public String msg = "";
   public String error = "";
   public String time = "";
   public String problems = "";
   public String answer = "";
   public String status = "";
   public String number = "";
   /**
    * Serialized as last_level but has no getter, so code reaches it through the public field.
    */
   public String lastLevel = "";
   public String id = "";
   public String sign = "";
   public String inTime = "";
   public String startTime = "";
   /**
    * choiceIds and levels are created at declaration and problemList in the constructor. All three
    * are therefore non-null after construction, even when the JSON is rejected.
    */
   public List<Integer> choiceIds = new ArrayList<>();
   public List<String> problemList;
   public List<String> levels = new ArrayList<>();

   public QuestionInfo(JSONObject jsonObj) {
      String[] placeholder = new String[]{"10000000000"};
      this.problemList = new ArrayList<>();
      this.parseJson(jsonObj);
   }

   @Override
   public void parseJson(JSONObject jsonObj) {
      super.parseJson(jsonObj);
      if(CommonUtils.isNotEmpty(jsonObj)) {
         this.msg = jsonObj.optString("msg");
         this.error = jsonObj.optString("error");
         this.time = jsonObj.optString("time");
         this.problems = jsonObj.optString("problems");
         this.answer = jsonObj.optString("answer");
         this.status = jsonObj.optString("status");
         this.number = jsonObj.optString("number");
         this.lastLevel = jsonObj.optString("last_level");
         this.id = jsonObj.optString("id");
         this.sign = jsonObj.optString("sign");
         this.inTime = jsonObj.optString("in_time");
         this.startTime = jsonObj.optString("start_time");
      }

   }

   @Override
   public JSONObject toJson() {
      JSONObject jsonObj = super.toJson();

      try {
         jsonObj.put("msg", this.msg);
         jsonObj.put("error", this.error);
         jsonObj.put("time", this.time);
         jsonObj.put("problems", this.problems);
         jsonObj.put("answer", this.answer);
         jsonObj.put("status", this.status);
         jsonObj.put("number", this.number);
         jsonObj.put("last_level", this.lastLevel);
         jsonObj.put("id", this.id);
         jsonObj.put("sign", this.sign);
         jsonObj.put("in_time", this.inTime);
         jsonObj.put("start_time", this.startTime);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return jsonObj;
   }

   public String getMsg() {
      return this.msg;
   }

   public String getError() {
      return this.error;
   }

   public String getTime() {
      return this.time;
   }

   public String getProblems() {
      return this.problems;
   }

   public List<String> getProblemList() {
      return this.problemList;
   }

   public List<Integer> getChoiceIds() {
      return this.choiceIds;
   }

   public String getId() {
      return this.id;
   }

   public String getSign() {
      return this.sign;
   }

   public String getStatus() {
      return this.status;
   }

   public String getNumber() {
      return this.number;
   }

   public String getInTime() {
      return this.inTime;
   }

   /**
    * 触发问卷的角色等级
    */
   public List<String> getLevels() {
      return this.levels;
   }
}
