/*
 * Drives date navigation over an events ListView. While scrolling it keeps the go-to-date button
 * text in step with the first visible event; that button opens a date picker, and the other button
 * jumps to today's events. Jumps use a binary search over event start times, which must be sorted
 * ascending, and fall back to the nearest day when no event starts at the exact instant. Callers
 * set the activity, filter, events, date utils and ads logic, call initializeViews with the root
 * view, then init, which restores firstPositionShown or jumps to today.
 */
package com.welbefen.free.eventslist;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welbefen.free.R;
import com.welbefen.free.ads.AdsLogic;
import com.welbefen.free.model.EventDateUtils;
import com.welbefen.free.model.EventsToDisplayDto;
import com.welbefen.free.model.FilterCalendarDto;
import com.welbefen.free.model.NavigateCalendarDto;
import com.welbefen.free.model.StringHelper;
import com.welbefen.free.model.TalkingCalendarEventDto;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

public class EventsNavigationHelper implements AbsListView.OnScrollListener, View.OnClickListener, NavigationDateSelectionListener {

    /**
     * Milliseconds; a tap on the date button within this span of the last accepted tap is ignored.
     */
    private static final int LAPSE_AVOID_DOUBLE_CLICK = 800;
    private Activity activity;
    private FilterCalendarDto filter;
    private EventsToDisplayDto eventsToDisplayDto;
    private EventDateUtils dateUtils;

    //Views
    private Button goToDateButton;
    private ImageButton goToTodayImageButton;
    private ListView listEvents;


    public void initializeViews(View v) {
        this.goToDateButton = (Button) v.findViewById(R.id.goToDateButton);
        this.goToTodayImageButton = (ImageButton) v.findViewById(R.id.goToTodayImageButton);
        this.listEvents = (ListView) v.findViewById(R.id.listEvents);
    }

    /**
     * Requires initializeViews first, since the listeners go on the views it looks up.
     */
    public void init() {
        this.goToDateButton.setOnClickListener(this);
        this.goToTodayImageButton.setOnClickListener(this);

        this.scrollToFirstPosition();
    }

    private NavigationDatePicker goToMonthYearPicker;
    /**
     * Last text written to the date button, kept so the button is only updated when the indicator
     * changes.
     */
    public String lastCalculatedTextIndicator = null;

