/*
 * Stand-in for the maker's Google Play pay-notify server (notify.example,
 * /Google/GooglePayNotify.aspx). The pay SDK posts a form: CooOrderSerial (Google's order id),
 * OrderSerial (the SDK's order code), PurchaseData (the purchase's JSON) and PurchaseSign (its
 * signature). The purchase is accepted when the signature verifies (SHA1withRSA) under the
 * store's public key, published by the billing stand-in as the system property
 * play.billing.publicKey, as Play Console gives it to a developer; when the data is a purchased
 * one whose order id is CooOrderSerial and whose obfuscatedProfileId (the order code given to the
 * flow) is OrderSerial; and when the order has not been paid by another purchase. It is then
 * credited (recorded) and the reply is the text "Successfull"; a second notify of the same
 * purchase is answered the same way. Any other case answers "Fail:" and the reason. A test can
 * take the server down (down = true): it then answers HTTP 503.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayNotifyService implements HttpHandler {

    /** While true, the server is down: every request gets HTTP 503. */
    public static volatile boolean down;

    /** Credited orders: order code to Google's order id. */
    private static final Map<String, String> credited = new ConcurrentHashMap<String, String>();

    /** Google's order id credited to the order code, or null. */
    public static String creditedOrder(String orderSerial) {
        return credited.get(orderSerial);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            StubServer.reply(exchange, 503, "text/plain", "Service Unavailable");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(StubServer.body(exchange), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        StubServer.reply(exchange, 200, "text/plain", notify(form.get("CooOrderSerial"), form.get("OrderSerial"),
                form.get("PurchaseData"), form.get("PurchaseSign")));
    }

    private static synchronized String notify(String cooOrderSerial, String orderSerial, String data, String sign) {
        if (isEmpty(cooOrderSerial) || isEmpty(orderSerial) || isEmpty(data) || isEmpty(sign))
            return "Fail:missing field";
        if (!verifies(data, sign))
            return "Fail:signature";
        JsonObject purchase = JsonParser.parseString(data).getAsJsonObject();
        if (!cooOrderSerial.equals(text(purchase, "orderId")) || !orderSerial.equals(text(purchase, "obfuscatedProfileId")))
            return "Fail:purchase does not match the order";
        if (!"0".equals(text(purchase, "purchaseState")))
            return "Fail:not purchased";
        String paidBy = credited.get(orderSerial);
        if (paidBy != null && !paidBy.equals(cooOrderSerial))
            return "Fail:order already paid";
        credited.put(orderSerial, cooOrderSerial);
        return "Successfull";
    }

    private static boolean verifies(String data, String sign) {
        String key = System.getProperty("play.billing.publicKey");
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsString() : null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
