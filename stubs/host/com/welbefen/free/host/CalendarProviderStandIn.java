/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which does not
 * exist under Robolectric: a small working ContentProvider over SQLite with CalendarContract's
 * column names, serving what the app reads and writes. Registered by StartApp and by the tests
 * with Robolectric.setupContentProvider, never by the app's manifest.
 */
package com.welbefen.free.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarProviderStandIn extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int CALENDAR_ID = 2;
    private static final int EVENTS = 3;
    private static final int EVENT_ID = 4;
    private static final int REMINDERS = 5;
    private static final int INSTANCES = 6;
    private static final int ALERTS = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = CalendarContract.AUTHORITY;
        MATCHER.addURI(authority, "calendars", CALENDARS);
        MATCHER.addURI(authority, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(authority, "events", EVENTS);
        MATCHER.addURI(authority, "events/#", EVENT_ID);
        MATCHER.addURI(authority, "reminders", REMINDERS);
        MATCHER.addURI(authority, "instances/when/#/#", INSTANCES);
        MATCHER.addURI(authority, "calendar_alerts", ALERTS);
    }

    /** One instance per event: the events overlapping a range, with their calendar's columns. */
    private static final String INSTANCES_SQL = "SELECT e._id AS _id, e._id AS event_id, e.title AS title,"
            + " e.description AS description, e.eventLocation AS eventLocation,"
            + " e.dtstart AS begin, e.dtend AS end, e.dtstart AS dtstart, e.dtend AS dtend, e.allDay AS allDay,"
            + " EXISTS (SELECT 1 FROM Reminders r WHERE r.event_id = e._id) AS hasAlarm,"
            + " e.calendar_id AS calendar_id, COALESCE(e.eventColor, c.calendar_color) AS displayColor,"
            + " c.visible AS visible, c.calendar_displayName AS calendar_displayName"
            + " FROM Events e JOIN Calendars c ON c._id = e.calendar_id"
            + " WHERE e.deleted = 0 AND e.dtstart < ? AND e.dtend > ?";

    /** One alert per event reminder, at the event's begin less the reminder's minutes. */
    private static final String ALERTS_SQL = "SELECT r._id AS _id, e._id AS event_id, e.title AS title,"
            + " e.description AS description, e.eventLocation AS eventLocation,"
            + " e.dtstart AS begin, e.dtend AS end, e.allDay AS allDay, e.calendar_id AS calendar_id,"
            + " CAST(e.dtstart - r.minutes * 60000 AS INTEGER) AS alarmTime, r.minutes AS minutes"
            + " FROM Reminders r JOIN Events e ON e._id = r.event_id WHERE e.deleted = 0";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // With no file name the helper keeps its tables in memory, so they start empty for every
        // provider instance; the device's calendar provider keeps its data on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_displayName TEXT, calendar_color INTEGER DEFAULT 0, visible INTEGER DEFAULT 1,"
                        + " deleted INTEGER DEFAULT 0, sync_events INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " allDay INTEGER DEFAULT 0, eventColor INTEGER, eventTimezone TEXT, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " minutes INTEGER, method INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<String> args = new ArrayList<>();
        String source;
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                source = "Calendars";
                break;
            case EVENTS:
                source = "Events";
                break;
            case REMINDERS:
                source = "Reminders";
                break;
            case INSTANCES:
                List<String> segments = uri.getPathSegments();
                source = "(" + INSTANCES_SQL + ")";
                // Each event gives exactly one row here, since Events has no recurrence column;
                // the platform expands a recurring event into one instance per occurrence.
                args.add(segments.get(3));
                args.add(segments.get(2));
                break;
            case ALERTS:
                source = "(" + ALERTS_SQL + ")";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String columns = projection == null ? "*" : String.join(", ", projection);
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(source);
        if (selection != null && !selection.isEmpty()) {
            sql.append(" WHERE (").append(selection).append(")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return db.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(MATCHER.match(uri));
        long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count;
        if (match == CALENDAR_ID || match == EVENT_ID) {
            count = helper.getWritableDatabase().update(tableOf(match), values, "_id = ?",
                    new String[]{uri.getLastPathSegment()});
        } else {
            count = helper.getWritableDatabase().update(tableOf(match), values, selection, selectionArgs);
        }
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        if (MATCHER.match(uri) == EVENT_ID) {
            String[] id = new String[]{uri.getLastPathSegment()};
            db.delete("Reminders", "event_id = ?", id);
            count = db.delete("Events", "_id = ?", id);
        } else {
            count = db.delete(tableOf(MATCHER.match(uri)), selection, selectionArgs);
        }
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private String tableOf(int match) {
        switch (match) {
            case CALENDARS:
            case CALENDAR_ID:
                return "Calendars";
            case EVENTS:
            case EVENT_ID:
                return "Events";
            case REMINDERS:
                return "Reminders";
            default:
                throw new IllegalArgumentException("Read-only or unknown table");
        }
    }

    /** As the real provider does, tells the observers and the PROVIDER_CHANGED receivers. */
    private void changed() {
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
        getContext().sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
    }
}
