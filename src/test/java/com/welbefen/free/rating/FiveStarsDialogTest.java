/*
 * Checks how FiveStarsDialog.onRated routes a rating once the upper bound is set to 3. A rating of
 * 3 goes to the negative listener and starts nothing, while 4 opens the store page for the app's
 * package. With the store turned off, 5 starts nothing. The expected list shows the review
 * listener hears every rating, and its flag is true only for the rating that opened the store.
 */
package com.welbefen.free.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rating dialog's upper bound and the listeners it calls. */
@RunWith(RobolectricTestRunner.class)
public class FiveStarsDialogTest {

    @Test
    public void ratingsAboveTheBoundGoToTheStoreAndTheOthersToTheNegativeListener() {
        List<String> heard = new ArrayList<>();
        FiveStarsDialog dialog = new FiveStarsDialog(RuntimeEnvironment.getApplication())
                .setUpperBound(3)
                .setNegativeReviewListener(stars -> heard.add("negative " + stars))
                .setReviewListener((rate, cleared) -> heard.add("review " + rate + " " + cleared));

        dialog.onRated(3);
        // Robolectric's getNextStartedActivity removes the intent it returns, so each check sees
        // only what the latest onRated started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog.onRated(4);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.welbefen.free", store.getDataString());

        // Five is above the bound, so it skips the negative listener; with the store off, no
        // activity starts either.
        dialog.setOpenGooglePlayStore(false).onRated(5);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(List.of("negative 3", "review 3 false", "review 4 true", "review 5 false"), heard);
    }
}
