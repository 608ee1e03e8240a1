package com.nd.union.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnionToolTest {

    @Test
    public void jsonToBundleKeepsValueTypes() throws Exception {
        Bundle bundle = UnionTool.jsonToBundle(new JSONObject(
                "{\"s\":\"a\",\"b\":true,\"i\":3,\"l\":12345678901,\"d\":1.5,\"o\":{\"k\":1},\"n\":null}"));

        assertEquals("a", bundle.getString("s"));
        assertTrue(bundle.getBoolean("b"));
        assertEquals(3, bundle.getInt("i"));
        assertEquals(12345678901L, bundle.getLong("l"));
        assertEquals(1.5, bundle.getDouble("d"), 0);
        assertEquals("{\"k\":1}", bundle.getString("o"));
        assertFalse(bundle.containsKey("n"));
    }

    @Test
    public void jsonToBundleOfNullIsEmpty() {
        assertTrue(UnionTool.jsonToBundle(null).isEmpty());
    }

    @Test
    public void checkGoogleServiceAnswersWhetherPlayServicesAreInstalled() {
        Context context = RuntimeEnvironment.getApplication();
        final boolean[] answers = new boolean[2];
        UnionTool.checkGoogleService(context, new CheckGsCallback() {
            @Override
            public void onResult(boolean hasGoogleService) {
                answers[0] = hasGoogleService;
            }
        }, "test");

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(gms);
        UnionTool.checkGoogleService(context, new CheckGsCallback() {
            @Override
            public void onResult(boolean hasGoogleService) {
                answers[1] = hasGoogleService;
            }
        }, "test");

        assertFalse(answers[0]);
        assertTrue(answers[1]);
    }

    @Test
    public void readAssetsArrayOfMissingAssetIsNull() {
        assertNull(UnionTool.readAssetsArray(RuntimeEnvironment.getApplication(), "union.component.dat"));
    }

    @Test
    public void bundleToParamsStrJoinsPairsAndIsEmptyForNull() {
        Bundle bundle = new Bundle();
        bundle.putString("serverId", "7");
        assertEquals("serverId=7", UnionTool.bundleToParamsStr(bundle));
        assertEquals("", UnionTool.bundleToParamsStr(null));
    }
}
