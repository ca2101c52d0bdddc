/*
 * Public static facade for the statistics module. init or preInit stores the context, creates one
 * StatManager engine and sets the ready flag. Later lifecycle, UUID and purchase calls are
 * forwarded to that engine. The engine and ready fields are shared by all methods: lifecycle and
 * upload forwarding is skipped until ready is true, and onDestroy clears ready so that a later
 * init builds a fresh engine. Only an init that finds ready false registers ActivityTracker; after
 * preInit, initInternal is the call that registers it.
 */
package com.mellador.stat;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.mellador.stat.callback.UuidListener;
import com.mellador.stat.core.StatCallback;
import com.mellador.stat.core.StatManager;
import com.mellador.stat.core.data.StatConfig;
import com.mellador.stat.core.data.bean.Event;
import com.mellador.stat.utils.ContextHolder;
import com.mellador.stat.utils.Log;
import com.mellador.stat.utils.lifecycle.ActivityTracker;

/**
 * 统计对外入口，负责 SDK 初始化、生命周期转发、事件转发以及 UUID 读取。
 */
public class StatSdk {
    /** 统计核心引擎 */
    private static StatCallback engine;
    /** 初始化完成标记 */
    private static volatile boolean ready;

    /**
     * 获取统计器生成的 UUID。
     *
     * @return UUID，尚未生成时返回空字符串
     */
    public static String getUuid() {
        // Reads the stored UUID directly, without the engine, so it works before init; null and
        // empty both come back as an empty string.
        String uuid = StatConfig.getInstance().getUuid();
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }
        return uuid;
    }

    /**
     * 异步获取统计器生成的 UUID。已就绪时直接回调，否则交由统计引擎获取。
     *
     * @param listener 回调接口
     */
    public static void getUuidAsync(UuidListener listener) {
        // A null listener is ignored. Otherwise exactly one path runs: a stored UUID is delivered
        // on the calling thread, or else the engine fetches it, or else onFail is called because
        // no engine exists yet.
        if (listener == null) {
            return;
        }
        String uuid = StatConfig.getInstance().getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            listener.onSuccess(uuid);
            return;
        }
        if (engine != null) {
            engine.fetchUuid(listener);
            return;
        }
        listener.onFail("\u8bf7\u5148\u521d\u59cb\u5316SDK");
    }

    /**
     * 内部接口，由 StatAgent 按方法名通过反射调用，转发内购事件。
     *
     * @param iapEvent IapEvent
     */
    private static void iapEvent(Event iapEvent) {
        // Called only by reflection from StatAgent.storeIapEvent. The event goes to the engine
        // instead of the local event table, and it is dropped if no engine exists.
        if (engine != null) {
            engine.addEvent(iapEvent);
        }
    }

    /**
     * 使用默认上报间隔 40 秒初始化统计模块。
     *
     * @param context Context
     */
    public synchronized static void init(Context context) {
        init(context, 40);
    }

    /**
     * 内部接口，注册 Activity 追踪，引擎已创建时同步 UUID。
     *
     * @param context Context
     */
    public synchronized static void initInternal(Context context) {
        // The context is cast to Application, so passing any other kind of context throws
        // ClassCastException.
        ActivityTracker.register((Application) context);
        if (engine!=null){
            engine.syncUuid();
        }
    }
    /**
     * 释放统计引擎并重置初始化状态。
     */
    public static void onDestroy() {
        // The engine object is kept and only ready is cleared. onPause, onResume and
        // sendImmediately then do nothing, and the next init creates a new StatManager.
        if (engine != null) {
            engine.onPause();
            ready = false;
        }
    }

    public static void onPause(Context context) {
        if (ready && engine != null) {
            engine.onStop(context);
        }
    }

    public static void onResume(Context context) {
        if (ready && engine != null) {
            engine.startSession(context);
        }
    }

    /**
     * 预初始化统计模块，只做轻量存储与状态准备。
     *
     * @param context Context
     */
    public synchronized static void preInit(Context context) {
        preInit(context, 40);
    }

    /**
     * 立即上报待发送的事件。
     */
    private static void sendImmediately() {
        if (ready && engine != null) {
            engine.uploadPendingEvents();
        }
    }


    /**
     * 初始化统计模块并创建统计引擎；已初始化时同步 UUID。
     *
     * @param context   Context
     * @param uploadInterval 传给统计引擎的上报间隔（秒）
     */
    public synchronized static void init(Context context, int uploadInterval) {
        ContextHolder.init(context);
        if (!ready) {
            // Registration and engine creation happen only on the first init. A repeat call, or an
            // init after preInit, just asks the existing engine to sync its UUID.
            ActivityTracker.register((Application) context);
            engine = new StatManager(context, uploadInterval, false);
            ready = true;
        } else {
            if (engine != null) {
                engine.syncUuid();
            }
        }
        if (ready) {
            Log.e("\u521d\u59cb\u5316BMS\u7edf\u8ba1\u6210\u529f");
        } else {
            Log.e("\u521d\u59cb\u5316BMS\u7edf\u8ba1\u5931\u8d25");
        }
    }

    /**
     * 预初始化统计模块，只做轻量存储与状态准备。
     *
     * @param context   Context
     * @param uploadInterval 传给统计引擎的上报间隔（秒）
     */
    public synchronized static void preInit(Context context, int uploadInterval) {
        ContextHolder.init(context);
        if (!ready) {
            // Unlike init, preInit neither registers ActivityTracker nor syncs the UUID, and it
            // does nothing once ready is set. It passes true instead of false as the engine's
            // third argument.
            engine = new StatManager(context, uploadInterval, true);
            ready = true;
        }
    }

}
