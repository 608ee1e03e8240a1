/*
 * Exercises the account SDK end to end under Robolectric. Every test calls init after setUp has
 * run StubServer.start, then drives the SDK's dialogs by clicking views and list rows and waits on
 * listener results. The helpers connect these steps: waitFor alternates main-looper idles with
 * short real sleeps so requests on other threads can finish, await waits for a Result's first
 * call, top reads LoadingIndicator's current dialog, and pick clicks list rows at least 510 ms
 * apart. Static fields such as LoginManager.userId, SignInHubActivity.accountId,
 * ShareDialog.outcome and AccountService.guestPay choose what the next third-party or server step
 * gives back. tearDown resets them and closes any dialogs left over.
 */
package com.nd.overseas;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.nd.overseas.api.AccountApi;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.AccountBindDialog;
import com.nd.overseas.mvp.view.AccountLoginDialog;
import com.nd.overseas.mvp.view.AccountRegisterDialog;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.mvp.view.ThirdPartyBindDialog;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.ExtendLoginCallback;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdProductDetail;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnRegisterListener;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.NdPaySdk;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.tool.share.IShare;
import com.nd.tool.share.NdShare;
import com.nd.tool.share.facebook.internal.FacebookInternalShare;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountService;
import server.StubServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.time.Duration;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account SDK's jobs through NdOverseasSdk, as a game uses it, against the account server
 * stand-in and the Facebook, Google and billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NdOverseasSdkTest {

    /** The game's activity: it hands its activity results to the SDK. */
    public static class GameActivity extends Activity {
        /**
         * runStartedActivity hands results back to this activity, so the forward is how a Google
         * sign-in result reaches the SDK.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            NdOverseasSdk.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** What a listener got, last call in code and data. */
    static class Result<T> extends NdCallbackListener<T> {
        /**
         * codes keeps every call, so a test can check that a listener fired only once. code stays
         * null until the first call, which is what await polls.
         */
        final List<Integer> codes = new ArrayList<Integer>();
        Integer code;
        T data;

        @Override
        public void callback(int statusCode, T data) {
            codes.add(statusCode);
            this.code = statusCode;
            this.data = data;
        }
    }

    private GameActivity activity;
    private NdAppInfo appInfo;
    /**
     * Static, so the gap between clicks also holds from the last pick of one test to the first of
     * the next.
     */
    private static long lastPick;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Installing a package named com.google.android.gms makes the device report Google Play
        // services as present.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        // Each test is another device: the server keeps the guests it made.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android" + System.nanoTime());
        appInfo = new NdAppInfo();
        appInfo.setAppId(1090001);
        appInfo.setAppKey("tqmygp-nd-appkey");
        // Third-party and guest login are shown. Tests that need more options change appInfo
        // before calling init.
        appInfo.setShowThirdLogin(true);
        appInfo.setShowGuestLogin(true);
    }

    @After
    public void tearDown() {
        // The dialogs are static: none may outlive the test's activity.
        LoadingIndicator.closeAll();
        LoadingIndicator.hideLoading();
        // These statics are set by some tests; resetting them keeps one test's Facebook user,
        // Google account, share outcome or guest-pay setting out of the next.
        LoginManager.userId = null;
        SignInHubActivity.accountId = null;
        ShareDialog.outcome = ShareDialog.Outcome.POST;
        AccountService.guestPay = true;
        NdPaySdk.onDestroy();
    }

    // ---- helpers ----

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 20 s of real time, idling the main looper before each check and sleeping 5
     * ms between checks. The sleep lets work on other threads finish, and the idle runs whatever
     * those threads posted back. A timeout fails with "timed out".
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Returns at the listener's first call; later calls may still change code and data.
     */
    static <T> Result<T> await(final Result<T> result) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.code != null;
            }
        });
        return result;
    }

    /**
     * Waits until the SDK's current dialog is an instance of type, since screens change only after
     * requests complete.
     */
    private void waitForTop(final Class<? extends BaseDialog> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(LoadingIndicator.getCurrentDialog());
            }
        });
    }

    /**
     * Each call inits again with this test's appInfo, so appInfo changes made before it take
     * effect. Any code other than 0 fails the test.
     */
    private void init() throws Exception {
        Result<Void> result = new Result<Void>();
        SdkManager.getInstance().init(activity, appInfo, result);
        // the handshake starts 500 ms after init
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, (int) await(result).code);
    }

    /**
     * Logs in as a guest through the public API and fails unless the listener gets 0.
     */
    private NdUserInfo guestLogin() throws Exception {
        Result<NdUserInfo> result = new Result<NdUserInfo>();
        NdOverseasSdk.guestLogin(activity, result);
        assertEquals(0, (int) await(result).code);
        return result.data;
    }

    /**
     * The SDK's current dialog, or null when none is open.
     */
    private static BaseDialog top() {
        return LoadingIndicator.getCurrentDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The idle runs the work the click posts before the test looks at the screen again.
        idle();
    }

    private static void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    /**
     * Platform-list rows show nd_tv_platform_name; login-history rows have only nd_tv_account.
     */
    private static String rowText(View row) {
        View name = row.findViewById(Res.id.nd_tv_platform_name);
        return ((TextView) (name != null ? name : row.findViewById(Res.id.nd_tv_account))).getText().toString();
    }

    /**
     * getView with a null convertView builds a fresh row for every position, so every row's text
     * is read, whether or not it is on screen.
     */
    private static List<String> rows(int listId) {
        ListView list = (ListView) top().findViewById(listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Picks the row of the top dialog's list whose text starts with text. */
    private static void pick(int listId, String text) throws Exception {
        ListView list = (ListView) top().findViewById(listId);
        // The loop keeps the last matching row. For rows [Google, Facebook, Guest] and text
        // "Facebook" the position is 1; no match leaves -1 and fails.
        int position = -1;
        for (int i = 0; i < rows(listId).size(); i++) {
            if (rows(listId).get(i).startsWith(text)) {
                position = i;
            }
        }
        if (position < 0) {
            fail("no row " + text + " in " + rows(listId));
        }
        // The login list drops a second click within 500 ms.
        Thread.sleep(Math.max(0, lastPick + 510 - System.currentTimeMillis()));
        // If the last pick was 200 ms ago, the sleep above lasts 510 − 200 = 310 ms; after 600 ms
        // it is max(0, −90) = 0.
        lastPick = System.currentTimeMillis();
        // The click uses a freshly built row view, and both position and id are the row index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Runs the activity the game's activity started for a result and hands back its result. */
    private void runStartedActivity() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent names its activity class. Building it with that intent runs its
        // setup, then its result code and intent go back to GameActivity, which forwards them to
        // the SDK.
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity child = Robolectric.buildActivity(type, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * The command is chosen by the intent's action string and extras. The result comes back after
     * one idle, so a command that answers later still needs await.
     */
    private static <T> Result<T> action(Activity activity, Intent intent) {
        Result<T> result = new Result<T>();
        NdOverseasSdk.extraAction(activity, intent, result);
        idle();
        return result;
    }

    /**
     * nanoTime gives each test an address the server has not seen.
     */
    private static String email() {
        return "player" + System.nanoTime() + "@example.com";
    }

    private static String facebookId() {
        // A fresh Facebook id per call, so each id is new to the server.
        return String.valueOf(System.nanoTime());
    }

    // ---- the jobs ----

    @Test
    public void initHandshakeReachesTheListenerAndServerErrorsComeMapped() throws Exception {
        init();
        // A successful handshake leaves the session active.
        assertTrue(SdkManager.getInstance().getState().sessionActive);

        // The next init request is answered with server code 998. The SDK reports it as -31, with
        // a message naming the code.
        AccountService.failNext("init", 998);
        Result<Void> refused = new Result<Void>();
        SdkManager.getInstance().init(activity, appInfo, refused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(-31, (int) await(refused).code);
        assertEquals("Server error 998.", refused.getResult());
    }

    @Test
    public void loginScreenRegistersAndLogsInAnAccountAndReportsCancel() throws Exception {
        init();
        final List<String> events = new ArrayList<String>();
        // The analytics listener gets each SDK event as a JSON string. The test only collects them
        // for the substring checks below.
        NdOverseasSdk.extraAction(activity, new Intent("SET_ANALY_EVENT_LISTENER"), new NdCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String data) {
                events.add(data);
            }
        });
        final List<String> registered = new ArrayList<String>();
        NdOverseasSdk.setRegisterListener(new OnRegisterListener() {
            @Override
            public void onRegister() {
                registered.add("registered");
            }
        });
        String email = email();

        Result<NdUserInfo> login = new Result<NdUserInfo>();
        NdOverseasSdk.login(activity, login);
        assertTrue(top() instanceof AccountLoginDialog);
        // On the login dialog, nd_btn_register opens the register dialog; on the register dialog
        // the same id submits the form.
        click(top(), Res.id.nd_btn_register);
        assertTrue(top() instanceof AccountRegisterDialog);
        type(Res.id.nd_et_account, email);
        type(Res.id.nd_et_password, "secret1");
        click(top(), Res.id.nd_btn_register);
        // Registering logs the player in: the listener gets 0 with the new email, the register
        // listener fires once, and every dialog closes.
        assertEquals(0, (int) await(login).code);
        assertEquals(email, login.data.getEmail());
        String uin = login.data.getUin();
        assertEquals(login.data, NdOverseasSdk.getUserInfo());
        assertNull(top());
        assertEquals(1, registered.size());
        assertTrue(events.toString(), events.toString().contains("\"eventType\":\"register\""));
        assertTrue(events.toString(), events.toString().contains("\"eventType\":\"login\""));

        // After logout, a wrong password keeps the dialog open and shows the error text. The
        // listener stays uncalled until the right password logs the same uin back in.
        NdOverseasSdk.logout(activity);
        assertNull(NdOverseasSdk.getUserInfo());
        Result<NdUserInfo> again = new Result<NdUserInfo>();
        NdOverseasSdk.login(activity, again);
        type(Res.id.nd_et_account, email);
        type(Res.id.nd_et_password, "wrong");
        click(top(), Res.id.nd_btn_login);
        // The error view is taken from the dialog on top, which stays on top after the failed
        // login.
        final TextView error = (TextView) top().findViewById(Res.id.nd_tv_error);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE && !error.getText().toString().isEmpty();
            }
        });
        assertEquals("Wrong account or password.", error.getText().toString());
        type(Res.id.nd_et_password, "secret1");
        click(top(), Res.id.nd_btn_login);
        assertEquals(0, (int) await(again).code);
        assertEquals(uin, again.data.getUin());

        Result<NdUserInfo> closed = new Result<NdUserInfo>();
        NdOverseasSdk.login(activity, closed);
        click(top(), Res.id.nd_btn_close);
        // Closing the login dialog reports -12, and only once.
        assertEquals(-12, (int) closed.code);
        assertEquals(1, closed.codes.size());
        // The register listener is set through a static call, so it is cleared here for later
        // tests.
        NdOverseasSdk.setRegisterListener(null);
    }

    @Test
    public void guestFacebookGoogleAndEarlierAccountLoginsThroughThePlugIns() throws Exception {
        // With the bind-email alert on, a new guest sees a bind prompt before the login listener
        // is called.
        appInfo.setShowBindEmailAlert(true);
        init();

        // a guest from the third-party list, then the bind prompt, which binds Facebook
        Result<NdUserInfo> guest = new Result<NdUserInfo>();
        NdOverseasSdk.login(activity, guest);
        click(top(), Res.id.nd_btn_third_login);
        assertTrue(top() instanceof ThirdLoginDialog);
        // The third-party list shows Google, Facebook and then the guest entry.
        assertEquals("[Google, Facebook, " + activity.getString(Res.string.nd_guest_register) + "]",
                rows(Res.id.nd_lv_third_login).toString());
        pick(Res.id.nd_lv_third_login, activity.getString(Res.string.nd_guest_register));
        // The prompt is a plain dialog, not the SDK's top dialog, so it is found through
        // ShadowDialog by its confirm button.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(Res.id.nd_tv_confirm_btn_confirm) != null;
            }
        });
        // The guest login is held back while the prompt is open.
        assertNull(guest.code);
        click(ShadowDialog.getLatestDialog(), Res.id.nd_tv_confirm_btn_confirm);
        waitForTop(ThirdPartyBindDialog.class);
        // LoginManager.userId chooses the Facebook account that the next Facebook login yields.
        LoginManager.userId = facebookId();
        pick(Res.id.nd_lv_third_platform, "Facebook");
        // Binding completes the held login. The user is still a guest but now lists Facebook among
        // its third accounts, and no dialog is left.
        assertEquals(0, (int) await(guest).code);
        assertTrue(guest.data.isGuest());
        assertTrue(guest.data.getThirdAccountList().containsKey(Platform.FACEBOOK));
        assertNull(top());

        // Facebook: the account the plug-in names
        String facebookId = facebookId();
        LoginManager.userId = facebookId;
        LoginManager.userName = "Fiona";
        Result<NdUserInfo> facebook = new Result<NdUserInfo>();
        NdOverseasSdk.login(activity, facebook);
        click(top(), Res.id.nd_btn_third_login);
        pick(Res.id.nd_lv_third_login, "Facebook");
        assertEquals(0, (int) await(facebook).code);
        assertEquals(Platform.FACEBOOK, NdOverseasSdk.getThirdPlatform());
        assertEquals(facebookId, NdOverseasSdk.getThirdPlatformOpenId());
        // A Facebook id the server has not seen gives isNewUser 1.
        assertEquals(1, facebook.data.getIsNewUser());

        // Google: through the sign-in activity's result
        SignInHubActivity.accountId = "g" + System.nanoTime();
        Result<NdUserInfo> google = new Result<NdUserInfo>();
        NdOverseasSdk.login(activity, google);
        click(top(), Res.id.nd_btn_third_login);
        pick(Res.id.nd_lv_third_login, "Google");
        // Picking Google starts the sign-in activity for a result; runStartedActivity runs it and
        // returns the result through GameActivity.
        runStartedActivity();
        assertEquals(0, (int) await(google).code);
        assertEquals(Platform.GOOGLE, NdOverseasSdk.getThirdPlatform());
        assertEquals(SignInHubActivity.accountId, NdOverseasSdk.getThirdPlatformOpenId());

        // the earlier accounts of this device, newest first; Facebook logs in again
        appInfo.setShowFastLoginList(true);
        Result<NdUserInfo> fast = new Result<NdUserInfo>();
        NdOverseasSdk.login(activity, fast);
        assertTrue(top() instanceof FastLoginListDialog);
        // Three accounts have logged in on this device: the guest, then Fiona, then Google. Newest
        // first puts Fiona in the middle, at index 1.
        assertEquals(3, rows(Res.id.nd_lv_login_history).size());
        assertEquals("Fiona", rows(Res.id.nd_lv_login_history).get(1));
        pick(Res.id.nd_lv_login_history, "Fiona");
        assertEquals(0, (int) await(fast).code);
        assertEquals(facebook.data.getUin(), fast.data.getUin());
        // Logging in with Facebook again gives the same uin with isNewUser 0.
        assertEquals(0, fast.data.getIsNewUser());

        // a failed guest login reaches the caller with its code
        AccountService.failNext("guestLogin", 998);
        Result<NdUserInfo> failed = new Result<NdUserInfo>();
        NdOverseasSdk.guestLogin(activity, failed);
        // The server's 998 reaches the guest-login listener as -31, as it did for init.
        assertEquals(-31, (int) await(failed).code);
    }

    @Test
    public void userCentreBindsFacebookAndSwitchesAccount() throws Exception {
        init();
        NdUserInfo guest = guestLogin();
        Result<NdUserInfo> centre = new Result<NdUserInfo>();
        // For a guest the user centre opens on the bind dialog. Its platform list is filled later,
        // so the test waits for an adapter.
        NdOverseasSdk.openUserCenter(activity, centre);
        assertTrue(top() instanceof AccountBindDialog);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) top().findViewById(Res.id.nd_lv_third_platform)).getAdapter() != null;
            }
        });
        assertEquals("[Google, Facebook]", rows(Res.id.nd_lv_third_platform).toString());

        LoginManager.userId = facebookId();
        LoginManager.userName = "Bound Bea";
        pick(Res.id.nd_lv_third_platform, "Facebook");
        // A bind reports 100 with the updated user, and the Facebook row then shows the bound name
        // in parentheses.
        assertEquals(100, (int) await(centre).code);
        assertEquals("Bound Bea", centre.data.getThirdAccountList().get(Platform.FACEBOOK));
        assertEquals("[Google, Facebook (Bound Bea)]", rows(Res.id.nd_lv_third_platform).toString());

        // switching: a guest confirms, then another account from the list of earlier ones
        click(top(), Res.id.nd_btn_switch_account);
        // A guest's switch is confirmed in a plain dialog before the list of earlier accounts
        // opens.
        click(ShadowDialog.getLatestDialog(), Res.id.nd_tv_confirm_btn_confirm);
        assertTrue(top() instanceof FastLoginListDialog);
        // Other account leads to the login dialog; its register button opens the form, and the
        // same id then submits it.
        click(top(), Res.id.nd_btn_other_account);
        click(top(), Res.id.nd_btn_register);
        type(Res.id.nd_et_account, email());
        type(Res.id.nd_et_password, "secret3");
        click(top(), Res.id.nd_btn_register);
        // Switching to a new account reports 101, not 0, with the new account as data, and closes
        // the centre.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return centre.code == 101;
            }
        });
        assertEquals(NdOverseasSdk.getUserInfo(), centre.data);
        assertFalse(guest.getUin().equals(centre.data.getUin()));
        assertNull(top());
    }

    @Test
    public void boundFacebookIsUnboundOnTheSecurityPageThenSwitchAndLogout() throws Exception {
        init();
        guestLogin();
        String facebookId = facebookId();
        LoginManager.userId = facebookId;
        Result<NdUserInfo> centre = new Result<NdUserInfo>();
        NdOverseasSdk.openUserCenter(activity, centre);
        pick(Res.id.nd_lv_third_platform, "Facebook");
        assertEquals(100, (int) await(centre).code);
        click(top(), Res.id.nd_btn_close);
        // Closing the centre after the bind calls the listener again with 0.
        assertEquals(0, (int) centre.code);

        // Without activityDetail the info dialog hides the verify button and offers unbind.
        Intent info = new Intent("OPEN_THIRD_PLATFORM_INFO");
        info.putExtra("url", "https://sdk-api.example/security/unbind");
        info.putExtra("thirdPlatformType", Platform.FACEBOOK.getCode());
        final Result<String> unbound = action(activity, info);
        assertTrue(top() instanceof ThirdBindInfoDialog);
        assertEquals(View.GONE, top().findViewById(Res.id.nd_btn_verify).getVisibility());
        click(top(), Res.id.nd_btn_unbind);
        waitForTop(ThirdPlatformWebTokenDialog.class);
        // the page, as the browser loads it: it unbinds and goes to its result address
        WebView page = (WebView) top().findViewById(Res.id.nd_web_view);
        // The test acts as the browser: it requests the loaded address with the same headers,
        // token included, and reads the redirect without following it.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : shadowOf(page).getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String result = connection.getHeaderField("Location");
        // The redirect carries the unbind result in its query. The page's WebViewClient must take
        // it over (true), after which the SDK reports 104 and empties the bound list.
        assertTrue(result, result.startsWith("about:blank?Do=unBind&result={\"Code\":\"20602\""));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result));
        assertEquals(104, (int) await(unbound).code);
        assertTrue(NdOverseasSdk.getUserInfo().getHasBindPlatformList().isEmpty());
        assertNull(top());

        // switch account: the guest logs in again from the list of earlier accounts
        NdUserInfo before = NdOverseasSdk.getUserInfo();
        Result<NdUserInfo> switched = new Result<NdUserInfo>();
        NdOverseasSdk.switchAccount(activity, switched);
        // The earlier guest's row is found by its nickname.
        pick(Res.id.nd_lv_login_history, before.getNickName());
        assertEquals(0, (int) await(switched).code);
        assertEquals(before.getUin(), switched.data.getUin());

        // after logout a web page opens without a token
        NdOverseasSdk.logout(activity);
        assertNull(NdOverseasSdk.getUserInfo());
        Result<String> balance = new Result<String>();
        NdOverseasSdk.openWebTokenDialog(activity, "https://sdk-api.example/balance", "pid=9", balance);
        // With nobody logged in the page still opens at once with 0. The params follow ?, and the
        // token header is empty.
        assertEquals(0, (int) balance.code);
        WebView web = (WebView) top().findViewById(Res.id.nd_web_view);
        assertEquals("https://sdk-api.example/balance?pid=9", shadowOf(web).getLastLoadedUrl());
        assertEquals("", shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
    }

    @Test
    public void payGoesThroughTheOrderAndGooglePlayAndIsRefusedWithoutLoginOrGuestRight() throws Exception {
        init();
        final List<String> results = new ArrayList<String>();
        NdPayCallBack callback = new NdPayCallBack() {
            @Override
            public void onComplete(ChargeInfo info, PayState state, int code, String message) {
                results.add(state + " " + message);
            }
        };
        NdPayInfo payInfo = new NdPayInfo();
        payInfo.setProductId("gem_100");
        payInfo.setProductName("100 gems");
        payInfo.setProductPrice(99);
        payInfo.setProductCount(1);
        payInfo.setCooOrderSerial("GAME-" + System.nanoTime());

        NdOverseasSdk.pay(activity, payInfo, callback);
        // Before any login, pay fails at once with the not-logged-in message.
        assertEquals("[Fail " + activity.getString(Res.string.nd_error_pay_without_login) + "]", results.toString());

        // guestPay is turned off before init runs again, so the guest who logs in next is refused.
        AccountService.guestPay = false;
        init();
        guestLogin();
        NdOverseasSdk.pay(activity, payInfo, callback);
        assertEquals("Fail " + activity.getString(Res.string.nd_error_pay_with_guest), results.get(1));

        AccountService.guestPay = true;
        init();
        NdUserInfo guest = guestLogin();
        final Result<String> notified = action(activity, new Intent("SET_PAY_SUCCESS_LISTENER"));
        // registerProduct lists gem_100 with the billing client, and payNextPurchase makes the
        // next purchase succeed.
        BillingClient.registerProduct(BillingClient.SkuType.INAPP, "gem_100", "100 gems", "A pouch of gems", "$0.99", "USD");
        BillingClient.payNextPurchase();
        NdOverseasSdk.pay(activity, payInfo, callback);
        // The pay-success listener gets the order as JSON, including the game's cooOrderSerial.
        await(notified);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 3;
            }
        });
        // Results 0 and 1 are the two refusals; result 2 is this order's success.
        assertTrue(results.get(2), results.get(2).startsWith("Success"));
        assertEquals(payInfo.getCooOrderSerial(), new JSONObject(notified.data).getString("cooOrderSerial"));
        // a guest who paid is offered to bind the account
        assertEquals(activity.getString(Res.string.nd_alert_pay_content),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(Res.id.nd_tv_confirm_content)).getText().toString());
        // Paying leaves the same guest logged in.
        assertEquals(guest.getUin(), NdOverseasSdk.getUserInfo().getUin());
    }

    @Test
    public void shareThroughThePlugInsReportsItsCodes() throws Exception {
        init();
        Result<String> link = new Result<String>();
        SdkManager.getInstance().shareWithImage(activity, Share.FACEBOOK, "come and play", "Invite", null, "https://game.test/invite", link);
        // A Facebook link share with the default POST outcome reports 0.
        assertEquals(0, (int) await(link).code);

        Result<String> text = new Result<String>();
        SdkManager.getInstance().shareContent(activity, Share.FACEBOOK, "come and play", text);
        idle();
        // Plain text to Facebook is refused at once with -1 and a toast.
        assertEquals(-1, (int) text.code);
        assertEquals("This kind of sharing is not supported.", ShadowToast.getTextOfLatestToast());

        // With the share dialog set to cancel, the share reports -12.
        ShareDialog.outcome = ShareDialog.Outcome.CANCEL;
        Result<String> cancelled = new Result<String>();
        SdkManager.getInstance().shareWithImage(activity, Share.FACEBOOK, "come and play", "Invite", null, "https://game.test/invite", cancelled);
        assertEquals(-12, (int) await(cancelled).code);

        Result<String> noApp = new Result<String>();
        SdkManager.getInstance().shareImageOnly(activity, Share.WHATSAPP, Uri.parse("content://game.test/shot.png"), noApp);
        // With no WhatsApp activity on the device, an image share fails at once with -1.
        assertEquals(-1, (int) noApp.code);

        // An activity in com.whatsapp that takes text/plain ACTION_SEND lets the share start it
        // for a result; RESULT_OK then gives 0.
        ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        Result<String> whatsApp = new Result<String>();
        SdkManager.getInstance().shareWithImage(activity, Share.WHATSAPP, "come and play", "Invite", null, "https://game.test/invite", whatsApp);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.whatsapp", started.intent.getPackage());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(0, (int) await(whatsApp).code);
    }

    @Test
    public void activityStartAndPauseReachTheSharePlugInsUnderTheirOwnNames() throws Exception {
        init();
        final List<String> events = new ArrayList<String>();
        // Reflection replaces the Facebook entry of NdShare's static shares map, which is keyed by
        // the share tool's own Share enum, with a subclass that records lifecycle calls.
        Field shares = NdShare.class.getDeclaredField("shares");
        shares.setAccessible(true);
        ((Map<com.nd.tool.share.model.Share, IShare>) shares.get(null)).put(com.nd.tool.share.model.Share.FACEBOOK,
                new FacebookInternalShare() {
                    @Override
                    public void onStart(Activity activity) {
                        events.add("start");
                    }

                    @Override
                    public void onPause(Activity activity) {
                        events.add("pause");
                    }
                });
        NdOverseasSdk.onStart(activity);
        NdOverseasSdk.onPause(activity);
        // The SDK's onStart and onPause reach the share plug-in in that order.
        assertEquals(Arrays.asList("start", "pause"), events);
    }

    @Test
    public void extraActionsForLanguageSettingsUserInfoProductsAndPrompts() throws Exception {
        init();
        // THAI switches the activity's locale to th, and GET_LANGUAGE returns the enum name.
        // ENGLISH is then set so the texts read later in this test are English.
        Intent language = new Intent("SET_LANGUAGE");
        language.putExtra("lan", "THAI");
        language.putExtra("isRemember", true);
        assertEquals(0, (int) NdOverseasSdkTest.<Void>action(activity, language).code);
        assertEquals("th", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("THAI", NdOverseasSdkTest.<String>action(activity, new Intent("GET_LANGUAGE")).data);
        language.putExtra("lan", "ENGLISH");
        action(activity, language);

        Intent timeOut = new Intent("SET_THIRD_LOGIN_TIME_OUT");
        // loginTimeOut is passed as a double.
        timeOut.putExtra("loginTimeOut", 30d);
        assertEquals(0, (int) NdOverseasSdkTest.<Void>action(activity, timeOut).code);
        assertEquals(0, (int) NdOverseasSdkTest.<Void>action(activity, new Intent("SET_DEFAULT_GUEST_LOGIN")).code);
        Intent forget = new Intent("SET_FORGET_PWD_URL");
        forget.putExtra("forgetPwdUrl", "https://sdk-api.example/forget");
        assertEquals(0, (int) NdOverseasSdkTest.<Void>action(activity, forget).code);
        // With a forget-password URL set, the login dialog's forget button opens a WebTokenDialog.
        // closeAll then discards it and the pending login.
        NdOverseasSdk.login(activity, new Result<NdUserInfo>());
        click(top(), Res.id.nd_btn_forget_password);
        assertTrue(top() instanceof WebTokenDialog);
        LoadingIndicator.closeAll();

        // With nobody logged in there is no user info; after a guest login it is JSON holding the
        // uin.
        assertNull(NdOverseasSdkTest.<String>action(activity, new Intent("ACTION_MORE_USER_INFO")).data);
        NdUserInfo guest = guestLogin();
        assertEquals(guest.getUin(), new JSONObject(NdOverseasSdkTest.<String>action(activity,
                new Intent("ACTION_MORE_USER_INFO")).data).getString("uin"));

        BillingClient.registerProduct(BillingClient.SkuType.INAPP, "gem_500", "500 gems", "A chest of gems", "$3.99", "USD");
        Intent products = new Intent("GET_PRODUCT_DETAILS");
        products.putExtra("productId", "gem_500");
        // GET_PRODUCT_DETAILS answers later, so its result is awaited. The price is the billing
        // client's formatted string.
        Result<List<NdProductDetail>> details = await(NdOverseasSdkTest.<List<NdProductDetail>>action(activity, products));
        assertEquals(0, (int) details.code);
        assertEquals("$3.99", details.data.get(0).getPrice());

        Intent confirm = new Intent("SHOW_CONFIRM_DIALOG");
        confirm.putExtra("content", "Leave the game?");
        Result<Void> confirmed = action(activity, confirm);
        // Cancelling the confirm dialog reports -12; confirming the alert reports 0.
        click(ShadowDialog.getLatestDialog(), Res.id.nd_tv_confirm_btn_cancel);
        assertEquals(-12, (int) confirmed.code);
        Intent alert = new Intent("SHOW_ALERT_DIALOG");
        alert.putExtra("content", "Server maintenance at noon");
        Result<Void> alerted = action(activity, alert);
        click(ShadowDialog.getLatestDialog(), Res.id.nd_tv_confirm_btn_confirm);
        assertEquals(0, (int) alerted.code);
    }

    @Test
    public void extraActionsForBoundPlatformsProfilePhotoAndWebPages() throws Exception {
        init();
        NdUserInfo guest = guestLogin();
        // A fresh guest has no bound platforms, so the list is the JSON array [].
        assertEquals("[]", await(NdOverseasSdkTest.<String>action(activity, new Intent("GET_HAS_BIND_THIRD_PLATFORM_LIST"))).data);

        String facebookId = facebookId();
        LoginManager.userId = facebookId;
        Intent bindList = new Intent("OPEN_BIND_THIRD_PLATFORM_DIALOG");
        bindList.putExtra("activityExtra", "Bind and win");
        Result<String> bound = action(activity, bindList);
        assertTrue(top() instanceof BindThirdPlatformListDialog);
        assertEquals("[Google, Facebook]", rows(Res.id.nd_lv_third_platform).toString());
        pick(Res.id.nd_lv_third_platform, "Facebook");
        // Binding from this list reports 105 with the platform code as thirdType. The bound list
        // then holds the Facebook id as thirdId.
        assertEquals(105, (int) await(bound).code);
        assertEquals(Platform.FACEBOOK.getCode(), new JSONObject(bound.data).getInt("thirdType"));
        JSONArray list = new JSONArray(NdOverseasSdkTest.<String>action(activity, new Intent("GET_HAS_BIND_THIRD_PLATFORM_LIST")).data);
        assertEquals(facebookId, list.getJSONObject(0).getString("thirdId"));

        // profile photo: the bound Facebook account's picture
        Result<String> photo = action(activity, new Intent("UPLOAD_CUSTOM_PROFILE_PHOTO"));
        // The photo dialog's Facebook button gives the bound account's picture address, sized 50
        // by 50.
        click(ShadowDialog.getLatestDialog(), Res.id.nd_btn_get_fb_profile);
        assertEquals(0, (int) await(photo).code);
        assertTrue(photo.data, photo.data.endsWith("asid=" + facebookId + "&height=50&width=50"));

        // verifying the bound account while the bind activity is open gives its receipt
        long now = System.currentTimeMillis();
        Intent info = new Intent("OPEN_THIRD_PLATFORM_INFO");
        info.putExtra("thirdPlatformType", Platform.FACEBOOK.getCode());
        // The detail describes a window from 1 s before now to 60 s after, with the user taking
        // part, and the info dialog then offers verify.
        info.putExtra("activityDetail", "{\"activitystatus\":1,\"userActivityStatus\":1,\"startTime\":" + (now - 1000)
                + ",\"endTime\":" + (now + 60000) + ",\"systemCurrentTime\":" + now + "}");
        Result<String> verified = action(activity, info);
        click(top(), Res.id.nd_btn_verify);
        // Verify reports 103 with a receipt whose ReceiptContent the server reads back as the
        // guest's uin.
        assertEquals(103, (int) await(verified).code);
        String receipt = new JSONObject(new JSONObject(verified.data).getString("activityReceipt")).getString("ReceiptContent");
        assertEquals(guest.getUin(), AccountService.receipt(receipt).get("Uin").getAsString());

        // a web page of the account with the account's web token
        Result<String> page = new Result<String>();
        NdOverseasSdk.openWebTokenDialog(activity, "https://sdk-api.example/balance", "pid 9", page);
        assertEquals(0, (int) await(page).code);
        assertTrue(top() instanceof WebTokenDialog);
        WebView web = (WebView) top().findViewById(Res.id.nd_web_view);
        // "pid 9" is form-encoded as pid=pid+9 and the uin appended, and the token header belongs
        // to the guest.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://sdk-api.example/balance?pid=pid+9&uin=" + guest.getUin()));
        assertEquals(guest.getUin(), AccountService.tokenOwner(shadowOf(web).getLastAdditionalHttpHeaders().get("token")));
    }

    // ---- the rules they rest on ----

    @Test
    public void bindPolicyPromptsOnlyAGuestWithoutEmail() throws Exception {
        appInfo.setShowBindEmailAlert(true);
        init();
        final List<String> events = new ArrayList<String>();
        NdOverseasSdk.extraAction(activity, new Intent("SET_ANALY_EVENT_LISTENER"), new NdCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String data) {
                events.add(data);
            }
        });
        Result<NdUserInfo> guest = new Result<NdUserInfo>();
        NdOverseasSdk.guestLogin(activity, guest);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog prompt = ShadowDialog.getLatestDialog();
                return prompt != null && prompt.isShowing() && prompt.findViewById(Res.id.nd_tv_confirm_btn_cancel) != null;
            }
        });
        assertNull(guest.code);
        // The bind prompt's window is as wide as the screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth());
        // Cancelling the prompt completes the guest login with 0 and sends
        // ndsdk_guest_bind_cancel.
        click(ShadowDialog.getLatestDialog(), Res.id.nd_tv_confirm_btn_cancel);
        assertEquals(0, (int) guest.code);
        assertTrue(events.toString(), events.toString().contains("\"eventType\":\"ndsdk_guest_bind_cancel\""));

        final String email = email();
        // The server records the code it mails to the address; mailedCode reads it back.
        AccountApi.sendEmailCode(activity, email, new Result<Void>());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountService.mailedCode(email) != null;
            }
        });
        Result<NdUserInfo> bound = new Result<NdUserInfo>();
        AccountApi.bindEmail(activity, email, AccountService.mailedCode(email), "secret4", bound);
        assertEquals(0, (int) await(bound).code);
        Dialog before = ShadowDialog.getLatestDialog();
        Result<NdUserInfo> policy = new Result<NdUserInfo>();
        // After an email is bound, the policy answers 0 at once and opens nothing: the latest
        // dialog is still the one from before.
        SdkManager.getInstance().handleBindPolicy(activity, policy);
        assertEquals(0, (int) policy.code);
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginListPutsTheGamesTopPlatformsFirstThenTheServersOrderThenTheGuest() throws Exception {
        init();
        final List<String> ran = new ArrayList<String>();
        for (final String name : new String[]{"Game A", "Game B"}) {
            // Both extra platforms have priority 90. Only Game A has the flag set, and it is
            // listed before the server's platforms, while Game B comes after the guest entry.
            SdkManager.getInstance().addExtendPlatform(name, 90, name.endsWith("A"), new ExtendLoginCallback() {
                @Override
                public void onFinish() {
                    ran.add(name);
                }
            });
        }
        try {
            // getThirdLoginPlatforms returns only the server's platforms, without the extended
            // ones or the guest entry.
            assertEquals(Arrays.asList(Platform.FACEBOOK, Platform.GOOGLE), SdkManager.getInstance().getThirdLoginPlatforms(activity));
            // THIRD_LOGIN as the main type opens the third-party list directly.
            appInfo.setMainLoginType(MainLoginType.THIRD_LOGIN);
            Result<NdUserInfo> login = new Result<NdUserInfo>();
            NdOverseasSdk.login(activity, login);
            assertTrue(top() instanceof ThirdLoginDialog);
            assertEquals("[Game A, Google, Facebook, " + activity.getString(Res.string.nd_guest_register) + ", Game B]",
                    rows(Res.id.nd_lv_third_login).toString());
            // Picking an extended platform runs its callback and closes the dialogs, leaving the
            // login listener uncalled.
            pick(Res.id.nd_lv_third_login, "Game A");
            assertEquals("[Game A]", ran.toString());
            assertNull(top());
            assertNull(login.code);

            // The same Result is reused; closing now gives -12 as its first code.
            NdOverseasSdk.login(activity, login);
            click(top(), Res.id.nd_btn_close);
            assertEquals(-12, (int) login.code);
        } finally {
            // The extended platforms stay on the SdkManager singleton, so they are cleared even
            // when an assertion fails.
            SdkManager.getInstance().getExtendLoginPlatforms().clear();
        }
    }
}
