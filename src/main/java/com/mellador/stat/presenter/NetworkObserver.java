/*
 * Listens for connectivity broadcasts and tells its listener whether the device now has a
 * connected active network. The intent only triggers the check; the actual state is read from
 * ConnectivityManager.
 */
package com.mellador.stat.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mellador.stat.core.IntentChecker;

/**
 * 网络连接变化监听，按当前活动网络判断是否已连接。
 */
public class NetworkObserver extends BroadcastObserver<NetworkObserver.NetworkListener> {
    public NetworkObserver(Context context, NetworkListener listener) {
        super(context, listener);
    }

    @Override
    protected IntentFilter createFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!IntentChecker.getInstance().isConnectivityChange(intent)) {
            return;
        }
        // The service is looked up on the Context passed to onReceive, not on the one the observer
        // was registered with.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, as when no network is up, counts as disconnected, and so does a
        // network that exists but is not yet connected; either way the listener is told on every
        // connectivity broadcast, even when the state did not change.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onNetworkConnected(context);
        } else {
            listener.onNetworkDisconnected(context);
        }
    }

    public interface NetworkListener {
        void onNetworkConnected(Context context);

        void onNetworkDisconnected(Context context);
    }
}
