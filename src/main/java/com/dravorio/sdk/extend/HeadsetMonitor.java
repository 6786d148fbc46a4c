/*
 * Tracks whether a wired or Bluetooth headset is connected and reports changes to a single
 * listener. getInstance lazily creates one shared instance with double-checked locking.
 * registerHeadsetListener replaces the listener. On the first registration it also installs a
 * receiver for wired-plug and Bluetooth headset broadcasts, then reports the current Bluetooth
 * profile state. The receiver and checkConnectState both write the one isHeadsetOn flag, so the
 * latest wired or Bluetooth event decides what is reported.
 */
package com.dravorio.sdk.extend;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dravorio.sdk.utils.Logger;

public class HeadsetMonitor {

    public interface HeadsetListener {
        void onHeadset(boolean isConnect);
    }

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private volatile static HeadsetMonitor _instance;
    private HeadsetListener mHeadsetListener;
    private boolean isRegisteredHeadsetReceiver = false;
    /**
     * One flag for both sources. For example, a Bluetooth connect followed by a wired unplug
     * leaves it false.
     */
    private boolean isHeadsetOn = false;

    public static HeadsetMonitor getInstance() {
        if (_instance == null) {
            synchronized (HeadsetMonitor.class) {
                if (_instance == null)
                    _instance = new HeadsetMonitor();
            }
        }
        return _instance;
    }

    public void registerHeadsetListener(Activity activity, HeadsetListener listener) {
        Logger.i("Call registerHeadset method. listener=" + listener);
        mHeadsetListener = listener;
        // If the receiver is already installed, only the listener is swapped, and the new listener
        // hears nothing until the next broadcast.
        if (!isRegisteredHeadsetReceiver) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_HEADSET_PLUG);
                filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                // Registered on the application context, so it outlives this activity and
                // unregisterHeadsetListener may be given any activity.
                activity.getApplicationContext().registerReceiver(mReceiver, filter);
                isRegisteredHeadsetReceiver = true;
                checkConnectState();
            } catch (Exception e) {
                // If registerReceiver throws, the flag stays false and the next call tries again.
                e.printStackTrace();
            }
        }
    }

    public void unregisterHeadsetListener(Activity activity) {
        Logger.i("Call unregisterHeadset method.");
        if (isRegisteredHeadsetReceiver) {
            try {
                activity.getApplicationContext().unregisterReceiver(mReceiver);
                // The flag is cleared only after a successful unregister. The listener is kept but
                // gets no broadcasts until registration happens again.
                isRegisteredHeadsetReceiver = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                    // A state other than 0 or 1 (for example the default -1) keeps the previous
                    // flag, yet the listener is still called with it.
                    int state = intent.getIntExtra("state", -1);
                    if (state == 0) {
                        isHeadsetOn = false;
                    } else if (state == 1) {
                        isHeadsetOn = true;
                    }
                    Logger.i("Headset plug state=" + isHeadsetOn);
                    if (mHeadsetListener != null) {
                        mHeadsetListener.onHeadset(isHeadsetOn);
                    }
                }
            } else if (TextUtils.equals(intent.getAction(), BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // Judged by the new state: connected or disconnected, whatever the state before
                int connectState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                // Transitions to connecting or disconnecting are ignored.
                if (connectState == BluetoothProfile.STATE_CONNECTED) {
                    isHeadsetOn = true;
                    Logger.i("BluetoothHeadset plug state=true");
                    if (mHeadsetListener != null) {
                        mHeadsetListener.onHeadset(isHeadsetOn);
                    }
                } else if (connectState == BluetoothProfile.STATE_DISCONNECTED) {
                    isHeadsetOn = false;
                    Logger.i("BluetoothHeadset plug state=false");
                    if (mHeadsetListener != null) {
                        mHeadsetListener.onHeadset(isHeadsetOn);
                    }
                }
            }
        }
    };

    public void checkConnectState() {
        // Without a Bluetooth adapter this returns before the listener is called.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        int headsetConnectState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        // Intermediate states such as connecting or disconnecting keep the previous flag, but the
        // listener is still called below.
        if (headsetConnectState == BluetoothProfile.STATE_CONNECTED) {
            isHeadsetOn = true;
        } else if (headsetConnectState == BluetoothProfile.STATE_DISCONNECTED) {
            isHeadsetOn = false;
        }
        if(mHeadsetListener != null) {
            mHeadsetListener.onHeadset(isHeadsetOn);
        }
    }
}
