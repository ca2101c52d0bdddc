/*
 * Builds statistics events from an action name, a word field and optional string parameters. It
 * stores them in the local event table through EventStore or, for in-app purchases, hands them to
 * StatSdk by reflection. init must run first: it sets the context that every store method needs
 * and fixes a base wall-clock second and a base elapsed-realtime value, from which each event's
 * timestamp is derived. Parameters are copied into same-named fields of the Event by reflection.
 */
package com.mellador.stat.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mellador.stat.core.data.bean.Event;
import com.mellador.stat.storage.EventStore;
import com.mellador.stat.utils.TimeSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 用户行为统计入口，负责构建事件并保存到本地或转发给 StatSdk。
 */
public class StatAgent {

    /**
     * 上下文
     */
    private static Context context;


    /***
     * 判断参数
     * */
    private static boolean isValidArgs(String act, String wds) {
        // Events are dropped silently when init has not stored a context, or when act or wds is
        // null or empty.
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(act) || TextUtils.isEmpty(wds)) {
            return false;
        }

        return true;
    }

    /**
     * 初始化本地存储依赖，为后续保存事件做准备。
     *
     * @param context Context
     */
    protected static void init(Context context) {
        StatAgent.context = context;
        // Creates the T_Event table if it is missing, before any event is saved.
        EventStore.getInstance(context).initDatabase();
//        计算基准时间
        baseTimeSec = TimeSource.getTimeMillis() / 1000;
        // A TimeSource value of 0 falls back to the device clock. elapsedRealtime is captured
        // right after, so both bases refer to the same moment.
        if (baseTimeSec == 0) {
            baseTimeSec = System.currentTimeMillis() / 1000;
        }
        baseElapsedMs = SystemClock.elapsedRealtime();
    }


    /***
     * 记录用户操作事件，附加参数依次存为 tab1、tab2 ...
     */
    public static void onEvent(String act, String wds, String... points) {
        // Example: onEvent with points "a" and null stores tab1 as "a" and tab2 as an empty
        // string. Keys start at 1 and keep the argument order.
        if (points == null || points.length == 0) {
            storeUserOptionEvent(act, wds, new LinkedHashMap<>());
            return;
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < points.length; i++) {
            String point = points[i];
            if (TextUtils.isEmpty(point)) {
                point = "";
            }
            params.put("tab" + (i + 1), point);
        }
        storeUserOptionEvent(act, wds, params);
    }

    /**
     * 存储广告行为事件到本地数据库。
     */
    protected static void storeAdActionEvent(String act, String wds, LinkedHashMap<String, String> params) {
        if (!isValidArgs(act, wds)) {
            return;
        }

        // Same path as the user action and user option events; only the EventType differs.
        Event event = buildEvent(EventType.adAction, act, wds, params);
        EventStore.getInstance(context).saveEvent(event);
    }


    /**
     * 存储iap事件
     */
    protected static void storeIapEvent(String act, String wds, LinkedHashMap<String, String> params) {
        if (!isValidArgs(act, wds)) {
            return;
        }

        // Purchase events are not written to the local table. The built event goes to
        // StatSdk.iapEvent, and any reflection failure or exception it throws is printed and the
        // event is lost.
        Event event = buildEvent(EventType.inAppPay, act, wds, params);
        try {
            // 通过反射调用 StatSdk 的私有方法
            Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
            Method method = clazz.getDeclaredMethod("iapEvent", Event.class);
            method.setAccessible(true);
            method.invoke(null, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 存储用户行为事件到本地数据库。
     */
    protected static void storeUserActionEvent(String act, String wds, LinkedHashMap<String, String> params) {
        if (!isValidArgs(act, wds)) {
            return;
        }

        Event event = buildEvent(EventType.userAction, act, wds, params);
        EventStore.getInstance(context).saveEvent(event);
    }

    private static long baseTimeSec = 0;
    private static long baseElapsedMs = 0;

    private static Event buildEvent(EventType eventType, String act, String wds, LinkedHashMap<String, String> pointsMap) {
        // Covers events built before init set the base: the first such event fixes the base from
        // the device clock.
        if (baseTimeSec == 0) {
            baseTimeSec = System.currentTimeMillis() / 1000;
            baseElapsedMs = SystemClock.elapsedRealtime();
        }

        // 当前流逝时间,ms
        long elapsedTimeMs = SystemClock.elapsedRealtime() - baseElapsedMs;

        // Timestamps advance with elapsedRealtime, so later wall-clock changes do not move them.
        // Example: a base of 1000 s and 2500 ms elapsed give 1002, because integer division drops
        // the remainder.
        long currTimeSec = baseTimeSec + elapsedTimeMs / 1000;

        Event event = new Event(eventType, currTimeSec);
        event.act = act;
        event.wds = wds;


        // 按字段名把参数写入事件对象
        if (pointsMap != null && pointsMap.size() > 0) {
            Iterator<String> iterator = pointsMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // getDeclaredField only sees fields declared on Event itself. A key with no
                    // such field, or a field that set cannot access, is skipped without error, so
                    // unknown parameters vanish.
                    Field declaredField = event.getClass().getDeclaredField(key);
                    declaredField.set(event, pointsMap.get(key));
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                }
            }

        }
        return event;
    }

    /**
     * 存储用户操作事件到本地数据库。
     */
    private static void storeUserOptionEvent(String act, String wds, LinkedHashMap<String, String> params) {
        if (!isValidArgs(act, wds)) {
            return;
        }

        Event event = buildEvent(EventType.userOption, act, wds, params);

        EventStore.getInstance(context).saveEvent(event);
    }


    /**
     * Each type carries a short label string returned by getLabel; buildEvent passes the enum
     * itself to Event.
     */
    public enum EventType {
        userInfo("u"),
        userAction("u_ac"),
        adAction("ad_ac"),
        inAppPay("iap"),
        userOption("u_op"),
        ;

        private String label;

        EventType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

}
