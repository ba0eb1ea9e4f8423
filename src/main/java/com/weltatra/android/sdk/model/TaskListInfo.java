/*
 * Parses a task-list response that holds three task lists as raw JSON array strings (level, order,
 * invitation), each with its own rule text, plus a countdown string. Each list's getter parses its
 * string on demand into RedBagItem objects and passes a trailing integer per list: 1 for
 * invitation, 2 for level and 3 for order.
 */
package com.weltatra.android.sdk.model;

import java.util.ArrayList;

import com.weltatra.android.sdk.helper.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListInfo extends BaseResponse {
  /**
   * Each list field holds JSON array text, not parsed items; the default "" makes the matching
   * getter return an empty list.
   */
  public String level = ""; //等级任务列表
  public String order = ""; //充值任务列表
  public String invitation = ""; //邀请任务列表
  public String levelRule = ""; //等级规则文案
  public String orderRule = ""; //充值规则文案
  public String invitationRule = ""; //邀请规则文案
  public String countDownTime = ""; // 任务倒计时

  public TaskListInfo(JSONObject info) {
    parseJson(info);
  }

  @Override public void parseJson(JSONObject info) {
    super.parseJson(info);
    if (CommonUtils.isNotEmpty(info)) {
      level = info.optString("level");
      order = info.optString("order");
      invitation = info.optString("invitation");
      levelRule = info.optString("level_rule");
      orderRule = info.optString("order_rule");
      invitationRule = info.optString("invitation_rule");
      countDownTime = info.optString("count_down_time");
    }
  }

  @Override public JSONObject toJson() {
    JSONObject json = super.toJson();
    try {
      json.put("level", level);
      json.put("order", order);
      json.put("invitation", invitation);
      json.put("level_rule", levelRule);
      json.put("order_rule", orderRule);
      json.put("invitation_rule", invitationRule);
      json.put("count_down_time", countDownTime);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public String getCountDownTime() {
    return countDownTime;
  }

  /**
   * Invitation items use the longer RedBagItem constructor with four extra strings and the value
   * 1. Each call parses invitation afresh, so edits to a returned list are not written back.
   */
  public ArrayList<RedBagItem> getInvitationTasks() {
    ArrayList<RedBagItem> list = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(invitation);
      if (CommonUtils.isNotEmpty(array)) {
        for (int i = 0; i < array.length(); i++) {
          list.add(new RedBagItem(array.getJSONObject(i).optString("taskId"),
            array.getJSONObject(i).optString("title"), array.getJSONObject(i).optString("content"),
            array.getJSONObject(i).optString("state"), array.getJSONObject(i).optString("isInputCode"),
            array.getJSONObject(i).optString("code"), array.getJSONObject(i).optString("qrCode"),
            array.getJSONObject(i).optString("shareMsg"), 1));
        }
      }
    } catch (JSONException e) {
      // Any JSONException, such as invitation being "" or an element not being an object, ends the
      // loop. Items added before it are kept, so a bad third element leaves two items.
      e.printStackTrace();
    }
    return list;
  }

  public String getInvitationRule() {
    return invitationRule;
  }

  /**
   * Level items use the six-argument constructor with a fixed "0" before the value 2; the
   * isInputCode, code, qrCode and shareMsg keys are not read here.
   */
  public ArrayList<RedBagItem> getLevelTasks() {
    ArrayList<RedBagItem> list = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(level);
      if (CommonUtils.isNotEmpty(array)) {
        for (int i = 0; i < array.length(); i++) {
          list.add(
            new RedBagItem(array.getJSONObject(i).optString("taskId"), array.getJSONObject(i).optString("title"),
              array.getJSONObject(i).optString("content"), array.getJSONObject(i).optString("state"), "0", 2));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  public String getLevelRule() {
    return levelRule;
  }

  /**
   * The same loop as getLevelTasks except that it reads order and passes 3, so a change to the
   * item shape needs both methods updated.
   */
  public ArrayList<RedBagItem> getOrderTasks() {
    ArrayList<RedBagItem> list = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(order);
      if (CommonUtils.isNotEmpty(array)) {
        for (int i = 0; i < array.length(); i++) {
          list.add(new RedBagItem(array.getJSONObject(i).optString("taskId"), array.getJSONObject(i).optString("title"),
            array.getJSONObject(i).optString("content"), array.getJSONObject(i).optString("state"), "0", 3));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  public String getOrderRule() {
    return orderRule;
  }
}
