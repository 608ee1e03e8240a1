/*
 * Stand-in for Play Core's ReviewManager (com.google.android.play:core 1.x): the in-app review
 * flow of the Play Store.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
