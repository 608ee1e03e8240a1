/*
 * Stand-in for the maker's account server (sdk-api.example, /account/<action>), the server of the
 * account SDK (com.nd.overseas: its protocol is described in net.SdkRequest). Each request is a
 * JSON head (Ver, AppId, SdkVer, Platform, ScreenW, ScreenH, SessionId) with Data. The init
 * handshake's Data is RSA-encrypted with this server's key (whose public half is the app's
 * DefaultKey): it holds the app key and the client's triple-DES key; the server opens a session
 * with a new data key, sent back encrypted with the client's key. Later requests' Data, and every
 * answer's Data, is gzipped JSON encrypted with the session's data key (DESede/CBC, IV first,
 * Base64). Answers are {Code, Msg, Data}, Code being the server's error code (0 success).
 * Accounts (guest, registered e-mail, third-party), sessions, bound platforms, web tokens, bind
 * receipts and orders are kept in memory. An order answers the charge JSON the pay SDK takes
 * (Google Play, the pay notify server as CheckUrl). The security centre's unbind page
 * (/security/unbind, SecurityPage) takes a web token. Test switches: failNext(action, code) makes
 * the next request of that action answer that code; guestPay = false takes guests' pay right away
 * at the next init; mailedCode(email) is the code the server "mailed"; order(orderNo) and
 * tokenOwner(token) show what it keeps.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each POST is handled under one lock on the class: handle reads the JSON head and removes any
 * code set by failNext for the action, even when the head is unreadable, so a forced code wins
 * over checkHead. Then init RSA-decrypts Data and opens a Session with a new random 24-byte data
 * key; any other action goes to act, which finds the session by SessionId and decrypts and gunzips
 * Data with that key, choosing its branch by the last path segment. Data goes into the answer only
 * when the code is 0 and there is data, encrypted with that session's key, so a failed request
 * carries no Data. Accounts, sessions, tokens, receipts and orders are kept in static maps shared
 * with SecurityPage and the static test methods, and they last until the process ends. guestLogin,
 * accountLogin, register and thirdLogin tie the session to an account's uin. Before that, act
 * answers -11 to every action except those four and platformConfig. logout removes the account
 * from the session but keeps the session and its key.
 */
public class AccountService implements HttpHandler {
    /** This server's RSA key: modulus (the app's DefaultKey) and private exponent. */
    private static final BigInteger MODULUS = new BigInteger(
            "b67ef4dd489ad33b393e5def718cc6546177196395069f4606136e0a08bebdc9c7d4f7be32b4771ce1aa10e65a3d0e9d"
            + "cfc5c835f4d1a079f5e8a2dd5f88f172f7afda42d844a966436a4111ec375d26073ec2e5dcb981cdf42d7397b689d383"
            + "c9c489992551414ed878de52f89a7a6ca905f4b827242d8ffa0966a83afa08748d9561bd889f788ec05ac0ffacf02f83"
            + "15382a6304da47d3ad289776ba64c94e4222c27f7adb69fabc602ca09f762b380e0084805d6dbdfdb5d6cb9f6d6ce51e"
            + "edc54de5300ef85bf20e8712690856f58dc564011b6721487fb402307730872e23dea918882f7d2e8077277ec86d5178"
            + "f6e68da33c4e4d779e56795576b96a97", 16);
    private static final BigInteger PRIVATE_EXPONENT = new BigInteger(
            "1d219ff9d0d4b222528d73963cd4817647c6a8bd5e351be8a420a6e0a02bbe84fecaaeaf644dad73e54bedfdaf6aeeb1"
            + "df504d98db57391c2ed66f6512127ca4630865b964e774f9178ad70f42db4599c3ef4f523d0d39bcc41d1b461d03dc49"
            + "3dc48b48708e0b744816e73a6c67d062170b15d8ed9a975153d2fb59a06c783bc976948dc0d512a102d26a909e200b52"
            + "5e6fb233d0a4d3c1a7555e80e74954e3e58f0ecbb6f76dc7060c582c6ff7fb3b6c91be616d4ba5db6e9c8454bd5c12b3"
            + "8784cae691e85dd5b96e2edb6b834e6285ae5da5761c82495edf17be711552379bafc91f8ccd9e33d003b748257343ef"
            + "74cbf28ef414ba8ded3d37300b29b5b1", 16);
    private static final String PUBLIC_KEY = MODULUS.toString(16);
    private static final int PROTOCOL_VERSION = 1;
    /** SDKs older than this are refused (1007). */
    private static final int[] MIN_SDK_VERSION = {2, 4};
    private static final String CHECK_URL = "https://notify.example/Google/GooglePayNotify.aspx";

