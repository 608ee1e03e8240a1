/*
 * Runs in-app purchases and subscriptions through the Play Billing Library, keeping all state in
 * static fields shared by the public entry points and the asynchronous listeners. pay() parses the
 * order into those fields and connects the shared BillingClient. It then settles any purchase of
 * the same product that Play still holds, and only after that queries the SKU and launches the
 * billing flow. Each order is stored through OrderManager as unpaid before the flow, marked paid
 * when Play reports it, and posted to its check URL; only a success reply removes the local record
 * and, when asked, consumes or acknowledges the token. init() replays paid local records and scans
 * both purchase types, so a payment interrupted by an app exit can still be verified.
 */
package com.nd.paysdk.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.GooglePlayPayInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.storage.OrderInfo;
import com.nd.paysdk.storage.OrderManager;
import com.nd.paysdk.utils.DebugMode;
import com.nd.paysdk.utils.ThreadUtils;
import com.tq.my.gp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * GooglePlay B端
 */
public class GooglePlayBilling {
    private static final String TAG = "GooglePlayPay";
    /**
     * Context from the last init or pay call. It is used for string resources and server
     * notification, and restorePurchases passes it to launchBillingFlow, where it is cast to
     * Activity.
     */
    private static Context context;
    /**
     * These parameters describe the current payment. Each doPay call overwrites them and the
     * asynchronous listeners read them later, so a second payment started before the first
     * finishes replaces them for both. skuType stays empty when the order omits it, and
     * restorePurchases then treats it as INAPP.
     */
    private static String productId = "";
    private static String orderCode = "";
    private static String skuType = "";
    private static String accountId = "";
    private static String checkUrl = "";
    private static String extraInfo = "";

    /**
     * Shared client, built once by initBillingClient and set back to null by disconnect. Its
     * purchase listener is purchasesUpdatedListener for every flow launched through it.
     */
    private static BillingClient billingClient;
    /**
     * Set to false by markBusy when a purchase arrives, and back to true when the server answers
     * or when postLocalOrderItem finds nothing to verify.
     */
    private static boolean idle = true;

    /**
     * Optional receiver of the server verification outcome as a JSON string. It stays null until
     * setCallback is called, and every use checks for null.
     */
    private static PayNotifyCallback payNotifyCallback;

    /**
     * callback for the purchase updates
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        // Receives the outcome of every billing flow launched on billingClient. Only the first
        // purchase in the list is handled; any further purchases in the same update are ignored
        // here.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            DebugMode.logDebug(TAG, "onPurchasesUpdated->code=" + billingResult.getResponseCode() + ",msg=" + responseMessage(billingResult.getResponseCode()));
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                // will handle server verification, consumables, and updating the local cache
                if (purchases != null && purchases.size() > 0) {
                    Purchase purchase = purchases.get(0);
                    DebugMode.logDebug(TAG, "onPurchasesUpdated->getPurchaseState=" + purchase.getPurchaseState() + ",purchase=" + purchase.toString());
                    // 订单已支付 与服务端验证并Consume Purchase
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // lock idle
                        markBusy();
                        updateOrderPaid(purchase.getOrderId(), getOrderSerial(purchase), purchase.getOriginalJson(), purchase.getSignature());// 避免应用异常退出导致的丢失，先存本地后主动查询支付渠道是否有未消耗的订单
                        // consume is true, so a success reply consumes the token. It is
                        // acknowledged instead only when the static skuType equals SUBS; an empty
                        // skuType takes the consume branch.
                        postLocalOrderItem(context, purchase, true, skuType);// 后台验证订单并及时消耗purchaseToken
                        // 支付成功
                        PayManager.notifyResult(PayState.Success, billingResult.getResponseCode(), responseMessage(billingResult.getResponseCode()) + ",gporder=" + purchase.getOrderId());
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // 处理中，进度未知
                        PayManager.notifyResult(PayState.Paying, billingResult.getResponseCode(), getStringRes(R.string.nd_pay_order_paying));
                    } else {
                        // 支付失败
                        PayManager.notifyResult(PayState.Fail, billingResult.getResponseCode(), responseMessage(billingResult.getResponseCode()));
                    }
                } else {
                    // 支付失败
                    PayManager.notifyResult(PayState.Fail, billingResult.getResponseCode(), responseMessage(billingResult.getResponseCode()));
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                PayManager.notifyResult(PayState.Cancel, billingResult.getResponseCode(), responseMessage(billingResult.getResponseCode()));
            } else {
                // 支付失败
                PayManager.notifyResult(PayState.Fail, billingResult.getResponseCode(), responseMessage(billingResult.getResponseCode()));
            }
        }
    };

    /**
     * Runs once the client is connected. Any leftover purchase of the current product is settled
     * before a new flow is launched.
     */
    private static void checkPendingPurchases() {
        restorePurchases();
    }

