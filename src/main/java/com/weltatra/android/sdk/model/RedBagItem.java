/*
 * Holds one task row. setStatus is the only mutator method, although all fields are public. The
 * getters return the fields unchanged, some of them under other names.
 */
package com.weltatra.android.sdk.model;

/**
 * One red-bag task of the task list (TaskListInfo). type: 1 invitation, 2 level, 3 recharge;
 * state: "1" claimable, "2" claimed, "3" to do, "4" expired. content is the amount text shown.
 */
public class RedBagItem {
  public String actId = "";
  public String title = "";
  public String content = "";
  public String state = "";
  public String needCode = ""; // "1": an invitation code must be entered to claim
  public String inviteCode = "";
  public String qrCode = "";
  public String shareMsg = ""; // link shared to WeChat
  public int type;

  /**
   * Fills the common fields through the six-argument constructor first, then the sharing fields.
   * The shorter form leaves inviteCode, qrCode and shareMsg at "".
   */
  public RedBagItem(String actId, String title, String content, String state, String needCode, String inviteCode,
                    String qrCode, String shareMsg, int type) {
    this(actId, title, content, state, needCode, type);
    this.inviteCode = inviteCode;
    this.qrCode = qrCode;
    this.shareMsg = shareMsg;
  }

  public RedBagItem(String actId, String title, String content, String state, String needCode, int type) {
    this.actId = actId;
    this.title = title;
    this.content = content;
    this.state = state;
    this.needCode = needCode;
    this.type = type;
  }

  public String getActId() {
    return actId;
  }

  public String getTitle() {
    return title;
  }

  public String getAmount() {
    return content;
  }

  public String getStatus() {
    return state;
  }

  /**
   * Replaces state in place; nothing limits it to the four documented values.
   */
  public void setStatus(String state) {
    this.state = state;
  }

  public String getNeedCode() {
    return needCode;
  }

  public String getInviteCode() {
    return inviteCode;
  }

  public String getQrcodeText() {
    return qrCode;
  }

  public String getShareUrl() {
    return shareMsg;
  }

  public int getType() {
    return type;
  }

  /**
   * Same value as getType; both read the type field.
   */
  public int getActionType() {
    return type;
  }
}
