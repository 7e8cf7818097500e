/*
 * Reports whether any copy of the play widget is placed, and redraws all copies with an enabled or
 * disabled play image. Both methods find the widgets through the ComponentName of
 * WelbeFenPlayWidgetProvider, so they cover every copy at once and not a single widget id.
 */
package com.welbefen.free.playwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.welbefen.free.R;

public class WelbeFenPlayWidgetHelper {

    public boolean hasWidgetInstalled(Context context) {
        boolean hasWidget = false;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Returns the ids of all copies of this provider; an empty array leaves the result false.
        int[] allWidgetIds = manager.getAppWidgetIds(new ComponentName(context,
                WelbeFenPlayWidgetProvider.class));
        if (allWidgetIds.length > 0) {
            hasWidget = true;
        }
        return hasWidget;
    }

    public void updateWidget(Context context, boolean disabled) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
            if (manager != null) {
                RemoteViews remoteViews;
                ComponentName thisWidget;
                // A new RemoteViews from the widget layout is sent as the whole view set for every
                // copy of the widget.
                remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(),
                        R.layout.play_widget_layout);
                // When disabled is true, the image is swapped for the disabled drawable and the
                // view is turned off. When it is false, both are restored.
                if (disabled) {
                    remoteViews.setImageViewResource(R.id.imagePlay, R.drawable.background_calendar_disabled);
                    remoteViews.setBoolean(R.id.imagePlay, "setEnabled", false);
                } else {
                    remoteViews.setImageViewResource(R.id.imagePlay, R.drawable.background_calendar);
                    remoteViews.setBoolean(R.id.imagePlay, "setEnabled", true);
                }
                thisWidget = new ComponentName(context.getApplicationContext(),
                        WelbeFenPlayWidgetProvider.class);
                manager.updateAppWidget(thisWidget, remoteViews);
            }
        } catch (Exception ignored) {
        }
    }
}
