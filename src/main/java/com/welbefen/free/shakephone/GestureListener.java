package com.welbefen.free.shakephone;

/**
 * Hears the phone gestures GesturePhoneBusiness detects: "SHAKE", "UP_VERTICAL" or
 * "UP_HORIZONTAL".
 */
public interface GestureListener {
    /**
     * type is one of the three GesturePhoneBusiness constants.
     */
    void onGestureDetected(String type);
}