    /**
     * Queries Play for purchases of the current type and handles the first one that contains
     * productId. Every path then ends in launchBillingFlow, except for an unacknowledged
     * subscription.
     */
    private static void restorePurchases() {
        // Example: an order whose payParams carry no type leaves skuType as "", so the query and
        // the later flow use INAPP.
        final String effectiveType = TextUtils.isEmpty(skuType) ? BillingClient.SkuType.INAPP : skuType;// 默认使用Inapp
        billingClient.queryPurchasesAsync(effectiveType,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
                        // The query listener's result is handled on the UI thread, where the
                        // billing flow is launched.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 查询油箱中的订单，帮助处理异常后未及时消耗的订单
                                if (billingResult != null && purchases != null) {// Sanity check
                                    for (Purchase purchase : purchases) {// 查询当前购买类型下的所有未及时消耗的订单
                                        // Purchases of other products are left untouched here. The
                                        // first purchase that lists productId among its SKUs
                                        // decides the path.
                                        if (purchase.getSkus() != null && purchase.getSkus().size() > 0 && purchase.getSkus().contains(productId)) {// 先消耗需要购买的订单
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                // An unacknowledged subscription is recorded,
                                                // verified with consume=true and reported as Paying.
                                                // The early return means no second flow is started
                                                // for it. An already acknowledged subscription falls
                                                // through and is bought again.
                                                if (BillingClient.SkuType.SUBS.equals(effectiveType)) {// order does not, then acknowledge
                                                    if (!purchase.isAcknowledged()) {// acknowledge, but wait for the Purchases Updated listener to grant the user the item
                                                        updateOrderPaid(purchase.getOrderId(), getOrderSerial(purchase), purchase.getOriginalJson(), purchase.getSignature());// 避免应用异常退出导致的丢失，先存本地后主动查询支付渠道是否有未消耗的订单
                                                        postLocalOrderItem(context, purchase, true, effectiveType);// 后台验证订单并及时消耗purchaseToken
                                                        // 处理中
                                                        PayManager.notifyResult(PayState.Paying, 0, getStringRes(R.string.nd_pay_order_paying));
                                                        return;
                                                    }
                                                } else {// 处理订单[增强异常安全，避免应用异常退出导致的订单丢失]
                                                    updateOrderPaid(purchase.getOrderId(), getOrderSerial(purchase), purchase.getOriginalJson(), purchase.getSignature());// 避免应用异常退出导致的丢失，先存本地后主动查询支付渠道是否有未消耗的订单
                                                    postLocalOrderItem(context, purchase, false, effectiveType);// 后台验证订单
                                                }
                                            }
                                            DebugMode.logDebug(TAG, "consumeAsync->skuType=" + effectiveType + ",productId=" + productId + ",state=" + purchase.getPurchaseState());
                                            // Subscriptions reach this branch when they are
                                            // acknowledged or not in the PURCHASED state, so the
                                            // flow is launched directly.
                                            if (BillingClient.SkuType.SUBS.equals(effectiveType)) {
                                                launchBillingFlow(context, productId, effectiveType, orderCode, accountId, extraInfo);
                                            } else {// Consume the purchase token as soon as your app has updated the state of the Purchase
                                                // Play reports an unconsumed in-app item as already
                                                // owned, so it is consumed before the new flow. The
                                                // flow is launched from the consume callback
                                                // whatever its response code.
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                    billingClient.consumeAsync(
                                                            ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                                                @Override
                                                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                                    DebugMode.logDebug(TAG, "consumeAsync->onConsumeResponse:code=" + billingResult.getResponseCode() + ",msg=" + responseMessage(billingResult.getResponseCode()) + ",s=" + purchaseToken);
                                                                    launchBillingFlow(context, productId, effectiveType, orderCode, accountId, extraInfo);
                                                                }
                                                            });
                                                } else {
                                                    // A pending in-app purchase cannot be consumed, so
                                                    // the flow is launched with it still outstanding.
                                                    launchBillingFlow(context, productId, effectiveType, orderCode, accountId, extraInfo);
                                                }
                                            }

                                            // Leaves run() after the first matching purchase, so
                                            // the launch below does not run a second time.
                                            return;
                                        }
                                    }
                                }
                                // No purchase for productId was found, or the query returned null.
                                launchBillingFlow(context, productId, effectiveType, orderCode, accountId, extraInfo);
                            }
                        });
                    }
                });
    }

    /**
     * mark process finished
     */
    private static void markIdle() {
        idle = true;
    }

    /**
     * mark process busy
     */
    private static void markBusy() {
        idle = false;
    }

    /**
     * Synchronized on the class so that concurrent callers build a single client. Only the first
     * caller's context reaches the builder; later contexts are ignored while the client exists.
     * enablePendingPurchases lets PENDING purchases arrive in the listener.
     */
    private static void initBillingClient(Context context) {
        synchronized (GooglePlayBilling.class) {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(context)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
            }
        }
    }

    private static String getStringRes(int resId) {
        // Returns "" before init or pay has stored a context, so response messages are empty in
        // that case.
        return context != null ? context.getString(resId) : "";
    }

    /**
     * init method contains initialization of other specific modules of this billing solution
     *
     * @param context
     */
    public static void init(Context context) {
        // The context is stored first because restoreLocalOrders reaches verifyWithServer, which
        // passes the static context to NotifyRequest.
        GooglePlayBilling.context = context;
        restoreLocalOrders(context);
        connectAndRecover(context);
    }

    /**
     * restore local orders not consumed
     *
     * @param context
     */
    private static void restoreLocalOrders(Context context) {
        // Every record OrderManager lists as paid is posted again with purchase null and consume
        // false. A success reply only removes the record; unconsumed tokens are handled by
        // connectAndRecover's scan.
        List<OrderInfo> userOrders = OrderManager.listPaidOrders();
        if (userOrders != null && userOrders.size() > 0) {
            for (OrderInfo order : userOrders) {
                verifyWithServer(null, false, order.getCheckUrl(), order.getCooOrderSerial(), order.getOrderSerial(), order.getPurchaseData(), order.getPurchaseSign(), "", order.getExtraInfo());
            }
        }
    }

    /**
     * The static fields are assigned before the validity check, so they keep the rejected values
     * after a failure. A parse exception, including one from missing charge info, is reported as
     * Fail with code -1. An invalid order is reported as Fail with code 0.
     */
    private static void doPay(Context context, ChargeData chargeData) {
        try {
            GooglePlayPayInfo googlePlayPayInfo = new GooglePlayPayInfo(chargeData.getChargeInfo().getPayParams());
            productId = googlePlayPayInfo.getProductId();
            orderCode = googlePlayPayInfo.getOrderCode();
            skuType = googlePlayPayInfo.getSkuType();
            checkUrl = googlePlayPayInfo.getCheckUrl();
            accountId = googlePlayPayInfo.getAccountId();
            extraInfo = chargeData.getExtraInfo();

            DebugMode.logDebug(TAG, "pay->productId=" + productId + "&orderCode=" + orderCode + "&productType=" + skuType + "&accountId=" + accountId + "&checkUrl=" + checkUrl);
            if (googlePlayPayInfo.invalid()) {// Illegal parameter
                PayManager.notifyResult(PayState.Fail, 0, "Parameter error:productId or orderCode is empty");
            } else {// 启动支付流程
                connectAndPay(context);
            }
        } catch (Exception e) {// 订单信息解析异常
            // 启动支付失败
            PayManager.notifyResult(PayState.Fail, -1, e.getMessage());
        }
    }

    /**
     * 销毁Google Play Payment全局资源
     *
     * @param context
     */
    public static void disconnect(Context context) {
        // After this, the next initBillingClient call builds and connects a fresh client.
        // Asynchronous listeners that run afterwards see billingClient as null.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private static void removeLocalOrder(final String orderSerial) {
        DebugMode.logDebug(TAG, "removeLocalOrder->orderSerial=" + orderSerial);
        OrderManager.delete(orderSerial);
    }

    /**
     * The context is stored at once, before the UI thread runs doPay. doPay reports all results
     * through PayManager.notifyResult.
     */
    public static void pay(final Context context, final ChargeData chargeData, final NdPayCallBack callBack) {
        GooglePlayBilling.context = context;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doPay(context, chargeData);
            }
        });
    }

    /**
     * 考虑到StartConnection没有时机可控，可能存在查询订单信息的时机与连接服务的时机串联的问题，这里统一用查询订单的同步接口，合并处理结果。
     */
    private static void queryUnnotifiedPurchases(final String skuType) {
        // Each PURCHASED purchase is recorded as paid and verified with consume=true. For
        // subscriptions this happens only while unacknowledged, while every purchased in-app item
        // returned by queryPurchases is included. Pending purchases are skipped. The call blocks
        // the calling thread until queryPurchases returns.
        if (billingClient != null) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
            if (purchasesResult != null && purchasesResult.getPurchasesList() != null) {
                DebugMode.logDebug(TAG, "queryPurchasesUnNotify->skyType=" + skuType + ",purchases size=" + purchasesResult.getPurchasesList().size());
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    DebugMode.logDebug(TAG, "queryPurchasesUnNotify->getPurchaseState=" + purchase.getPurchaseState() + ",purchase=" + purchase.toString());
                    // 未消耗的订单，进行消耗
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // 处理订单2，固化事务处理的状态[增强异常安全，避免应用异常退出导致的订单丢失]
                        if (BillingClient.SkuType.SUBS.equals(skuType)) {// order does not, then acknowledge
                            if (!purchase.isAcknowledged()) {// acknowledge, but wait for the Purchases Updated listener to grant the user the item
                                updateOrderPaid(purchase.getOrderId(), getOrderSerial(purchase), purchase.getOriginalJson(), purchase.getSignature());// 避免应用异常退出导致的丢失，先存本地后主动查询支付渠道是否有未消耗的订单
                                postLocalOrderItem(context, purchase, true, skuType);// 后台验证订单并及时消耗purchaseToken
                            }
                        } else {// Consume the purchase token as soon as your app has updated the state of the Purchase
                            updateOrderPaid(purchase.getOrderId(), getOrderSerial(purchase), purchase.getOriginalJson(), purchase.getSignature());// 避免应用异常退出导致的丢失，先存本地后主动查询支付渠道是否有未消耗的订单
                            postLocalOrderItem(context, purchase, true, skuType);// 后台验证订单并及时消耗purchaseToken
                        }
                    }
                }
            }
        }
    }

    /**
     * 连接到Google Play服务发起付款请求
     */
    private static void connectAndPay(final Context context) {
        // A ready client skips reconnecting. Otherwise the purchase check starts from the setup
        // callback.
        initBillingClient(context);

        if (billingClient.isReady()) {
            checkPendingPurchases();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    DebugMode.logDebug(TAG, "connectBillingClientAndPay->code=" + billingResult.getResponseCode() + ",msg=" + responseMessage(billingResult.getResponseCode()));
                    // The purchase check runs whatever the setup response code is. A failed setup
                    // then shows up as an error from the purchase query that follows.
                    checkPendingPurchases();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped connection is reported as a payment failure with code -1.
                    PayManager.notifyResult(PayState.Fail, -1, getStringRes(R.string.nd_pay_play_service_unavailable));
                }
            });
        }
    }

    /**
     * 提交验证接口
     *
     * @param purchase
     */
    private static void verifyWithServer(final Purchase purchase, final boolean consume, final String checkUrl, final String cooOrderSerial, final String orderSerial, final String purchaseData, final String purchaseSign, final String skuType, final String extraInfo) {
        // The local record's data and signature are posted to checkUrl through NotifyRequest. Any
        // reply first calls markIdle. Only a reply that passes the check below removes the local
        // record, so a failed or rejected attempt leaves it for restoreLocalOrders on the next
        // init.
        NotifyRequest.notifyPay(context, checkUrl, cooOrderSerial, orderSerial, purchaseData, purchaseSign, new NotifyRequest.NotifyCallback() {
            @Override
            public void onResult(int code, String message, String orderSerial) {
                markIdle();
                // Both conditions are needed. For example, STATUS_SUCCESS with the message "OK"
                // takes the failure branch and keeps the record; "SUCCESSFULL" passes because the
                // comparison ignores case.
                if (code == NotifyRequest.STATUS_SUCCESS && "Successfull".equalsIgnoreCase(message)) {// success
                    DebugMode.logDebug(TAG, "Purchase is gas. Starting gas consumption.");
                    // This orderSerial is the callback's own parameter, returned by NotifyRequest;
                    // it shadows the method's orderSerial argument.
                    removeLocalOrder(orderSerial);// 移除本地异常补丁订单缓存
                    // 减免验单耗时，优先处理同步的回调信息
                    if (payNotifyCallback != null && !TextUtils.isEmpty(extraInfo)) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            if (!TextUtils.isEmpty(extraInfo)) {
                                jsonObject = new JSONObject(extraInfo);
                            }
                            jsonObject.put("gpOrderId", cooOrderSerial);
                            payNotifyCallback.onSuccess(jsonObject.toString());
                        } catch (Exception e) {// 忽略本地盘点异常
                        }
                    }

                    // Only live purchases passed with consume=true reach this point.
                    // restoreLocalOrders passes a null purchase, so records replayed at init are
                    // never consumed here.
                    if (consume) {
                        //忽略consume异常
                        try {
                            if (billingClient != null && purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // The first SKU, or "" when there is none, is only used in the log
                                // lines below.
                                final String productIds = purchase.getSkus() != null && purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : "";
                                // The subscription check uses the skuType argument. Any other
                                // value, including "", leads to consumeAsync.
                                if (BillingClient.SkuType.SUBS.equals(skuType)) {// order does not, then acknowledge
                                    if (!purchase.isAcknowledged()) {// acknowledge, but wait for the Purchases Updated listener to grant the user the item
                                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                DebugMode.logDebug(TAG, "acknowledgePurchase->onAcknowledgePurchaseResponse:code=" + billingResult.getResponseCode() + ",msg=" + billingResult.getDebugMessage() + ",sku=" + productIds + ",orderId=" + purchase.getOrderId());
                                            }
                                        });
                                    }
                                } else {// Consume the purchase token as soon as your app has updated the state of the Purchase
                                    billingClient.consumeAsync(
                                            ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                                @Override
                                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                    DebugMode.logDebug(TAG, "consumeAsync->onConsumeResponse:code=" + billingResult.getResponseCode() + ",msg=" + billingResult.getDebugMessage() + ",sku=" + productIds + ",orderId=" + purchase.getOrderId());
                                                }
                                            });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The failure callback fires whether or not extraInfo is set. It merges code,
                    // msg and gpOrderId into extraInfo's object, for example code 1 and msg "fail"
                    // added next to the caller's fields.
                    if (payNotifyCallback != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            if (!TextUtils.isEmpty(extraInfo)) {
                                jsonObject = new JSONObject(extraInfo);
                            }
                            jsonObject.put("code", code);
                            jsonObject.put("msg", message);
                            jsonObject.put("gpOrderId", cooOrderSerial);
                            payNotifyCallback.onFail(jsonObject.toString());
                        } catch (Exception e) {//忽略异常
                        }
                    }
                }
            }
        });
    }

    /**
     * 查询商品详情，包括：inapp和subs的所有sku列表
     *
     * @param context
     * @param skus
     * @param callback
     */
    public static void querySkuDetail(final Context context, final String skus, final QuerySkuDetailCallback callback) {
        // INAPP details are queried first and SUBS second, and the callback receives the merged
        // list. It receives null when neither query returns details.
        initBillingClient(context);
        if (billingClient.isReady()) {
            querySkuDetailByType(context, skus, BillingClient.SkuType.INAPP, null, new QuerySkuDetailCallback() {
                @Override
                public void onResult(List<SkuDetails> inappDetails) {
                    // inappDetails may be null; it serves as the accumulator that the SUBS results
                    // are added to.
                    querySkuDetailByType(context, skus, BillingClient.SkuType.SUBS, inappDetails, callback);
                }
            });
        } else {
            billingClient.startConnection(new SkuQueryConnectionListener(context, skus, callback));
        }
    }

    /**
     * Runs the same INAPP-then-SUBS chain once a fresh connection is set up. If the service
     * disconnects, the callback receives null.
     */
    static final class SkuQueryConnectionListener implements BillingClientStateListener {
        final Context context;
        final String skus;
        final QuerySkuDetailCallback callback;

        SkuQueryConnectionListener(Context context, String skus, QuerySkuDetailCallback callback) {
            this.context = context;
            this.skus = skus;
            this.callback = callback;
        }

        @Override
        public void onBillingServiceDisconnected() {
            DebugMode.logDebug(TAG, "querySkuDetail onBillingServiceDisconnected");
            callback.onResult(null);
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            DebugMode.logDebug(TAG, "connectBillingClientAndPay->code=" + billingResult.getResponseCode() + ",msg=" + responseMessage(billingResult.getResponseCode()));
            // The setup response code is not checked; a failed setup surfaces as an error code in
            // the detail queries.
            querySkuDetailByType(context, skus, BillingClient.SkuType.INAPP, null, new InappSkuCallback(this));
        }

        /**
         * Passes the INAPP results on as the accumulator for the SUBS query, keeping the
         * listener's original callback for the final result.
         */
        class InappSkuCallback implements QuerySkuDetailCallback {
            final SkuQueryConnectionListener listener;

            InappSkuCallback(SkuQueryConnectionListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResult(List<SkuDetails> inappDetails) {
                querySkuDetailByType(listener.context, listener.skus, BillingClient.SkuType.SUBS, inappDetails, listener.callback);
            }
        }
    }

    /**
     * 连接服务并处理未通知订单：1、补全订单消耗确认请求 2、向支付服务通知结果
     *
     * @param context
     */
    private static void connectAndRecover(final Context context) {
        // Resets the busy flag, then scans INAPP before SUBS with the synchronous query, either at
        // once or after setup. A dropped connection is reported to PayManager as a failure even
        // though no payment was started.
        markIdle();
        initBillingClient(context);

        if (billingClient.isReady()) {
            queryUnnotifiedPurchases(BillingClient.SkuType.INAPP);
            queryUnnotifiedPurchases(BillingClient.SkuType.SUBS);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    DebugMode.logDebug(TAG, "connectBillingClientAndPostOrder->code=" + billingResult.getResponseCode() + ",msg=" + responseMessage(billingResult.getResponseCode()));
                    queryUnnotifiedPurchases(BillingClient.SkuType.INAPP);
                    queryUnnotifiedPurchases(BillingClient.SkuType.SUBS);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    PayManager.notifyResult(PayState.Fail, -1, getStringRes(R.string.nd_pay_play_service_unavailable));
                }
            });
        }
    }

    /**
     * Maps billing response codes to localized messages. OK maps to the literal "OK" and any code
     * not listed maps to fixed text. The localized messages are "" while no context is stored.
     */
    private static String responseMessage(int code) {
        String msg;
        switch (code) {
            case BillingResponseCode.SERVICE_TIMEOUT:
                msg = getStringRes(R.string.nd_pay_play_service_time_out);
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                msg = getStringRes(R.string.nd_pay_play_feature_not_supported);
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                msg = getStringRes(R.string.nd_pay_play_service_disconnected);
                break;
            case BillingResponseCode.OK:
                msg = "OK";
                break;
            case BillingResponseCode.USER_CANCELED:
                msg = getStringRes(R.string.nd_pay_play_canceled);
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
                msg = getStringRes(R.string.nd_pay_play_service_unavailable);
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                msg = getStringRes(R.string.nd_pay_play_item_unavailable);
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
            case BillingResponseCode.ERROR:
                msg = getStringRes(R.string.nd_pay_play_service_error);
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                msg = getStringRes(R.string.nd_pay_play_item_already_owned);
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                msg = getStringRes(R.string.nd_pay_play_item_not_owned);
                break;
            default:
                msg="UNKOWN ERROR";
                break;
        }
        return msg;
    }

    /**
     * The comma list is split with String.split, which drops trailing empty strings. For example
     * "a,b," gives ["a","b"], "a,,b" keeps the empty middle entry, and "," gives an empty array,
     * so the else branch sends "," itself as one SKU.
     */
    public static void querySkuDetailByType(final Context context, final String skus, final String skuType, final List<SkuDetails> skuDetails, final QuerySkuDetailCallback callback) {
        DebugMode.logDebug(TAG, "querySkuDetail skuType=" + skuType);
        initBillingClient(context);

        String[] skuArray = skus.split(",");
        List<String> skuList = new ArrayList<>();
        if (skuArray != null && skuArray.length > 0) {
            for (String str : skuArray) {
                skuList.add(str);
            }
        } else {
            skuList.add(skus);
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                DebugMode.logDebug(TAG, "querySkuDetail responseCode=" + billingResult.getResponseCode());
                int size = skuDetailsList != null ? skuDetailsList.size() : 0;
                DebugMode.logDebug(TAG, "querySkuDetail Size=" + size);
                // On success the new details are appended into the caller's list, which is changed
                // in place, or become the result when the accumulator was null. Example: INAPP
                // returns 2 and SUBS returns 1, so the callback gets one list of 3. On failure or
                // an empty reply the accumulator, possibly null, is passed on unchanged.
                List<SkuDetails> result = skuDetails;
                if (billingResult.getResponseCode() == BillingResponseCode.OK && size > 0) {
                    if (result != null) {
                        result.addAll(skuDetailsList);
                    } else {
                        result = skuDetailsList;
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * 获取订单支付信息，启动支付流程
     *
     * @param context
     * @param sku
     * @param skuType
     * @param orderCode
     * @param accountId
     */
    private static void launchBillingFlow(final Context context, final String sku, final String skuType, final String orderCode, final String accountId, final String extraInfo) {
        // Does nothing while billingClient is null. Otherwise it queries the single SKU and starts
        // the purchase with the first detail returned. The context must be an Activity because it
        // is cast for launchBillingFlow.
        if (billingClient != null) {
            // Launch the billing flow
            try {
                DebugMode.logDebug(TAG, "launchBillingFlow->sku=" + sku + ",skuType=" + skuType + ",orderCode=" + orderCode + ",accountId=" + accountId);
                List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(skuType)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        DebugMode.logDebug(TAG, "querySkuDetailsAsync->onSkuDetailsResponse:code=" + billingResult.getResponseCode() + ",size=" + (skuDetailsList != null ? skuDetailsList.size() : 0) + ",msg=" + responseMessage(billingResult.getResponseCode()));
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                SkuDetails skuDetails = skuDetailsList.get(0);// start the purchase flow with a SkuDetail, accountID.

                                DebugMode.logDebug(TAG, skuDetails.toString());
                                // The unpaid record, keyed by orderCode with no Play order id yet,
                                // must exist before the flow. Otherwise updateOrderPaid and
                                // postLocalOrderItem find nothing, and the purchase is not
                                // verified until the next init scan.
                                saveLocalOrder("", orderCode, "", "", OrderInfo.STATE_UNPAID, extraInfo);// 先存本地订单，异常时用于补单
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .setObfuscatedAccountId(accountId)// Used to identify a user
                                        .setObfuscatedProfileId(orderCode)// carries the order code
                                        .build();

                                billingClient.launchBillingFlow(
                                        (Activity) context, billingFlowParams);
                            } else {
                                // Handle query error
                                PayManager.notifyResult(PayState.Fail, 0, "SKU(" + sku + ") not found");
                            }
                        } else {
                            // Handle query sku result error
                            PayManager.notifyResult(PayState.Fail, billingResult.getResponseCode(), responseMessage(billingResult.getResponseCode()));
                        }
                    }
                });
            } catch (Exception e) {
                // Only exceptions thrown while building the query are caught here. No result is
                // reported to PayManager for them.
                e.printStackTrace();
            }
        }
    }

    public static void onActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
        // Only logs; purchase results arrive through purchasesUpdatedListener, not through
        // activity results.
        DebugMode.logDebug(TAG, "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
    }

    public static void setCallback(PayNotifyCallback payNotifyCallback) {
        GooglePlayBilling.payNotifyCallback = payNotifyCallback;
    }

    public static void release(Context context) {
    }

    /**
     * 预存本地，异常补订单
     *
     * @param cooOrderSerial
     * @param orderSerial
     * @param purchaseData
     * @param purchaseSign
     */
    private static void saveLocalOrder(final String cooOrderSerial, final String orderSerial, final String purchaseData, final String purchaseSign, final int payState, final String extraInfo) {
        // checkUrl comes from the static field at save time, so later retries post to the URL of
        // the payment that created the record.
        DebugMode.logDebug(TAG, "saveLocalOrder->orderSerial=" + orderSerial + ",gpOrderId=" + cooOrderSerial);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCooOrderSerial(cooOrderSerial);
        orderInfo.setOrderSerial(orderSerial);
        orderInfo.setPurchaseData(purchaseData);
        orderInfo.setPurchaseSign(purchaseSign);
        orderInfo.setCheckUrl(checkUrl);
        orderInfo.setPayState(payState);
        orderInfo.setExtraInfo(extraInfo);

        OrderManager.insert(orderInfo);
    }

    private static void updateOrderPaid(final String cooOrderSerial, final String orderSerial, final String purchaseData, final String purchaseSign) {
        DebugMode.logDebug(TAG, "updateOrderPaid->orderSerial=" + orderSerial + ",gpOrderId=" + cooOrderSerial);
        // Passes the Play order id, purchase data and signature to OrderManager.updatePaid with
        // STATE_PAID, for the record identified by orderSerial.
        OrderManager.updatePaid(cooOrderSerial, orderSerial, purchaseData, purchaseSign, OrderInfo.STATE_PAID);
    }

    /**
     * 验单增强异常安全：
     * post order message to app server
     *
     * @param purchase
     */
    private static void postLocalOrderItem(final Context context, final Purchase purchase, final boolean consume, final String skuType) {
        // The data sent to the server comes from the local record, not from the purchase object.
        // Every caller therefore runs updateOrderPaid first, and a missing record ends the attempt
        // with markIdle and no verification.
        if (purchase == null) {
            markIdle();
            return;
        }
        DebugMode.logDebug(TAG, "postLocalPayOrderItemInner->orderSerial=" + getOrderSerial(purchase));

        OrderInfo orderInfo = OrderManager.findOrder(getOrderSerial(purchase));
        if (orderInfo == null) {
            markIdle();
            DebugMode.logDebug(TAG, "postLocalPayOrderItemInner->order is null");
            return;
        }
        verifyWithServer(purchase, consume, orderInfo.getCheckUrl(), orderInfo.getCooOrderSerial(), orderInfo.getOrderSerial(), orderInfo.getPurchaseData(), orderInfo.getPurchaseSign(), skuType, orderInfo.getExtraInfo());
    }

    private static String getOrderSerial(Purchase purchase) {
        return purchase != null ? !TextUtils.isEmpty(purchase.getDeveloperPayload()) ? purchase.getDeveloperPayload() : purchase.getAccountIdentifiers() != null ? purchase.getAccountIdentifiers().getObfuscatedProfileId() : orderCode : orderCode;
    }

}
