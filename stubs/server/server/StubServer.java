/*
 * Stand-in for the maker's servers (account, union API, pay notify, analytics) and Facebook's
 * Graph: one small HTTP (port 80) and HTTPS (port 443) server on this machine, at the address
 * that the JVM hosts file (stubs/server/hosts, -Djdk.net.hosts.file) gives the app's host names.
 * The build makes its TLS certificate (target/stub-server.p12), which the app's JVM trusts through
 * -Djavax.net.ssl.trustStore. Each service answers from what it receives and keeps its state in
 * memory; they are registered below by host and path.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final Map<String, HttpHandler> services = new LinkedHashMap<String, HttpHandler>();
    private static boolean started;

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (started)
            return;
        register("notify.example", "/Google/GooglePayNotify.aspx", new PayNotifyService());
        AnalyticsService analytics = new AnalyticsService();
        register("api-sta.example", "/v3/", analytics);
        register("hwapi-sta.example", "/v3/", analytics);
        UnionService.registerAll();
        register("sdk-api.example", "/account/", new AccountService());
        register("sdk-api.example", "/security/", new AccountService.SecurityPage());
        register("graph.facebook.com", "/v11.0/", new GraphService());
        HttpHandler dispatcher = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
                    String path = exchange.getRequestURI().getPath();
                    String best = null;
                    for (String key : services.keySet()) {
                        if ((host + path).startsWith(key) && (best == null || key.length() > best.length()))
                            best = key;
                    }
                    if (best == null) {
                        reply(exchange, 404, "text/plain", "no service for " + host + path);
                    } else {
                        services.get(best).handle(exchange);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply(exchange, 500, "text/plain", String.valueOf(e));
                }
            }
        };

        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("stub.server.password", "changeit").toCharArray();
        FileInputStream in = new FileInputStream(System.getProperty("stub.server.keystore"));
        keys.load(in, password);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        // The address the hosts file gives the app's hosts.
        InetAddress address = InetAddress.getByName("sdk-api.example");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", dispatcher);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", dispatcher);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        started = true;
    }

    /** Serves requests to host whose path starts with pathPrefix. */
    public static synchronized void register(String host, String pathPrefix, HttpHandler service) {
        services.put(host + pathPrefix, service);
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] data = in.readAllBytes();
        in.close();
        return data;
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
