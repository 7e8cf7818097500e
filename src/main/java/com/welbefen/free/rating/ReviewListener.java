package com.welbefen.free.rating;

/**
 * Hears the stars given in FiveStarsDialog, and whether the rating went past its upper bound to
 * the store.
 */
public interface ReviewListener {
    /**
     * thresholdCleared is false when the store page was not opened, even for a rating above the
     * bound.
     */
    void onReview(int rate, boolean thresholdCleared);
}
