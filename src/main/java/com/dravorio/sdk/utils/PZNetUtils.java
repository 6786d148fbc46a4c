/*
 * Reads the platform connectivity service to tell whether a network is connected now. It also
 * keeps at most one broadcast receiver, which turns connectivity-change broadcasts into connected
 * or disconnected callbacks on a listener. registerReceiver always drops the previous receiver
 * first, so the newest listener replaces an older one. Both static methods are synchronized on the
 * receiver class, which guards the shared sReceiver.
 */
package com.dravorio.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state: a check, and a receiver that reports the network coming and going.
 */
public class PZNetUtils {

    /**
     * Whether a network is connected. It need not reach the internet (as FPHttpUtil's check asks):
     * the game's servers may be on the local network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * One receiver for the process, registered with registerReceiver and removed with
     * unRegisterReceiver. It is held by the application context, so any context may remove it.
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {

        public interface OnNetStateChangeListener {
            void onNetDisconnected();

            void onNetConnected(NetworkInfo info);
        }

        /**
         * The one registered receiver, or null when none is registered; only the two synchronized
         * static methods change it.
         */
        private static NetWorkChangeReceiver sReceiver;
        private final OnNetStateChangeListener listener;

        private NetWorkChangeReceiver(OnNetStateChangeListener listener) {
            this.listener = listener;
        }

        public static synchronized void registerReceiver(Context context, OnNetStateChangeListener listener) {
            // Unregistering first stops a second call from leaving the earlier receiver registered
            // with no reference left to remove it by.
            unRegisterReceiver(context);
            sReceiver = new NetWorkChangeReceiver(listener);
            context.getApplicationContext().registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        public static synchronized void unRegisterReceiver(Context context) {
            if (sReceiver != null) {
                context.getApplicationContext().unregisterReceiver(sReceiver);
                sReceiver = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read again from the service instead of from the intent, so each
            // broadcast reports the network that is active when it arrives.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (listener == null) {
                return;
            }
            if (info != null && info.isConnected()) {
                listener.onNetConnected(info);
            } else {
                listener.onNetDisconnected();
            }
        }
    }
}
