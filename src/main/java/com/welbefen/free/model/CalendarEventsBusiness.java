/*
 * Reads event instances from the Android calendar provider and turns each row into a
 * TalkingCalendarEventDto. getFilter computes a start and end time in milliseconds, which
 * getEvents and getEventsToDisplay append to the Instances URI as the query window.
 * getEventsToDisplay also filters rows by visible calendar and search text, records where today's
 * events begin, and then flags group boundaries through CalculateMarksInEvents. getEventForAlert
 * looks rows up by alarm time, filterNotification screens alarm titles by keyword, and
 * getTextToSayForEvents joins titles, dates, descriptions and locations into one spoken string.
 * The only shared state is the Context given to the constructor, which supplies the resolver,
 * string resources and startActivity.
 */
package com.welbefen.free.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;

import com.welbefen.free.R;
import com.welbefen.free.preferences.PreferencesDto;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarEventsBusiness {
	private final Context ctx;

	/**
	 * Appended after every spoken fragment, so title, date, description and location are read as
	 * separate sentences.
	 */
	private static final String SEPARATOR_STRING = ". ";

	// Projection array. Creating indices for this array instead of doing
	// dynamic lookups improves performance.

	static final String[] ALERT_PROJECTION = new String[] {
			Instances.EVENT_ID, // 0
			Instances.BEGIN, // 1
			Instances.TITLE, // 2
			Instances.EVENT_LOCATION, // 3
			Instances.DESCRIPTION, // 4
			Instances.END, // 5
			Instances.ALL_DAY, // 6
			Instances.CALENDAR_ID, // 7
			CalendarAlerts.ALARM_TIME // 8
	};

	/**
	 * The column order here must match the EVENT_* index constants below, so adding or reordering
	 * a column means updating those indices too.
	 */
	private static final String[] EVENT_PROJECTION = new String[] {
			CalendarContract.Instances.EVENT_ID, // 0
			CalendarContract.Instances.TITLE, // 1
			CalendarContract.Instances.EVENT_LOCATION, // 2
			CalendarContract.Instances.DESCRIPTION, // 3
			CalendarContract.Instances.BEGIN, // 4
			CalendarContract.Instances.END, // 5
			CalendarContract.Instances.ALL_DAY, // 6
			CalendarContract.Instances.HAS_ALARM, // 7
			CalendarContract.Instances.CALENDAR_ID, // 8
			CalendarContract.Instances.DISPLAY_COLOR // 9
	};

	/**
	 * Positions in ALERT_PROJECTION, read by getEventForAlert.
	 */
	private static final int ALERT_INDEX_EVENT_ID = 0;
	private static final int ALERT_INDEX_BEGIN = 1;
	private static final int ALERT_INDEX_TITLE = 2;
	private static final int ALERT_INDEX_EVENT_LOCATION = 3;
	private static final int ALERT_INDEX_DESCRIPTION = 4;
	private static final int ALERT_INDEX_END = 5;
	private static final int ALERT_INDEX_ALL_DAY = 6;
	private static final int ALERT_INDEX_CALENDAR_ID = 7;
	private static final int ALERT_INDEX_ALARM_TIME = 8;

	/**
	 * Positions in EVENT_PROJECTION, read by getEvents and getEventsToDisplay.
	 */
	private static final int EVENT_ID = 0;
	private static final int EVENT_TITLE = 1;
	private static final int EVENT_LOCATION = 2;
	private static final int EVENT_DESCRIPTION = 3;
	private static final int EVENT_BEGIN = 4;
	private static final int EVENT_END = 5;
	private static final int EVENT_ALL_DAY = 6;
	private static final int EVENT_HAS_ALARM = 7;
	private static final int CALENDAR_ID = 8;
	private static final int DISPLAY_COLOR = 9;

	public CalendarEventsBusiness(Context ctx) {
		this.ctx = ctx;
	}

	/** Returns only an initialized filter object with times set based on input parameteres.
	 * The other parameters will take default values which probably has to be changed
	 * afterwards
	 * The filter is used for announcing the number of events but also passed to getEventsToDisplay
	 * @param currentFilter
	 * @param numberOfDaysForNextNDays days after today (also used for NextNDaysFromToday and PeriodOfTime)
	 * @param numberOfDaysBeforeToday days before today, used for PeriodOfTime
	 */
	public FilterCalendarDto getFilter(FilterCalendarEvents currentFilter, int numberOfDaysForNextNDays , int numberOfDaysBeforeToday)
	{
		FilterCalendarDto filter = new FilterCalendarDto();

		// Every bound is computed in the device's default time zone, so day and week edges fall on
		// local midnights.
		TimeZone tz = TimeZone.getDefault();
		long start = 0;
		long end = 0;
		DateTime currentDate = DateTime.now(tz);
		switch (currentFilter)
		{
		case Today:
			start = currentDate.getStartOfDay().getMilliseconds(tz);
			end = currentDate.getEndOfDay().getMilliseconds(tz);
			break;
		case RestOfToday:
			start = currentDate.getMilliseconds(tz);
			end = currentDate.getEndOfDay().getMilliseconds(tz);
			break;
		case ThisWeek:
		{
			// Both date4j getWeekDay and Calendar number days 1 (Sunday) to 7 (Saturday), so
			// firstDayOfWeek - 1 is the last day of the week; with Monday (2) first and today
			// Wednesday (4), endDate moves 7 - 4 + 2 - 1 = 4 days ahead to Sunday.
			int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
			DateTime endDate = currentDate;
			Integer today = endDate.getWeekDay();
			if (today != firstDayOfWeek - 1)
				endDate = endDate.plusDays( 7 - today  + firstDayOfWeek -1);

			end = endDate.getEndOfDay().getMilliseconds(tz);
			// The start is taken as six days before the week's last day at midnight, which gives a
			// seven-day span ending with that day.
			start = DateTime.forInstant(end, tz).minusDays(6).getStartOfDay().getMilliseconds(tz);
			break;
		}
		case RestOfThisWeek:
		{
			// Same end of week as ThisWeek, but the window opens at the current instant instead of
			// at the start of the week.
			start = currentDate.getMilliseconds(tz);
			int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
			int today = currentDate.getWeekDay();
			DateTime endDate = currentDate;
			if (today != firstDayOfWeek -1)
				endDate = currentDate.plusDays( 7 - today + firstDayOfWeek - 1);

			end = endDate.getEndOfDay().getMilliseconds(tz);

			break;
		}
		case ThisMonth:
			start = currentDate.getStartOfMonth().getMilliseconds(tz);
			end = currentDate.getEndOfMonth().getMilliseconds(tz);
			break;
		case NextNDays:
			start = currentDate.getMilliseconds(tz);
			// The end is the end of today plus N days, so N = 0 stops tonight and N = 3 on a
			// Monday stops at the end of Thursday.
			end = currentDate.getEndOfDay().plusDays(numberOfDaysForNextNDays).getMilliseconds(tz);
			break;
		case NextNDaysFromToday:
			start = currentDate.getStartOfDay().getMilliseconds(tz);
			end = currentDate.getEndOfDay().plusDays(numberOfDaysForNextNDays).getMilliseconds(tz);
			break;
		case PeriodOfTime:
			// Covers whole days only, from midnight N days back to the end of the day N days
			// ahead.
			start = currentDate.getStartOfDay().minusDays(numberOfDaysBeforeToday).getMilliseconds(tz);
			end = currentDate.getEndOfDay().plusDays(numberOfDaysForNextNDays).getMilliseconds(tz);
			break;
		default:
			// Any other filter value runs from now to the end of the current month.
			start = currentDate.getMilliseconds(tz);
			end = currentDate.getEndOfMonth().getMilliseconds(tz);
		}

		// Only the times are set; every other field keeps the FilterCalendarDto default.
		filter.setStartTime(start);
		filter.setEndTime(end);

		return filter;
	}

	/**
	 * Only retrieve events based on the filter
	 * @param filter -- only start and end are used
	 */
	public List<TalkingCalendarEventDto> getEvents(FilterCalendarDto filter, 
			boolean includeLocation, boolean includeDescription, boolean includeAllDay,
			boolean onlyAllDay, Set<String> calendarIds)
	{
		List<TalkingCalendarEventDto> events = new ArrayList<TalkingCalendarEventDto>();

		try {

			ContentResolver cr = ctx.getContentResolver();
			Uri.Builder builder = CalendarContract.Instances.CONTENT_URI
					.buildUpon();

			// The Instances URI takes begin and end as appended path segments in that order, and
			// the provider expands recurring events into instances within that window.
			ContentUris.appendId(builder, filter.getStartTime());
			ContentUris.appendId(builder, filter.getEndTime());

			Uri calSearchUri = builder.build();
			
			// For a null or empty calendarIds set the selection and its args stay null, so the
			// query is not restricted by calendar at all.
			CalendarSelectionArgs selectionArgs = new CalendarSelectionArgs();
			selectionArgs.calculateCalendarArgs(calendarIds);

			Cursor eventCursor = cr.query(calSearchUri, EVENT_PROJECTION,
					selectionArgs.getSelection(), selectionArgs.getSelectionArgs(),
					CalendarContract.Instances.BEGIN + " ASC");

			if (eventCursor != null) {
				while (eventCursor.moveToNext()) {

					TalkingCalendarEventDto event = new TalkingCalendarEventDto();
					event.setId(eventCursor
							.getLong(EVENT_ID));
					event.setTitle(eventCursor
							.getString(EVENT_TITLE));

					// Location and description are only read when requested; otherwise they keep
					// the DTO defaults.
					if (includeLocation) {

						event.setLocation(eventCursor
								.getString(EVENT_LOCATION));
					}

					if (includeDescription) {
						event.setDescription(eventCursor
								.getString(EVENT_DESCRIPTION));
					}

					event.setBegin(eventCursor
							.getLong(EVENT_BEGIN));
					event.setEnd(eventCursor
							.getLong(EVENT_END));
					

					event.setHasAlarm(eventCursor
							.getInt(EVENT_HAS_ALARM) > 0);

					event.setAllDay(eventCursor
							.getInt(EVENT_ALL_DAY) > 0);

					// onlyAllDay takes precedence: when it is set only all-day events are kept,
					// whatever includeAllDay says; otherwise all-day events are kept only with
					// includeAllDay.
					if (!onlyAllDay)
					{
						if (includeAllDay || !event.isAllDay()) {
							events.add(event);
						}
					}
					else if (event.isAllDay())
					{
						events.add(event);
					}

				}
				eventCursor.close();
			}
		} catch (Exception ex) {

		}

		// Any exception is swallowed and the events gathered so far are returned, so an empty list
		// can mean either no events or a failed query.
		return events;
	}

	/**
	 * Builds the on-screen list: queries every calendar in the filter window, filters rows in
	 * code, fills the date text used for display and search, then sets the marks that show group
	 * headers.
	 */
	public EventsToDisplayDto getEventsToDisplay(String searchedText, FilterCalendarDto filter, Set<String> calendarsInDescription, 
			Set<String> calendarsInLocation, boolean includeAllDay, String language, Set<Long> visibleIds,
			boolean markThisWeek, boolean markYesterday, boolean markToday, boolean markTomorrow,
			boolean markNextWeek, boolean markMoreThanTwoWeeks)

	{
		EventsToDisplayDto result = new EventsToDisplayDto();

		List<TalkingCalendarEventDto> events = new ArrayList<TalkingCalendarEventDto>();

		// Counts every row the provider returns, before the visibility, start-time, all-day and
		// search filters.
		int unfilteredEvents = 0;
		try {

			EventDateUtils du = new EventDateUtils();
			du.init(ctx, language);

			Calendar dateShownInTitle = java.util.Calendar.getInstance();

			ContentResolver cr = ctx.getContentResolver();
			Uri.Builder builder = CalendarContract.Instances.CONTENT_URI
					.buildUpon();

			ContentUris.appendId(builder, filter.getStartTime());
			ContentUris.appendId(builder, filter.getEndTime());

			Uri calSearchUri = builder.build();

			// No selection is passed: visibility is checked per row against visibleIds, which
			// holds Long ids, while calendarsInLocation and calendarsInDescription hold ids as
			// strings.
			Cursor eventCursor = cr.query(calSearchUri, EVENT_PROJECTION, null, null,
					CalendarContract.Instances.BEGIN + " ASC");

			if (eventCursor != null) {
				while (eventCursor.moveToNext()) {
					unfilteredEvents ++;

					TalkingCalendarEventDto event = new TalkingCalendarEventDto();
					event.setId(eventCursor
							.getLong(EVENT_ID));
					event.setTitle(eventCursor
							.getString(EVENT_TITLE));

					
					long calId = eventCursor
							.getLong(CALENDAR_ID);
					// if it is not visible, we do not see the event
					if (!visibleIds.contains(calId))
						continue;

					if (calendarsInLocation.contains(Long.toString(calId)))
						event.setLocation(eventCursor
								.getString(EVENT_LOCATION));

					// in description is optional
					if (calendarsInDescription.contains(Long.toString(calId)))
						event.setDescription(eventCursor
								.getString(EVENT_DESCRIPTION));

					event.setDisplayColor(eventCursor
							.getInt(DISPLAY_COLOR));

					// skip instances that begin before the filter start time
					long begin = eventCursor.getLong(EVENT_BEGIN);
					long start = filter.getStartTime();
					// Rows beginning before the window start are dropped, so an event that began
					// at 9:00 is skipped for a window opening at 10:00 even if it is still
					// running.
					if (begin < start)
					{
						continue;
					}

					event.setBegin(begin);
					event.setEnd(eventCursor.getLong(EVENT_END));

					event.setHasAlarm(eventCursor
							.getInt(EVENT_HAS_ALARM) > 0);

					event.setAllDay(eventCursor
							.getInt(EVENT_ALL_DAY) > 0);

					// The date text is set before the search below, so matches() can also find the
					// event by its date wording.
					String dateText = du.getTextForList(event, dateShownInTitle);
					event.setDateInText(dateText);
					

					if (includeAllDay || !event.isAllDay()) {

						// With search text, only events matching it in title, description,
						// location or date text are kept; without it every event passing the
						// all-day rule is kept.
						if (StringHelper.isNotEmpty(searchedText))
						{
							if (matches(event, searchedText))
							{
								if (DateUtils.isToday(event.getBegin()))
								{
									// Records the list index of the first kept event that begins
									// today. The sentinel check keeps only the earliest one.
									if (result.getFirstTodayEventPosition() == EventsToDisplayDto.NOT_EVENT_POSITION_FOR_TODAY)
									{
										// events.size() before the add is the index this event
										// will get, e.g. 2 when two earlier events were kept.
										result.setFirstTodayEventPosition(events.size());
									}
								}
								events.add(event);
							}
						}
						else
						{
							if (DateUtils.isToday(event.getBegin()))
							{
								if (result.getFirstTodayEventPosition() == EventsToDisplayDto.NOT_EVENT_POSITION_FOR_TODAY)
								{
									result.setFirstTodayEventPosition(events.size());
								}
							}
							events.add(event);
						}
					}
				}
				eventCursor.close();
			}
			result.setEvents(events);
			result.setUnfilteredEvents(unfilteredEvents);
			// Marks are computed only after the whole list is built, because each mark goes to the
			// first event of its group in begin order.
			CalculateMarksInEvents(events, markThisWeek, markYesterday, markToday, markTomorrow, markNextWeek,
					markMoreThanTwoWeeks);
			return result;
		} catch (Exception ex) {

		}

		// Reached only after an exception; the partial list is still returned and marked.
		result.setEvents(events);
		result.setUnfilteredEvents(unfilteredEvents);
		CalculateMarksInEvents(events, markThisWeek, markYesterday, markToday, markTomorrow, markNextWeek,
				markMoreThanTwoWeeks);

		return result;
	}

	/**
	 * Marks at most one event per group (this week, yesterday, today, tomorrow, next week, beyond
	 * two weeks), the first one found in list order, so a list sorted by begin can show one header
	 * per group.
	 */
	private void CalculateMarksInEvents(List<TalkingCalendarEventDto> events, boolean markThisWeek,
			boolean markYesterday, boolean markToday, boolean markTomorrow, boolean markNextWeek,
			boolean markMoreThanTwoWeeks) {
		DateTime weekStart, nextWeekStart, nextNextWeekStart, yesterday, today, tomorrow;
		// Setting the hour to 0 and clearing minute, second and millisecond gives today's local
		// midnight.
		Calendar calToday = Calendar.getInstance();
		calToday.set(Calendar.HOUR_OF_DAY, 0);
		calToday.clear(Calendar.MINUTE);
		calToday.clear(Calendar.SECOND);
		calToday.clear(Calendar.MILLISECOND);
		today = DateTime.forInstant(calToday.getTimeInMillis(),  TimeZone.getDefault());

		// week start means first day of the week
		calToday.set(Calendar.DAY_OF_WEEK, calToday.getFirstDayOfWeek());
		weekStart = DateTime.forInstant(calToday.getTimeInMillis(),  TimeZone.getDefault());

		// Each one-week step gives the next boundary: first the start of next week, then the start
		// of the week after it.
		calToday.add(Calendar.WEEK_OF_YEAR, 1);
		nextWeekStart = DateTime.forInstant(calToday.getTimeInMillis(),  TimeZone.getDefault());

		calToday.add(Calendar.WEEK_OF_YEAR, 1);
		nextNextWeekStart = DateTime.forInstant(calToday.getTimeInMillis(),  TimeZone.getDefault());

		// A fresh instance is needed because calToday was moved two weeks ahead above.
		calToday = Calendar.getInstance();
		calToday.set(Calendar.HOUR_OF_DAY, 0);
		calToday.clear(Calendar.MINUTE);
		calToday.clear(Calendar.SECOND);
		calToday.clear(Calendar.MILLISECOND);

		calToday.add(Calendar.DATE, 1);
		tomorrow = DateTime.forInstant(calToday.getTimeInMillis(),  TimeZone.getDefault());

		// +1 day gives tomorrow, then -2 days from there gives yesterday.
		calToday.add(Calendar.DATE, -2);
		yesterday = DateTime.forInstant(calToday.getTimeInMillis(),  TimeZone.getDefault());

		// Each flag is set on the first matching event even when that mark option is off, so no
		// later event ever gets that mark.
		boolean alreadyFoundThisWeek = false;
		boolean alreadyFoundYesterday = false;
		boolean alreadyFoundToday = false;
		boolean alreadyFoundNextWeek = false;
		boolean alreadyFoundTomorrow = false;
		boolean alreadyFoundMoreThanTwo = false;

		for (int i = 0; i<events.size();i++)
		{
			DateTime eventDate = DateTime.forInstant(events.get(i).getBegin(),  TimeZone.getDefault());

			if (!alreadyFoundThisWeek && eventDate.gteq(weekStart) && eventDate.lt(nextWeekStart))
			{
				if (markThisWeek)
					events.get(i).setThisWeek(true);
				alreadyFoundThisWeek = true;
			}

			if (!alreadyFoundYesterday && eventDate.isSameDayAs(yesterday))
			{
				if (markYesterday)
				{
					events.get(i).setYesterday(true);
					// Yesterday, today and tomorrow take precedence over this week, so the same
					// event does not carry both headers.
					events.get(i).setThisWeek(false);
				}
				alreadyFoundYesterday = true;
			}

			if (!alreadyFoundToday && eventDate.isSameDayAs(today))
			{
				if (markToday)
				{
					events.get(i).setToday(true);
					events.get(i).setThisWeek(false);
				}
				alreadyFoundToday = true;
			}

			if (!alreadyFoundNextWeek && eventDate.gteq(nextWeekStart) && eventDate.lt(nextNextWeekStart))
			{
				if (markNextWeek)
				{					
					events.get(i).setNextWeek(true);
				}
				alreadyFoundNextWeek = true;
			}

			if (!alreadyFoundTomorrow && eventDate.isSameDayAs(tomorrow))
			{
				if (markTomorrow)
				{
					events.get(i).setTomorrow(true);				
					events.get(i).setThisWeek(false);
					// Tomorrow can fall in next week when today is the last day of the week; the
					// tomorrow header then replaces the next-week one.
					events.get(i).setNextWeek(false); // for cases: tomorrow
				}
				alreadyFoundTomorrow = true;
			}

			if (!alreadyFoundMoreThanTwo && eventDate.gteq(nextNextWeekStart))
			{
				if (markMoreThanTwoWeeks)
				{
					events.get(i).setNextWeek(false);
					events.get(i).setMoreThamTwoWeeksAhead(true);
					alreadyFoundMoreThanTwo = true;
				}
				alreadyFoundMoreThanTwo = true;
			}
		}
	}

	/**
	 * Finds events whose alarm fires at exactly alarmTime, keeping only calendars in calendarIDs
	 * and skipping all-day events unless includeAllDay is set.
	 */
	public List<TalkingCalendarEventDto> getEventForAlert(long alarmTime, boolean includeLocation, boolean includeDescription,
			boolean includeAllDay, Set<String> calendarIDs)
	{
		List<TalkingCalendarEventDto> events = new ArrayList<TalkingCalendarEventDto>();

		Cursor cursor = null;
		try {
			ContentResolver cr = ctx.getContentResolver();

			// Exact match on the alarm time column of the CalendarAlerts table, passed as a string
			// argument.
			String selection = "((" + CalendarAlerts.ALARM_TIME + " = ?))";
			String[] selectionArgs = new String[] { "" + alarmTime };

			// Submit the query
			cursor = cr.query(CalendarAlerts.CONTENT_URI, ALERT_PROJECTION,
					selection, selectionArgs, Instances.BEGIN + " ASC");

			// The finally block still closes the cursor on this early return.
			if (cursor == null || cursor.getCount() <= 0) {
				
				return events;
			}

			while (cursor.moveToNext()) {

				long calId = cursor.getLong(ALERT_INDEX_CALENDAR_ID);
				// Unlike getEvents, an empty calendarIDs set here yields no events, since every
				// row is skipped.
				if (calendarIDs.contains(Long.toString(calId)))
				{
					TalkingCalendarEventDto event = new TalkingCalendarEventDto();

					event.setId(cursor.getLong(ALERT_INDEX_EVENT_ID));
					event.setTitle(cursor.getString(ALERT_INDEX_TITLE));

					if (includeLocation)
						event.setLocation(cursor.getString(ALERT_INDEX_EVENT_LOCATION));

					if (includeDescription)
						event.setDescription(cursor.getString(ALERT_INDEX_DESCRIPTION));

					event.setBegin(cursor.getLong(ALERT_INDEX_BEGIN));
					event.setEnd(cursor.getLong(ALERT_INDEX_END));

					if (cursor.getInt(ALERT_INDEX_ALL_DAY) > 0)
						event.setAllDay(true);


					if (includeAllDay)
					{
						events.add(event);
					}
					else if (!event.isAllDay())
					{
						events.add(event);
					}
				}

			}

		} catch (Exception ex) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return events;
	}
	
	/**
	 * Builds one string in a fixed order: prefix, current date, current time, custom text, then
	 * for each event its title, date, description, location and remaining time, each fragment
	 * followed by ". ".
	 */
	public String getTextToSayForEvents(List<TalkingCalendarEventDto> events, String prefix, String language, 
			boolean announcePeriodOfTime, Locale locale, boolean announceNoCalendarEvent, boolean speakEventDate,
			boolean speakEventLocation, boolean speakEventDescription, int maximumNumberOfWordsInDescription,
			String descriptionSuffix, boolean announceCurrentDate, boolean announceCurrentTime, 
			boolean removeEmoticonsInTitle, boolean removeEmoticonsInDescription, boolean announceCustomText,
			String customText) {

		EventDateUtils du = new EventDateUtils();
		du.init(ctx, language);

		StringBuilder result = new StringBuilder();
		// A format string whose placeholder receives the event location below.
		String locationSentence = ctx.getResources().getString(R.string.Location_Sentence);

		if (StringHelper.isNotEmpty(prefix))
		{
			result.append(prefix).append(SEPARATOR_STRING);
		}
		
		if (announceCurrentDate)
		{
			result.append(du.getTextToSayForCurrentDate(locale)).append(SEPARATOR_STRING);
		}
		
		if (announceCurrentTime)
		{
			result.append(du.getTextToSayForCurrentTime(locale)).append(SEPARATOR_STRING);
		}
		
		if (announceCustomText && StringHelper.isNotEmpty(customText))
		{
			result.append(customText).append(SEPARATOR_STRING);
		}
		
		if (!events.isEmpty()) {
			for (TalkingCalendarEventDto event : events) {
				
				String eventTitle = event.getTitle();
				if (removeEmoticonsInTitle)
					eventTitle = removeEmoticonsFrom(eventTitle);
				
				result.append(eventTitle)
						.append(SEPARATOR_STRING);

				
				if (speakEventDate)
				{
					result.append(du.getTextToSayForDate(event, locale)).append(SEPARATOR_STRING);
				}
				
				// descriptions can be long, so the number of spoken words can be restricted
				String description = event.getDescription();
				// Descriptions are trimmed to the word limit, and the suffix added, by
				// calculateDescriptionToSpeak.
				if (speakEventDescription && StringHelper.isNotEmpty(description))
				{					
					String descriptionToSpeak = event.getDescription();
					
					if (removeEmoticonsInDescription)
						descriptionToSpeak = removeEmoticonsFrom(descriptionToSpeak);
					
					result.append(
							calculateDescriptionToSpeak(descriptionToSpeak,
									maximumNumberOfWordsInDescription, descriptionSuffix));
					result.append(SEPARATOR_STRING);
				}
				
				String location = event.getLocation();
				if (speakEventLocation && StringHelper.isNotEmpty(location))
				{
					result.append(String.format(locationSentence, location)).append(SEPARATOR_STRING);
				}

				if (announcePeriodOfTime) {
					String timeText = du.getRemainingTimeToEvent(event);

					if (StringHelper.isNotEmpty(timeText))
						result.append(timeText)
								.append(SEPARATOR_STRING);
				}

			}
		} else if (announceNoCalendarEvent) {			
			// Only spoken when the list is empty and the option is on; otherwise an empty list
			// adds nothing after the preamble.
			result.append(ctx.getResources().getString(R.string.Nothing_To_Say)).append(SEPARATOR_STRING);
		}

		return result.toString();
	}
	
	/**
	 * Deletes the Events row by id rather than a single instance, so a recurring event loses every
	 * occurrence; failures are swallowed with no feedback.
	 */
	public void DeleteEvent(TalkingCalendarEventDto selectedEvent)
	{
		try {
			Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, selectedEvent.getId());
			
			ContentResolver cr = ctx.getContentResolver();
			cr.delete(uri, null, null);
			
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Opens the calendar editor for the event row; if no activity handles the intent, nothing
	 * happens.
	 */
	public void EditEvent(TalkingCalendarEventDto selectedEvent) {
		try {

			Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI,
					selectedEvent.getId());
			Intent intent = new Intent(Intent.ACTION_EDIT)
					.setData(eventUri);

			ctx.startActivity(intent);

		} catch (Exception e) {
			// No activity found to edit selected event
		}
	}
	

	/**
	 * Opens the calendar's detail view of the event row; if no activity handles the intent,
	 * nothing happens.
	 */
	public void ViewEvent(TalkingCalendarEventDto selectedEvent) {
		try {

			Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI,
					selectedEvent.getId());
			Intent intent = new Intent(Intent.ACTION_VIEW)
					.setData(eventUri);			

			ctx.startActivity(intent);

		} catch (Exception e) {
			// No activity found to view selected event
		}
	}
	
	/**
	 * Offers the text as plain text through a chooser titled with the Share_Event string.
	 */
	public void ShareEvent(String text) {
		try {

			String shareTitle = ctx.getResources().getString(R.string.Share_Event);

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.setType("text/plain");
			ctx.startActivity(Intent.createChooser(shareIntent, shareTitle));

		} catch (Exception e) {
			// No activity to share selected event
		}
	}
	
	/**
	 * Opens a new-event editor with the search text prefilled as title and empty location and
	 * description.
	 */
	public void AddEvent(String searchText) {
		try {
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setDataAndType(Events.CONTENT_URI, "vnd.android.cursor.item/event");

			intent.putExtra("title", searchText);				
			intent.putExtra(Events.EVENT_LOCATION, "");
			intent.putExtra(Events.DESCRIPTION, "");

			ctx.startActivity(intent);
		} catch (Exception e) { }
	}

	/**
	 * Exclusion runs first: any exclude keyword in the title rejects it; otherwise a non-empty
	 * include list needs at least one hit. E.g. exclude [lunch] and include [meeting] reject
	 * "Lunch meeting" but accept "Team meeting"; with both lists empty every title passes.
	 */
	public boolean filterNotification(String alarmEventTitle, 
			List<String> keywordsToExclude,  List<String> keywordsToInclude)
	{
		boolean cont = true;
		if (keywordsToExclude.size()>0)
		{
			if (containsOneWord(alarmEventTitle, keywordsToExclude))
			{
				cont = false;
			}
		}
		if (cont)
		{
			if (keywordsToInclude.size() > 0)
			{
				if (!containsOneWord(alarmEventTitle, keywordsToInclude))
				{
					cont = false;
				}
			}	
		}
		return cont;
	}

	/**
	 * Keywords are quoted, so they match literally as case-insensitive substrings ("art" matches
	 * "Party"); the loop stops at the first hit, and any exception, e.g. from a null title, gives
	 * false.
	 */
	private boolean containsOneWord(String title, List<String> keywords) {
		try {

			boolean find = false;
			int i = 0;
			while (i < keywords.size() && !find) {
				Pattern p = Pattern.compile(Pattern.quote(keywords.get(i)),
						Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				Matcher m = p.matcher(title);
				find = m.find();
				i++;
			}
			return find;
		} catch (Exception ex) {
			return false;
		}
	}
 
	/**
	 * Only when a limit is set and the text really exceeds it is the description replaced by the
	 * trimmed words plus " " and the suffix; otherwise it is returned unchanged and without the
	 * suffix.
	 */
	private String calculateDescriptionToSpeak(String description, int maximumNumberOfWordsInDescription, 
			String descriptionSuffix)
	{
		if (maximumNumberOfWordsInDescription != PreferencesDto.NO_LIMIT_WORDS_IN_DESCRIPTION)
		{
			String descriptionUntil = calculateMaxDescriptionUntilNumberOfWords(description, maximumNumberOfWordsInDescription);
			if (!StringHelper.isEmpty(descriptionUntil))
			{
				if (StringHelper.isEmpty(descriptionSuffix))
					description = descriptionUntil;
				else
				{
					StringBuilder result = new StringBuilder(descriptionUntil);
					result.append(" ").append(descriptionSuffix);
					description = result.toString();
				}
			}
		}
		
		return description;
	}

	/**
	 * Splits on runs of non-word characters or spaces, so punctuation is dropped. E.g. "Bring:
	 * pens, paper and snacks" with limit 2 gives 5 words, and "Bring pens " is returned; null
	 * means no trimming was needed.
	 */
	private String calculateMaxDescriptionUntilNumberOfWords(String description, int maximumNumberOfWordsInDescription) 
	{	
		String[] words = description.split("([\\W\\s]+)");
		if (words.length > maximumNumberOfWordsInDescription)
		{		
			StringBuilder result = new StringBuilder();

			int countedWords = 0;
			int i = 0;
			while (i < words.length && countedWords < maximumNumberOfWordsInDescription)
			{
				// A leading separator produces an empty first token, which is skipped here rather
				// than counted as a word.
				if (StringHelper.isNotEmpty(words[i]))
				{
					countedWords ++;
					result.append(words[i]).append(" ");
				}
				
				i++;
			}

			if (countedWords < words.length)
				return result.toString();
		}
		
		return null;
	}
 
	/**
	 * Checks title, description, location and date text in that order, stopping at the first hit;
	 * the search text is quoted so regex characters in it are taken literally.
	 */
	private boolean matches(TalkingCalendarEventDto event, String text)
	{
		String quoted = Pattern.quote(text);
		boolean found = StringHelper.wordMatches(event.getTitle(), quoted);
		if (!found)
			found = StringHelper.wordMatches(event.getDescription(), quoted);
		if (!found)
			found = StringHelper.wordMatches(event.getLocation(), quoted);
		if (!found)
			found = StringHelper.wordMatches(event.getDateInText(), quoted);
		return found;
	}
	
	/**
	 * Keeps letters, marks, numbers, punctuation, separators, format characters, surrogates and
	 * whitespace, and deletes every other character, including symbol categories. E.g. "Party ☺
	 * $20" becomes "Party  20", because both the smiley and the currency sign are symbols.
	 */
	String removeEmoticonsFrom(String title)
	{
		/*  \p{L} : Unicode Letter. Characters in various character systems (including Roman, Cyrillic and Greek),
		 *   symbols for letters, and idiographic characters like the Han ideographs are included.
		 *   
		 * \p{M} : Unicode Mark. Includes diacritical and similar marks (attached to letters) like 
		 * combining accents and umlauts. Marks can be handled like letters.
		 * 
		 * \p{N} : Unicode Number. In the Unicode standard "number" means more than the decimal, 
		 * 0-9, digits. It is a class that contains, for example, fraction, subscript, superscript, and 
		 * some circled numbers (currently up to 18) normally for "number of" a given item. There is an alternative 
		 * Unicode Category (see \p{Nd}) solely for decimal digits.
		 * 
		 * \p{P} : Unicode Punctuation. This includes all appropriate punctuation marks used in all the character sets 
		 * supported by the standard: comma, exclamation point, dash, semicolon, colon, etc., including slashes, 
		 * brackets, etc.
		 * 
		 * \p{Z} : Unicode Separator. Includes characters denoting separation like some types of space characters 
		 * (currently "space", "THIN SPACE", "EN SPACE", "EM SPACE", etc.) and also symbols denoting line and 
		 * paragraph separation. These characters may not be visible when displayed, but they should be handled 
		 * with the respective code from the font.
		 * 
		 * \p{Cf} : Unicode Format. These characters are not generally displayed but can affect other 
		 * characters and strings of characters. Specific formats include directional markers for 
		 * right-to-left presentation. 
		 * 
		 * \p{Cs} : Unicode Surrogate. Halves of UTF-16 surrogate pairs.
		 * 
		 * \s     A whitespace character: [ \t\n\x0B\f\r]
		 */
		return title.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]",""); 
	}

}
