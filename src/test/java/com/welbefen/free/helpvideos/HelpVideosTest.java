/*
 * Drives the help-videos screen under Robolectric: each test sets up a fresh TestDevice, opens the
 * activity through open(), and checks which state the screen shows by reading view visibilities.
 * One test clicks the watch button and checks that an unlock time about fifteen days ahead lands
 * in shared preferences. It then reopens the screen to see that the stored time keeps the videos
 * shown and that a list click starts a view intent. The other test makes ad loads fail and expects
 * the no-ad layout instead.
 */
package com.welbefen.free.helpvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.welbefen.free.R;
import com.welbefen.free.TestDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the help videos, behind a rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class HelpVideosTest {

    /**
     * The fail flag is static, so it is reset after every test, passed or failed, to keep one
     * test's failing loads from reaching the next.
     */
    @After
    public void adsLoadAgain() {
        RewardedInterstitialAd.setFailLoads(false);
    }

    private static HelpVideosActivity open() {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs whatever it posted, so visibilities are read after that work is done.
        HelpVideosActivity activity = Robolectric.buildActivity(HelpVideosActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int visibility(HelpVideosActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aWatchedAdOpensTheVideosForFifteenDays() {
        // The device is kept because its app context is needed later to read the stored unlock
        // time.
        TestDevice device = TestDevice.setUp();
        HelpVideosActivity activity = open();
        assertEquals(View.GONE, visibility(activity, R.id.play_videos_allowed_videos));
        assertEquals(View.VISIBLE, visibility(activity, R.id.watch_interstitial_button));

        activity.findViewById(R.id.watch_interstitial_button).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.play_videos_allowed_videos));
        long slot = device.app.getSharedPreferences("WelbeFenPrefs", 0).getLong("nextTimeToShowAddVideo", 0);
        // Fifteen days is 15 × 86,400,000 = 1,296,000,000 ms; the stored time must lie within one
        // minute of now plus that.
        assertTrue(Math.abs(slot - (System.currentTimeMillis() + 15 * 86400000L)) < 60000);

        // A second instance has no click behind it, so the videos showing here proves the stored
        // time alone unlocks them on reopening.
        HelpVideosActivity again = open();
        assertEquals(View.VISIBLE, visibility(again, R.id.play_videos_allowed_videos));
        ListView videos = again.findViewById(R.id.listViewHelpVideos);
        // The view argument is null and position and id are both 1, i.e. the second row; its
        // intent is expected to carry that video's address.
        videos.performItemClick(null, 1, 1);
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help/videos/reminders", view.getDataString());
    }

    @Test
    public void aFailedAdLoadSaysNoneIsAvailable() {
        TestDevice.setUp();
        // Set before open() so the load the screen makes while opening already fails.
        RewardedInterstitialAd.setFailLoads(true);
        HelpVideosActivity activity = open();
        assertEquals(View.VISIBLE, visibility(activity, R.id.no_avaiable_interstitial_layout));
        assertEquals(View.GONE, visibility(activity, R.id.watch_interstitial_button));
        assertEquals(View.GONE, visibility(activity, R.id.play_videos_allowed_videos));
    }
}
