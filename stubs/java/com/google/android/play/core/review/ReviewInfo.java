/*
 * Stand-in for Play Core's ReviewInfo (com.google.android.play:core 1.x): the token of one review
 * flow, given by requestReviewFlow.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
