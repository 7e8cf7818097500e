/*
 * Persists a list of long alarm values as a string set under one key in a private shared
 * preferences file, and reads them back as a sorted list. Each write replaces the whole stored
 * set. Reads parse each stored string, skip any that fail, and return an empty list when nothing
 * is stored or reading fails.
 */
package com.welbefen.free.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores and reads back the backup alarm times of events in the shared preferences.
 */
public class BackupAlarmsMarkHelper {
    public static final String PREFS_NAME = "WelbeFenPrefs";

    private static final String BACKUP_ALARMS = "backupAlarms";

    /**
     * Null or empty input still commits an empty set, clearing earlier backups. Duplicates
     * collapse because a set is stored, so [5, 5, 9] reads back as [5, 9].
     */
    public void writeBackupAlarms(Context context, List<Long> toBackupAlarms){
        try {
            Set<String> toStore = new HashSet<>();
            if ((toBackupAlarms != null) && (toBackupAlarms.size() > 0)) {
                for(int i = 0; i < toBackupAlarms.size(); ++i){
                    toStore.add(toBackupAlarms.get(i).toString());
                }
            }
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putStringSet(BACKUP_ALARMS, toStore);
            // commit writes synchronously, so a read made right after this call sees the new set.
            editor.commit(); // Very important
        }
        catch (Exception e){
            //do nothing
        }
    }

    public synchronized List<Long> readBackupAlarms(Context context){
        List<Long> backupAlarms = new ArrayList<>();
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Set<String> toRead = settings.getStringSet(BACKUP_ALARMS, null);
            if ((toRead != null) && (toRead.size() > 0)) {
                List<String> readAlarmStringValues = new ArrayList<>(toRead);
                // The stored set has no defined order, so the sort below returns the values in
                // ascending order.
                for(int i = 0; i < toRead.size(); ++i){
                    try {
                        backupAlarms.add(Long.parseLong(readAlarmStringValues.get(i)));
                    } catch (Exception e2){
                        //do nothing
                    }
                }
                Collections.sort(backupAlarms);
            }
        }
        catch (Exception e){
            //do nothing
        }
        return backupAlarms;
    }
}
