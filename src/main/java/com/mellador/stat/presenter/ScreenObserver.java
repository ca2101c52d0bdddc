/*
 * Listens for screen-on and screen-off broadcasts through one receiver and calls the listener
 * method that matches.
 */
package com.mellador.stat.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mellador.stat.core.IntentChecker;

/**
 * 亮屏与灭屏监听。
 */
public class ScreenObserver extends BroadcastObserver<ScreenObserver.ScreenListener> {
    public ScreenObserver(Context context, ScreenListener listener) {
        super(context, listener);
    }

    @Override
    protected IntentFilter createFilter() {
        // One filter holding both actions lets a single registration cover both, and onReceive
        // then tells them apart.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with neither action is ignored, so each broadcast reaches at most one of the
        // two listener methods.
        if (IntentChecker.getInstance().isScreenOn(intent)) {
            listener.onScreenOn(context);
        } else if (IntentChecker.getInstance().isScreenOff(intent)) {
            listener.onScreenOff(context);
        }
    }

    public interface ScreenListener {
        void onScreenOn(Context context);

        void onScreenOff(Context context);
    }
}
