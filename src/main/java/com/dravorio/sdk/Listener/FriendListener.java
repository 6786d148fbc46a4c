/*
 * Callback delivering a result code, a message and a list of PZFriend entries together.
 */
package com.dravorio.sdk.Listener;

import com.dravorio.sdk.PZFriend;

import java.util.List;

public interface FriendListener {
    void onFriends(int code, String message, List<PZFriend> friends);
}
