/*
 * Stand-in for the Crasheye crash-reporting SDK (com.xsj.crasheye) and its native crash handler,
 * with the members the app calls. Nothing is captured or sent: what the SDK would attach to its
 * crash reports is kept, in order, in received ("init <appKey>", "breadcrumb <text>",
 * "extra <key>=<value>", "user <id>").
 */
package com.xsj.crasheye;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crasheye {

    /** What the SDK would have put in its reports, oldest first. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void initWithNativeHandle(Context context, String appKey) {
        received.add("init " + appKey);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        received.add("breadcrumb " + breadcrumb);
    }

    public static void addExtraData(String key, String value) {
        received.add("extra " + key + "=" + value);
    }

    public static void setUserIdentifier(String userIdentifier) {
        received.add("user " + userIdentifier);
    }
}
