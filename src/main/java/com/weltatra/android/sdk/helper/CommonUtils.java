/*
 * Static helpers shared across the SDK: resource-id lookup by name and type, string equality with
 * optional trimming and case folding, random alphanumeric strings, emptiness tests with per-type
 * rules, phone-number and Chinese-character checks, toasts, and bitmap loading that downsamples
 * and then re-encodes as JPEG. Most methods are independent. The equality helpers build on isNull,
 * and decodeSampledBitmap finishes by passing its result through compressBitmap.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists in the
     * package, so callers must check for 0 before using the id. The wrappers below only fix the
     * type argument.
     */
    public static int getResId(Context context, String packageName, String cmd, String type) {
        return context.getResources().getIdentifier(cmd, type, packageName);
    }

    public static int getAnimResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "anim");
    }

    public static int getColorResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "color");
    }

    public static int getDimenResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "dimen");
    }

    public static int getDrawableResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "drawable");
    }

    public static int getIdResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "id");
    }

    public static int getLayoutResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "layout");
    }

    public static int getRawResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "raw");
    }

    public static int getStringResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "string");
    }

    public static int getStyleResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "style");
    }

    public static int getStyleableResId(Context context, String packageName, String cmd) {
        return getResId(context, packageName, cmd, "styleable");
    }

    /**
     * 判断str1和str2是否相同
     *
     * @param trim 前后空格是否需要remove
     */
    public static boolean equalsWithCase(String str1, String str2, boolean trim) {
        // Always compares case-sensitively; only trimming is left to the caller.
        return equalsWithOptions(str1, str2, trim, false);
    }

    /**
     * 逻辑判断，忽略大小写，忽略前后空格
     *
     * @param str1       第一个字符串
     * @param str2       第二个字符串
     * @param trim       是否过滤前后空格
     * @param ignoreCase 是否忽略大小写
     */
    public static boolean equalsWithOptions(String str1, String str2, boolean trim, boolean ignoreCase) {
        // Both null counts as equal and exactly one null as unequal, so the code below can
        // dereference both strings.
        if (isNull(str1) && isNull(str2)) {
            return true;
        } else if (isNull(str1) && isNotNull(str2) || isNull(str2) && isNotNull(str1)) {
            return false;
        }

        String tempstr1 = null, tempstr2 = null;
        // The trimmed, case-sensitive case returns at once; the ignoreCase cases fall through to
        // the lowercase comparison, e.g. "  Ab" and "ab " with trim and ignoreCase both become
        // "ab" and match.
        if (trim) {
            // 去除前后空格
            tempstr1 = str1.trim();
            tempstr2 = str2.trim();
            if (!ignoreCase) {
                return tempstr1.equals(tempstr2);
            }
        } else {
            if (!ignoreCase) {
                return str1.equals(str2);
            }
            tempstr1 = str1;
            tempstr2 = str2;
        }

        // 忽略大小写
        return tempstr1.toLowerCase().equals(tempstr2.toLowerCase());
    }

    /**
     * Each character is drawn uniformly from the 62 letters and digits in src; a length of zero or
     * less yields "".
     */
    public static String randomString(int length) {
        String src = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // 生成一个长度为length的序列
        StringBuffer buffer = new StringBuffer();
        if (length > 0) {
            Random random = new Random();
            // 生成随机数
            int arr = -1;
            // 利用for循环将每个随机数转化为字符
            for (int i = 0; i < length; i++) {
                arr = random.nextInt(src.length());
                buffer.append(src.charAt(arr));
            }
        }
        return buffer.toString();
    }

    /**
     * (四舍五入)
     */
    public static int roundFloat(float floatNum) {
        return Math.round(floatNum);
    }

    /**
     * 通过当前线程运行时间生成随机因数
     */
    public static int getThreadTimeSeed() {
        int seed = -1;
        try {
            // Taking the value modulo Integer.MAX_VALUE keeps it within int range before
            // narrowing; -1 is returned only if the call throws.
            seed = Long.valueOf(SystemClock.currentThreadTimeMillis() % Integer.MAX_VALUE).intValue();
        } catch (Exception e) {

        }
        return seed;
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering quality from 100 in steps of 10 until the encoded
     * size fits, then decodes those bytes into a new Bitmap.
     */
    public static Bitmap compressBitmap(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        // Integer division makes the limit 100 KB rounded down, so looping stops below 103424
        // bytes; e.g. 300 KB at quality 100 is retried at 90, 80 and so on. When quality reaches 0
        // the loop ends even if the data is still larger.
        while (baos.toByteArray().length / 1024 > 100 && quality > 0) {
            baos.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * 判断对象是否为空
     */
    public static boolean isEmpty(Object object) {
        // Besides null, sentinel values count as empty: the empty string, a Date at epoch 0,
        // Long.MIN_VALUE, Integer.MIN_VALUE, and a Collection, Map or JSONObject with no entries.
        boolean result = false;
        if (null == object) {
            result = true;
        } else if (object instanceof String) {
            result = ((String) object).equals("") ? true : false;
        } else if (object instanceof Date) {
            Date date = (Date) object;
            result = date.getTime() == 0 ? true : false;
        } else if (object instanceof Long) {
            result = ((Long) object).longValue() == Long.MIN_VALUE ? true : false;
        } else if (object instanceof Integer) {
            result = ((Integer) object).intValue() == Integer.MIN_VALUE ? true : false;
        } else if (object instanceof Collection) {
            if (((Collection) object).size() == 0) {
                result = true;
            }
        } else if (object instanceof Map) {
            if (((Map) object).size() == 0) {
                result = true;
            }
        } else if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            if (!jsonObject.keys().hasNext()) {
                result = true;
            }
        } else {
            // Any other type is empty only when its toString() is exactly "".
            result = isEmpty(object.toString());
        }

        return result;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    public static boolean isNull(Object object) {
        return null == object ? true : false;
    }

    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }

    public static boolean isPhoneNumber(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }

        // matches() tests the whole string, so it accepts only 11 digits starting with 1; spaces
        // or a leading + fail.
        return phoneNum.matches("[1]\\d{10}");
    }

    /**
     * 是否包含中文字符
     */
    public static boolean containsChinese(String str) {
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        return pattern.matcher(str).find();
    }

    public static void showToast(Context context, int resId) {
        try {
            // The toast is created with empty text and its text then set from the resource id; any
            // exception, such as an unknown id, is printed and swallowed.
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            if (isNotNull(toast)) {
                toast.setText(context.getText(resId));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                View view = toast.getView();
                // The toast's view goes to ActivityHelper.hideBottomUIMenu only after show().
                ActivityHelper.hideBottomUIMenu(view);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Bitmap decodeSampledBitmap(String localPath) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);

        // 计算inSampleSize值
        options.inJustDecodeBounds = false;
        int inDen = 1;
        // Landscape images are scaled against 480 wide and portrait images against 800 high, e.g.
        // 1920x1080 gives (int)(1920/480)=4 and 1080x2400 gives 3. Square images and small ones
        // keep 1.
        if (options.outWidth > options.outHeight && options.outWidth > 480) {
            inDen = (int) (options.outWidth / 480f);
        } else if (options.outWidth < options.outHeight && options.outHeight > 800) {
            inDen = (int) (options.outHeight / 800f);
        }

        options.inSampleSize = (inDen > 0 ? inDen : 1);

        // The second pass decodes at the chosen sample size; a null result, such as an unreadable
        // path, skips compression and is returned as is.
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        // 再此压缩
        if (bitmap != null) {
            bitmap = CommonUtils.compressBitmap(bitmap);
        }

        return bitmap;
    }

    public static String getTimestamp() {
        // Whole seconds since the Unix epoch, as a decimal string.
        return "" + System.currentTimeMillis() / 1000;
    }

    public static String getFileExtension(File file) {
        String prefix = "";
        try {
            // lastIndexOf returns -1 when there is no dot, so the whole name comes back:
            // "a.tar.gz" gives "gz" and "readme" gives "readme".
            prefix = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return prefix;
    }
}
