/*
 * Robolectric tests of the share entry points: an unknown platform code, the text for an unknown
 * error code, and a full-size image shared to Facebook. Every outcome reaches one ShareCallback
 * that appends a token per call, so each test compares a single string. The image test runs as API
 * 30 and checks that the Intent starting NdFacebookActivity fits the binder's buffer. It then runs
 * that activity until the callback fires.
 */
package com.nd.tool.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;

import com.nd.tool.share.facebook.internal.FacebookInternalShare;
import com.nd.tool.share.facebook.internal.NdFacebookActivity;
import com.nd.tool.share.model.Share;
import com.nd.tool.share.model.ShareError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // Code 99 ends the share with onTerminate alone, with neither an error nor a cancel.
        NdShare.shareURL(host, Share.getShare(99), "", "", Uri.EMPTY, "https://game.test/", callback);
        assertEquals("terminate;", outcome.toString());
    }

    @Test
    public void errorDescOfAnUnknownCodeIsGenericWithTheCode() {
        assertEquals("Sharing failed (error -1).", ShareError.getErrorDesc(host, -1));
    }

    /** Below API 31 a photo goes to Facebook through NdFacebookActivity's start. */
    @Test
    public void aCameraPhotoIsSharedBelowApi31() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set by reflection for this test only; the finally block puts the real value
        // back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            FacebookInternalShare facebook = new FacebookInternalShare();
            facebook.init(host);
            // 3264 × 2448 is 7,990,272 pixels, about 32 million bytes as ARGB_8888, so the Intent
            // can fit only if the pixels do not travel in it.
            int[] pixels = new int[3264 * 2448];
            // Noise with a fixed seed barely compresses, so a small Intent cannot come from
            // squeezing the image, and every run draws the same pixels.
            Random grain = new Random(7);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xff000000 | grain.nextInt(0x1000000);
            }
            facebook.shareImage(host, Bitmap.createBitmap(pixels, 3264, 2448, Bitmap.Config.ARGB_8888),
                    callback);
            Intent started = shadowOf(host).getNextStartedActivity();
            // what starting the activity sends through the binder, whose buffer is 1 MB
            Parcel sent = Parcel.obtain();
            started.writeToParcel(sent, 0);
            assertTrue(sent.dataSize() + " bytes", sent.dataSize() < 1024 * 1024);
            sent.recycle();
            Robolectric.buildActivity(NdFacebookActivity.class, started).setup();
            // The one-second idle lets delayed work posted by the activity run; the plain idle
            // then runs whatever that work posted.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertEquals("success;", outcome.toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
