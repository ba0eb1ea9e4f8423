/*
 * Decides whether an overlay window may be shown. canShowFloat answers true below API 23.
 * Otherwise checkOverlayPermission hands off to RomPermissionChecker on custom ROMs, or calls
 * Settings.canDrawOverlays by reflection. The single instance is created lazily with
 * double-checked locking.
 */
package com.weltatra.android.sdk.ui.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.weltatra.android.sdk.helper.floatwindow.rom.RomPermissionChecker;
import com.weltatra.android.sdk.helper.floatwindow.rom.RomUtils;

public class FloatWindowManager
{
  /**
   * The field is volatile so that a thread passing the unlocked null check sees a fully
   * constructed instance.
   */
  public static volatile FloatWindowManager instance;
  
  // Custom ROMs use their own check; otherwise Settings.canDrawOverlays is queried by reflection.
  public final boolean checkOverlayPermission(Context context)
  {
    if (RomUtils.isCustomRom()) {
      return checkRomPermission(context);
    }
    Boolean result = true;
    // If the reflective call throws, the error is logged and the default of true is returned.
    if (Build.VERSION.SDK_INT >= 23) {
      try
      {
        result = (Boolean)Settings.class.getDeclaredMethod("canDrawOverlays", new Class[] { Context.class }).invoke(null, new Object[] { context });
      }
      catch (Exception e)
      {
        Log.e("FloatWindowManager", Log.getStackTraceString(e));
      }
    }
    return result;
  }
  
  public final boolean checkRomPermission(Context context)
  {
    return RomPermissionChecker.checkPermission(context);
  }
  
  public static FloatWindowManager getInstance()
  {
    if (instance == null) {
      synchronized (FloatWindowManager.class)
      {
        if (instance == null) {
          instance = new FloatWindowManager();
        }
      }
    }
    return instance;
  }
  
  public boolean canShowFloat(Context context)
  {
    if (Build.VERSION.SDK_INT < 23) {
      return true;
    }
    return checkOverlayPermission(context);
  }
  
  public void init(Context context) {}
}
