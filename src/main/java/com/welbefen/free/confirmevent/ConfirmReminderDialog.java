/*
 * Builds and shows an alert that lists the events due at an alarm. Titles and dates are always
 * shown; descriptions and locations appear only when the caller's flag allows them and the joined
 * text is non-empty. show inflates the dialog layout, has adjustView fill it, then adds a single
 * Yes button that finishes the calling activity.
 */
package com.welbefen.free.confirmevent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.free.R;
import com.welbefen.free.model.PrivacyMessagesBusiness;
import com.welbefen.free.model.StringHelper;
import com.welbefen.free.model.TalkingCalendarEventDto;

import java.util.List;

public class ConfirmReminderDialog {

    /**
     * Fills the inflated view in place; each field holds one string with the events joined by
     * newlines, so three events give three lines in the title view.
     */
    private void adjustView(Context context,
                            List<TalkingCalendarEventDto> eventToShownInAlert,
                            boolean speakLocation,
                            boolean speakDescription,
                            String timeFormat,
                            View v) {
        TextView eventTitle = (TextView) v.findViewById(R.id.eventTitle);
        PrivacyMessagesBusiness privacyMessagesBusiness = new PrivacyMessagesBusiness();
        eventTitle.setText(privacyMessagesBusiness.buildTitleWithEventTitles(eventToShownInAlert, "\n"));

        TextView eventDate = (TextView) v.findViewById(R.id.eventDate);
        eventDate.setText(privacyMessagesBusiness.buildSubtitleTitleWithEventDates(eventToShownInAlert, "\n", context, timeFormat));

        TextView eventDescription = (TextView) v.findViewById(R.id.eventDescription);
        LinearLayout eventDescriptionSection = (LinearLayout) v.findViewById(R.id.layoutDescription);
        // Starts null so that a disabled flag falls into the hidden branch below, the same as an
        // empty description.
        String eventsDescription = null;
        if (speakDescription) {
            eventsDescription = privacyMessagesBusiness.buildMessageWithEventDescriptions(eventToShownInAlert,"\n");
        }
        // Both the section layout and its text view are toggled, so no empty label or spacing
        // stays on screen when there is nothing to show.
        if (StringHelper.isNotEmpty(eventsDescription)) {
            eventDescriptionSection.setVisibility(View.VISIBLE);
            eventDescription.setVisibility(View.VISIBLE);
            eventDescription.setText(eventsDescription);
        } else {
            eventDescriptionSection.setVisibility(View.GONE);
            eventDescription.setVisibility(View.GONE);
        }

        TextView eventLocation = (TextView) v.findViewById(R.id.eventLocation);
        LinearLayout eventLocationSection = (LinearLayout) v.findViewById(R.id.layoutLocation);
        // Same pattern as the description: null when the flag is off, hidden when null or empty.
        String eventsLocation = null;
        if (speakLocation) {
            eventsLocation = privacyMessagesBusiness.buildMessageWithEventLocations(eventToShownInAlert, "\n");
        }
        if (StringHelper.isNotEmpty(eventsLocation)) {
            eventLocationSection.setVisibility(View.VISIBLE);
            eventLocation.setVisibility(View.VISIBLE);
            eventLocation.setText(eventsLocation);
        } else {
            eventLocationSection.setVisibility(View.GONE);
            eventLocation.setVisibility(View.GONE);
        }
    }

    public AlertDialog show(final Activity callerActivity,
                            List<TalkingCalendarEventDto> eventToShownInAlert,
                            boolean speakLocation,
                            boolean speakDescription,
                            String timeFormat) {


        AlertDialog.Builder dialog = new AlertDialog.Builder(callerActivity);
        View v = LayoutInflater.from(callerActivity).inflate(R.layout.dialog_confirm_event, null);
        adjustView(callerActivity, eventToShownInAlert, speakLocation, speakDescription, timeFormat, v);

        dialog.setView(v);

        dialog.setTitle(R.string.Confirm_Event_Title);
        // With cancel disabled, the back key and outside touches do not close the dialog; the Yes
        // button is the only way out.
        dialog.setCancelable(false);

        dialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            // The dialog is automatically dismissed when a dialog button is clicked.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing the activity runs its onDestroy, which for the instance that showed
                // this dialog clears the shared record of shown events, so a later alarm can show
                // them again.
                callerActivity.finish();
            }
        });

        // Returns the dialog already on screen.
        return dialog.show();
    }
}
