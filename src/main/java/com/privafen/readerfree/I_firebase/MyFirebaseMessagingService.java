/*
 * Receives Firebase Cloud Messaging messages, logs each, and turns those that carry a notification
 * with a non-empty body into a local notification. Tapping it opens NavActivity; it is posted on
 * the comic_news channel, which is created first on Android 8 and later.
 */
package com.privafen.readerfree.I_firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.privafen.readerfree.NavActivity;
import com.privafen.readerfree.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Each check guards the next call: no notification or a null or empty body posts nothing,
        // while a null title is passed on as is.
        if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null
                && remoteMessage.getNotification().getBody().length() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

        // Logged whenever a notification part exists, even when its body was empty and nothing was
        // posted.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(String title, String message) {
        Intent intent = new Intent(this, NavActivity.class);
        // If NavActivity is already in the task, the activities above it are closed rather than a
        // new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Must match the id of the channel created below.
        String channelId = "comic_news";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher_web)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000})
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 on, a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no duplicate, so this runs on every
            // message without piling up channels.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Always id 0, so each new notification replaces the one before.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
