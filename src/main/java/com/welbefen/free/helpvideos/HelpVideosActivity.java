/*
 * Shows FragmentHelpVideos filling the window's content area.
 */
package com.welbefen.free.helpvideos;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the help videos screen, FragmentHelpVideos.
 */
public class HelpVideosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, because after recreation the fragment manager restores the
        // fragment itself, and a second replace would drop its saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FragmentHelpVideos())
                    .commit();
        }
    }
}
