package com.valletec.iconradius.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the notifications that Notificationservice receives from the server. Tapping one opens
 * the notification list.
 */
public class NotificationHandler {

    private static final String CHANNEL_ID = "iconradius_notifications";

    private static NotificationHandler nHandler;

    private final NotificationManager mNotificationManager;

    // Each posted notification gets its own id, so one message does not replace the last.
    private int notificationId = 0;

    private NotificationHandler(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationHandler getInstance(Context context) {
        if (nHandler == null) {
            nHandler = new NotificationHandler(context.getApplicationContext());
        }
        return nHandler;
    }

    /**
     * Posts one "New notification" whose content intent opens Notificationlists.
     */
    public void createSimpleNotification(Context context) {
        Intent intent = new Intent(context, Notificationlists.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 on a notification is shown only through a channel.
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("New notification")
                .setContentText("You have a new notification")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        mNotificationManager.notify(++notificationId, builder.build());
    }
}
