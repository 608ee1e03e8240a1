/*
 * Stand-in for the maker's analytics service (init, event, log, error, heart, batchEvent,
 * batchError, batchLog under the base URL the SDK picks). A request body is "Info=" and the hex of
 * a 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext of a JSON object, under the body key
 * the SDK joins from its constant. The service decrypts it, checks its checksum with the key of the
 * app it names, keeps what it accepted in memory and answers {"state", "stateMsg"}; init also opens
 * a session and answers sessionId, identityCode, serverTime and a checksum over those fields.
 * Refused categories are answered with the state "FORBID".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nd.analytics.constant.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AnalyticsService implements HttpHandler {
    /** The apps registered with the service, by app id: the one the app's manifest names. */
    private static final Map<String, String> APP_KEYS = new HashMap<String, String>();
    /** Endpoint to the key its payload is sent under. */
    private static final Map<String, String> PAYLOAD_KEYS = new HashMap<String, String>();

    static {
        APP_KEYS.put("100818", "a3f5c8e1d2b94f6e");
        PAYLOAD_KEYS.put("init", "event");
        PAYLOAD_KEYS.put("event", "event");
        PAYLOAD_KEYS.put("log", "log");
        PAYLOAD_KEYS.put("error", "error");
        PAYLOAD_KEYS.put("heart", "heart");
        PAYLOAD_KEYS.put("batchEvent", "events");
        PAYLOAD_KEYS.put("batchError", "errors");
        PAYLOAD_KEYS.put("batchLog", "logs");
    }

    private static final Map<String, List<JsonObject>> received = new HashMap<String, List<JsonObject>>();
    private static final Map<String, String> identities = new HashMap<String, String>();
    private static final Set<String> forbidden = new HashSet<String>();
    private static volatile boolean available = true;

    /** The decrypted bodies the service accepted on endpoint ("event", "batchEvent", ...), oldest first. */
    public static synchronized List<JsonObject> received(String endpoint) {
        List<JsonObject> list = received.get(endpoint);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
    }

    /** While unavailable, every request is answered with HTTP 503. */
    public static void setAvailable(boolean up) {
        available = up;
    }

    /** Makes the service refuse (or accept again) a category: "event", "log", "error" or "heart". */
    public static synchronized void forbid(String category, boolean refused) {
        if (refused) {
            forbidden.add(category);
        } else {
            forbidden.remove(category);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String payloadKey = PAYLOAD_KEYS.get(endpoint);
        if (!available) {
            StubServer.reply(exchange, 503, "text/plain", "service unavailable");
            return;
        }
        if (payloadKey == null || !"POST".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 404, "text/plain", "no endpoint " + path);
            return;
        }
        JsonObject root;
        try {
            root = JsonParser.parseString(decrypt(new String(StubServer.body(exchange), StandardCharsets.UTF_8)))
                    .getAsJsonObject();
        } catch (Exception e) {
            StubServer.reply(exchange, 400, "text/plain", "bad body: " + e);
            return;
        }
        JsonElement payload = root.get(payloadKey);
        JsonObject first = payload != null && payload.isJsonArray() && payload.getAsJsonArray().size() > 0
                ? payload.getAsJsonArray().get(0).getAsJsonObject()
                : payload != null && payload.isJsonObject() ? payload.getAsJsonObject() : null;
        if (first == null) {
            answer(exchange, state("FAILED", "no " + payloadKey), null);
            return;
        }
        String appKey = APP_KEYS.get(text(first.get("appId")));
        if (appKey == null) {
            answer(exchange, state("UNKNOWN_APP", "unknown appId"), null);
            return;
        }
        if (!checksum(root, payload, appKey).equals(text(root.get("checksum")))) {
            answer(exchange, state("CHECKSUM_ERROR", "checksum mismatch"), null);
            return;
        }
        synchronized (AnalyticsService.class) {
            if (forbidden.contains(category(endpoint))) {
                answer(exchange, state("FORBID", "category " + category(endpoint) + " refused"), null);
                return;
            }
            List<JsonObject> list = received.get(endpoint);
            if (list == null) {
                list = new ArrayList<JsonObject>();
                received.put(endpoint, list);
            }
            list.add(root);
        }
        Map<String, String> answer = state("SUCCESS", "ok");
        if ("init".equals(endpoint)) {
            String device = text(first.get("unionDeviceId")) + "/" + text(first.get("androidId"));
            synchronized (AnalyticsService.class) {
                if (!identities.containsKey(device)) {
                    identities.put(device, UUID.randomUUID().toString().replace("-", ""));
                }
                answer.put("identityCode", identities.get(device));
                answer.put("sessionId", UUID.randomUUID().toString().replace("-", ""));
            }
            answer.put("serverTime", String.valueOf(System.currentTimeMillis()));
        }
        answer(exchange, answer, appKey);
    }

    private static String category(String endpoint) {
        if (endpoint.equals("event") || endpoint.equals("batchEvent")) {
            return "event";
        }
        if (endpoint.equals("log") || endpoint.equals("batchLog")) {
            return "log";
        }
        if (endpoint.equals("error") || endpoint.equals("batchError")) {
            return "error";
        }
        return endpoint;
    }

    private static Map<String, String> state(String state, String message) {
        Map<String, String> answer = new TreeMap<String, String>();
        answer.put("state", state);
        answer.put("stateMsg", message);
        return answer;
    }

    /** Sends the answer; with an app key it is signed with a checksum over its other fields. */
    private static void answer(HttpExchange exchange, Map<String, String> answer, String appKey) throws IOException {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : answer.entrySet()) {
            json.addProperty(entry.getKey(), entry.getValue());
        }
        if (appKey != null) {
            json.addProperty("checksum", md5(query(json) + appKey));
        }
        StubServer.reply(exchange, 200, "application/json", json.toString());
    }

    /**
     * md5(query + app key), where the query is built from nonce, timestamp and the payload's fields
     * for one event, or from nonce, timestamp and allchecksum (md5 of the items' queries in order)
     * for a batch.
     */
    private static String checksum(JsonObject root, JsonElement payload, String appKey) {
        JsonObject signed = new JsonObject();
        signed.add("nonce", root.get("nonce"));
        signed.add("timestamp", root.get("timestamp"));
        if (payload.isJsonArray()) {
            StringBuilder items = new StringBuilder();
            for (JsonElement item : (JsonArray) payload) {
                items.append(query(item.getAsJsonObject()));
            }
            signed.addProperty("allchecksum", md5(items.toString()));
        } else {
            for (Map.Entry<String, JsonElement> entry : payload.getAsJsonObject().entrySet()) {
                signed.add(entry.getKey(), entry.getValue());
            }
        }
        return md5(query(signed) + appKey);
    }

    /** "key=value" pairs sorted by key, joined with "&"; a JSON null is written as empty. */
    private static String query(JsonObject json) {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            sorted.put(entry.getKey(), text(entry.getValue()));
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }

    private static String text(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static String decrypt(String form) throws Exception {
        String hex = null;
        for (String pair : form.split("&")) {
            if (pair.startsWith("Info=")) {
                hex = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        String key = String.join("", Constant.A_E_S_PWD_ARRAY);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