    /** The apps registered with the server: app id to app key (the game's, as its ChannelConfig.json gives them). */
    private static final Map<Integer, String> APP_KEYS = new HashMap<Integer, String>();
    /** Platform codes the login screen lists, and those that may be bound, in order. */
    private static final int[] LOGIN_PLATFORMS = {2, 1};
    private static final int[] BIND_PLATFORMS = {2, 1, 3};

    static {
        APP_KEYS.put(1090001, "tqmygp-nd-appkey");
    }

    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, String> guestByDevice = new HashMap<String, String>();
    private static final Map<String, String> mailedCodes = new HashMap<String, String>();
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final Map<String, JsonObject> receipts = new HashMap<String, JsonObject>();
    private static final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
    private static final Map<String, Integer> failures = new HashMap<String, Integer>();
    private static long lastUin = 10000000;
    private static long lastOrder = 0;

    private static class Session {
        String id;
        byte[] dataKey;
        String uin;
        /** The platform (code, account) the session logged in with; 0 for a guest or e-mail login. */
        int loginType;
        String loginOpenId;
    }

    private static class Account {
        String uin;
        String userName;
        String nickName;
        String email;
        String passwordHash;
        boolean guest;
        /** Bound platform accounts by Platform code: {thirdId, thirdType, thirdNick, addTime}. */
        final Map<Integer, JsonObject> binds = new LinkedHashMap<Integer, JsonObject>();
    }

    /** An answer: the server's code, its message and, on success, its data. */
    private static class Result {
        final int code;
        final String msg;
        final JsonObject data;

