/*
 * Implementations receive either the uuid text or a message saying why no uuid came.
 */
package com.mellador.stat.callback;

/**
 * StatSdk.getUuidAsync 的结果回调。
 */
public interface UuidListener {
    void onSuccess(String uuid);

    void onFail(String msg);
}
