/*
 * On Android 8 and later each notification goes on a channel that is created just before it is
 * built. The snooze notification takes its title and date line from PrivacyMessagesBusiness over
 * all given events, but serializes only the first event with EventSerializer into both its Snooze
 * broadcast and its Share activity. Its fixed id makes each new snooze notification replace the
 * previous one and lets removeSnoozeNotification cancel it.
 */
package com.welbefen.free.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welbefen.free.R;
import com.welbefen.free.alarms.SnoozeReceiver;
import com.welbefen.free.model.EventSerializer;
import com.welbefen.free.model.PrivacyMessagesBusiness;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.shortcuts.ShareEventActivity;

import java.util.List;

/**
 * Builds the notification that keeps the speaking services in the foreground, and the snooze
 * notification posted for a reminder, with its Snooze and Share actions.
 */
public class NotificationHelper {

    private static final String SERVICE_CHANNEL_ID = "welbefen_service_channel";
    private static final String SNOOZE_CHANNEL_ID = "welbefen_snooze_channel";
    /**
     * One id for every snooze notification, so at most one of them is shown at a time.
     */
    public static final int SNOOZE_NOTIFICATION_ID = 7001;

    public Notification createForegroundServiceNotification(Context context) {
        // Creating a channel that already exists does not reset what the user changed on it, so
        // this can run on every build; low importance posts without sound.
        createChannel(context, SERVICE_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
        return newBuilder(context, SERVICE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .build();
    }

    /**
     * events must hold at least one entry, since get(0) below reads the first.
     */
    public void launchSnoozeNotification(List<TalkingCalendarEventDto> events, String timeFormat, Context context, PreferencesDto preferences) {
        createChannel(context, SNOOZE_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

        PrivacyMessagesBusiness messages = new PrivacyMessagesBusiness();
        String title = messages.buildTitleWithEventTitles(events, ", ");
        String dates = messages.buildSubtitleTitleWithEventDates(events, ", ", context, timeFormat);
        String eventText = new EventSerializer().eventToString(events.get(0));
        // FLAG_UPDATE_CURRENT puts the newest event text into an existing pending intent with the
        // same request code; Android 12 and later require a mutability flag, here FLAG_IMMUTABLE.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Intent snoozeIntent = new Intent(context, SnoozeReceiver.class);
        snoozeIntent.setAction(SnoozeReceiver.SNOOZE_ACTION);
        snoozeIntent.putExtra(SnoozeReceiver.KEY_EVENT_EXTRA, eventText);
        // Request code 0 for both does not clash, because a broadcast pending intent never matches
        // an activity one.
        PendingIntent snooze = PendingIntent.getBroadcast(context, 0, snoozeIntent, flags);

        Intent shareIntent = new Intent(context, ShareEventActivity.class);
        shareIntent.putExtra(ShareEventActivity.KEY_EVENT_EXTRA, eventText);
        // The context may be a service or receiver, which can start an activity only in a new
        // task.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent share = PendingIntent.getActivity(context, 0, shareIntent, flags);

        Notification notification = newBuilder(context, SNOOZE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(dates)
                .setVisibility(preferences.isNotificationsOnLockScreenArePublic()
                        ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_PRIVATE)
                .addAction(new Notification.Action.Builder(null, context.getString(R.string.Snooze_Option), snooze).build())
                .addAction(new Notification.Action.Builder(null, context.getString(R.string.Share_Option), share).build())
                .build();
        getManager(context).notify(SNOOZE_NOTIFICATION_ID, notification);
    }

    public void removeSnoozeNotification(Context context) {
        getManager(context).cancel(SNOOZE_NOTIFICATION_ID);
    }

    private Notification.Builder newBuilder(Context context, String channelId) {
        // The channel constructor exists only from Android 8; older versions use the plain builder
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, channelId);
        }
        return new Notification.Builder(context);
    }

    private void createChannel(Context context, String channelId, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager(context).createNotificationChannel(
                    new NotificationChannel(channelId, context.getString(R.string.app_name), importance));
        }
    }

    private NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
