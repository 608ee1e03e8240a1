/*
 * Stand-in for the union SDK's API server: sdk-api.example (the API host: charge orders) and
 * sdk-api-new.example (the new API host: activities, redeem codes, push tokens). Requests are
 * forms; every answer is JSON {"code", "msg"[, "data"]}, code 1 for success, a negative code for a
 * refusal (-1 sign or encryption, -2 unknown app or missing field, -3 unknown activity, code or
 * closed activity, -4 already used or rewarded).
 *
 * A request is signed: "sign" is the RSA encryption (the app's RSAHelper, with the public half of
 * the key pair below) of the lower-case hex MD5 of the other fields as "key=value" pairs sorted by
 * key and joined with "&", empty fields left out. The push-token upload is not signed: its one
 * field "Info" is the RSA encryption of its JSON. Apps served: the app's ndAppId 1090001.
 *
 * Endpoints: /jsdk/pay/createOrder (appId, platformId, accountId, cpOrderId, productId, amount,
 * ...; answers data {orderId, payNotifyUrl}, the pay notify server's address);
 * /jsdk/act/detial (actCode, accountId; answers data {actCode, activitystatus 1, startTime,
 * endTime, systemCurrentTime (ms), userActivityStatus 1, or 2 once this account was rewarded});
 * /jsdk/act/createOrder (actCode, accountId, activityCredential; rewards an account once per
 * activity while it is open); /jsdk/redeen/exchange (the code in customData, accountId; a code is
 * used once); /jsdk/notifypush/pushNotifyToken (Info: deviceToken, appId, platformId, ...; kept
 * by token). A test registers activities (addActivity) and redeem codes (addRedeemCode) and reads
 * what the server holds (order, redeemedBy, pushToken).
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

public class UnionService implements HttpHandler {
    private static final String PRIVATE_KEY =
            "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDn+EU9IjaA17DbG84fdFq728xcTm/k/UrKcANOWtbrgviG"
            + "fUWuFdGp1SphNNDoh9NEdi+2OWAyjJhrOsR6IXMIJHU+QCfOf01m0AyygP4wIpp6PHLjXaTPgJXrO5bdB14EcbFDuOEgqUXo"
            + "NKzFQeWl7knMrqhMBih1rEJueCZ03EiHLBYuUyhWMHmyy05T3KdR/4gGjn9Ya7oD3xtJLYcJyjcEgKREQV7tg4+N/pHUDqLr"
            + "h7dHkN/H4Fu34l7w7rgEFyC6XVAVWIDU77ImFGPU+cAqMTPsaSQXm9K0zMGD7HIfqlH96npZAM++HCLTZaeuWBtp86OZ08lW"
            + "QQdkJFdvAgMBAAECgf9Ts1tRur522wABTCoM/EnBCuRu9cvekQRkoOph7hYJtkQN+J7H1y7pmP7CBn2cGr7hxDxzCL6YVOGv"
            + "Hoe4oRgDnfDn/AsIkUhxdeHP34OzSmK48GqpWetA/ZuBNUwE1sHy+SW5xU1/p7nL9hUuAMCm8pyJN4pT9tboWQo0Xcklc4Gf"
            + "IbW8j2InnDhY4UIwyskpYRDfwPBeA021hqWjzMeG6R8l6P8CCa/zPBCvbEoa6EIKtIp3gLOKe2jwqQf235fauirWzOQ8mFv6"
            + "edJSS429dICW7xBO0KEqlA0O3qzhIrbhy8P0S0lGqSXFOiEiTmYM/vJiTfY65hd9V0oGHMECgYEA9A3yLdl839NivnTolfF0"
            + "nKohsEXyGlCUyM/Hic0MGD39/n77jRqIbWmDWFzCuYl4Q+b7xCa3PTJGaMZvj7XGnytAa6RCQwiJ9TI67uid987JW5agtA8Z"
            + "QWBYemZFaFrN2ua2rf/N1r3OGbbaufrP4jD+N7+OnsRB5IBRaeRJAMECgYEA81Lmp1ExANEs/EkfS/qqq6zTgydGKzO15H62"
            + "KZo71WN4Y+ULWs9hzyicRwjuKkWB1tt7JILcfqmAIoytkSjT6hWzwL536H225igWpI+MybM5knuUe9GOFmqMsCjOLYni0lR8"
            + "VvXPITUbNwm4JqriZdhRZ9C/0X40QvGPIRYWNC8CgYBSLAforBvBePj8S3ysT7oFrbreEQ7tEUinPF5g5Ws3FlhYwgSMg+x/"
            + "elFBBSqDMegOZM1MRATaU/0k9ftGFdwkZ3mvRIUS8OMSbbEuE6BseXGOpu7A8Xx9aKUhwSGJe1loZNoJR+HUdd/ZBJosmGg6"
            + "LmjJ+HNavZW6DAJddwGlgQKBgQCdNqsg4CyxQnW2a+h0xvkPAxOGYhHMSBT2FYjNSIHwVdyrbonvmp6voqWWoAaB+Xbyw8zE"
            + "wmiEzi+kIxDiAWcqj+scVfRTmyZZfv1iRf3JNKu2IXLGrZcIlL9h8nuEoNqU21GbPiceZZm37ee11CODekjestm9GbXaqwi3"
            + "b/XYsQKBgQC7FrAyLCBo8EwhTvEay1byEY41CUmLN0/QB0YaUNoTOPzTQWI1czqW8cirNxLfyoga/kFnpaIKzqowjVW4CflZ"
            + "4FhYzTkacv+Prtr0B9bz0dlzbCFJ6PLTfYagYqeobKvMm+bcq62lavD4yZnSaI5dFBjkmqKS0r8NFXqDeX0fEg==";
    private static final String PAY_NOTIFY_URL = "https://notify.example/Google/GooglePayNotify.aspx";
    private static final Set<String> APPS = new HashSet<String>();

    static {
        APPS.add("1090001");
    }

    private static final Map<String, long[]> activities = new HashMap<String, long[]>();
    private static final Set<String> rewarded = new HashSet<String>();
    private static final Map<String, String> redeemCodes = new HashMap<String, String>();
    private static final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private static final Map<String, JsonObject> pushTokens = new HashMap<String, JsonObject>();

    /** Registers the service on its hosts' paths. */
    public static void registerAll() {
        UnionService service = new UnionService();
        StubServer.register("sdk-api.example", "/jsdk/pay/createOrder", service);
        StubServer.register("sdk-api-new.example", "/jsdk/act/detial", service);
        StubServer.register("sdk-api-new.example", "/jsdk/act/createOrder", service);
        StubServer.register("sdk-api-new.example", "/jsdk/redeen/exchange", service);
        StubServer.register("sdk-api-new.example", "/jsdk/notifypush/pushNotifyToken", service);
    }

    /** An activity open from startTime to endTime (ms). */
    public static synchronized void addActivity(String actCode, long startTime, long endTime) {
        activities.put(actCode, new long[]{startTime, endTime});
    }

    public static synchronized void addRedeemCode(String code) {
        redeemCodes.put(code, null);
    }

    /** The account that used the code, or null. */
    public static synchronized String redeemedBy(String code) {
        return redeemCodes.get(code);
    }

    /** The fields of the charge order, or null. */
    public static synchronized Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    public static synchronized int orderCount() {
        return orders.size();
    }

    /** What the device that has this FCM token uploaded, or null. */
    public static synchronized JsonObject pushToken(String deviceToken) {
        return pushTokens.get(deviceToken);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(StubServer.body(exchange), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonObject answer;
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/jsdk/notifypush/pushNotifyToken")) {
            answer = pushNotifyToken(form.get("Info"));
        } else if (!signed(form)) {
            answer = answer(-1, "sign error");
        } else if (!APPS.contains(form.get("appId"))) {
            answer = answer(-2, "unknown app");
        } else if (path.equals("/jsdk/pay/createOrder")) {
            answer = createOrder(form);
        } else if (path.equals("/jsdk/act/detial")) {
            answer = activityDetail(form.get("actCode"), form.get("accountId"));
        } else if (path.equals("/jsdk/act/createOrder")) {
            answer = reward(form.get("actCode"), form.get("accountId"), form.get("activityCredential"));
        } else {
            answer = exchange(form.get("customData"), form.get("accountId"));
        }
        StubServer.reply(exchange, 200, "application/json", answer.toString());
    }

    private static synchronized JsonObject createOrder(Map<String, String> form) {
        if (isEmpty(form.get("productId")) || isEmpty(form.get("amount")))
            return answer(-2, "missing productId or amount");
        String orderId = UUID.randomUUID().toString().replace("-", "");
        orders.put(orderId, form);
        JsonObject answer = answer(1, "ok");
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("payNotifyUrl", PAY_NOTIFY_URL);
        answer.add("data", data);
        return answer;
    }

    private static synchronized JsonObject activityDetail(String actCode, String accountId) {
        long[] times = activities.get(actCode);
        if (times == null)
            return answer(-3, "no such activity");
        JsonObject answer = answer(1, "ok");
        JsonObject data = new JsonObject();
        data.addProperty("actCode", actCode);
        data.addProperty("activitystatus", 1);
        data.addProperty("startTime", times[0]);
        data.addProperty("endTime", times[1]);
        data.addProperty("systemCurrentTime", System.currentTimeMillis());
        data.addProperty("userActivityStatus", rewarded.contains(accountId + "/" + actCode) ? 2 : 1);
        answer.add("data", data);
        return answer;
    }

    private static synchronized JsonObject reward(String actCode, String accountId, String credential) {
        long[] times = activities.get(actCode);
        long now = System.currentTimeMillis();
        if (times == null || now <= times[0] || now >= times[1])
            return answer(-3, "activity not open");
        if (isEmpty(accountId) || isEmpty(credential))
            return answer(-2, "missing account or credential");
        if (!rewarded.add(accountId + "/" + actCode))
            return answer(-4, "already rewarded");
        return answer(1, "reward granted");
    }

    private static synchronized JsonObject exchange(String code, String accountId) {
        if (isEmpty(code) || !redeemCodes.containsKey(code))
            return answer(-3, "invalid redeem code");
        if (redeemCodes.get(code) != null)
            return answer(-4, "redeem code already used");
        redeemCodes.put(code, accountId);
        return answer(1, "exchange success");
    }

    private static synchronized JsonObject pushNotifyToken(String info) {
        JsonObject device;
        try {
            device = JsonParser.parseString(decrypt(info)).getAsJsonObject();
        } catch (Exception e) {
            return answer(-1, "Info cannot be decrypted");
        }
        if (!device.has("deviceToken") || !device.has("appId") || !APPS.contains(device.get("appId").getAsString()))
            return answer(-2, "unknown app or no token");
        pushTokens.put(device.get("deviceToken").getAsString(), device);
        return answer(1, "ok");
    }

    private static boolean signed(Map<String, String> form) {
        Map<String, String> sorted = new TreeMap<String, String>(form);
        String sign = sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (isEmpty(entry.getValue()))
                continue;
            if (text.length() > 0)
                text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            return md5(text.toString()).equals(decrypt(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static String decrypt(String base64) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getDecoder().decode(base64);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 256) {
            plain.write(cipher.doFinal(data, i, Math.min(256, data.length - i)));
        }
        return new String(plain.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
