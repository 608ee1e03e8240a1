package com.tq.my;

import static org.junit.Assert.assertEquals;

import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GameHarness {

    @After
    public void tearDown() {
        ShareDialog.outcome = ShareDialog.Outcome.POST;
    }

    @Test
    public void theGamesShareReachesFacebookAndReportsBack() throws Exception {
        startGame();

        MyNdlhAPI.shareUrl("1", "https://game.test/invite?id=7");
        idleUntilEngineGot("nativeOnOpenShare(1)");
        assertEquals("Shared successfully", ShadowToast.getTextOfLatestToast());

        ShareDialog.outcome = ShareDialog.Outcome.CANCEL;
        MyNdlhAPI.shareUrl("1", "https://game.test/invite?id=7");
        idleUntilEngineGot("nativeOnOpenShare(0)");
        assertEquals("Sharing cancelled", ShadowToast.getTextOfLatestToast());
    }
}
