/*
 * Creates a TextToSpeech engine with an empty init callback and holds it until shutdown.
 * TextToSpeechInitializeHelper calls init and then runs the launcher on a new thread. run and
 * shutdown are synchronized on the instance, so shutdown either releases an engine already created
 * or prevents its creation.
 */
package com.welbefen.free.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TextToSpeechLauncher implements TextToSpeech.OnInitListener, Runnable {

    private TextToSpeech textToSpeech;
    private Context ctx;
    private boolean shutdownRequested = false;

    public void init(Context ctx) {
        try {
            this.ctx = ctx;
        } catch (Exception e) {
        }
    }

    @Override
    public void onInit(int status) {
    }

    public synchronized void shutdown() {
        shutdownRequested = true;
        try {
            if (textToSpeech != null) {
                textToSpeech.shutdown();
                textToSpeech = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void run() {
        try {
            // The engine exists only after run(); a shutdown that came before keeps it from being
            // created.
            if (!shutdownRequested) {
                textToSpeech = new TextToSpeech(this.ctx, this);
            }
        } catch (Exception e) {
        }
    }
}
