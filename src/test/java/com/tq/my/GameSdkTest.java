/*
 * Robolectric tests that start the game through GameHarness, drive it with MyNdlhAPI calls and the
 * account SDK's own screens, and check what reached the engine through the calls logged under the
 * Engine tag. SDK screens are found as the top of LoadingIndicator's static stack; the helpers
 * click, type and pick rows there and then idle the main looper, so the work a step posts has run
 * before the next step. Tests fall into end-to-end jobs, the rules those jobs rest on, and
 * helpers. E-mails, gift codes, activity codes and sign-in ids take a System.nanoTime suffix so
 * each run makes new ones.
 */
package com.tq.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.nd.overseas.mvp.view.AccountBindDialog;
import com.nd.overseas.mvp.view.AccountLoginDialog;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.BindEmailDialog;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.tq.my.gp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountService;
import server.UnionService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The game's calls through MyNdlhAPI (and the union layer's own extra actions through
 * UnionGameSDK), from the started game, against the account SDK, the union and account server
 * stand-ins and the billing and sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest extends GameHarness {

    /** What a union callback got last. */
    static class Result<T> extends UnionCallback<T> {
        /**
         * Null until the callback runs, which await polls for; it is a boxed Integer because 0 is
         * itself a result code.
         */
        Integer code;
        T data;

        @Override
        public void callback(int code, T data) {
            this.code = code;
            this.data = data;
        }
    }

    /**
     * Static, so the gap that pick keeps between list clicks also holds across tests.
     */
    private static long lastPick;

    @After
    public void tearDown() throws Exception {
        // The account SDK's screens are static: none may outlive the test's activity.
        LoadingIndicator.closeAll();
        LoadingIndicator.hideLoading();
        // Static sign-in identities that some tests set for Facebook and Google; null clears them.
        LoginManager.userId = null;
        SignInHubActivity.accountId = null;
        // Writes null back into ComponentManager's components field, undoing the recording
        // component that the events test installs.
        setComponents(null);
    }

    // ---- the jobs ----

    @Test
    public void initAnswersTheGameWhichGoesOn() throws Exception {
        MainActivity activity = startGame();
        assertEquals(0, MyNdlhAPI.nInitCode);
        assertTrue(activity.mGameView.isAttachedToWindow());
        // Dialogs without android.R.id.message are passed over; none may show a message starting
        // with the init_failed text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            assertFalse(message != null && message.getText().toString().startsWith(activity.getString(R.string.init_failed)));
        }
    }

    @Test
    public void loginScreenLogsANewPlayerInAndTheGameReadsMoreUserInfoCancelIsAFailure() throws Exception {
        // startGameWithSession waits for the session that GameHarness.launch marked inactive,
        // before any login starts.
        MainActivity activity = startGameWithSession();
        MyNdlhAPI.myLogin(0);
        waitForTop(AccountLoginDialog.class);
        // the screen is as wide as the device's: the e-mail field shows
        assertTrue(top().findViewById(Res.id.nd_et_account).getWidth() > 0);
        // Backing out of the login screen is a failed login: the failure toast shows and the
        // engine gets no nativeOnLogin.
        top().onBackPressed();
        waitForToast(activity.getString(R.string.failed_to_log_in));
        assertFalse(engineCalls().toString().contains("nativeOnLogin"));

        MyNdlhAPI.myLogin(0);
        String uin = register();
        // The expected call lists each argument; uin comes twice, and the session id is read from
        // the account SDK once registering is done.
        idleUntilEngineGot("nativeOnLogin(1,1090," + uin + "," + uin + "," + NdOverseasSdk.getUserInfo().getSessionId() + ",null,1090001)");
        assertEquals(activity.getString(R.string.logged_in_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("1090001", UnionGameSDK.getAppId());
        // an e-mail account (login platform 0) with no bound platform
        assertFalse(MyNdlhAPI.isBindThirdAccount());
        assertEquals(1, MyNdlhAPI.getAccountChannel());
    }

    @Test
    public void switchAccountFromTheGameAndLogout() throws Exception {
        MainActivity activity = startGameWithSession();
        MyNdlhAPI.myLogin(0);
        // The address is kept so its part before @ can pick this account from the login history
        // later.
        String firstEmail = email();
        final String first = register(firstEmail);

        // myLogin(1) opens the account list instead of the login screen.
        MyNdlhAPI.myLogin(1);
        waitForTop(FastLoginListDialog.class);
        click(top(), Res.id.nd_btn_other_account);
        String second = register();
        idleUntilEngineGot("nativeOnLogin(1,1090," + second + "," + second + "," + NdOverseasSdk.getUserInfo().getSessionId() + ",null,1090001)");
        assertEquals(activity.getString(R.string.switched_account_successfully), ShadowToast.getTextOfLatestToast());

        MyNdlhAPI.openLoginView();
        waitForTop(FastLoginListDialog.class);
        pick(Res.id.nd_lv_login_history, firstEmail.substring(0, firstEmail.indexOf('@')));
        waitForTop(AccountLoginDialog.class);
        // The password that register set, so logging back in as the first account succeeds.
        type(Res.id.nd_et_password, "secret1");
        click(top(), Res.id.nd_btn_login);
        // waitForLogin looks only at the latest nativeOnLogin, since the engine has already heard
        // of both accounts.
        waitForLogin(first);

        MyNdlhAPI.myLogout();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Logout is seen as the account SDK having no user.
                return NdOverseasSdk.getUserInfo() == null;
            }
        });
        assertEquals(activity.getString(R.string.logged_out_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargePaysTheUnionOrderOnGooglePlayAndTheGameHearsTheCode() throws Exception {
        MainActivity activity = startGameWithSession();
        MyNdlhAPI.myLogin(0);
        String uin = register();
        BillingClient.registerProduct(BillingClient.SkuType.INAPP, "gem_100", "100 gems", "A pouch of gems", "$0.99", "USD");

        // the player backs out of Google Play
        MyNdlhAPI.myCharge(0, 99, 1, 7, "cp-data", "role-1", "gem_100", "100 gems");
        // No payNextPurchase was called, so the player backs out and the engine gets -1.
        idleUntilEngineGot("nativeOnRecharge(-1)");
        waitForToast(activity.getString(R.string.payment_cancelled));

        // paid: the union order holds the unit price, the count and their total
        Result<String> notified = extraAction(activity, new Intent("SET_PAY_SUCCESS_LISTENER"));
        BillingClient.payNextPurchase();
        MyNdlhAPI.myCharge(0, 99, 2, 7, "cp-data", "role-1", "gem_100", "100 gems");
        idleUntilEngineGot("nativeOnRecharge(0)");
        waitForToast(activity.getString(R.string.paid_successfully));
        await(notified);
        assertEquals(1001, (int) notified.code);
        Map<String, String> order = UnionService.order(new JSONObject(notified.data).getString("cooOrderSerial"));
        assertEquals(uin, order.get("accountId"));
        // price and count are the myCharge arguments 99 and 2; amount is their product, 99 × 2 =
        // 198.
        assertEquals("99", order.get("price"));
        assertEquals("2", order.get("count"));
        assertEquals("198", order.get("amount"));
        assertEquals("cp-data", order.get("customData"));

        // a price the platform cannot take: parameter error, no order
        int orders = UnionService.orderCount();
        // A price of Integer.MAX_VALUE is refused before any union order: the engine gets -3 and
        // the order count stays the same.
        MyNdlhAPI.myCharge(0, Integer.MAX_VALUE, 1, 7, "cp-data", "role-1", "gem_100", "100 gems");
        idleUntilEngineGot("nativeOnRecharge(-3)");
        waitForToast(activity.getString(R.string.parameter_error));
        assertEquals(orders, UnionService.orderCount());
    }

    @Test
    public void customerServiceUserCentreAndLocalPricesFromTheGame() throws Exception {
        final MainActivity activity = startGameWithSession();
        final String guest = loginAsGuest(activity);

        // the customer service page, with the player's web token
        MyNdlhAPI.openCustomerServerCenter("https://sdk-api.example/service", "pid 9");
        waitForTop(WebTokenDialog.class);
        WebView web = (WebView) top().findViewById(Res.id.nd_web_view);
        // pid is URL-encoded into the query, with its space turned into +, and uin is the guest's.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://sdk-api.example/service?pid=pid+9&uin=" + guest));
        // The token header sent with the page is one that the account server issued to this guest.
        assertEquals(guest, AccountService.tokenOwner(shadowOf(web).getLastAdditionalHttpHeaders().get("token")));
        LoadingIndicator.closeAll();
        // The next webToken request fails with 998, which the SDK shows as the toast below.
        AccountService.failNext("webToken", 998);
        MyNdlhAPI.openCustomerServerCenter("https://sdk-api.example/service", "pid 9");
        waitForToast("Server error 998.");

        // the user centre: an e-mail bound (3), then another account (2)
        MyNdlhAPI.openUserCenter();
        waitForTop(AccountBindDialog.class);
        final String email = email();
        click(top(), Res.id.nd_btn_bind_email);
        waitForTop(BindEmailDialog.class);
        type(Res.id.nd_et_account, email);
        click(top(), Res.id.nd_btn_send_code);
        // The code is mailed through the account server; the test waits until the server holds one
        // for this address and then types it in.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountService.mailedCode(email) != null;
            }
        });
        type(Res.id.nd_et_verify_code, AccountService.mailedCode(email));
        type(Res.id.nd_et_password, "secret2");
        click(top(), Res.id.nd_btn_bind_email);
        waitForTop(AccountBindDialog.class);
        // Closing the user centre after a bind tells the player that their information changed.
        click(top(), Res.id.nd_btn_close);
        waitForToast(activity.getString(R.string.user_information_has_changed));
        MyNdlhAPI.openUserCenter();
        waitForTop(AccountBindDialog.class);
        click(top(), Res.id.nd_btn_switch_account);
        waitForTop(FastLoginListDialog.class);
        click(top(), Res.id.nd_btn_other_account);
        // Switching from the user centre goes through the same account list and register path as
        // myLogin(1).
        String other = register();
        waitForLogin(other);
        assertEquals(activity.getString(R.string.switched_account_successfully), ShadowToast.getTextOfLatestToast());

        // Google Play's prices in the player's currency
        BillingClient.registerProduct(BillingClient.SkuType.INAPP, "gem_500", "500 gems", "A chest of gems", "$3.99", "USD");
        MyNdlhAPI.getLocaleProductInfoJni("gem_500");
        // The engine gets the registered title, description, price and currency code, keyed by
        // product id.
        idleUntilEngineGot("nativeOnLocaleProductOK(0,{\"gem_500\":{\"localizedTitle\":\"500 gems\","
                + "\"localizedDescription\":\"A chest of gems\",\"localizedPrice\":\"$3.99\",\"localizedCurrencyCode\":\"USD\"}})");
    }

    @Test
    public void eventsMessagesAndReviewStopAtTheComponentManagerAndExitKillsTheGame() throws Exception {
        MainActivity activity = startGame();
        // No component loads (their list is an encrypted asset the tree cannot read): a recording
        // one shows what reaches the component manager.
        final List<String> received = new ArrayList<String>();
        final List<Bundle> params = new ArrayList<Bundle>();
        List<IComponent> components = new ArrayList<IComponent>();
        components.add(new IComponent() {
            @Override
            public <T> boolean sendMessage(Context context, String action, Bundle bundle, UnionCallback<T> callback) {
                // Keeps the action, plus the bundle's eventType when present, e.g. "trackEvent
                // UpdateStart"; false is returned for every action.
                received.add(action + (bundle != null && bundle.containsKey("eventType") ? " " + bundle.getString("eventType") : ""));
                // Each bundle shares the index of its action, so indexOf on received finds the
                // matching params.
                params.add(bundle);
                return false;
            }
        });
        setComponents(components);

        // The JSON numbers keep their types in eventParams: amount is read back as an int and
        // af_revenue as a double.
        MyNdlhAPI.SDKTrackingEvent("UpdateStart", "{\"amount\":3,\"af_revenue\":1.5,\"obbName\":\"main\"}");
        // Entering the game reaches the components as a trackEvent of type enter_game, whose
        // eventParams hold the serverId.
        MyNdlhAPI.sendMessage("MSG_ID_ENTER_GAME", "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"9\",\"serverId\":\"s7\","
                + "\"serverName\":\"Seven\",\"zoneId\":\"z1\",\"zoneName\":\"One\"}");
        MyNdlhAPI.UploadFcmParam("s7", "en");
        MyNdlhAPI.openScorePage();
        // One idle lets the posted messages reach the component before the lists are read.
        idle();
        Bundle update = params.get(received.indexOf("trackEvent UpdateStart")).getBundle("eventParams");
        assertEquals(3, update.getInt("amount"));
        assertEquals(1.5, update.getDouble("af_revenue"), 0);
        assertEquals("main", update.getString("obbName"));
        assertEquals("s7", params.get(received.indexOf("trackEvent enter_game")).getBundle("eventParams").getString("serverId"));
        assertEquals("en", params.get(received.indexOf("uploadFcmParam")).getString("language"));
        // received goes into the failure message, so a missing action shows what did arrive.
        assertTrue(received.toString(), received.contains("launchReview"));
        // no component answers the review
        assertFalse(engineCalls().toString().contains("nativeOnOpenScore"));

        MyNdlhAPI.Exit();
        StartTest.idleUntilKilled(activity);
    }

    @Test
    public void redeemCodeAndThirdPlatformBindAndVerifyWithActivityRewards() throws Exception {
        MainActivity activity = startGameWithSession();
        MyNdlhAPI.myLogin(0);
        String uin = register();

        String gift = "GIFT-" + System.nanoTime();
        UnionService.addRedeemCode(gift);
        Intent redeem = new Intent("REDEEN_EXCHANGE");
        // The gift code goes in customData; serverId and wareType travel as strings.
        redeem.putExtra("serverId", "7");
        redeem.putExtra("wareType", "1");
        redeem.putExtra("customData", gift);
        // Code 0 on first use, and the server names the logged-in uin as the redeemer.
        assertEquals(0, (int) await(GameSdkTest.<String>extraAction(activity, redeem)).code);
        assertEquals(uin, UnionService.redeemedBy(gift));
        waitForToast("exchange success");
        // The same Intent a second time gives -2 with the server's message.
        Result<String> again = await(GameSdkTest.<String>extraAction(activity, redeem));
        assertEquals(-2, (int) again.code);
        assertEquals("redeem code already used", again.data);

        // binding Facebook while the bind activity is open: the reward (7)
        long now = System.currentTimeMillis();
        String bindActivity = "BIND-" + System.nanoTime();
        // Open from a second ago until 600000 ms, ten minutes, ahead, so it is running at bind
        // time.
        UnionService.addActivity(bindActivity, now - 1000, now + 600000);
        LoginManager.userId = String.valueOf(System.nanoTime());
        Intent bind = new Intent("OPEN_BIND_THIRD_PLATFORM_DIALOG");
        // The activity code travels as JSON under ActCode in activityExtra.
        bind.putExtra("activityExtra", "{\"ActCode\":\"" + bindActivity + "\"}");
        Result<String> bound = extraAction(activity, bind);
        waitForTop(BindThirdPlatformListDialog.class);
        pick(Res.id.nd_lv_third_platform, "Facebook");
        assertEquals(7, (int) await(bound).code);
        waitForToast(activity.getString(R.string.nd_uin_bind_success_with_reward));

        // verifying it for another activity: the reward (8)
        String verifyActivity = "VERIFY-" + System.nanoTime();
        UnionService.addActivity(verifyActivity, now - 1000, now + 600000);
        Intent verify = new Intent("OPEN_THIRD_PLATFORM_INFO");
        // The platform to verify is named by Platform.FACEBOOK's code, the one bound just before.
        verify.putExtra("thirdPlatformType", Platform.FACEBOOK.getCode());
        verify.putExtra("activityExtra", "{\"ActCode\":\"" + verifyActivity + "\"}");
        Result<String> verified = extraAction(activity, verify);
        waitForTop(ThirdBindInfoDialog.class);
        click(top(), Res.id.nd_btn_verify);
        assertEquals(8, (int) await(verified).code);
        waitForToast(activity.getString(R.string.nd_uin_verify_success_with_reward));

        // an activity the server does not know: -5
        verify.putExtra("activityExtra", "{\"ActCode\":\"NONE\"}");
        // The verify Intent is reused with only activityExtra changed.
        assertEquals(-5, (int) await(GameSdkTest.<String>extraAction(activity, verify)).code);
        waitForToast(activity.getString(R.string.nd_uin_get_activity_detail_faild));
    }

    // ---- the rules they rest on ----

    @Test
    public void chargeOfAnotherAccountThanTheAccountSdksIsRefusedWithItsCode() throws Exception {
        MainActivity activity = startGameWithSession();
        MyNdlhAPI.myLogin(0);
        register();
        // the account SDK's session ends behind the union layer's back
        NdOverseasSdk.logout(activity);
        // The union layer still has the registered account while the account SDK has none, so the
        // charge is refused with -2 and the account-id reason appears in the failure toast.
        MyNdlhAPI.myCharge(0, 99, 1, 7, "cp-data", "role-1", "gem_100", "100 gems");
        idleUntilEngineGot("nativeOnRecharge(-2)");
        waitForToast(activity.getString(R.string.payment_failure_format_s,
                activity.getString(R.string.nd_union_error_account_id_incorrect)));
    }

    @Test
    public void anAccountTheAccountSdkSwitchesToInTheGuestPayPromptIsTheOneTheNextChargePaysFor() throws Exception {
        final MainActivity activity = startGameWithSession();
        loginAsGuest(activity);
        BillingClient.registerProduct(BillingClient.SkuType.INAPP, "gem_100", "100 gems", "A pouch of gems", "$0.99", "USD");

        // the guest pay prompt; the account SDK's session ends before the player picks to bind,
        // so the SDK logs in another account and reports the switch
        MyNdlhAPI.myCharge(0, 99, 1, 7, "cp-data", "role-1", "gem_100", "100 gems");
        // Polled through ShadowDialog rather than top(); the confirm button's id tells the prompt
        // apart from other dialogs.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog prompt = ShadowDialog.getLatestDialog();
                return prompt != null && prompt.isShowing() && prompt.findViewById(Res.id.nd_tv_confirm_btn_confirm) != null;
            }
        });
        NdOverseasSdk.logout(activity);
        ShadowDialog.getLatestDialog().findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        waitForTop(FastLoginListDialog.class);
        click(top(), Res.id.nd_btn_other_account);
        String other = register();
        // The charge that raised the prompt ends with -2 once the account changes under it.
        idleUntilEngineGot("nativeOnRecharge(-2)");

        Result<String> notified = extraAction(activity, new Intent("SET_PAY_SUCCESS_LISTENER"));
        BillingClient.payNextPurchase();
        MyNdlhAPI.myCharge(0, 99, 1, 7, "cp-data", "role-1", "gem_100", "100 gems");
        idleUntilEngineGot("nativeOnRecharge(0)");
        // The paid order's accountId is the account registered from the prompt, not the guest.
        assertEquals(other, UnionService.order(new JSONObject(await(notified).data).getString("cooOrderSerial")).get("accountId"));
    }

    @Test
    public void moreUserInfoOfAGoogleLoginIsABoundAccountOfChannelZeroUntilASwitch() throws Exception {
        final MainActivity activity = startGameWithSession();
        MyNdlhAPI.myLogin(0);
        waitForTop(AccountLoginDialog.class);
        click(top(), Res.id.nd_btn_third_login);
        waitForTop(ThirdLoginDialog.class);
        SignInHubActivity.accountId = "g" + System.nanoTime();
        pick(Res.id.nd_lv_third_login, "Google");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the sign-in Intent queued for getNextStartedActivityForResult below.
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in activity is built from the very Intent the game sent, and its result code
        // and Intent are handed back to the game's activity.
        Activity signIn = Robolectric.buildActivity(SignInHubActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyNdlhAPI.isBindThirdAccount();
            }
        });
        // A Google login counts as bound, with account channel 0.
        assertEquals(0, MyNdlhAPI.getAccountChannel());

        // switched to a new e-mail account: its own info
        MyNdlhAPI.myLogin(1);
        waitForTop(FastLoginListDialog.class);
        click(top(), Res.id.nd_btn_other_account);
        waitForLogin(register());
        // After the switch, both values follow the new e-mail account.
        assertFalse(MyNdlhAPI.isBindThirdAccount());
        assertEquals(1, MyNdlhAPI.getAccountChannel());
    }

    // ---- helpers ----

    /** Waits for the engine to hear of the login of uin. */
    private static void waitForLogin(final String uin) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps the last nativeOnLogin, so an earlier login of the same uin cannot end the
                // wait.
                String last = "";
                for (String call : engineCalls()) {
                    if (call.startsWith("nativeOnLogin(")) {
                        last = call;
                    }
                }
                // Compares a prefix only: the fixed leading values and both copies of uin, leaving
                // the session id and later arguments free.
                return last.startsWith("nativeOnLogin(1,1090," + uin + "," + uin + ",");
            }
        });
    }

    private static BaseDialog top() {
        // The top of LoadingIndicator's stack, or null once every SDK screen is closed, which
        // register's wait relies on.
        return LoadingIndicator.getCurrentDialog();
    }

    private static void idle() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Always true, so idleUntil idles the main looper once and returns.
                return true;
            }
        });
    }

    private static void waitForTop(final Class<? extends BaseDialog> type) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(top());
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast looks at every toast shown so far, not only the latest, so an
                // earlier toast with the same text also ends the wait.
                return ShadowToast.showedToast(text);
            }
        });
    }

    private static <T> Result<T> await(final Result<T> result) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.code != null;
            }
        });
        return result;
    }

    private static <T> Result<T> extraAction(Context context, Intent intent) throws Exception {
        Result<T> result = new Result<T>();
        // The callback may come later; callers pass the Result to await when they need its code.
        UnionGameSDK.extraAction(context, intent, result);
        // One idle, so the screens the action opens are up before the caller looks for them.
        idle();
        return result;
    }

    private static void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        // Idling after the click lets the screen or request it started run before the next step.
        idle();
    }

    private static void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    /** Picks the row of the top screen's list whose text starts with text. */
    private static void pick(int listId, String text) throws Exception {
        ListView list = (ListView) top().findViewById(listId);
        List<String> rows = new ArrayList<String>();
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter; its label is nd_tv_platform_name in
            // platform lists and nd_tv_account otherwise.
            View row = list.getAdapter().getView(i, null, list);
            View name = row.findViewById(Res.id.nd_tv_platform_name);
            rows.add(((TextView) (name != null ? name : row.findViewById(Res.id.nd_tv_account))).getText().toString());
            // There is no break: a later match overwrites an earlier one, so the last row starting
            // with text is picked.
            if (rows.get(i).startsWith(text)) {
                position = i;
            }
        }
        assertTrue("no row " + text + " in " + rows, position >= 0);
        // The login list drops a second click within 500 ms.
        Thread.sleep(Math.max(0, lastPick + 510 - System.currentTimeMillis()));
        // Taken after the sleep, which waited only what was left of 510 ms since the previous
        // pick, e.g. 310 ms when that pick was 200 ms ago, and not at all after 510 ms.
        lastPick = System.currentTimeMillis();
        // A fresh row view is passed, with the position also given as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Starts the game and waits, as a player does before logging in, for the account SDK's session. */
    private static MainActivity startGameWithSession() throws Exception {
        MainActivity activity = startGame();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // GameHarness.launch set sessionActive to false, so this waits for the session of
                // this launch.
                return SdkManager.getInstance().getState().sessionActive;
            }
        });
        return activity;
    }

    private static String email() {
        // nanoTime gives each call a new address.
        return "player" + System.nanoTime() + "@example.com";
    }

    /** Registers a new e-mail account from the login screen that opens; answers its uin once logged in. */
    private static String register() throws Exception {
        return register(email());
    }

    private static String register(String email) throws Exception {
        // The uin before registering, null when no one is logged in, lets the wait tell the new
        // account from the old one.
        final String before = NdOverseasSdk.getUserInfo() != null ? NdOverseasSdk.getUserInfo().getUin() : null;
        waitForTop(AccountLoginDialog.class);
        // The register button is clicked twice: once to reach the form, and once to submit it
        // after the fields are filled.
        click(top(), Res.id.nd_btn_register);
        type(Res.id.nd_et_account, email);
        type(Res.id.nd_et_password, "secret1");
        click(top(), Res.id.nd_btn_register);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when no SDK screen is left and a user with a different uin is logged in.
                return top() == null && NdOverseasSdk.getUserInfo() != null && !NdOverseasSdk.getUserInfo().getUin().equals(before);
            }
        });
        return NdOverseasSdk.getUserInfo().getUin();
    }

    /** Logs the game in as a new guest through the login screens; answers the guest's uin. */
    private static String loginAsGuest(MainActivity activity) throws Exception {
        MyNdlhAPI.myLogin(0);
        waitForTop(AccountLoginDialog.class);
        click(top(), Res.id.nd_btn_third_login);
        waitForTop(ThirdLoginDialog.class);
        // The guest row is matched by the SDK's own nd_guest_register string.
        pick(Res.id.nd_lv_third_login, activity.getString(Res.string.nd_guest_register));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NdOverseasSdk.getUserInfo() != null;
            }
        });
        String guest = NdOverseasSdk.getUserInfo().getUin();
        // getUserInfo can be set before the engine hears of the login, so both are waited for.
        waitForLogin(guest);
        return guest;
    }

    private static void setComponents(List<IComponent> components) throws Exception {
        // The private components field of the ComponentManager singleton is replaced by
        // reflection; tearDown writes null back.
        Field field = ComponentManager.class.getDeclaredField("components");
        field.setAccessible(true);
        field.set(ComponentManager.getInstance(), components);
    }
}
