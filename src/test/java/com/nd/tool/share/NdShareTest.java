package com.nd.tool.share;

import android.app.Activity;
import android.net.Uri;

import com.nd.tool.share.model.Share;
import com.nd.tool.share.model.ShareError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NdShareTest {

    private Activity host;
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
        host = Robolectric.buildActivity(Activity.class).setup().get();
        NdShare.init(host);
    }

    @Test
    public void unknownPlatformCodeTerminatesShare() {
        NdShare.shareURL(host, Share.getShare(99), "", "", Uri.EMPTY, "https://game.test/", callback);
        assertEquals("terminate;", outcome.toString());
    }

    @Test
    public void errorDescOfAnUnknownCodeIsGenericWithTheCode() {
        assertEquals("Sharing failed (error -1).", ShareError.getErrorDesc(host, -1));
    }
}
