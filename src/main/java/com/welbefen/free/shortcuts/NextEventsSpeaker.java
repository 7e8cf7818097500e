/*
 * Starts the events-selection speaking service as a foreground service with the widget tag, so it
 * uses the widget's period and speaking preferences; a failure to start is silently ignored.
 */
package com.welbefen.free.shortcuts;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.welbefen.free.tts.SpeakerServiceForEventsSelection;

public class NextEventsSpeaker {
    public void speakNextEvents(Context context){
        try{
            Intent intent = new Intent(context, SpeakerServiceForEventsSelection.class);
            intent.putExtra(SpeakerServiceForEventsSelection.SPEAK_FOR, SpeakerServiceForEventsSelection.SPEAK_FOR_WIDGET);
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e){
            // Do nothing
        }
    }
}
