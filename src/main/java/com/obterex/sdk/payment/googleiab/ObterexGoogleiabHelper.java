/*
 * Drives Google Play Billing purchases for the SDK. A lazily created singleton connects a
 * BillingClient, loads product details for the configured ids, launches purchase flows, sends each
 * completed purchase to a payment server for verification, then consumes in-app items or
 * acknowledges subscriptions. Startup begins with startHelper, which queries in-app details, then
 * subscription details on a worker thread, then reports the catalog through
 * Delegate.onInitializeSuccess and sets helperStarted, which buy requires. Every billing call goes
 * through execute, which reconnects first when the client is not bound and reports a failed
 * connection according to the RunData step. mSkuDetailMap, keyed by product id, is shared by every
 * stage, and subscription orders already seen are remembered in local storage so they are not
 * verified twice.
 */
package com.obterex.sdk.payment.googleiab;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.data.ApiInfo;
import com.obterex.sdk.payment.eagle.PayEagle;
import com.obterex.sdk.payment.googleiab.utils.BiUtil;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ObjectSerializer;
import com.obterex.sdk.tool.util.FunJson;
import com.lorlabex.tools.KGLog;
import com.obterex.sdk.tool.util.FPTool;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import dw.sdk.payment.google_iab.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the BillingClient's PurchasesUpdatedListener in the constructor, so the result of
 * every launched billing flow arrives in onPurchasesUpdated.
 */
public class ObterexGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {

    public static final String LOG_TAG = "sdk-log-gp-pay";

    /**
     * The verify codes go to BiUtil.verify and the payment and consume codes to BiUtil.payment or
     * BiUtil.consume, so the shared values (-2 is both not started and no sku detail) are only
     * distinct within one report kind.
     */
    private static final int ERR_VERIFY_OK = 1;
    private static final int ERR_VERIFY_NOT_PURCHASED = -1;
    private static final int ERR_VERIFY_NOT_SKU = -2;
    private static final int ERR_VERIFY_NET = -3;
    private static final int ERR_VERIFY_DATA_PARSE_ERROR = -4;
    private static final int ERR_PAYMENT_NOT_START = -2;
    private static final int ERR_PAYMENT_NOT_SKU = -3;
    private static final int ERR_CONSUME_DISCONN = -1;
    private static final int ERR_PAYMENT_DISCONN = -1;
    /**
     * Step tags carried in RunData so handleConnectPlayFail knows which stage a failed connection
     * interrupted.
     */
    private static final int STEP_INIT = 1;
    private static final int STEP_BUY = 2;
    private static final int STEP_CONSUME = 3;
    private static final int STEP_CHECK_OWNED = 4;

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ObterexGoogleiabHelper INSTANCE;

    private String paymentAppId;
    private String paymentServerUrl;
    /**
     * Configured product ids from the "products" array; ids containing "subscription" are queried
     * as subscriptions, all others as in-app products.
     */
    private JSONArray productIds;
    /**
     * Product details keyed by product id, filled by both startup queries; buy, handlePurchase,
     * sendRequest2 and consumePurchase read product type and price from here.
     */
    private HashMap<String, ProductInfo> mSkuDetailMap;
    private Delegate delegate;
    private BillingClient mBillingClient;
    /**
     * True while the BillingClient is connected, so execute skips reconnecting; set by connect and
     * cleared on disconnect or onDestroy.
     */
    private boolean isBindSuccess;
    /**
     * Set once both product queries finish with at least one product loaded; buy and
     * canMakePurchases depend on it.
     */
    private boolean helperStarted;
    /**
     * Becomes true after the first owned-subscription query returns, whatever its response code.
     */
    private boolean canCheckSubsStatus;
    /**
     * Role id from the three-argument buy, sent as "appservid" during verification; the
     * two-argument buy leaves the previous value in place.
     */
    private String requestServerId;

    /**
     * Latest subscription Purchase per product id, written by handlePurchase and read by
     * getSubsForProductId.
     */
    private final HashMap<String, Purchase> mSubPurchaseMap = new HashMap<>();
    /**
     * Storage key for the serialized list of subscription orders already passed to verification.
     */
    private static final String KEY_GOOGLE_SUBS_LIST = "google_purchase_subscription_list";

    /**
     * Builds the BillingClient against the current top activity with pending purchases allowed for
     * one-time products; such pending purchases later reach handlePurchase in a state other than
     * purchased and are reported as errors. The client starts unconnected and the first execute
     * connects it.
     */
    private ObterexGoogleiabHelper() {
        Version.print();
        isBindSuccess = false;
        Activity activity = FPTool.getTopActivity();
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(pendingPurchasesParams).build();
    }

