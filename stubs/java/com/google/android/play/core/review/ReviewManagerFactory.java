/*
 * Stand-in for Play Core's ReviewManagerFactory (com.google.android.play:core 1.x). Its review
 * manager stands in for the Play Store: a review flow is always granted, and launching it ends at
 * once, as when the user closes the review card (Play never tells whether a review was left).
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Task.success(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Task.success(null);
            }
        };
    }
}
