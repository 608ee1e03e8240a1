/*
 * Stand-in for Play Core's task listener (com.google.android.play:core 1.x,
 * com.google.android.play.core.tasks).
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
