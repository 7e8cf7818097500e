/*
 * Speaks a message passed in an intent, as a foreground service. Each intent is handled one at a
 * time on the IntentService worker thread. onHandleIntent holds a partial wake lock and a Wi-Fi
 * lock, reads the preferences, and hands the message and settings to a SpeakerManager;
 * waitUntilFinishedSpeaking then polls that manager until it reports finished talking or a time
 * limit passes. If the manager reports a speaking error and the retry preference is on, a fresh
 * manager makes one more attempt. onCreate puts the service in the foreground before any intent is
 * handled, and onDestroy leaves it.
 */
package com.welbefen.free.tts;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.welbefen.free.model.StringHelper;
import com.welbefen.free.notifications.NotificationHelper;
import com.welbefen.free.preferences.PreferencesDto;
import com.welbefen.free.preferences.PreferencesHelper;

public class SpeakerServiceForSnoozeDelay extends IntentService {

    /**
     * Intent extra holding the text to speak; an intent without it, or with an empty value, is
     * handled without speaking.
     */
    public static final String KEY_MESSAGE_EXTRA = "messageToSay";

    /**
     * Seconds allowed per repetition, plus one, when waiting on a manager in
     * waitUntilFinishedSpeaking.
     */
    private final long MAX_SECONDS_MESSAGE = 40;
    private final int NOTIFICATION_ID = 1;

    public SpeakerServiceForSnoozeDelay() {
        super("SpeakerServiceForSnoozeDelay");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any failure building the notification or entering the foreground is caught, so onCreate
        // still completes.
        try {
            Notification notification = new NotificationHelper()
                    .createForegroundServiceNotification(this);
            // From API level 34 the foreground service type is passed explicitly, as the
            // short-service type; older levels use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIFICATION_ID, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WakeLock wakeLock =
                ((PowerManager) getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "SpeakerServiceForSnooze:onHandleIntent");

        WifiLock wifilock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "SpeakerServiceForSnoozeDelayWifi");

        try {
            // The wake lock drops by itself after 600000 ms, that is 10 minutes, even if it is
            // never released.
            if (wakeLock != null)
                wakeLock.acquire(600000);

            if (wifilock != null)
                wifilock.acquire();

            if (intent != null && intent.hasExtra(KEY_MESSAGE_EXTRA)) {

                String message = intent.getStringExtra(KEY_MESSAGE_EXTRA);

                if (StringHelper.isNotEmpty(message)) {

                    // Preferences are read again for each intent, so a changed setting applies to
                    // the next message.
                    PreferencesDto preferences = PreferencesHelper.readPreferences(this);

                    processSpeakText(message, preferences);
                }
            }
        } catch (Exception e) {
        } finally {
            // Both locks are released in finally, so an exception while speaking still frees them;
            // the wake lock only while its timeout has not already dropped it.
            if (wifilock != null)
                wifilock.release();

            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
    }

    private String processSpeakText(String message, PreferencesDto preferences) {
        SpeakerManager manager = new SpeakerManager();
        manager.init(this, message, preferences.getLanguage(), preferences.getSpeedRate(),
                preferences.getVolume(), preferences.getShakePhoneSensibilityToStopMessage(),
                preferences.isUpdateVolume(), preferences.getRepeatMessagesTimes(),
                preferences.getSgToPauseBetweenRepetitions(), false, false);
        manager.speak();

        // Blocks this worker thread until the manager finishes or the limit passes; the locks
        // taken in onHandleIntent cover this wait.
        waitUntilFinishedSpeaking(manager, preferences.getRepeatMessagesTimes());

        // Only one retry is made; the result of the second attempt is not checked for errors.
        if (manager.isSpeakError() && preferences.isRetryOnError()) {
            // try again
            manager = new SpeakerManager();
            manager.init(this, message, preferences.getLanguage(), preferences.getSpeedRate(),
                    preferences.getVolume(), preferences.getShakePhoneSensibilityToStopMessage(),
                    preferences.isUpdateVolume(), preferences.getRepeatMessagesTimes(),
                    preferences.getSgToPauseBetweenRepetitions(), false, false);
            manager.speak();

            waitUntilFinishedSpeaking(manager, preferences.getRepeatMessagesTimes());
        }

        // end() is called on the manager that spoke last, after waitUntilFinishedSpeaking has
        // already called it in its finally block.
        return manager.end();
    }

    private void waitUntilFinishedSpeaking(SpeakerManager manager, int repetitions) {
        long initTime = System.currentTimeMillis();
        // The limit is 40 seconds for each repetition plus one; with 2 repetitions the wait ends
        // after at most (2 + 1) * 40 = 120 seconds.
        long maxSeconds = (repetitions + 1) * MAX_SECONDS_MESSAGE;

        try {
            while (true) {
                // Polls every 150 ms; elapsed time is in whole seconds from integer division, so
                // 39.9 s counts as 39.
                Thread.sleep(150);

                long seconds = (System.currentTimeMillis() - initTime) / 1000;

                boolean finishSpeaking = manager.isFinishTalking();
                if (finishSpeaking || seconds >= maxSeconds)
                    break;
            }
        } catch (InterruptedException e) {
        } finally {
            // The manager is ended whether the loop exits by finishing, by timeout or by
            // interruption.
            manager.end();
        }
    }
}
