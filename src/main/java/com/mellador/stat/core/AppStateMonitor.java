/*
 * Tracks whether the app counts as active and reports each transition to one AppStateListener.
 * start resets the flags and registers the screen, network and unlock observers. Screen-off,
 * screen-on with a keyguard check, unlock and top-task checks then change the active flag through
 * setActive, which calls onActive or onInactive. The tracking flag gates every screen, unlock and
 * top-task transition: once a top-task check finds another package, tracking stays off until
 * resumeTracking. stop unregisters the observers and lets start run again.
 */
package com.mellador.stat.core;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.mellador.stat.presenter.DeblockObserver;
import com.mellador.stat.presenter.NetworkObserver;
import com.mellador.stat.presenter.ScreenObserver;

import java.util.List;

/**
 * 监听应用前后台状态及屏幕锁定变化，并通知监听者。
 */
public class AppStateMonitor implements ScreenObserver.ScreenListener,
        NetworkObserver.NetworkListener, DeblockObserver.DeblockListener {
    /**
     * May be null; every notify method checks it, so a null listener just silences the callbacks.
     */
    private AppStateListener listener;

    /**
     * 应用前后台状态
     */
    public final static char STATE_ACTIVE = '0';
    /**
     * getState returns '0' when active and '1' when inactive.
     */
    public final static char STATE_INACTIVE = '1';

    private DeblockObserver deblockObserver;
    private NetworkObserver networkObserver;
    private ScreenObserver screenObserver;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 判断是否继续采集数据
     */
    private boolean tracking;

    /**
     * 前后台
     */
    private boolean active;

    /**
     * 已灭屏
     */
    private boolean paused;
    /**
     * locked is set when the screen turns on while the keyguard is still up, so the app stays
     * inactive until onUnlock. started keeps start from registering the observers twice.
     */
    private boolean locked;
    private boolean started;

    public AppStateMonitor(AppStateListener listener) {
        this.listener = listener;
    }

    private void notifyActive() {
        if (listener != null) {
            listener.onActive();
        }
    }

    private void notifyInactive() {
        if (listener != null) {
            listener.onInactive();
        }
    }

    private void notifyIdle() {
        if (listener != null) {
            listener.onIdle();
        }
    }

    /**
     * 注册屏幕、网络和解锁监听
     */
    private void registerObservers(Context context) {
        // Each observer is created on demand and then registered. After stop nulls them, the next
        // start builds new ones.
        if (screenObserver == null) {
            screenObserver = new ScreenObserver(context, this);
        }
        screenObserver.register();
        if (networkObserver == null) {
            networkObserver = new NetworkObserver(context, this);
        }
        networkObserver.register();
        if (deblockObserver == null) {
            deblockObserver = new DeblockObserver(context, this);
        }
        deblockObserver.register();
    }

    private ActivityManager.RunningTaskInfo getTopTask(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager
                .getRunningTasks(1);
        // getRunningTasks(1) asks for at most the top task. A null or empty list yields null,
        // which callers treat as no information.
        return taskList == null || taskList.isEmpty() ? null : taskList.get(0);

    }

    private boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // inKeyguardRestrictedInputMode is true while the lock screen is showing. That decides
        // whether screen-on can go straight back to active.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * The body runs once per start/stop cycle. It assumes the app starts in the foreground with
     * the screen on and unlocked, and it does not call the listener.
     */
    public void start(Context context) {
        if (!started) {
            packageName = context.getPackageName();

            tracking = true;
            //初始化paused值
            paused = false;
            //初始化locked值
            locked = false;
            active = true;

            //注册监听器
            registerObservers(context);
            started = true;
        }
    }

    /**
     * 返回前后台状态标志
     */
    public char getState() {
        return active ? STATE_ACTIVE : STATE_INACTIVE;
    }

    /**
     * 检查顶层的包名，不是本应用时切到后台状态
     */
    public void checkTopPackage(Context context) {
        // When the top task belongs to another package, tracking is switched off and the listener
        // hears onInactive. An unknown top task or an empty package name leaves the state
        // unchanged, and a matching package keeps the current state rather than forcing active.
        if (tracking) {
            ActivityManager.RunningTaskInfo topTask = getTopTask(context);
            if (topTask != null) {
                ComponentName componentName = topTask.topActivity;
                if (componentName != null) {
                    String topPackageName = componentName.getPackageName();
                    if (!TextUtils.isEmpty(topPackageName)) {
                        if (!topPackageName.equals(packageName)) {
                            tracking = false;
                            setActive(context, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 再次检查顶层的包名，不是本应用时切到后台状态
     */
    public void recheckTopPackage(Context context) {
        // Same check as checkTopPackage. Once either call has switched tracking off, both do
        // nothing until resumeTracking.
        if (tracking) {
            ActivityManager.RunningTaskInfo topTask = getTopTask(context);
            if (topTask != null) {
                ComponentName componentName = topTask.topActivity;
                if (componentName != null) {
                    String topPackageName = componentName.getPackageName();
                    if (!TextUtils.isEmpty(topPackageName)) {
                        if (!topPackageName.equals(packageName)) {
                            tracking = false;
                            setActive(context, false);
                        }
                    }
                }
            }
        }
    }


    /**
     * 获取到屏幕灭屏的监听,
     */
    @Override
    public void onScreenOff(Context context) {
        // The paused flag makes repeated screen-off events report inactive only once. If the
        // screen was on but still locked, the app is already inactive and no second notice is
        // sent.
        if (tracking) {
            if (!paused) {
                paused = true;
                if (!locked) {
                    setActive(context, false);
                }
            }
        }
    }

    /**
     * 获取到解锁的监听, 只在锁屏状态下才切回前台
     */
    @Override
    public void onUnlock(Context context) {
        // Only an unlock that follows a locked screen-on switches back to active; unlocks at other
        // times are ignored.
        if (tracking) {
            if (locked) {
                locked = false;
                setActive(context, true);
            }
        }
    }

    /**
     * 恢复采集并切回前台状态
     */
    public void resumeTracking(Context context) {
        // Counterpart to the top-task checks: it restores tracking and reports active, and does
        // nothing if tracking was never stopped.
        if (!tracking) {
            tracking = true;
            setActive(context, true);
        }
    }

    /**
     * 处于前台时通知空闲，否则通知后台
     */
    @Override
    public void onNetworkConnected(Context context) {
        // Reads active without changing it: active maps to onIdle and inactive to onInactive. The
        // onForegroundEntered hook has an empty body.
        if (active) {
            onForegroundEntered(context);
            notifyIdle();
        } else {
            notifyInactive();
        }
    }

    private void onForegroundEntered(Context context) {

    }

    /**
     * 通知后台状态
     */
    @Override
    public void onNetworkDisconnected(Context context) {
        // Reports onInactive but leaves the active flag as it is, so getState still reflects the
        // screen and task state.
        notifyInactive();
    }

    /**
     * 屏幕点亮，未锁屏时回到前台状态
     */
    @Override
    public void onScreenOn(Context context) {
        if (tracking) {
            // Example: screen off and then on with the keyguard up sets locked, and onActive waits
            // for onUnlock. With no keyguard, onActive fires here at once.
            if (paused) {
                paused = false;
                //仍处于锁屏,等待解锁
                if (isKeyguardLocked(context)) {
                    locked = true;
                } else {
                    locked = false;
                    setActive(context, true);
                }
            }
        }
    }

    /**
     * 注销方法
     */
    private void releaseObservers() {
        if (screenObserver != null) {
            screenObserver.unregister();
        }
        if (deblockObserver != null) {
            deblockObserver.unregister();
        }
        if (networkObserver != null) {
            networkObserver.unregister();
        }
    }

    /**
     * active 状态(存储前后台状态)
     */

    public boolean isActive() {
        return active;
    }

    public void stop() {
        // Observers are unregistered before they are dropped. Flags other than started are not
        // reset here; start resets them.
        releaseObservers();
        screenObserver = null;
        deblockObserver = null;
        networkObserver = null;
        started = false;
    }

    /**
     * Synchronized so that concurrent callbacks write the flag and send their notice one at a
     * time. Every call notifies, even when the value does not change.
     */
    private synchronized void setActive(Context context, boolean active) {
        this.active = active;
        if (active) {
            notifyActive();
        } else {
            notifyInactive();
        }
    }

    /**
     * 程序前后台监听者
     */
    public interface AppStateListener {
        void onActive();

        void onInactive();

        void onIdle();
    }
}
