package com.unity3d.player;

/**
 * Stand-in for the Unity engine's UnityPlayer: the game engine can't run here. UnitySendMessage hands
 * each message to the listener that whoever runs the host (the example, a test) has set.
 */
public class UnityPlayer {

    /** Receives what the SDK sends to the game's scripts. */
    public interface MessageListener {
        void onMessage(String gameObject, String method, String message);
    }

    private static volatile MessageListener listener;

    public static void setMessageListener(MessageListener messageListener) {
        listener = messageListener;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        MessageListener l = listener;
        if (l != null) {
            l.onMessage(gameObject, method, message);
        }
    }
}
