/*
 * A date picker dialog whose title stays fixed to a string resource instead of showing the chosen
 * date.
 */
package com.welbefen.free.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.welbefen.free.R;

public class NavigationDatePickerDialog extends DatePickerDialog
{
	private final String title;

	public NavigationDatePickerDialog(Context context,
									  OnDateSetListener listener,
									  int year,
									  int month,
									  int day)
	{
		super(context, listener, year, month, day);

		title = context.getResources().getString(R.string.Go_To_Nearest_Event_To);

		setTitle(title);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day)
	{
		super.onDateChanged(view, year, month, day);
		// The base dialog may rewrite the title when the date changes, so the fixed title is set
		// again after every change.
		setTitle(title);
	}
}
