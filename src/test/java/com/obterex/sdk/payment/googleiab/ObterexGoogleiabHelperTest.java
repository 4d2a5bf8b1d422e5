/*
 * Tests ObterexGoogleiabHelper from store connection through purchase, server verification,
 * consume or acknowledge, and delivery to its delegate. A Mockito BillingClient, put into the
 * helper's fields by reflection, answers each call on the calling thread, and a local
 * PaymentVerifyServer plays the payment server. Delegate callbacks are recorded as strings in
 * events; the tests read their order, the last verify request and the BI log, and await polls the
 * main looper until an expected event arrives.
 */
package com.obterex.sdk.payment.googleiab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.*;
import com.lorlabex.tools.UIUtil;
import com.obterex.mc.UnityPlayerActivity;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.payment.googleiab.utils.BiUtil;
import com.obterex.sdk.payment.stub.PaymentVerifyServer;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The store is a BillingClient double; verification goes to the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ObterexGoogleiabHelperTest {
    private static final String GEMS = "gems_100", VIP = "vip_subscription_month";

    /**
     * Thread-safe lists, so the test thread can read them while callbacks add to them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * What queryPurchasesAsync reports as already owned, for one-time products and for
     * subscriptions.
     */
    private final List<Purchase> ownedInapp = new CopyOnWriteArrayList<>(), ownedSubs = new CopyOnWriteArrayList<>();
    /**
     * Counts subscription purchase queries, so restart can tell when the launcher's recheck has
     * run.
     */
    private final AtomicInteger subsQueries = new AtomicInteger();
    /**
     * The result and purchases that launchBillingFlow passes back to onPurchasesUpdated.
     */
    private BillingResult storeResult;
    private List<Purchase> storePurchases;
    private ActivityController<UnityPlayerActivity> controller;
    private PaymentVerifyServer server;
    private ObterexGoogleiabHelper helper;
    private BillingClient store;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The server is given the app's key and IV strings read from resources.
        server = new PaymentVerifyServer(UIUtil.getString(controller.get(), "dw_google__pay_api_secret_key"),
                UIUtil.getString(controller.get(), "dw_google__pay_api_iv")).start();
        // Left null, so verification goes to payment_server_url from the config; one test sets it
        // to point at another server, which then takes its place.
        ObterexSdk.paymentServerEndpointV2 = null;
        // The logged-in user becomes the uid in the verify request.
        ObterexSdk.onUserLogin("u42");
        helper = ObterexGoogleiabHelper.getInstance();
        // setInitialized(false) lets the singleton be initialized again in each test.
        helper.setInitialized(false);
        helper.setDelegate(new ObterexGoogleiabHelper.Delegate() {
            public void onInitializeSuccess(JSONArray products) { events.add("init " + products.length()); }
            public void onInitializeError(ObterexError error) { events.add(error.name()); }
            public void onPurchaseSuccess(String productId, String payload) { events.add("paid " + productId + ":" + payload); }
            public void onPurchaseError(ObterexError error) { events.add(error.name()); }
        });
        store = mock(BillingClient.class);
        // Each listener is answered at once with response code 0, so setup finishes inside
        // startConnection.
        doAnswer(i -> {
            ((BillingClientStateListener) i.getArgument(0)).onBillingSetupFinished(result(0));
            return null;
        }).when(store).startConnection(any());
        // No product details come back from this query; the products counted at init come from
        // querySkuDetailsAsync.
        doAnswer(i -> {
            ((ProductDetailsResponseListener) i.getArgument(1)).onProductDetailsResponse(result(0), new ArrayList<>());
            return null;
        }).when(store).queryProductDetailsAsync(any(), any());
        doAnswer(i -> {
            SkuDetailsParams p = i.getArgument(0);
            List<SkuDetails> found = new ArrayList<>();
            for (String id : p.getSkusList()) {
                // Ids starting with "gone" are left out, so start(GEMS, VIP, "gone_1") reports
                // "init 2".
                if (!id.startsWith("gone")) {
                    found.add(new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + p.getSkuType() + "\",\"title\":\"t\",\"description\":\"d\","
                            + "\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}"));
                }
            }
            ((SkuDetailsResponseListener) i.getArgument(1)).onSkuDetailsResponse(result(0), found);
            return null;
        }).when(store).querySkuDetailsAsync(any(), any());
        doAnswer(i -> {
            // The product type is read through zza(); "subs" selects ownedSubs, anything else
            // ownedInapp.
            boolean subs = "subs".equals(((QueryPurchasesParams) i.getArgument(0)).zza());
            ((PurchasesResponseListener) i.getArgument(1)).onQueryPurchasesResponse(result(0), new ArrayList<>(subs ? ownedSubs : ownedInapp));
            if (subs) {
                subsQueries.incrementAndGet();
            }
            return null;
        }).when(store).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        doAnswer(i -> {
            // Completes the purchase flow synchronously with whatever the test prepared.
            helper.onPurchasesUpdated(storeResult, storePurchases);
            return result(0);
        }).when(store).launchBillingFlow(any(), any());
        doAnswer(i -> {
            String token = ((ConsumeParams) i.getArgument(0)).getPurchaseToken();
            events.add("consume " + token);
            ((ConsumeResponseListener) i.getArgument(1)).onConsumeResponse(result(0), token);
            return null;
        }).when(store).consumeAsync(any(), any());
        // Acknowledgement is only recorded; its listener is never called.
        doAnswer(i -> events.add("ack " + ((AcknowledgePurchaseParams) i.getArgument(0)).getPurchaseToken()))
                .when(store).acknowledgePurchase(any(), any());
        setClient(store);
    }

    @After
    public void tearDown() {
        // The last test destroys the launcher itself, so it is destroyed here only if still alive.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        helper.setInitialized(false);
        ObterexSdk.paymentServerEndpointV2 = null;
        server.stop();
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedThenDelivered() throws Exception {
        server.setAccept(true);
        start(GEMS, VIP, "gone_1");
        Purchase p = purchase(GEMS, "GPA.1", 0);
        storeResult = result(0);
        storePurchases = List.of(p);

        helper.buy(GEMS, "role9", "cargo7");

        await(() -> events.contains("paid gems_100:cargo7"));
        // gone_1 is not found, so init counts 2, and the consume comes before the delivery.
        assertEquals(List.of("init 2", "consume tok-GPA.1", "paid gems_100:cargo7"), events);
        Map<String, String> req = server.getLastRequest();
        // The amount 4.99 comes from price_amount_micros 4990000 divided by 1,000,000, and the
        // signature follows the order id.
        assertEquals("app1|u42|gems_100|sig-GPA.1|cargo7|role9|4.99|USD", String.join("|", req.get("appid"), req.get("uid"),
                req.get("product_id"), req.get("signature"), req.get("through_cargo"), req.get("appservid"), req.get("amount"), req.get("currency_code")));
        assertEquals(p.getOriginalJson(), req.get("signed_data"));
        assertTrue(ShadowLog.getLogsForTag(ObterexBi.LOG_TAG).stream().anyMatch(l -> l.msg.contains("payment") && l.msg.contains("GPA.1")));
    }

    @Test
    public void unpaidOrUnreadableAnswerIsConsumedWithoutGrantAndUnreachableServerKeepsThePurchase() throws Exception {
        start(GEMS);
        storeResult = result(0);
        storePurchases = List.of(purchase(GEMS, "GPA.2", 0));
        helper.buy(GEMS, "cargo7");
        // The server was not told to accept, so the helper reports
        // UnsuccessfulPaymentResponsedata, yet the purchase is still consumed.
        await(() -> events.contains("UnsuccessfulPaymentResponsedata"));
        assertTrue(events.contains("consume tok-GPA.2"));

        // A server that answers every path with "{}", which carries no verification data, is also
        // treated as unsuccessful.
        HttpServer junk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        junk.createContext("/", x -> {
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("{}".getBytes());
            x.close();
        });
        junk.start();
        ObterexSdk.paymentServerEndpointV2 = "http://127.0.0.1:" + junk.getAddress().getPort() + "/v2";
        helper.setInitialized(false);
        start(GEMS);
        storePurchases = List.of(purchase(GEMS, "GPA.3", 0));
        helper.buy(GEMS, "cargo7");
        await(() -> events.stream().filter("UnsuccessfulPaymentResponsedata"::equals).count() == 2);
        assertTrue(events.contains("consume tok-GPA.3"));

        // With that server stopped the connection fails; the purchase is not consumed and nothing
        // is delivered.
        junk.stop(0);
        storePurchases = List.of(purchase(GEMS, "GPA.4", 0));
        helper.buy(GEMS, "cargo7");
        await(() -> events.contains("FailedToConnectPaymentServer"));
        assertFalse(events.contains("consume tok-GPA.4"));
        assertFalse(events.stream().anyMatch(e -> e.startsWith("paid")));
    }

    @Test
    public void refusedAndFailedPurchasesReachTheDelegate() throws Exception {
        try {
            // A config without "products" makes initialize throw JSONException.
            helper.initialize(new JSONObject("{\"payment_app_id\":\"app1\"}"));
            fail();
        } catch (JSONException expected) {
        }
        helper.initialize(config(GEMS));
        // Initialized but not started, so the buy fails at once.
        helper.buy(GEMS, "cargo7");
        assertEquals(List.of("GoogleIabFailedToBuy"), events);

        start(GEMS);
        // gone_1 is not among the found products, so no billing flow is launched and the buy
        // fails.
        helper.buy("gone_1", "cargo7");
        verify(store, never()).launchBillingFlow(any(), any());
        // Store codes 1, 7 and 4 map to UserCanceled, AlreadyOwned and ItemUnavailable in that
        // order.
        for (int code : new int[] {1, 7, 4}) {
            storeResult = result(code);
            helper.buy(GEMS, "cargo7");
        }
        storeResult = result(0);
        // An OK result with no purchase list, and then a purchase with raw purchaseState 4, both
        // end in GoogleIabFailedToBuy.
        storePurchases = null;
        helper.buy(GEMS, "cargo7");
        storePurchases = List.of(purchase(GEMS, "GPA.4", 4));
        helper.buy(GEMS, "cargo7");
        assertEquals(List.of("GoogleIabFailedToBuy", "init 1", "GoogleIabFailedToBuy", "GoogleIabUserCanceled", "GoogleIabAlreadyOwned",
                "GoogleIabItemUnavailable", "GoogleIabFailedToBuy", "GoogleIabFailedToBuy"), events);
        // None of these purchases reached the verify server.
        assertNull(server.getLastRequest());
    }

    @Test
    public void startFailsWhenNoProductIsFoundOrBillingIsUnavailable() throws Exception {
        helper.initialize(config("gone_1"));
        helper.startHelper();
        // The only product is not found, so initialization fails.
        await(() -> events.contains("InitGoogleIabFailed"));
        assertFalse(helper.canMakePurchases());

        // A real BillingClient built on the launcher; the test expects its start to fail as well.
        setClient(BillingClient.newBuilder(controller.get()).setListener(helper)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build());
        helper.setInitialized(false);
        helper.initialize(config(GEMS));
        helper.startHelper();
        await(() -> events.stream().filter("InitGoogleIabFailed"::equals).count() == 2);
        assertFalse(helper.canMakePurchases());
    }

    @Test
    public void subscriptionIsVerifiedOncePerOrder() throws Exception {
        server.setAccept(true);
        start(VIP);
        // Subscription status can be read once start has finished, and VIP is not owned yet.
        assertTrue(helper.CanCheckSubsStatus());
        assertFalse(helper.getSubsForProductId(VIP));
        Purchase first = purchase(VIP, "GPA.S1", 0);
        storeResult = result(0);
        storePurchases = List.of(first);
        helper.buy(VIP, "cargo7");
        // Subscriptions are acknowledged rather than consumed, and are delivered with an empty
        // payload although buy passed cargo7.
        await(() -> events.contains("ack tok-GPA.S1"));
        assertTrue(events.contains("paid vip_subscription_month:"));
        assertTrue(helper.getSubsForProductId(VIP));

        ownedSubs.add(first);
        // The same order seen again on restart is not verified a second time.
        restart();
        assertEquals(1, verifications());

        // A new order id for the same product is verified, acknowledged and delivered again.
        ownedSubs.set(0, purchase(VIP, "GPA.S2", 0));
        restart();
        await(() -> events.contains("ack tok-GPA.S2"));
        assertEquals(2, verifications());
        assertEquals(2, events.stream().filter(e -> e.startsWith("paid")).count());
    }

    @Test
    public void launcherStartRechecksOwnedPurchasesAndDestroyEndsTheConnection() throws Exception {
        server.setAccept(true);
        start(GEMS);
        ownedInapp.add(purchase(GEMS, "GPA.O", 0));
        restart();
        await(() -> events.contains("paid gems_100:cargo7"));
        assertTrue(events.contains("consume tok-GPA.O"));

        controller.pause().stop().destroy();
        // Destroying the launcher ends the store connection and disables purchases.
        verify(store).endConnection();
        assertFalse(helper.canMakePurchases());
    }

    private void start(String... ids) throws Exception {
        helper.initialize(config(ids));
        helper.startHelper();
        // Waits until init reached the delegate and subscription status is readable.
        await(() -> events.stream().anyMatch(e -> e.startsWith("init")) && helper.CanCheckSubsStatus());
    }

    /** Stops and starts the launcher; its onStart reaches the helper through ObterexSdk. */
    private void restart() {
        int queries = subsQueries.get();
        controller.pause().stop().restart().resume();
        // Waits until the subs query count rises, which shows the launcher's onStart reached the
        // helper's recheck.
        await(() -> subsQueries.get() > queries);
    }

    private long verifications() {
        // Counts BI log lines mentioning gp_payment, which the tests take as the number of server
        // verifications.
        return ShadowLog.getLogsForTag(BiUtil.LOG_TAG).stream().filter(l -> l.msg.contains("gp_payment")).count();
    }

    private JSONObject config(String... ids) throws JSONException {
        return new JSONObject().put("payment_app_id", "app1").put("payment_server_url", server.getUrl()).put("products", new JSONArray(List.of(ids)));
    }

    /**
     * Through reflection, puts the client into mBillingClient and sets isBindSuccess to false.
     */
    private void setClient(BillingClient client) throws Exception {
        for (String name : new String[] {"mBillingClient", "isBindSuccess"}) {
            Field f = ObterexGoogleiabHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(helper, name.startsWith("m") ? client : false);
        }
    }

    /**
     * For order "GPA.1" this gives token "tok-GPA.1" and signature "sig-GPA.1", the values the
     * assertions look for.
     */
    private static Purchase purchase(String id, String order, int state) throws JSONException {
        return new Purchase("{\"orderId\":\"" + order + "\",\"productId\":\"" + id + "\",\"purchaseTime\":1000,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"tok-" + order + "\",\"obfuscatedAccountId\":\"cargo7\",\"autoRenewing\":true}", "sig-" + order);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private void await(BooleanSupplier done) {
        // Up to 1000 rounds of 10 ms, about 10 s, idling the main looper each round; the failure
        // message lists the events seen.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("events: " + events, done.getAsBoolean());
    }
}
