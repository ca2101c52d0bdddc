/*
 * Buffers analytics events in memory and posts them in batches once StatConfig reports a non-empty
 * uuid, saving a batch to EventStore when its post fails so later ticks can resend it. The
 * constructor loads config, creates the shared StatTimer and AppStateMonitor, stores the install
 * and login events, then starts a session. Monitor callbacks start or cancel the timer, and the
 * timer's ticks call back into uploadEvents and uploadIfFull. A successful uuid fetch flushes both
 * the in-memory buffer and the stored rows. addEvent and uploadPendingEvents lock on the instance,
 * so each batch is taken and cleared as one step.
 */
package com.mellador.stat.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mellador.httplib.okhttp.AdnLog;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.stat.callback.UuidListener;
import com.mellador.stat.core.data.StatConfig;
import com.mellador.stat.core.data.task.EventUploadTask;
import com.mellador.stat.core.data.task.SyncTask;
import com.mellador.stat.core.data.task.UuidFetchTask;
import com.mellador.stat.core.data.bean.Event;
import com.mellador.stat.storage.EventStore;
import com.mellador.stat.utils.lifecycle.ActivityTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatManager implements AppStateMonitor.AppStateListener, StatCallback {
    /**
     * Both fields are static, so constructing another StatManager replaces the timer and monitor
     * that every instance's callbacks use.
     */
    private static StatTimer timer;
    private static AppStateMonitor sessionTracker;
    private Context context;

    /**
     * Holds events that arrived while no uuid was known, and events that arrive between a copy and
     * the next flush.
     */
    private List<Event> pendingEvents = Collections.synchronizedList(new ArrayList<Event>());

    private Handler handler;
    /**
     * One reusable runnable: each retry overwrites its flag and listener, so only the latest
     * request's listener is kept.
     */
    private UuidRetryTask uuidRetryTask = new UuidRetryTask();
    /**
     * Counts consecutive delayed retries made while no activity is current; it is reset to 0 only
     * when a fetch actually starts.
     */
    private int retryCount = 0;

    /**
     * uploadInterval is in seconds, because StatTimer multiplies it by 1000. The timer and monitor
     * must exist before startSession, which skips null members.
     */
    public StatManager(Context context, int uploadInterval, boolean isDebug) {
        this.context = context;

        AdnLog.setLogEnable(false);

        handler = new Handler(Looper.getMainLooper());

        StatConfig.getInstance().reloadConfig();

        OkHttp.getInstance().setHost("https://stat.example", "https://stat.example");

        StatAgent.init(context);
        timer = new StatTimer(this, uploadInterval);
        sessionTracker = new AppStateMonitor(this);

        if (StatConfig.getInstance().isFirstInstall()) {
            // FIRST_INSTALL is cleared only after the install event is stored, so the event is
            // recorded once per preference store.
            StatAgent.storeUserActionEvent("base_install", "用户安装后首次进入应用", null);
            StatConfig.getInstance().markInstalled();
        }
        StatAgent.storeUserActionEvent("user_login", "活跃用户统计", null);

        // startSession ignores its argument and uses the context stored above, so passing null is
        // fine.
        startSession(null);
    }

    @Override
    public void onActive() {
        if (timer != null) {
            timer.start();
        }

    }

    @Override
    public void onIdle() {
        // Restarts the day-check chain from a full interval.
        if (timer != null) {
            timer.cancelPending();
            timer.start();
        }
    }

    @Override
    public void onInactive() {
        if (timer != null) {
            // Only pending day-check messages are removed; queued heartbeat messages keep running.
            timer.cancelPending();
        }
    }

    @Override
    public void addEvent(Event event) {
        // A null event only flushes the buffer, as requestUuid does after a fetch. With an empty
        // buffer and a known uuid, an upload task is still created with an empty list.
        synchronized (this) {
            if (event != null) {
                pendingEvents.add(event);
            }

            // With no uuid yet, the event stays buffered until a uuid fetch succeeds.
            if (TextUtils.isEmpty(StatConfig.getInstance().getUuid())) {
                return;
            }

            // The copy is taken and the buffer cleared under the lock, so the callback resends
            // exactly this batch, even while new events are being added.
            final List<Event> events = new ArrayList<Event>(pendingEvents);
            pendingEvents.clear();
            new EventUploadTask(new TaskCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail() {
                    for (Event pendingEvent : events) {
                        // On failure, each event is stored one by one so that uploadPendingEvents
                        // can pick it up later.
                        EventStore.getInstance(context).saveEvent(pendingEvent);
                    }

                }
            }, events).execute();
        }
    }

    @Override
    public void uploadPendingEvents() {
        // Does nothing while no uuid is known or the store is empty. Rows are posted as one batch
        // and written back with saveEvents if the post fails.
        synchronized (this) {
            if (!TextUtils.isEmpty(StatConfig.getInstance().getUuid())) {
                final ArrayList<Event> events = EventStore.getInstance(context).getReader().loadEvents();
                if (events != null && events.size() > 0) {
                    // Rows that could not be removed are not posted, so they are not sent twice.
                    if (!EventStore.getInstance(context).getWriter().deleteEvents(events)) {
                        return;
                    }
                    new EventUploadTask(new TaskCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail() {
                            EventStore.getInstance(context).saveEvents(events);
                        }
                    }, events).execute();
                }
            }
        }
    }

    @Override
    public void syncUuid() {
        // With no uuid, the fetch is made with sync set to true, so SyncTask runs only after the
        // fetch succeeds.
        if (TextUtils.isEmpty(StatConfig.getInstance().getUuid())) {
            fetchUuidWithSync(true);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new SyncTask().execute();
                }
            }).start();
        }
    }

    @Override
    public void onStop(Context context) {
        // The context parameter is ignored in favour of the one given to the constructor.
        if (sessionTracker != null) {
            sessionTracker.recheckTopPackage(this.context);
        }
        if (timer != null) {
            timer.cancelPending();
        }
    }

    @Override
    public void onPause() {
        if (sessionTracker != null) {
            sessionTracker.stop();
        }
        if (timer != null) {
            timer.cancelPending();
        }
    }

    @Override
    public void fetchUuid(final UuidListener listener) {
        // Always asks for a SyncTask run after a successful fetch.
        requestUuid(true, listener);
    }

    private void requestUuid(final boolean sync, final UuidListener listener) {
        // With no current activity, a retry is posted with delays of 200 × retryCount ms (200,
        // 400, 600, 800, then 1000 ms). After the fifth retry the call returns without fetching or
        // calling the listener, and because retryCount is not reset, later calls do the same until
        // an activity is current.
        if (TextUtils.isEmpty(ActivityTracker.getCurrentActivityName())) {
            if (handler != null && retryCount < 5) {
                retryCount++;
                uuidRetryTask.setSyncFlag(sync);
                uuidRetryTask.setListener(listener);
                // Removing the runnable first keeps at most one retry queued.
                handler.removeCallbacks(uuidRetryTask);
                handler.postDelayed(uuidRetryTask, 200 * retryCount);
            }

            return;
        }

        retryCount = 0;
        new UuidFetchTask(new TaskCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    String uuid = StatConfig.getInstance().getUuid();
                    // If the fetch succeeded but the stored uuid is still empty, the listener gets
                    // "" rather than null.
                    listener.onSuccess(TextUtils.isEmpty(uuid) ? "" : uuid);
                }

                if (sync) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new SyncTask().execute();
                        }
                    }).start();
                }

                // Flushes events buffered while no uuid was known, then posts the stored rows.
                if (pendingEvents.size() > 0) {
                    addEvent(null);
                }
                StatManager.this.uploadPendingEvents();
            }

            @Override
            public void onFail() {
                // On failure, buffered events stay in memory for the next flush.
                if (listener != null) {
                    listener.onFail("获取失败");
                }
            }
        }).execute();
    }

    private void fetchUuidWithSync(boolean sync) {
        requestUuid(sync, null);
    }

    @Override
    public void startSession(Context context) {
        // Ignores its argument: the timer starts first, then the monitor is started and resumed
        // with the constructor's context.
        if (timer != null) {
            timer.start();
        }

        if (sessionTracker != null) {
            sessionTracker.start(this.context);
        }

        if (sessionTracker != null) {
            sessionTracker.resumeTracking(this.context);
        }
    }

    private class UuidRetryTask implements Runnable {
        private boolean syncFlag = false;
        private UuidListener listener = null;

        public UuidRetryTask() {
        }

        public void setSyncFlag(boolean syncFlag) {
            this.syncFlag = syncFlag;
        }

        @Override
        public void run() {
            requestUuid(syncFlag, listener);
        }

        public void setListener(UuidListener listener) {
            this.listener = listener;
        }
    }

    protected void uploadEvents() {
        // Called by StatTimer on every day-check tick.
        uploadPendingEvents();
    }

    protected void uploadIfFull() {
        if (context == null) {
            return;
        }
        // Called on every heartbeat, and posts stored rows only when there are 16 or more.
        if (EventStore.getInstance(context).getReader().countEvents() > 15) {
            uploadPendingEvents();
        }
    }
}
