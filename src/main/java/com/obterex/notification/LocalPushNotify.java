package com.obterex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

/**
 * Receives the local notification alarms (scheduled by FPLocalPush and NotificationServiceBridge)
 * and shows the notification. Tapping it opens the launcher with the alarm's "data" extra.
 */
public class LocalPushNotify extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("name");
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String data = intent.getStringExtra("data");
        String soundName = intent.getStringExtra("soundName");
        KGLog.i_F(FPLocalPush.LOG_TAG, "[LocalPushNotify|onReceive]==> n:{0}, t:{1}, m:{2}, d:{3}, s:{4}", name, title, message, data, soundName);

        String packageName = context.getPackageName();
        Resources res = context.getResources();

        int icon = res.getIdentifier("fp__gcm_icon", "drawable", packageName);
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }

        // The named sound when the app has a raw resource of that name, else the default one.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (!TextUtils.isEmpty(soundName) && res.getIdentifier(soundName, "raw", packageName) != 0) {
            soundUri = Uri.parse("android.resource://" + packageName + "/raw/" + soundName);
        }

        Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        notifyIntent.putExtra("data", data);

        FPLocalPush.showNotification(context, title, message, icon, soundUri, notifyIntent);
    }
}
