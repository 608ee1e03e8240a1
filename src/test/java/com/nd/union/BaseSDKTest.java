package com.nd.union;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.nd.paysdk.utils.Md5Utils2;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import server.UnionService;

@RunWith(RobolectricTestRunner.class)
public class BaseSDKTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TestChannel channel = new TestChannel();
    private final Object[] result = new Object[3];

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void postAsyncMessageReachesTheUnionApiSigned() throws Exception {
        UnionService.addRedeemCode("GIFT-7Q2");
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "1090001");
        params.put("platformId", "1090");
        params.put("accountId", "acc-redeem");
        params.put("serverId", "3");
        params.put("wareType", "1");
        params.put("customData", "GIFT-7Q2");
        params.put("sign", RSAHelper.encipher(Md5Utils2.md5(StringUtils.getSignParam(params, true))));

        channel.sendMessage(context, "post_async", postAsync(params), recorder());
        idleUntilAnswered();
        assertEquals(0, result[0]);
        assertEquals("exchange success", result[1]);
        assertEquals("acc-redeem", UnionService.redeemedBy("GIFT-7Q2"));

        // Changed after signing: the server refuses it.
        params.put("accountId", "acc-other");
        channel.sendMessage(context, "post_async", postAsync(params), recorder());
        idleUntilAnswered();
        assertEquals(-1, result[0]);
        assertEquals("sign error", result[1]);
    }

    private static Bundle postAsync(Map<String, String> params) {
        Bundle param = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            param.putString(entry.getKey(), entry.getValue());
        }
        Bundle message = new Bundle();
        message.putString("path", "/jsdk/redeen/exchange");
        message.putBoolean("isNewApi", true);
        message.putBundle("param", param);
        return message;
    }

    private <T> UnionCallback<T> recorder() {
        result[0] = null;
        return new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                result[0] = code;
                result[1] = getMessage();
                result[2] = data;
            }
        };
    }

    private void idleUntilAnswered() throws Exception {
        TestChannel.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
    }
}