    /**
     * Lazily creates the single helper; the second null check under the class lock stops two
     * threads that both saw null from each building a client.
     */
    public static ObterexGoogleiabHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (ObterexGoogleiabHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ObterexGoogleiabHelper();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Makes initialize a no-op while the base class reports the helper initialized;
        // setInitialized(false) reopens it.
        if (isHelperInitialized()) {
            return;
        }

        // getString and getJSONArray throw when a key is absent, which leaves helperInitialized
        // false; a non-null ObterexSdk.paymentServerEndpointV2 takes precedence over the
        // configured URL.
        paymentAppId = config.getString("payment_app_id");
        if (ObterexSdk.paymentServerEndpointV2 != null) {
            paymentServerUrl = ObterexSdk.paymentServerEndpointV2;
        } else {
            paymentServerUrl = config.getString("payment_server_url");
        }

        productIds = config.getJSONArray("products");

        helperConfig = config;
        helperInitialized = true;

        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.initialize]==> ", config);
        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.initialize]==> paymentServerUrl: ", paymentServerUrl);
    }

    @Override
    public void setInitialized(boolean initialized) {
        try {
            super.setInitialized(initialized);
            // Passing false clears the per-session state so initialize can run again with new
            // config; the BillingClient and isBindSuccess are kept, and exceptions are logged
            // rather than thrown.
            if (!initialized) {
                // reset all status.
                helperStarted = false;
                canCheckSubsStatus = false;

                paymentAppId = null;
                paymentServerUrl = null;
                productIds = null;
                requestServerId = null;

                mSubPurchaseMap.clear();
                if (mSkuDetailMap != null) {
                    mSkuDetailMap.clear();
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "ObterexGoogleiabHelper.setInitialized error", e);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Starts a new trace id and kicks off the product-detail queries; initialize must have run
     * first because getProductsInfo iterates productIds, and the outcome arrives through the
     * Delegate.
     */
    public void startHelper() {
        PayEagle.createTraceId();

        getProductsInfo();
    }

    @Override
    public boolean canMakePurchases() {
        return helperStarted;
    }

    /**
     * Stores the role id for the later verification request, then continues as the two-argument
     * buy.
     */
    public void buy(String productId, String roleId, String through_cargo) {
        KGLog.i_F(LOG_TAG, "[ObterexGoogleiabHelper.buy] pid:{0} sid:{1} payload: {2}", productId, roleId, through_cargo);

        requestServerId = roleId;
        buy(productId, through_cargo);
    }

    public void buy(final String productId, final String payload) {
        PayEagle.createTraceId();
        PayEagle.payStart(PayEagle.buildPayInfo("google", productId, payload, null, null));

        if (!helperStarted) {
            final int errorCode = ObterexError.GoogleIabFailedToBuy.getIntValue();
            final String errMsg = ObterexError.GoogleIabFailedToBuy.getErrorMsg() + " & not started";

            PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null), false, errorCode, errMsg);

            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            BiUtil.payment(false, ERR_PAYMENT_NOT_START, errMsg, productId, payload, 0, null, null);
            return;
        }

        final ProductInfo sku = mSkuDetailMap.get(productId);
        // Ids that Play did not return at startup, or that were never configured, are absent from
        // the map and end here.
        if (sku == null) {
            final int errorCode = ObterexError.GoogleIabFailedToBuy.getIntValue();
            final String errMsg = ObterexError.GoogleIabFailedToBuy.getErrorMsg() + " & sku is null";

            PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null), false, errorCode, errMsg);

            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            BiUtil.payment(false, ERR_PAYMENT_NOT_SKU, errMsg, productId, payload, 0, null, null);
            return;
        }

        // RunData keeps the product id and payload so a failed connection is reported as a payment
        // failure for this item.
        execute(new RunData(STEP_BUY, productId, payload), () -> sku.buy(mBillingClient, payload));
    }

    public boolean CanCheckSubsStatus() {
        return canCheckSubsStatus;
    }

    /**
     * Returns the auto-renewing flag of the last recorded subscription purchase for the id; false
     * for an empty id, an empty map, or a product handlePurchase never saw.
     */
    public boolean getSubsForProductId(String productId) {
        if (TextUtils.isEmpty(productId) || mSubPurchaseMap.isEmpty()) {
            return false;
        }
        Purchase purchase = mSubPurchaseMap.get(productId);
        if (purchase == null) {
            return false;
        } else {
            return purchase.isAutoRenewing();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        try {
            final int responseCode = billingResult.getResponseCode();
            final String msg = billingResult.getDebugMessage();
            KGLog.i_F(LOG_TAG, "[ObterexGoogleiabHelper.onPurchasesUpdated] code:{0}, msg:{1}", responseCode, msg);

            ObterexError showError = null;
            switch (billingResult.getResponseCode()) {
                case 0: {
                    // An OK result without a purchase list is treated as a failed purchase, not a
                    // success.
                    if (list == null) {
                        showError = ObterexError.GoogleIabFailedToBuy;
                    } else {
                        for (Purchase purchase : list) {
                            handlePurchase(purchase);
                        }
                    }
                    break;
                }
                case 7: {
                    showError = ObterexError.GoogleIabAlreadyOwned;
                    break;
                }
                case 1: {
                    showError = ObterexError.GoogleIabUserCanceled;
                    break;
                }
                case 4: {
                    showError = ObterexError.GoogleIabItemUnavailable;
                    break;
                }
                default: {
                    showError = ObterexError.GoogleIabFailedToBuy;
                    break;
                }
            }

            if (showError != null) {
                final int errorCode = showError.getIntValue();
                // For example, a cancel gives the user-canceled message followed by " & 1 & " and
                // the library's debug message.
                final String errMsg = showError.getErrorMsg() + " & " + responseCode + " & " + msg;

                PayEagle.purchase(PayEagle.buildPayInfo("google", null, null, null, null), false, errorCode, errMsg);
                PayEagle.payEnd(PayEagle.buildPayInfo("google", null, null, null, null), false, errorCode, errMsg);

                delegate.onPurchaseError(showError);
                BiUtil.payment(false, errorCode, errMsg, null, null, responseCode, msg, null);
            }

        } catch (Exception e) {
            KGLog.e(LOG_TAG, "ObterexGoogleiabHelper.onPurchasesUpdated exception", e);
        }
    }

    /**
     * Starts a connection and runs callback once setup succeeds; setup failure or a later
     * disconnect goes to handleConnectPlayFail with this call's RunData, so a disconnect long
     * after setup is still reported under the step that opened the connection. Each successful
     * setup also tries to show transactional in-app messages.
     */
    private void connect(Runnable callback, RunData runData) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBindSuccess = true;

                    if (callback != null) {
                        callback.run();
                    }

                    showInAppMessages(FPTool.getTopActivity());
                } else {
                    handleConnectPlayFail(runData);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next execute reconnect instead of calling an unbound
                // client.
                isBindSuccess = false;

                handleConnectPlayFail(runData);
            }
        });
    }

    /**
     * Only the startup step reaches the delegate; buy, consume and ownership steps are just sent
     * to BI or logged, so a purchase interrupted by a failed connection produces no delegate
     * callback here.
     */
    private void handleConnectPlayFail(RunData runData) {
        if (runData.step == ObterexGoogleiabHelper.STEP_INIT) {
            PayEagle.init("google", null, false, ObterexError.InitGoogleIabFailed.getIntValue(), ObterexError.InitGoogleIabFailed.getErrorMsg() + " & Conn play failed");

            delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
            BiUtil.initProducts(false, null);
        } else if (runData.step == ObterexGoogleiabHelper.STEP_BUY) {
            BiUtil.payment(false, ERR_PAYMENT_DISCONN, "disConn", runData.productId, runData.orderId, 0, null, runData.iapOrderId);
        } else if (runData.step == ObterexGoogleiabHelper.STEP_CONSUME) {
            BiUtil.consume(false, ERR_CONSUME_DISCONN, "disConn", runData.productId, runData.orderId, runData.iapOrderId);
        } else if (runData.step == ObterexGoogleiabHelper.STEP_CHECK_OWNED) {
            Log.w(LOG_TAG, "ObterexGoogleiabHelper.handleConnectPlayFail: check owned failed");
        }
    }

    private void execute(RunData runData, Runnable todo) {
        if (isBindSuccess) {
            todo.run();
            return;
        }

        connect(todo, runData);
    }

    /**
     * Splits the configured ids by the "subscription" substring and queries in-app details first,
     * then subscriptions, ending in checkSkuDetailsAndCallback. Example:
     * ["gem_1","vip_subscription"] gives inApps [gem_1] and subs [vip_subscription].
     */
    private void getProductsInfo() {
        String productIdsPlain = this.productIds == null ? "" : this.productIds.toString();
        // The BI report gets the JSON array text with only the brackets removed, so ["a","b"] is
        // sent as "a","b" with the quotes kept.
        BiUtil.productList(productIdsPlain.replace("[", "").replace("]", ""));

        List<String> inApps = new ArrayList<>();
        List<String> subs = new ArrayList<>();
        for (int i = 0; i < this.productIds.length(); i++) {
            String productId = this.productIds.optString(i);
            if (productId.contains("subscription")) {
                subs.add(productId);
            } else {
                inApps.add(productId);
            }
        }

        // A new map replaces any earlier one, so details from a previous start do not survive a
        // restart.
        mSkuDetailMap = new HashMap<>();
        // first inApp, then subs
        getSkuDetails(BillingClient.ProductType.INAPP, inApps, () -> getSkuInfosOnThread(subs));
    }

    /**
     * Moves the subscription query off the in-app query's callback thread, then finishes startup
     * from its completion.
     */
    private void getSkuInfosOnThread(List<String> subs) {
        ThreadUtil.start(() -> {
            // then subs
            getSkuDetails(BillingClient.ProductType.SUBS, subs, this::checkSkuDetailsAndCallback);
        });
    }

    /**
     * Queries details for one product type into mSkuDetailMap and then calls finishListener; an
     * empty id list finishes at once without connecting. If connecting fails,
     * handleConnectPlayFail reports the init error and finishListener never runs.
     */
    private void getSkuDetails(final String productType, final List<String> productIds, final FinishListener finishListener) {
        if (ObterexGoogleiabHelper.isEmptyList(productIds)) {
            finishListener.onFinish();
            return;
        }

        execute(new RunData(STEP_INIT), () -> {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String id : productIds) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, skuDetailList) -> {
                KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.getSkuDetails] NewApi skuDetailList.size: ", skuDetailList.size());

                // An empty list from the ProductDetails API, whatever its response code, triggers
                // a retry with the older SkuDetails API for the same ids and type; that fallback
                // stores any non-empty result without checking its response code.
                if (skuDetailList.isEmpty()) {
                    mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(productIds).setType(productType).build(), (billingResult1, skuDetailsList1) -> {
                                if (skuDetailsList1 != null && !skuDetailsList1.isEmpty()) {
                                    KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.getSkuDetails] OldApi skuDetailList.size: ", skuDetailsList1.size());

                                    for (SkuDetails skuDetails : skuDetailsList1) {
                                        mSkuDetailMap.put(skuDetails.getSku(), new ProductInfo(skuDetails));
                                    }
                                }
                                finishListener.onFinish();
                            }
                    );
                    return;
                }

                // A non-empty ProductDetails list is stored only with response code 0, but
                // finishListener runs either way.
                if (billingResult.getResponseCode() == 0) {
                    KGLog.v(LOG_TAG, "------------------------------------------------------");
                    for (ProductDetails each : skuDetailList) {
                        KGLog.v_F(LOG_TAG, "ObterexGoogleiabHelper::getSkuDetails > {1}", each);

                        mSkuDetailMap.put(each.getProductId(), new ProductInfo(each));
                    }
                    KGLog.v(LOG_TAG, "------------------------------------------------------");
                }

                finishListener.onFinish();
            });
        });
    }

    /**
     * Queries owned in-app and subscription purchases on a worker thread and passes each to
     * handlePurchase, so purchases finished while the app was away, or never consumed, are
     * processed again. The two queries are issued back to back without waiting, so their callbacks
     * may arrive in either order.
     */
    private void checkOwnedPurchases() {
        execute(new RunData(STEP_CHECK_OWNED), () -> {
            ThreadUtil.start(() -> {
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (br, purchases) -> {
                            if (br.getResponseCode() == 0 && !purchases.isEmpty()) {
                                for (Purchase purchase : purchases) {
                                    KGLog.d_F(LOG_TAG, "ObterexGoogleiabHelper::checkOwnedPurchases > {1}", purchase.getOriginalJson());

                                    handlePurchase(purchase);
                                }
                            }
                        }
                );
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (br, purchases) -> {
                            if (br.getResponseCode() == 0 && !purchases.isEmpty()) {
                                for (Purchase purchase : purchases) {
                                    KGLog.d_F(LOG_TAG, "ObterexGoogleiabHelper::checkOwnedPurchases > {1}", purchase.getOriginalJson());

                                    handlePurchase(purchase);
                                }
                            }
                            // Set even when the query failed, since it only marks that the first
                            // ownership answer has arrived.
                            canCheckSubsStatus = true;
                        }
                );
            });
        });
    }

    /**
     * Routes a purchase by its stored product type: in-app purchases in the purchased state (1) go
     * to verification, any other state such as pending (2) is reported as a failed buy.
     * Subscriptions are recorded in mSubPurchaseMap and verified only when isInPurchaseListSP
     * finds the order and purchase time new, a check that also records them.
     */
    private void handlePurchase(Purchase purchase) {
        for (String productId : purchase.getProducts()) {
            final ProductInfo skuDetail = mSkuDetailMap.get(productId);
            // An unknown product id ends handling of the whole purchase, including any later
            // product ids it lists, with only a log entry.
            if (skuDetail == null) {
                KGLog.w(LOG_TAG, "ObterexGoogleiabHelper::handlePurchase > sku details is null");
                return;
            }

            if (BillingClient.ProductType.INAPP.equals(skuDetail.getProductType())) {
                if (purchase.getPurchaseState() == 1) {
                    sendRequest(purchase);
                } else {
                    final int errorCode = ObterexError.GoogleIabFailedToBuy.getIntValue();
                    final String errMsg = ObterexError.GoogleIabFailedToBuy.getErrorMsg() + " & " + purchase.getPurchaseState();

                    final String productId2 = skuDetail.getProductId();
                    final String price = skuDetail.getPrice();
                    final String currencyCode = skuDetail.getPriceCurrencyCode();

                    final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    final String payload = accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : "";

                    PayEagle.purchase(PayEagle.buildPayInfo("google", productId2, payload, price, currencyCode), false, errorCode, errMsg);
                    PayEagle.payEnd(PayEagle.buildPayInfo("google", productId2, payload, price, currencyCode), false, errorCode, errMsg);

                    delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
                    BiUtil.verify(false, ERR_VERIFY_NOT_PURCHASED, errMsg, productId2, payload, purchase.getOrderId());
                }
            } else {
                // Recorded before the cache check so the auto-renew flag stays current even for
                // orders already verified.
                mSubPurchaseMap.put(skuDetail.getProductId(), purchase);

                // ProductType.SUBS
                final boolean inPurchaseListSP = isInPurchaseListSP(purchase);
                if (!inPurchaseListSP) {
                    sendRequest(purchase);
                }
            }
        }
    }

    /**
     * Finishes startup: with no loaded details it reports an init failure, otherwise it marks the
     * helper started, re-checks owned purchases and sends the delegate one JSON entry per loaded
     * product. Delegate calls are posted to the UI thread because this runs from a query callback.
     */
    private void checkSkuDetailsAndCallback() {
        if (mSkuDetailMap == null || mSkuDetailMap.isEmpty()) {
            PayEagle.init("google", null, false, ObterexError.InitGoogleIabFailed.getIntValue(), ObterexError.InitGoogleIabFailed.getErrorMsg());

            ThreadUtil.runOnUI(() -> delegate.onInitializeError(ObterexError.InitGoogleIabFailed));
            BiUtil.initProducts(false, null);
            return;
        }

        helperStarted = true;

        checkOwnedPurchases();

        // Configured ids minus loaded ids leaves those Play did not return. Example: configured a,
        // b_subscription and c with a and b_subscription loaded leaves c for PayEagle; the joined
        // order follows HashSet iteration, not config order.
        final HashSet<String> unavailableIds = new HashSet<>();
        for (int i = 0; i < productIds.length(); i++) {
            String productId = productIds.optString(i , "");
            unavailableIds.add(productId);
        }

        final HashSet<String> availableProducts = new HashSet<>();
        final Collection<ProductInfo> skuDetailList = mSkuDetailMap.values();
        JSONArray productDetailList = new JSONArray();
        for (ProductInfo skuDetail : skuDetailList) {
            productDetailList.put(toProductInfo(skuDetail));

            final String id = skuDetail.getProductId();
            unavailableIds.remove(id);

            availableProducts.add(id);
        }

        PayEagle.init("google", TextUtils.join(",", unavailableIds), true, 0, "ok");

        ThreadUtil.runOnUI(() -> delegate.onInitializeSuccess(productDetailList));
        BiUtil.initProducts(true, TextUtils.join(",", availableProducts));
    }

    /**
     * Maps one product to the JSON shape the delegate receives: price is the store's formatted
     * string and price_amount_micros the raw micro-unit amount. A failing put is logged and the
     * partly filled object is still returned.
     */
    private JSONObject toProductInfo(ProductInfo skuDetail) {
        JSONObject productInfo = new JSONObject();
        try {
            productInfo.put("productId", skuDetail.getProductId());
            productInfo.put("title", skuDetail.getTitle());
            productInfo.put("description", skuDetail.getDescription());
            productInfo.put("price_currency_code", skuDetail.getPriceCurrencyCode());
            productInfo.put("price", skuDetail.getPrice());
            productInfo.put("price_amount_micros", skuDetail.getPriceAmountMicros());
        } catch (Exception e) {
            KGLog.e(LOG_TAG, "ObterexGoogleiabHelper.toProductInfo error", e);
        }
        return productInfo;
    }

    @Override
    public void onStart() {
        super.onStart();

        KGLog.i(LOG_TAG, "ObterexGoogleiabHelper.onStart");

        if (mBillingClient == null) {
            return;
        }

        // status changed.
        if (helperStarted && mSkuDetailMap != null) {
            checkOwnedPurchases();
        }
    }

    /**
     * Every verification request passes through here to sendRequest2.
     */
    private void sendRequest(Purchase purchase) {
        sendRequest2(purchase);
    }

    /**
     * Verifies a purchase with the payment server using only its first product id. The request
     * carries the Play signature and original JSON with app, user, role, device and price data;
     * the ApiInfo also carries the AES key and IV that onResponse reuses to decrypt the reply.
     * BiUtil and PayEagle record the purchase as successful before verification starts.
     */
    private void sendRequest2(Purchase purchase) {
        KGLog.i(LOG_TAG, "ObterexGoogleiabHelper::sendRequest2 > ", purchase.getOriginalJson());

        final String productId = purchase.getProducts().get(0);
        final ProductInfo skuDetails = mSkuDetailMap.get(productId);
        if (skuDetails == null) {
            final int errorCode = ObterexError.GoogleIabFailedToBuy.getIntValue();
            final String errMsg = ObterexError.GoogleIabFailedToBuy.getErrorMsg() + " & skuDetails is null";

            final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            final String payload = accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : "";

            PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null), false, errorCode, errMsg);

            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            BiUtil.verify(false, ERR_VERIFY_NOT_SKU, errMsg, productId, payload, purchase.getOrderId());
            return;
        }

        final String signature = purchase.getSignature();
        final String data = purchase.getOriginalJson();

        final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        final String payload = accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : "";
        final String currencyCode = skuDetails.getPriceCurrencyCode();
        // Converts micros to units: 4990000 becomes "4.99", and a product without price info gives
        // "0.0".
        final String amount = Double.toString(skuDetails.getPriceAmountMicros() / 1000000.0D);
        final String iap_order_info = purchase.getOrderId();

        BiUtil.payment(true, 0, "ok", productId, payload, 0, null, iap_order_info);

        JSONObject payInfo = PayEagle.buildPayInfo("google", productId, payload, amount, currencyCode);
        FunJson.put(payInfo, "iap_order_info", StrUtil.fixNull(iap_order_info, "null"));
        PayEagle.purchase(payInfo, true, 0, null);

        JSONObject request = new JSONObject();
        FunJson.put(request, "appid", paymentAppId);
        FunJson.put(request, "uid", ContextUtils.getCurrentUser().getUid());
        FunJson.put(request, "product_id", productId);
        FunJson.put(request, "signature", signature);
        FunJson.put(request, "signed_data", data);
        FunJson.put(request, "through_cargo", payload);
        FunJson.put(request, "appservid", requestServerId);
        FunJson.put(request, "amount", amount);
        FunJson.put(request, "currency_code", currencyCode);

        JSONObject extension = new JSONObject();
        FunJson.put(extension, "package_channel", ObterexSdk.getPackageChannel());
        // The extension object is nested as a JSON string, not as an object.
        FunJson.put(request, "extension", extension.toString());

        FunJson.put(request, "device_id", DeviceUtils.getDeviceUUID(FPTool.getTopActivity()));

        ApiInfo api = new ApiInfo("google");
        api.secretKey = findApiAesSecretKey();
        api.ivBytes = findApiAesIvBytes();
        api.params = request;
        api.payAppId = paymentAppId;
        api.apiUrl = paymentServerUrl;
        api.productId = productId;
        api.payload = payload;
        api.amount = amount;
        api.currency = currencyCode;
        api.iapOrderInfo = iap_order_info;

        // A server that cannot be reached yields FailedToConnectPaymentServer with nothing
        // consumed or acknowledged; an unconsumed in-app purchase is submitted again by the next
        // checkOwnedPurchases, while a subscription is already in the local cache and is not.
        verifyOrder(api, new Callback() {
            @Override
            public void onError(KGResponse response) {
                KGLog.e_F(ObterexGoogleiabHelper.LOG_TAG, "ObterexGoogleiabHelper::sendRequest2 > onError: {1}", response);

                delegate.onPurchaseError(ObterexError.FailedToConnectPaymentServer);
                String errMsg = response.toString();
                BiUtil.verify(false, ERR_VERIFY_NET, errMsg, productId, payload, purchase.getOrderId());

                JSONObject payInfo = PayEagle.buildPayInfo(api.payChannel, api.productId, api.payload, api.amount, api.currency);
                FunJson.put(payInfo, "iap_order_info", StrUtil.fixNull(api.iapOrderInfo, "null"));
                PayEagle.payEnd(payInfo, false, response.code(), errMsg);
                String errorLog = "[ObterexGoogleIabHelper] payment sendRequest: " + errMsg;
                ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, errorLog);
            }

            @Override
            public void onResponse(KGResponse response) {
                String url = response.request().url();
                try {
                    // The body is Base64 text (flag 2 is NO_WRAP) of AES-CBC ciphertext; after
                    // decryption a JSON status of 1 means the server accepted the purchase.
                    byte[] bytes = Base64.decode(response.toByteArray(), 2);
                    String bodyStr = dec_AES_CBC(api.secretKey, api.ivBytes, bytes);
                    KGLog.i(ObterexGoogleiabHelper.LOG_TAG, "ObterexGoogleiabHelper|sendRequest|onResponse|bodyJson:", bodyStr);
                    JSONObject responseJson = FunJson.toJObject(bodyStr);

                    int status = responseJson.getInt("status");

                    if (status == 1) {
                        KGLog.i(ObterexGoogleiabHelper.LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse] order verify success: ", status);

                        JSONObject data = responseJson.getJSONObject("data");
                        // Verified subscriptions are acknowledged rather than consumed; the
                        // delegate hears success before the acknowledgement, whose result is
                        // ignored.
                        if (BillingClient.ProductType.SUBS.equals(skuDetails.getProductType())) {
                            // The result is ignored; the call only makes sure this order is
                            // present in the local cache.
                            isInPurchaseListSP(purchase);

                            String payProduct = purchase.getSkus().get(0);
                            String developerPayload = purchase.getDeveloperPayload();

                            ObterexSdk.logPayment(payProduct, purchase.getOrderId(), purchase.getDeveloperPayload(), data);

                            JSONObject payInfo = PayEagle.buildPayInfo("google", payProduct, payload, amount, currencyCode);
                            FunJson.put(payInfo, "iap_order_info", StrUtil.fixNull(iap_order_info, "null"));
                            PayEagle.verify(payInfo, url, true, 200, status, "ok-subs");

                            payInfo = PayEagle.buildPayInfo("google", payProduct, payload, amount, currencyCode);
                            FunJson.put(payInfo, "iap_order_info", StrUtil.fixNull(iap_order_info, "null"));
                            PayEagle.payEnd(payInfo, true, 0, "ok-subs");

                            delegate.onPurchaseSuccess(payProduct, developerPayload);

                            // 不需要消耗订阅
                            KGLog.i(ObterexGoogleiabHelper.LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse]==> Subs Purchase consumed");
                            BiUtil.verify(true, 1, "ok-subs", payProduct, payload, purchase.getOrderId());

                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                }
                            });
                            return;
                        }

                        // Verified in-app items are consumed with the server data; consumePurchase
                        // reports success to the delegate only after Play confirms the consume.
                        String msg = "status: " + status;
                        JSONObject payInfo = PayEagle.buildPayInfo("google", productId, payload, amount, currencyCode);
                        FunJson.put(payInfo, "iap_order_info", StrUtil.fixNull(iap_order_info, "null"));
                        PayEagle.verify(payInfo, url, true, 200, status, msg);
                        BiUtil.verify(true, status, msg, productId, payload, purchase.getOrderId());

                        consumePurchase(purchase, data);
                    } else {
                        KGLog.w(ObterexGoogleiabHelper.LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse] order verify failed: " + bodyStr);

                        String msg = bodyStr;
                        JSONObject payInfo = PayEagle.buildPayInfo("google", productId, payload, amount, currencyCode);
                        FunJson.put(payInfo, "iap_order_info", StrUtil.fixNull(iap_order_info, "null"));
                        PayEagle.verify(payInfo, url, true, 200, status, msg);

                        BiUtil.verify(true, status, "status error", productId, payload, purchase.getOrderId());

                        // A rejected purchase is still consumed, with null data so consumePurchase
                        // ends it as UnsuccessfulPaymentResponsedata instead of success.
                        consumePurchase(purchase, null);

                        // 发送日志到 BI
                        String errorLog = "[ObterexGoogleIabHelper] payment sendRequest response error: " + response;
                        ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, errorLog);
                    }

                } catch (Exception e) {
                    // Decoding, decryption and JSON errors, including a missing status or data
                    // key, follow the same consume-with-null path.
                    KGLog.w(ObterexGoogleiabHelper.LOG_TAG, "[ObterexGoogleiabHelper|sendRequest|onResponse|catch]==> Send request failed", e);

                    JSONObject payInfo = PayEagle.buildPayInfo("google", productId, payload, amount, currencyCode);
                    FunJson.put(payInfo, "iap_order_info", StrUtil.fixNull(iap_order_info, "null"));
                    String msg = "parse failed, try-catch | " + e + " | " + response;
                    PayEagle.verify(payInfo, url, false, 200, response.code(), msg);
                    BiUtil.verify(true, ERR_VERIFY_DATA_PARSE_ERROR, msg, productId, payload, purchase.getOrderId());

                    consumePurchase(purchase, null);

                    // 发送日志到 BI
                    String errorLog = "[ObterexGoogleIabHelper] payment sendRequest exception: " + e;
                    ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, errorLog);
                }
            }

        });

    }

    /**
     * The AES key and IV are app string resources looked up through the top activity; the IV text
     * becomes bytes in the platform default charset.
     */
    private static String findApiAesSecretKey() {
        return UIUtil.getString(FPTool.getTopActivity(), "dw_google__pay_api_secret_key");
    }

    private static byte[] findApiAesIvBytes() {
        return UIUtil.getString(FPTool.getTopActivity(), "dw_google__pay_api_iv").getBytes();
    }

    /**
     * Consumes an in-app purchase through execute and reports the final outcome. With purchaseData
     * present a successful consume logs the payment and tells the delegate success; with null data
     * a successful consume still ends as UnsuccessfulPaymentResponsedata. A failed consume reports
     * GoogleIabFailedToConsume and leaves the purchase owned for the next ownership check.
     */
    private void consumePurchase(Purchase purchase, JSONObject purchaseData) {
        final String productId = purchase.getProducts().get(0);
        final AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        final String payload = identifiers == null ? "" : identifiers.getObfuscatedAccountId();
        // The payload fills RunData.orderId and the Play order id fills iapOrderId, used only if
        // connecting fails.
        execute(new RunData(STEP_CONSUME, productId, payload, purchase.getOrderId()), () -> {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            String price = null;
                            String currency = null;

                            KGLog.i_F(LOG_TAG, "[ObterexGoogleiabHelper.consumePurchase] success: productId: {0} payload: {1}", productId, payload);

                            final ProductInfo skuDetail = mSkuDetailMap.get(productId);
                            if (skuDetail != null) {
                                currency = skuDetail.getPriceCurrencyCode();
                                // Price is recomputed from micros as in sendRequest2, only for the
                                // consume report.
                                price = Double.toString(skuDetail.getPriceAmountMicros() / 1000000.0D);
                            }
                            PayEagle.consume(PayEagle.buildPayInfo("google", productId, payload, price, currency), true, 0, null);

                            if (purchaseData != null) {
                                ObterexSdk.logPayment(productId, purchase.getOrderId(), payload, purchaseData);

                                PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null), true, 0, null);

                                delegate.onPurchaseSuccess(productId, payload);
                                BiUtil.consume(true, 0, "ok", productId, payload, purchase.getOrderId());
                            } else {
                                final int errorCode = ObterexError.UnsuccessfulPaymentResponsedata.getIntValue();
                                PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null), false, errorCode, "purchaseData is null");

                                delegate.onPurchaseError(ObterexError.UnsuccessfulPaymentResponsedata);
                                BiUtil.consume(true, errorCode, "purchaseData is null", productId, payload, purchase.getOrderId());
                            }

                        } else {
                            KGLog.w(LOG_TAG, "[ObterexGoogleiabHelper.consumePurchase] Failed to consume purchase: " + billingResult.getDebugMessage());

                            final int errorCode = ObterexError.GoogleIabFailedToConsume.getIntValue();
                            final String errMsg = "consume response code not ok: " + billingResult.getResponseCode() + "&" + billingResult.getDebugMessage();

                            PayEagle.consume(PayEagle.buildPayInfo("google", productId, payload, null, null), false, errorCode, errMsg);
                            PayEagle.payEnd(PayEagle.buildPayInfo("google", productId, payload, null, null), false, errorCode, errMsg);

                            delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
                            BiUtil.consume(false, billingResult.getResponseCode(), errMsg, productId, payload, purchase.getOrderId());

                            ObterexBi.getInstance().traceSDKLogEvent(ObterexBi.SDKLogLevel.error, "[ObterexGoogleIabHelper] consumePurchase onConsumeFinished failed");
                        }
                    }
            );
        });
    }

    /**
     * Returns a copy of the deserialized cached subscription list, or null when nothing is stored
     * or deserialization throws IOException.
     */
    private ArrayList<SubPurchase> getCachePurchaseFromSP() {
        final String subsJson = LocalStorageUtils.getSubscriptionLocalSave(KEY_GOOGLE_SUBS_LIST);
        KGLog.i(LOG_TAG, "[ObterexGoogleiabHelper.getCachePurchaseFromSP]==> subsJson: ", subsJson);

        if (subsJson != null) {
            try {
                ArrayList<SubPurchase> source = (ArrayList<SubPurchase>) ObjectSerializer.deserialize(subsJson);
                return new ArrayList<>(source);
            } catch (IOException e) {
                KGLog.w(LOG_TAG, "ObterexGoogleiabHelper.getCachePurchaseFromSP error", e);
                return null;
            }
        }

        return null;
    }

    /**
     * Serializes and stores the whole list, replacing the previous value; failures are only
     * logged.
     */
    private void savePurchaseToSP(ArrayList<SubPurchase> subPurchases) {
        try {
            LocalStorageUtils.saveSubscriptionToLocal(KEY_GOOGLE_SUBS_LIST, ObjectSerializer.serialize(subPurchases));
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "ObterexGoogleiabHelper.savePurchaseToSP error", e);
        }
    }

    /**
     * Returns true only when the cache already holds this product with the same order id and
     * purchase time; otherwise it stores the purchase, replacing any entry for the same product,
     * and returns false. Matching concatenates the two, so order id A at time 1000 compares as
     * "A1000". Because writes happen only here, the cache holds one entry per product.
     */
    private boolean isInPurchaseListSP(Purchase purchase) {
        ArrayList<SubPurchase> cachePurchaseList = getCachePurchaseFromSP();
        final String productId = purchase.getProducts().get(0);

        /** 如果没有任何订阅手动缓存，
         *  创建一个订阅缓存并且返回 false */
        if (cachePurchaseList == null || cachePurchaseList.isEmpty()) {
            ArrayList<SubPurchase> newPurchaseList = new ArrayList<>();
            SubPurchase subPurchase = new SubPurchase();
            subPurchase.setOrderId(purchase.getOrderId());
            subPurchase.setProductId(productId);
            subPurchase.setPurchaseDate(purchase.getPurchaseTime());
            newPurchaseList.add(subPurchase);

            savePurchaseToSP(newPurchaseList);

            return false;
        }

        /** 如果是新订单订单号不同，则更新 cached 订阅表里包括该 sub 的订阅并返回 false */
        for (SubPurchase subPurchase : cachePurchaseList) {
            String cachedOrderInfo = subPurchase.getOrderId() + subPurchase.getPurchaseDate();
            String purchaseOrderInfo = purchase.getOrderId() + purchase.getPurchaseTime();
            if (subPurchase.getProductId().equals(productId)) {
                if (cachedOrderInfo.equals(purchaseOrderInfo)) {
                    return true;
                } else {
                    // Removing the entry and returning right after keeps the loop from advancing
                    // over the changed list.
                    cachePurchaseList.remove(subPurchase);
                    SubPurchase newSubPurchase = new SubPurchase();
                    newSubPurchase.setOrderId(purchase.getOrderId());
                    newSubPurchase.setProductId(productId);
                    newSubPurchase.setPurchaseDate(purchase.getPurchaseTime());
                    cachePurchaseList.add(newSubPurchase);

                    savePurchaseToSP(cachePurchaseList);
                    return false;
                }
            }
        }
        /** 如果原先的订阅缓存不包含该 SKU */
        SubPurchase newSubPurchase = new SubPurchase();
        newSubPurchase.setOrderId(purchase.getOrderId());
        newSubPurchase.setProductId(productId);
        newSubPurchase.setPurchaseDate(purchase.getPurchaseTime());
        cachePurchaseList.add(newSubPurchase);
        savePurchaseToSP(cachePurchaseList);

        return false;
    }

    @Override
    public void onDestroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();

            helperStarted = false;
            isBindSuccess = false;
            mBillingClient = null;
        }
    }

    /**
     * Asks Play to show transactional in-app messages on the given activity and re-checks owned
     * purchases when a message reports a subscription status update; a null or finishing activity
     * is skipped.
     */
    private void showInAppMessages(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Checked again because the activity may finish before the posted block runs.
            if (activity.isFinishing()) {
                return;
            }
            if (mBillingClient != null && mBillingClient.isReady()) {
                InAppMessageParams inAppMessageParams =
                        InAppMessageParams.newBuilder()
                                .addInAppMessageCategoryToShow(
                                        InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                                .build();
                mBillingClient.showInAppMessages(
                        activity,
                        inAppMessageParams,
                        inAppMessageResult -> {
                            if (inAppMessageResult.getResponseCode()
                                    == InAppMessageResult.InAppMessageResponseCode
                                    .NO_ACTION_NEEDED) {
                                Log.d(
                                        ObterexGoogleiabHelper.LOG_TAG,
                                        "ObterexGoogleiabHelper.showInAppMessages: NO_ACTION_NEEDED");
                            } else if (inAppMessageResult.getResponseCode()
                                    == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                                checkOwnedPurchases();
                            }
                        });
            }
        });
    }

    /**
     * Host callbacks: initialization results from startup are posted to the UI thread, while
     * purchase results are called from the thread on which the outcome becomes known.
     */
    public interface Delegate {

        void onInitializeSuccess(JSONArray productIds);

        void onInitializeError(ObterexError error);

        void onPurchaseSuccess(String productId, String payload);

        void onPurchaseError(ObterexError error);
    }

    /**
     * Continuation run when one product-details query completes, chaining the in-app query, the
     * subscription query and the final startup step.
     */
    public interface FinishListener {

        void onFinish();
    }

    /**
     * Context for a deferred billing call, read only when its connection fails; orderId holds the
     * purchase payload and iapOrderId the Play order id, as filled by buy and consumePurchase.
     */
    private static class RunData {

        final int step;
        final String productId;
        final String orderId;
        final String iapOrderId;

        RunData(int step) {
            this.step = step;
            this.productId = null;
            this.orderId = null;
            this.iapOrderId = null;
        }

        RunData(int step, String productId, String orderId) {
            this.step = step;
            this.productId = productId;
            this.orderId = orderId;
            this.iapOrderId = null;
        }

        RunData(int step, String productId, String orderId, String iapOrderId) {
            this.step = step;
            this.productId = productId;
            this.orderId = orderId;
            this.iapOrderId = iapOrderId;
        }
    }

    /**
     * Wraps product details from either the ProductDetails API or the older SkuDetails API; each
     * constructor sets one of the two fields. Identity getters prefer the new object and price
     * getters check the old one first, so either way the field that is set answers.
     */
    static class ProductInfo {
        private ProductDetails _new;
        private SkuDetails _old;

        public ProductInfo(ProductDetails product) {
            _new = product;
        }

        public ProductInfo(SkuDetails product) {
            _old = product;
        }

        public String getProductType() {
            if (_new != null) {
                return _new.getProductType();
            }
            return _old.getType();
        }

        public String getProductId() {
            if (_new != null) {
                return _new.getProductId();
            }
            return _old.getSku();
        }

        public String getTitle() {
            if (_new != null) {
                return _new.getTitle();
            }
            return _old.getTitle();
        }

        public String getDescription() {
            if (_new != null) {
                return _new.getDescription();
            }
            return _old.getDescription();
        }

        /**
         * For a ProductDetails product the one-time offer wins; a subscription falls back to the
         * first pricing phase of its first offer, and null when it has none.
         */
        public String getPriceCurrencyCode() {
            if (_old != null) {
                return _old.getPriceCurrencyCode();
            }

            if (_new != null) {
                if (_new.getOneTimePurchaseOfferDetails() != null) {
                    return _new.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                }

                ProductDetails.PricingPhase pricingPhase = getSubInfo();
                if (pricingPhase != null) {
                    return pricingPhase.getPriceCurrencyCode();
                }
            }
            return null;
        }

        public String getPrice() {
            if (_old != null) {
                return _old.getPrice();
            }

            if (_new != null) {
                if (_new.getOneTimePurchaseOfferDetails() != null) {
                    return _new.getOneTimePurchaseOfferDetails().getFormattedPrice();
                }

                ProductDetails.PricingPhase pricingPhase = getSubInfo();
                if (pricingPhase != null) {
                    return pricingPhase.getFormattedPrice();
                }
            }
            return null;
        }

        /**
         * Same lookup order as getPriceCurrencyCode, with 0 instead of null when no price is
         * found.
         */
        public long getPriceAmountMicros() {
            if (_old != null) {
                return _old.getPriceAmountMicros();
            }

            if (_new != null) {
                if (_new.getOneTimePurchaseOfferDetails() != null) {
                    return _new.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                }

                ProductDetails.PricingPhase pricingPhase = getSubInfo();
                if (pricingPhase != null) {
                    return pricingPhase.getPriceAmountMicros();
                }
            }
            return 0;
        }

        public void buy(BillingClient billingClient, String payload) {
            if (billingClient == null) {
                return;
            }

            Activity activity = FPTool.getTopActivity();
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setObfuscatedAccountId(payload);

            if (_new != null) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(_new);
                // Subscriptions use the offer token of their first offer; with no offers, no token
                // is set.
                if (BillingClient.ProductType.SUBS.equals(_new.getProductType()) && !ObterexGoogleiabHelper.isEmptyList(_new.getSubscriptionOfferDetails())) {
                    productDetailsParamsBuilder.setOfferToken(_new.getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                productDetailsParamsList.add(productDetailsParamsBuilder.build());

                builder.setProductDetailsParamsList(productDetailsParamsList);
            } else if (_old != null) {
                builder.setSkuDetails(_old);
            }

            billingClient.launchBillingFlow(activity, builder.build());
        }

        /**
         * First pricing phase of the first subscription offer; null when either list is empty.
         */
        private ProductDetails.PricingPhase getSubInfo() {
            if (!ObterexGoogleiabHelper.isEmptyList(_new.getSubscriptionOfferDetails())) {
                ProductDetails.PricingPhases pricingPhases = _new.getSubscriptionOfferDetails().get(0).getPricingPhases();
                if (!ObterexGoogleiabHelper.isEmptyList(pricingPhases.getPricingPhaseList())) {
                    return pricingPhases.getPricingPhaseList().get(0);
                }
            }
            return null;
        }
    }

    /**
     * Treats null and empty alike; used by the startup queries and ProductInfo.
     */
    public static <T> boolean isEmptyList(List<T> list) {
        return list == null || list.isEmpty();
    }
}
