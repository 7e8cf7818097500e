/*
 * Shows the calendar events for the filter stored in preferences, with search, a per-event action
 * sheet, and floating buttons to add events by typing or dictation. Resume, every search change or
 * submit, and a confirmed delete all call refreshEvents. It rereads preferences, redraws the
 * period header, builds a new adapter and passes the same results to a navigation helper that also
 * listens to list scrolling. A tapped row is kept in selectedEvent until a bottom-sheet option
 * acts on it. The helper's first shown position survives recreation through the saved bundle, and
 * the injected ads logic shows interstitials after most actions.
 */
package com.welbefen.free.eventslist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.welbefen.free.R;
import com.welbefen.free.ads.AdsLogic;
import com.welbefen.free.model.CalendarBusiness;
import com.welbefen.free.model.CalendarEventsBusiness;
import com.welbefen.free.model.EventDateUtils;
import com.welbefen.free.model.EventsToDisplayDto;
import com.welbefen.free.model.FilterCalendarDto;
import com.welbefen.free.model.LanguageHelper;
import com.welbefen.free.model.ShareEventBusiness;
import com.welbefen.free.model.StringHelper;
import com.welbefen.free.model.TalkingCalendarEventDto;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;
import com.welbefen.free.tts.SpeakerManager;
import com.welbefen.free.ui.BottomSheetMenuFragment;
import com.welbefen.free.ui.BottomSheetMenuOnClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FragmentEvent extends Fragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, View.OnClickListener, BottomSheetMenuOnClickListener {

    private ListView listEvents;
    private FrameLayout linearLayoutList;
    private TextView emptyFilteredEvents;
    private SearchView searchView;
    private CalendarEventsBusiness calendarBusiness;
    private View rootView;
    private EventsListAdapter adapter;
    private AdsLogic adsLogic;
    private String searchQuery;

    private final int REQ_CODE_SPEECH_INPUT = 100;


    private FloatingActionMenu addEventFloatingActionMenu;
    private FloatingActionButton addEventDictateFloatingActionButton;
    private FloatingActionButton addEventWriteFloatingActionButton;
    private TextView emptyMessages;

    private EventsNavigationHelper eventsNavigationHelper;
    private EventDateUtils dateUtils;

    private static final String FIRST_POSITION_INDEX_KEY = "first_position_index";

    /**
     * The value -1 means no row has been tapped yet; onClick(int) and the delete dialog act only
     * once a tap has set a position.
     */
    private int selectedItemPosition = -1;
    /** The event of that row, as it was tapped; menu actions act on it. */
    private TalkingCalendarEventDto selectedEvent;
    private static final int RECORD_AUDIO_REQUESTED_PERMISSION_CODE = 35;

    private long lastClickTime = 0;
    private static final int LAPSE_AVOID_DOUBLE_CLICK = 800;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Taps within 800 ms of the last accepted tap are ignored. For example, taps at
            // elapsed 1000, 1500 and 1900 ms open the sheet on the first and third only, since 500
            // < 800 and 900 >= 800.
            if (SystemClock.elapsedRealtime() - lastClickTime < LAPSE_AVOID_DOUBLE_CLICK){
                return;
            }
            // Only an accepted tap moves the timestamp, so rejected taps in a burst don't push the
            // window further out.
            lastClickTime = SystemClock.elapsedRealtime();

            selectedItemPosition = position;
            TalkingCalendarEventDto event = (TalkingCalendarEventDto) listEvents.getAdapter().getItem(selectedItemPosition);
            selectedEvent = event;

            PreferencesDto pref = PreferencesHelper.readPreferences(getActivity());

            // The menu options and style come from current preferences. This fragment is passed as
            // the listener, so the chosen option arrives in onClick(int).
            BottomSheetMenuFragment bottomSheetMenuFragment = BottomSheetMenuFragment.createInstance(event.getTitle(),
                    pref.getMenuOptions(), pref.getEventMenuStyle(),
                    this);

            bottomSheetMenuFragment.show(getActivity().getSupportFragmentManager(), "BottomSheetMenuFragment");

        } catch (Exception ex) {
            // Could not show menu
        }
    }

    @Override
    public boolean onQueryTextChange(String q) {

        // A non-empty query passes 0 as the first position shown and an empty one passes -1,
        // before the refresh. Each keystroke rebuilds the adapter from the business layer.
        searchQuery = q;
        if (StringHelper.isNotEmpty(searchQuery)){
            resetFirstPositionShown(0);
        } else {
            resetFirstPositionShown(-1);
        }
        refreshEvents();

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String q) {

        // This is the same handling as onQueryTextChange, so submitting only reruns the search
        // already shown while typing.
        searchQuery = q;
        if (StringHelper.isNotEmpty(searchQuery)){
            resetFirstPositionShown(0);
        } else {
            resetFirstPositionShown(-1);
        }
        refreshEvents();

        return true;
    }

    @Override
    public void onClick(int option) {

        // Nothing has been tapped yet, so there is no event to act on.
        if (selectedItemPosition < 0){
            return;
        }

        // The event tapped, even when the list was refreshed since the tap.
        TalkingCalendarEventDto event = selectedEvent;

        PreferencesDto pref = PreferencesHelper.readPreferences(getActivity());
        boolean showInterstitialAd = true;
        // Only TALK_EVENT suppresses the interstitial. Every other option, including one matching
        // no case, still reaches the ad call below.
        switch (option){
            case BottomSheetMenuFragment.EDIT_EVENT:
                calendarBusiness.EditEvent(event);
                break;
            case BottomSheetMenuFragment.TALK_EVENT:
                talkEvent(event, pref);
                showInterstitialAd = false;
                break;
            case BottomSheetMenuFragment.DELETE_EVENT:
                // This only opens the confirmation dialog. The ad call below runs right after the
                // dialog opens, not after the user answers.
                confirmDelete(event, pref);
                break;
            case BottomSheetMenuFragment.VIEW_EVENT:
                calendarBusiness.ViewEvent(event);
                break;
            case BottomSheetMenuFragment.SHARE_EVENT:
                new ShareEventBusiness().PerformShareEventAction(calendarBusiness, event, pref);
                break;
        }

        if (showInterstitialAd) {
            if (getAdsLogic() != null) {
                getAdsLogic().showInterstitialAdd();
            }
        }
    }

    private void resetFirstPositionShown(int firstPosition){
        // The helper may not exist yet, for example when a search event or pause arrives before
        // the first refresh has run.
        if (eventsNavigationHelper != null) {
            eventsNavigationHelper.setFirstPositionShown(firstPosition);
        }
    }

    private void promptSpeechInput() {
        try {
            // Launches the system speech recognizer with a free-form model, and the result returns
            // in onActivityResult under REQ_CODE_SPEECH_INPUT. If no activity handles the intent,
            // a toast is shown instead.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    getString(R.string.Speak_Event_Content_Dictate_Prompt));
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException exceptionActivityNotFoundException) {
            Toast.makeText(getActivity(), getString(R.string.Speak_Event_Content_Not_Supported), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The position is saved only when the helper exists. onCreateView reads the key with a
            // default of -1 when it is absent.
            if (eventsNavigationHelper != null) {
                int firstPositionShown = eventsNavigationHelper.getFirstPositionShown();
                outState.putInt(FIRST_POSITION_INDEX_KEY, firstPositionShown);
            }
        }catch (Exception exceptionSave){

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The options menu must be enabled, or onCreateOptionsMenu is never called and the
            // search view never gets its listener.
            setHasOptionsMenu(true);
        } catch (Exception onCreate){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Both calls share one try, so an exception from the ads call also skips the refresh.
            getAdsLogic().resumeAdd();
            refreshEvents();

        } catch (Exception ex){

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (searchView != null){
                // An expanded search view is collapsed on pause and the first position is reset to
                // -1, as for an empty query.
                if (!searchView.isIconified()){
                    resetFirstPositionShown(-1);
                    searchView.setIconified(true);
                }
            }
            getAdsLogic().pauseAdd();
        } catch (Exception ex){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getAdsLogic().destroyAdd();
        } catch (Exception exceptionDestroyAds){

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu, so only this fragment's reminder actions appear.
        menu.clear();
        inflater.inflate(R.menu.reminder_actions, menu);

        final MenuItem mSearch = menu.findItem(R.id.search);
        searchView= (SearchView) mSearch.getActionView();

        // The action view can be null, and then search is not connected at all.
        if (searchView != null){
            searchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_event, container, false);

        this.rootView = rootView;
        try {

            PreferencesDto pref = PreferencesHelper.readPreferences(getActivity());

            // emptyMessages and emptyFilteredEvents look up the same view id. One gets the
            // no-match text and the other gets the template text colour.
            emptyMessages = (TextView) rootView.findViewById(R.id.emptyFilteredEvents);
            listEvents = (ListView) rootView.findViewById(R.id.listEvents);
            listEvents.setOnItemClickListener(this);

            linearLayoutList = (FrameLayout) rootView.findViewById(R.id.linearLayoutList);
            emptyFilteredEvents = (TextView) rootView.findViewById(R.id.emptyFilteredEvents);


            addEventFloatingActionMenu = rootView.findViewById(R.id.floatingMenu);

            // Each floating control is shown only when its key string is present in the menu
            // options from preferences.
            if (pref.getMenuOptions().contains("3-create-checked")) {
                addEventFloatingActionMenu.setVisibility(View.VISIBLE);
            } else {
                addEventFloatingActionMenu.setVisibility(View.GONE);
            }


            addEventWriteFloatingActionButton = rootView.findViewById(R.id.fabAddWrite);

            if (pref.getMenuOptions().contains("7-create-write-checked")) {
                addEventWriteFloatingActionButton.setVisibility(View.VISIBLE);
            } else {
                addEventWriteFloatingActionButton.setVisibility(View.GONE);
            }

            addEventDictateFloatingActionButton = rootView.findViewById(R.id.fabAddDictate);

            if (pref.getMenuOptions().contains("8-create-dictate-checked")) {
                addEventDictateFloatingActionButton.setVisibility(View.VISIBLE);
            } else {
                addEventDictateFloatingActionButton.setVisibility(View.GONE);
            }

            // Click listeners go on the same two buttons by id, and onClick(View) tells them apart
            // by view id.
            FloatingActionButton addEventDictateFAB = (FloatingActionButton) rootView.findViewById(R.id.fabAddDictate);
            addEventDictateFAB.setOnClickListener(this);

            FloatingActionButton addEventWriteFAB = (FloatingActionButton) rootView.findViewById(R.id.fabAddWrite);
            addEventWriteFAB.setOnClickListener(this);

            // refreshEvents, the click handlers and the dialogs all use this business object.
            calendarBusiness = new CalendarEventsBusiness(getActivity());

            // The helper made here keeps the saved position for the first refresh.
            if (savedInstanceState != null){
                int firstPositionShown =  savedInstanceState.getInt(FIRST_POSITION_INDEX_KEY, -1);
                eventsNavigationHelper = new EventsNavigationHelper();
                eventsNavigationHelper.setFirstPositionShown(firstPositionShown);
            }

            // Precondition: setAdsLogic must have been called before the view is created, since
            // init is called on the returned object here.
            getAdsLogic().init(getActivity(), rootView);

        } catch (Exception exceptionOnCreateView){

        }

        // The inflated view is returned even when setup inside the try throws.
        return rootView;
    }

    /**
     * Order matters here. prepareEventsHeader creates the navigation helper when it is absent, and
     * the helper is used below without a null check.
     */
    private void refreshEvents(){

        PreferencesDto pref = PreferencesHelper.readPreferences(getActivity());

        prepareEventsHeader(rootView, pref);

        // This repeats the filter call in prepareEventsHeader with the same preferences, this time
        // for the event query.
        FilterCalendarDto filterForEvents = calendarBusiness.getFilter(pref.getFilterEvents(), pref.getNextDaysFilter(), pref.getPastDaysFilter());
        Set<Long> calendarsToDisplay = new CalendarBusiness(getActivity()).readCalendarsToDisplay(pref.getShowCalendars());
        EventsToDisplayDto eventsToDisplayDto = calendarBusiness.getEventsToDisplay(searchQuery,
                filterForEvents,
                pref.getShowDescriptionInCalendars(),
                pref.getShowLocationInCalendars(),
                pref.isShowAllDayEvents(),
                pref.getTimeFormat(),
                calendarsToDisplay,
                pref.isDisplayEventMarkThisWeek(),
                pref.isDisplayEventMarkYesterday(),
                pref.isDisplayEventMarkToday(),
                pref.isDisplayEventMarkTomorrow(),
                pref.isDisplayEventMarkNextWeek(),
                pref.isDisplayEventMarkAfterTwoWeeks());

        // The no-match message shows only when a query is typed, the period has events before
        // searching, and none match. For example, query "gym" over 5 events with 0 matches shows
        // it, while a period with 0 events shows an empty list instead.
        if (StringHelper.isNotEmpty(searchQuery) && eventsToDisplayDto.getUnfilteredEvents() > 0 && eventsToDisplayDto.getEvents().isEmpty()) {
            // The query is inserted into the localized message with String.format.
            String message = String.format(getActivity().getResources().getString(R.string.No_Events_Matching_Message), searchQuery);
            emptyMessages.setText(message);
            listEvents.setVisibility(View.GONE);
            emptyMessages.setVisibility(View.VISIBLE);
        } else {
            listEvents.setVisibility(View.VISIBLE);
            emptyMessages.setVisibility(View.GONE);

            configureListViewForTemplate(listEvents, pref.getEventRowTemplate(), linearLayoutList, emptyFilteredEvents);
            // A new adapter is made on each refresh with the current query, time format and row
            // template.
            adapter = new EventsListAdapter(getActivity(), eventsToDisplayDto.getEvents(), pref.getTimeFormat(), searchQuery, pref.getEventRowTemplate());
            listEvents.setAdapter(adapter);

            // The helper gets the new events on every refresh, and is wired to the list again here
            // as the scroll listener.
            eventsNavigationHelper.setEventsToDisplayDto(eventsToDisplayDto);
            eventsNavigationHelper.init();
            listEvents.setOnScrollListener(eventsNavigationHelper);
        }
    }

    private void prepareEventsHeader(View rootView, PreferencesDto pref){
        FilterCalendarDto filterForEvents = calendarBusiness.getFilter(pref.getFilterEvents(), pref.getNextDaysFilter(), pref.getPastDaysFilter());
        // The date utilities are remade on each refresh with the current time format.
        // confirmDelete reads this field, so it holds a value once any refresh has run.
        dateUtils = new EventDateUtils();
        dateUtils.init(getActivity(), pref.getTimeFormat());
        EventsPeriodHeaderHelper eventsPeriodHeaderHelper = new EventsPeriodHeaderHelper();
        eventsPeriodHeaderHelper.configureViewForHeader(this.rootView, dateUtils, filterForEvents, pref.getEventRowTemplate(), getActivity());

        // Made once, so the first position shown carries over from one refresh to the next.
        if (this.eventsNavigationHelper == null) {
            this.eventsNavigationHelper = new EventsNavigationHelper();
        }
        // The helper gets the current activity, date utilities, filter, views and ads logic on
        // every refresh, even when it is reused.
        eventsNavigationHelper.setActivity(getActivity());
        eventsNavigationHelper.setDateUtils(dateUtils);
        eventsNavigationHelper.setFilter(filterForEvents);
        eventsNavigationHelper.initializeViews(rootView);
        eventsNavigationHelper.setAdsLogic(adsLogic);
    }

    private void talkEvent(TalkingCalendarEventDto eventDto, PreferencesDto pref){
        try {
            String messageToRead;

            // An event with no alarm that isn't all-day gets a spoken warning instead of its
            // details. Every other event is read through the business layer's text builder as a
            // one-element list.
            if (!eventDto.isHasAlarm() && !eventDto.isAllDay()) {
                messageToRead = getActivity().getResources().getString(R.string.You_Forgot_To_Add_A_Notification_To_Event);
            } else {
                List<TalkingCalendarEventDto> events = new ArrayList<>();
                events.add(eventDto);


                // The locale for the spoken text comes from the language preference.
                Locale locale = new LanguageHelper().calculateLocaleForText(pref.getLanguage());

                messageToRead = calendarBusiness.getTextToSayForEvents(events, pref.getMessagesHeader(), pref.getTimeFormat(), pref.isSpeakRemainingTime(),
                        locale, true, pref.isSpeakEventTime(), pref.isSpeakLocation(), pref.isSpeakDescription(), pref.getLimitWordsInDescription(),
                        pref.getReplaceRemainingDescription(), pref.isSpeakCurrentDate(), pref.isSpeakCurrentTime(), pref.isRemoveEmoticonsFromTitle(),
                        pref.isRemoveEmoticonsFromDescription(), false, null);
            }

            // A new speaker is made per request and configured with the voice, volume, repetition
            // and shake-to-stop preferences. Exceptions anywhere are swallowed, so nothing is
            // spoken on failure.
            SpeakerManager speaker = new SpeakerManager();

            speaker.init(getActivity(), messageToRead, pref.getLanguage(), pref.getSpeedRate(), pref.getVolume(), pref.getShakePhoneSensibilityToStopMessage(),
                    pref.isUpdateVolume(), pref.getRepeatMessagesTimes(), pref.getSgToPauseBetweenRepetitions(), false, false);
            speaker.speak();
        }catch (Exception exceptionSentEventToTalk){

        }
    }

    /**
     * Dividers are dark blue by default and light for the two event-colour and two dark templates.
     * Their height is large for the three large-text templates, and only the two dark templates
     * swap the background and text colours. For example,
     * "event-row-template-dark-classic-large-text" gets light dividers, large height and a dark
     * background.
     */
    private void configureListViewForTemplate(ListView listEvents, String eventRowTemplate, FrameLayout linearLayoutList, TextView emptyFilteredEvents) {
        try {

            int dividerColor = getActivity().getResources().getColor(R.color.Dark_Blue);

            if ("event-row-template-event-color-background".equals(eventRowTemplate) ||
                    "event-row-template-event-color-background-large-text".equals(eventRowTemplate) ||
                    "event-row-template-dark-classic".equals(eventRowTemplate) ||
                    "event-row-template-dark-classic-large-text".equals(eventRowTemplate)
            ){
                dividerColor = getActivity().getResources().getColor(R.color.Background_Light);
            }

            ColorDrawable dividerColorDrawable = new ColorDrawable(dividerColor);
            listEvents.setDivider(dividerColorDrawable);
            int dividerHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.list_divider_normal);
            if ("event-row-template-classic-large-text".equals(eventRowTemplate) ||
                    "event-row-template-event-color-background-large-text".equals(eventRowTemplate) ||
                    "event-row-template-dark-classic-large-text".equals(eventRowTemplate)) {
                dividerHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.list_divider_large);
            }
            listEvents.setDividerHeight(dividerHeight);

            int backgroundColor =  getActivity().getResources().getColor(R.color.Background_Light);
            int foregroundColor =  getActivity().getResources().getColor(R.color.Foreground_Black);

            if ("event-row-template-dark-classic".equals(eventRowTemplate) || "event-row-template-dark-classic-large-text".equals(eventRowTemplate)){
                backgroundColor =  getActivity().getResources().getColor(R.color.Foreground_Black);
                foregroundColor =  getActivity().getResources().getColor(R.color.Background_Light);
            }

            linearLayoutList.setBackgroundColor(backgroundColor);

            emptyFilteredEvents.setTextColor(foregroundColor);

        } catch (Exception exceptionConfigureListViewForTemplate){

        }
    }

    private void confirmDelete(TalkingCalendarEventDto event, PreferencesDto pref){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        StringBuilder titleToDeleteEvent = new StringBuilder();
        Calendar today = Calendar.getInstance();
        // The dialog title is the event title, " - ", then the list date text dateUtils gives for
        // the event relative to now.
        String dateStrFilter = dateUtils.getTextForList(event, today);
        titleToDeleteEvent.append(event.getTitle()).append(" - ").append(dateStrFilter);

        builder.setTitle(titleToDeleteEvent);
        builder.setMessage(getResources().getString(R.string.Sure_To_Delete_Event));

        builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The event shown in the dialog is the one deleted, even when the list was
                // refreshed since.
                if (selectedItemPosition >= 0) {

                    // Deleting is followed by a refresh, so the list is rebuilt without the event.
                    calendarBusiness.DeleteEvent(event);
                    refreshEvents();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancelling only dismisses the dialog; nothing is deleted.
                dialog.cancel();
            }
        });

        builder.show();
    }



    /**
     * Returns false at the first permission not granted. It returns true when all are granted, the
     * array is empty, or the context or array is null.
     */
    private boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)!= PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void verifyRecordAudioPermitAndLaunchPromptSpeechInput() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};

        // Without the permission it asks for it, and dictation continues in
        // onRequestPermissionsResult once it is granted. Code 35 links the request to that
        // callback.
        if (!hasPermissions(getActivity(), permissions)) {
            requestPermissions(permissions, RECORD_AUDIO_REQUESTED_PERMISSION_CODE);
        } else {
            promptSpeechAndShowAdd();
        }
    }

    /**
     * The interstitial is requested right after the recognizer is launched, on both the direct
     * path and the post-permission path.
     */
    private void promptSpeechAndShowAdd(){
        promptSpeechInput();
        if (getAdsLogic() != null) {
            getAdsLogic().showInterstitialAdd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested. An empty
        // result array does nothing.
        if (requestCode == RECORD_AUDIO_REQUESTED_PERMISSION_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                promptSpeechAndShowAdd();
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.fabAddDictate:
                    // The floating menu is closed with animation before either action starts.
                    addEventFloatingActionMenu.close(true);
                    verifyRecordAudioPermitAndLaunchPromptSpeechInput();
                    break;

                case R.id.fabAddWrite:
                    addEventFloatingActionMenu.close(true);
                    // An empty string starts a blank event, while the dictation path passes the
                    // recognized text instead.
                    calendarBusiness.AddEvent("");
                    if (getAdsLogic() != null) {
                        getAdsLogic().showInterstitialAdd();
                    }
                    break;
            }
        } catch (Exception ex){
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // The first recognized string becomes the event content. A cancelled or failed
                    // recognition adds nothing.
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String dictatedContent = result.get(0);
                    calendarBusiness.AddEvent(dictatedContent);
                }
                break;
            }
        }
    }

    /**
     * Returns null until setAdsLogic is called; the click and menu paths check for that.
     */
    public AdsLogic getAdsLogic() {
        return adsLogic;
    }

    public void setAdsLogic(AdsLogic adsLogic) {
        this.adsLogic = adsLogic;
    }
}
