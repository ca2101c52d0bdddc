/*
 * Tells its listener when the device is unlocked, by listening for ACTION_USER_PRESENT.
 */
package com.mellador.stat.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mellador.stat.core.IntentChecker;

/**
 * 解锁（用户出现）监听。
 */
public class DeblockObserver extends BroadcastObserver<DeblockObserver.DeblockListener> {
    public DeblockObserver(Context context, DeblockListener listener) {
        super(context, listener);
    }

    @Override
    protected IntentFilter createFilter() {
        return new IntentFilter(Intent.ACTION_USER_PRESENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked again through IntentChecker, so an intent delivered with any other
        // action does nothing, even though the filter admits only this one.
        if (IntentChecker.getInstance().isUserPresent(intent)) {
            listener.onUnlock(context);
        }
    }

    public interface DeblockListener {
        void onUnlock(Context context);
    }
}
