/*
 * Builds one high-priority notification in the constructor and posts it when show() is called. On
 * Android O and later, the constructor also registers a notification channel of its own, named
 * after the title, and attaches the builder to it.
 */
package com.jalverex.android.util;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import uk.co.obsania.solacelivetracking.R;

public class NotificationManager {

    private final Context context;
    private NotificationCompat.Builder builder;
    private int notificationId;




    public NotificationManager(Context context, String title, String text, Bitmap bitmap, Intent intent) {

        this.context = context;

        // A random id from 0 to 9999 serves as both the notification id and the channel id, so two
        // instances can draw the same value and one will replace the other.
        notificationId = (int) (Math.random() * 10000);

        builder = new NotificationCompat.Builder(context, String.valueOf(notificationId))
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.gps)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setLights(ContextCompat.getColor(context, R.color.colorPrimary), 500, 500);

        // Request code 0 with FLAG_UPDATE_CURRENT makes instances with matching intents share one
        // PendingIntent, and the newest extras replace earlier ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(String.valueOf(notificationId), title, android.app.NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(text);
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(context, R.color.colorPrimary));
            channel.enableVibration(false);
            android.app.NotificationManager man = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            man.createNotificationChannel(channel);

            builder.setChannelId(channel.getId());
            builder.build();
        }
    }

    public void show() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Calling show() again reposts under the same id, replacing the shown notification rather
        // than adding another.
        notificationManager.notify(notificationId, builder.build());
    }



}
