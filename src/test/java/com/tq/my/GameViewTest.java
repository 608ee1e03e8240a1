package com.tq.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;

import com.tq.base.Media;
import com.tq.base.PermissionHelper;
import com.tq.base.VideoManager;
import com.tq.edit.Cocos2dxEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest extends GameHarness {

    private static Cocos2dxEditText openEdit(MainActivity activity, int maxLength, int mode) {
        Cocos2dxEditText edit = activity.mGameView.getCocos2dxEditText();
        edit.OpenEdit(40f, 10, 10, 200, 20, "", maxLength, "", mode);
        edit.OnEditMove(10, 10, 200, 40);
        return edit;
    }

    @Test
    public void typedTextReachesTheEngine() throws Exception {
        MainActivity activity = startGame();

        Cocos2dxEditText edit = openEdit(activity, 0, 0);
        edit.append("hi");
        edit.append("~");
        edit.append("!");
        assertEquals("hi!", edit.getText().toString());
        assertTrue(engineCalls().contains("insertText(hi!,0)"));
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(engineCalls().contains("insertText(hi!,1)"));

        edit = openEdit(activity, 0, 0x20);
        edit.append("1234567");
        assertEquals("1,234,567", edit.getText().toString());
        assertTrue(engineCalls().contains("insertText(1,234,567,0)"));

        edit = openEdit(activity, 4, 0);
        edit.setText("abcdef");
        assertEquals("abcd", edit.getText().toString());
    }

    @Test
    public void videoEventsReachTheEngine() throws Exception {
        MainActivity activity = startGame();

        VideoManager.playVideo(new File(activity.getCacheDir(), "intro.mp4").getPath(), 0);
        idleUntilEngineGot("OnPlayVideoEvent(0)");
        assertEquals(View.GONE, activity.mGameView.getVisibility());

        VideoManager.mFgBtnExit.performClick();
        idleUntilEngineGot("OnPlayVideoEvent(2)");
        // The engine answers the skip by hiding the video.
        ShadowLog.reset();
        VideoManager.hideVideoView();
        idleUntilEngineGot("OnPlayVideoEvent(3)");
        assertEquals(View.VISIBLE, activity.mGameView.getVisibility());
    }

    @Test
    public void voiceIsRecordedOnceTheMicrophoneIsGranted() throws Exception {
        MainActivity activity = startGame();
        final Media media = new Media();
        final String path = new File(activity.getCacheDir(), "voice").getPath();
        final boolean[] recorded = {false};

        PermissionHelper.runOnPermissionGranted(activity, new Runnable() {
            @Override
            public void run() {
                recorded[0] = media.startRecord(path);
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        }, Manifest.permission.RECORD_AUDIO);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorded[0];
            }
        });
        media.stopRecord();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path + ".amr"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        media.playRecord(path + ".amr");
        final android.media.MediaPlayer player = playerOf(media);
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
            }
        });
    }

    private static android.media.MediaPlayer playerOf(Media media) throws Exception {
        java.lang.reflect.Field field = Media.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (android.media.MediaPlayer) field.get(media);
    }

    @Test
    public void deniedPermissionsRunTheDeniedPath() throws Exception {
        MainActivity activity = startGame();
        final boolean[] denied = {false};
        PermissionHelper.runOnPermissionGranted(activity, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                denied[0] = true;
            }
        }, Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(denied[0]);
    }

    @Test
    public void backKeyAsksThenKillsTheGame() throws Exception {
        MainActivity activity = startGame();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = latestAlert();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartTest.idleUntilKilled(activity);
    }
}
