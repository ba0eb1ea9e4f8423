/*
 * Static helpers shared by the SDK: random alphanumeric strings, a type-aware emptiness test, a
 * thread-time seed, resource id lookup by name, manifest meta-data reading, Unix-second timestamps
 * and a check on a JSON result field. isEmpty is the common gate used by FileUtil and
 * PayloadCodec. getMetaData reports through Logger, so its messages appear only while logging is
 * enabled.
 */
package weltatra.superniu.android.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class CommonUtil {
    public CommonUtil() {
    }

    public static String randomAlphanumeric(int count) {
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer result = new StringBuffer();
        if (count > 0) {
            Random random = new Random();

            for (int i = 0; i < count; ++i) {
                // 62 is the length of letters, so every index maps to a character. A count of zero
                // or less skips the loop and returns an empty string.
                result.append(letters.charAt(random.nextInt(62)));
            }
        }

        return result.toString();
    }

    public static boolean isNotNull(Object value) {
        return !isNull(value);
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * Emptiness is decided per type. These count as empty: null, "", a Date at zero milliseconds,
     * Long.MIN_VALUE, Integer.MIN_VALUE, a Collection or Map of size zero, and a JSONObject with
     * no keys. Any other type, arrays included, is empty only if its toString is "".
     */
    public static boolean isEmpty(Object value) {
        if (isNull(value)) return true;
        String strValue;

        if (value instanceof String) {
            strValue = (String) value;
            return strValue.equals("");
        } else if (value instanceof Date) {
            Date dateValue = (Date) value;
            return dateValue.getTime() == 0;
        } else if (value instanceof Long) {
            Long longValue = (Long) value;
            return longValue == Long.MIN_VALUE;
        } else if (value instanceof Integer) {
            Integer integerValue = (Integer) value;
            return integerValue == Integer.MIN_VALUE;
        } else if (value instanceof Collection) {
            Collection collectionValue = (Collection) value;
            return collectionValue.size() == 0;
        } else if (value instanceof Map) {
            Map mapValue = (Map) value;
            return mapValue.size() == 0;
        } else if (value instanceof JSONObject) {
            JSONObject jsonValue = (JSONObject) value;
            return !jsonValue.keys().hasNext();
        } else {
            strValue = value.toString();
            return strValue.equals("");
        }
    }

    public static int getThreadTimeSeed() {
        try {
            // currentThreadTimeMillis is the calling thread's CPU time. Taking it modulo
            // Integer.MAX_VALUE keeps it in int range, so 2147483650 becomes 3. Any exception
            // yields -1.
            int seed = Long.valueOf(SystemClock.currentThreadTimeMillis() % Integer.MAX_VALUE).intValue();
            return seed;
        } catch (Exception ex) {
            return -1;
        }
    }

    public static int getDrawableId(Context context, String packageName, String name) {
        return getResourceId(context, packageName, name, "drawable");
    }

    public static int getStringId(Context context, String packageName, String name) {
        return getResourceId(context, packageName, name, "string");
    }

    public static int getLayoutId(Context context, String packageName, String name) {
        return getResourceId(context, packageName, name, "layout");
    }

    public static int getViewId(Context context, String packageName, String name) {
        return getResourceId(context, packageName, name, "id");
    }

    public static int getStyleId(Context context, String packageName, String name) {
        return getResourceId(context, packageName, name, "style");
    }

    public static int getResourceId(Context context, String packageName, String name, String defType) {
        // getIdentifier looks up the name under the given type and package and returns 0 when
        // nothing matches, so callers must check for 0.
        return context.getResources().getIdentifier(name, defType, packageName);
    }

    public static String getMetaData(Context context, String key) {
        ApplicationInfo appInfo = null;
        String packageName = context.getApplicationContext().getPackageName();

        try {
            // If the package lookup fails, the stack trace is printed and appInfo stays null. The
            // next block then throws and logs a warning.
            appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String res = "";
        try {
            // A null appInfo, absent meta-data or a missing key all throw here. They are caught
            // below, which leaves res as "". Non-string values are turned into their text form.
            res = appInfo.metaData.get(key).toString().trim();
            // strip the first "NNWL_" marker from the value
            if (res.contains("NNWL_")){
                // Only the first occurrence is removed. For "abNNWL_cNNWL_" the index is 2, so the
                // result is "abcNNWL_".
                int index = res.indexOf("NNWL_");
                int len = res.length();
                res = res.substring(0,index) + res.substring(index + "NNWL_".length(), len);
            }
        } catch (Exception ex) {
            Logger.logWarn("get " + key, "No " + key + " in Manifest.xml:\n" + ex.toString());
        }

        // Both branches log the same line. An empty result means the key was absent or blank after
        // trimming.
        if (isEmpty(res)) {
            res = "";
            Logger.logInfo("get " + key, "This " + key + " is:" + res);
        } else {
            Logger.logInfo("get " + key, "This " + key + " is:" + res);
        }


        return res;
    }

    public static String getCurrentTimeSeconds(){
        // Integer division drops the milliseconds, so 5999 ms gives "5".
        long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        return  String.valueOf(currentTimeSeconds);
    }

    /** 接口结果 result 为 1 即成功 */
    public static boolean isSuccess(JSONObject json) {
        // optInt returns 0 when result is missing or not numeric, so such responses count as
        // failure, as does a null object.
        return isNotNull(json) && json.optInt("result") == 1;
    }

}
