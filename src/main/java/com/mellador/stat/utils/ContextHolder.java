/*
 * Keeps the application Context in a static field; getContext returns null until init has run.
 */
package com.mellador.stat.utils;

import android.content.Context;

/**
 * 保存应用级 Context，供 StatConfig 读取配置与 UUID。
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context context) {
        // Storing the application context instead of the argument means an Activity passed in is
        // not held after it is gone; a null argument throws here.
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
