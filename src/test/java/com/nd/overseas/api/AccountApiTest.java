package com.nd.overseas.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.nd.overseas.config.keys.DefaultKey;
import com.nd.overseas.core.KeyCache;
import com.nd.overseas.core.ListenerManager;
import com.nd.overseas.core.PayManager;
import com.nd.overseas.core.SdkHost;
import com.nd.overseas.net.entity.WebTokenResult;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.ErrorCodeMapper;
import com.nd.overseas.request.util.RequestCrypto;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnInitFinishListener;
import com.nd.overseas.sdk.OnSessionInvalidListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.SdkSettings;
import com.nd.overseas.util.crypto.KeyedCipher;
import com.nd.paysdk.NdPayCallBack2;
import com.nd.paysdk.NdPaySdk;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AccountService;
import server.PayNotifyService;
import server.StubServer;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

/**
 * The account SDK's requests against the account server stand-in. SdkManager is not in the build
 * yet, so a test host plays the SDK core: it holds the app info, the KeyCache with the display size
 * and client key (as SdkManager.initDisplayMetrics makes them), the session and the stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private Activity activity;
    private Host host;

    private static class Host extends SdkHost {
        final NdAppInfo appInfo = new NdAppInfo();
        final KeyCache state = new KeyCache();
        NdUserInfo user;
        String sessionId;

        @Override
        public String getSdkVersion() {
            return "2.4.6.220509";
        }

        @Override
        public NdAppInfo getAppInfo() {
            return appInfo;
        }

        @Override
        public KeyCache getState() {
            return state;
        }

        @Override
        public NdUserInfo getUserInfo() {
            return user;
        }

        @Override
        public void setUserInfo(NdUserInfo info) {
            user = info;
        }

        @Override
        public String getSessionId() {
            return user != null ? user.getSessionId() : sessionId;
        }

        @Override
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    /** What a request's listener got. */
    private static class Answer<T> extends NdCallbackListener<T> {
        Integer code;
        T data;

        @Override
        public void callback(int statusCode, T data) {
            this.code = statusCode;
            this.data = data;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Res.init(activity);
        // This device's id; each test is another device, since the server keeps its guests.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android" + System.nanoTime());
        host = new Host();
        host.appInfo.setAppId(1090001);
        host.appInfo.setAppKey("tqmygp-nd-appkey");
        host.state.screenWidth = 1080;
        host.state.screenHeight = 1920;
        host.state.key = new KeyedCipher().generateKey();
    }

    @After
    public void tearDown() {
        NdPaySdk.onDestroy();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private static <T> Answer<T> await(final Answer<T> answer) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.code != null;
            }
        });
        return answer;
    }

    private void init() throws Exception {
        assertEquals(0, (int) await(initAnswer()).code);
    }

    private Answer<Void> initAnswer() {
        Answer<Void> answer = new Answer<Void>();
        AccountApi.init(activity, answer);
        return answer;
    }

    private NdUserInfo guestLogin() throws Exception {
        Answer<NdUserInfo> login = new Answer<NdUserInfo>();
        AccountApi.guestLogin(activity, login);
        assertEquals(0, (int) await(login).code);
        return login.data;
    }

    @Test
    public void initOpensSessionAndServerErrorsReachTheListenerMapped() throws Exception {
        final List<String> finished = new ArrayList<String>();
        ListenerManager.setInitFinishListener(new OnInitFinishListener() {
            @Override
            public void onInitFinish() {
                finished.add("init finished");
            }
        });
        init();
        assertEquals(1, finished.size());
        assertTrue(host.state.sessionActive);
        assertTrue(host.state.guestPayEnabled);
        assertEquals(24, host.state.dataKey.length);
        assertEquals(32, host.sessionId.length());

        AccountService.failNext("init", 998);
        Answer<Void> refused = await(initAnswer());
        assertEquals(-31, (int) refused.code);
        assertEquals("Server error 998.", refused.getResult());
        assertEquals(1, finished.size());
    }

    @Test
    public void staleServerKeyIsReplacedByTheOneTheServerGives() throws Exception {
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        SdkSettings.saveServerPublicKey(activity, ((RSAPublicKey) other.getPublic()).getModulus().toString(16));
        Answer<Void> refused = await(initAnswer());
        assertEquals(-33, (int) refused.code);
        assertEquals(DefaultKey.getPublicKey(), RequestCrypto.getPublicKeyString(activity));
        init();
    }

    @Test
    public void guestLoginStoresTheUserAndItsSessionUntilAnEmailIsBound() throws Exception {
        init();
        NdUserInfo guest = guestLogin();
        assertSame(guest, host.user);
        assertTrue(guest.isGuest());
        assertEquals(1, guest.getIsNewUser());
        assertEquals(host.sessionId, guest.getSessionId());
        assertEquals(guest.getUin(), guestLogin().getUin());
        assertEquals(0, host.user.getIsNewUser());

        String email = "player" + guest.getUin() + "@example.com";
        Answer<Void> mailed = new Answer<Void>();
        AccountApi.sendEmailCode(activity, email, mailed);
        assertEquals(0, (int) await(mailed).code);
        Answer<NdUserInfo> bound = new Answer<NdUserInfo>();
        AccountApi.bindEmail(activity, email, AccountService.mailedCode(email), "secret1", bound);
        assertEquals(0, (int) await(bound).code);
        assertSame(host.user, bound.data);
        assertFalse(bound.data.isGuest());
        assertEquals(email, bound.data.getEmail());

        Answer<NdUserInfo> again = new Answer<NdUserInfo>();
        AccountApi.guestLogin(activity, again);
        assertEquals(-39, (int) await(again).code);
        Answer<NdUserInfo> byEmail = new Answer<NdUserInfo>();
        AccountApi.accountLogin(activity, email, "secret1", byEmail);
        assertEquals(guest.getUin(), await(byEmail).data.getUin());
    }

    @Test
    public void payOrderIsChargedThroughGooglePlayAndCredited() throws Exception {
        init();
        NdUserInfo user = guestLogin();
        BillingClient.registerProduct(BillingClient.SkuType.INAPP, "gem_100", "100 gems", "A pouch of gems", "$0.99", "USD");
        BillingClient.payNextPurchase();
        NdPayInfo payInfo = new NdPayInfo();
        payInfo.setProductId("gem_100");
        payInfo.setProductName("100 gems");
        payInfo.setProductPrice(99);
        payInfo.setProductCount(1);
        payInfo.setCooOrderSerial("GAME-7");
        final List<String> results = new ArrayList<String>();
        final ChargeInfo[] charged = new ChargeInfo[1];
        PayManager.setChannel("1234");
        PayManager.pay(activity, payInfo, new NdPayCallBack2() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState state, int code, String msg) {
                charged[0] = chargeInfo;
                results.add(state + " " + code);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return charged[0] != null && PayNotifyService.creditedOrder(charged[0].getOrderNo()) != null;
            }
        });
        assertEquals("[Success 0]", results.toString());
        String orderNo = charged[0].getOrderNo();
        assertEquals("GAME-7", AccountService.order(orderNo).get("CooOrderSerial").getAsString());
        assertEquals("1234", AccountService.order(orderNo).get("Pid").getAsString());
        assertEquals(user.getUin(), AccountService.order(orderNo).get("Uin").getAsString());
        assertTrue(charged[0].getPayParams().endsWith("&accountId=" + user.getUin()));

        AccountService.failNext("order", 8);
        PayManager.pay(activity, payInfo, new NdPayCallBack2() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState state, int code, String msg) {
                results.add(state + " " + code + " " + msg);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertEquals("Fail -23 Server error 8.", results.get(1));
    }

    @Test
    public void thirdAccountsBoundAreListedAndGetWebTokens() throws Exception {
        init();
        Answer<NdUserInfo> login = new Answer<NdUserInfo>();
        String googleId = "g" + System.nanoTime();
        AccountApi.thirdLogin(activity, Platform.GOOGLE.getCode(),
                "{\"appId\":\"app\",\"idToken\":\"id-token\",\"openId\":\"" + googleId + "\"}", login);
        NdUserInfo user = await(login).data;
        assertEquals(1, user.getIsNewUser());
        assertEquals(Platform.GOOGLE, user.getPlatform());
        assertEquals(googleId, user.getThirdPlatformOpenId());

        String facebookId = String.valueOf(System.nanoTime());
        Answer<NdUserInfo> bound = new Answer<NdUserInfo>();
        AccountApi.bindThirdAccount(activity, Platform.FACEBOOK.getCode(), "{\"appId\":\"fb\",\"accessToken\":\"token\","
                + "\"openId\":\"" + facebookId + "\",\"name\":\"Player One\",\"userPic\":\"\"}", bound);
        assertEquals("Player One", await(bound).data.getThirdAccountList().get(Platform.FACEBOOK));

        Answer<Void> bindInfo = new Answer<Void>();
        AccountApi.queryBindPlatforms(activity, bindInfo, user.getUserName());
        assertEquals(0, (int) await(bindInfo).code);
        List<PlatformBindInfo> hasBind = host.user.getHasBindPlatformList();
        assertEquals(2, hasBind.size());
        assertEquals(googleId, hasBind.get(0).getThirdId());
        assertEquals(facebookId, hasBind.get(1).getThirdId());
        assertEquals(Platform.LINE.getCode(), host.user.getUnBinPlatformList().get(0).getThirdType());

        Answer<WebTokenResult> token = new Answer<WebTokenResult>();
        AccountApi.requestWebToken(activity, "pid 9", token);
        assertEquals(user.getUin(), AccountService.tokenOwner(await(token).data.getToken()));
        assertTrue(token.data.getQuery(), token.data.getQuery().startsWith("pid=pid+9&uin=" + user.getUin() + "&ts="));
    }

    @Test
    public void aSessionTheServerDoesNotKnowIsReportedInvalid() throws Exception {
        final List<String> told = new ArrayList<String>();
        ListenerManager.setSessionInvalidListener(new OnSessionInvalidListener() {
            @Override
            public void onSessionInvalid() {
                told.add("session invalid");
            }
        });
        init();
        host.sessionId = "unknown";
        Answer<NdUserInfo> login = new Answer<NdUserInfo>();
        AccountApi.guestLogin(activity, login);
        assertEquals(-4, (int) await(login).code);
        assertEquals(1, told.size());
        assertFalse(host.state.sessionActive);
        ListenerManager.setSessionInvalidListener(null);
    }

    @Test
    public void requestCryptoRoundTrips() throws Exception {
        byte[] clear = "{\"AppKey\":\"k\"}".getBytes(StandardCharsets.UTF_8);
        KeyPair server = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        RequestCrypto.storePublicKey(activity, ((RSAPublicKey) server.getPublic()).getModulus().toString(16));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        assertArrayEquals(clear, rsa.doFinal(Base64.getDecoder().decode(RequestCrypto.encryptToString(activity, clear))));

        byte[] serverKey = new KeyedCipher().generateKey();
        String sent = new KeyedCipher(RequestCrypto.getCachedPublicKeyBytes()).encrypt(serverKey);
        assertEquals(Base64.getEncoder().encodeToString(serverKey), RequestCrypto.decryptToString(sent));
        assertNull(RequestCrypto.decryptToString(new KeyedCipher(serverKey).encrypt(serverKey)));
        assertArrayEquals(clear, RequestCrypto.gzipDecompress(RequestCrypto.gzipCompress(clear)));
    }

    @Test
    public void serverCodesMapToSdkCodes() {
        int[][] table = {{0, 0}, {-2, -2}, {1, -9}, {2, -4}, {6, -22}, {13, -6}, {996, -30}, {997, -1}, {998, -31},
                {999, -32}, {1001, -10}, {1006, -8}, {100001, -37}, {90002, -26001}, {-12, -12}, {100, 100}};
        for (int[] row : table) {
            assertEquals("server code " + row[0], row[1], ErrorCodeMapper.mapErrorCode(row[0]));
        }
    }
}
