package com.nd.overseas.sdk;

import android.content.Context;

import com.nd.overseas.platform.config.PlatformInfo;
import com.nd.overseas.platform.config.PlatformInfoLoader;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.share.ShareError;
import com.nd.overseas.third.share.entity.Share;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
    public void guestBindPolicyFollowsTheBindAlert() {
        NdAppInfo info = new NdAppInfo();
        assertEquals(BindPolicy.NONE, info.getPlatformBindPolicy(null));
        info.setShowBindEmailAlert(true);
        assertEquals(BindPolicy.ALERT, info.getPlatformBindPolicy(null));
        assertEquals(BindPolicy.NONE, info.getPlatformBindPolicy(Platform.VTC));
    }

    @Test
    public void defaultThirdLoginList() {
        NdAppInfo info = new NdAppInfo();
        assertTrue(info.isDefaultThirdLoginEmpty());
        info.addDefaultThirdLoginList(Platform.GOOGLE, Platform.FACEBOOK);
        assertEquals(Arrays.asList(Platform.GOOGLE, Platform.FACEBOOK), info.getDefaultThirdLoginList());
        info.setAllDefaultThirdLoginList();
        assertEquals(Platform.values().length - 1, info.getDefaultThirdLoginList().size());
        assertFalse(info.getDefaultThirdLoginList().contains(Platform.NONE));
        info.getDefaultThirdLoginList().remove(Platform.VTC);
        assertFalse(info.getDefaultThirdLoginList().contains(Platform.VTC));
    }

    @Test
    public void platformByCode() {
        for (Platform platform : Platform.values()) {
            assertEquals(platform, Platform.getPlatform(platform.getCode()));
        }
        assertNull(Platform.getPlatform(-1));
    }

    @Test
    public void userPlatformJsonAndClear() throws Exception {
        NdUserInfo user = new NdUserInfo();
        user.setUin("10001");
        user.setUserName("player@example.com");
        user.setGuest(true);
        user.setThirdPlatformType(Platform.GOOGLE.getCode());
        user.getThirdAccountList().put(Platform.GOOGLE, "Player");
        assertEquals(Platform.GOOGLE, user.getPlatform());

        JSONObject json = user.toJson();
        assertEquals("10001", json.getString("uin"));
        assertEquals("player@example.com", json.getString("userName"));
        assertTrue(json.getBoolean("isGuest"));
        assertEquals(Platform.GOOGLE.getCode(), json.getInt("thirdPlatformType"));
        assertFalse(json.has("email"));

        user.clear();
        assertNull(user.getUin());
        assertFalse(user.isGuest());
        assertEquals(Platform.NONE, user.getPlatform());
        assertTrue(user.getThirdAccountList().isEmpty());
    }

    @Test
    public void shareErrorTexts() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Sharing failed.", ShareError.getErrorDesc(context, -10004));
        assertEquals("This kind of sharing is not supported.", ShareError.getErrorDesc(context, -10005));
        assertEquals("Sharing failed (error -7).", ShareError.getErrorDesc(context, -7));
    }

    @Test
    public void platformConfigNamesTheTreesPlugIns() {
        Context context = RuntimeEnvironment.getApplication();
        Res.init(context);
        PlatformInfo info = PlatformInfoLoader.loadPlatformInfo(context);
        assertEquals(Platform.FACEBOOK, info.getLoginPlatforms().get(0).getPlatform());
        assertEquals("com.nd.third.facebook.FacebookLogin", info.getLoginPlatforms().get(0).getClassName());
        assertEquals(Platform.GOOGLE, info.getLoginPlatforms().get(1).getPlatform());
        assertEquals("com.nd.third.google.GoogleLogin", info.getLoginPlatforms().get(1).getClassName());
        assertEquals(Share.FACEBOOK, info.getSharePlatforms().get(0).getShare());
        assertEquals("com.nd.third.facebook.internal.FacebookShare", info.getSharePlatforms().get(0).getClassName());
        assertEquals(Share.WHATSAPP, info.getSharePlatforms().get(1).getShare());
        assertEquals("com.nd.overseas.third.share.more.WhatsAppShare", info.getSharePlatforms().get(1).getClassName());
    }
}
