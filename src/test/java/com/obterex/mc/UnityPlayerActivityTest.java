/*
 * Checks that UnityPlayerActivity keeps the data and gcm_message extras of the launch intent for
 * the game to read, and that clearNotificationData empties both.
 */
package com.obterex.mc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void launchIntentPayloadsAreKeptForTheGameUntilCleared() {
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.obterex.mc", UnityPlayerActivity.class.getName())
                .putExtra("data", "reward=daily")
                .putExtra("gcm_message", "{\"message\":\"hi\"}");
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        UnityPlayerActivity activity = controller.get();

        assertEquals("reward=daily", activity.getNotificationData());
        assertEquals("{\"message\":\"hi\"}", activity.getGCMNotificationData());
        activity.clearNotificationData();
        // Cleared values read back as empty strings, not null.
        assertEquals("", activity.getNotificationData());
        assertEquals("", activity.getGCMNotificationData());
        controller.pause().stop().destroy();
    }
}
