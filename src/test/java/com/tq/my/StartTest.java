/*
 * Robolectric tests of the game's start-up through MainActivity, using GameHarness helpers. After
 * each start they check three things: the engine calls the harness records as text, the files
 * written to the resource folder at MainActivityBase.mStrSDCardResPath, and the dialogs, toasts
 * and views left on screen. Within one test the resource folder and stored preferences carry over
 * from one start to the next, so a second start meets the first install's results. The static
 * fields of MyNdlhAPI are read after the start that set them.
 */
package com.tq.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Process;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.tq.base.PreferenceData;

import server.AccountService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameHarness {

    @Test
    public void firstInstallCopiesResourcesThenTheUpdaterStartsTheGame() throws Exception {
        MainActivity activity = startGame();

        List<String> calls = engineCalls();
        // A recorded call reads as the method name with its arguments joined by commas, so this
        // pins every argument the start-up passes to setMetaData.
        assertTrue(calls.contains("setMetaData(1090,0,1,0,1,)"));
        assertEquals("1", MyNdlhAPI.strProductId);
        assertEquals("USD", MyNdlhAPI.strProductCurreny);
        // On a first install the progress steps 20, 21 and 23 must reach the engine in that order,
        // all before the updater is started on the resource path.
        assertTrue(calls.indexOf("TrySendMsgUserPercentCoversion(20)") < calls.indexOf("TrySendMsgUserPercentCoversion(21)"));
        assertTrue(calls.indexOf("TrySendMsgUserPercentCoversion(21)") < calls.indexOf("TrySendMsgUserPercentCoversion(23)"));
        assertTrue(calls.indexOf("TrySendMsgUserPercentCoversion(23)") < calls.indexOf("nativeInitUpdate(" + MainActivityBase.mStrSDCardResPath + ")"));
        assertTrue(calls.contains("SetFullResPackage(1)"));
        // Step 22 appears only when the resources are already in place, as the second start below
        // shows.
        assertFalse(calls.contains("TrySendMsgUserPercentCoversion(22)"));
        assertTrue(new File(MainActivityBase.mStrSDCardResPath, "version.dat").isFile());
        assertTrue(new File(MainActivityBase.mStrSDCardResPath, "libs_version.dat").isFile());
        assertFalse(activity.mUpdateDialog.isShowing());
        assertTrue(activity.mGameView.isAttachedToWindow());

        // A second launch finds the resources of this install in place.
        startGame();
        calls = engineCalls();
        // On the second start, step 22 is recorded exactly two calls after the latest step 20, and
        // step 21 still appears only once in the recorded list.
        assertEquals(calls.lastIndexOf("TrySendMsgUserPercentCoversion(20)") + 2, calls.lastIndexOf("TrySendMsgUserPercentCoversion(22)"));
        assertEquals(1, count(calls, "TrySendMsgUserPercentCoversion(21)"));
    }

    @Test
    public void aFileThatFailedToCopyIsCopiedFromItsOwnEntryAtTheNextStart() throws Exception {
        MainActivity activity = startGame();
        // version.dat could not be created; libs_version.dat, whose path ends in its name, comes
        // first in the package
        File version = new File(MainActivityBase.mStrSDCardResPath, "version.dat");
        version.delete();
        // This records version.dat's absolute path in the preference the start-up reads for files
        // whose copy failed, as a failed copy would.
        PreferenceData.setData(activity, Collections.singletonList(version.getAbsolutePath()), "CopyResourceFaileFile");

        startGame();
        // The content must be version.dat's own; an entry matched only by the end of its path
        // would be libs_version.dat, which comes first.
        assertEquals("version=1000", new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void serverErrorAtTheHandshakeIsTheAccountSdksToastAndTheGameGoesOn() throws Exception {
        // the account server refuses the account SDK's handshake
        AccountService.failNext("init", 998);
        MainActivity activity = startGame();
        // The toast is shown asynchronously, so the looper is idled until its exact text appears;
        // 998 is the code passed to failNext.
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("Server error 998.");
            }
        });
        // A zero init code means the failed handshake did not stop the start-up, which the
        // attached game view confirms.
        assertEquals(0, MyNdlhAPI.nInitCode);
        assertTrue(activity.mGameView.isAttachedToWindow());
    }

    @Test
    public void tooLittleSpaceOnFirstInstallShowsTheExitDialog() throws Exception {
        freeSpaceMb(512);
        // launch() is used instead of startGame, since with too little space the game view never
        // comes up.
        MainActivity activity = launch().get();
        // Waiting for SetFullResPackage(1) lets start-up reach the space check before the latest
        // alert is read.
        idleUntilEngineGot("SetFullResPackage(1)");
        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(com.tq.my.gp.R.string.not_enough_space),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Step 21 never comes, so no copy was started.
        assertFalse(engineCalls().contains("TrySendMsgUserPercentCoversion(21)"));
    }

    static void idleUntilKilled(final MainActivity activity) throws Exception {
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: the own process recorded as killed in ShadowProcess
                // and the activity finishing.
                return ShadowProcess.wasKilled(Process.myPid()) && activity.isFinishing();
            }
        });
    }

    /**
     * Counts exact matches of the whole call text; 0 when the call never occurs.
     */
    private static int count(List<String> calls, String call) {
        int n = 0;
        for (String c : calls)
            if (c.equals(call))
                n++;
        return n;
    }
}
