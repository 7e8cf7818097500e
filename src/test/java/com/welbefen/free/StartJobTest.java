package com.welbefen.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.material.tabs.TabLayout;
import com.welbefen.free.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher starts MainActivity, which asks permissions and the battery whitelist. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void grantedStartShowsToolbarAndThreeTabs() {
        TestDevice device = TestDevice.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Events", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        assertEquals("About", tabs.getTabAt(2).getText().toString());
        // The start-up work ran: the settings were brought to the current version.
        assertEquals("15", device.prefs().getString("preferences_version", null));
    }

    @Test
    public void withoutPermissionsItAsksThemThenTheWhitelist() {
        TestDevice device = TestDevice.setUpWithoutGrants();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CALENDAR, asked[0]);
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());

        device.grantCalendar();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{0, 0, 0});
        Intent whitelist = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, whitelist.getAction());

        device.allowBackground();
        shadowOf(activity).receiveResult(whitelist, 0, null);
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
    }
}
