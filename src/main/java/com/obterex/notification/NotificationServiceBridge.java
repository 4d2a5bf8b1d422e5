/*
 * Unity-facing entry points for local notification alarms, holding the request-code counter shared
 * with FPLocalPush. sendNotification schedules a one-shot broadcast to LocalPushNotify after a
 * number of seconds and takes the next code from the counter. The no-argument
 * clearAllNotificationAlarm cancels every code from the counter down to 0 and resets it. The
 * overload cancels from a given code down to 0 and leaves the counter as it is, and the two
 * permission checks delegate to FPLocalPush.
 */
package com.obterex.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorlabex.tools.KGLog;
import com.obterex.sdk.tool.util.FPTool;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class NotificationServiceBridge {
    /**
     * Next PendingIntent request code. It is incremented for each alarm scheduled here or in
     * FPLocalPush and reset to 0 only by the full cancel methods.
     */
    public static int REQUEST_CODE = 0;

    @Deprecated
    public void startNotificationSerivce() {
        // Does nothing
    }

    /**
     * seconds counts from now, so 300 fires about five minutes later, once; unlike FPLocalPush, no
     * "package" extra is added.
     */
    public void sendNotification(String name, String title, String message, String data, String soundName, int seconds) {
        KGLog.i_F(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|sendNotification]==> n:{0}, t:{1}, m:{2}, d:{3}, s:{4}", name, title, message, data, soundName);
        try {
            Activity activity = FPTool.getTopActivity();
            // The cancel methods rebuild this same component, action and package, which is what
            // lets their PendingIntents match this alarm.
            Intent intent = new Intent(activity, LocalPushNotify.class);
            intent.setAction("com.obterex.local.notification.action");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("name", name);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("data", data);
            intent.putExtra("soundName", soundName);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pi = PendingIntent.getBroadcast(activity, REQUEST_CODE++, intent, flags);
            AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Construct a calendar DateTime which will be converted to system time
            Calendar cal = Calendar.getInstance();
            // Add interval in seconds
            cal.add(Calendar.SECOND, seconds);
            // A null AlarmManager throws here and is logged by the catch, by which point the
            // counter has already been incremented.
            alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
        } catch (Exception ex) {
            KGLog.e(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|sendNotification]==> send notification failed", ex);
        }
    }

    public void clearAllNotificationAlarm() {
        try {
            Activity activity = FPTool.getTopActivity();
            AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, LocalPushNotify.class);
            intent.setAction("com.obterex.local.notification.action");
            intent.setPackage(activity.getPackageName());
            // Cancel alarms
            for (int i = REQUEST_CODE; i >= 0; i--) {
                try {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, i, intent, flags);
                    alarm.cancel(pendingIntent);
                } catch (Exception ex) {
                    KGLog.w(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|clearAllNotificationAlarm]==> cancel alarm failed", ex);
                }
            }
            REQUEST_CODE = 0;
        } catch (Exception ex) {
            KGLog.e(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|clearAllNotificationAlarm]==> cancel all notification failed", ex);
        }
    }


    /**
     * Cancels codes from requestCode down to 0 but leaves REQUEST_CODE unchanged, so later alarms
     * keep counting from its current value. A negative requestCode cancels nothing.
     */
    public void clearAllNotificationAlarm(int requestCode) {
        try {
            Activity activity = FPTool.getTopActivity();
            AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(UnityPlayer.currentActivity, LocalPushNotify.class);
            intent.setAction("com.obterex.local.notification.action");
            intent.setPackage(activity.getPackageName());
            // Cancel alarms
            for (int i = requestCode; i >= 0; i--) {
                try {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, i, intent, flags);
                    alarm.cancel(pendingIntent);
                } catch (Exception ex) {
                    KGLog.w(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|clearAllNotificationAlarm]==> cancel alarm failed", ex);
                }
            }
        } catch (Exception ex) {
            KGLog.e(FPLocalPush.LOG_TAG, "[NotificationServiceBridge|clearAllNotificationAlarm]==> requestCode = " + requestCode, ex);
        }
    }

    public boolean isNotificationEnable(Context context) {
        return FPLocalPush.isNotificationEnable(context);
    }

    public boolean hasNotificationPermission(Context context) {
        return FPLocalPush.hasNotificationPermission(context);
    }

}
