package com.obterex.mc;

import android.content.Intent;

import com.obterex.notification.NotificationServiceBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import android.app.AlarmManager;
import android.content.Context;

/**
 * The README's start: launches the game's activity under Robolectric with a launch intent that
 * carries "data", then plays the engine's part (the calls the game makes) and prints what came back.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obterex.mc", UnityPlayerActivity.class.getName())
                .putExtra("data", "reward=daily");
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        UnityPlayerActivity activity = controller.get();
        System.out.println("engine's activity: " + UnityPlayer.currentActivity);
        System.out.println("getNotificationData() -> " + activity.getNotificationData());

        new NotificationServiceBridge().sendNotification("daily", "Obterex", "Your reward is ready", "reward=daily", "notification_reward", 60);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        System.out.println("scheduled alarms: " + Shadows.shadowOf(alarms).getScheduledAlarms().size());

        controller.newIntent(new Intent().putExtra("data", "reward=daily"));
        for (String[] sent : UnityPlayer.SENT_MESSAGES) {
            System.out.println("UnitySendMessage(" + String.join(", ", sent) + ")");
        }
        controller.pause().stop().destroy();
    }
}
