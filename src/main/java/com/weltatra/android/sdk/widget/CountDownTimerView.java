/*
 * Shows a countdown split into day, hour, minute and second fields, each padded to two digits.
 * start() schedules a java.util.Timer whose task runs on a background thread and only posts an
 * empty message. tickHandler then decrements remainingSeconds and redraws on the thread whose
 * looper it was created with, so the TextViews are never touched from the timer thread. Call
 * setRemainingSeconds before start() so that ticks count down from the intended value. stop()
 * cancels the timer so that a later start() can create a new one.
 */
package com.weltatra.android.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 类说明 倒计时 View
 */
@SuppressLint("HandlerLeak")
public class CountDownTimerView extends LinearLayout {

    /**
     * Non-null only between start() and stop(); start() checks it, so calling start() again never
     * schedules a second timer.
     */
    public Timer timer;

    public long remainingSeconds = 0;

    public TextView hourDecadeView;
    public TextView dayDecadeView;
    public TextView minuteDecadeView;
    public TextView secondDecadeView;


    public Handler tickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Decrements before showing, and the first tick fires at once, so setRemainingSeconds(10) then
            // start() shows 09 first. Below zero the display stops changing, but ticks continue
            // until stop().
            remainingSeconds--;
            if (remainingSeconds >= 0) { // 更新
                setTime(remainingSeconds);
            }
        }
    };

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout to this LinearLayout, so v is this
        // view and the lookups below search the inflated children.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                ActivityHelper.getLayoutResId("niulayout_view_countdowntimer"),
                this);

        hourDecadeView = v.findViewById(ActivityHelper.getIdResId("tv_hour_decade"));
        dayDecadeView = v.findViewById(ActivityHelper.getIdResId("tv_day_decade"));
        minuteDecadeView = v.findViewById(ActivityHelper.getIdResId("tv_min_decade"));
        secondDecadeView = v.findViewById(ActivityHelper.getIdResId("tv_sec_decade"));
    }

    public void setRemainingSeconds(long seconds) {
        this.remainingSeconds = seconds; // 以秒为单位
    }

    /**
     * Splits the seconds by integer division and then remainders: 90061 gives 1501 minutes, 25
     * hours and 1 day, then second 1, minute 1 and hours 1, shown as 01 01 01 01. The long is cast
     * to int first, and day is not wrapped, so 100 or more days prints three digits.
     */
    public void setTime(long seconds) {
        int totalSeconds = (int) seconds;
        int minutes = totalSeconds / 60;
        int hours = minutes / 60;
        int day = hours / 24;
        int second = totalSeconds % 60;
        int minute = minutes % 60;
        hours = hours % 24;
        dayDecadeView.setText((day < 10 ? "0" : "") + day);
        hourDecadeView.setText((hours < 10 ? "0" : "") + hours);
        minuteDecadeView.setText((minute < 10 ? "0" : "") + minute);
        secondDecadeView.setText((second < 10 ? "0" : "") + second);
    }

    public void start() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    tickHandler.sendEmptyMessage(0);
                }
                // 时间间隔
            }, 0, 1 * 1000);
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
