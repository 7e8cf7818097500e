/*
 * Limits the dialog's keyboard to digits; the value is still stored as a string.
 */
package com.welbefen.free.preferences;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * An EditTextPreference whose field takes digits only.
 */
public class NumericEditTextPreference extends EditTextPreference {

    public NumericEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs each time the dialog binds its field, so every new dialog gets the number input
        // type.
        setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER));
    }
}
