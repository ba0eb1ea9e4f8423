/*
 * Persists an x coordinate, a y coordinate and a right-side flag in the private SharedPreferences
 * file "prefer_floating". Reads return 0 for a missing coordinate and false for a missing flag.
 * Each setter opens a fresh editor, writes one key and commits synchronously, so setting x and y
 * means two separate commits. Every call looks the preferences up again through the stored
 * context.
 */
package com.weltatra.android.sdk.ui.floating;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatPrefs
{
  public Context context;
  
  public FloatPrefs(Context context)
  {
    this.context = context;
  }
  
  public final SharedPreferences.Editor newEditor()
  {
    return getPreferences().edit();
  }
  
  public float getX()
  {
    return getPreferences().getFloat("float_x", 0.0F);
  }
  
  public float getY()
  {
    return getPreferences().getFloat("float_y", 0.0F);
  }
  
  public boolean isRight()
  {
    return getPreferences().getBoolean("is_right", false);
  }
  
  public void setRight(boolean right)
  {
    SharedPreferences.Editor editor = newEditor();
    editor.putBoolean("is_right", right);
    editor.commit();
  }
  
  public void setX(float x)
  {
    SharedPreferences.Editor editor = newEditor();
    editor.putFloat("float_x", x);
    editor.commit();
  }
  
  public void setY(float y)
  {
    SharedPreferences.Editor editor = newEditor();
    editor.putFloat("float_y", y);
    editor.commit();
  }
  
  public final SharedPreferences getPreferences()
  {
    return this.context.getSharedPreferences("prefer_floating", Context.MODE_PRIVATE);
  }
}
