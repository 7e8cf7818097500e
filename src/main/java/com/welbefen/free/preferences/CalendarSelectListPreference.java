/*
 * Builds a multi-select list of the device calendars, showing each by name and storing it by its
 * numeric id as a string. Both constructors fill the choices from CalendarBusiness.readCalendars.
 * The default value is the set of all current ids, so every calendar starts selected. Calendars
 * are read again on each call.
 */
package com.welbefen.free.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import com.welbefen.free.model.CalendarBusiness;
import com.welbefen.free.model.CalendarDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarSelectListPreference extends MultiSelectListPreference {

    public CalendarSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeCalendarValues(context);
    }

    public CalendarSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeCalendarValues(context);
    }

    private void initializeCalendarValues(Context context) {
        final List<CalendarDto> calendars = new CalendarBusiness(context).readCalendars();
        final List<String> entriesString = new ArrayList<>();
        final List<String> entryValues = new ArrayList<>();
        // Names and ids are added at the same index, so entry i matches value i. An empty calendar
        // list leaves no choices.
        for (int i = 0; i < calendars.size(); i++) {
            final CalendarDto calendar = calendars.get(i);
            entriesString.add(calendar.getName());
            entryValues.add(Long.toString(calendar.getId()));
        }

        setEntries(entriesString.toArray(new CharSequence[entriesString.size()]));
        setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
    }

    /**
     * The attribute at index is not read. For example, calendars with ids 3 and 7 give a default
     * of {"3", "7"}.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        final Set<String> values = new HashSet<>();
        final List<CalendarDto> calendars = new CalendarBusiness(getContext()).readCalendars();
        for (int i = 0; i < calendars.size(); i++) {
            values.add(Long.toString(calendars.get(i).getId()));
        }
        return values;
    }
}
