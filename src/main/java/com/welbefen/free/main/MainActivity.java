/*
 * Hosts the main tabs and gates their setup behind two checks. onCreate asks for calendar
 * permissions, plus notification permission on Android 13 and later. Once they are granted,
 * directly or through onRequestPermissionsResult, it checks the battery-optimization whitelist.
 * Once that passes, directly or through onActivityResult, initialize schedules background work and
 * builds the tabs. Refusing either step finishes the activity. pager stays null until the tabs
 * exist, which is why the state save and restore methods check it.
 */
package com.welbefen.free.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welbefen.free.R;
import com.welbefen.free.ads.GoogleMobileAdsConsentManager;
import com.welbefen.free.model.AlarmBusiness;
import com.welbefen.free.model.CalendarBackupAlarmBusiness;
import com.welbefen.free.model.CalendarEventActionsBusiness;
import com.welbefen.free.model.SyncCalendarBusiness;
import com.welbefen.free.preferences.PreferencesHelper;
import com.welbefen.free.tts.TextToSpeechInitializeHelper;
import com.welbefen.free.whitelist.WhiteListHelper;

public class MainActivity extends AppCompatActivity implements TabLayoutMediator.TabConfigurationStrategy {

    /**
     * Request code that onRequestPermissionsResult matches to recognize the calendar permission
     * request.
     */
    private static final int READ_WRITE_CALENDAR_REQUESTED_PERMISSION_CODE = 33;

    private Toolbar toolbar;
    /**
     * Bundle key under which the current pager page is saved and restored.
     */
    private static final String SELECTED_NAVIGATION_TAB = "selected_navigation_tab";

    private ViewPager2 pager;
    private TabsPagerAdapter tabsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        this.verifyCalendarPermitsAndInitialize();
        this.configureToolbar();
    }

    private void initializeTabs() {
        TabLayout tabLayout;

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        this.pager = findViewById(R.id.pager);
        // The adapter creates the AdsLogic instance that both the events tab and askConsent below
        // use.
        this.tabsPagerAdapter = new TabsPagerAdapter(this, this.pager, tabLayout);

        this.pager.setAdapter(this.tabsPagerAdapter);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The mediator calls onConfigureTab for each page to set its title, so those positions
        // follow the adapter's page order.
        new TabLayoutMediator(tabLayout, pager, this).attach();

        // Consent is asked here rather than in onCreate because it needs the adapter's AdsLogic,
        // which exists only from this point.
        this.askConsent();
    }

    private void configureToolbar() {
        this.toolbar = this.findViewById(R.id.toolbar);

        this.setSupportActionBar(this.toolbar);
        // The title is hidden and emptied so the toolbar shows only the logo.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.toolbar.setTitle("");
        this.toolbar.setSubtitle("");
        this.toolbar.setLogo(R.drawable.talk_me_calendar_toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the text-to-speech setup started in initializeNotGraphicalPart.
        TextToSpeechInitializeHelper.shutdown();
    }

    private void initialize() {
        // Background setup runs before the tabs are built, and only after both the permission
        // check and the whitelist check have passed.
        this.initializeNotGraphicalPart();
        this.initializeTabs();
    }

    private void verifyInWhiteListAndInitialize() {
        WhiteListHelper whiteListHelper = new WhiteListHelper();

        if (whiteListHelper.canRunInBackground(this)) {
            this.initialize();
        } else {
            // The outcome of this request is handled in onActivityResult, which checks
            // IGNORE_BATTERY_OPTIMIZATION_REQUEST_CODE.
            whiteListHelper.launchIgnoreBatteryOptimization(this);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the ignore battery optimization request
        if (requestCode == WhiteListHelper.IGNORE_BATTERY_OPTIMIZATION_REQUEST_CODE) {
            WhiteListHelper whiteListHelper = new WhiteListHelper();

            // The whitelist state is read again instead of relying on resultCode; if background
            // running is still not allowed, the activity closes.
            if (whiteListHelper.canRunInBackground(this)) {
                this.initialize();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate. If permissions were still pending, initializeTabs hasn't run and
        // there is no tab to select.
        if (pager != null && savedInstanceState.containsKey(SELECTED_NAVIGATION_TAB)) {
            int selectedTab = savedInstanceState.getInt(SELECTED_NAVIGATION_TAB);
            // A saved index beyond the last page falls back to the first tab; with three pages, a
            // saved 3 becomes 0.
            if (selectedTab >= tabsPagerAdapter.getItemCount()) {
                selectedTab = 0;
            }
            pager.setCurrentItem(selectedTab);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // pager is set only once tabs are initialized. Before that there is no tab to save.
        if (pager != null) {
            savedInstanceState.putInt(SELECTED_NAVIGATION_TAB, pager.getCurrentItem());
        }
    }

    private boolean hasPermissions(Context context, String[] permissions) {
        // A null context or permission array counts as granted; otherwise the first permission not
        // granted returns false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void verifyCalendarPermitsAndInitialize() {
        String[] permissions = null;

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions ask for the two calendar permissions alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS};
        }
        else{
            permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        }

        if (this.hasPermissions(this, permissions) == false) {
            // Setup pauses here and resumes in onRequestPermissionsResult.
            this.requestPermissions(permissions, READ_WRITE_CALENDAR_REQUESTED_PERMISSION_CODE);
            return;
        } else {
            this.verifyInWhiteListAndInitialize();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == READ_WRITE_CALENDAR_REQUESTED_PERMISSION_CODE) {
            // The first grant result, READ_CALENDAR in the order requested, decides whether setup
            // continues. An empty result, as when the request is interrupted, closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.verifyInWhiteListAndInitialize();
            } else {
                this.finish();
                return;
            }
        }
    }

    private void initializeNotGraphicalPart() {
        new CalendarBackupAlarmBusiness().processNextBackupAlarm(this);
        new CalendarEventActionsBusiness().initializeMarks(this);
        new AlarmBusiness().RescheduleAlarms(this);
        new SyncCalendarBusiness().processSyncCalendars(this);
        TextToSpeechInitializeHelper.initialize(this);
        PreferencesHelper.calculateVersionedPreferences(this);
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // Titles follow the adapter's page order: events, settings, about. A position of 3 or more
        // would fall outside this array, which the adapter's item count of 3 prevents.
        String[] tabTitles = new String[]{getResources().getString(R.string.Title_Section_Events), getResources().getString(R.string.Title_Section_Settings), getResources().getString(R.string.Title_Section_About)};
        tab.setText(tabTitles[position]);
    }

    private void askConsent() {
        GoogleMobileAdsConsentManager consentManager = new GoogleMobileAdsConsentManager();
        consentManager.askConsent(this, this.tabsPagerAdapter.getAdsLogic());
    }
}
