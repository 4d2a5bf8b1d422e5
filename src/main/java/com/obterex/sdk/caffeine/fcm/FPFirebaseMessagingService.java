/*
 * Receives Firebase Cloud Messaging callbacks for the app and turns data messages into system
 * notifications. A new token is fetched again from FirebaseMessaging and handed to
 * ObterexGcmHelper. Each received message first has its tracking fields copied into that helper's
 * shared fields. Its payload then goes through parseRemoteMessage to displayNotification, and
 * finally it is reported through BaseCaffeineHelper. Notifications use a channel named after the
 * package and open the app's launch activity with the whole payload attached as JSON.
 */
package com.obterex.sdk.caffeine.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.tools.KGLog;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FPFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The token passed in is not used. The current token is requested again and forwarded only
        // if that request succeeds, so a failure leaves the helper with its previous token.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w("sdk-log-push", "[FPFirebaseMessagingService|onNewToken| refreshedToken not successful", task.getException());
                return;
            }

            String refreshedToken = task.getResult();
            KGLog.d_F("sdk-log-push", "[FPFirebaseMessagingService|onNewToken] refreshedToken: {0}", refreshedToken);
            ObterexGcmHelper.getInstance().fcmTokenRefresh(refreshedToken);
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("sdk-log-push", "********** FPFirebaseMessagingService.onMessageReceived **********");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        // Display runs before the report, and the report runs even when no notification is shown.
        // Its own errors are caught so that they cannot escape the service callback.
        parseRemoteMessage(notification, data);

        try {
            BaseCaffeineHelper.biReceivedRemoteMessage(data);
        } catch (Throwable e) {
            Log.w("sdk-log-push", "FPFirebaseMessagingService.onMessageReceived bi report fail", e);
        }
    }

    private void parseRemoteMessage(RemoteMessage.Notification notification, Map<String, String> data) {
        KGLog.d_F("sdk-log-push", "[FPFirebaseMessagingService.parseRemoteMessage] data: {0}", data);
        try {
            // These fields are overwritten by every message, even one that is never displayed, so
            // they always describe the latest message received.
            ObterexGcmHelper.getInstance().campaignId = data.get("campaign_id");
            ObterexGcmHelper.getInstance().notifId = data.get("notif_id");
            ObterexGcmHelper.getInstance().notifName = data.get("notif_name");
            ObterexGcmHelper.getInstance().messageSource = data.get("source");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String message = data.get("message");
        String audioFileName = data.get("audio_file_name");
        String title = null;
        // Title stays null when the key is absent; displayNotification then falls back to the app
        // label.
        if (data.containsKey("title")) {
            title = data.get("title");
        }
        displayNotification(message, audioFileName, title, data);
    }

    private void displayNotification(String message, String audioFileName, String title, Map<String, String> data) {
        // The text comes from the "message" data key, not from the notification block. Without it
        // nothing is shown.
        if (TextUtils.isEmpty(message)) {
            KGLog.w("sdk-log-push", "[FPFirebaseMessagingService] displayNotification: message is null !");
            return;
        }
        PackageManager pm = getPackageManager();

        // When the app is in the foreground the message is dropped here, and no notification is
        // built.
        if (ContextUtils.getIsAppInForeground()) {
            return;
        }
        try {
            //create intent
            String packageName = getPackageName();
            // The custom action lets the launch activity tell a push tap apart from a normal
            // launch.
            Intent intent = pm.getLaunchIntentForPackage(packageName).setAction("FP_GCM_PUSH_INTENT_ACTION");

            JSONObject msg = new JSONObject();
            // Every data pair is copied into one JSON object and attached as the "gcm_message"
            // string extra, so the opened activity receives the full payload.
            for (String key : data.keySet()) {
                try {
                    msg.put(key, data.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            KGLog.d_F("sdk-log-push", "FPFirebaseMessagingService.displayNotification -> msg: {0}", msg);
            intent.putExtra("gcm_message", msg.toString());
            int flag;
            // On API 23 and later the PendingIntent is also marked immutable. FLAG_ONE_SHOT lets
            // it fire only once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flag = PendingIntent.FLAG_ONE_SHOT;
            }
            // A random request code gives each notification a separate PendingIntent instead of
            // one matched by an equal intent, so each tap carries its own extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, flag);

            Context context = getApplicationContext();
            // A drawable named fp__gcm_icon overrides the small icon. A result of 0 means no such
            // resource exists, so the app icon is used.
            int icon = context.getResources().getIdentifier("fp__gcm_icon", "drawable", context.getPackageName());
            if (icon == 0) {
                icon = getApplicationInfo().icon;
            }

            // A payload title always wins. Otherwise a labelRes of 0 uses the label from
            // PackageManager, a positive one loads that string resource, and any other value gives
            // "FCM Message".
            if (getApplicationInfo().labelRes == 0) {
                title = TextUtils.isEmpty(title) ? pm.getApplicationLabel(getApplicationInfo()).toString() : title;
            }else if (getApplicationInfo().labelRes > 0){
                title = TextUtils.isEmpty(title) ? getString(getApplicationInfo().labelRes) : title;
            }else {
                title = TextUtils.isEmpty(title) ? "FCM Message" : title;
            }
            KGLog.d_F("sdk-log-push", "FPFirebaseMessagingService.displayNotification.title: {0}", title);

            //get sound
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mNotifyBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the package name, the same id that createChannelId registers.
                mNotifyBuilder = new NotificationCompat.Builder(this,getPackageName())
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getApplicationInfo().icon))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent) //Required on Gingerbread and below
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            } else {
                mNotifyBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getApplicationInfo().icon))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(soundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent) //Required on Gingerbread and below
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            }

            //send the notification
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and later a notification is only shown if its channel exists, so the
            // channel is created before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                createChannelId(mNotificationManager, soundUri);
            }
            // The current time in milliseconds, cast to int, is the notification id, so
            // notifications posted at different moments do not replace each other.
            mNotificationManager.notify((int) Calendar.getInstance().getTimeInMillis(), mNotifyBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannelId(NotificationManager mNotificationManager, Uri soundUri) throws PackageManager.NameNotFoundException {
        // The channel uses high importance and the same default notification sound that the
        // builder sets.
        NotificationChannel mChannel = new NotificationChannel(getPackageName(), "Notification", NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription("LorlaBex Games");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.WHITE);
        mChannel.enableVibration(true);
        mChannel.setSound(soundUri, new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build());
        // In the vibration pattern the first value is the delay before vibrating; the values then
        // alternate between on and off durations in milliseconds.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // Register the channel with the system - you can't change the importance
        // or other notification behaviors after this
        mNotificationManager.createNotificationChannel(mChannel);
    }
}
