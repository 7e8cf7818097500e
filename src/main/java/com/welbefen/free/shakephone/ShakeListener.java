/*
 * Callback that is invoked when a phone shake is detected.
 */
package com.welbefen.free.shakephone;

public interface ShakeListener {
    void onShake();
}
