/*
 * Drives ThirdPlatformManager logins for Facebook and Google inside a HostActivity that forwards
 * activity results to it. Static fields on LoginManager and SignInHubActivity are set before a
 * login to choose its outcome and are cleared after each test. ThirdLoginCallback appends each
 * outcome to a shared StringBuilder, which tests compare as a string. Setup must install the Play
 * services package and call Res.init before ThirdPlatformManager.init. For Google,
 * runStartedActivity must run the sign-in activity and return its result before the callback
 * fires.
 */
package com.nd.overseas.third;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
            // The Google test depends on this path: its result arrives through receiveResult into
            // this method.
            ThirdPlatformManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private HostActivity host;
    /**
     * Each callback appends one entry ending in ';', so a repeated callback would show up as a
     * second entry.
     */
    private final StringBuilder outcome = new StringBuilder();

    private final ThirdLoginCallback loginCallback = new ThirdLoginCallback() {
        @Override
        public void onSuccess(String json) {
            outcome.append("success;");
        }

        @Override
        public void onCancel() {
            outcome.append("cancel;");
        }

        @Override
        public void onError(int code, String detailCode, String message) {
            // The format is "error <code> <detailCode> <message>;", and a null detailCode prints
            // as "null".
            outcome.append("error ").append(code).append(" ").append(detailCode).append(" ").append(message).append(";");
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // the device has Play services
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing this package makes Play services appear present on the device.
        shadowOf(host.getPackageManager()).installPackage(playServices);
        // SdkManager.initSdk initialises Res before the plug-ins
        Res.init(host);
        ThirdPlatformManager.init(host);
    }

    @After
    public void tearDown() {
        // These static fields outlive the test, so they are reset to keep one test's configured
        // failure from reaching the next.
        LoginManager.userId = null;
        LoginManager.error = null;
        SignInHubActivity.accountId = null;
        SignInHubActivity.failure = 0;
    }

    private String loginWith(Platform platform) {
        ThirdPlatformManager.login(host, platform, loginCallback);
        // This runs the posted work and returns the outcome so far. For Google it is still empty,
        // because the sign-in activity has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome.toString();
    }

    /** Runs the activity the host started for a result and returns its result, as Android does. */
    private void runStartedActivity() throws Exception {
        // This takes the intent the host started for a result. If nothing was started, started is
        // null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the child through its lifecycle, where it sets its result code and intent.
        Activity child = Robolectric.buildActivity(type, started.intent).setup().get();
        // receiveResult delivers that result to HostActivity.onActivityResult, as Android would on
        // return.
        shadowOf(host).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void loginPlatformsComeFromThePlatformTable() {
        List<Platform> platforms = new ArrayList<Platform>();
        for (ThirdPlatformEntry entry : ThirdLoginManager.getRegisteredPlatforms()) {
            platforms.add(entry.getPlatform());
        }
        // The platforms must come back in registration order, Facebook before Google.
        assertEquals(Arrays.asList(Platform.FACEBOOK, Platform.GOOGLE), platforms);
    }


    @Test
    public void facebookLoginBackedOutIsCancel() {
        // With neither userId nor error set, the Facebook login ends as a cancel.
        assertEquals("cancel;", loginWith(Platform.FACEBOOK));
    }

    @Test
    public void facebookLoginFailureIsError10006WithItsMessage() {
        LoginManager.error = "app not set up";
        // The error comes back as -10006 with a null detailCode, and the message is passed through
        // unchanged.
        assertEquals("error -10006 null app not set up;", loginWith(Platform.FACEBOOK));
    }


    @Test
    public void googleFailureCodeIsReportedWithItsMessage() throws Exception {
        // NETWORK_ERROR is 7 in CommonStatusCodes, so the expected detailCode is "7" and the
        // message is the network-error string resource.
        SignInHubActivity.failure = CommonStatusCodes.NETWORK_ERROR;
        loginWith(Platform.GOOGLE);
        runStartedActivity();
        assertEquals("error -10012 7 " + host.getString(Res.string.nd_author_google_network_error) + ";",
                outcome.toString());
    }



}
