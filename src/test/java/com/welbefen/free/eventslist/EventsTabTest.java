/*
 * Runs MainActivity and drives its first tab, FragmentEvent, as a user would: reading rows, trying
 * every row template, searching, opening the bottom-sheet menu on a row, adding events by writing
 * or dictating, and jumping to dates. The setup fills a shown and a hidden calendar, so the list's
 * expected contents follow from which calendar and period each event falls in. Each start() builds
 * a fresh activity and keeps it in controller, which some tests pause, resume or recreate to check
 * what survives a refresh. Menu actions are checked by the intent they start, the speech they
 * produce or the provider rows they leave.
 */
package com.welbefen.free.eventslist;

import static com.welbefen.free.TestDevice.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.welbefen.free.R;
import com.welbefen.free.TestDevice;
import com.welbefen.free.main.MainActivity;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.ui.BottomSheetMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Jobs 2 to 6: the events tab, as MainActivity's first tab shows it. */
@RunWith(RobolectricTestRunner.class)
public class EventsTabTest {

    private TestDevice device;
    private long shown;
    private long lunch;
    private long dentist;

    @Before
    public void fillCalendar() {
        device = TestDevice.setUp();
        // Only the "Personal" calendar's id goes into show_calendars, so events in "Work" must not
        // be listed.
        shown = device.addCalendar("Personal", 0xFF4CAF50);
        long hidden = device.addCalendar("Work", 0xFF2196F3);
        device.prefs().edit().putStringSet("show_calendars", Collections.singleton(Long.toString(shown))).commit();

        lunch = device.addEvent(shown, "Lunch with Ana", todayAt(0, 12), todayAt(0, 13), false, "Bistro", "Talk about the trip");
        device.addReminder(lunch, 10);
        // All-day events are stored at UTC midnight, so tomorrow's holiday starts at allDayAt(1)
        // rather than at a local time.
        long utcTomorrow = TestDevice.allDayAt(1);
        device.addEvent(shown, "Holiday", utcTomorrow, utcTomorrow + 86400000L, true, null, null);
        dentist = device.addEvent(shown, "Dentist", todayAt(3, 9), todayAt(3, 10), false, null, null);
        // Forty days back, outside the listed period.
        device.addEvent(shown, "Long ago", todayAt(-40, 9), todayAt(-40, 10), false, null, null);
        device.addEvent(hidden, "Secret meeting", todayAt(0, 15), todayAt(0, 16), false, null, null);
    }

    /**
     * Holds the activity last started, so tests can pause, resume or recreate it.
     */
    private ActivityController<MainActivity> controller;

