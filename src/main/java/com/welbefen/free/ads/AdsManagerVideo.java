/*
 * Decides when a video ad may be shown by keeping an epoch-millisecond deadline in the same
 * preferences file as AdsManager, under its own key. Checking and advancing are split:
 * readIfShowAddVideo only reads, while updateNextTimeToShowAddVideo moves the deadline fifteen
 * days ahead once it is due. The check therefore stays true until the update is called. setContext
 * must run first; otherwise reads fall back to 0 and writes are skipped.
 */
package com.welbefen.free.ads;

import android.content.Context;
import android.content.SharedPreferences;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

public class AdsManagerVideo {

    private static final int NUM_DAYS_TO_NEXT_ADD_VIDEO = 15;
    private static final String PREFS_NAME = "WelbeFenPrefs";
    private static final String NEXT_TIME_TO_SHOW_ADD_VIDEO = "nextTimeToShowAddVideo";
    private Context context;


    private final boolean hasAdds ;


    public AdsManagerVideo() {
        this.hasAdds = true;
    }


    /**
     * Returns true when no deadline is stored (0) or the stored instant is in the past; any
     * exception yields false.
     */
    public boolean readIfShowAddVideo() {

        boolean result = false;

        try {

            TimeZone timeZone = TimeZone.getDefault();
            long nextTimeForAddWasSet = readNextTimeToShowAdd();

            boolean isTimeToLoadAdd;

            if (nextTimeForAddWasSet == 0){

                result = true;

            } else {

                DateTime nextTimeToShowAdd = DateTime.forInstant(nextTimeForAddWasSet, timeZone);

                isTimeToLoadAdd = nextTimeToShowAdd.isInThePast(timeZone);

                if (isTimeToLoadAdd) {

                    result = true;
                }
            }

        } catch (Exception e) {
        }

        return result;

    }


    /**
     * Writes now plus fifteen days when the deadline is unset or has passed, and otherwise leaves
     * it alone. Example: an update on day 0 stores day 15; reads return false until then, and
     * updates made in between change nothing.
     */
    public void updateNextTimeToShowAddVideo() {

        try {

            TimeZone timeZone = TimeZone.getDefault();
            long nextTimeForAddWasSet = readNextTimeToShowAdd();
            DateTime nextTimeToShowAdd;

            boolean isTimeToLoadAdd;

            if (nextTimeForAddWasSet == 0) {

                nextTimeToShowAdd =
                        DateTime.now(timeZone)
                                .plusDays(NUM_DAYS_TO_NEXT_ADD_VIDEO);

                isTimeToLoadAdd = true;

            } else {

                nextTimeToShowAdd = DateTime.forInstant(nextTimeForAddWasSet, timeZone);

                isTimeToLoadAdd = nextTimeToShowAdd.isInThePast(timeZone);

                if (isTimeToLoadAdd) {

                    nextTimeToShowAdd =
                            DateTime.now(timeZone)
                                    .plusDays(NUM_DAYS_TO_NEXT_ADD_VIDEO);
                }
            }

            if (isTimeToLoadAdd) storeNextTimeToShowAdd(nextTimeToShowAdd.getMilliseconds(timeZone));


        } catch (Exception e) {
        }


    }


    private void storeNextTimeToShowAdd(long nextTimeToShowAdd) {

        try {

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor settingsEditable = settings.edit();

            settingsEditable.putLong(NEXT_TIME_TO_SHOW_ADD_VIDEO, nextTimeToShowAdd);

            settingsEditable.commit();

        } catch (Exception e) {
        }

    }

    /**
     * Returns 0 both for an unset key and on failure; both callers treat 0 as never scheduled.
     */
    private long readNextTimeToShowAdd() {

        long result = 0;

        try {

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            result = settings.getLong(NEXT_TIME_TO_SHOW_ADD_VIDEO, 0);

        } catch (Exception e) {
        }

        return result;

    }


    public void setContext(Context context) {
        this.context = context;
    }


    public boolean hasAddsVideo() {return hasAdds;}


}
