/*
 * Turns taps on the play widget into a start of the speaker service, marked as coming from the
 * widget. onUpdate binds a broadcast PendingIntent to the play image. That intent targets this
 * provider with no action, so onReceive knows it by the missing action and the present extras and
 * calls initService. initService drops taps that come too close together. Intents that carry an
 * action are passed to the standard AppWidgetProvider handling.
 */
package com.welbefen.free.playwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.welbefen.free.R;
import com.welbefen.free.tts.SpeakerServiceForEventsSelection;

public class WelbeFenPlayWidgetProvider extends AppWidgetProvider {

    /**
     * Milliseconds. A click within 800 ms of the last accepted one is dropped. For example, clicks
     * at 1000 and 1500 start the service once. Static, as each broadcast gets a new receiver.
     */
    private static final int LAPSE_AVOID_DOUBLE_CLICK = 800;
    private static long lastClickTime = 0;

    @Override
    public void onEnabled(Context context) {
    }

    private void initService(Context context) {
        // elapsedRealtime counts from boot and ignores clock changes. With lastClickTime at 0, the
        // first tap is accepted once 800 ms have passed since boot.
        if ((SystemClock.elapsedRealtime() -
                lastClickTime) < LAPSE_AVOID_DOUBLE_CLICK){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        final Intent speakerServiceIntent = new Intent(context,
                SpeakerServiceForEventsSelection.class);
        speakerServiceIntent.putExtra(SpeakerServiceForEventsSelection.SPEAK_FOR, SpeakerServiceForEventsSelection.SPEAK_FOR_WIDGET);
        // ContextCompat uses startForegroundService on API 26 and later and startService on older
        // versions.
        ContextCompat.startForegroundService(context, speakerServiceIntent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            final ComponentName thisWidget = new ComponentName(context,
                    WelbeFenPlayWidgetProvider.class);
            final int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (final int widgetId : allWidgetIds) {
                final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.play_widget_layout);
                final Intent intent = new Intent(context, WelbeFenPlayWidgetProvider.class);
                // The id is stored as a string. Having any extra at all is what makes getExtras
                // non-null in onReceive.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, "" + widgetId);
                // Using the widget id as the request code keeps each widget's PendingIntent
                // separate instead of reusing one for all. FLAG_IMMUTABLE stops the holder from
                // filling in the intent.
                final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        widgetId, intent, PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.imagePlay, pendingIntent);
                appWidgetManager.updateAppWidget(thisWidget, remoteViews);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        try {
            // Tap intents built in onUpdate have no action, while system widget broadcasts have
            // one. An intent with no action and no extras is ignored.
            if (intent.getAction() == null) {
                if (intent.getExtras() != null) {
                    initService(context);
                }
            } else {
                super.onReceive(context, intent);
            }
        } catch (Exception ignored) {}
    }
}