    private long lastClickTime = 0;
    /**
     * -1 means no position is known yet; scrollToFirstPosition then jumps to today instead.
     */
    private int firstPositionShown = -1;
    private AdsLogic adsLogic;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no visible rows there is no first event to read, so nothing is recalculated.
        if (visibleItemCount > 0) {
            NavigateCalendarDto navigateDto = new NavigateCalendarDto();
            TalkingCalendarEventDto firstVisibleEvent = this.eventsToDisplayDto.getEvents().get(firstVisibleItem);
            dateUtils.calculateShortDateIndicator(this.getFilter(), navigateDto, firstVisibleEvent);

            String shortTextIndicator = navigateDto.getShortTextIndicator();
            if (!navigateDto.isOneDay()) { // Do not change Go to Date  text with One Day label (This label is static).
                if (!StringHelper.areEquals(shortTextIndicator, lastCalculatedTextIndicator)) {
                    Button goToDateButton = this.getGoToDateButton();
                    goToDateButton.setText(shortTextIndicator);
                    lastCalculatedTextIndicator = shortTextIndicator;
                }
            }
            // Recorded even in one-day mode, so the picker and later restores start from the
            // visible event.
            firstPositionShown = firstVisibleItem;
        }
    }

    @Override
    public void onClick(View view) {
        // Errors from either action are swallowed, so a failed jump leaves the list where it was.
        try {
            switch (view.getId()) {
                case R.id.goToDateButton:
                    // elapsedRealtime does not follow wall-clock changes; for example, taps at
                    // 1000 ms and 1500 ms open the picker once.
                    if (SystemClock.elapsedRealtime() - lastClickTime < LAPSE_AVOID_DOUBLE_CLICK) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    launchMonthYearPicker();
                    if (this.getAdsLogic() != null) {
                        this.getAdsLogic().showInterstitialAdd();
                    }
                    break;
                case R.id.goToTodayImageButton:
                    scrollToTodayEvent();
                    break;
            }
        } catch (Exception ignore) {

        }
    }


    private void launchMonthYearPicker() {
        goToMonthYearPicker = new NavigationDatePicker();
        DateTime dateToInitializePicker =
                DateTime.now(TimeZone.getDefault());

        // The picker opens on the first visible event's date, or on now when no position has been
        // recorded.
        if (firstPositionShown >= 0) {
            TalkingCalendarEventDto event = this.eventsToDisplayDto.getEvents().get(firstPositionShown);
            dateToInitializePicker = DateTime.forInstant(event.getBegin(), TimeZone.getDefault());
        }
        goToMonthYearPicker.build(this.activity, this.filter, dateToInitializePicker, this);
    }

    @Override
    public void onDateSelected(int year, int month1, int day) {
        int eventPositionToGo = calculateClosestEventPositionTo(year, month1, day);

        // An empty list yields -1, which this range check rejects, leaving the list unmoved.
        if (eventPositionToGo >= 0 && eventPositionToGo < this.eventsToDisplayDto.getEvents().size()) {
            this.getListEvents().setSelection(eventPositionToGo);
            firstPositionShown = eventPositionToGo;
        }
    }

    /**
     * month is 1-based, as date4j expects; the target is taken at the start of that day in the
     * default time zone.
     */
    private int calculateClosestEventPositionTo(int year, int month, int day) {
        DateTime d =
                new DateTime(year, month, day, 0, 0, 0, 1);
        long dateToSearchInMillis = d.getMilliseconds(TimeZone.getDefault());
        return this.calculateClosestEventPositionToADateInMilliseconds(dateToSearchInMillis);
    }


    /**
     * Example with starts 10, 20, 30 and target 25: middle 1 moves low to 2, middle 2 moves high
     * to 1, so the loop ends with low 2 and high 1 around the target and the nearer of the two is
     * chosen. middle is reset to -1 after every miss, so only an exact match leaves it set; with
     * equal start times, any of the equal events may be the one matched.
     */
    private int calculateClosestEventPositionToADateInMilliseconds(long dateToSearchInMillis) {
        List<TalkingCalendarEventDto> list = this.eventsToDisplayDto.getEvents();
        int low = 0;
        int high = this.eventsToDisplayDto.getEvents().size() - 1;
        int middle = -1;

        while (low <= high) {
            middle = (low + high) / 2;
            if (list.get(middle).getBegin() == dateToSearchInMillis) {
                break;
            }
            if (dateToSearchInMillis < list.get(middle).getBegin()) {
                high = middle - 1;
            } else {
                low = middle + 1;
            }
            middle = -1;
        }

        if (middle == -1) {
            // It was not found on the High Low search. the parameters low and high showed the boundaries of the not found date
            middle = calculateNearestDateInMillis(list, dateToSearchInMillis, low, high);
        }

        return middle;
    }

    private int calculateNearestDateInMillis(List<TalkingCalendarEventDto> list, long dateToSearchInMillis, int low, int high) {
        // A target after every event leaves low equal to the size, so the last event is used; on
        // an empty list this gives -1.
        if (low >= list.size()) {
            low = list.size() - 1;
        } else {
            // After the search high is low - 1, so the candidates are the events just before and
            // just after the target. A target before every event leaves high at -1, which skips
            // this block and returns 0, the first event.
            if (low >= 0 && high >= 0) {
                long startLowEvent = list.get(low).getBegin();
                long startHighEvent = list.get(high).getBegin();

                TimeZone tz = TimeZone.getDefault();

                DateTime lowEvent = DateTime.forInstant(startLowEvent, tz);
                // Both candidates are reduced to the start of their day, so the choice goes by day
                // distance rather than time of day, matching the day-start target.
                long lowEventInMillis = new DateTime(
                        lowEvent.getYear(),
                        lowEvent.getMonth(),
                        lowEvent.getDay(),
                        0, 0, 0, 1).getMilliseconds(tz);

                DateTime highEvent = DateTime.forInstant(startHighEvent, tz);
                long highEventInMillis = new DateTime(
                        highEvent.getYear(),
                        highEvent.getMonth(),
                        highEvent.getDay(),
                        0, 0, 0, 1).getMilliseconds(tz);

                long lowDelta = Math.abs(lowEventInMillis - dateToSearchInMillis);
                long highDelta = Math.abs(highEventInMillis - dateToSearchInMillis);

                // On a tie the later event, at low, is kept.
                if (highDelta < lowDelta) {
                    low = high;
                }
            } else if (low < 0) {
                low = high;
            }
        }
        return low;
    }


    private void scrollToTodayEvent() {
        try {
            // The stored position of today's first event is used when present; otherwise the event
            // nearest the start of today is found by search.
            if (eventsToDisplayDto.getFirstTodayEventPosition() >= 0) {
                this.getListEvents().setSelection(this.eventsToDisplayDto.getFirstTodayEventPosition());
                firstPositionShown = this.eventsToDisplayDto.getFirstTodayEventPosition();
            } else {
                long dateToSearchInMillis = DateTime.now(TimeZone.getDefault()).getStartOfDay().getMilliseconds(TimeZone.getDefault());
                int eventPosition = this.calculateClosestEventPositionToADateInMilliseconds(dateToSearchInMillis);
                if (eventPosition >= 0 && eventPosition < this.eventsToDisplayDto.getEvents().size()) {
                    this.getListEvents().setSelection(eventPosition);
                    firstPositionShown = eventPosition;
                }
            }
        } catch (Exception ignore) {
            // Do not show any error, just do nothing, and don't move
        }
    }

    /**
     * Called from init: a stored position is restored only if it still fits the current list, and
     * with none stored it jumps to today.
     */
    private void scrollToFirstPosition() {
        try {
            if (firstPositionShown == -1) {
                scrollToTodayEvent();
            } else {
                if (firstPositionShown < this.eventsToDisplayDto.getEvents().size()) {
                    this.getListEvents().setSelection(firstPositionShown);
                }
            }
        } catch (Exception ignore) {
            // Do not show any error, just do nothing, and don't move
        }
    }

    public void setDateUtils(EventDateUtils dateUtils) {
        this.dateUtils = dateUtils;
    }

    public Button getGoToDateButton() {
        return this.goToDateButton;
    }

    public FilterCalendarDto getFilter() {
        return filter;
    }

    public void setFilter(FilterCalendarDto filter) {
        this.filter = filter;
    }

    public void setEventsToDisplayDto(EventsToDisplayDto eventsToDisplayDto) {
        this.eventsToDisplayDto = eventsToDisplayDto;
    }

    public ListView getListEvents() {
        return listEvents;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getFirstPositionShown() {
        return firstPositionShown;
    }

    public void setFirstPositionShown(int firstPositionShown) {
        this.firstPositionShown = firstPositionShown;
    }

    public AdsLogic getAdsLogic() {
        return adsLogic;
    }

    public void setAdsLogic(AdsLogic adsLogic) {
        this.adsLogic = adsLogic;
    }
}
