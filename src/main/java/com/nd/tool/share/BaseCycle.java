package com.nd.tool.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity events an IShare receives from NdShare. Each does nothing here, so an
 * implementation overrides only the events it needs.
 */
public abstract class BaseCycle {

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
    }
}
