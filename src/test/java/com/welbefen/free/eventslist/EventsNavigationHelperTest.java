/*
 * Checks how EventsNavigationHelper finds the list position for a picked date and labels its
 * go-to-date button while scrolling. Events carry only a begin time. The helper is bound to views
 * of an inflated fragment_event layout, with no fragment around it. goTo returns the first
 * position the helper reports as shown after the date is chosen.
 */
package com.welbefen.free.eventslist;

import static com.welbefen.free.TestDevice.todayAt;
import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.welbefen.free.R;
import com.welbefen.free.model.EventDateUtils;
import com.welbefen.free.model.EventsToDisplayDto;
import com.welbefen.free.model.FilterCalendarDto;
import com.welbefen.free.model.TalkingCalendarEventDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The nearest-event search behind go-to-date. */
@RunWith(RobolectricTestRunner.class)
public class EventsNavigationHelperTest {

    /**
     * Builds events with nothing but their begin times, in the given order, and binds a helper to
     * them and to the given root.
     */
    private static EventsNavigationHelper helper(List<Long> begins, View root) {
        List<TalkingCalendarEventDto> events = new ArrayList<>();
        for (long begin : begins) {
            TalkingCalendarEventDto event = new TalkingCalendarEventDto();
            event.setBegin(begin);
            events.add(event);
        }
        EventsToDisplayDto dto = new EventsToDisplayDto();
        dto.setEvents(events);
        EventsNavigationHelper helper = new EventsNavigationHelper();
        helper.initializeViews(root);
        helper.setEventsToDisplayDto(dto);
        return helper;
    }

    private static View root() {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_event, null);
    }

    private static int goTo(List<Long> begins, int days) {
        EventsNavigationHelper helper = helper(begins, root());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(todayAt(days, 0));
        // Calendar months count from 0, so one is added because onDateSelected is given the month
        // counted from 1.
        helper.onDateSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        return helper.getFirstPositionShown();
    }

    @Test
    public void goesToTheEventNearestThePickedDay() {
        // Events begin at midnight today and at hour 10 on days 2, 10 and 20. Picking day 4 at
        // midnight is 38 hours after day 2 and 154 hours before day 10, so the result is position
        // 1. Day 8 is 58 hours from day 10, so the result is position 2.
        List<Long> begins = List.of(todayAt(0, 0), todayAt(2, 10), todayAt(10, 10), todayAt(20, 10));
        assertEquals("exact", 0, goTo(begins, 0));
        assertEquals("nearer the earlier", 1, goTo(begins, 4));
        assertEquals("nearer the later", 2, goTo(begins, 8));
        assertEquals("before the first", 0, goTo(begins, -5));
        assertEquals("after the last", 3, goTo(begins, 40));
        // With no events the position is −1.
        assertEquals("empty list", -1, goTo(new ArrayList<>(), 3));
    }

    @Test
    public void scrollingShowsTheFirstVisibleEventsDateOnTheButton() {
        View root = root();
        EventsNavigationHelper helper = helper(List.of(todayAt(0, 9), todayAt(5, 9)), root);
        EventDateUtils dateUtils = new EventDateUtils();
        dateUtils.init(RuntimeEnvironment.getApplication(), "24H");
        helper.setDateUtils(dateUtils);
        FilterCalendarDto filter = new FilterCalendarDto();
        filter.setStartTime(todayAt(-1, 0));
        filter.setEndTime(todayAt(30, 0));
        helper.setFilter(filter);

        // The arguments follow the scroll listener's order: first visible item 1, one item
        // visible, two in all. The button should then show the second event's date.
        helper.onScroll(null, 1, 1, 2);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(filter.getStartTime());
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(filter.getEndTime());
        // The year is left out of the button text when the filter's start and end fall in the same
        // year.
        String pattern = start.get(Calendar.YEAR) == end.get(Calendar.YEAR) ? "MMM d" : "MMM d, yyyy";
        assertEquals(new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(todayAt(5, 9))),
                ((Button) root.findViewById(R.id.goToDateButton)).getText().toString());
        assertEquals(1, helper.getFirstPositionShown());
    }
}
