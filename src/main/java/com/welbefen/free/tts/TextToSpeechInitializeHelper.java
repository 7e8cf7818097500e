package com.welbefen.free.tts;

import android.content.Context;

/**
 * Keeps one static launcher; every initialize call shuts down the previous one and replaces it.
 */
public class TextToSpeechInitializeHelper {

    private static TextToSpeechLauncher textToSpeechLauncher;

    public static void initialize(Context ctx) {
        shutdown();
        try {
            textToSpeechLauncher = new TextToSpeechLauncher();
            textToSpeechLauncher.init(ctx);
            new Thread(textToSpeechLauncher).start();
        } catch (Exception e) {
        }
    }

    public static void shutdown() {
        try {
            // Calling this before initialize throws inside the try and is ignored.
            textToSpeechLauncher.shutdown();
        } catch (Exception e) {
        }
    }
}
