/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 4.x): the client, and behind
 * it the Play billing service and the user's Play account, with the members the app calls.
 *
 * It connects (unless a run has made the service unavailable), answers SKU details from the
 * products a caller registered with registerProduct, and runs the purchase flow. The user backs
 * out of every flow (USER_CANCELED) unless the run's own call to payNextPurchase() has set the
 * next purchase as paid. A paid purchase is made from the order it was given (product, obfuscated
 * account and profile ids, the activity's package): a new order id and token, signed with
 * SHA1withRSA under a key made once per JVM, whose public half (X.509, Base64) is published as
 * the system property play.billing.publicKey, where a server checks it, as Play Console gives a
 * developer the app's licence key. It stays owned until consumed. Answers come on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // The store and the Play account, shared by every client.
    private static final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
    /** Owned purchases by token: {type, product, purchase data}. */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private static final SecureRandom random = new SecureRandom();
    private static KeyPair keys;
    private static boolean nextPurchasePaid;
    private static boolean serviceAvailable = true;

    /** Stand-in only: lists a product in the store (type SkuType.INAPP or SUBS). */
    public static synchronized void registerProduct(String type, String sku, String title, String description,
                                                    String price, String currencyCode) {
        try {
            JSONObject json = new JSONObject().put("productId", sku).put("type", type).put("title", title)
                    .put("description", description).put("price", price).put("price_currency_code", currencyCode);
            products.put(sku, new SkuDetails(json.toString()));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Stand-in only: the user pays in the next purchase flow instead of backing out. */
    public static synchronized void payNextPurchase() {
        nextPurchasePaid = true;
    }

    /** Stand-in only: whether the device's billing service can be reached (it can by default). */
    public static synchronized void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    /** Stand-in only: whether the Play account owns the product (bought and not consumed). */
    public static synchronized boolean isOwned(String sku) {
        for (String[] purchase : owned.values()) {
            if (purchase[1].equals(sku))
                return true;
        }
        return false;
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, CLOSED = 3;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        if (state != DISCONNECTED) {
            stateListener.onBillingSetupFinished(state == CONNECTED ? result(BillingResponseCode.OK)
                    : new BillingResult(BillingResponseCode.DEVELOPER_ERROR, state == CONNECTING
                    ? "Client is already in the process of connecting to billing service."
                    : "Client was already closed and can't be reused."));
            return;
        }
        state = CONNECTING;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING)
                    return;
                boolean available;
                synchronized (BillingClient.class) {
                    available = serviceAvailable;
                }
                state = available ? CONNECTED : DISCONNECTED;
                stateListener.onBillingSetupFinished(available ? result(BillingResponseCode.OK)
                        : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final BillingResult result = result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        final List<Purchase> purchases = isReady() ? ownedOf(skuType) : new ArrayList<Purchase>();
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(isReady() ? ownedOf(skuType) : null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult result = result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        List<SkuDetails> found = null;
        if (isReady()) {
            found = new ArrayList<SkuDetails>();
            synchronized (BillingClient.class) {
                for (String sku : params.skus) {
                    SkuDetails details = products.get(sku);
                    if (details != null && details.getType().equals(params.type))
                        found.add(details);
                }
            }
        }
        final List<SkuDetails> skuDetails = found;
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, skuDetails);
            }
        });
    }

    /** Plays the purchase screen; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            SkuDetails details = params.skuDetails;
            if (!isReady()) {
                result = result(BillingResponseCode.SERVICE_DISCONNECTED);
            } else if (isOwned(details.getSku())) {
                result = result(BillingResponseCode.ITEM_ALREADY_OWNED);
            } else if (!nextPurchasePaid) {
                result = result(BillingResponseCode.USER_CANCELED);
            } else {
                nextPurchasePaid = false;
                result = result(BillingResponseCode.OK);
                purchases = Collections.singletonList(buy(activity.getPackageName(), details, params));
            }
        }
        final List<Purchase> updated = purchases;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, updated);
            }
        });
        return result;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (isReady()) {
            synchronized (BillingClient.class) {
                code = owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        final BillingResult result = result(code);
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (isReady()) {
            synchronized (BillingClient.class) {
                String[] purchase = owned.get(params.purchaseToken);
                code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
                if (purchase != null) {
                    try {
                        purchase[2] = new JSONObject(purchase[2]).put("acknowledged", true).toString();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        final BillingResult result = result(code);
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static synchronized List<Purchase> ownedOf(String skuType) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(skuType))
                purchases.add(read(purchase[2]));
        }
        return purchases;
    }

    /** The account pays for the product: a new purchase made from the order, owned from now on. */
    private static Purchase buy(String packageName, SkuDetails details, BillingFlowParams params) {
        try {
            String token = UUID.randomUUID().toString();
            String orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(100000));
            JSONObject json = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", details.getSku()).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("purchaseToken", token).put("quantity", 1)
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId).put("acknowledged", false);
            owned.put(token, new String[] {details.getType(), details.getSku(), json.toString()});
            return read(json.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A purchase as the store hands it out: its data with the data's signature. */
    private static synchronized Purchase read(String purchaseData) {
        try {
            if (keys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keys = generator.generateKeyPair();
                System.setProperty("play.billing.publicKey",
                        Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
            }
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.getPrivate());
            signer.update(purchaseData.getBytes("UTF-8"));
            return new Purchase(purchaseData, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
