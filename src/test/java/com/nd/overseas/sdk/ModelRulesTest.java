package com.nd.overseas.sdk;

import android.content.Context;

import com.nd.overseas.third.share.ShareError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void appInfoIsInvalidWithoutPositiveIdAndKey() {
        NdAppInfo info = new NdAppInfo();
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
        assertEquals("Sharing failed (error -7).", ShareError.getErrorDesc(context, -7));
    }
}
