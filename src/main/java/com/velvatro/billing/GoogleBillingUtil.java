/*
 * Connects the game to the Play billing client through one lazily created instance. setSkus stores
 * the in-app and subscription SKU lists, and build creates the client and connects it. Once
 * connected, the store's details for those SKUs are cached by SKU id; the price getters and
 * purchaseInApp read that cache. Each successful purchase update is held in a list, reported to
 * the listener and, unless auto-consume is off, consumed. A consume that succeeds removes the
 * purchase with that token from the list. build must run before the purchase, query and consume
 * calls, because they use the client directly.
 */
package com.velvatro.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the Play billing client: keeps the store's details of the known SKUs, launches purchases
 * and holds each successful purchase until it is consumed.
 */
public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static GoogleBillingUtil instance;

    /**
     * Static, so lists set before the instance exists survive until build connects. setSkus turns
     * null into an empty array so querySkuDetails can always read the length.
     */
    private static String[] inAppSkus = new String[0];
    private static String[] subsSkus = new String[0];

    private BillingClient billingClient;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    /**
     * Defaults to true. When true, each successful purchase update consumes every held purchase
     * right after the listener has been told.
     */
    private boolean isAutoConsumeAsync = true;
    /**
     * Written from the billing query callbacks and read by the getters and purchaseInApp. A SKU
     * can be bought only after its details have arrived here.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new ConcurrentHashMap<>();
    /**
     * Purchases reported as successful whose consume has not yet come back OK. consumeAsync drops
     * entries by purchase token.
     */
    private final List<Purchase> heldPurchases = new CopyOnWriteArrayList<>();

    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchaseList);

        void onPurchaseFail(int responseCode);

        void onPurchaseError();
    }

    public static GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    /** The SKU details are asked for at once when connected, else when the connection is up. */
    public static void setSkus(String[] inAppSkus, String[] subsSkus) {
        GoogleBillingUtil.inAppSkus = inAppSkus == null ? new String[0] : inAppSkus;
        GoogleBillingUtil.subsSkus = subsSkus == null ? new String[0] : subsSkus;
        // If the client is not built or not ready, this call does nothing. The setup callback in
        // build queries again with the stored arrays.
        getInstance().querySkuDetails();
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setIsAutoConsumeAsync(boolean isAutoConsumeAsync) {
        this.isAutoConsumeAsync = isAutoConsumeAsync;
        return this;
    }

    public GoogleBillingUtil build(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished " + billingResult.getResponseCode());
                // Only an OK setup queries details. A disconnection is only logged, and nothing
                // here reconnects.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected");
            }
        });
        return this;
    }

    private void querySkuDetails() {
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        querySkuDetails(BillingClient.SkuType.INAPP, inAppSkus);
        querySkuDetails(BillingClient.SkuType.SUBS, subsSkus);
    }

    private void querySkuDetails(String skuType, String[] skus) {
        // An empty list makes no request, so a game with no subscriptions sends only the in-app
        // query.
        if (skus.length == 0) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // On a non-OK result the map is left as it was, so details from an earlier query stay
            // usable.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (SkuDetails details : skuDetailsList) {
                    skuDetailsMap.put(details.getSku(), details);
                }
            }
        });
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Without a listener the update is dropped entirely, and its purchases are not held for
        // consuming.
        if (onPurchaseFinishedListener == null) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // The purchases are added before the listener runs, so a doConsumesPurchases called
            // from the listener already sees them.
            heldPurchases.addAll(purchases);
            onPurchaseFinishedListener.onPurchaseSuccess(purchases);
            if (isAutoConsumeAsync) {
                doConsumesPurchases();
            }
        } else {
            // Covers every non-OK code, such as a user cancel, and also an OK result with a null
            // list.
            onPurchaseFinishedListener.onPurchaseFail(responseCode);
        }
    }

    public String getSkuPriceById(String sku) {
        SkuDetails details = skuDetailsMap.get(sku);
        return details == null ? "" : details.getPrice();
    }

    public double getPriceVal(String sku) {
        SkuDetails details = skuDetailsMap.get(sku);
        // Micros are millionths of the currency unit; for example, 990000 micros gives 0.99. An
        // unknown SKU gives 0.
        return details == null ? 0 : details.getPriceAmountMicros() / 1000000.0;
    }

    public String getCurrencyCode() {
        // Takes the currency of whichever entry the map yields first, or "" before any details
        // have arrived.
        return skuDetailsMap.isEmpty() ? "" : skuDetailsMap.values().iterator().next().getPriceCurrencyCode();
    }

    public void purchaseInApp(Activity activity, String sku) {
        SkuDetails details = skuDetailsMap.get(sku);
        // details is null when the SKU was never passed to setSkus or its query has not returned
        // yet. Either case reports onPurchaseError instead of opening the store.
        if (billingClient == null || !billingClient.isReady() || details == null) {
            Log.e(TAG, "purchaseInApp can't start for " + sku);
            if (onPurchaseFinishedListener != null) {
                onPurchaseFinishedListener.onPurchaseError();
            }
            return;
        }
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    /** Consumes the purchases this util holds, each once. */
    public void doConsumesPurchases() {
        // Only starts the consumes. Entries leave the list later, in consumeAsync's callback, when
        // the response is OK.
        for (Purchase purchase : heldPurchases) {
            consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build());
        }
    }

    public void queryPurchasesInApp(PurchasesResponseListener listener) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
    }

    public void consumeAsync(ConsumeParams consumeParams) {
        // Removing inside the loop is allowed because the CopyOnWriteArrayList iterator walks a
        // snapshot. A failed consume leaves the purchase held, so a later doConsumesPurchases
        // tries it again.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            Log.d(TAG, "onConsumeResponse " + billingResult.getResponseCode() + " " + purchaseToken);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : heldPurchases) {
                    if (purchase.getPurchaseToken().equals(purchaseToken)) {
                        heldPurchases.remove(purchase);
                    }
                }
            }
        });
    }
}