    /** Starts MainActivity as the launcher does; the events tab is the first one. */
    private FragmentEvent start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return TestDevice.showTab(controller.get(), FragmentEvent.class, 0);
    }

    private static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.listEvents);
    }

    /**
     * Asks the adapter for a fresh row view, so the test reads what would be drawn without laying
     * out the list.
     */
    private static View row(Fragment fragment, int position) {
        ListView list = list(fragment);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> titles(Fragment fragment) {
        List<String> titles = new ArrayList<>();
        ListView list = list(fragment);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TalkingCalendarEventDto) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void listShowsThePeriodOfTheShownCalendarsWithMarksAndIcons() {
        FragmentEvent fragment = start();

        // "Long ago" falls before the period and "Secret meeting" is in the hidden calendar, which
        // leaves three events in order of start.
        assertEquals(List.of("Lunch with Ana", "Holiday", "Dentist"), titles(fragment));
        assertTrue(text(fragment.getView(), R.id.textCurrentFilterFromDate).startsWith("From "));
        assertTrue(text(fragment.getView(), R.id.textCurrentFilterToDate).startsWith("To "));

        View lunchRow = row(fragment, 0);
        assertEquals("Today", text(lunchRow, R.id.textMarkDate));
        assertEquals("Bistro", text(lunchRow, R.id.eventLocation));
        // The alarm image is hidden on Lunch, which has a reminder, and shown on Dentist, which
        // has none.
        assertEquals(View.GONE, lunchRow.findViewById(R.id.alarmImage).getVisibility());
        View holidayRow = row(fragment, 1);
        assertEquals("Tomorrow", text(holidayRow, R.id.textMarkDate));
        TextView holidayDate = holidayRow.findViewById(R.id.eventStartDate);
        // The all-day event's start date is underlined; a timed event's is not.
        assertTrue((holidayDate.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        View dentistRow = row(fragment, 2);
        assertEquals(View.VISIBLE, dentistRow.findViewById(R.id.alarmImage).getVisibility());
        assertFalse((((TextView) dentistRow.findViewById(R.id.eventStartDate)).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // Filter "0" narrows the list to today: only Lunch is shown, with no period header.
        device.prefs().edit().putString("events_filter", "0").commit();
        FragmentEvent today = start();
        assertEquals("one day: no period header", View.GONE, today.getView().findViewById(R.id.linearLayoutHeader).getVisibility());
        assertEquals(List.of("Lunch with Ana"), titles(today));
    }

    @Test
    public void everyRowTemplateInflatesAndColoursItsRows() {
        String[] templates = {"event-row-template-default", "event-row-template-classic",
                "event-row-template-classic-large-text", "event-row-template-event-color-background",
                "event-row-template-event-color-background-large-text", "event-row-template-dark-classic",
                "event-row-template-dark-classic-large-text"};
        // The dark templates' row background must equal this colour.
        int dark = device.app.getResources().getColor(R.color.Foreground_Black);
        for (String template : templates) {
            device.prefs().edit().putString("event_row_template", template).commit();
            FragmentEvent fragment = start();
            View lunchRow = row(fragment, 0);
            assertEquals(template, "Lunch with Ana", text(lunchRow, R.id.eventTitle));
            // Every template is expected to give the row a plain colour drawable.
            int background = ((ColorDrawable) lunchRow.getBackground()).getColor();
            if (template.contains("dark")) {
                assertEquals(template, dark, background);
            } else if (template.contains("color-background")) {
                // The event colour, a little darker.
                assertTrue(template, background != 0xFF4CAF50 && (background & 0xFF00) > (background & 0xFF));
            }
        }
    }

    @Test
    public void searchFiltersAndUnderlinesAndSaysWhenNothingMatches() {
        FragmentEvent fragment = start();
        Toolbar toolbar = fragment.getActivity().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();

        // The query matches "Talk about the trip" regardless of case, and the match in the
        // description is underlined by one span.
        search.setQuery("TRIP", false);
        assertEquals(List.of("Lunch with Ana"), titles(fragment));
        Spanned description = (Spanned) ((TextView) row(fragment, 0).findViewById(R.id.eventDescription)).getText();
        assertEquals(1, description.getSpans(0, description.length(), UnderlineSpan.class).length);

        // With no match the list is hidden and the empty message quotes the query.
        search.setQuery("zzz", false);
        TextView empty = fragment.getView().findViewById(R.id.emptyFilteredEvents);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No events matching \"zzz\"", empty.getText().toString());
        assertEquals(View.GONE, list(fragment).getVisibility());
    }

    private BottomSheetMenuFragment tapRow(FragmentEvent fragment, int position) {
        // A second of looper time passes before the tap, so tasks delayed by earlier actions have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = list(fragment);
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is found by its fragment tag; null means it was not opened.
        return (BottomSheetMenuFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag("BottomSheetMenuFragment");
    }

    private void choose(BottomSheetMenuFragment sheet, int id) {
        sheet.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eventMenuEditsViewsTalksDeletesAndShares() {
        // Only these four options are enabled, so the view entry is expected to be hidden.
        device.prefs().edit().putStringSet("main_menu_options",
                new HashSet<>(List.of("1-edit-checked", "2-speak-checked", "4-remove-checked", "6-share-checked"))).commit();
        FragmentEvent fragment = start();
        Activity activity = fragment.getActivity();

        BottomSheetMenuFragment sheet = tapRow(fragment, 0);
        assertEquals("Lunch with Ana", ((TextView) sheet.getDialog().findViewById(R.id.title_event)).getText().toString());
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.view_event).getVisibility());
        choose(sheet, R.id.edit_event);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Edit opens an editor on this event's content URI.
        assertEquals("content://com.android.calendar/events/" + lunch, edit.getDataString());

        choose(tapRow(fragment, 0), R.id.talk_event);
        // playSpeech returns the spoken text; Lunch is read with its time, description and
        // location.
        String spoken = TestDevice.playSpeech();
        assertTrue(spoken, spoken.contains("Lunch with Ana. Today at 12:00 PM. Talk about the trip. Location: Bistro."));

        choose(tapRow(fragment, 2), R.id.talk_event);
        // Dentist has no reminder, so a warning is spoken instead of the event.
        assertEquals("You forgot to add a notification to this event", TestDevice.playSpeech());

        choose(tapRow(fragment, 0), R.id.share_event);
        // Share starts a chooser that wraps an ACTION_SEND intent whose text starts with the
        // title.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Lunch with Ana"));

        choose(tapRow(fragment, 2), R.id.delete_event);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this event?", shadowOf(confirm).getMessage().toString());
        // Cancelling the confirmation leaves all three events.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, titles(fragment).size());

        choose(tapRow(fragment, 2), R.id.delete_event);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Lunch with Ana", "Holiday"), titles(fragment));
        // The provider query confirms that the row itself is gone, not just the list entry.
        try (Cursor left = device.resolver.query(CalendarContract.Events.CONTENT_URI, null, "_id = ?",
                new String[]{Long.toString(dentist)}, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void theMenuActsOnTheTappedEventAfterTheListIsRefreshed() {
        device.prefs().edit().putStringSet("main_menu_options",
                new HashSet<>(List.of("1-edit-checked", "4-remove-checked"))).commit();
        FragmentEvent fragment = start();
        MenuItem searchItem = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();

        // With "dentist" searched, row 0 is Dentist when tapped.
        search.setQuery("dentist", false);
        BottomSheetMenuFragment sheet = tapRow(fragment, 0);
        // Leaving and coming back clears the search: the list is refreshed with every event.
        controller.pause().resume();
        assertEquals("Lunch with Ana", titles(fragment).get(0));
        // The sheet opened before the refresh still edits Dentist, so the menu acts on the tapped
        // event rather than on whatever now sits at position 0.
        choose(sheet, R.id.edit_event);
        assertEquals("content://com.android.calendar/events/" + dentist,
                shadowOf(controller.get()).getNextStartedActivity().getDataString());

        search.setQuery("dentist", false);
        // The delete confirmation is answered only after a refresh, and Dentist is still the event
        // deleted.
        choose(tapRow(fragment, 0), R.id.delete_event);
        controller.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Lunch with Ana", "Holiday"), titles(fragment));
    }

    @Test
    public void addEventByWritingOrDictating() {
        FragmentEvent fragment = start();
        Activity activity = fragment.getActivity();

        // Writing opens an event editor on the events URI.
        fragment.getView().findViewById(R.id.fabAddWrite).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, write.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, write.getData());
        assertEquals("vnd.android.cursor.item/event", write.getType());

        fragment.getView().findViewById(R.id.fabAddDictate).performClick();
        // Dictating first asks for the microphone permission.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(device.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission result is delivered by hand, with grant result 0, the value of
        // PackageManager.PERMISSION_GRANTED.
        fragment.onRequestPermissionsResult(35, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        Intent recognize = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());

        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(List.of("Call the plumber", "Call the plummer")));
        // The first recognised phrase becomes the new event's title; the other guesses are
        // ignored.
        shadowOf(activity).receiveResult(recognize, Activity.RESULT_OK, result);
        Intent dictated = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, dictated.getAction());
        assertEquals("Call the plumber", dictated.getStringExtra("title"));

        // With activity checking on, starting an intent that no installed app handles fails, as on
        // a device without speech recognition, and a toast says so.
        shadowOf(device.app).checkActivities(true);
        fragment.getView().findViewById(R.id.fabAddDictate).performClick();
        assertEquals("Speech recognition is not supported on this device", ShadowToast.getTextOfLatestToast());
    }

    private static int firstPositionShown(Fragment fragment) {
        Bundle state = new Bundle();
        fragment.onSaveInstanceState(state);
        return state.getInt("first_position_index");
    }

    @Test
    public void navigateToADateAndToToday() {
        FragmentEvent fragment = start();

        fragment.getView().findViewById(R.id.goToDateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // The picker should span from thirty days ago, within a minute either way, to the end of
        // day 90.
        long min = picker.getDatePicker().getMinDate();
        long max = picker.getDatePicker().getMaxDate();
        assertTrue(min <= todayAt(-30, 0) + 60000 && min >= todayAt(-30, 0) - 60000);
        assertTrue(max > todayAt(90, 23) && max < todayAt(91, 0));

        java.util.Calendar nearDentist = java.util.Calendar.getInstance();
        nearDentist.setTimeInMillis(todayAt(4, 0));
        // updateDate takes the 0-based Calendar month directly.
        picker.updateDate(nearDentist.get(java.util.Calendar.YEAR), nearDentist.get(java.util.Calendar.MONTH),
                nearDentist.get(java.util.Calendar.DAY_OF_MONTH));
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // Day 4 is nearest Dentist, on day 3, so the list goes to position 2; going to today
        // returns to 0.
        assertEquals(2, firstPositionShown(fragment));

        fragment.getView().findViewById(R.id.goToTodayImageButton).performClick();
        assertEquals(0, firstPositionShown(fragment));

        list(fragment).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The position after scrolling is read back through the saved state.
        int shown = firstPositionShown(fragment);
        assertTrue(shown > 0);
        controller.pause().resume();
        // The position must survive both a pause-resume refresh and the activity being recreated;
        // after recreation it is read from the new fragment.
        assertEquals("kept when the list is refreshed", shown, firstPositionShown(fragment));
        controller.recreate();
        assertEquals("restored with the screen", shown,
                firstPositionShown(controller.get().getSupportFragmentManager().getFragments().get(0)));
    }
}