        Result(int code, String msg, JsonObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** Whether the init answer lets guests pay (GuestPay); a run may take the right away. */
    public static volatile boolean guestPay = true;

    /** The next request of action will be answered with code. */
    public static synchronized void failNext(String action, int code) {
        failures.put(action, code);
    }

    /** The verification code last mailed to email, or null. */
    public static synchronized String mailedCode(String email) {
        return mailedCodes.get(email);
    }

    /** The order as it was made (its parameters, Uin and OrderNo), or null. */
    public static synchronized JsonObject order(String orderNo) {
        JsonObject order = orders.get(orderNo);
        return order != null ? order.deepCopy() : null;
    }

    /** The bind receipt (Uin, ThirdType) with this ReceiptContent, or null: for the activity server. */
    public static synchronized JsonObject receipt(String receiptContent) {
        JsonObject receipt = receipts.get(receiptContent);
        return receipt != null ? receipt.deepCopy() : null;
    }

    /** The uin a web token was given to, or null. */
    public static synchronized String tokenOwner(String token) {
        return tokens.get(token);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        JsonObject answer = new JsonObject();
        Result result;
        Session session = null;
        synchronized (AccountService.class) {
            JsonObject request = null;
            try {
                request = JsonParser.parseString(new String(StubServer.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                // no head
            }
            Integer forced = failures.remove(action);
            if (request == null) {
                result = fail(1, "The request head could not be read.");
            } else if (forced != null) {
                result = fail(forced, "Server error " + forced + ".");
            } else if ((result = checkHead(request)) != null) {
                // refused
            } else if ("init".equals(action)) {
                result = init(request, answer);
                if (answer.has("SessionId")) {
                    session = sessions.get(answer.get("SessionId").getAsString());
                }
            } else {
                session = sessions.get(text(request, "SessionId"));
                JsonObject params = null;
                if (session != null) {
                    try {
                        params = JsonParser.parseString(new String(gunzip(decrypt(session.dataKey, text(request, "Data"))),
                                StandardCharsets.UTF_8)).getAsJsonObject();
                    } catch (Exception e) {
                        // not readable
                    }
                }
                if (session == null) {
                    result = fail(2, "The session is not valid. Please restart the game.");
                } else if (params == null) {
                    result = fail(6, "The request data could not be decrypted.");
                } else {
                    result = act(action, session, params);
                }
            }
        }
        answer.addProperty("Code", result.code);
        answer.addProperty("Msg", result.msg);
        if (result.code == 0 && result.data != null) {
            try {
                answer.addProperty("Data", encrypt(session.dataKey, gzip(result.data.toString())));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        StubServer.reply(exchange, 200, "application/json", answer.toString());
    }

    private static Result checkHead(JsonObject request) {
        if (!request.has("Ver") || request.get("Ver").getAsInt() != PROTOCOL_VERSION) {
            return fail(11, "Unsupported protocol version.");
        }
        if (!request.has("AppId") || !APP_KEYS.containsKey(request.get("AppId").getAsInt())) {
            return fail(13, "Unknown app.");
        }
        if (!"Android".equals(text(request, "Platform"))) {
            return fail(14, "Unsupported platform.");
        }
        if (!request.has("ScreenW") || !request.has("ScreenH")
                || request.get("ScreenW").getAsInt() <= 0 || request.get("ScreenH").getAsInt() <= 0) {
            return fail(15, "Invalid screen size.");
        }
        if (!atLeast(text(request, "SdkVer"), MIN_SDK_VERSION)) {
            return fail(1007, "The SDK is too old. Please update the game.");
        }
        return null;
    }

    /** Opens a session; its id and the encrypted data key go into the answer. */
    private static Result init(JsonObject request, JsonObject answer) {
        JsonObject params;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(MODULUS, PRIVATE_EXPONENT));
            rsa.init(Cipher.DECRYPT_MODE, key);
            byte[] clear = rsa.doFinal(Base64.getDecoder().decode(text(request, "Data")));
            params = JsonParser.parseString(new String(clear, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // Sent with another key: the client is told this server's key.
            answer.addProperty("PublicKey", PUBLIC_KEY);
            return fail(1002, "The server key has changed. Please try again.");
        }
        if (!APP_KEYS.get(request.get("AppId").getAsInt()).equals(text(params, "AppKey"))) {
            return fail(1006, "Invalid app key.");
        }
        byte[] clientKey;
        try {
            clientKey = Base64.getDecoder().decode(text(params, "ClientKey"));
        } catch (RuntimeException e) {
            clientKey = null;
        }
        if (clientKey == null || clientKey.length != 24) {
            return fail(4, "Invalid client key.");
        }
        try {
            if (DESKeySpec.isWeak(clientKey, 0) || DESKeySpec.isWeak(clientKey, 8) || DESKeySpec.isWeak(clientKey, 16)) {
                return fail(1004, "The client key is weak.");
            }
            Session session = new Session();
            session.dataKey = new byte[24];
            new SecureRandom().nextBytes(session.dataKey);
            session.id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session.id, session);
            answer.addProperty("SessionId", session.id);
            answer.addProperty("DataKey", encrypt(clientKey, session.dataKey));
        } catch (GeneralSecurityException e) {
            return fail(9, "The answer could not be encrypted.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("GuestPay", guestPay);
        data.addProperty("ProfilePhoto", true);
        return new Result(0, "", data);
    }

    private static Result act(String action, Session session, JsonObject params) {
        Account account = session.uin != null ? accounts.get(session.uin) : null;
        if ("guestLogin".equals(action)) {
            return guestLogin(session, text(params, "DeviceId"));
        } else if ("accountLogin".equals(action)) {
            Account found = byEmail(text(params, "Account"));
            if (found == null || found.passwordHash == null || !found.passwordHash.equals(hash(text(params, "Password")))) {
                return fail(3, "Wrong account or password.");
            }
            return login(session, found, false, 0, null);
        } else if ("register".equals(action)) {
            String email = text(params, "Account");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
                return fail(8, "Invalid e-mail address.");
            }
            if (byEmail(email) != null) {
                return fail(3, "This e-mail address is used by another account.");
            }
            if (text(params, "Password") == null || text(params, "Password").isEmpty()) {
                return fail(8, "A password is needed.");
            }
            Account created = newAccount(false);
            created.email = email;
            created.userName = email;
            created.nickName = email.substring(0, email.indexOf('@'));
            created.passwordHash = hash(text(params, "Password"));
            return login(session, created, true, 0, null);
        } else if ("thirdLogin".equals(action)) {
            JsonObject auth = auth(params);
            if (auth == null) {
                return fail(8, "The third-party login could not be checked.");
            }
            int type = params.get("ThirdType").getAsInt();
            Account found = byThird(type, text(auth, "openId"));
            boolean created = found == null;
            if (created) {
                found = newAccount(false);
                found.nickName = text(auth, "name");
                bind(found, type, auth);
            }
            return login(session, found, created, type, text(auth, "openId"));
        } else if ("platformConfig".equals(action)) {
            JsonArray list = new JsonArray();
            boolean forBind = "bind".equals(text(params, "Type"));
            for (int type : forBind ? BIND_PLATFORMS : LOGIN_PLATFORMS) {
                JsonObject item = new JsonObject();
                item.addProperty("platform", type);
                if (forBind && account != null && account.binds.containsKey(type)) {
                    item.addProperty("openId", account.binds.get(type).get("thirdId").getAsString());
                }
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("Platforms", list);
            return new Result(0, "", data);
        }
        if (account == null) {
            return fail(-11, "Please log in first.");
        }
        if ("logout".equals(action)) {
            session.uin = null;
            session.loginType = 0;
            session.loginOpenId = null;
            return new Result(0, "", null);
        } else if ("userInfo".equals(action)) {
            return new Result(0, "", user(account, session, false));
        } else if ("sendEmailCode".equals(action)) {
            String email = text(params, "Email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
                return fail(8, "Invalid e-mail address.");
            }
            if (byEmail(email) != null) {
                return fail(3, "This e-mail address is used by another account.");
            }
            mailedCodes.put(email, String.format("%06d", new SecureRandom().nextInt(1000000)));
            return new Result(0, "", null);
        } else if ("bindEmail".equals(action)) {
            String email = text(params, "Email");
            if (account.email != null) {
                return fail(8, "This account already has an e-mail address.");
            }
            if (email == null || !email.equals(emailOf(text(params, "Code")))) {
                return fail(8, "Wrong verification code.");
            }
            if (byEmail(email) != null) {
                return fail(3, "This e-mail address is used by another account.");
            }
            if (text(params, "Password") == null || text(params, "Password").isEmpty()) {
                return fail(8, "A password is needed.");
            }
            mailedCodes.remove(email);
            account.email = email;
            account.userName = email;
            account.passwordHash = hash(text(params, "Password"));
            account.guest = false;
            return new Result(0, "", user(account, session, false));
        } else if ("bindThird".equals(action)) {
            JsonObject auth = auth(params);
            if (auth == null) {
                return fail(8, "The third-party login could not be checked.");
            }
            int type = params.get("ThirdType").getAsInt();
            Account owner = byThird(type, text(auth, "openId"));
            if (owner != null && owner != account) {
                return fail(3, "This account is bound to another player.");
            }
            if (owner == null && account.binds.containsKey(type)) {
                return fail(8, "Another account of this platform is bound already.");
            }
            bind(account, type, auth);
            return new Result(0, "", user(account, session, false));
        } else if ("bindInfo".equals(action)) {
            String userName = text(params, "UserName");
            if (userName != null && !userName.isEmpty() && !userName.equals(account.userName)) {
                return fail(3, "Unknown account.");
            }
            JsonArray hasBind = new JsonArray();
            JsonArray unBind = new JsonArray();
            for (int type : BIND_PLATFORMS) {
                if (account.binds.containsKey(type)) {
                    hasBind.add(account.binds.get(type));
                } else {
                    JsonObject item = new JsonObject();
                    item.addProperty("thirdType", type);
                    unBind.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("HasBind", hasBind);
            data.add("UnBind", unBind);
            return new Result(0, "", data);
        } else if ("webToken".equals(action)) {
            return token(account, "pid=" + encode(text(params, "Pid")));
        } else if ("unbindToken".equals(action) || "verifyThird".equals(action)) {
            JsonObject auth = auth(params);
            int type = params.get("ThirdType").getAsInt();
            JsonObject bound = account.binds.get(type);
            if (auth == null || bound == null || !bound.get("thirdId").getAsString().equals(text(auth, "openId"))
                    || !bound.get("thirdId").getAsString().equals(text(params, "OpenId"))) {
                return fail(3, "This platform account is not bound to the player.");
            }
            if ("unbindToken".equals(action)) {
                return token(account, "thirdType=" + type);
            }
            JsonObject data = bound.deepCopy();
            data.addProperty("activityReceipt", newReceipt(account, type));
            return new Result(0, "", data);
        } else if ("order".equals(action)) {
            return order(account, params);
        }
        return fail(5, "Unknown request " + action + ".");
    }

    /**
     * The security centre's unbind page (GET /security/unbind?thirdType=..&uin=.., with the web token
     * of unbindToken in the "token" header): it unbinds the platform account and ends, as the SDK's
     * page does, by going to about:blank?Do=unBind&result={"Code","Message"} (Code 20602 on
     * success), the result left as plain JSON.
     */
    public static class SecurityPage implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw != null ? raw.split("&") : new String[0]) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String code;
            String message;
            synchronized (AccountService.class) {
                String uin = tokens.get(exchange.getRequestHeaders().getFirst("token"));
                Account account = uin != null ? accounts.get(uin) : null;
                Integer type = null;
                try {
                    type = Integer.valueOf(query.get("thirdType"));
                } catch (RuntimeException e) {
                    // no type
                }
                if (!exchange.getRequestURI().getPath().endsWith("/unbind") || account == null
                        || !uin.equals(query.get("uin")) || type == null) {
                    code = "20601";
                    message = "This page has expired. Please try again.";
                } else if (account.binds.remove(type) == null) {
                    code = "20603";
                    message = "This platform account is not bound.";
                } else {
                    code = "20602";
                    message = "The account was unbound.";
                }
            }
            exchange.getResponseHeaders().set("Location",
                    "about:blank?Do=unBind&result={\"Code\":\"" + code + "\",\"Message\":\"" + message + "\"}");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    private static Result guestLogin(Session session, String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return fail(90001, "No guest account could be made for this device.");
        }
        Account guest = accounts.get(guestByDevice.get(deviceId));
        boolean created = guest == null;
        if (created) {
            guest = newAccount(true);
            guest.userName = "guest" + guest.uin;
            guest.nickName = guest.userName;
            guestByDevice.put(deviceId, guest.uin);
        } else if (guest.passwordHash != null) {
            return fail(90004, "This guest account now has a password. Please log in with its e-mail.");
        }
        return login(session, guest, created, 0, null);
    }

    private static Result login(Session session, Account account, boolean created, int loginType, String loginOpenId) {
        session.uin = account.uin;
        session.loginType = loginType;
        session.loginOpenId = loginOpenId;
        return new Result(0, "", user(account, session, created));
    }

    private static Result token(Account account, String query) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.uin);
        JsonObject data = new JsonObject();
        data.addProperty("Query", query + "&uin=" + account.uin + "&ts=" + System.currentTimeMillis() / 1000);
        data.addProperty("Token", token);
        return new Result(0, "", data);
    }

    /** The order, and its charge in the form the pay SDK takes. */
    private static Result order(Account account, JsonObject params) {
        String productId = text(params, "ProductId");
        if (productId == null || productId.isEmpty()) {
            return fail(8, "The product is missing.");
        }
        String orderNo = "OS" + (System.currentTimeMillis() / 1000) + String.format("%04d", ++lastOrder);
        JsonObject order = params.deepCopy();
        order.addProperty("Uin", account.uin);
        order.addProperty("OrderNo", orderNo);
        orders.put(orderNo, order);

        JsonObject charge = new JsonObject();
        charge.addProperty("Channel", "GooglePlay");
        charge.addProperty("OrderNo", orderNo);
        charge.addProperty("Amount", params.has("Amount") ? params.get("Amount").getAsString() : "0");
        charge.addProperty("Subject", text(params, "ProductName"));
        charge.addProperty("Body", text(params, "Description"));
        charge.addProperty("PayParams", "productId=" + productId + "&orderNO=" + orderNo + "&CheckUrl=" + CHECK_URL
                + "&skuType=inapp&accountId=" + account.uin);
        JsonObject extra = new JsonObject();
        extra.addProperty("cooOrderSerial", text(params, "CooOrderSerial"));
        extra.addProperty("customData", text(params, "CustomData"));
        JsonObject data = new JsonObject();
        data.addProperty("errorCode", 0);
        data.addProperty("msg", "");
        data.addProperty("extraInfo", extra.toString());
        data.add("data", charge);
        return new Result(0, "", data);
    }

    /** The account as the SDK reads it. */
    private static JsonObject user(Account account, Session session, boolean created) {
        JsonObject user = new JsonObject();
        user.addProperty("Uin", account.uin);
        user.addProperty("UserName", account.userName);
        user.addProperty("NickName", account.nickName);
        if (account.email != null) {
            user.addProperty("Email", account.email);
        }
        user.addProperty("SessionId", session.id);
        user.addProperty("Guest", account.guest);
        user.addProperty("IsNewUser", created ? 1 : 0);
        JsonArray third = new JsonArray();
        for (JsonObject bound : account.binds.values()) {
            third.add(bound);
        }
        user.addProperty("ThirdType", session.loginType);
        if (session.loginOpenId != null) {
            user.addProperty("ThirdOpenId", session.loginOpenId);
        }
        user.add("ThirdAccounts", third);
        return user;
    }

    private static Account newAccount(boolean guest) {
        Account account = new Account();
        account.uin = String.valueOf(++lastUin);
        account.userName = "user" + account.uin;
        account.guest = guest;
        accounts.put(account.uin, account);
        return account;
    }

    private static void bind(Account account, int type, JsonObject auth) {
        JsonObject bound = new JsonObject();
        bound.addProperty("thirdId", text(auth, "openId"));
        bound.addProperty("thirdType", type);
        bound.addProperty("thirdNick", text(auth, "name") != null ? text(auth, "name") : text(auth, "openId"));
        bound.addProperty("addTime", System.currentTimeMillis());
        bound.addProperty("activityReceipt", newReceipt(account, type));
        account.binds.put(type, bound);
    }

    /** A new receipt of the account's bind or verification of a platform, as the SDK gets it. */
    private static String newReceipt(Account account, int type) {
        String receiptId = UUID.randomUUID().toString().replace("-", "");
        JsonObject receipt = new JsonObject();
        receipt.addProperty("Uin", account.uin);
        receipt.addProperty("ThirdType", type);
        receipts.put(receiptId, receipt);
        return "{\"ReceiptContent\":\"" + receiptId + "\"}";
    }

    /**
     * The login plug-in's JSON when it names the player's account (openId) and carries a token
     * (accessToken, or idToken for Google), else null.
     */
    private static JsonObject auth(JsonObject params) {
        try {
            JsonObject auth = JsonParser.parseString(text(params, "AuthJson")).getAsJsonObject();
            if (text(auth, "openId") != null && (text(auth, "accessToken") != null || text(auth, "idToken") != null)
                    && params.has("ThirdType") && params.get("ThirdType").getAsInt() > 0) {
                return auth;
            }
        } catch (RuntimeException e) {
            // not JSON
        }
        return null;
    }

    private static Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private static Account byThird(int type, String openId) {
        for (Account account : accounts.values()) {
            JsonObject bound = account.binds.get(type);
            if (bound != null && bound.get("thirdId").getAsString().equals(openId)) {
                return account;
            }
        }
        return null;
    }

    /** The address a verification code was mailed to, or null. */
    private static String emailOf(String code) {
        for (Map.Entry<String, String> entry : mailedCodes.entrySet()) {
            if (entry.getValue().equals(code)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static Result fail(int code, String message) {
        return new Result(code, message, null);
    }

    private static String text(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean atLeast(String version, int[] minimum) {
        if (version == null) {
            return false;
        }
        String[] parts = version.split("\\.");
        for (int i = 0; i < minimum.length; i++) {
            int part;
            try {
                part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            } catch (NumberFormatException e) {
                return false;
            }
            if (part != minimum[i]) {
                return part > minimum[i];
            }
        }
        return true;
    }

    private static String hash(String password) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[8];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] out = Arrays.copyOf(iv, 8 + encrypted.length);
        System.arraycopy(encrypted, 0, out, 8, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static byte[] decrypt(byte[] key, String text) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(data, 0, 8));
        return cipher.doFinal(data, 8, data.length - 8);
    }

    private static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
            gzip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        byte[] clear = in.readAllBytes();
        in.close();
        return clear;
    }
}
