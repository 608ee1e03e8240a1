/*
 * Robolectric tests of MyUpdateDialog's static entry points, which the engine calls during update
 * and install. These cover the confirm prompt and its answer, the progress bar and tip text,
 * copying downloaded libraries, copying resources while keeping a newer version, extracting an obb
 * file, and the downloader service when no obb exists. Each test first starts the game with
 * GameHarness, so the resource folder, MainActivityBase's static paths and the update dialog
 * exist. It then calls the entry point and idles the main looper until the result posted back to
 * the UI can be read.
 */
package com.tq.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tq.base.ResourceCopy;
import com.tq.xapk.XAPKDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest extends GameHarness {

    private static TextView message(MainActivity activity) {
        // The tip text view inside the update dialog, which setProgressBarTips writes to.
        return (TextView) activity.mUpdateDialog.findViewById(com.tq.my.gp.R.id.id_tv_loadingmsg);
    }

    @Test
    public void enginePromptsAndProgressDriveTheDialog() throws Exception {
        MainActivity activity = startGame();
        activity.mUpdateDialog.show();

        // The prompt is posted rather than shown at once, so the looper is idled until an alert is
        // showing.
        MyUpdateDialog.wndUpdateConfirm(MyUpdateDialog.CONFIRM_CHECK_UPDATE_BIN_NO_NECESSARY, 2, "New version".getBytes("UTF-8"));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestAlert() != null && latestAlert().isShowing();
            }
        });
        AlertDialog prompt = latestAlert();
        assertEquals("More", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The second argument given to wndUpdateConfirm, 2, comes back as the second argument of
        // nativeOnConfirm when the neutral button is clicked.
        idleUntilEngineGot("nativeOnConfirm(5,2)");
        assertFalse(prompt.isShowing());

        MyUpdateDialog.setProgressBar(200, 50);
        MyUpdateDialog.setProgressBarTips("Downloading".getBytes("UTF-8"));
        // An already true condition leaves only the idling that idleUntil does, so the bar and tip
        // updates posted above have run before they are read.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        ProgressBar bar = activity.mUpdateDialog.findViewById(com.tq.my.gp.R.id.regularprogressbar);
        // setProgressBar takes the maximum first and the progress second.
        assertEquals(200, bar.getMax());
        assertEquals(50, bar.getProgress());
        assertEquals("Downloading", message(activity).getText().toString());
    }

    @Test
    public void downloadedLibrariesAreCopiedAndTheirVersionWritten() throws Exception {
        startGame();
        // The library is placed where the download leaves it, under libs/armeabi-v7a in the
        // resource folder.
        File src = new File(MainActivityBase.mStrSDCardResPath, "libs/armeabi-v7a/libEnvRelay.so");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), "engine".getBytes(StandardCharsets.UTF_8));

        // downloadLibsOver copies it under its file name into mLibPath and then tells the engine
        // to write the library version.
        assertTrue(MyUpdateDialog.downloadLibsOver());
        assertEquals("engine", new String(Files.readAllBytes(new File(MainActivityBase.mLibPath, "libEnvRelay.so").toPath()), StandardCharsets.UTF_8));
        assertTrue(engineCalls().contains("nativeWriteLibsVersion()"));
    }

    @Test
    public void aSmallPackageKeepsTheNewerResourceVersionTheUpdaterWrote() throws Exception {
        MainActivity activity = startGame();
        File version = new File(MainActivityBase.mStrSDCardResPath, "version.dat");
        Files.write(version.toPath(), "version=1001".getBytes(StandardCharsets.UTF_8));

        // The package type is a shared static, so it is set directly before the copy.
        MainActivityBase.m_eCurInstallPackageType = 1;
        assertTrue(MyUpdateDialog.BeginCopyRes(activity.getPackagePath(activity.getPackageName()), MainActivityBase.mStrSDCardResPath));
        // The package holds version=1000, as StartTest shows, yet the copy keeps the updater's
        // 1001.
        assertEquals("1001", ResourceCopy.GetDstVersion(MainActivityBase.mStrSDCardResPath));
    }

    /** A zip of the given entries, padded with a comment to exactly size bytes. */
    private static byte[] obb(int size, String... nameAndText) throws Exception {
        // The first pass, with an empty comment, measures the zip. For example, a 400-byte zip
        // with size 8192 gives a 7792-space comment, and the second pass returns exactly 8192
        // bytes. Entries larger than size give new char a negative length, which throws
        // NegativeArraySizeException.
        String comment = "";
        while (true) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            // Arguments come in name and text pairs.
            for (int i = 0; i < nameAndText.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameAndText[i]));
                zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.setComment(comment);
            zip.close();
            if (bytes.size() == size)
                return bytes.toByteArray();
            comment = new String(new char[size - bytes.size() + comment.length()]).replace('\0', ' ');
        }
    }

    @Test
    public void anObbInPlaceIsExtractedWithItsAssets() throws Exception {
        MainActivity activity = startGame();
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.tq.my.gp/main.1.com.tq.my.gp.obb");
        obb.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(obb);
        // Only the two entries under assets/ are checked, and they land in the resource folder
        // without that prefix.
        out.write(obb(8192, "assets/map/a.txt", "map a", "assets/ui/b.txt", "ui b", "other/c.txt", "c"));
        out.close();

        activity.mUpdateDialog.show();
        MyUpdateDialog.mUpdateDlg.SelectResGameAction();
        // The start goes on to the engine's update, which sets the bar to 100, so the bar is
        // read after each message rather than after a whole idle.
        ProgressBar bar = activity.mUpdateDialog.findViewById(com.tq.my.gp.R.id.regularprogressbar);
        // Tasks run one at a time so the bar is read between them. When the looper is idle, a 5 ms
        // sleep and clock step let background work post. The bar must reach 3 of 3, the zip's
        // entry count, within 20 seconds.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (bar.getMax() != 3 || bar.getProgress() != 3) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            } else {
                looper.runOneTask();
            }
        }
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Extraction is complete only once resource version 1 is marked as unzipped.
                return ResourceCopy.IsLastVersionUnzip(1, MainActivityBase.mStrSDCardResPath);
            }
        });
        assertEquals("map a", new String(Files.readAllBytes(new File(MainActivityBase.mStrSDCardResPath, "map/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("ui b", new String(Files.readAllBytes(new File(MainActivityBase.mStrSDCardResPath, "ui/b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutAnObbTheDownloadIsRefusedByTheLicenceCheck() throws Exception {
        MainActivity activity = startGame();
        activity.mUpdateDialog.show();
        MyUpdateDialog.mUpdateDlg.SelectResGameAction();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the started service queued for the getNextStartedService call below.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            }
        });
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services, so the downloader is created and started here
        // by hand.
        Robolectric.buildService(XAPKDownloaderService.class, service).create().startCommand(0, 1);

        AlertDialog dialog = latestAlert();
        assertEquals(activity.getString(com.tq.my.gp.R.string.download_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The refused download leaves resource version 1 not marked as unzipped.
        assertFalse(ResourceCopy.IsLastVersionUnzip(1, MainActivityBase.mStrSDCardResPath));
    }
}
