/*
 * Thin wrapper around one TextSpeaker: init passes every setting through unchanged, speak runs the
 * speaker as a Runnable on a new thread, and the status and end calls delegate to it. Callers call
 * init before speak, then poll isFinishTalking or isSpeakError from their own thread and call end
 * to stop the speaker and get its result string.
 */
package com.welbefen.free.tts;

import android.content.Context;

public class SpeakerManager {
    private final TextSpeaker speaker = new TextSpeaker();

    public void init(Context context,
                     String textToSpeech,
                     String language,
                     int speedRate,
                     int volume,
                     int shakePhoneSensibilityToStopMessage,
                     boolean updateVolume,
                     int repeatMessageTimes,
                     int sgToPauseBetweenRepetitions,
                     boolean postponeAlarmHoldingPhoneVertical,
                     boolean postponeAlarmHoldingPhoneHorizontal){
        speaker.init(context,
                textToSpeech,
                language,
                speedRate,
                volume,
                shakePhoneSensibilityToStopMessage,
                updateVolume,
                repeatMessageTimes,
                sgToPauseBetweenRepetitions,
                postponeAlarmHoldingPhoneVertical,
                postponeAlarmHoldingPhoneHorizontal);
    }

    public void speak(){
        // Each call starts a new thread running the same speaker object.
        new Thread(speaker).start();
    }

    public String end(){
        return speaker.end();
    }

    public synchronized boolean isFinishTalking(){
        return speaker.isFinishTalking();
    }

    public synchronized boolean isSpeakError(){
        return speaker.isSpeakError();
    }
}
