/*
 * Each time it resumes, the activity asks the speaking service to read upcoming events aloud and
 * then closes itself straight away.
 */
package com.welbefen.free.shortcuts;

import android.app.Activity;

public class SayNextEventsActivity extends Activity {

    @Override
    public void onResume(){
        super.onResume();
        speakEvents();
        // Close activity
        finish();
    }

    private void speakEvents(){
        new NextEventsSpeaker().speakNextEvents(this);
    }
}
