/*
 * Foreground intent service that reads a reminder message aloud and, when snooze is active and the
 * listener lifts the phone into an enabled posture, forwards the event text to the snooze
 * receiver. Each intent runs on the service's worker thread: a partial wake lock and a Wi-Fi lock
 * are taken, preferences are read, and a SpeakerManager speaks and is polled until it finishes or
 * times out. When retry is enabled, one more attempt follows an error, and the action string
 * returned by the final end call decides the snooze. The locks are released in finally.
 */
package com.welbefen.free.tts;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.welbefen.free.alarms.SnoozeReceiver;
import com.welbefen.free.model.StringHelper;
import com.welbefen.free.notifications.NotificationHelper;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;
import com.welbefen.free.shortcuts.ShareEventActivity;

public class SpeakerServiceForCalendarReminder extends IntentService {
    /**
     * Extra carrying the text to speak; an intent without it, or with empty text, only takes and
     * releases the locks.
     */
    public static final String KEY_MESSAGE_EXTRA = "messageToSay";
    /**
     * Speaking budget in seconds for each repetition, used by the timeout in
     * waitUntilFinishedSpeaking.
     */
    private final long MAX_SECONDS_MESSAGE = 120;
    /**
     * Id of the foreground notification; the events-selection service uses the same value.
     */
    private final int NOTIFICATION_ID = 1;

    public SpeakerServiceForCalendarReminder() {
        super(SpeakerServiceForCalendarReminder.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Notification notification = new NotificationHelper().createForegroundServiceNotification(this);

            // Android 14 and later gets the foreground service type passed explicitly; the
            // short-service type is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Foreground service with type
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            } else {
                // Foreground service without type
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e){
            // Do nothing
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // true also removes the foreground notification.
            stopForeground(true);
        } catch (Exception e){
            // Do nothing
        }
    }

