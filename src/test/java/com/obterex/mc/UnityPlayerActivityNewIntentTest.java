/*
 * Checks what UnityPlayerActivity does with notification extras on a new intent. A local data
 * payload and a gcm_message are sent to the game's Bridge object. An intent carrying an FCM
 * message id is handed to MessageWriter instead.
 */
package com.obterex.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.firebase.messaging.cpp.MessageWriter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityNewIntentTest {

    @Test
    public void reopeningFromANotificationHandsThePayloadsToTheGame() throws Exception {
        // Both are static and outlive a test, so they start cleared.
        UnityPlayer.SENT_MESSAGES.clear();
        MessageWriter.lastMessageId = null;
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        controller.newIntent(new Intent().putExtra("data", "reward=1").putExtra("gcm_message", "{\"a\":1}"));
        // The local payload goes to ReceiveLocalNotificaitonData with "data=" in front of it; the
        // gcm payload is passed as it is.
        assertEquals("[Bridge, ReceiveLocalNotificaitonData, data=reward=1]", Arrays.toString(UnityPlayer.SENT_MESSAGES.get(0)));
        assertEquals("[Bridge, ReceiveGCMNotificaitonData, {\"a\":1}]", Arrays.toString(UnityPlayer.SENT_MESSAGES.get(1)));
        assertNull(MessageWriter.lastMessageId);

        controller.newIntent(new Intent().putExtra("from", "100000000000").putExtra("google.message_id", "m1").putExtra("data", ""));
        // The message id is written asynchronously, so this polls for up to about five seconds.
        for (int i = 0; i < 500 && MessageWriter.lastMessageId == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("m1", MessageWriter.lastMessageId);
        // Still two: neither the FCM message nor the empty data extra sent anything to the game.
        assertEquals(2, UnityPlayer.SENT_MESSAGES.size());
        controller.pause().stop().destroy();
    }
}
