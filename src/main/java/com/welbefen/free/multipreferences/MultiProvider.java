/*
 * Exposes long entries of named SharedPreferences files through content URIs whose first path
 * segment names the file and whose second names the key. Every call reopens the file from the URI;
 * projection, selection and sort arguments are ignored, and each operation acts on just the one
 * key.
 */
package com.welbefen.free.multipreferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Serves MultiPreferences: content://com.welbefen.free.multipreferences/NAME/KEY is the long value
 * KEY of the SharedPreferences file NAME. A query gives one row when the key is stored, none
 * otherwise; an update stores the "value" column.
 */
public class MultiProvider extends ContentProvider {

    public static final String AUTHORITY = "com.welbefen.free.multipreferences";
    public static final String VALUE = "value";

    static Uri buildUri(String name, String key) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(name).appendPath(key).build();
    }

    /**
     * A file that does not exist yet opens empty, so a query on it returns no row.
     */
    private SharedPreferences preferencesOf(Uri uri) {
        return getContext().getSharedPreferences(uri.getPathSegments().get(0), Context.MODE_PRIVATE);
    }

    private String keyOf(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{VALUE});
        SharedPreferences preferences = preferencesOf(uri);
        String key = keyOf(uri);
        // Adding no row for a missing key lets MultiPreferences fall back to its own default
        // instead of reading 0.
        if (preferences.contains(key)) {
            cursor.addRow(new Object[]{preferences.getLong(key, 0)});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // commit writes synchronously, so a query right after sees the value; the values must hold
        // a "value" entry, as getAsLong gives null otherwise and unboxing it throws.
        preferencesOf(uri).edit().putLong(keyOf(uri), values.getAsLong(VALUE)).commit();
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        preferencesOf(uri).edit().remove(keyOf(uri)).commit();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
