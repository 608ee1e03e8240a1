/*
 * Robolectric checks on three model rules. NdAppInfo counts as invalid unless it has both a
 * positive app id and a key. ShareError builds a generic message for an unlisted code.
 * BitmapUtils.compressImage returns a usable bitmap even when a noisy picture cannot reach the
 * size target.
 */
package com.nd.overseas.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.overseas.third.share.ShareError;
import com.nd.overseas.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void appInfoIsInvalidWithoutPositiveIdAndKey() {
        NdAppInfo info = new NdAppInfo();
        // Trace: empty gives invalid; id 1090 alone gives invalid; id and key give valid; setting
        // the id back to 0 gives invalid again.
        assertTrue(info.invalid());
        info.setAppId(1090);
        assertTrue(info.invalid());
        info.setAppKey("key");
        assertFalse(info.invalid());
        info.setAppId(0);
        assertTrue(info.invalid());
    }

    @Test
    public void shareErrorOfAnUnknownCodeIsGenericWithTheCode() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected text carries the code itself, here -7.
        assertEquals("Sharing failed (error -7).", ShareError.getErrorDesc(context, -7));
    }

    @Test
    public void compressingADetailedPictureStopsAtQualityZero() {
        // a photo-like 400x400 picture whose JPEG at quality 0 is still above 5 KB
        int[] pixels = new int[400 * 400];
        // The fixed seed 7 gives the same noise on every run, so the result against the size
        // target is reproducible.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced opaque and each pixel gets random RGB, which keeps the JPEG large.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap picture = Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
        Bitmap compressed = BitmapUtils.compressImage(RuntimeEnvironment.getApplication(), picture, 5);
        // The call returns, and the width stays at 400.
        assertEquals(400, compressed.getWidth());
    }
}
