/*
 * Runs the account request layer against a local StubServer, which is started before each test
 * along with a fresh Robolectric activity. Requests answer asynchronously through an
 * NdCallbackListener. The await helper keeps draining the main looper until that listener records
 * a status code. init() calls SdkManager.init and then advances the looper by 500 ms so that the
 * scheduled handshake runs. The tests cover a stored server key being replaced, an unknown session
 * id, the RSA and keyed request ciphers with gzip, and the table of server-to-SDK codes.
 */
package com.nd.overseas.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nd.overseas.config.keys.DefaultKey;
import com.nd.overseas.core.ListenerManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.request.util.ErrorCodeMapper;
import com.nd.overseas.request.util.RequestCrypto;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnSessionInvalidListener;
import com.nd.overseas.util.SdkSettings;
import com.nd.overseas.util.crypto.KeyedCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

/**
 * The request layer's rules under the SDK's jobs (NdOverseasSdkTest): the handshake's server key,
 * an unknown session, the request encryption and the mapping of the server's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    /**
     * Built fresh for each test and passed as the Context to the SDK, SdkSettings and
     * RequestCrypto calls.
     */
    private Activity activity;

    /** What a request's listener got. */
    private static class Answer<T> extends NdCallbackListener<T> {
        /**
         * Stays null until callback runs. await treats null as "not answered yet", and the boxed
         * Integer lets a real status of 0 be told apart from no answer.
         */
        Integer code;

        @Override
        public void callback(int statusCode, T data) {
            // Only the status code is kept; the data argument is ignored.
            this.code = statusCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each pass runs what is posted to the main looper, fails with "timed out" once 20 s have
     * passed, and sleeps 5 ms so that background request threads can make progress.
     */
    private static <T> Answer<T> await(Answer<T> answer) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (answer.code == null) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        return answer;
    }

    private Answer<Void> init() throws Exception {
        NdAppInfo appInfo = new NdAppInfo();
        appInfo.setAppId(1090001);
        appInfo.setAppKey("tqmygp-nd-appkey");
        Answer<Void> answer = new Answer<Void>();
        SdkManager.getInstance().init(activity, appInfo, answer);
        // the handshake starts 500 ms after init
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return await(answer);
    }

    @Test
    public void staleServerKeyIsReplacedByTheOneTheServerGives() throws Exception {
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Saves the hex modulus of a freshly generated RSA key as the stored server key, so the
        // stored key differs from the one the server expects.
        SdkSettings.saveServerPublicKey(activity, ((RSAPublicKey) other.getPublic()).getModulus().toString(16));
        // With that key, the first init returns -33.
        assertEquals(-33, (int) init().code);
        // After that failure, the stored key has been replaced by DefaultKey's, and the next init
        // with it returns 0.
        assertEquals(DefaultKey.getPublicKey(), RequestCrypto.getPublicKeyString(activity));
        assertEquals(0, (int) init().code);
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
        assertEquals(0, (int) init().code);
        // Sets a session id the stub server does not know, so the next request goes out under that
        // session.
        SdkManager.getInstance().setSessionId("unknown");
        Answer<NdUserInfo> login = new Answer<NdUserInfo>();
        AccountApi.guestLogin(activity, login);
        // The login returns -4, the invalid-session listener fires exactly once, and the SDK state
        // no longer marks the session active.
        assertEquals(-4, (int) await(login).code);
        assertEquals(1, told.size());
        assertFalse(SdkManager.getInstance().getState().sessionActive);
        // ListenerManager holds the listener statically, so it is cleared to keep it from reaching
        // later tests.
        ListenerManager.setSessionInvalidListener(null);
    }

    @Test
    public void requestCryptoRoundTrips() throws Exception {
        byte[] clear = "{\"AppKey\":\"k\"}".getBytes(StandardCharsets.UTF_8);
        KeyPair server = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Only the modulus is stored. The test decrypts with the matching private key using
        // RSA/ECB/PKCS1Padding after Base64-decoding, which pins both the padding and the text
        // encoding of encryptToString.
        RequestCrypto.storePublicKey(activity, ((RSAPublicKey) server.getPublic()).getModulus().toString(16));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        assertArrayEquals(clear, rsa.doFinal(Base64.getDecoder().decode(RequestCrypto.encryptToString(activity, clear))));

        byte[] serverKey = new KeyedCipher().generateKey();
        String sent = new KeyedCipher(RequestCrypto.getClientKey()).encrypt(serverKey);
        // decryptToString returns the Base64 of the decrypted bytes, and returns null for a
        // message sealed under a key other than the client key.
        assertEquals(Base64.getEncoder().encodeToString(serverKey), RequestCrypto.decryptToString(sent));
        assertNull(RequestCrypto.decryptToString(new KeyedCipher(serverKey).encrypt(serverKey)));
        assertArrayEquals(clear, RequestCrypto.gzipDecompress(RequestCrypto.gzipCompress(clear)));
    }

    @Test
    public void serverCodesMapToSdkCodes() {
        // Each row is {server code, expected SDK code}. Some codes pass through unchanged, for
        // example {0, 0}, {-2, -2} and {100, 100}, while others are remapped, for example 1 to -9.
        int[][] table = {{0, 0}, {-2, -2}, {1, -9}, {2, -4}, {6, -22}, {13, -6}, {996, -30}, {997, -1}, {998, -31},
                {999, -32}, {1001, -10}, {1006, -8}, {100001, -37}, {90002, -26001}, {-12, -12}, {100, 100}};
        for (int[] row : table) {
            assertEquals("server code " + row[0], row[1], ErrorCodeMapper.mapErrorCode(row[0]));
        }
    }
}
