/*
 * Preference dialog that edits a time string of the form hours, colon, minutes with a TimePicker
 * in 24-hour mode. newInstance puts the preference key in the fragment arguments. onCreate takes
 * the time from the TimePickerPreference, or from saved state after recreation, and
 * onBindDialogView parses it into the picker. When the dialog closes with a positive result, the
 * picker value is formatted as two-digit "HH:mm" and saved through setTime if the change listener
 * accepts it.
 */
package com.welbefen.free.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.welbefen.free.R;

@SuppressWarnings("WeakerAccess")
public class TimePickerDialogFragmentCompat extends PreferenceDialogFragmentCompat {
    public static final String FRAGMENT_TAG = "Time_picker_dialog";
    private static final String SAVE_STATE_TIME = "TimePickerDialogFragmentCompat.time";

    private TimePicker picker;
    private String time;

    public static TimePickerDialogFragmentCompat newInstance(String key) {
        final TimePickerDialogFragmentCompat fragment =
                new TimePickerDialogFragmentCompat();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // The value from getTime must contain a colon with numbers on both sides, or getHour
            // and getMinute throw while the dialog view is bound.
            time = getTimePickerPreference().getTime();
        } else {
            time = savedInstanceState.getString(SAVE_STATE_TIME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SAVE_STATE_TIME, calCurrentTime());
    }

    @Override
    protected View onCreateDialogView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.preference_time_pick, null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        picker = view.findViewById(R.id.time_picker);
        // 24-hour mode keeps the picker's 0 to 23 hours in the same form as the stored string.
        picker.setIs24HourView(true);

        int hour = getHour(time);
        int minute = getMinute(time);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    private TimePickerPreference getTimePickerPreference() {
        return (TimePickerPreference) getPreference();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            TimePickerPreference pref = getTimePickerPreference();
            String newValue = time = calCurrentTime();
            // The change listener can reject the value; the time field is updated either way, but
            // the preference is only changed when the listener accepts.
            if (pref.callChangeListener(newValue)) {
                pref.setTime(newValue);
            }
        }
    }

    private int getHour(String time) {
        String[] pieces = time.split(":");
        return(Integer.parseInt(pieces[0]));
    }

    private int getMinute(String time) {
        String[] pieces = time.split(":");
        return(Integer.parseInt(pieces[1]));
    }

    private String calCurrentTime() {
        if (picker == null) {
            return null;
        }
        int hour = picker.getCurrentHour();
        int minute = picker.getCurrentMinute();

        // Both parts are zero-padded to two digits, so hour 9 and minute 5 give "09:05".
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }
}
