/*
 * Holds one selectable amount: an id, a display amount and a selection flag. The id and amount
 * have no setters, while the flag changes through setSelected.
 */
package com.weltatra.android.sdk.model;

public class AmountOption {
  public String amountId = "";
  public String amount = "";
  public boolean isSelected = false;

  public AmountOption(String amountId, String amount, boolean isSelected) {
    this.amountId = amountId;
    this.amount = amount;
    this.isSelected = isSelected;
  }

  public String getAmount() {
    return amount;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public String getAmountId() {
    return amountId;
  }

  public boolean isSelected() {
    return isSelected;
  }
}
