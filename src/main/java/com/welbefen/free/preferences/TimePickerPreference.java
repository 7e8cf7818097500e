/*
 * Keeps a time string in memory and in the preference store, with setTime as the one path that
 * changes it.
 */
package com.welbefen.free.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.welbefen.free.R;

/**
 * A time of day stored as "HH:mm", chosen in TimePickerDialogFragmentCompat.
 */
public class TimePickerPreference extends DialogPreference {

    private String time;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_time_pick);
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
        // persistString writes only when the preference is persistent, and notifyChanged refreshes
        // how the preference is shown.
        persistString(time);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Uses the stored string if there is one, else the XML default, which is null when none is
        // given.
        setTime(getPersistedString((String) defaultValue));
    }
}
