/*
 * Schedules and shows local notifications and answers permission queries. Both scheduling methods
 * build a broadcast intent aimed at LocalPushNotify with the name, title, message, data and sound
 * extras. They wrap it in a PendingIntent whose request code comes from the shared counter
 * NotificationServiceBridge.REQUEST_CODE and register it with AlarmManager. cancelAllNotice
 * rebuilds matching PendingIntents for each code from the counter down to 0, cancels them and
 * resets the counter. showNotification posts the visible notification for a given intent and
 * creates the channel on Android O and later; failures throughout are logged, not thrown.
 */
package com.obterex.notification;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGLog;
import com.obterex.sdk.tool.util.FPTool;
import com.lorlabex.tools.VTools;
import com.unity3d.player.UnityPlayer;

import dw.sdk.notification.Version;

import java.util.Calendar;

public class FPLocalPush {

    static {
        // Runs once when the class is first loaded, before any static method here executes.
        Version.print();
    }

    public static final String LOG_TAG = "sdk-log-push";

    /**
     * delay is in seconds and, with repeat set, is also the repeat interval; for example, delay 60
     * fires about 60,000 ms from now and then every 60 seconds.
     */
    public static void sendDelayNotification(String name, String title, String message, String data, String soundName, long delay, boolean repeat) {
        try {
            // If the top activity is null, the NullPointerException that follows is caught below
            // and only logged.
            Activity activity = FPTool.getTopActivity();
            Intent intent = new Intent("com.obterex.local.notification.action");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("package", activity.getApplicationInfo().packageName);
            intent.putExtra("name", name);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("data", data);
            intent.putExtra("soundName", soundName);
            // The explicit component delivers the broadcast to LocalPushNotify in this package.
            // The action, component and package also match what cancelAllNotice rebuilds, because
            // PendingIntent matching compares those but ignores extras.
            intent.setComponent(new ComponentName(activity.getApplicationInfo().packageName, LocalPushNotify.class.getName()));

            // FLAG_UPDATE_CURRENT would overwrite the extras of a PendingIntent with the same
            // request code, so each alarm relies on its own code from the counter. FLAG_IMMUTABLE
            // exists only from API 23, hence the version check.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The post-increment means the first alarm uses code 0 and leaves the counter at 1;
            // after codes 0, 1 and 2 are used, the counter reads 3.
            PendingIntent pi = PendingIntent.getBroadcast(activity, NotificationServiceBridge.REQUEST_CODE++, intent, flags);
            Calendar cal = Calendar.getInstance();
            AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (alarm == null) {
                KGLog.w(LOG_TAG, "FPLocalPush.sendDelayNotification # addLocalNotice alarmManager is null");
                return;
            }
            if (repeat) {
                // RTC_WAKEUP takes wall-clock time and wakes the device; the trigger is the
                // current time plus delay converted to milliseconds.
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + delay * 1000, delay * 1000, pi);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + delay * 1000, pi);
            }
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "FPLocalPush.sendDelayNotification # addLocalNotice exception\n", e);
        }
    }

    /**
     * Fires at the next occurrence of hour:minute in local time, taken from getMillisUntilNext.
     */
    public static void sendTimedNotification(String name, String title, String message, String data, String soundName,
                                             int hour, int minute, int second, boolean repeat) {
        try {
            Activity activity = FPTool.getTopActivity();
            Intent intent = new Intent("com.obterex.local.notification.action");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("package", activity.getApplicationInfo().packageName);
            intent.putExtra("name", name);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("data", data);
            intent.putExtra("soundName", soundName);
            intent.setComponent(new ComponentName(activity.getApplicationInfo().packageName, LocalPushNotify.class.getName()));

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pi = PendingIntent.getBroadcast(activity, NotificationServiceBridge.REQUEST_CODE++, intent, flags);
            AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (alarm == null) {
                KGLog.w(LOG_TAG, "FPLocalPush.sendTimedNotification # addLocalNotice alarmManager is null");
                return;
            }
            if (repeat) {
                // The repeating form fires once a day from that first occurrence, using
                // INTERVAL_DAY.
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getMillisUntilNext(hour, minute), AlarmManager.INTERVAL_DAY, pi);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getMillisUntilNext(hour, minute), pi);
            }
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "FPLocalPush.sendTimedNotification # timedNotice exception\n", e);
        }
    }

    /**
     * Returns milliseconds from now to the next hour:minute:00.000. At 14:30, hour 9 and minute 0
     * give today 09:00, which has passed, so a day is added and the result is 18 h 30 min, or
     * 66,600,000 ms; at 08:00 the same call gives 3,600,000 ms. A target exactly equal to now
     * returns 0.
     */
    private static long getMillisUntilNext(int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // HOUR_OF_DAY is the 24-hour field, so hour is read as 0–23.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long selectTime = cal.getTimeInMillis();
        if (now > selectTime) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            selectTime = cal.getTimeInMillis();
        }
        return selectTime - now;
    }

    /**
     * Cancels every alarm whose request code lies between the counter and 0 inclusive; a counter
     * of 3 cancels codes 3, 2, 1 and 0. Extras are left off the rebuilt intent because matching
     * ignores them.
     */
    public static void cancelAllNotice() {
        try {
            Activity activity = FPTool.getTopActivity();
            AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, LocalPushNotify.class);
            intent.setAction("com.obterex.local.notification.action");
            intent.setPackage(activity.getPackageName());
            // Cancel alarms
            for (int i = NotificationServiceBridge.REQUEST_CODE; i >= 0; i--) {
                try {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    }
                    // Each code is tried in its own try block, so a failure on one is logged and
                    // the loop goes on to the next.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, i, intent, flags);
                    alarm.cancel(pendingIntent);
                } catch (Exception e) {
                    KGLog.w(LOG_TAG, "[FPLocalPush|cancelAllNotice]==> cancel alarm failed", e);
                }
            }
            // Resetting lets newly scheduled alarms start again from code 0.
            NotificationServiceBridge.REQUEST_CODE = 0;
        } catch (Exception e) {
            KGLog.e(LOG_TAG, "[FPLocalPush|cancelAllNotice]==> cancel all notification failed", e);
        }
    }

    /**
     * Returns without posting when msg is null or empty. The content PendingIntent is
     * FLAG_ONE_SHOT, so notifyIntent can be launched only once from this notification.
     */
    public static void showNotification(Context context, String title, String msg, int smallIconId, Uri soundUri, Intent notifyIntent) {
        if (TextUtils.isEmpty(msg)) {
            KGLog.w(LOG_TAG, "[FPLocalPush.showNotification]==> msg is empty");
            return;
        }
        try {
            KGLog.i_F(LOG_TAG, "[FPLocalPush.showNotification]==> t:{0}, m:{1}, s:{2}", title, msg, soundUri);
            ApplicationInfo appInfo = context.getApplicationInfo();
            // Both this request code and the notification id below come from elapsedRealtime cast
            // to int. Successive notifications therefore get distinct values and do not replace
            // each other; the cast keeps only the low 32 bits of the millisecond count.
            PendingIntent pi = PendingIntent.getActivity(context, (int) SystemClock.elapsedRealtime(), notifyIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);

            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the channel id is the package name, the same id given to the
                // channel created below before notify is called.
                notification = new NotificationCompat.Builder(context, context.getPackageName())
                        .setSmallIcon(smallIconId)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appInfo.icon))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pi)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                        .build();
            } else {
                // Below O there is no channel, so sound, vibration and lights come only from these
                // builder settings.
                notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIconId)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appInfo.icon))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pi)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                        .build();
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists keeps the importance, sound and
                // vibration it was first given, so a different soundUri on later calls does not
                // change it.
                NotificationChannel mNotificationChannel = new NotificationChannel(
                        context.getPackageName(),
                        "Notification",
                        NotificationManager.IMPORTANCE_HIGH);
                mNotificationChannel.setDescription("LorlaBex Games");
                mNotificationChannel.enableLights(true);
                mNotificationChannel.setLightColor(Color.WHITE);
                mNotificationChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds, starting with a 100
                // ms pause.
                mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                mNotificationChannel.setSound(soundUri, audioAttributes);
                manager.createNotificationChannel(mNotificationChannel);
            }
            manager.notify((int) SystemClock.elapsedRealtime(), notification);
        } catch (Exception ex) {
            KGLog.e(LOG_TAG, "[FPLocalPush.showNotification]==> show notification failed", ex);
        }
    }


    /**
     * Returns true below API 24 or when notifications are enabled, and false otherwise. Only when
     * they are disabled, on API 33+ with a target of 33+, does it check POST_NOTIFICATIONS. If
     * that permission is missing and needRequest is set, it asks the user; the request's outcome
     * does not change the returned value.
     */
    @Deprecated
    public static boolean hasPostPermission(Activity activity, boolean needRequest) {
        if (activity == null) {
            return false;
        }
        boolean isEnable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null && !notificationManager.areNotificationsEnabled()) {
                // This branch is entered only when notifications are disabled, so the assignment
                // always sets false.
                isEnable = notificationManager.areNotificationsEnabled();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    boolean needRequestPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
                    KGLog.d(FPLocalPush.LOG_TAG, "[FPLocalPush] hasPostPermission.needRequestPermission:" + needRequestPermission);
                    if (needRequest && needRequestPermission) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS}, VTools.getId());
                    }
                }
            }
        }
        return isEnable;
    }

    /**
     * A null context gives false; otherwise it reports whether the user has notifications enabled
     * for the app.
     */
    public static boolean isNotificationEnable(Context context) {
        if (context == null) {
            return false;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Gives true below API 33 or when the app targets below 33, where no runtime permission
     * applies; otherwise it is true only if POST_NOTIFICATIONS is granted.
     */
    public static boolean hasNotificationPermission(Context context) {
        boolean sdkCanPost = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            KGLog.d(LOG_TAG, "FPLocalPush.hasNotificationPermission.status: " + result);
            sdkCanPost = result == PackageManager.PERMISSION_GRANTED;
        }
        return sdkCanPost;
    }
}
