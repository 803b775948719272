/*
 * Receives Firebase Cloud Messaging callbacks, logs new tokens and incoming payloads, and turns
 * the notification part of a message into a local system notification. onMessageReceived passes
 * the title and body to showNotification. That method builds a tap intent that relaunches the app,
 * reads the small icon from the manifest meta-data, and posts through the NotificationManager.
 * Messages that carry only data are logged but never displayed.
 */
package com.quatetia.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import esf.Logger;
import esf.ResourceHelper;

public class FbMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        // The refreshed token is only logged here; nothing in this class stores it or sends it on.
        Logger.log("Firebase messaging refreshed token: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log("Firebase: From: " + remoteMessage.getFrom());

        // A message can carry a data map, a notification part, or both; only the notification part
        // leads to anything visible.
        if (remoteMessage.getData().size() > 0) {
            Logger.log("Firebase: Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Logger.log("Firebase: Message Notification Body: " + remoteMessage.getNotification().getBody());
            try {
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            } catch (PackageManager.NameNotFoundException e) {
                // If the package info cannot be found while reading the icon meta-data, the trace
                // is printed and no notification is posted.
                e.printStackTrace();
            }
        }
    }

    public final void showNotification(String title, String msg) throws PackageManager.NameNotFoundException {
        Intent intent = new Intent();
        try {
            // If the lookup throws, the empty Intent created above stays in place.
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        } catch (Exception ignored) {
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // The app_name string is looked up by name and serves as both the channel id and, below,
        // the channel's visible name.
        String channelId = getString(ResourceHelper.getStringId(this, "app_name"));
        // A default of -1 marks a missing icon entry, which the check below relies on.
        int resId = getApplicationContext().getPackageManager()
                .getApplicationInfo(getApplicationContext().getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getInt(
                "com.google.firebase.messaging.default_notification_icon", -1);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(false)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        // The builder needs a small icon, so without the manifest meta-data the message is dropped
        // and only a toast appears, posted to the main thread since this worker thread has no Looper.
        if (resId == -1) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "推送通知ICON未配置", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        notificationBuilder.setSmallIcon(resId);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on, and re-creating an existing channel on
        // each message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new message replace the previous notification rather than
        // stack beside it.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
