/*
 * Robolectric test that drives NdAnalyticsComponent through its sendMessage actions, on top of the
 * fresh process and started app that AnalyticsHarness provides. After initNdAnalytics with
 * overseas and sdkVersion, it polls until a session id exists. It then sends an onEvent marked
 * immediately and polls until the harness sees the event arrive.
 */
package com.nd.union.component.ndanalytics;

import android.os.Bundle;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.sdk.AnalyticsHarness;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsComponentTest extends AnalyticsHarness {

    @Test
    public void initAndEventMessagesReachTheAnalyticsService() throws Exception {
        newProcess();
        startApp();
        NdAnalyticsComponent component = new NdAnalyticsComponent();
        Bundle init = new Bundle();
        init.putBoolean("overseas", true);
        init.putString("sdkVersion", "2.4.6.220315.220315");
        component.sendMessage(context, "initNdAnalytics", init, null);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty session id means init has not finished, so the harness keeps idling
                // until it is set.
                return !ConstantParam.sessionId.isEmpty();
            }
        });

        Bundle event = new Bundle();
        event.putString("eventCode", "union_test_event");
        event.putString("eventName", "union test event");
        event.putString("category", "1090");
        event.putString("userId", "acc-nd");
        event.putBoolean("immediately", true);
        component.sendMessage(context, "onEvent", event, null);
        idleUntil(arrived("event", "event", "target", "union_test_event"));
    }
}
