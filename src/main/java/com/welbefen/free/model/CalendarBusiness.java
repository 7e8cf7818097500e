/*
 * Reads the device's calendars from the calendar provider and keeps only those that are visible
 * and not deleted. It also turns a set of calendar ids stored as strings into numeric ids. Both
 * methods return a new collection and use the context given to the constructor.
 */
package com.welbefen.free.model;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarBusiness {

	private final Context ctx;
	/**
	 * The column order here must match the index constants below, because the cursor is read by
	 * position.
	 */
	final String[] CALENDAR_PROJECTION = new String[] {
		Calendars._ID,						// 0
		Calendars.CALENDAR_DISPLAY_NAME,		// 1
		Calendars.CALENDAR_COLOR,		// 2
		Calendars.VISIBLE,			    // 3
		Calendars.DELETED,				// 4
	};
	private static final int CALENDAR_ID = 0;
	private static final int CALENDAR_NAME = 1;
	private static final int CALENDAR_COLOR = 2;
	private static final int CALENDAR_VISIBLE = 3;
	private static final int CALENDAR_DELETED = 4;
	
	public CalendarBusiness(Context ctx) { 
		this.ctx = ctx; 
	}

	public List<CalendarDto> readCalendars() {

		List<CalendarDto> calendarsFound = new ArrayList<CalendarDto>();
		
		// Without calendar read permission no query is made and the empty list is returned.
		if (ContextCompat.checkSelfPermission(this.ctx, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

			ContentResolver cr = this.ctx.getContentResolver();

			Cursor cursor = cr.query(
					Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					CalendarDto cal = new CalendarDto();
					cal.setId(cursor.getLong(CALENDAR_ID));
					cal.setName(cursor.getString(CALENDAR_NAME));
					cal.setColor(cursor.getInt(CALENDAR_COLOR));
	
					// VISIBLE and DELETED are read as strings and parsed, and any non-zero value
					// counts as true.
					String visible = cursor.getString(CALENDAR_VISIBLE);
					boolean fVisible = (Integer.parseInt(visible) != 0);
					
					String deleted = cursor.getString(CALENDAR_DELETED);
					boolean fDeleted = (Integer.parseInt(deleted) != 0);
					
					if (fVisible == true && fDeleted == false) {
						calendarsFound.add(cal);
					}
				}

				cursor.close();
			}//Has Cursor Events
		} //Has permissions
		
		return calendarsFound;
	}

	public Set<Long> readCalendarsToDisplay(Set<String> calendarsToLoad) {

		Set<Long> calendarsLong = new HashSet<Long>();

		// Entries that do not parse as a long are skipped, so "12" becomes 12 and "abc" is
		// dropped. Duplicates collapse in the set.
		for (String string : calendarsToLoad) {
			try {
				long calId = Long.parseLong(string);
				calendarsLong.add(calId);
			} catch (Exception e) {
			}
		}
		
		return calendarsLong;
	}
}
