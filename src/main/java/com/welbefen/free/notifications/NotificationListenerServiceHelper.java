/*
 * Reads the system's list of enabled notification listeners to see whether
 * NotificationByNotificationService is in it.
 */
package com.welbefen.free.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.welbefen.free.alarms.NotificationByNotificationService;

/**
 * Tells whether this app may read the notifications of other apps, and opens the settings screen
 * where the user grants it.
 */
public class NotificationListenerServiceHelper {

    /**
     * Secure setting holding the enabled listeners as flattened component names joined by colons.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    public static boolean isProcessingNotifications(Context context) {
        ComponentName service = new ComponentName(context, NotificationByNotificationService.class);
        String enabled = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        // The setting is null when no listener was ever enabled, which counts as not granted.
        if (enabled != null) {
            for (String name : enabled.split(":")) {
                // Comparing component names rather than strings matches both the short and the
                // full class form; unflattenFromString gives null for a malformed entry.
                if (service.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
