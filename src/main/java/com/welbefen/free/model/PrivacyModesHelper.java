/*
 * Reads the device ringer mode through AudioManager. inSilentOrVibrateMode is true for silent or
 * vibrate, and inSilentMode is true only for silent. Any exception is caught and gives false, so a
 * failed check looks the same as normal ringing to callers.
 */
package com.welbefen.free.model;

import android.content.Context;
import android.media.AudioManager;

public class PrivacyModesHelper {


    public boolean inSilentOrVibrateMode(Context context){
        boolean result = false;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int mode = am.getRingerMode();
            // Normal mode, and any other value, leaves the result false.
            if ((mode == AudioManager.RINGER_MODE_SILENT) || (mode == AudioManager.RINGER_MODE_VIBRATE)) {
                result = true;
            }
        }catch (Exception e){

        }
        return result;
    }

    public boolean inSilentMode(Context context) {
        boolean result = false;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int mode = am.getRingerMode();
            if (mode == AudioManager.RINGER_MODE_SILENT) {
                result = true;
            }
        }catch (Exception e){

        }
        return result;
    }

}
