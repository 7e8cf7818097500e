/*
 * Turns event times and filter periods into localized spoken sentences and display labels. init
 * must run before any other method: it loads the sentence templates and date and time patterns
 * from resources and builds two shared formatters, one pinned to UTC for all-day events and one
 * for date plus time in the device zone. The speech methods choose between today and full-date
 * wording, or between remaining-time and it-is-time wording. The navigation methods write one-day
 * and same-year flags and period texts into a NavigateCalendarDto.
 */
package com.welbefen.free.model;

import android.content.Context;
import android.text.format.DateUtils;

import com.welbefen.free.R;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventDateUtils {

    /**
     * Set by init. Every other method depends on it, directly or through the templates and
     * formatters built in init.
     */
    private Context ctx;

    /**
     * Sentence templates from resources, filled in with String.format.
     */
    private String todayAtSentence;
    private String todaySentence;
    private String onDateSentence;
    private String atATimeSentence;
    /**
     * SimpleDateFormat patterns from resources. timeFormat depends on the type string passed to
     * init.
     */
    private String dateFormat;
    private String timeFormat;

    private String todayIsSentence;
    private String nowItIsSentence;

    private DateFormat dateFormatter;
    private DateFormat dateAndTimeFormatter;


    public void init(Context ctx, String timeFormatType) {
        this.ctx = ctx;
        todayAtSentence = this.ctx.getResources().getString(R.string.Today_At_Sentence);
        todaySentence = this.ctx.getResources().getString(R.string.Today_Sentence);
        onDateSentence = this.ctx.getResources().getString(R.string.On_Date_Sentence);
        atATimeSentence = this.ctx.getResources().getString(R.string.At_Time_Sentence);
        dateFormat = this.ctx.getResources().getString(R.string.Say_Events_Format);
        todayIsSentence = this.ctx.getResources().getString(R.string.Today_Is_Sentence);
        nowItIsSentence = this.ctx.getResources().getString(R.string.Now_It_Is_Sentence);

        // Only 24H and 12HAM select a time pattern. Any other value leaves timeFormat as it was
        // before.
        if ("24H".equals(timeFormatType)) {
            timeFormat = this.ctx.getResources().getString(R.string.Say_Events_Time_Format_24);
        } else if ("12HAM".equals(timeFormatType)) {
            timeFormat = this.ctx.getResources().getString(R.string.Say_Events_Time_Format_12_am);
        }
        Locale currentLocale = this.ctx.getResources().getConfiguration().locale;
        dateFormatter = new SimpleDateFormat(dateFormat, currentLocale);
        // All-day events are stored at UTC midnight, so formatting them in UTC keeps their
        // calendar day. The combined formatter built below keeps the device zone for timed events.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The combined pattern is the date pattern, a spaced dash, then the time pattern.
        String dateAndTimeFormat = dateFormat + " - " + timeFormat;
        dateAndTimeFormatter = new SimpleDateFormat(dateAndTimeFormat, currentLocale);
    }

    /**
     * For timed events, today gives the today-at template with the time, and other days give the
     * on-date template followed by the at-time template. For all-day events, today gives the today
     * sentence and other days the on-date template alone. Any formatting error returns null.
     */
    private String getTextToSayWithTodayOrCompleteTimeForDate(Date date, Locale currentLocale, boolean isFullDay) {
        String result = null;
        try {
            String textToSay;
            if (!isFullDay) {
                DateFormat localizedFormat = new SimpleDateFormat(timeFormat, currentLocale);
                String timeText = localizedFormat.format(date);
                if (DateUtils.isToday(date.getTime())) {
                    textToSay = String.format(todayAtSentence, timeText);
                } else {
                    localizedFormat = new SimpleDateFormat(dateFormat, currentLocale);
                    String dateText = localizedFormat.format(date);
                    textToSay = String.format(onDateSentence, dateText) +
                            String.format(atATimeSentence, timeText);
                }
            } else {
                // All-day events are stored at UTC midnight: the same calendar day at the device's
                // midnight is checked and formatted, as the list shows it.
                date = new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
                // Example in UTC+2: UTC midnight of the 5th is 02:00 local on the 5th, and
                // subtracting the 2-hour offset gives 00:00 on the 5th. In UTC-5 it is 19:00 on
                // the 4th, and subtracting -5 hours moves it to 00:00 on the 5th.
                if (DateUtils.isToday(date.getTime())) {
                    textToSay = todaySentence;
                } else {
                    DateFormat localizedFormat = new SimpleDateFormat(dateFormat, currentLocale);

                    String dateText = localizedFormat.format(date);
                    textToSay = String.format(onDateSentence, dateText);
                }
            }
            result = textToSay;
        } catch (Exception e) {
            //Ignore and continue with null
        }
        return result;
    }

    /**
     * The template is picked by size. Three or more days gives days only; 2 days gives days and
     * hours; 1 day gives hours and minutes. Two or more hours gives hours and minutes, 1 hour
     * gives minutes only, 2 or more minutes gives minutes, and 1 or 0 minutes gives the one-minute
     * sentence. Example: 2 days 5 hours 30 minutes uses the days-hours template with 2 and 5.
     */
    private String calculateRemainingTimeText(int days, int hours, int minutes) {
        String result;
        if (days > 0) {
            if (days > 1) {
                if(days < 3) {
                    result = String.format(ctx.getResources().getString
                            (R.string.Speak_Format_Remaining_Time_Days_Hours), days, hours);
                }else{
                    result = String.format(ctx.getResources().getString
                            (R.string.Speak_Format_Remaining_Time_Days), days);
                }
            } else {
                result = String.format(ctx.getResources().getString
                        (R.string.Speak_Format_Remaining_Time_One_Day_Hours_Minutes), hours, minutes);
            }
        } else if (hours > 0) {
            if (hours > 1) {
                result = String.format(ctx.getResources().getString
                        (R.string.Speak_Format_Remaining_Time_Hours_Minutes), hours, minutes);
            } else {
                result = String.format(ctx.getResources().getString
                        (R.string.Speak_Format_Remaining_Time_One_Hour_Minutes), minutes);
            }
        } else if (minutes > 0) {
            if (minutes > 1) {
                result = String.format(ctx.getResources().getString
                        (R.string.Speak_Format_Remaining_Time_Minutes), minutes);
            } else {
                result = ctx.getResources().getString(R.string.Speak_Format_Remaining_Time_One_Minute);
            }
        }else{
            result = ctx.getResources().getString(R.string.Speak_Format_Remaining_Time_One_Minute);
        }
        return result;
    }

    /**
     * Only an event that started at most one whole minute ago gets the it-is-time sentence;
     * anything older returns null. Example: 90 seconds past truncates to 1 minute and gives the
     * sentence, while 2 minutes past gives null.
     */
    private String calculatePastTimeText(int days, int hours, int minutes) {
        String result = null;
        if ((days == 0) && (hours == 0) && (minutes <= 1)) {
            result = ctx.getResources().getString(R.string.Speak_Format_It_Is_Time);
        }
        return result;
    }


    /**
     * Converts the start millis to a Date and delegates. The all-day flag selects the UTC-midnight
     * handling.
     */
    public String getTextToSayForDate(TalkingCalendarEventDto event, Locale currentLocale) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(event.getBegin());
        return getTextToSayWithTodayOrCompleteTimeForDate(startCal.getTime(), currentLocale, event.isAllDay());
    }

    /**
     * Splits the gap between now and the start into whole days, hours and minutes by integer
     * division, dropping leftover seconds. Example: 93784 s is 1 day (86400), then 7384 s gives 2
     * hours, then 184 s gives 3 minutes. Returns null for events further in the past or on any
     * error.
     */
    public String getRemainingTimeToEvent(TalkingCalendarEventDto event) {
        String result = null;
        try {
            TimeZone currentZone = TimeZone.getDefault();
            DateTime eventDT = DateTime.forInstant(event.getBegin(), currentZone);
            if (eventDT.isInTheFuture(currentZone)) {
                DateTime nowDT  = DateTime.now(currentZone);
                long seconds = nowDT.numSecondsFrom(eventDT);
                int days = (int) (seconds / (24 * 60 * 60));
                seconds = seconds - (days * 24 * 60 * 60);
                int hours = (int) (seconds / (60 * 60));
                seconds = seconds - (hours * 60 * 60);
                int minutes = (int) (seconds / 60);
                result = calculateRemainingTimeText(days, hours, minutes);
            }else{
                // The operands are swapped relative to the future branch, so the gap is taken the
                // other way round.
                long seconds = eventDT.numSecondsFrom(DateTime.now(currentZone));
                int days = (int) (seconds / (24 * 60 * 60));
                seconds = seconds - (days * 24 * 60 * 60);
                int hours = (int) (seconds / (60 * 60));
                seconds = seconds - (hours * 60 * 60);
                int minutes = (int) (seconds / 60);
                result = calculatePastTimeText(days, hours, minutes);
            }
        } catch (Exception e) {
            //Ignore and continue with null
        }
        return result;
    }

    /**
     * Overwrites the caller's Calendar with the event start and reuses the formatters from init.
     * All-day events show the date only, in UTC; timed events show date and time in the device
     * zone. The Calendar only carries the instant, because each formatter applies its own zone.
     */
    public String getTextForList(TalkingCalendarEventDto item, Calendar calendar) {
        calendar.setTimeInMillis(item.getBegin());
        DateFormat formatterForAnEvent = (item.isAllDay()) ? dateFormatter : dateAndTimeFormatter;

        String dateAndTime = formatterForAnEvent.format(calendar.getTime());
        return dateAndTime;
    }


    /**
     * One day is decided by comparing day-of-year numbers in the device zone. In that case the
     * indicator is empty. Otherwise it is the first event's start, formatted with the same-year or
     * different-years pattern, so firstEvent is only read when the period spans more than one day.
     */
    public void calculateShortDateIndicator(
            FilterCalendarDto filterCalendarDto,
            NavigateCalendarDto resultVO,
            TalkingCalendarEventDto firstEvent) {
        TimeZone timeZone = TimeZone.getDefault();
        Locale currentLocale = ctx.getResources().getConfiguration().locale;

        DateTime start = DateTime.forInstant(filterCalendarDto.getStartTime(), timeZone);
        DateTime end = DateTime.forInstant(filterCalendarDto.getEndTime(), timeZone);

        boolean isOnlyFirstDay = false;
        boolean isSamYear = false;

        isOnlyFirstDay = start.getDayOfYear().equals(end.getDayOfYear());
        isSamYear = start.getYear().equals(end.getYear());

        resultVO.setIsOneDay(isOnlyFirstDay);
        resultVO.setIsSameYear(isSamYear);

        if (isOnlyFirstDay) {
            resultVO.setShortTextIndicator("");
        } else {
            String dateFormat = null;
            if (isSamYear) {
                dateFormat = ctx.getResources().getString(R.string.Show_Indicator_For_A_Period_In_Same_Year);
            } else {
                dateFormat = ctx.getResources().getString(R.string.Show_Indicator_For_A_Period_In_Different_Years);
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(firstEvent.getBegin());
            Date firstEventDate = calendar.getTime();

            DateFormat formatter = new SimpleDateFormat(dateFormat, currentLocale);
            String dateText = formatter.format(firstEventDate);

            resultVO.setShortTextIndicator(dateText);
        }
    }

    /**
     * Uses the same one-day and same-year test as calculateShortDateIndicator. A single day fills
     * only the start text, formatted from the end time. Longer periods wrap the start in the From
     * template and the end in the To template, using the same-year or different-years pattern.
     */
    public void calculateShowEventsInPeriodText(FilterCalendarDto receivedFilter,
                                                NavigateCalendarDto resultVO) {
        TimeZone timeZone = TimeZone.getDefault();
        Locale currentLocale = ctx.getResources().getConfiguration().locale;

        DateTime start = DateTime.forInstant(receivedFilter.getStartTime(), timeZone);
        DateTime end = DateTime.forInstant(receivedFilter.getEndTime(), timeZone);

        boolean isOnlyFirstDay = false;
        boolean isSamYear = false;

        isOnlyFirstDay = start.getDayOfYear().equals(end.getDayOfYear());
        isSamYear = start.getYear().equals(end.getYear());

        resultVO.setIsOneDay(isOnlyFirstDay);
        resultVO.setIsSameYear(isSamYear);

        if (isOnlyFirstDay) {
            String dateFormat = ctx.getResources().getString
                    (R.string.Show_Events_Format_For_One_Day);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(receivedFilter.getEndTime());

            Date eventsBeginDate = calendar.getTime();

            DateFormat formatter = new SimpleDateFormat(dateFormat, currentLocale);
            String dateText = formatter.format(eventsBeginDate);

            resultVO.setStartDateInText(dateText);
        } else if (isSamYear) {
            String dateFormat = ctx.getResources().getString
                    (R.string.Show_Events_Format_For_A_Period_In_Same_Year);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(receivedFilter.getStartTime());
            Date eventsBeginDate = calendar.getTime();

            DateFormat formatter = new SimpleDateFormat(dateFormat, currentLocale);
            String dateText = formatter.format(eventsBeginDate);

            String textFormat = ctx.getResources().getString(R.string.Events_Filter_From);
            dateText = String.format(textFormat, dateText);

            resultVO.setStartDateInText(dateText);

            calendar.setTimeInMillis(receivedFilter.getEndTime());

            eventsBeginDate = calendar.getTime();

            formatter = new SimpleDateFormat(dateFormat, currentLocale);
            dateText = formatter.format(eventsBeginDate);

            textFormat = ctx.getResources().getString(R.string.Events_Filter_To);
            dateText = String.format(textFormat, dateText);

            resultVO.setEndDateInText(dateText);
        } else {
            String dateFormat = ctx.getResources().getString
                    (R.string.Show_Events_Format_For_A_Period_In_Different_Years);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(receivedFilter.getStartTime());
            Date eventsBeginDate = calendar.getTime();

            DateFormat formatter = new SimpleDateFormat(dateFormat, currentLocale);
            String dateText = formatter.format(eventsBeginDate);

            String textFormat = ctx.getResources().getString(R.string.Events_Filter_From);
            dateText = String.format(textFormat, dateText);

            resultVO.setStartDateInText(dateText);

            calendar.setTimeInMillis(receivedFilter.getEndTime());

            eventsBeginDate = calendar.getTime();

            formatter = new SimpleDateFormat(dateFormat, currentLocale);
            dateText = formatter.format(eventsBeginDate);

            textFormat = ctx.getResources().getString(R.string.Events_Filter_To);
            dateText = String.format(textFormat, dateText);

            resultVO.setEndDateInText(dateText);
        }
    }


    /**
     * Formats now with the date pattern from init in the given locale, then places it in the
     * today-is sentence.
     */
    public String getTextToSayForCurrentDate(Locale currentLocale) {
        Calendar calendar = Calendar.getInstance();
        Date nowDate = calendar.getTime();
        String textFormat = todayIsSentence;

        DateFormat formatter = new SimpleDateFormat(dateFormat, currentLocale);
        String dateText = formatter.format(nowDate);

        dateText = String.format(textFormat, dateText);
        return dateText;
    }

    /**
     * Uses timeFormat from init, so the wording follows the 24H or 12HAM choice.
     */
    public String getTextToSayForCurrentTime(Locale currentLocale) {
        Calendar calendar = Calendar.getInstance();
        Date nowDate = calendar.getTime();

        String textFormat = nowItIsSentence;

        DateFormat formatter = new SimpleDateFormat(timeFormat, currentLocale);
        String timeText = formatter.format(nowDate);
        timeText = String.format(textFormat, timeText);
        return timeText;
    }


}
