/*
 * Speaks a text through the Android TextToSpeech engine a set number of times, with a silent pause
 * between repetitions, and stops early when a phone gesture is detected. init stores the settings,
 * resets the state flags and creates the engine, whose onInit callback marks it ready. run,
 * through ejecutar, waits for that, applies the language and calls Talk, which starts the first
 * utterance and blocks until finishSpeaking is set or a time limit passes. The callbacks onStart,
 * onDone and onError drive the repetitions, gesture detection and the finish and error flags,
 * which callers on other threads poll through synchronized accessors.
 */
package com.welbefen.free.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.welbefen.free.shakephone.GestureListener;
import com.welbefen.free.shakephone.GesturePhoneBusiness;

public class TextSpeaker extends UtteranceProgressListener
        implements TextToSpeech.OnInitListener, Runnable, GestureListener {

    /**
     * Seconds allowed for each repetition still to come, plus one, in waitForMessageEnd.
     */
    private final long MAX_SECONDS_MESSAGE = 120;
    /**
     * Longest wait, in seconds, for onInit before ejecutar gives up.
     */
    private final long MAX_SECONDS_WAIT_FOR_TTS_INIT = 20;
    /**
     * The same id is used for spoken and silent utterances, so onDone cannot tell them apart by
     * id; speakingSilence tracks which kind just finished.
     */
    private final String UTTERANCE_ID = "TALK_ME_CALENDAR_EVENT";
    private final float DEFAULT_SPEECH_RATE = 1.0f;

    private final VolumeManager volumeManager = new VolumeManager();

    private TextToSpeech textToSpeech;

    private int millisToPauseBetweenRepetition;

    private int volume;
    private int shakePhoneSensibility;
    private String textToSay;
    private String language;
    private Context ctx;
    private float speechRate = 1.0f;
    private boolean updateVolume;
    /**
     * Total times the text is spoken, decremented on each speak, so it holds the repetitions still
     * to come. With 2, Talk speaks once and leaves 1; onDone then plays a pause and speaks once
     * more, leaving 0.
     */
    private int numberOfTimesToSpeak;

    /**
     * Set by the callbacks when speaking is over: the last repetition is done, an error occurred
     * or a gesture came. Talk's wait ends on it.
     */
    private boolean finishSpeaking = false;
    /**
     * Set once Talk has returned or onInit failed; isFinishTalking is what callers poll.
     */
    private boolean finishTalking = false;
    private boolean ttsReady = false;
    private boolean ttsOk = false;
    private boolean speakError = false;
    /**
     * Gesture type reported by the detector, or "NONE"; returned by end().
     */
    private String gestureDetected = "NONE";
    private boolean detectStandUpVertical;
    private boolean detectStandUpHorizontal;
    private boolean speakingSilence;
    /**
     * Kept from Talk so that repetitions started in onDone use the same volume parameter.
     */
    private Bundle params;
    private GesturePhoneBusiness gesturePhoneBusiness;

    private void Talk(String text) {

        try {

            if (textToSpeech == null || !isTtsReady())
                return;

            // The system stream volume is set to the requested level before speaking and restored
            // in the finally block.
            if (updateVolume) {
                volumeManager.setVolumeSetting(volume);
                volumeManager.setVolume(ctx);
            }

            params = new Bundle();

            textToSpeech.setSpeechRate(this.getSpeechRate());

            if (updateVolume) {
                float vol = this.getVolume() / 100f;
                // The 0-100 volume becomes the engine's 0.0-1.0 float parameter; 75 becomes 0.75.
                params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, vol);
            }

            // QUEUE_FLUSH drops anything already queued on this engine before the text.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, UTTERANCE_ID);

            speakingSilence = false;
            // This first utterance counts as one of the times to speak.
            numberOfTimesToSpeak--;

            // Blocks until finishSpeaking or the time limit; meanwhile the remaining repetitions
            // are started from onDone.
            waitForMessageEnd();

        } catch (Exception e) {
        } finally {
            try {
                // finishTalking is set even when the engine was not ready and nothing was spoken.
                this.setFinishTalking(true);

                if (updateVolume) {
                    volumeManager.restoreVolume(ctx);
                }

                if (textToSpeech != null && isTtsReady()) {
                    // The rate goes back to 1.0 so the engine does not keep this message's rate.
                    textToSpeech.setSpeechRate(DEFAULT_SPEECH_RATE);
                }
            } catch (Exception e) {
            }
        }
    }

    private void waitForTTSReady() {

        long initTime = System.currentTimeMillis();

        try {
            // Returns at once if onInit has already run.
            if (isTtsReady())
                return;

            while (true) {
                Thread.sleep(200);

                long seconds = (System.currentTimeMillis() - initTime) / 1000;

                boolean ready = this.isTtsReady();
                // After 20 s without onInit the loop ends with ttsOk still false, so ejecutar does
                // not speak.
                if (ready || seconds >= MAX_SECONDS_WAIT_FOR_TTS_INIT)
                    break;
            }

        } catch (InterruptedException e) {
        }
    }

    private void waitForMessageEnd() {
        long initTime = System.currentTimeMillis();
        // Uses the count already decremented by Talk: with 3 times to speak, 2 remain and the
        // limit is (2 + 1) * 120 = 360 seconds.
        long maxSeconds = (numberOfTimesToSpeak + 1) * MAX_SECONDS_MESSAGE;

        try {
            while (true) {
                Thread.sleep(150);

                long seconds = (System.currentTimeMillis() - initTime) / 1000;

                boolean finishSpeaking = this.isFinishSpeaking();
                if (finishSpeaking || seconds >= maxSeconds)
                    break;
            }
        } catch (InterruptedException e) {
        }
    }

    private void initGesturePhoneDetection() {
        // The detection of the previous utterance is ended before a new one replaces it.
        endGesturePhoneDetection();
        gesturePhoneBusiness = new GesturePhoneBusiness();
        // This object receives onGestureDetected; the sensibility and the stand-up flags come from
        // init.
        gesturePhoneBusiness.init(
                this.ctx, this,
                this.shakePhoneSensibility,
                detectStandUpVertical,
                detectStandUpHorizontal);
    }

    private void endGesturePhoneDetection() {

        if (gesturePhoneBusiness != null) {
            gesturePhoneBusiness.end();
        }
    }

    @Override
    public void onGestureDetected(String type) {
        try {
            // Stopping the engine ends the current utterance. finishSpeaking then releases Talk's
            // wait, and if onDone still runs, its check starts nothing more.
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
            this.gestureDetected = type;
            this.setFinishSpeaking(true);
        } catch (Exception e) {
        }
    }

    public void init(Context ctx,
                     String textToSay,
                     String language,
                     int speedRate,
                     int volume,
                     int shakePhoneSensibility,
                     boolean updateVolume,
                     int numberOfTimesToSpeak,
                     int seconds,
                     boolean detectStandUpVertical,
                     boolean detectStandUpHorizontal) {

        this.ctx = ctx;
        this.textToSay = textToSay;
        this.language = language;
        this.gestureDetected = "NONE";
        this.detectStandUpVertical = detectStandUpVertical;
        this.detectStandUpHorizontal = detectStandUpHorizontal;

        // speedRate is a percentage offset from normal speed: 50 gives 1.5, -50 gives 0.5 and 0
        // gives 1.0.
        this.speechRate = speedRate == 0 ? 1.0f : 1.0f + (speedRate / 100f);

        this.volume = volume;
        this.shakePhoneSensibility = shakePhoneSensibility;
        this.updateVolume = updateVolume;
        this.numberOfTimesToSpeak = numberOfTimesToSpeak;

        // The pause between repetitions goes from seconds to milliseconds, so 3 becomes 3000.
        this.millisToPauseBetweenRepetition = seconds * 1000;

        // Flags are reset before the new engine exists, so the result its onInit writes is not
        // overwritten afterwards.
        setTtsOk(false);
        setTtsReady(false);
        setFinishTalking(false);
        setFinishSpeaking(false);
        setSpeakError(false);

        // onInit is called back later with the result; until then isTtsReady stays false.
        textToSpeech = new TextToSpeech(this.ctx, this);
        textToSpeech.setOnUtteranceProgressListener(this);
    }

    /**
     * Ends gesture detection, stops and releases the engine, then returns the detected gesture
     * type, or "NONE" if there was none.
     */
    public String end() {
        endGesturePhoneDetection();
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
                // Setting the field to null makes a second end() skip the engine and only return
                // the gesture.
                textToSpeech = null;
            }
        } catch (Exception e) {
        }

        return this.gestureDetected;
    }

    @Override
    public void run() {
        ejecutar();
    }

    public void ejecutar() {

        waitForTTSReady();

        // Talk runs only if onInit reported success; a failed init has already set finishTalking
        // there.
        if (isTtsOk()) {
            new LanguageHelperForTTS().applyVoiceOrLanguage(textToSpeech, getLanguage());

            Talk(textToSay);
        }
    }

    @Override
    public void onInit(int status) {

        try {
            if (status == TextToSpeech.SUCCESS) {
                this.setTtsOk(true);
            } else {
                this.setTtsOk(false);
                this.setFinishTalking(true);
            }
        } catch (Exception e) {
            this.setTtsOk(false);
            this.setFinishTalking(true);
        } finally {
            // ttsReady is set after either outcome so waitForTTSReady stops waiting; ttsOk tells
            // which outcome it was.
            this.setTtsReady(true);
        }
    }

    @Override
    public void onDone(String utteranceId) {

        try {
            // While repetitions remain, successive onDone calls alternate between a silent pause
            // of millisToPauseBetweenRepetition and another speak of the text. At 0 or below,
            // gesture detection ends and speaking is marked finished.
            if (numberOfTimesToSpeak >= 1) {
                if (!isFinishSpeaking()) {
                    if (!speakingSilence) {
                        textToSpeech.playSilentUtterance(millisToPauseBetweenRepetition,
                                TextToSpeech.QUEUE_FLUSH, UTTERANCE_ID);

                        speakingSilence = true;
                    } else {
                        textToSpeech.speak(textToSay, TextToSpeech.QUEUE_FLUSH,
                                params, UTTERANCE_ID);
                        numberOfTimesToSpeak--;
                        speakingSilence = false;
                    }
                }
            } else {
                endGesturePhoneDetection();
                this.setFinishSpeaking(true);
            }
        } catch (Exception e) {
            // Any failure starting the next pause or repetition ends speaking.
            this.setFinishSpeaking(true);
        }
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        // Both onError overloads end detection and set the finish and error flags; isSpeakError
        // reports the error flag.
        endGesturePhoneDetection();
        this.setFinishSpeaking(true);
        this.setSpeakError(true);
    }

    @Override
    public void onError(String utteranceId) {
        endGesturePhoneDetection();
        this.setFinishSpeaking(true);
        this.setSpeakError(true);
    }

    @Override
    public void onStart(String utteranceId) {
        // Each utterance start, spoken or silent, restarts gesture detection.
        initGesturePhoneDetection();
    }

    /**
     * The flag accessors are synchronized because engine callbacks write the flags while the
     * waiting and polling threads read them.
     */
    public synchronized boolean isFinishSpeaking() {
        return finishSpeaking;
    }

    private synchronized void setFinishSpeaking(boolean finish) {
        this.finishSpeaking = finish;
    }

    public synchronized boolean isFinishTalking() {
        return this.finishTalking;
    }

    private synchronized void setFinishTalking(boolean finish) {
        this.finishTalking = finish;
    }

    public synchronized boolean isSpeakError() {
        return this.speakError;
    }

    private synchronized void setSpeakError(boolean error) {
        this.speakError = error;
    }

    private String getLanguage() {
        return language;
    }

    private float getSpeechRate() {
        return speechRate;
    }

    private int getVolume() {
        return volume;
    }

    private synchronized boolean isTtsReady() {
        return this.ttsReady;
    }

    private synchronized void setTtsReady(boolean ttsReady) {
        this.ttsReady = ttsReady;
    }

    private synchronized boolean isTtsOk() {
        return this.ttsOk;
    }

    private synchronized void setTtsOk(boolean ok) {
        this.ttsOk = ok;
    }

}
