package com.mellador.stat.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 在给定 Context 上注册与注销自身的广播监听。
 */
public abstract class BroadcastObserver extends BroadcastReceiver {
    protected final Context context;

    protected BroadcastObserver(Context context) {
        this.context = context;
    }

    protected abstract IntentFilter createFilter();

    public void register() {
        context.registerReceiver(this, createFilter());
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }
}
