/*
 * Speaks one message once using the saved language, speed, volume, shake sensitivity and
 * volume-update preferences, with repetitions fixed at one and both phone-posture snooze gestures
 * off. speak runs on a new thread, so SpeakMessage returns without waiting for the speech to
 * finish.
 */
package com.welbefen.free.tts;

import android.content.Context;

import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;

public class SimpleMessageSpeaker {
    /**
     * One manager per instance, so calling SpeakMessage again re-initialises the same underlying
     * speaker.
     */
    private final SpeakerManager speaker = new SpeakerManager();

    public void SpeakMessage(Context context, String textToSay){

        // Load Preferences
        PreferencesDto preferencesDto = PreferencesHelper.readPreferences(context);

        // Configure and play message
        final int repeatMessageTimes = 1;
        final int sgToPauseBetweenRepetitions = 1;
        final boolean postponeAlarmHoldingPhoneVertical = false;
        final boolean postponeAlarmHoldingPhoneHorizontal = false;
        speaker.init(context,
                textToSay,
                preferencesDto.getLanguage(),
                preferencesDto.getSpeedRate(),
                preferencesDto.getVolume(),
                preferencesDto.getShakePhoneSensibilityToStopMessage(),
                preferencesDto.isUpdateVolume(),
                repeatMessageTimes,
                sgToPauseBetweenRepetitions,
                postponeAlarmHoldingPhoneVertical,
                postponeAlarmHoldingPhoneHorizontal);
        speaker.speak();
    }
}
