package com.nd.analytics.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.provider.NdAnalyticProvider;
import com.nd.analytics.sdk.core.AnalyticsCore;
import com.nd.analytics.sdk.core.AnalyticsManager;
import com.nd.analytics.storage.AnalyticsDatabase;
import com.nd.analytics.storage.CipherDataHelper;
import com.tq.my.GameHarness;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import server.AnalyticsService;
import server.StubServer;

/**
 * Starts the app's analytics as a new process would, against the server stand-in, and waits on
 * the threads the SDK uses.
 */
public abstract class AnalyticsHarness {
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    protected final Context context = RuntimeEnvironment.getApplication();

    @After
    public void serverBackToNormal() {
        AnalyticsService.setAvailable(true);
        AnalyticsService.forbid("log", false);
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
    }

    /**
     * Forgets what the SDK keeps per process (its singletons and flags), as a process restart
     * does; files, databases and preferences stay. All tests share one sandbox, whose class
     * statics outlive each test. No default crash handler is left (a device's would end the
     * process).
     */
    protected static void newProcess() throws Exception {
        setStatic(NdAnalyticProvider.class, "isInit", false);
        setStatic(AnalyticsCore.class, "initialized", false);
        setStatic(AnalyticsCore.class, "configValid", false);
        setStatic(AnalyticsManager.class, "instance", null);
        setStatic(CipherDataHelper.class, "instance", null);
        setStatic(AnalyticsDatabase.class, "instance", null);
        ConstantParam.app_id = ConstantParam.app_key = ConstantParam.channel = ConstantParam.adChannel = null;
        ConstantParam.device_type = null;
        ConstantParam.sessionId = ConstantParam.identityCode = "";
        ConstantParam.forbidMap = new ConcurrentHashMap<String, Boolean>();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Process start: the server is up and the manifest's analytics provider is created, as Android
     * does before the Application (Robolectric does not create manifest providers itself).
     */
    protected void startApp() throws Exception {
        StubServer.start();
        for (ProviderInfo info : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (info.name.equals(NdAnalyticProvider.class.getName())) {
                Robolectric.buildContentProvider(NdAnalyticProvider.class).create(info);
            }
        }
    }

    /**
     * NdAnalytics.init with the default config, until the server has opened a session and the
     * first upload cycle has ended by setting the policy's timer.
     */
    protected void startAndInit() throws Exception {
        newProcess();
        startApp();
        NdAnalytics.init(context);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ConstantParam.sessionId.isEmpty()
                        && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
            }
        });
    }

    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        GameHarness.idleUntil(done);
    }

    /** Lets the upload policy's timer run (30 s steps of the main looper's clock) until done. */
    protected static void uploadByPolicyUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * A system HTTP proxy on this machine: each CONNECT request line is kept in tunnels, and the
     * tunnel is made to the host it names.
     */
    protected static ServerSocket startProxy(final List<String> tunnels) throws IOException {
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                while (true) {
                    final Socket client = proxy.accept();
                    daemon(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            StringBuilder head = new StringBuilder();
                            for (int c; !head.toString().endsWith("\r\n\r\n"); head.append((char) c)) {
                                if ((c = client.getInputStream().read()) == -1)
                                    return null;
                            }
                            String line = head.substring(0, head.indexOf("\r\n"));
                            tunnels.add(line);
                            String[] target = line.split(" ")[1].split(":");
                            Socket server = new Socket(target[0], Integer.parseInt(target[1]));
                            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                            pipe(server, client);
                            pipe(client, server);
                            return null;
                        }
                    });
                }
            }
        });
        return proxy;
    }

    private static void pipe(final Socket from, final Socket to) {
        daemon(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = from.getInputStream().read(buffer)) != -1; ) {
                        to.getOutputStream().write(buffer, 0, n);
                    }
                } finally {
                    from.close();
                    to.close();
                }
                return null;
            }
        });
    }

    private static void daemon(final Callable<Void> work) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    work.call();
                } catch (Exception closed) {
                    // the proxy or a tunnel was closed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NdAnalytics")) {
            if (item.msg.contains(text))
                return true;
        }
        return false;
    }

    /** Whether the database queue (both tables) is empty. */
    protected boolean queueEmpty() {
        CipherDataHelper db = CipherDataHelper.getInstance(context);
        return db.queryFinished() == null && db.queryUnfinished() == null;
    }

    /** The payload items the server accepted on endpoint under key, whose field has value. */
    protected static List<JsonObject> received(String endpoint, String key, String field, String value) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject root : AnalyticsService.received(endpoint)) {
            JsonElement payload = root.get(key);
            Iterable<JsonElement> list = payload.isJsonArray() ? payload.getAsJsonArray() : Collections.singletonList(payload);
            for (JsonElement item : list) {
                JsonElement found = item.getAsJsonObject().get(field);
                if (found != null && !found.isJsonNull() && found.getAsString().equals(value))
                    items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    protected static Callable<Boolean> arrived(final String endpoint, final String key, final String field, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !received(endpoint, key, field, value).isEmpty();
            }
        };
    }
}
