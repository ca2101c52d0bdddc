/*
 * Returns wall-clock time in milliseconds since the epoch, taken from System.currentTimeMillis.
 */
package com.mellador.stat.utils;

/**
 * 事件时间的基准时钟。
 */
public class TimeSource {
    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }
}
