/*
 * Hands notification payloads from launch and re-launch intents to the Unity side. On creation it
 * keeps the "data" and "gcm_message" extras in fields that game code reads through the getters and
 * resets with clearNotificationData. When the running activity receives a new intent, it pushes
 * the same extras straight to Unity. For intents that carry an FCM sender and message id, it also
 * passes the message to MessageWriter on a worker thread.
 */
package com.obterex.mc;

import android.content.Intent;
import android.os.Bundle;

import com.android.support.Main;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.MessageWriter;
import com.lorlabex.tools.KGLog;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends KGLifecycleUnityPlayerActivity {
    /**
     * Null when the launch intent had no such extra, and an empty string after
     * clearNotificationData.
     */
    protected String mNotificationData;
    protected String mGCMNotificationData;

    public String getNotificationData() {
        return mNotificationData;
    }

    public String getGCMNotificationData() {
        return mGCMNotificationData;
    }

    public void clearNotificationData() {
        // Cleared to empty strings rather than null, so callers can tell a cleared value from a
        // launch that had no extras.
        mNotificationData = "";
        mGCMNotificationData = "";
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();

        if (extras != null && extras.size() > 0) {
            String data = extras.getString("data");
            if (data != null && !data.equalsIgnoreCase("")) {
                // The local payload gets a "data=" prefix, while the GCM payload below is sent
                // unprefixed; both go to the "Bridge" object.
                UnityPlayer.UnitySendMessage("Bridge", "ReceiveLocalNotificaitonData", "data=" + data);
            }
            // Let Unity know gcm_message
            String gcmMessage = extras.getString("gcm_message");
            if (gcmMessage != null && !gcmMessage.equalsIgnoreCase("")) {
                UnityPlayer.UnitySendMessage("Bridge", "ReceiveGCMNotificaitonData", gcmMessage);
            }
            // RemoteMessage is built from all extras, and the sender and message-id check keeps
            // intents lacking either from reaching the writer.
            final RemoteMessage message = new RemoteMessage(extras);
            // Filter only FCM messages
            if (message.getFrom() != null && message.getMessageId() != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Hand the FCM message opened from the notification to the message writer
                        try {
                            // Runs off the UI thread and passes true and the intent's data URI
                            // along with the message; any exception is only logged.
                            MessageWriter.defaultInstance().writeMessage(UnityPlayerActivity.this.getApplicationContext(), message, true, intent.getData());
                        } catch (Exception ex) {
                            KGLog.w("[sdk-log]", "[UnityPlayerActivity|onNewIntent]==> write message failed", ex);
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Main is started before anything else
        Main.Start(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // onNewIntent does not update these fields, so they only reflect the intent that
                // created the activity.
                mNotificationData = extras.getString("data");
                mGCMNotificationData = extras.getString("gcm_message");
            }
        }
    }
}
