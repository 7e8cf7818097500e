/*
 * Stores the time of the last alarm that was handled in a preferences store reached through the
 * content resolver, and checks whether a given alarm time equals that stored value. Both methods
 * are synchronized on the helper instance. Both swallow every exception, so a failed write is lost
 * and a failed read reports false.
 */
package com.welbefen.free.model;

import android.content.Context;

import com.welbefen.free.multipreferences.MultiPreferences;

public class LastProcessedAlarmMarkHelper {

    private static final String LAST_ALARM_PROCESSED = "'lastAlarmProcessed";

    public static final String PREFS_NAME = "WelbeFenPrefs";

    public synchronized void writeLastAlarmProcessed(Context context, long lastAlarmProcessed){
        try {
            MultiPreferences preferences = new MultiPreferences(PREFS_NAME, context.getContentResolver());
            preferences.setLong(LAST_ALARM_PROCESSED, lastAlarmProcessed);
        } catch (Exception e) { }
    }


    public synchronized boolean isTheLastProcessedAlarm(Context context, long alarmTime){
        boolean result = false;
        // -1 is the value used when nothing is stored yet, so an alarmTime of -1 would match an
        // empty store.
        long lastAlarmProcessed = -1;
        try {
            MultiPreferences preferences = new MultiPreferences(PREFS_NAME, context.getContentResolver());
            lastAlarmProcessed = preferences.getLong(LAST_ALARM_PROCESSED, -1);

            if(alarmTime==lastAlarmProcessed){
                result = true;
            }
        } catch (Exception e) {}

        return result;
    }

}
