/*
 * Drives FPFirebaseMessagingService directly under Robolectric with the launcher activity running,
 * checking how a received message depends on whether the app is in the foreground. Each test
 * starts the launcher, so the app begins in the foreground. A background message posts a
 * notification whose tap intent reopens the launcher with the message data, and received messages
 * are reported to BI. The last test checks the manifest wiring and that a failed token request is
 * logged.
 */
package com.obterex.sdk.caffeine.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.obterex.mc.UnityPlayerActivity;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FPFirebaseMessagingServiceTest {
    private ActivityController<UnityPlayerActivity> game;
    private FPFirebaseMessagingService service;
    private ShadowNotificationManager notes;

    @Before
    public void start() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        service = Robolectric.setupService(FPFirebaseMessagingService.class);
        notes = shadowOf(service.getSystemService(NotificationManager.class));
    }

    @After
    public void close() {
        // Pause and stop only if the test left the launcher in the foreground, since the
        // background tests already stopped it before it is destroyed.
        if (ContextUtils.getIsAppInForeground()) {
            game.pause().stop();
        }
        game.destroy();
    }

    /**
     * Builds the data bundle a push carries; every message uses campaign "c1", which biReports
     * matches on.
     */
    private static RemoteMessage message(String text) {
        Bundle b = new Bundle();
        b.putString("campaign_id", "c1");
        b.putString("notif_id", "n1");
        b.putString("notif_name", "daily");
        b.putString("source", "bi");
        b.putString("title", "Ob");
        b.putString("message", text);
        return new RemoteMessage(b);
    }

    private static int biReports(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sdk-log-bi")) {
            // Counts BI log lines whose JSON has the given event name and that also mention
            // campaign "c1".
            n += item.msg.contains("\"event\":\"" + event + "\"") && item.msg.contains("c1") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void backgroundMessageShowsNotificationThatOpensTheGameWithItsData() throws Exception {
        game.pause().stop();
        assertFalse(ContextUtils.getIsAppInForeground());
        service.onMessageReceived(message("Come back"));

        ObterexGcmHelper gcm = ObterexGcmHelper.getInstance();
        // The helper keeps the campaign fields of the last received message.
        assertEquals("c1 n1 daily bi", gcm.campaignId + " " + gcm.notifId + " " + gcm.notifName + " " + gcm.messageSource);
        assertEquals(1, notes.size());
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("Ob", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        // The whole message payload travels as a JSON string in the "gcm_message" extra.
        JSONObject gcmMessage = new JSONObject(tap.getStringExtra("gcm_message"));
        assertEquals("c1", gcmMessage.getString("campaign_id"));
        assertEquals("Come back", gcmMessage.getString("message"));
        assertEquals(1, biReports("push_received"));
    }

    @Test
    public void foregroundOrEmptyMessageShowsNothingButIsReported() {
        assertTrue(ContextUtils.getIsAppInForeground());
        // Neither this foreground message nor the later background one with no text posts a
        // notification, but both are reported to BI, giving 2.
        service.onMessageReceived(message("hi"));
        game.pause().stop();
        service.onMessageReceived(message(null));
        assertEquals(0, notes.size());
        assertEquals(2, biReports("push_received"));
    }

    @Test
    public void failedTokenRequestIsLogged() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.obterex.mc");
        // The manifest must route the Firebase messaging event for this package to this service.
        assertEquals(FPFirebaseMessagingService.class.getName(),
                service.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        // The platform creates the manifest's FirebaseInitProvider at process start; Robolectric does not.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.obterex.mc.firebaseinitprovider");
        FirebaseApp app = FirebaseApp.getInstance();
        // The API key comes from the app's google_api_key string resource.
        assertEquals(service.getString(com.obterex.mc.R.string.google_api_key), app.getOptions().getApiKey());
        service.onNewToken("t");
        boolean logged = false;
        // Polls for up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so
        // callbacks posted there can run.
        for (int i = 0; i < 500 && !logged; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sdk-log-push")) {
                logged |= item.msg.contains("refreshedToken not successful");
            }
        }
        assertTrue(logged);
    }
}
