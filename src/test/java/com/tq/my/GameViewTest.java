/*
 * Robolectric tests that drive the game's Android side and check what reaches the engine: text
 * typed into the in-game edit box, video playback events, microphone permission followed by voice
 * recording and playback, the denied-permission path, and the back-key exit dialog. Each test
 * starts the game through the inherited harness, then reads the recorded engine calls or waits on
 * them. Several tests wait on background work with the harness's idle helpers rather than
 * asserting straight away.
 */
package com.tq.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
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
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest extends GameHarness {

    /**
     * Opens a fresh edit box and moves it into place; only the length limit and mode vary between
     * cases. The test opens it with a maxLength of 0 and then appends freely, so 0 is expected to
     * mean no limit.
     */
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
        // Appending piece by piece, with "~" expected to be dropped, so the box holds "hi!" and
        // the engine got it with 0 as the second argument.
        edit.append("hi");
        edit.append("~");
        edit.append("!");
        assertEquals("hi!", edit.getText().toString());
        assertTrue(engineCalls().contains("insertText(hi!,0)"));
        // Pressing Done is expected to resend the same text with 1 as the second argument.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(engineCalls().contains("insertText(hi!,1)"));

        edit = openEdit(activity, 0, 0x20);
        // In mode 0x20 the digits are expected to come back grouped with commas, and the engine
        // receives the grouped form.
        edit.append("1234567");
        assertEquals("1,234,567", edit.getText().toString());
        assertTrue(engineCalls().contains("insertText(1,234,567,0)"));

        edit = openEdit(activity, 4, 0);
        // With a limit of 4, the six characters are cut to the first four.
        edit.setText("abcdef");
        assertEquals("abcd", edit.getText().toString());

        // multi-line: the keyboard replaces its composing word with a longer one
        edit = openEdit(activity, 0, 0x10);
        edit.setText("hi wor end");
        edit.getText().replace(3, 6, "world");
        assertEquals("hi world end", edit.getText().toString());
        // Replacing the 3 characters at 3..6 with the 5-character "world" should leave the cursor
        // at 3 + 5 = 8, right after the new word.
        assertEquals(8, edit.getSelectionStart());
    }

    @Test
    public void videoEventsReachTheEngine() throws Exception {
        MainActivity activity = startGame();

        String intro = new File(activity.getCacheDir(), "intro.mp4").getPath();
        // Mode 0 is expected to report event 0 on start and hide the game view behind the video.
        VideoManager.playVideo(intro, 0);
        idleUntilEngineGot("OnPlayVideoEvent(0)");
        assertEquals(View.GONE, activity.mGameView.getVisibility());

        // Tapping the exit button is expected to report event 2 only; the video stays up until
        // hideVideoView is called.
        VideoManager.mFgBtnExit.performClick();
        idleUntilEngineGot("OnPlayVideoEvent(2)");
        // The engine answers the skip by hiding the video.
        ShadowLog.reset();
        VideoManager.hideVideoView();
        idleUntilEngineGot("OnPlayVideoEvent(3)");
        // Hiding the video brings the game view back and reports event 3.
        assertEquals(View.VISIBLE, activity.mGameView.getVisibility());

        // a looping video plays again when it ends, and the engine hears of no end
        ShadowLog.reset();
        VideoManager.playVideo(intro, 2);
        idleUntilEngineGot("OnPlayVideoEvent(0)");
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; 1000 ms
        // sets the clip length used by the idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intro), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the view's player (the view's stand-in plays none)
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(intro);
        // Gives this player the video view's completion listener, so its end runs the game's own
        // handler.
        player.setOnCompletionListener(shadowOf(VideoManager.mFgVideoView).getOnCompletionListener());
        player.prepare();
        player.start();
        // Advancing the clock by the full 1000 ms makes the clip reach its end. In mode 2 the
        // handler is expected to restart it rather than report event 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertFalse(engineCalls().contains("OnPlayVideoEvent(3)"));
    }

    @Test
    public void voiceIsRecordedOnceTheMicrophoneIsGranted() throws Exception {
        MainActivity activity = startGame();
        final Media media = new Media();
        final String path = new File(activity.getCacheDir(), "voice").getPath();
        // A one-element array lets the anonymous Runnable set the flag, since captured locals must
        // be effectively final.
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
        // The helper must have asked for the microphone before anything is granted.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Grants the permission in the shadow first, then delivers the result by hand, just as the
        // system would after the prompt.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits until startRecord has run on the granted path and returned true.
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorded[0];
            }
        });
        media.stopRecord();
        // Playback reads the ".amr" file, so the recording is expected to be saved at the path
        // with that suffix.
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

    /**
     * Reads Media's private "mediaPlayer" field by reflection; renaming that field makes this
     * throw NoSuchFieldException.
     */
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
        // No grant is made here, so the result carries PERMISSION_DENIED alone.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        // Idles the main looper so any work the result queued has run before the flag is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(denied[0]);
    }

    @Test
    public void backKeyAsksThenKillsTheGame() throws Exception {
        MainActivity activity = startGame();
        // Back is expected to raise a confirmation dialog rather than exit straight away.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = latestAlert();
        // Confirming is expected to end the game; the wait below fails if it never does.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartTest.idleUntilKilled(activity);
    }
}
