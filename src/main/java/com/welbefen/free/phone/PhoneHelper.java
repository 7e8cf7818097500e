package com.welbefen.free.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneHelper {
    /**
     * Any state other than idle, meaning ringing or off-hook, counts as being in a call. If
     * the service is missing or a call throws, the result is false.
     */
    public boolean isInAPhoneCall(Context context) {
        boolean speakWarningPhoneCall = false;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                int state = manager.getCallState();
                if (state != TelephonyManager.CALL_STATE_IDLE) {
                    speakWarningPhoneCall = true;
                }
            }
        } catch (Exception e) {}
        return speakWarningPhoneCall;
    }
}
