/*
 * Keeps one SimpleDateFormat per thread for each of three patterns, because a single
 * SimpleDateFormat is not safe to share across threads. getDateAfterDays formats the day that lies
 * a given number of days from now as yyyy-MM-dd.
 */
package weltatra.superniu.android.sdk.crash;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class DateUtils {
    public static final ThreadLocal dateTimeFormat = new ThreadLocal() {
        protected final SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        // Runs on a thread's first get, so each thread builds its own formatter lazily.
        protected final Object initialValue() {
            return createFormat();
        }
    };
    public static final ThreadLocal dayFormat = new ThreadLocal() {
        protected final SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }

        protected final Object initialValue() {
            return createFormat();
        }
    };
    public static final ThreadLocal timeFormat = new ThreadLocal() {
        protected final SimpleDateFormat createFormat() {
            return new SimpleDateFormat("HH:mm:ss");
        }

        protected final Object initialValue() {
            return createFormat();
        }
    };

    /**
     * Calendar.add carries across month and year ends. For example, -5 applied on the 3rd of a
     * month gives a day in the previous month.
     */
    public static String getDateAfterDays(int afterDays) {
        Calendar startDT = Calendar.getInstance();
        startDT.add(Calendar.DAY_OF_MONTH, afterDays);
        // 只保留日期部分
        return formatDay(startDT.getTime());
    }

    public static String formatDay(Date d) {
        return format(d, (SimpleDateFormat) dayFormat.get());
    }

    /**
     * A null sdf falls back to the date-time pattern, and a null date yields an empty string.
     */
    public static String format(Date d, SimpleDateFormat sdf) {
        if (sdf == null) {
            sdf = (SimpleDateFormat) dateTimeFormat.get();
        }
        if (d == null) {
            return "";
        } else {
            return sdf.format(d);
        }
    }
}
