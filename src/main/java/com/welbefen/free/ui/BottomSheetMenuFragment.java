/*
 * Shows a bottom sheet menu with a title and up to five event actions, and reports which action
 * was tapped. createInstance packs the title, option names and style into the fragment arguments.
 * setupDialog reads them back, picks the vertical or horizontal layout, and shows only the entries
 * whose name is in the options set. onClick dismisses the sheet and maps the tapped view id to one
 * of the numeric codes, then passes it to the shared handler.
 */
package com.welbefen.free.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.welbefen.free.R;
import com.welbefen.free.model.StringHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BottomSheetMenuFragment extends BottomSheetDialogFragment implements View.OnClickListener
{
	/**
	 * These codes are what the handler receives; all are positive because onClick treats 0 as "no
	 * option".
	 */
	public static final int EDIT_EVENT = 1;
	public static final int TALK_EVENT = 2;
	public static final int DELETE_EVENT = 3;
	public static final int VIEW_EVENT = 4;
	public static final int SHARE_EVENT = 5;

	private static final String MENU_VERTICAL_STYLE = "event-menu-vertical";
	private static final String TITLE_KEY = "title";
	private static final String OPTIONS_KEY = "options";
	private static final String MENU_STYLE_KEY = "menu_style";
	private static BottomSheetMenuOnClickListener clickHandler;

	/**
	 * The title, options and style go in the arguments, which the system restores with the sheet;
	 * the handler is kept in a static field, so each call replaces it for every instance.
	 */
	public static BottomSheetMenuFragment createInstance(String title, Set<String> optionsSelected, String menuCaption, BottomSheetMenuOnClickListener clickListener)
	{
		clickHandler = clickListener;
		Bundle arguments = new Bundle();
		arguments.putString(TITLE_KEY, title);
		// A Bundle stores string lists, not sets, so the set is copied into a list; order is
		// irrelevant because setupDialog only tests membership.
		arguments.putStringArrayList(OPTIONS_KEY, new ArrayList<>(optionsSelected));
		arguments.putString(MENU_STYLE_KEY, menuCaption);

		BottomSheetMenuFragment fragment = new BottomSheetMenuFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void setupDialog(Dialog dialog, int style)
	{
		String eventTitleToShow = getArguments().getString(TITLE_KEY);
		// The list is rebuilt as a set for the contains checks below; names must match nameList
		// entries exactly to show an entry.
		Set<String> options = new HashSet<>(getArguments().getStringArrayList(OPTIONS_KEY));
		String menuStyle = getArguments().getString(MENU_STYLE_KEY);

		// idList and nameList are parallel arrays: index i pairs a view id with the option name
		// that makes it visible, e.g. index 2 pairs delete_event with "4-remove-checked".
		int[] idList = new int[]{
				R.id.edit_event,
				R.id.talk_event,
				R.id.delete_event,
				R.id.view_event,
				R.id.share_event};

		String[] nameList = new String[]{
				"1-edit-checked",
				"2-speak-checked",
				"4-remove-checked",
				"5-view-checked",
				"6-share-checked"};

		int fragmentLayoutId;
		// Any style value not equal to the vertical style selects the horizontal layout.
		if(StringHelper.areEquals(MENU_VERTICAL_STYLE, menuStyle))
		{
			fragmentLayoutId = R.layout.fragment_grid_bottom_sheet_vertical;
		}
		else
		{
			fragmentLayoutId = R.layout.fragment_grid_bottom_sheet_horizontal;
		}

		View contentView = View.inflate(getContext(), fragmentLayoutId, null);

		TextView titleTextView = contentView.findViewById(R.id.title_event);
		// A layout without a title_event view is tolerated, since findViewById then returns null.
		if(titleTextView != null)
		{
			titleTextView.setText(eventTitleToShow);
		}

		for(int i = 0; i < idList.length; i++)
		{
			TextView textView = contentView.findViewById(idList[i]);
			// Entries missing from the chosen layout are skipped rather than failing.
			if(textView != null)
			{
				// The listener is attached even to entries that end up GONE; hidden views cannot
				// receive taps.
				textView.setOnClickListener(this);

				if(options.contains(nameList[i]))
				{
					textView.setVisibility(View.VISIBLE);
				}
				else
				{
					textView.setVisibility(View.GONE);
				}
			}
		}

		dialog.setContentView(contentView);
	}

	@Override
	public void onClick(View view)
	{
		// The sheet is dismissed before the handler runs, so the handler is free to open other UI.
		dismiss();

		if(clickHandler != null)
		{
			int option = 0;

			switch(view.getId())
			{
				case R.id.edit_event:
					option = EDIT_EVENT;
					break;

				case R.id.talk_event:
					option = TALK_EVENT;
					break;

				case R.id.delete_event:
					option = DELETE_EVENT;
					break;

				case R.id.view_event:
					option = VIEW_EVENT;
					break;

				case R.id.share_event:
					option = SHARE_EVENT;
					break;

				default:
					break;
			}

			// option stays 0 for any view id not listed above, and then the handler is not called.
			if(option > 0)
			{
				clickHandler.onClick(option);
			}
		}
	}
}
