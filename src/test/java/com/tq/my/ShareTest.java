/*
 * Tests Facebook sharing from both sides: first the account SDK's own share, with the game's
 * static callback cleared, then the game's shareUrl under each scripted dialog outcome. Each
 * outcome must yield exactly one engine call and exactly one toast with the matching text. The
 * outcome is a static field on the dialog, so tearDown puts it back to POST for later tests.
 */
package com.tq.my;

import static org.junit.Assert.assertEquals;

import com.facebook.share.widget.ShareDialog;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.share.entity.Share;
import com.nd.tool.share.facebook.internal.FacebookInternalShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GameHarness {

    @After
    public void tearDown() {
        // The outcome is static and would otherwise leak into the next test.
        ShareDialog.outcome = ShareDialog.Outcome.POST;
    }

    /** Shares as the game does; the engine and the player hear of it once. */
    private static void share(ShareDialog.Outcome userAction, String engineCall, String toast) throws Exception {
        // Counts are taken before sharing, so the checks below demand exactly one new engine call
        // and one new toast. A repeated report would fail them.
        ShareDialog.outcome = userAction;
        int calls = Collections.frequency(engineCalls(), engineCall);
        int toasts = ShadowToast.shownToastCount();
        MyNdlhAPI.shareUrl("1", "https://game.test/invite?id=7");
        idleUntilEngineGot(engineCall);
        assertEquals(calls + 1, Collections.frequency(engineCalls(), engineCall));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGamesShareReachesFacebookAndReportsBackOnce() throws Exception {
        MainActivity activity = startGame();
        // the account SDK's own share before the game has shared: only its listener answers
        Field gameShare = FacebookInternalShare.class.getDeclaredField("mShareCallback");
        gameShare.setAccessible(true);
        gameShare.set(null, null);
        final List<Integer> codes = new ArrayList<Integer>();
        SdkManager.getInstance().shareWithImage(activity, Share.FACEBOOK, "come and play", "Invite", null,
                "https://game.test/invite", new NdCallbackListener<String>() {
                    @Override
                    public void callback(int statusCode, String data) {
                        codes.add(statusCode);
                    }
                });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !codes.isEmpty();
            }
        });
        // Exactly one callback, with status 0, is expected.
        assertEquals(Collections.singletonList(0), codes);

        share(ShareDialog.Outcome.POST, "nativeOnOpenShare(1)", "Shared successfully");
        // Cancel and error both send 0 to the engine; only the toast text tells them apart.
        share(ShareDialog.Outcome.CANCEL, "nativeOnOpenShare(0)", "Sharing cancelled");
        share(ShareDialog.Outcome.ERROR, "nativeOnOpenShare(0)", "Sharing failed.");
    }
}
