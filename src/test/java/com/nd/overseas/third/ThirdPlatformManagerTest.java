package com.nd.overseas.third;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdLoginManager;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.entity.Share;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformManagerTest {

    /** Forwards activity results to ThirdPlatformManager, as SdkManager.onActivityResult does. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            ThirdPlatformManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private HostActivity host;
    private final StringBuilder outcome = new StringBuilder();
    private String loginJson;

    private final ThirdLoginCallback loginCallback = new ThirdLoginCallback() {
        @Override
        public void onSuccess(String json) {
            loginJson = json;
            outcome.append("success;");
        }

        @Override
        public void onCancel() {
            outcome.append("cancel;");
        }

        @Override
        public void onError(int code, String detailCode, String message) {
            outcome.append("error ").append(code).append(" ").append(detailCode).append(" ").append(message).append(";");
        }
    };

    private final ThirdShareCallback shareCallback = new ThirdShareCallback() {
        @Override
        public void onSuccess() {
            outcome.append("success;");
        }

        @Override
        public void onCancel() {
            outcome.append("cancel;");
        }

        @Override
        public void onError(int errorCode, String requestCode, String errMsg) {
            outcome.append("error ").append(errorCode).append(";");
        }

        @Override
        public void onTerminate() {
            outcome.append("terminate;");
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // the device has Play services
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(host.getPackageManager()).installPackage(playServices);
        // SdkManager.initSdk initialises Res before the plug-ins
        Res.init(host);
        ThirdPlatformManager.init(host);
    }

    @After
    public void tearDown() {
        LoginManager.userId = null;
        LoginManager.error = null;
        SignInHubActivity.accountId = null;
        SignInHubActivity.failure = 0;
    }

    private String loginWith(Platform platform) {
        ThirdPlatformManager.login(host, platform, loginCallback);
        shadowOf(Looper.getMainLooper()).idle();
        return outcome.toString();
    }

    /** Runs the activity the host started for a result and returns its result, as Android does. */
    private void runStartedActivity() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity child = Robolectric.buildActivity(type, started.intent).setup().get();
        shadowOf(host).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void loginPlatformsComeFromThePlatformTable() {
        List<Platform> platforms = new ArrayList<Platform>();
        for (ThirdPlatformEntry entry : ThirdLoginManager.getRegisteredPlatforms()) {
            platforms.add(entry.getPlatform());
        }
        assertEquals(Arrays.asList(Platform.FACEBOOK, Platform.GOOGLE), platforms);
    }

    @Test
    public void facebookLoginHandsOnTheAccountJson() throws Exception {
        LoginManager.userId = "1001";
        LoginManager.userName = "Ann \"A\"";
        assertEquals("success;", loginWith(Platform.FACEBOOK));
        JSONObject json = new JSONObject(loginJson);
        assertEquals("facebook-app-id", json.getString("appId"));
        assertEquals("stand-in-token:1001", json.getString("accessToken"));
        assertEquals("1001", json.getString("openId"));
        assertEquals("Ann \"A\"", json.getString("name"));
        assertEquals("https://graph.facebook.com/1001/picture?type=large", json.getString("userPic"));
    }

    @Test
    public void facebookLoginBackedOutIsCancel() {
        assertEquals("cancel;", loginWith(Platform.FACEBOOK));
    }

    @Test
    public void facebookLoginFailureIsError10006WithItsMessage() {
        LoginManager.error = "app not set up";
        assertEquals("error -10006 null app not set up;", loginWith(Platform.FACEBOOK));
    }

    @Test
    public void googleLoginHandsOnTheAccountJson() throws Exception {
        SignInHubActivity.accountId = "g-77";
        loginWith(Platform.GOOGLE);
        runStartedActivity();
        assertEquals("success;", outcome.toString());
        JSONObject json = new JSONObject(loginJson);
        assertEquals("google-app-id", json.getString("appId"));
        assertEquals("stand-in-id-token:g-77", json.getString("idToken"));
        assertEquals("g-77", json.getString("openId"));
    }

    @Test
    public void googleFailureCodeIsReportedWithItsMessage() throws Exception {
        SignInHubActivity.failure = CommonStatusCodes.NETWORK_ERROR;
        loginWith(Platform.GOOGLE);
        runStartedActivity();
        assertEquals("error -10012 7 " + host.getString(Res.string.nd_author_google_network_error) + ";",
                outcome.toString());
    }

    @Test
    public void facebookShareOfALinkSucceedsAndOfTextIsUnsupported() {
        ThirdPlatformManager.shareWithImage(host, Share.FACEBOOK, "come and play", "Invite", null,
                "https://game.test/invite?id=7", shareCallback);
        shadowOf(Looper.getMainLooper()).idle();
        ThirdPlatformManager.shareContent(host, Share.FACEBOOK, "come and play", shareCallback);
        assertEquals("success;error -10005;", outcome.toString());
    }

    @Test
    public void whatsAppShareSucceedsWhenTheAppIsInstalled() throws Exception {
        ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(picker, filter);

        ThirdPlatformManager.shareWithImage(host, Share.WHATSAPP, "come and play", "Invite", null,
                "https://game.test/invite?id=7", shareCallback);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.whatsapp", started.intent.getPackage());
        assertEquals("come and play\nhttps://game.test/invite?id=7", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("success;", outcome.toString());
    }

    @Test
    public void whatsAppShareWithoutTheAppIsUnsupported() {
        ThirdPlatformManager.shareImageOnly(host, Share.WHATSAPP, Uri.parse("content://game.test/shot.png"), shareCallback);
        assertEquals("error -10005;", outcome.toString());
    }
}
