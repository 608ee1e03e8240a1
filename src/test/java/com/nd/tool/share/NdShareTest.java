package com.nd.tool.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.share.widget.ShareDialog;
import com.nd.tool.share.model.Share;
import com.nd.tool.share.model.ShareError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NdShareTest {

    /** Forwards activity results to NdShare, as the game's activity does. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            NdShare.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private HostActivity host;
    private final StringBuilder outcome = new StringBuilder();
    private final ShareCallback callback = new ShareCallback() {
        @Override
        public void onSuccess() {
            outcome.append("success;");
        }

        @Override
        public void onCancel() {
            outcome.append("cancel;");
        }

        @Override
        public void onTerminate() {
            outcome.append("terminate;");
        }

        @Override
        public void onError(int errorCode) {
            outcome.append("error ").append(errorCode).append(";");
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        NdShare.init(host);
    }

    @After
    public void tearDown() {
        ShareDialog.outcome = ShareDialog.Outcome.POST;
    }

    private String shareOnFacebook(ShareDialog.Outcome userAction) {
        ShareDialog.outcome = userAction;
        NdShare.shareURL(host, Share.FACEBOOK, "title", "desc", Uri.EMPTY,
                "https://game.test/invite?id=7", callback);
        shadowOf(Looper.getMainLooper()).idle();
        return outcome.toString();
    }

    @Test
    public void postedShareReachesOnSuccess() {
        assertEquals("success;", shareOnFacebook(ShareDialog.Outcome.POST));
    }

    @Test
    public void cancelledShareReachesOnCancel() {
        assertEquals("cancel;", shareOnFacebook(ShareDialog.Outcome.CANCEL));
    }

    @Test
    public void failedShareReachesOnErrorWithCode() {
        assertEquals("error -20007;", shareOnFacebook(ShareDialog.Outcome.ERROR));
    }

    @Test
    public void gameCodeOneIsFacebook() {
        assertSame(Share.FACEBOOK, Share.getShare(1));
    }

    @Test
    public void unknownPlatformCodeTerminatesShare() {
        NdShare.shareURL(host, Share.getShare(99), "", "", Uri.EMPTY, "https://game.test/", callback);
        assertEquals("terminate;", outcome.toString());
    }

    @Test
    public void errorDescIsTheCodesTextOrGenericWithCode() {
        assertEquals("Sharing failed.", ShareError.getErrorDesc(host, -20007));
        assertEquals("Sharing failed (error -1).", ShareError.getErrorDesc(host, -1));
    }
}
