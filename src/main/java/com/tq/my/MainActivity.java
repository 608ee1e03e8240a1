package com.tq.my;

import android.os.Bundle;

import com.tq.base.DeviceInfo;

/**
 * The launcher activity: it starts the SDK, whose answer continues start-up through GameAction.
 */
public class MainActivity extends MainActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyNdlhAPI.InitAPI(this);
    }

    public static void setProgressBar(int max, int cur) {
        MyUpdateDialog.setProgressBar(max, cur);
    }

    public static String getOsBuildModel() {
        return DeviceInfo.getOsBuildModel();
    }

    public static String getOsBuildVersionRelease() {
        return DeviceInfo.getOsBuildVersionRelease();
    }
}
