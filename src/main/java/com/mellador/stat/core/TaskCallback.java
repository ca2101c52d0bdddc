/*
 * Result signal with no payload; onFail carries no reason, so callers cannot tell one failure from
 * another.
 */
package com.mellador.stat.core;

/**
 * 网络任务的结果回调。
 */
public interface TaskCallback {
    void onSuccess();

    void onFail();
}
