/*
 * Calls a listener repeatedly on a java.util.Timer background thread. startTimer fires after the
 * delay, then every period milliseconds, calling onSchedule when a listener is set. exit cancels
 * both the timer and the task.
 */
package com.lantetia.tirisfirebasesdk.module.utils.socket;

import java.util.Timer;
import java.util.TimerTask;

/**
 * dec   定时器心跳  计时到时间调用  onSchedule()
 **/
public class HeartbeatTimer {
    /**
     * One Timer per instance. Once exit has cancelled it, startTimer on the same instance throws
     * IllegalStateException, so a new HeartbeatTimer is needed.
     */
    private Timer timer = new Timer();
    private TimerTask task;

    public void startTimer(long delayed, long period) {
        task = new TimerTask() {
            @Override
            public void run() {
                if (null != mListener) {
                    mListener.onSchedule();
                }
            }
        };
        timer.schedule(task, delayed, period);
    }

    public void exit() {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
    }

    private OnScheduleListener mListener;

    public interface OnScheduleListener {
        void onSchedule();
    }


    public void setOnScheduleListener(OnScheduleListener listener) {
        mListener = listener;
    }
}
