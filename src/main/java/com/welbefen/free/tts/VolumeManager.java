/*
 * Sets the music stream to a percentage of its maximum and later restores the level it had before.
 * setVolume must run first: it fetches the AudioManager and saves the current level that
 * restoreVolume writes back.
 */
package com.welbefen.free.tts;

import android.content.Context;
import android.media.AudioManager;

public class VolumeManager {

    public static final int MAX_VOLUME = 100;

    private AudioManager audioManager;

    private int volumeSetting = MAX_VOLUME;
    private int curentVolume;

    public void setVolume(Context ctx) {
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            curentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer scaling: with a maximum of 15 and a setting of 60, (15 * 60) / 100 = 9.
            int volumeNotification = (maxVolume * volumeSetting) / MAX_VOLUME;

            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, volumeNotification, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    public void restoreVolume(Context ctx) {
        if (audioManager != null) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, curentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    public void setVolumeSetting(int volume) {
        this.volumeSetting = volume;
    }
}
