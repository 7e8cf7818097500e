package com.welbefen.free.multipreferences;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * Preferences shared by the app's activities, receivers and services, whatever process they run
 * in: every read and write goes through MultiProvider, which keeps the values in the
 * SharedPreferences file of the given name.
 */
public class MultiPreferences {

    private final String name;
    private final ContentResolver resolver;

    public MultiPreferences(String name, ContentResolver resolver) {
        this.name = name;
        this.resolver = resolver;
    }

    public long getLong(String key, long defaultValue) {
        // appendPath encodes the name and key, so a key holding '/' still arrives as one path
        // segment.
        Cursor cursor = resolver.query(MultiProvider.buildUri(name, key), null, null, null, null);
        // The cursor is null when the provider cannot be reached and has no row when the key was
        // never stored. Both give the default.
        if (cursor == null) {
            return defaultValue;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    public void setLong(String key, long value) {
        ContentValues values = new ContentValues();
        values.put(MultiProvider.VALUE, value);
        resolver.update(MultiProvider.buildUri(name, key), values, null, null);
    }
}
