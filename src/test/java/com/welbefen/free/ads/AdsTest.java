/*
 * Tests of AdsLogic, AdsManager and AdsManagerVideo, driven entirely through SharedPreferences
 * state. Consent is the "consentAdd" flag in "TalkingMessengerPrefs". The full-screen slot, the
 * video slot and the banner load counter are kept in "WelbeFenPrefs". Each test moves a stored
 * slot into the past or the future to force a show or no-show decision. It then reads the outcome
 * from the stored values, from the shown count that InterstitialAd reports, or from the last
 * request made on the banner AdView.
 */
package com.welbefen.free.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.welbefen.free.R;
import com.welbefen.free.TestDevice;
import com.welbefen.free.eventslist.FragmentEvent;
import com.welbefen.free.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the banner, the interstitial and the consent behind them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void consentGivenAtStartShowsTheBannerAndInterstitialsKeepTheirPace() {
        TestDevice device = TestDevice.setUp();
        FragmentEvent events = TestDevice.startTab(FragmentEvent.class, 0);
        // The setup path is expected to leave consent stored as true.
        assertTrue(device.app.getSharedPreferences("TalkingMessengerPrefs", 0).getBoolean("consentAdd", false));

        LinearLayout container = events.getView().findViewById(R.id.linearLayoutAdview);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner AdView is added as the first child of its container.
        assertTrue(container.getChildAt(0) instanceof AdView);

        int shown = InterstitialAd.getShownCount();
        events.getView().findViewById(R.id.fabAddWrite).performClick();
        // The first action only writes a slot near now and returns false, so no interstitial
        // shows. Moving the slot one second into the past makes the next click show exactly one.
        assertEquals("the first action only starts the schedule", shown, InterstitialAd.getShownCount());
        device.app.getSharedPreferences("WelbeFenPrefs", 0).edit()
                .putLong("nextTimeToShowAdd", System.currentTimeMillis() - 1000).commit();
        events.getView().findViewById(R.id.fabAddWrite).performClick();
        assertEquals(shown + 1, InterstitialAd.getShownCount());
    }

    /** The banner container of an events screen whose ads the given AdsLogic starts. */
    private static View banner(MainActivity activity, AdsLogic ads) {
        // Inflated without a parent; init then starts the ads on this root's banner container.
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_event, null);
        ads.init(activity, root);
        return root.findViewById(R.id.linearLayoutAdview);
    }

    @Test
    public void withoutConsentOrNetworkTheBannerIsGone() {
        TestDevice.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the prefs removes consentAdd, so init hides the banner.
        activity.getSharedPreferences("TalkingMessengerPrefs", 0).edit().clear().commit();
        assertEquals("no consent", View.GONE, banner(activity, new AdsLogic()).getVisibility());

        new AdsLogic().InitializeMobileAds(activity);
        // A null active network makes ConnectivityManager report no connection; the banner must be
        // GONE here too.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("no network", View.GONE, banner(activity, new AdsLogic()).getVisibility());
    }

    @Test
    public void fullScreenScheduleAndCollapsibleCount() {
        TestDevice device = TestDevice.setUp();
        SharedPreferences prefs = device.app.getSharedPreferences("WelbeFenPrefs", 0);
        AdsManager manager = new AdsManager();
        manager.setContext(device.app);

        // With no slot stored, the first call returns false and stores a slot within a minute of
        // now.
        assertFalse("first call", manager.readAndUpdateNextTimeToShowFullScreenAdd());
        long first = prefs.getLong("nextTimeToShowAdd", 0);
        assertTrue(Math.abs(first - System.currentTimeMillis()) < 60000);
        prefs.edit().putLong("nextTimeToShowAdd", System.currentTimeMillis() + 3600000L).commit();
        assertFalse("before the slot", manager.readAndUpdateNextTimeToShowFullScreenAdd());
        prefs.edit().putLong("nextTimeToShowAdd", System.currentTimeMillis() - 1000).commit();
        // A slot in the past returns true and pushes the next slot about six days ahead: 6 *
        // 86400000 = 518400000 ms.
        assertTrue("after the slot", manager.readAndUpdateNextTimeToShowFullScreenAdd());
        long next = prefs.getLong("nextTimeToShowAdd", 0);
        assertTrue(Math.abs(next - (System.currentTimeMillis() + 6 * 86400000L)) < 60000);

        StringBuilder collapsible = new StringBuilder();
        // The count advances on each call. The expected pattern has C at calls 1, 10 and 19
        // (counting from 0), so after the second call every ninth load is collapsible.
        for (int load = 0; load < 20; load++) {
            collapsible.append(manager.readAncCheckIfBannerIsCollapsible() ? 'C' : '.');
        }
        assertEquals(".C........C........C", collapsible.toString());
    }

    @Test
    public void theCollapsibleBannerAsksForIt() {
        TestDevice device = TestDevice.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A stored count of 10 matches the position of the second C in the pattern above, so the
        // next load is collapsible and the one after is not.
        device.app.getSharedPreferences("WelbeFenPrefs", 0).edit().putLong("numberOfTimesBannerIsLoaded", 10).commit();
        AdsLogic ads = new AdsLogic();
        banner(activity, ads);
        // The collapsible load carries "top" under the "collapsible" key in the AdMobAdapter
        // network extras.
        assertEquals("top", ads.getAdView().getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("collapsible"));
        banner(activity, ads);
        // An ordinary load carries no AdMobAdapter extras bundle at all.
        assertNull(ads.getAdView().getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void videoSlotIsReadWithoutChangeAndMovedOnlyOnce() {
        TestDevice device = TestDevice.setUp();
        SharedPreferences prefs = device.app.getSharedPreferences("WelbeFenPrefs", 0);
        AdsManagerVideo video = new AdsManagerVideo();
        video.setContext(device.app);

        // With no slot stored (0), the read returns true and writes nothing back.
        assertTrue(video.readIfShowAddVideo());
        assertEquals(0, prefs.getLong("nextTimeToShowAddVideo", 0));
        video.updateNextTimeToShowAddVideo();
        long slot = prefs.getLong("nextTimeToShowAddVideo", 0);
        assertFalse(video.readIfShowAddVideo());
        // While the slot is still ahead, a second update leaves it unchanged.
        video.updateNextTimeToShowAddVideo();
        assertEquals("not pushed twice", slot, prefs.getLong("nextTimeToShowAddVideo", 0));
        // Moving the slot one second into the past makes the read true again.
        prefs.edit().putLong("nextTimeToShowAddVideo", System.currentTimeMillis() - 1000).commit();
        assertTrue(video.readIfShowAddVideo());
    }
}
