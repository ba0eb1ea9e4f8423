/*
 * Plain holder for one record row, filled through the constructor and read through getters.
 */
package com.weltatra.android.sdk.model;

/**
 * One red-bag income or withdrawal record (RecordListInfo). state "1" is income, anything else a
 * withdrawal.
 */
public class RecordItem {
  public String title = "";
  public String time = "";
  public String amount = "";
  public String state = "";

  /**
   * The constructor always overwrites the "" initialisers, so a null argument leaves a null field.
   */
  public RecordItem(String title, String time, String amount, String state) {
    this.title = title;
    this.time = time;
    this.amount = amount;
    this.state = state;
  }

  public String getTitle() {
    return title;
  }

  public String getTime() {
    return time;
  }

  public String getAmount() {
    return amount;
  }

  /**
   * Returns state; there is no separate type field and no setter.
   */
  public String getType() {
    return state;
  }
}
