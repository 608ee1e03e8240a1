/*
 * Robolectric tests of the pay SDK's Google Play flow, run against a local order and notify server
 * and a billing client whose next purchase the test decides. setUp starts the server, registers
 * one in-app and one subscription product, initialises NdPaySdk and installs a notify listener.
 * Pay results collect as "state code msg" in results, and notify answers as "success json" or
 * "fail json" in notified. Billing, notify and storage finish on other threads or later on the
 * main looper, so tests call doPay with JSON from order() and then waitFor a list to reach a size.
 */
package com.nd.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.nd.paysdk.handler.NotifyRequest;
import com.nd.paysdk.handler.PayManager;
import com.nd.paysdk.handler.PayNotifyCallback;
import com.nd.paysdk.handler.QuerySkuDetailCallback;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.GooglePlayPayInfo;
import com.nd.paysdk.model.INotifyUploadLog;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.storage.OrderInfo;
import com.nd.paysdk.storage.OrderManager;
import com.nd.paysdk.utils.PayLog;
import com.tq.my.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PayNotifyService;
import server.StubServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NdPaySdkTest {

    private Activity activity;
    /** What the pay callback got: "state code msg". */
    private final List<String> results = new ArrayList<String>();
    /** What the notify listener got: "success json" / "fail json". */
    private final List<String> notified = new ArrayList<String>();
    /**
     * Shared pay callback; each outcome becomes one string of state, code and message joined by
     * spaces, which the assertions compare whole.
     */
    private final NdPayCallBack callback = new NdPayCallBack() {
        @Override
        public void onComplete(ChargeInfo chargeInfo, PayState state, int code, String msg) {
            results.add(state + " " + code + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Products the billing client answers for: gem_100 is what order() buys, and vip_month
        // appears only in the SKU query.
        BillingClient.registerProduct(BillingClient.SkuType.INAPP, "gem_100", "100 gems", "A pouch of gems", "$0.99", "USD");
        BillingClient.registerProduct(BillingClient.SkuType.SUBS, "vip_month", "VIP", "A month of VIP", "$4.99", "USD");
        NdPaySdk.init(activity, false);
        NdPaySdk.setOnPayNotifyListener(new PayNotifyCallback() {
            @Override
            public void onSuccess(String json) {
                notified.add("success " + json);
            }

            @Override
            public void onFail(String json) {
                notified.add("fail " + json);
            }
        });
    }

    @After
    public void tearDown() {
        // These switches are static, so a test that flips them would otherwise leak into the next
        // one.
        PayNotifyService.down = false;
        BillingClient.setServiceAvailable(true);
        NdPaySdk.onDestroy();
    }

    /** The order the order server hands the SDK. */
    private static String order(String orderNo, String payParams) {
        // extraInfo is JSON held as a string, hence the double escaping: its value {"roleId":"r1"}
        // comes back merged into the notify answers. payParams is inserted as is, so it must not
        // contain quotes.
        return "{\"errorCode\":0,\"msg\":\"\",\"extraInfo\":\"{\\\"roleId\\\":\\\"r1\\\"}\",\"data\":{\"Channel\":\"GooglePlay\","
                + "\"OrderNo\":\"" + orderNo + "\",\"PayParams\":\"" + payParams + "\"}}";
    }

    private static String order(String orderNo) {
        return order(orderNo, "productId=gem_100&orderNO=" + orderNo
                + "&CheckUrl=https://notify.example/Google/GooglePayNotify.aspx&skuType=inapp&accountId=acc1");
    }

    /**
     * Lists are filled from callbacks, so reaching at least size entries is how a test knows a
     * step has ended.
     */
    private static void waitFor(final List<?> list, final int size) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() >= size;
            }
        });
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // GameHarness.idleUntil idles the main looper, advances its clock 5 ms per round and fails
        // after about 20 seconds of real time.
        GameHarness.idleUntil(done);
    }

    @Test
    public void paidPurchaseIsCreditedAndConsumedAndUnpaidIsCancelled() throws Exception {
        BillingClient.payNextPurchase();
        NdPaySdk.doPay(activity, order("ORD-1"), callback);
        // Waiting on notified is enough for results too: the pay result is already there when the
        // notify answer arrives.
        waitFor(notified, 1);
        assertTrue(results.get(0), results.get(0).startsWith("Success 0 OK,gporder=GPA."));
        // The Google order id is what follows the fixed prefix, e.g. "GPA.x" from "Success 0
        // OK,gporder=GPA.x"; the server must have credited ORD-1 with it, and the notify JSON
        // carries it as gpOrderId.
        String gpOrder = results.get(0).substring("Success 0 OK,gporder=".length());
        assertEquals(gpOrder, PayNotifyService.creditedOrder("ORD-1"));
        assertEquals("success {\"roleId\":\"r1\",\"gpOrderId\":\"" + gpOrder + "\"}", notified.get(0));
        // After crediting, the local row is gone and gem_100 was consumed, so it can be bought
        // again.
        assertNull(OrderManager.findOrder("ORD-1"));
        assertFalse(BillingClient.isOwned("gem_100"));

        NdPaySdk.doPay(activity, order("ORD-2"), callback);
        waitFor(results, 2);
        // Without payNextPurchase the purchase reads as backed out: Cancel with code 1, and
        // nothing is credited.
        assertEquals("Cancel 1 The purchase was cancelled.", results.get(1));
        assertNull(PayNotifyService.creditedOrder("ORD-2"));
    }

    @Test
    public void badOrdersAndUnavailableBillingFail() throws Exception {
        // Five orders that fail before any purchase, answered in this order: text that is not
        // JSON, a non-zero errorCode whose msg is passed on, a Channel other than GooglePlay,
        // PayParams without productId, and a productId the billing client does not know.
        NdPaySdk.doPay(activity, "not json", callback);
        NdPaySdk.doPay(activity, "{\"errorCode\":3,\"msg\":\"order refused\"}", callback);
        NdPaySdk.doPay(activity, order("ORD-3").replace("GooglePlay", "Alipay"), callback);
        NdPaySdk.doPay(activity, order("ORD-3", "productId=&orderNO=ORD-3"), callback);
        NdPaySdk.doPay(activity, order("ORD-3", "productId=gem_999&orderNO=ORD-3"), callback);
        waitFor(results, 5);
        BillingClient.setServiceAvailable(false);
        NdPaySdk.onDestroy();
        NdPaySdk.doPay(activity, order("ORD-4"), callback);
        waitFor(results, 6);
        assertEquals("[Fail -1 Data parsing failure, Fail -1 order refused, Fail -8 Payment is not supported,"
                + " Fail 0 Parameter error:productId or orderCode is empty,"
                + " Fail 0 SKU(gem_999) not found, Fail -1 Google Play billing is disconnected.]", results.toString());
    }

    @Test
    public void ordersLeftUnnotifiedArePostedAgain() throws Exception {
        // With the notify server down, the purchase is paid but not credited.
        PayNotifyService.down = true;
        BillingClient.payNextPurchase();
        NdPaySdk.doPay(activity, order("ORD-5"), callback);
        waitFor(notified, 1);
        String gpOrder = results.get(0).substring("Success 0 OK,gporder=".length());
        // A failed notify answers code 0 and msg network_error beside the extraInfo fields; the
        // row stays PAID and gem_100 stays owned and unconsumed, ready to be posted again.
        assertEquals("fail {\"roleId\":\"r1\",\"code\":0,\"msg\":\"network_error\",\"gpOrderId\":\"" + gpOrder + "\"}",
                notified.get(0));
        assertEquals(OrderInfo.STATE_PAID, OrderManager.findOrder("ORD-5").getPayState());
        assertTrue(BillingClient.isOwned("gem_100"));

        PayNotifyService.down = false;
        NdPaySdk.onDestroy();
        // After onDestroy, postLocalPayOrder finds the PAID row for ORD-5 and posts it again, this
        // time to a working server.
        NdPaySdk.postLocalPayOrder(activity);
        waitFor(notified, 2);
        assertEquals(gpOrder, PayNotifyService.creditedOrder("ORD-5"));
        assertEquals("success {\"roleId\":\"r1\",\"gpOrderId\":\"" + gpOrder + "\"}", notified.get(1));
        assertNull(OrderManager.findOrder("ORD-5"));
        // Consuming comes after the successful notify and may end later, so it is waited for
        // rather than asserted at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BillingClient.isOwned("gem_100");
            }
        });
    }

    @Test
    public void destroyReleasesBilling() throws Exception {
        PayNotifyService.down = true;
        BillingClient.payNextPurchase();
        NdPaySdk.doPay(activity, order("ORD-9"), callback);
        waitFor(notified, 1);

        PayNotifyService.down = false;
        BillingClient.setServiceAvailable(false);
        // PayManager.destroy with billing unavailable: ORD-10 cannot connect and fails with -1,
        // and ORD-9 is not posted meanwhile, so notified stays at one.
        PayManager.destroy(activity);
        NdPaySdk.doPay(activity, order("ORD-10"), callback);
        waitFor(results, 2);
        assertEquals("Fail -1 Google Play billing is disconnected.", results.get(1));
        assertEquals(1, notified.size());

        BillingClient.setServiceAvailable(true);
        // With billing back, posting the stored order credits and consumes ORD-9 and drops its
        // row.
        NdPaySdk.postLocalPayOrder(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BillingClient.isOwned("gem_100") && OrderManager.findOrder("ORD-9") == null;
            }
        });
    }

    @Test
    public void notifyAnswerCutOffIsAFailure() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the URL; the backlog
        // is 1 and only loopback is bound.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the request, then drops the connection in the middle of the answer.
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    long length = 0;
                    // Header lines run up to the blank one; Content-Length is matched
                    // case-insensitively so the body can be skipped before answering.
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:"))
                            length = Long.parseLong(line.substring("content-length:".length()).trim());
                    }
                    in.skip(length);
                    // A chunked 200 answer with one chunk of size b (hex for 11) holding
                    // Successfull and no closing zero-size chunk; closing the socket then cuts the
                    // body off.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nb\r\nSuccessfull\r\n"
                            .getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                }
            }
        }).start();
        final List<Integer> codes = new ArrayList<Integer>();
        // Called directly with a Google order id, an order serial, purchase JSON and a signature;
        // the callback keeps only the status code.
        NotifyRequest.notifyPay(activity, "http://127.0.0.1:" + server.getLocalPort() + "/Google/GooglePayNotify.aspx",
                "GPA.9", "ORD-11", "{}", "c2lnbg==", new NotifyRequest.NotifyCallback() {
                    @Override
                    public void onResult(int statusCode, String result, String orderSerial) {
                        codes.add(statusCode);
                    }
                });
        waitFor(codes, 1);
        server.close();
        assertEquals(Collections.singletonList(NotifyRequest.STATUS_FAILURE), codes);
    }

    @Test
    public void querySkuDetailAnswersRegisteredProducts() throws Exception {
        final List<List<SkuDetails>> answers = new ArrayList<List<SkuDetails>>();
        QuerySkuDetailCallback collect = new QuerySkuDetailCallback() {
            @Override
            public void onResult(List<SkuDetails> skuDetails) {
                answers.add(skuDetails);
            }
        };
        NdPaySdk.querySkuDetail(activity, "gem_100,vip_month", collect);
        waitFor(answers, 1);
        NdPaySdk.querySkuDetail(activity, "unknown", collect);
        waitFor(answers, 2);
        assertEquals(2, answers.get(0).size());
        assertEquals("gem_100 inapp $0.99", answers.get(0).get(0).getSku() + " " + answers.get(0).get(0).getType()
                + " " + answers.get(0).get(0).getPrice());
        assertEquals("vip_month subs VIP", answers.get(0).get(1).getSku() + " " + answers.get(0).get(1).getType()
                + " " + answers.get(0).get(1).getTitle());
        // An id the billing client does not know yields null, not an empty list.
        assertNull(answers.get(1));
    }

    @Test
    public void logHooksGetWhatPayLogWrites() throws Exception {
        final List<String> uploaded = new ArrayList<String>();
        File log = new File(activity.getFilesDir(), "logs/pay.txt");
        // The test creates no logs folder, so the file read below exists only if the SDK makes it.
        NdPaySdk.setLogPath(log.getPath());
        NdPaySdk.setNotifyUploadLogListener(new INotifyUploadLog() {
            @Override
            public void upload(String eventID, String attributeName, String attributeValue, String errorLevel) {
                uploaded.add(eventID + " " + attributeName + " " + attributeValue + " " + errorLevel);
            }
        });
        // Each PayLog call reaches the upload listener as event PayEvent, with its tag, its
        // message and the level Error or Info.
        PayLog.error("Billing", "consume failed", activity);
        PayLog.info("Billing", "consumed", activity);
        assertEquals("[PayEvent Billing consume failed Error, PayEvent Billing consumed Info]", uploaded.toString());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The file starts with a byte order mark; each line is a timestamp of digits, dashes,
        // spaces and colons, then the tag and the message after colons, ended by CRLF.
        assertTrue(text, text.matches("(?s)\uFEFF[-0-9 :]+:Billing:consume failed\r\n[-0-9 :]+:Billing:consumed\r\n"));
    }

    @Test
    public void payParamsAreSplitIntoKeyValuePairs() {
        // A pair splits at its first =, so CheckUrl keeps its own ?a=b; a key left out, such as
        // accountId, reads as null.
        GooglePlayPayInfo info = new GooglePlayPayInfo("productId=vip_month&orderNO=ORD-6"
                + "&CheckUrl=https://notify.example/n.aspx?a=b&skuType=subs");
        assertEquals("vip_month ORD-6 https://notify.example/n.aspx?a=b subs null", info.getProductId() + " "
                + info.getOrderCode() + " " + info.getCheckUrl() + " " + info.getSkuType() + " " + info.getAccountId());
        assertFalse(info.invalid());
        assertTrue(new GooglePlayPayInfo("productId=vip_month&accountId=a1").invalid());
    }

    @Test
    public void orderRowsKeepPaidOrdersUntilTheServerAcceptsThem() throws Exception {
        OrderInfo saved = new OrderInfo();
        saved.setOrderSerial("ORD-7");
        saved.setCheckUrl("https://notify.example/Google/GooglePayNotify.aspx");
        // Inserting a serial that already exists keeps the first row: the second insert's CheckUrl
        // is not stored.
        OrderManager.insert(saved);
        saved.setCheckUrl("https://other.example/");
        OrderManager.insert(saved);
        assertEquals("https://notify.example/Google/GooglePayNotify.aspx", OrderManager.findOrder("ORD-7").getCheckUrl());
        assertTrue(OrderManager.listPaidOrders().isEmpty());

        OrderManager.updatePaid("GPA.1", "ORD-7", "{\"orderId\":\"GPA.1\"}", "c2lnbg==", OrderInfo.STATE_PAID);
        // ORD-8 was never inserted; updatePaid still creates its row, with an empty extraInfo.
        OrderManager.updatePaid("GPA.2", "ORD-8", "{\"orderId\":\"GPA.2\"}", "c2lnbg==", OrderInfo.STATE_PAID);
        assertEquals(2, OrderManager.listPaidOrders().size());
        assertEquals("", OrderManager.findOrder("ORD-8").getExtraInfo());

        // The server refuses both signatures with code 1; sorting makes the check independent of
        // the order in which the answers arrive.
        NdPaySdk.postLocalPayOrder(activity);
        waitFor(notified, 2);
        Collections.sort(notified);
        assertEquals("[fail {\"code\":1,\"msg\":\"Fail:signature\",\"gpOrderId\":\"GPA.1\"},"
                + " fail {\"code\":1,\"msg\":\"Fail:signature\",\"gpOrderId\":\"GPA.2\"}]", notified.toString());
        assertEquals(2, OrderManager.listPaidOrders().size());
        OrderManager.delete("ORD-7");
        OrderManager.delete("ORD-8");
        assertTrue(OrderManager.listPaidOrders().isEmpty());
    }
}
