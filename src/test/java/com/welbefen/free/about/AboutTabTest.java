/*
 * Robolectric tests drive the about tab fragment by clicking its rows, then check either the
 * speech text that TestDevice reports or the activity the application shadow records as started.
 * open() builds a fresh device and fragment before each test. tap() moves the main-looper clock
 * one second before each click, so clicks made through it always land outside the 800 ms
 * double-tap window that the widget test relies on. The share and help test runs twice: first with
 * nothing registered to receive the intents, then after adding an activity to the shadow package
 * manager that accepts both mail and plain-text sends.
 */
package com.welbefen.free.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.RatingBar;

import com.welbefen.free.R;
import com.welbefen.free.TestDevice;
import com.welbefen.free.helpvideos.HelpVideosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Job 8: the about tab, as MainActivity's third tab shows it. */
@RunWith(RobolectricTestRunner.class)
public class AboutTabTest {

    /**
     * Kept so tests can reach the application shadow, which records started activities, and its
     * package manager.
     */
    private TestDevice device;
    private FragmentAbout about;

    @Before
    public void open() {
        device = TestDevice.setUp();
        about = TestDevice.startTab(FragmentAbout.class, 2);
    }

    private void tap(int id) {
        // Advancing the looper clock runs any posted work and puts a full second between this
        // click and the previous one, so every tap through this helper counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        about.getView().findViewById(id).performClick();
    }

    @Test
    public void widgetHintsAreSpokenAndADoubleTapCountsOnce() {
        tap(R.id.about_widget_play_layout);
        assertEquals("Add the play widget to your home screen to hear your events with one tap", TestDevice.playSpeech());
        // Clicks directly rather than through tap(), so no time passes; this second click falls
        // within 800 ms of the first and is expected to produce no speech.
        about.getView().findViewById(R.id.about_widget_quick_event_layout).performClick();
        assertNull("a tap within 800 ms is dropped", TestDevice.playSpeech());

        // The helper adds a second, so the same row now counts and speaks its hint.
        tap(R.id.about_widget_quick_event_layout);
        assertEquals("Add the quick event widget to your home screen to create events fast", TestDevice.playSpeech());
    }

    private void rate(int stars) {
        tap(R.id.about_rate_app_layout);
        // The click on the rate row opens a new dialog each time; the dialog's custom view is
        // taken to be the RatingBar whose value the positive button reads.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) shadowOf(dialog).getView()).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button, so any thank-you speech exists before the
        // caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fourOrFiveStarsAreThankedAndFewerSayNothing() {
        rate(4);
        assertEquals("Thank you for your four stars", TestDevice.playSpeech());
        rate(5);
        assertEquals("Thank you for your five stars", TestDevice.playSpeech());
        // Three stars is below the four-star threshold, so no speech is expected.
        rate(3);
        assertNull(TestDevice.playSpeech());
    }

    @Test
    public void shareMailAndVideosStartTheirScreens() throws Exception {
        tap(R.id.about_share_app_layout);
        // With no activity able to take the share, nothing is started and getNextStartedActivity
        // yields null.
        assertNull("nothing can take a share", shadowOf(device.app).getNextStartedActivity());
        tap(R.id.about_help_app_layout);
        assertNull("no mail app", shadowOf(device.app).getNextStartedActivity());

        ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
        // Registering the component and its two filters (SENDTO on mailto, SEND on text/plain)
        // makes both the help mail and the share resolvable, so the second round of taps starts
        // activities.
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(mail, send);

        tap(R.id.about_share_app_layout);
        // The share is wrapped in a chooser; the title sits on the chooser and the actual SEND
        // intent is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(device.app).getNextStartedActivity();
        assertEquals("Share the application", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I use this talking calendar, it reads my events aloud", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(R.id.about_help_app_layout);
        Intent help = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, help.getAction());
        // EXTRA_EMAIL holds an array of addresses; only its first entry is checked.
        assertEquals("help@example.com", help.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Help or suggestions", help.getStringExtra(Intent.EXTRA_SUBJECT));

        // Help videos opens an activity of the app by class name, so it needs no registered
        // handler.
        tap(R.id.about_help_videos_app_layout);
        assertEquals(HelpVideosActivity.class.getName(),
                shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());
    }
}
