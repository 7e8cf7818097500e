/*
 * Robolectric tests of how MainActivity starts, with TestDevice setting up the calendar provider
 * and the user's grants. The first starts with everything granted, checks the three tabs and the
 * settings version, then revokes the calendar and rebuilds the activity from saved state; the
 * second starts with nothing granted and walks the permission request, the battery whitelist
 * request and its result until the tabs appear.
 */
package com.welbefen.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.welbefen.free.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the launcher starts MainActivity, which asks permissions and the battery whitelist. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void grantedStartShowsToolbarAndThreeTabs() {
        TestDevice device = TestDevice.setUp();
        // setup() runs create, start, post-create, resume and visible, so the granted path builds
        // its tabs before the checks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Events", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        assertEquals("About", tabs.getTabAt(2).getText().toString());
        // The start-up work ran: the settings were brought to the current version.
        assertEquals("15", device.prefs().getString("preferences_version", null));

        // The About tab is saved; the calendar is then revoked, and the screen comes back asking
        // for it again.
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        Bundle state = new Bundle();
        // Pauses, stops and saves state as the system does before it can kill a background
        // activity.
        controller.pause().stop().saveInstanceState(state);
        shadowOf(device.app).denyPermissions(Manifest.permission.READ_CALENDAR);
        // The new activity is built from the saved bundle and must check the permission again
        // rather than trust restored state.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(restored).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withoutPermissionsItAsksThemThenTheWhitelist() {
        TestDevice device = TestDevice.setUpWithoutGrants();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CALENDAR, asked[0]);
        // No tabs until the calendar is granted.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        // The permission screen covers the app, which is stopped and saves its state.
        controller.pause().stop().saveInstanceState(new Bundle()).start().resume();

        device.grantCalendar();
        // 0 is PERMISSION_GRANTED; the three results match the three permissions asked.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{0, 0, 0});
        Intent whitelist = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, whitelist.getAction());

        device.allowBackground();
        // Result code 0 is RESULT_CANCELED, yet the tabs appear, so the activity checks the
        // battery setting itself rather than the result code.
        shadowOf(activity).receiveResult(whitelist, 0, null);
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
    }
}
