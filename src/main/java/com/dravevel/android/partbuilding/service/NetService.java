/*
 * Runs as a started service that, while alive, listens for connectivity change broadcasts and
 * toasts a warning when no connected network is active. Nothing is shown when a connection
 * returns. The receiver is registered in onCreate and removed in onDestroy, and onBind returns
 * null, so the service cannot be bound.
 */
package com.dravevel.android.partbuilding.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.Toast;

/** 监听网络状态，断网时提示用户 */
public class NetService extends Service {
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A null active network means no network at all, and a network that exists but is not
            // connected counts as lost too.
            if (info == null || !info.isConnected()) {
                Toast.makeText(context, "网络连接已断开，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        // Unregisters before super so the receiver added in onCreate does not outlive the service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
