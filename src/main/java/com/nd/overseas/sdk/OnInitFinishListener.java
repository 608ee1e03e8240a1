/*
 * A single callback that takes no arguments and returns nothing.
 */
package com.nd.overseas.sdk;

public interface OnInitFinishListener {
    void onInitFinish();
}
