/*
 * Sets up process-wide state at startup. attachBaseContext installs MultiDex, then uses reflection
 * on framework classes, ignoring any failure. onCreate stores the instance, initializes the crash
 * handler and the SDK, then initializes GDTAction with an app id, key and channel read by
 * ConfigReader.
 */
package weltatra.superniu.android.sdk.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.qq.gdt.action.GDTAction;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import weltatra.superniu.android.niusdklib.core.SdkInitializer;
import weltatra.superniu.android.niusdklib.utils.ConfigReader;
import weltatra.superniu.android.sdk.crash.CrashHandler;

public class NiuSuperApplication extends Application {

    /**
     * Holds the running Application from onCreate on; it is null before then.
     */
    public static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler.getInstance().init(this);
        SdkInitializer.init(this);
        GDTAction.init(this, ConfigReader.readValue(this, "NNCHANNEL_GDTAPPID"), ConfigReader.readValue(this, "NNCHANNEL_GDTAPPKEY"), ConfigReader.getChannel(this));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        bypassHiddenApiRestrictions();
    }

    private void bypassHiddenApiRestrictions(){
        try {
            // Makes the String constructor of PackageParser$Package accessible and discards the
            // result. A missing class or method is only printed.
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class).setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 关闭隐藏 API 警告弹窗
        try {
            // Obtains the current ActivityThread through its static currentActivityThread method,
            // then sets that instance's mHiddenApiWarningShown field to true. Any reflection
            // failure is only printed.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
