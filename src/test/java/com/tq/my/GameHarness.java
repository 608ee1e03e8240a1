package com.tq.my;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.nd.overseas.core.SdkManager;
import com.nd.union.delegate.UnionSdkDelegate;
import com.tq.base.VideoManager;

import host.Start;
import server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the game as the device would and waits on the threads start-up uses.
 */
public abstract class GameHarness {

    /** Makes the resource folder report the given free space. */
    protected static void freeSpaceMb(int mb) {
        File res = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        res.mkdirs();
        int blocks = mb * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(res, blocks * 2, blocks, blocks);
    }

    /**
     * Launches the game as in a new process, whose union SDK has not started, whose account SDK
     * has no session and whose video layers are not built yet.
     */
    protected static ActivityController<MainActivity> launch() throws Exception {
        StubServer.start();
        Field delegate = UnionSdkDelegate.class.getDeclaredField("instance");
        delegate.setAccessible(true);
        delegate.set(null, null);
        Start.startApp();
        SdkManager.getInstance().getState().sessionActive = false;
        VideoManager.mInstance = null;
        VideoManager.mFgRlayout = VideoManager.mBgRlayout = null;
        VideoManager.mFgVideoView = VideoManager.mBgVideoView = null;
        VideoManager.mFgBtnExit = null;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Launches with plenty of space and waits for the game view. */
    protected static MainActivity startGame() throws Exception {
        freeSpaceMb(4096);
        final MainActivity activity = launch().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.mGameView != null;
            }
        });
        return activity;
    }

    /** Runs the main looper until done, its clock going on as a device's does. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
    }

    protected static void idleUntilEngineGot(final String call) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return engineCalls().contains(call);
            }
        });
    }

    /** The calls the engine stand-in received, in order. */
    protected static List<String> engineCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
            calls.add(item.msg);
        }
        return calls;
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }
}
