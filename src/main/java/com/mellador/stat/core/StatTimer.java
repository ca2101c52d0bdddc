/*
 * Runs two self-rescheduling message chains on a main-looper Handler, with the StatTimer itself
 * sent as msg.obj. The day check refreshes day state, uploads the stored events and reschedules
 * after currentInterval. The heartbeat uploads only when the store is full and reschedules every
 * five seconds. Interval values are static, so all instances share the last configured interval.
 */
package com.mellador.stat.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

public class StatTimer {
    private static final int MSG_CHECK_DAY = 1;
    private static final int MSG_HEARTBEAT = 2;
    private static long HEARTBEAT_INTERVAL_MS = 5 * 1000L;
    private static long DEFAULT_INTERVAL_MS = 90 * 1000L;
    /**
     * Shortened during hour 23 by refreshDailyState, and restored to the default outside it.
     */
    private static long currentInterval = DEFAULT_INTERVAL_MS;

    /**
     * 0 means no day has been seen yet, so the first refresh never stores a login event.
     */
    private int lastDay = 0;

    private StatManager sdk;

    /**
     * Each thread that calls get() builds its own Handler on the main looper, and removeMessages
     * only affects messages sent through that same Handler.
     */
    private static ThreadLocal<Handler> handlerHolder = new ThreadLocal<Handler>() {
        @Override
        protected Handler initialValue() {
            return createHandler();
        }

        protected Handler createHandler() {
            return new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_HEARTBEAT:
                            StatTimer heartbeatTimer = (StatTimer) msg.obj;
                            if (heartbeatTimer != null) {
                                heartbeatTimer.triggerUploadIfFull();
                                // The heartbeat reschedules itself even when no upload was needed.
                                heartbeatTimer.scheduleHeartbeat();
                            }
                            break;

                        case MSG_CHECK_DAY:
                            StatTimer timer = (StatTimer) msg.obj;
                            if (timer != null) {
                                // The refresh runs before scheduleCheck, so the next delay already
                                // reflects the hour-23 shortening.
                                timer.refreshDailyState();
                                timer.triggerUpload();
                                timer.scheduleCheck();
                            }
                            break;
                    }
                }
            };
        }
    };

    public StatTimer(StatManager sdk, int uploadInterval) {
        this.sdk = sdk;
        // Seconds to milliseconds, for example 90 gives 90000. The static value is overwritten for
        // every instance.
        DEFAULT_INTERVAL_MS = uploadInterval * 1000L;
        currentInterval = DEFAULT_INTERVAL_MS;
    }


    private void triggerUpload() {
        if (sdk != null) {
            sdk.uploadEvents();
        }
    }

    private void triggerUploadIfFull() {
        if (sdk != null) {
            sdk.uploadIfFull();
        }
    }

    private void refreshDailyState() {
        Time time = new Time();
        time.setToNow();

        // A change in day of month, including a change of month, stores one login event.
        if (lastDay > 0 && time.monthDay != lastDay) {
            StatAgent.storeUserActionEvent("user_login", "活跃用户统计", null);
        }

        lastDay = time.monthDay;
        int hour = time.hour;
        int minute = time.minute;
        // During hour 23, the next check is moved to shortly after midnight. At 23:50, leftMillis
        // = (60 − 50 + 1) × 60000 = 660000 ms; with a 1800 s default the interval becomes 11
        // minutes, and with 90 s it stays unchanged.
        if (hour == 23) {
            long leftMillis = (60 - minute + 1) * 60 * 1000L;
            if (leftMillis < currentInterval) {
                currentInterval = leftMillis;
            }
        } else {
            if (currentInterval != DEFAULT_INTERVAL_MS) {
                currentInterval = DEFAULT_INTERVAL_MS;
            }
        }
    }

    private void scheduleCheck() {
        Message msg = handlerHolder.get().obtainMessage(MSG_CHECK_DAY, this);
        handlerHolder.get().sendMessageDelayed(msg, currentInterval);
    }

    private void scheduleHeartbeat() {
        Message msg = handlerHolder.get().obtainMessage(MSG_HEARTBEAT, this);
        handlerHolder.get().sendMessageDelayed(msg, HEARTBEAT_INTERVAL_MS);
    }

    public void setInterval(int uploadInterval) {
        DEFAULT_INTERVAL_MS = uploadInterval * 1000L;
        currentInterval = DEFAULT_INTERVAL_MS;
    }

    public void cancelPending() {
        // Only day-check messages are removed, never heartbeats.
        handlerHolder.get().removeMessages(MSG_CHECK_DAY);
    }

    public void start() {
        // The refresh runs first so scheduleCheck uses the current interval, and the existing day
        // check is cancelled so only one day-check chain runs. The heartbeat is added without
        // removing earlier ones.
        refreshDailyState();
        cancelPending();
        scheduleCheck();
        scheduleHeartbeat();
    }
}
