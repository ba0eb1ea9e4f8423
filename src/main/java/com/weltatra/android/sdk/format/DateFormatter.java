/*
 * Hands out one shared instance that formats the current clock time with a fixed second-resolution
 * pattern; the tag fields and the report method carry no behavior here.
 */
package com.weltatra.android.sdk.format;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class DateFormatter {

  public static String requestTag = "WeltaTraRequest";
  public static String enterTag = "WeltaTraEnter";
  public static DateFormatter instance;

  public static DateFormatter getInstance() {
    if (instance == null) {
      synchronized (DateFormatter.class) {
        instance = new DateFormatter();
      }
    }
    return instance;
  }

  public String pattern = "yyyy-MM-dd HH:mm:ss";

  /**
   * The formatter is built from pattern when the object is constructed, so reassigning pattern
   * afterwards does not change the output.
   */
  @SuppressLint("SimpleDateFormat")
  public SimpleDateFormat formatter = new SimpleDateFormat(pattern);

  public String currentTime() {
    try {
      // Any formatting exception is printed, and the method then returns an empty string.
      return formatter.format(System.currentTimeMillis());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public void report(String tag, String message) {

  }
}
