/*
 * Error logging for the stat code under one fixed tag, so all of its errors can be filtered
 * together.
 */
package com.mellador.stat.utils;

/**
 * 统计 SDK 的日志，统一使用一个标签。
 */
public class Log {
    private static final String TAG = "com.mellador.stat";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
