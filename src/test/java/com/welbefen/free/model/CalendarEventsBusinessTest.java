/*
 * Checks CalendarEventsBusiness against a TestDevice whose fake calendars and events each test
 * fills in. It covers the date ranges getFilter builds for each period, which events
 * getEventsToDisplay keeps and how it flags their days, the sentence getTextToSayForEvents builds,
 * and the word matching in filterNotification. A fresh device and business object are made before
 * every test. Expected times come from TestDevice.todayAt, so they follow the default time zone.
 * The helpers display, say and sayDate fix most of the long argument lists, so each assertion
 * varies only one or two settings.
 */
package com.welbefen.free.model;

import static com.welbefen.free.TestDevice.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbefen.free.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/** The rules the events list, the event menu and the reminders rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventsBusinessTest {

    private TestDevice device;
    private CalendarEventsBusiness business;

    @Before
    public void setUp() {
        device = TestDevice.setUp();
        business = new CalendarEventsBusiness(device.app);
    }

    /**
     * Zeroes the time fields of the given Calendar in place and returns its millis, so callers
     * hand it a throwaway instance.
     */
    private static long startOfDayOf(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void filterRangesFollowTheChosenPeriod() {
        // Taken once before the filters are built; the periods that start at the moment of the
        // call are compared with this value within 5 seconds, not exactly.
        long now = System.currentTimeMillis();
        FilterCalendarDto today = business.getFilter(FilterCalendarEvents.Today, 0, 0);
        assertEquals(todayAt(0, 0), today.getStartTime());
        // The day ends in its last second, just before the next midnight and never at it.
        assertTrue(today.getEndTime() > todayAt(1, 0) - 1000 && today.getEndTime() < todayAt(1, 0));

        FilterCalendarDto restOfToday = business.getFilter(FilterCalendarEvents.RestOfToday, 0, 0);
        assertTrue(Math.abs(restOfToday.getStartTime() - now) < 5000);
        assertEquals(today.getEndTime(), restOfToday.getEndTime());

        FilterCalendarDto week = business.getFilter(FilterCalendarEvents.ThisWeek, 0, 0);
        Calendar firstDay = Calendar.getInstance();
        // Moves to the first day of this week for the default locale, so the expected start
        // follows that locale's week.
        firstDay.set(Calendar.DAY_OF_WEEK, firstDay.getFirstDayOfWeek());
        assertEquals(startOfDayOf(firstDay), week.getStartTime());
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(week.getEndTime());
        // Six days after the week's first midnight must be the last day's midnight; the one-hour
        // tolerance absorbs a daylight-saving change inside the week.
        assertEquals(startOfDayOf(firstDay) + 6 * 86400000L, startOfDayOf(lastDay), 3600000L);

        FilterCalendarDto restOfWeek = business.getFilter(FilterCalendarEvents.RestOfThisWeek, 0, 0);
        assertTrue(Math.abs(restOfWeek.getStartTime() - now) < 5000);
        assertEquals(week.getEndTime(), restOfWeek.getEndTime());

        FilterCalendarDto month = business.getFilter(FilterCalendarEvents.ThisMonth, 0, 0);
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(startOfDayOf(firstOfMonth), month.getStartTime());

        // With today as day 0, four days ahead ends just before the midnight that starts day 5, so
        // days 0 to 4 are covered.
        FilterCalendarDto next = business.getFilter(FilterCalendarEvents.NextNDays, 4, 0);
        assertTrue(Math.abs(next.getStartTime() - now) < 5000);
        assertTrue(next.getEndTime() < todayAt(5, 0) && next.getEndTime() > todayAt(5, 0) - 1000);

        FilterCalendarDto fromToday = business.getFilter(FilterCalendarEvents.NextNDaysFromToday, 4, 0);
        assertEquals(todayAt(0, 0), fromToday.getStartTime());
        assertEquals(next.getEndTime(), fromToday.getEndTime());

        // PeriodOfTime takes days ahead first and days back second. With 90 and 30 it starts about
        // 30 days before today's midnight and ends late on day 90, after 22:00 and less than an
        // hour past the next midnight; the hour-wide bounds allow for daylight-saving shifts.
        FilterCalendarDto period = business.getFilter(FilterCalendarEvents.PeriodOfTime, 90, 30);
        assertEquals(todayAt(-30, 0), period.getStartTime(), 3600000L);
        assertTrue(period.getEndTime() < todayAt(91, 0) + 3600000L && period.getEndTime() > todayAt(90, 22));

        FilterCalendarDto restOfMonth = business.getFilter(FilterCalendarEvents.RestOfThisMonth, 0, 0);
        assertTrue(Math.abs(restOfMonth.getStartTime() - now) < 5000);
        assertEquals(month.getEndTime(), restOfMonth.getEndTime());
    }

    private EventsToDisplayDto display(String search, Set<Long> visible, boolean allDay, long calendar) {
        // Every display call covers 30 days ahead and 2 back, so an event 20 days ahead is inside
        // and one that began 3 days back is outside.
        FilterCalendarDto filter = business.getFilter(FilterCalendarEvents.PeriodOfTime, 30, 2);
        // One id set is passed for both detail arguments; the last assertion of the events test
        // passes the other calendar to see the details dropped.
        Set<String> details = Collections.singleton(Long.toString(calendar));
        return business.getEventsToDisplay(search, filter, details, details, allDay, "24H", visible,
                true, true, true, true, true, true);
    }

    private static List<String> titles(EventsToDisplayDto dto) {
        List<String> titles = new ArrayList<>();
        for (TalkingCalendarEventDto event : dto.getEvents()) {
            titles.add(event.getTitle());
        }
        return titles;
    }

    @Test
    public void eventsToDisplayKeepTheVisiblePeriodAndMarkItsDays() {
        long shown = device.addCalendar("Personal", 0xFF00FF00);
        long hidden = device.addCalendar("Work", 0xFF0000FF);
        // It begins three days back, before the window opens, and is left out although it ends
        // inside it, so inclusion goes by begin time.
        device.addEvent(shown, "Started before", todayAt(-3, 23), todayAt(-1, 1), false, null, null);
        device.addEvent(shown, "Yesterday walk", todayAt(-1, 10), todayAt(-1, 11), false, null, null);
        device.addEvent(shown, "Morning run", todayAt(0, 7), todayAt(0, 8), false, "Park", "Five km");
        // Android's calendar provider keeps all-day events at UTC midnight, so tomorrow's holiday
        // is built with allDayAt rather than todayAt.
        long utcTomorrow = TestDevice.allDayAt(1);
        device.addEvent(shown, "Holiday", utcTomorrow, utcTomorrow + 86400000L, true, null, null);
        device.addEvent(shown, "Far trip", todayAt(20, 9), todayAt(20, 10), false, null, null);
        device.addEvent(hidden, "Board meeting", todayAt(0, 9), todayAt(0, 10), false, null, null);
        Set<Long> visible = Collections.singleton(shown);

        EventsToDisplayDto all = display(null, visible, true, shown);
        // The hidden calendar's meeting and the event begun before the window are missing; the
        // rest come in begin order.
        assertEquals(List.of("Yesterday walk", "Morning run", "Holiday", "Far trip"), titles(all));
        // The unfiltered count covers all six added events, including the two left out.
        assertEquals(6, all.getUnfilteredEvents());
        // Index 1 because yesterday's walk comes first; when the search below leaves only the run,
        // it becomes 0.
        assertEquals(1, all.getFirstTodayEventPosition());
        assertTrue(all.getEvents().get(0).isYesterday());
        assertTrue(all.getEvents().get(1).isToday());
        assertTrue(all.getEvents().get(2).isTomorrow());
        // Twenty days ahead is past two weeks, so the fourth event carries that flag.
        assertTrue(all.getEvents().get(3).isMoreThamTwoWeeksAhead());
        assertEquals("Park", all.getEvents().get(1).getLocation());
        // The display color is the one given to the calendar in addCalendar.
        assertEquals(0xFF00FF00, all.getEvents().get(1).getDisplayColor());

        // With all-day events off, the holiday is dropped and the others keep their order.
        assertEquals(List.of("Yesterday walk", "Morning run", "Far trip"), titles(display(null, visible, false, shown)));

        // The search ignores case and looks at description and location as well as title: "five"
        // matches the run's description, "PARK" its location.
        EventsToDisplayDto searched = display("five", visible, true, shown);
        assertEquals(List.of("Morning run"), titles(searched));
        assertEquals(0, searched.getFirstTodayEventPosition());
        assertEquals(List.of("Morning run"), titles(display("PARK", visible, true, shown)));
        assertTrue(display("nothing like this", visible, true, shown).getEvents().isEmpty());
        // Location and description are shown only for the calendars chosen for them.
        assertEquals(null, display(null, visible, true, hidden).getEvents().get(1).getLocation());
    }

    private static TalkingCalendarEventDto event(String title, String description, String location, long begin) {
        TalkingCalendarEventDto event = new TalkingCalendarEventDto();
        event.setTitle(title);
        event.setDescription(description);
        event.setLocation(location);
        event.setBegin(begin);
        return event;
    }

    /**
     * Fixes the other arguments so a test varies only the word limit, its suffix, emoticon removal
     * and the remaining-time phrase; removeEmoticons is passed for two parameters at once.
     */
    private String say(TalkingCalendarEventDto event, int words, String suffix, boolean removeEmoticons, boolean remaining) {
        return business.getTextToSayForEvents(Collections.singletonList(event), "Hello", "24H", remaining,
                Locale.US, true, false, true, true, words, suffix, false, false, removeEmoticons, removeEmoticons, false, null);
    }

    @Test
    public void spokenTextFollowsTheSettings() {
        // Begins 2 h 30 min 20 s from now; the extra 20 seconds keep the remaining time above 2 h
        // 30 min while the test runs, so it is said as "In 2 hours and 30 minutes".
        TalkingCalendarEventDto meeting = event("Meeting \uD83D\uDE00", "Bring the slides and the budget \uD83D\uDCCA", "Room 5",
                System.currentTimeMillis() + (2 * 60 + 30) * 60000L + 20000L);

        // With removal on, the escaped surrogate-pair characters vanish but the space before them
        // stays, hence "Meeting ." and "budget .".
        assertEquals("Hello. Meeting . Bring the slides and the budget . Location: Room 5. In 2 hours and 30 minutes. ",
                say(meeting, 0, null, true, true));
        // A two-word limit keeps "Bring the", then a space and the suffix; with removal off the
        // escaped characters stay, and with remaining off no time phrase is added.
        assertEquals("Hello. Meeting \uD83D\uDE00. Bring the  and more. Location: Room 5. ",
                say(meeting, 2, "and more", false, false));
        // Three words with an empty suffix keep "Bring the slides" followed by a lone space.
        assertEquals("Hello. Meeting . Bring the slides . Location: Room 5. ", say(meeting, 3, "", true, false));
        // An empty list still gets the header, then the no-events sentence.
        assertEquals("Hello. There are no events. ", business.getTextToSayForEvents(new ArrayList<>(), "Hello", "24H",
                false, Locale.US, true, true, true, true, 0, null, false, false, false, false, false, null));
    }

    /**
     * The flags after the locale differ from say(): the expected sentences show the event's day
     * but no description or location.
     */
    private String sayDate(TalkingCalendarEventDto event, Locale locale) {
        return business.getTextToSayForEvents(Collections.singletonList(event), "Hello", "24H", false,
                locale, true, true, false, false, 0, null, false, false, false, false, false, null);
    }

    @Test
    public void spokenDatesFollowTheLanguageAndKeepAllDayEventsOnTheirDay() {
        long inTwoDays = todayAt(2, 9);
        // LanguageHelper turns the stored language name into a Locale; the weekday expected is
        // formatted with a da-DK locale, and the spoken text only has to contain it.
        Locale danish = new LanguageHelper().calculateLocaleForText("DANISH");
        String danishDay = new SimpleDateFormat("EEEE", new Locale("da", "DK")).format(new Date(inTwoDays));
        String said = sayDate(event("Trip", null, null, inTwoDays), danish);
        assertTrue(said, said.contains(danishDay));

        TimeZone zone = TimeZone.getDefault();
        // West of UTC, a UTC-midnight all-day event falls on the previous local evening, yet the
        // spoken date must still name tomorrow; the finally block restores the zone for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            TalkingCalendarEventDto holiday = event("Holiday", null, null, TestDevice.allDayAt(1));
            holiday.setAllDay(true);
            // Formatted from tomorrow's local noon, well inside that day in the New York zone.
            String tomorrow = new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(new Date(todayAt(1, 12)));
            assertEquals("Hello. Holiday. On " + tomorrow + ". ", sayDate(holiday, Locale.US));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void notificationFilterLetsExcludedWordsWin() {
        List<String> none = new ArrayList<>();
        // With both lists empty, the text passes.
        assertTrue(business.filterNotification("Gym with Ana", none, none));
        // The first list holds words that reject the text, the second words it must contain; "gym"
        // matches and rejects it even though the second list matches too.
        assertFalse(business.filterNotification("Gym with Ana", List.of("gym"), List.of("ana")));
        // Matching ignores case, and one matching word of the second list is enough.
        assertTrue(business.filterNotification("Gym with Ana", none, List.of("dentist", "ANA")));
        // A non-empty second list with no match rejects the text.
        assertFalse(business.filterNotification("Gym with Ana", none, List.of("dentist")));
        // An excluded word that does not occur leaves the text passing.
        assertTrue(business.filterNotification("Gym with Ana", List.of("work"), none));
    }
}
