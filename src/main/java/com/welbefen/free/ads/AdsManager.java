/*
 * Gates full-screen ads and collapsible banners using values kept in a private SharedPreferences
 * file, which AdsManagerVideo also uses under a different key. The full-screen check stores an
 * epoch-millisecond deadline and pushes it six days ahead each time it fires. The banner check
 * keeps a running count of loads. setContext must be called first: without a context every
 * preference access throws inside its try, and the checks return false.
 */
package com.welbefen.free.ads;

import android.content.Context;
import android.content.SharedPreferences;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

public class AdsManager {

    /**
     * Days added to the current time each time a full-screen ad is granted.
     */
    private static final int NUM_DAYS_TO_NEXT_ADD = 6;
    private static final String PREFS_NAME = "WelbeFenPrefs";
    private static final String NEXT_TIME_TO_SHOW_ADD = "nextTimeToShowAdd";
    private static final String NUMBER_OF_TIMES_BANNER_IS_LOADED = "numberOfTimesBannerIsLoaded";
    private static final int NUM_TIMES_SHOW_COLLAPSIBLE_BANNER = 9;
    private Context context;


    private final boolean hasAdds ;


    public AdsManager() {
        this.hasAdds = true;
    }


    /**
     * Returns true only when the stored deadline has passed, and then moves it six days ahead.
     * Example: the first call stores now and returns false; a later call finds that instant in the
     * past, returns true and stores now plus six days; calls before then return false and write
     * nothing.
     */
    public boolean readAndUpdateNextTimeToShowFullScreenAdd() {

        boolean result = false;

        try {

            TimeZone timeZone = TimeZone.getDefault();
            long nextTimeForAddWasSet = readNextTimeToShowAdd();

            DateTime nextTimeToShowAdd;

            boolean storeNextTime = false;

            if (nextTimeForAddWasSet == 0){

                // first run: only remember the current time, no add is shown yet
                nextTimeToShowAdd = DateTime.now(timeZone);
                storeNextTime = true;

            } else {

                nextTimeToShowAdd = DateTime.forInstant(nextTimeForAddWasSet, timeZone);

                if (nextTimeToShowAdd.isInThePast(timeZone)) {

                    nextTimeToShowAdd =
                            DateTime.now(timeZone)
                                    .plusDays(NUM_DAYS_TO_NEXT_ADD);

                    result = true;
                    storeNextTime = true;
                }
            }

            // Calls that return false leave the stored deadline untouched.
            if (storeNextTime) storeNextTimeToShowAdd(nextTimeToShowAdd.getMilliseconds(timeZone));


        } catch (Exception e) {
        }

        return result;

    }


    /**
     * Returns true when the count read before incrementing leaves remainder 1 modulo 9. Call 1
     * reads 0 and returns false, call 2 reads 1 and returns true, and call 11 reads 10 and returns
     * true.
     */
    public boolean readAncCheckIfBannerIsCollapsible() {

        boolean result = false;

        try {

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            long numberOfTimesBannerIsLoaded = settings.getLong(NUMBER_OF_TIMES_BANNER_IS_LOADED, 0);

            // result = will be true once every NUM_TIMES_SHOW_COLLAPSIBLE_BANNER banner adds that will be loaded
            result = ( numberOfTimesBannerIsLoaded % NUM_TIMES_SHOW_COLLAPSIBLE_BANNER ) == 1;


            // retrieve the next number
            numberOfTimesBannerIsLoaded++;

            SharedPreferences.Editor settingsEditable = settings.edit();

            settingsEditable.putLong(NUMBER_OF_TIMES_BANNER_IS_LOADED, numberOfTimesBannerIsLoaded);

            settingsEditable.commit();

        } catch (Exception e) {
        }

        return result;
    }


    private void storeNextTimeToShowAdd(long nextTimeToShowAdd) {

        try {

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor settingsEditable = settings.edit();

            settingsEditable.putLong(NEXT_TIME_TO_SHOW_ADD, nextTimeToShowAdd);

            settingsEditable.commit();

        } catch (Exception e) {
        }

    }

    /**
     * Returns 0 both when no deadline is stored and when reading fails, and the caller treats
     * either case as a first run.
     */
    private long readNextTimeToShowAdd() {

        long result = 0;

        try {

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            result = settings.getLong(NEXT_TIME_TO_SHOW_ADD, 0);

        } catch (Exception e) {
        }

        return result;

    }


    public void setContext(Context context) {
        this.context = context;
    }


    public boolean hasAdds() {return hasAdds;}


}
