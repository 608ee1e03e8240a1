package com.nd.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnionGameSDKTest {

    @Test
    public void initWithoutPlatformAnswersMinusTwoOnMainThread() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Object[] result = new Object[3];
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                UnionGameSDK.init(context, new UnionCallback<Void>() {
                    @Override
                    public void callback(int code, Void data) {
                        result[0] = code;
                        result[1] = getMessage();
                        result[2] = Thread.currentThread();
                    }
                });
            }
        });
        caller.start();
        caller.join();
        assertNull(result[0]);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, result[0]);
        assertEquals("sdk channel implementation not found", result[1]);
        assertSame(Looper.getMainLooper().getThread(), result[2]);
    }

    @Test(expected = RuntimeException.class)
    public void initRejectsNullCallback() {
        UnionGameSDK.init(RuntimeEnvironment.getApplication(), null);
    }
}
