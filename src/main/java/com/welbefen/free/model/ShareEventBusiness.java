/*
 * Shares one event as text. It wraps the event in a list, gets the text locale for the preferred
 * language and the preferred time format, and renders the text through getTextToSayForEvents. It
 * then passes that text to ShareEvent. Any exception is swallowed, so a failure skips sharing
 * silently.
 */
package com.welbefen.free.model;

import com.welbefen.free.preferences.PreferencesDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareEventBusiness {

    public void PerformShareEventAction(CalendarEventsBusiness calendarEventsBusiness, TalkingCalendarEventDto event, PreferencesDto preferences){
        try {
            List<TalkingCalendarEventDto> events = new ArrayList<TalkingCalendarEventDto>();
            events.add(event);
            LanguageHelper languageHelper = new LanguageHelper();
            // calculateLocaleForText falls back to the default locale, so the locale passed on is
            // not null.
            Locale locale = languageHelper.calculateLocaleForText(preferences.getLanguage());
            String textToSpeak = calendarEventsBusiness.getTextToSayForEvents(events, null, preferences.getTimeFormat(), false, locale, true, true, true, true, 0, null, false, false, false, false, false, null);
            calendarEventsBusiness.ShareEvent(textToSpeak);
        }
        catch (Exception e){

        }
    }
}
