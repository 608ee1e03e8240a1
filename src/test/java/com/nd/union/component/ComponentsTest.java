package com.nd.union.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.nd.union.TestChannel;
import com.nd.union.UnionCallback;
import com.nd.union.component.appsflyer.AppsflyerComponent;
import com.nd.union.component.crasheye.CrashEyeComponent;
import com.nd.union.component.fcm.FcmComponent;
import com.nd.union.component.fcm.MyFirebaseMessagingService;
import com.nd.union.component.googleappreview.GoogleAppReviewComponent;
import com.nd.union.model.UnionUserInfo;
import com.tq.my.gp.R;
import com.xsj.crasheye.Crasheye;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import server.UnionService;

/**
 * The components, put in place as the component list would (see TestChannel), and what their
 * messages reach.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Object[] result = new Object[2];

    @After
    public void noComponents() throws Exception {
        TestChannel.reset();
    }

    @Test
    public void reviewFlowNeedsPlayServicesAndEndsWithZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleAppReviewComponent review = new GoogleAppReviewComponent();
        review.sendMessage(activity, "launchReview", null, recorder());
        assertEquals(-2, result[0]);
        assertEquals(activity.getString(R.string.nduin_googleappreview_not_available), result[1]);

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        review.sendMessage(activity, "launchReview", null, recorder());
        assertEquals(0, result[0]);
    }

    @Test
    public void newFcmTokenIsUploadedThroughPostAsync() throws Exception {
        StubServer.start();
        TestChannel channel = new TestChannel();
        TestChannel.install(channel);
        TestChannel.useComponents(new FcmComponent());
        Bundle fcmParam = new Bundle();
        fcmParam.putString("appId", channel.getAppId());
        fcmParam.putInt("platformId", 1090);
        channel.sendMessage(app, "setFcmParam", fcmParam, null);

        final String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)).create().startCommand(0, 1);
        TestChannel.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UnionService.pushToken(token) != null;
            }
        });
        JsonObject device = UnionService.pushToken(token);
        assertEquals("1090001", device.get("appId").getAsString());
        assertEquals("1090", device.get("platformId").getAsString());
        assertEquals("com.tq.my.gp", device.get("packageName").getAsString());
    }

    @Test
    public void loginAndEventsReachAttributionAndCrashReports() throws Exception {
        TestChannel channel = new TestChannel();
        TestChannel.useComponents(new AppsflyerComponent(), new CrashEyeComponent());
        ComponentManager.getInstance().sendComponentMessage(app, "init");
        channel.loginUser = new UnionUserInfo();
        channel.loginUser.accountId = "acc-af";
        channel.login(app, recorder());
        Bundle params = new Bundle();
        params.putString("serverId", "s1");
        channel.trackEvent(app, "enter_game", params);
        Bundle breadcrumb = new Bundle();
        breadcrumb.putString("breadcrumb", "shop opened");
        channel.sendMessage(app, "leaveBreadcrumb", breadcrumb, null);

        assertEquals(0, result[0]);
        assertTrue(AppsFlyerLib.getInstance().received.contains("start"));
        assertTrue(AppsFlyerLib.getInstance().received.contains("setCustomerUserId acc-af"));
        assertTrue(AppsFlyerLib.getInstance().received.contains("logEvent enter_game {serverId=s1}"));
        assertTrue(Crasheye.received.contains("user acc-af"));
        assertTrue(Crasheye.received.contains("breadcrumb shop opened"));
    }

    private <T> UnionCallback<T> recorder() {
        result[0] = null;
        return new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                result[0] = code;
                result[1] = getMessage();
            }
        };
    }
}
