/*
 * Contract for the engine that StatSdk forwards to. Only fetchUuid reports back, through its
 * listener; the other methods return nothing, so their effect is visible only in the engine's own
 * state.
 */
package com.mellador.stat.core;

import android.content.Context;

import com.mellador.stat.callback.UuidListener;
import com.mellador.stat.core.data.bean.Event;

/**
 * 统计引擎，StatSdk 把生命周期与事件转发给它。
 */
public interface StatCallback {
    void fetchUuid(UuidListener listener);

    void addEvent(Event event);

    void syncUuid();

    void onPause();

    void onStop(Context context);

    void startSession(Context context);

    void uploadPendingEvents();
}