    // Will be executed in a separated thread automatically
    @Override
    protected void onHandleIntent(Intent intent) {
        // Use a PowerManager WakeLock to keep the device awake
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "SpeakerServiceForCalendarReminder:onHandleIntent");
        // WifiManager.WifiLock is needed to prevent Wi-Fi from turning off
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        @SuppressWarnings("deprecation")
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                "SpeakerServiceForCalendarReminderWifi");

        try {
            if (wakeLock != null) {
                // The wake lock times out after ten minutes even if release is never reached.
                wakeLock.acquire(10*60*1000L /*10 minutes*/);
            }
            if (wifiLock != null) {
                wifiLock.acquire();
            }

            // The locks are already held here, so returning still passes through finally, which
            // releases them.
            if (intent==null || !intent.hasExtra(KEY_MESSAGE_EXTRA)){
                // Return if no message to say
                return;
            }

            String textToSpeak = intent.getStringExtra(KEY_MESSAGE_EXTRA);
            if (StringHelper.isNotEmpty(textToSpeak)){
                // Load Preferences
                PreferencesDto preferencesDto = PreferencesHelper.readPreferences(this);

                // Blocks until speaking ends, times out or fails, and returns the action string
                // reported by the speaker's end call.
                String actionPerformed = processSpeakEvent(textToSpeak, preferencesDto);

                // Each posture string is paired with its own preference, and snooze must be active
                // and the event extra present for either to forward. Example: "UP_HORIZONTAL" with
                // horizontal postponing enabled and snooze active sends the events to snooze.
                if (preferencesDto.isSnoozeActive() &&
                        ("UP_VERTICAL".equals(actionPerformed) && preferencesDto.isPostponeAlarmHoldingPhoneVertical() ||
                                ("UP_HORIZONTAL".equals(actionPerformed) && preferencesDto.isPostponeAlarmHoldingPhoneHorizontal())
                        ) &&
                        intent.hasExtra(ShareEventActivity.KEY_EVENT_EXTRA)){
                    // Postpone to Snooze
                    postponeToSnooze(preferencesDto, intent.getStringExtra(ShareEventActivity.KEY_EVENT_EXTRA), this);
                }
            }
        }
        catch (Exception e){
            // For crashes in this thread
        }
        finally {
            if (wifiLock != null) {
                wifiLock.release();
            }
            // A timed lock that has already expired is no longer held and must not be released.
            if (wakeLock!=null && wakeLock.isHeld()){
                wakeLock.release();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }
    
    // Return value - ACTION PERFORMED
    private String processSpeakEvent(String textToSpeak, PreferencesDto preferencesDto){
        // Speaks the text, waits, retries once on error when enabled, and returns the string from
        // the final end call, which onHandleIntent compares with the posture names.
        SpeakerManager speaker = new SpeakerManager();
        // Each posture flag is on only when snooze is active and postponing for that posture is
        // enabled.
        final boolean postponeAlarmHoldingPhoneVertical = preferencesDto.isSnoozeActive() && preferencesDto.isPostponeAlarmHoldingPhoneVertical();
        final boolean postponeAlarmHoldingPhoneHorizontal = preferencesDto.isSnoozeActive() && preferencesDto.isPostponeAlarmHoldingPhoneHorizontal();
        speaker.init(this,
                textToSpeak,
                preferencesDto.getLanguage(),
                preferencesDto.getSpeedRate(),
                preferencesDto.getVolume(),
                preferencesDto.getShakePhoneSensibilityToStopMessage(),
                preferencesDto.isUpdateVolume(),
                preferencesDto.getRepeatMessagesTimes(),
                preferencesDto.getSgToPauseBetweenRepetitions(),
                postponeAlarmHoldingPhoneVertical,
                postponeAlarmHoldingPhoneHorizontal);
        // speak returns at once; the speech runs on another thread.
        speaker.speak();

        // Wait until finished talking
        waitUntilFinishedSpeaking(speaker, preferencesDto.getRepeatMessagesTimes());

        // Check if error speaking and try again
        if (speaker.isSpeakError()){
            // Only one retry is made, using a fresh manager with the same settings.
            if (preferencesDto.isRetryOnError()){
                // waitUntilFinishedSpeaking has already ended the failed speaker in its finally
                // block, so it can simply be replaced.
                speaker = new SpeakerManager();
                speaker.init(this,
                        textToSpeak,
                        preferencesDto.getLanguage(),
                        preferencesDto.getSpeedRate(),
                        preferencesDto.getVolume(),
                        preferencesDto.getShakePhoneSensibilityToStopMessage(),
                        preferencesDto.isUpdateVolume(),
                        preferencesDto.getRepeatMessagesTimes(),
                        preferencesDto.getSgToPauseBetweenRepetitions(),
                        postponeAlarmHoldingPhoneVertical,
                        postponeAlarmHoldingPhoneHorizontal);
                speaker.speak();

                // Wait until finished talking
                waitUntilFinishedSpeaking(speaker, preferencesDto.getRepeatMessagesTimes());
            }
        }

        // Stop speaking and free TTS resources
        return speaker.end();
    }

    /**
     * Broadcasts the serialized events to SnoozeReceiver with its snooze action; a null events
     * string sends nothing.
     */
    private void postponeToSnooze(PreferencesDto preferencesDto, String events, Context context){
        if (events!=null){
            Intent intent = new Intent(this, SnoozeReceiver.class);
            intent.setAction(SnoozeReceiver.SNOOZE_ACTION);
            intent.putExtra(ShareEventActivity.KEY_EVENT_EXTRA, events);
            sendBroadcast(intent);
        }
    }

    /**
     * Polls every 150 ms until the speaker finishes or the time limit passes, and an interrupt
     * stops waiting early. In every case finally ends the speaker, and processSpeakEvent then
     * calls end a second time on the same speaker to obtain its result.
     */
    private void waitUntilFinishedSpeaking(SpeakerManager speaker, int repeatMessageTimes){
        long startTime = System.currentTimeMillis();
        // For 2 repetitions the limit is (2+1)*120 = 360 s.
        long limitTimeInSeconds = (repeatMessageTimes+1)*MAX_SECONDS_MESSAGE; // Repetitions
        try {
            while(true){
                try {
                    Thread.sleep(150);
                    long currentTime = System.currentTimeMillis();
                    long difference = currentTime - startTime;
                    // Check finish speeching and timeout
                    if (speaker.isFinishTalking() || difference/1000>=limitTimeInSeconds){
                        break;
                    }
                } catch (InterruptedException e) {
                    // Stop waiting
                    break;
                }
            }
        }
        finally {
            // Free TTS resources
            speaker.end();
        }
    }
}
