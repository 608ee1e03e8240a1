/*
 * Drives the analytics SDK under Robolectric through its public NdAnalytics calls and checks three
 * things: what reaches the AnalyticsService test server, what stays in the local queue, and what
 * the SDK logs. Most tests start from newProcess or startAndInit on the inherited harness. Because
 * uploads happen off the test's direct call, they then idle the looper with idleUntil or
 * uploadByPolicyUntil until a condition holds. The SDK's shared state sits in ConstantParam
 * statics (sessionId, identityCode, forbidMap, heart_interval), which assertions read directly.
 * Server behaviour is switched through AnalyticsService statics such as setAvailable and forbid.
 */
package com.nd.analytics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.core.AnalyticsCore;
import com.nd.analytics.storage.AnalyticsDatabase;
import com.nd.common.utils.device.DeviceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jalvovia.JsonResponse;
import server.AnalyticsService;

@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsTest extends AnalyticsHarness {

    @Test
    public void providerStartsSdkFromMetaDataAndInitOpensSession() throws Exception {
        startAndInit();
        // The init records are filtered by this device's unionDeviceId. Index 0 needs at least one
        // match, so an empty list throws here instead of failing an assertion.
        JsonObject init = received("init", "event", "unionDeviceId", DeviceHelper.getInstance().getUnionDeviceId()).get(0);
        assertEquals("100818", init.get("appId").getAsString());
        assertEquals("googleplay", init.get("channel").getAsString());
        assertEquals("organic", init.get("adChannel").getAsString());
        // Only non-emptiness of identityCode is required, not any particular value.
        assertFalse(ConstantParam.identityCode.isEmpty());
    }

    @Test
    public void missingMetaDataLeavesSdkOff() throws Exception {
        newProcess();
        // The channel key is removed from the mutable package metadata before startApp, so the
        // start sees metadata without ND_ANALY_CHANNEL.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("ND_ANALY_CHANNEL");
        startApp();
        NdAnalytics.init(context);
        // The init failure shows up only as a log line, so the test waits for it instead of
        // checking at once.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged("未配置统计参数，统计初始化失败");
            }
        });
        NdAnalytics.customiseEvent(context, "off_code", "off", "", "{}", "page", true);
        // The refusal is logged inside customiseEvent itself, so no idling is needed before these
        // checks: no session was opened and nothing was queued.
        assertTrue(logged("统计sdk未初始化或配置有误，不上报"));
        assertTrue(ConstantParam.sessionId.isEmpty());
        assertTrue(queueEmpty());
    }

    @Test
    public void eventsAreQueuedUploadedAndDequeued() throws Exception {
        startAndInit();
        // Sent at once under the default policy.
        NdAnalytics.customiseEvent(context, "ev_custom", "custom", "sid", "{\"k\":1}", "shop", true);
        NdAnalytics.loginEvent(context, "ev_login_user", "login", "{}");
        NdAnalytics.registerEvent(context, "ev_reg_user", 3, "reg", "{}");
        NdAnalytics.purchaseEvent(context, "ev_pre", "ev_order", "gift", "svc", "merchant", "{}");
        // Stored, and uploaded by the policy's timer.
        NdAnalytics.standardEvent(context, "ev_standard", "standard", "", "{}", "std", false);
        NdAnalytics.logEvent(context, "ev_log", "log", "", "{}", "lg", false);
        // A start and an end with the same target become the single page_view record that is
        // checked below.
        NdAnalytics.pageViewStart(context, "ev_page", "page", "pg");
        NdAnalytics.pageViewEnd(context, "ev_page", "page", "pg");

        // The policy timer is advanced until all three batches have arrived: standard and page
        // events go under batchEvent/events, log events under batchLog/logs.
        uploadByPolicyUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return arrived("batchEvent", "events", "target", "ev_standard").call()
                        && arrived("batchLog", "logs", "target", "ev_log").call()
                        && arrived("batchEvent", "events", "target", "ev_page").call();
            }
        });
        // Immediate events arrive one per request under the event key. customiseEvent is reported
        // as advanced_event, with the extra JSON passed through as a string.
        JsonObject custom = received("event", "event", "target", "ev_custom").get(0);
        assertEquals("advanced_event", custom.get("eventId").getAsString());
        assertEquals("shop", custom.get("category").getAsString());
        assertEquals("{\"k\":1}", custom.get("extra").getAsString());
        assertEquals(ConstantParam.sessionId, custom.get("sessionId").getAsString());
        assertEquals("login_user", received("event", "event", "target", "ev_login_user").get(0).get("eventId").getAsString());
        JsonObject register = received("event", "event", "target", "ev_reg_user").get(0);
        assertEquals("reg_user", register.get("eventId").getAsString());
        // The register source is passed as the int 3 but arrives as the string "3".
        assertEquals("3", register.get("source").getAsString());
        assertEquals("in_app_purchase", received("event", "event", "target", "ev_order").get(0).get("eventId").getAsString());
        assertEquals("page_view", received("batchEvent", "events", "target", "ev_page").get(0).get("eventId").getAsString());
        // Rows leave the queue after their uploads succeed, so the test waits for it to drain.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return queueEmpty();
            }
        });
    }

    @Test
    public void failedUploadKeepsRowsUntilAGoodAnswer() throws Exception {
        startAndInit();
        // With the server unavailable, the immediate upload fails with errorCode=-6 and the row
        // must stay queued.
        AnalyticsService.setAvailable(false);
        NdAnalytics.customiseEvent(context, "ev_retry", "retry", "", "{}", "p", true);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged("errorCode=-6") && !queueEmpty();
            }
        });

        // Once the server is back, the kept row goes out in a batch from the policy timer, not as
        // a single event.
        AnalyticsService.setAvailable(true);
        uploadByPolicyUntil(arrived("batchEvent", "events", "target", "ev_retry"));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return queueEmpty();
            }
        });
    }

    @Test
    public void twentyQueuedRowsAreUploadedAsOneBatch() throws Exception {
        startAndInit();
        for (int i = 0; i < 20; i++) {
            NdAnalytics.standardEvent(context, "ev_batch" + i, "batch", "", "{}", "b", false);
        }
        // Only idleUntil is used, not the policy timer, so reaching twenty queued rows must itself
        // start the upload.
        idleUntil(arrived("batchEvent", "events", "target", "ev_batch19"));
        // Only the batch holding the last event is checked. It must hold all twenty rows,
        // ev_batch0 to ev_batch19.
        for (JsonObject root : AnalyticsService.received("batchEvent")) {
            if (root.toString().contains("ev_batch19"))
                assertEquals(20, root.getAsJsonArray("events").size());
        }
    }

    @Test
    public void heartbeatRepeatsAtItsInterval() throws Exception {
        startAndInit();
        NdAnalytics.startHeart(context);
        // startHeart sends one beat. One heart_interval of looper time gives a second, and
        // stopHeart sends a third.
        idleUntil(heartbeats(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConstantParam.heart_interval));
        idleUntil(heartbeats(2));
        NdAnalytics.stopHeart(context);
        idleUntil(heartbeats(3));
    }

    /**
     * Only heart records carrying the current sessionId count. The >= lets extra beats pass.
     */
    private Callable<Boolean> heartbeats(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received("heart", "heart", "sessionId", ConstantParam.sessionId).size() >= count;
            }
        };
    }

    @Test
    public void crashIsWrittenUploadedAtNextStartAndItsFileDeleted() throws Exception {
        newProcess();
        startApp();
        // Calling the installed default handler directly plays an uncaught exception without
        // ending the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom in game"));
        // The crash file is already listed right after the handler returns, so it was written
        // synchronously. crash is a final array so the callable below can read it.
        final File[] crash = context.getExternalFilesDir("").listFiles();
        assertEquals(1, crash.length);
        assertTrue(crash[0].getName().startsWith("crash_"));
        // The crash is also queued, though no init has run in this process yet.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !queueEmpty();
            }
        });

        // At the next start with init, the stored crash is uploaded and its file deleted.
        startAndInit();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !crash[0].exists();
            }
        });
        // Crashes of other threads of the process may be in the same upload.
        JsonObject error = null;
        // errorType 1 selects the crash records, and the one whose detail holds the message is
        // kept. If none matches, error stays null and the next line throws.
        for (JsonObject e : received("batchError", "errors", "errorType", "1")) {
            if (e.get("detail").getAsString().contains("boom in game"))
                error = e;
        }
        assertEquals("crash", error.get("category").getAsString());
    }

    @Test
    public void legacyDatabaseIsMigratedOnceAndDeleted() throws Exception {
        newProcess();
        // Builds a database in the legacy layout, with one row in each old table, and closes it
        // before startApp opens the file.
        SQLiteDatabase legacy = AnalyticsDatabase.getInstance(context).getWritableDatabase();
        legacy.insert("table_analytics", null, row("login_user", "legacy_user", "{\"extra\":\"{}\"}"));
        legacy.insert("table_analytics_unfinish", null, row("page_view", "LegacyPage", "{\"duration\":3000}"));
        AnalyticsDatabase.getInstance(context).close();
        final File file = context.getDatabasePath("AnalyticsDB");

        // startApp alone migrates and deletes the legacy file; the migrated rows are uploaded only
        // after init.
        startApp();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !file.exists();
            }
        });
        NdAnalytics.init(context);
        uploadByPolicyUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return arrived("batchEvent", "events", "target", "legacy_user").call()
                        && arrived("batchEvent", "events", "target", "LegacyPage").call();
            }
        });
        assertEquals("login_user", received("batchEvent", "events", "target", "legacy_user").get(0).get("eventId").getAsString());
        // The duration 3000 comes from the row's extra JSON. It matches end_time 4000 minus
        // begin_time 1000.
        assertEquals(3000, received("batchEvent", "events", "target", "LegacyPage").get(0).get("duration").getAsLong());
    }

    /**
     * Builds a row in the legacy column layout with fixed times, 1000 to 4000, and the category
     * legacy.
     */
    private static ContentValues row(String eventId, String target, String extra) {
        ContentValues row = new ContentValues();
        row.put("session_id", "old_session");
        row.put("event_id", eventId);
        row.put("target", target);
        row.put("extra", extra);
        row.put("begin_time", 1000);
        row.put("end_time", 4000);
        row.put("category", "legacy");
        return row;
    }

    @Test
    public void forbiddenCategoryIsDroppedForTheRestOfTheProcess() throws Exception {
        startAndInit();
        // Once the server forbids log, a single upload attempt must leave log in forbidMap and the
        // row dropped.
        AnalyticsService.forbid("log", true);
        NdAnalytics.logEvent(context, "ev_forbidden", "log", "", "{}", "lg", true);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConstantParam.forbidMap.containsKey("log") && queueEmpty();
            }
        });
        // Later log events are refused before queueing, so the queue is empty at once and nothing
        // with this target reaches the log endpoint.
        NdAnalytics.logEvent(context, "ev_forbidden", "log", "", "{}", "lg", true);
        assertTrue(queueEmpty());
        assertTrue(received("log", "log", "target", "ev_forbidden").isEmpty());
    }

    @Test
    public void initGoesThroughTheSystemProxyOnMobileData() throws Exception {
        // The host stand-in's device is on mobile data, where the transport takes the system proxy.
        List<String> tunnels = new CopyOnWriteArrayList<String>();
        // startProxy records each tunnel request line it receives; the system properties send HTTP
        // traffic to it.
        ServerSocket proxy = startProxy(tunnels);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        try {
            startAndInit();
            assertTrue(tunnels.contains("CONNECT api-sta.example:443 HTTP/1.1"));
        } finally {
            // Clearing the properties and closing the socket keeps later tests from being routed
            // through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.close();
        }
    }

    @Test
    public void emptyAnswerReadsAsNoJson() {
        // A zero-length body gives null for any key and an empty map, not a parse error.
        JsonResponse empty = new JsonResponse(new byte[0]);
        assertNull(empty.getString("state"));
        assertTrue(empty.toMap().isEmpty());
    }

    @Test
    public void overseasEnvInitsOnTheOverseasHost() throws Exception {
        newProcess();
        startApp();
        AnalyConfig config = new AnalyConfig();
        // env 1 selects the overseas host. Init counts as done once a session id is set, and the
        // base URL must then be the hwapi host's v3 path.
        config.setEnv(1);
        NdAnalytics.init(context, config);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ConstantParam.sessionId.isEmpty();
            }
        });
        assertEquals("https://hwapi-sta.example/v3/", AnalyticsCore.getBaseUrl());
    }
}
