/*
 * Routes Android Message objects through one Handler on the main looper to a static list of
 * listeners. Callers take a message bound to that handler, set its what (for example one of the
 * WHAT_ constants), and send it. Delivery happens later on the main thread, and every registered
 * listener receives every message.
 */
package com.obterex.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class FPHandler {

 
    public final static int WHAT_FROM_ACCOUNT_UI = 2;

 
    public final static int WHAT_TO_ACCOUNT_UI = 3;

 
    public final static int WHAT_FROM_USER_CENTER = 4;
    

    public final static int WHAT_TO_USER_CENTER = 5;

    private static final List<MessageListener> MSG_LISTENERS = new ArrayList<>();

    /**
     * Bound to the main looper, so onReceive runs on the main thread whichever thread called send.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Every registered listener receives every message, so each listener has to filter on
            // msg.what itself. A copy is walked, so a listener may register or unregister meanwhile.
            List<MessageListener> listeners;
            synchronized (FPHandler.class) {
                listeners = new ArrayList<>(MSG_LISTENERS);
            }
            for (MessageListener listener : listeners) {
                listener.onReceive(msg);
            }
        }
    };

 
    public static Handler handler() {
        return handler;
    }

 
    /**
     * The message's target is already this handler, so msg.sendToTarget() also reaches the
     * listeners.
     */
    public static Message obtainMessage() {
        return Message.obtain(handler);
    }

  
    /**
     * Returns false if the main looper's queue is quitting; otherwise the message is queued, not
     * handled before this returns.
     */
    public static boolean send(@NonNull Message msg) {
        return handler.sendMessage(msg);
    }

    // ---------------- About MessageListener


    public static void register(@NonNull MessageListener listener) {
        synchronized (FPHandler.class) {
            // Duplicates are not filtered: a listener added twice receives each message twice, and
            // one unregister removes only one copy.
            MSG_LISTENERS.add(listener);
        }
    }


    public static void unregister(@NonNull MessageListener listener) {
        synchronized (FPHandler.class) {
            MSG_LISTENERS.remove(listener);
        }
    }

  
    public interface MessageListener {
        void onReceive(Message msg);
    }
}
