/*
 * Builds and posts the one recording notification. Its custom view has a stop button and, while
 * recording, shows the elapsed duration. The lazily created singleton is the entry point.
 * startForeground, showNotification and cancelNotification all use the same notification id, so
 * each later post replaces the foreground notification instead of adding another.
 */
package com.pelvovik.demo.recorder.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvovik.R;

import recording.DurationFormatter;
import app.recording.RecordState;

class NotificationHelper {
    private static int notificationId = 0x02;
    private static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (null == instance) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Builds a fresh notification on every call. The duration is shown only when RecordState
     * reports recording, and DurationFormatter formats it.
     */
    private Notification buildNotification(Context context, int duration) {
        String text = context.getString(R.string.vemultitrack_recorder_notification_info);
        Notification.Builder builder;
        builder = new Notification.Builder(context.getApplicationContext());
        builder.setContentTitle(text)
                .setSmallIcon(context.getApplicationInfo().icon);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.vemultitrack_recorder_layout_nitification);
        // Tapping the stop view sends the broadcast that NoticationReceiver handles.
        rv.setOnClickPendingIntent(R.id.notification_stop, NoticationReceiver.createStopIntent(context));
        // setCustomContentView exists from API 24; older versions take the RemoteViews through
        // setContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(rv);
        } else {
            builder.setContent(rv);
        }

        if (RecordState.isRecording()) {
            rv.setViewVisibility(R.id.recordLayout, View.VISIBLE);
            String duration2 = DurationFormatter.format(duration, false, true);
            rv.setTextViewText(R.id.notification_duration, duration2);
        } else {
            rv.setViewVisibility(R.id.recordLayout, View.GONE);
        }
        builder.setAutoCancel(false);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{-1});
        // From API 26 a notification needs a channel. Channel "2" is created again on each build
        // with minimum importance, no lights, no badge, and hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "2";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "AudioRecord",
                    NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            // 是否显示角标
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        // FLAG_ONLY_ALERT_ONCE stops repeated posts under the same id, such as the periodic
        // duration updates, from alerting again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        return notification;
    }

    public void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Hands the first notification to Service.startForeground, which posts it under
     * notificationId.
     */
    public void startForeground(Service context, int duration) {
        context.startForeground(notificationId, buildNotification(context, duration));
    }

    /**
     * Posting again under the same id updates the visible notification in place.
     */
    public void showNotification(Context context, int duration) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, buildNotification(context, duration));
    }
}
