/*
 * Covers local notifications scheduled through NotificationServiceBridge and FPLocalPush on a
 * Robolectric game activity. Both entry points take PendingIntent request codes from the one
 * static counter NotificationServiceBridge.REQUEST_CODE. That lets byCode tell the alarms apart
 * and lets the clearing calls work by code range. Each alarm broadcasts to LocalPushNotify, and
 * sending one posts a notification whose tap reopens the game with the data extra. Delayed,
 * repeating and time-of-day schedules are checked against the clock, and the permission checks
 * against the platform's permission and enabled state.
 */
package com.obterex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.obterex.mc.R;
import com.obterex.mc.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private static final long HOUR = 3_600_000L;
    private final NotificationServiceBridge bridge = new NotificationServiceBridge();
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notes;

    @Before
    public void launch() {
        // The counter is static, so it is reset for each test to make the first alarm code 0.
        NotificationServiceBridge.REQUEST_CODE = 0;
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        game = controller.get();
        alarms = shadowOf(game.getSystemService(AlarmManager.class));
        notes = shadowOf(game.getSystemService(NotificationManager.class));
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Scheduled alarms by request code. */
    private TreeMap<Integer, ScheduledAlarm> byCode() {
        // A TreeMap keeps the codes sorted, so keySet prints them in ascending order.
        TreeMap<Integer, ScheduledAlarm> m = new TreeMap<>();
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            m.put(shadowOf(a.operation).getRequestCode(), a);
        }
        return m;
    }

    private static void near(long expected, long actual) {
        // Allows two seconds between reading now and the time the alarm was set for.
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) < 2000);
    }

    @Test
    public void gameSchedulesAlarmsThatBroadcastToLocalPushNotify() {
        long now = System.currentTimeMillis();
        // The three calls take codes 0, 1 and 2 in turn, across both entry points.
        bridge.sendNotification("n", "T", "M", "d", "s", 90);
        FPLocalPush.sendDelayNotification("n", "T", "M", "d", "s", 60, true);
        FPLocalPush.sendDelayNotification("n", "T", "M", "d", "s", 30, false);
        TreeMap<Integer, ScheduledAlarm> m = byCode();
        assertEquals("[0, 1, 2]", m.keySet().toString());
        near(now + 90_000, m.get(0).triggerAtTime);
        near(now + 60_000, m.get(1).triggerAtTime);
        // A repeating delay notification repeats at its own delay, 60 s here; the non-repeating
        // one has interval 0.
        assertEquals(60_000, m.get(1).interval);
        near(now + 30_000, m.get(2).triggerAtTime);
        assertEquals(0, m.get(2).interval);
        for (ScheduledAlarm a : m.values()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            assertTrue(shadowOf(a.operation).isBroadcast());
            assertEquals("com.obterex.local.notification.action", i.getAction());
            assertEquals(LocalPushNotify.class.getName(),
                    game.getPackageManager().queryBroadcastReceivers(i, 0).get(0).activityInfo.name);
        }
    }

    @Test
    public void timedNotificationFiresAtTheNextOccurrenceAcrossMidnight() {
        TimeZone saved = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // A zone where it is now exactly 23:30 local time.
        TimeZone.setDefault(new SimpleTimeZone((int) (23 * HOUR + HOUR / 2 - now % (24 * HOUR)), "late"));
        try {
            // 00:30 is tomorrow, one hour after 23:30; 23:00 has passed today, so it moves to
            // tomorrow, 23.5 h away, and repeats daily.
            FPLocalPush.sendTimedNotification("n", "T", "M", "d", "s", 0, 30, 0, false);
            FPLocalPush.sendTimedNotification("n", "T", "M", "d", "s", 23, 0, 0, true);
        } finally {
            // The zone is put back even if scheduling throws; alarm times are absolute, so reading
            // them afterwards is unaffected.
            TimeZone.setDefault(saved);
        }
        TreeMap<Integer, ScheduledAlarm> m = byCode();
        near(now + HOUR, m.get(0).triggerAtTime);
        near(now + 23 * HOUR + HOUR / 2, m.get(1).triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, m.get(1).interval);
    }

    @Test
    public void clearAndCancelRemoveAlarmsByRequestCodeFromZero() {
        for (int i = 0; i < 3; i++) {
            bridge.sendNotification("n", "T", "M", "d", "s", 60);
        }
        FPLocalPush.sendDelayNotification("n", "T", "M", "d", "s", 60, false);
        // Argument 1 removes codes 0 and 1, leaving 2 and 3, while the counter stays at 4.
        bridge.clearAllNotificationAlarm(1);
        assertEquals("[2, 3]", byCode().keySet().toString());
        assertEquals(4, NotificationServiceBridge.REQUEST_CODE);
        // With no argument every alarm goes and the counter returns to 0; cancelAllNotice below
        // does the same.
        bridge.clearAllNotificationAlarm();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, NotificationServiceBridge.REQUEST_CODE);

        FPLocalPush.sendTimedNotification("n", "T", "M", "d", "s", 8, 0, 0, true);
        bridge.sendNotification("n", "T", "M", "d", "s", 60);
        assertEquals("[0, 1]", byCode().keySet().toString());
        FPLocalPush.cancelAllNotice();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, NotificationServiceBridge.REQUEST_CODE);
    }

    @Test
    public void firedAlarmPostsNotificationThatOpensTheGameWithData() throws Exception {
        FPLocalPush.sendDelayNotification("n", "Title", "Text", "reward=1", "notification_reward", 1, false);
        bridge.sendNotification("n", "T2", "", "x", "notification_reward", 1);
        bridge.sendNotification("n", "T3", "Text3", "y", "no_such_sound", 1);
        for (ScheduledAlarm a : byCode().values()) {
            // Each alarm was set one second ahead, so the clock moves a second before its
            // PendingIntent is sent by hand.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            a.operation.send();
            ShadowLooper.idleMainLooper();
        }
        // Three alarms fired but only two notifications were posted; the post order is not relied
        // on, so the one titled Title is looked up.
        assertEquals(2, notes.size());
        Notification n = notes.getAllNotifications().get(0);
        if (!"Title".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
            n = notes.getAllNotifications().get(1);
        }
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        // From API 26 on the sound is the channel's, set by the first notification.
        assertEquals("android.resource://com.obterex.mc/raw/notification_reward",
                String.valueOf(game.getSystemService(NotificationManager.class).getNotificationChannel("com.obterex.mc").getSound()));
        // The small icon is the app's fp__gcm_icon.
        assertEquals(R.drawable.fp__gcm_icon, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // A tap opens UnityPlayerActivity carrying the first call's data.
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("reward=1", tap.getStringExtra("data"));
    }

    @Test
    public void permissionAndEnabledStateFollowThePlatform() {
        ShadowApplication app = shadowOf(game.getApplication());
        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(bridge.hasNotificationPermission(game));
        assertTrue(bridge.isNotificationEnable(game));
        assertTrue(FPLocalPush.hasPostPermission(game, true));
        // With the permission held, no permission request is made.
        assertNull(shadowOf(game).getLastRequestedPermission());

        app.denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notes.setNotificationsEnabled(false);
        assertFalse(bridge.hasNotificationPermission(game));
        assertFalse(bridge.isNotificationEnable(game));
        assertFalse(FPLocalPush.hasPostPermission(game, true));
        // Once the permission is refused, hasPostPermission with true asks for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

        // A null context answers false rather than throwing.
        assertFalse(bridge.isNotificationEnable(null));
        assertFalse(FPLocalPush.hasPostPermission(null, true));
    }
}
