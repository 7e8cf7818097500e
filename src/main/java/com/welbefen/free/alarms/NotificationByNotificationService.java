/*
 * Watches posted status-bar notifications. When a notification comes from one of three calendar
 * app packages, it asks CalendarBackupAlarmBusiness to process an alarm, passing the service
 * itself as the Context. Removals are ignored, and binding is left to the base listener service.
 */
package com.welbefen.free.alarms;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.welbefen.free.model.CalendarBackupAlarmBusiness;
import com.welbefen.free.model.StringHelper;

import java.util.Arrays;

public class NotificationByNotificationService extends NotificationListenerService {

    public static final String GOOGLE_CALENDAR_PACKAGE = "com.google.android.calendar";
    public static final String ANDROID_CALENDAR_PACKAGE = "com.android.calendar";
    public static final String SAMSUNG_CALENDAR_PACKAGE = "com.samsung.android.calendar";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        try {

            String packageName = sbn.getPackageName();

            if (acceptedApplicationSender(packageName)) {
                new CalendarBackupAlarmBusiness().processAlarmFromNotification(this);
            }
        } catch (Exception e) {
        }

    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    /**
     * Returning the base class binder is what lets the system connect to this listener.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Checks the name with StringHelper.isNotEmpty, then requires an exact, case-sensitive match
     * against one of the three package constants.
     */
    private boolean acceptedApplicationSender(String packageName) {

        return StringHelper.isNotEmpty(packageName) && Arrays.asList(
                ANDROID_CALENDAR_PACKAGE,
                GOOGLE_CALENDAR_PACKAGE,
                SAMSUNG_CALENDAR_PACKAGE)
                .contains(packageName);

    }

}
