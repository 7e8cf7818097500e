/*
 * Builds the dialog on each show and, when OK is pressed, routes the whole-star rating through
 * onRated. Options are set beforehand through chained setters; the upper bound starts at 4 and
 * opening the store starts on.
 */
package com.welbefen.free.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

/**
 * A dialog with five stars and OK. A rating above the upper bound opens the store page when that
 * is enabled; one at or below it goes to the negative-review listener.
 */
public class FiveStarsDialog {

    /** Hears the ratings at or below the upper bound. */
    public interface NegativeReviewListener {
        void onNegativeReview(int stars);
    }

    private final Context context;
    /**
     * With the default 4, only five stars count as past the bound.
     */
    private int upperBound = 4;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;
    private boolean openGooglePlayStore = true;

    public FiveStarsDialog(Context context) {
        this.context = context;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        this.reviewListener = listener;
        return this;
    }

    public FiveStarsDialog setOpenGooglePlayStore(boolean openGooglePlayStore) {
        this.openGooglePlayStore = openGooglePlayStore;
        return this;
    }

    public void show() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Step size 1 keeps ratings whole, so the int cast below loses nothing.
        ratingBar.setStepSize(1);
        new AlertDialog.Builder(context)
                .setView(ratingBar)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onRated((int) ratingBar.getRating()))
                .show();
    }

    /**
     * Examples with bound 4: 5 stars opens the store and reports thresholdCleared true; 5 stars
     * with the store off opens nothing, reports false and skips the negative listener; 3 stars
     * goes to the negative listener and reports false.
     */
    void onRated(int stars) {
        boolean thresholdCleared = false;
        if (stars > upperBound) {
            if (openGooglePlayStore) {
                Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(store);
                thresholdCleared = true;
            }
        } else if (negativeReviewListener != null) {
            negativeReviewListener.onNegativeReview(stars);
        }
        // The review listener hears every rating, after the store or negative path.
        if (reviewListener != null) {
            reviewListener.onReview(stars, thresholdCleared);
        }
    }
}
