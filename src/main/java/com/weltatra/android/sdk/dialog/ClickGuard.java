/*
 * Throttles clicks per key: tryClick and canClick accept a click only when more than 500 ms have
 * passed since the last accepted click for that key. resetClick sets the key to 0, so the next
 * click passes.
 */
package com.weltatra.android.sdk.dialog;

import com.weltatra.android.sdk.format.DateFormatter;

import java.util.HashMap;

public class ClickGuard
{
    public static ClickGuard instance;
    /**
     * Static and shared by all callers; resetClick stores 0 rather than removing an entry, so keys
     * stay once added.
     */
    public static HashMap<String, Long> lastClickTimes = new HashMap<String, Long>();
    
    public static ClickGuard getInstance()
    {
        if(instance == null)
        {
            instance = new ClickGuard();
        }
        return instance;
    }
    
    public Boolean tryClick(String clsName)
    {
        long currentTime = System.currentTimeMillis();
        Long lastClickTime = lastClickTimes.get(clsName);
        if(lastClickTime == null)
        {
        	// An unseen key counts as time 0, so its first click always passes.
        	lastClickTime = 0l;
        }
        // 两次点击间隔需超过500毫秒
        if(currentTime - lastClickTime > 500L)
        {
            lastClickTimes.put(clsName, currentTime);
            return true;
        }
        DateFormatter.getInstance().report("ClickGuard", "点击太快");
        return false;
    }
 
    public void reset() {}
    
    public Boolean canClick(String clsName)
    {
        return tryClick(clsName);
    }
    
    public void resetClick(String clsName)
    {
        lastClickTimes.put(clsName, 0l);
    }
}
