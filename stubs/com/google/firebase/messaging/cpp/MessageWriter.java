/*
 * Stand-in for MessageWriter of the Firebase C++ messaging plug-in (part of the Unity engine's
 * Firebase plug-in, not available here): writeMessage logs the message it is handed and keeps its
 * id in lastMessageId instead of queueing it for the game.
 */
package com.google.firebase.messaging.cpp;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class MessageWriter {
    private static final MessageWriter DEFAULT_INSTANCE = new MessageWriter();

    /**
     * Id of the last message written, or null.
     */
    public static volatile String lastMessageId;

    public static MessageWriter defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public void writeMessage(Context context, RemoteMessage message, boolean notificationOpened, Uri linkUri) {
        Log.i("FirebaseMessaging", "writeMessage id=" + message.getMessageId() + " from=" + message.getFrom()
                + " data=" + message.getData() + " notificationOpened=" + notificationOpened + " link=" + linkUri);
        lastMessageId = message.getMessageId();
    }
}
