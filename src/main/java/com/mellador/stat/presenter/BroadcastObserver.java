/*
 * Base for receivers that register themselves on a stored Context, using the filter the subclass
 * builds, and pass matches on to a listener of type L. register and unregister must be paired,
 * since Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
 * registered.
 */
package com.mellador.stat.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 在给定 Context 上注册与注销自身的广播监听，把结果交给监听者 L。
 */
public abstract class BroadcastObserver<L> extends BroadcastReceiver {
    protected final Context context;
    protected final L listener;

    protected BroadcastObserver(Context context, L listener) {
        this.context = context;
        this.listener = listener;
    }

    protected abstract IntentFilter createFilter();

    public void register() {
        context.registerReceiver(this, createFilter());
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }
}
