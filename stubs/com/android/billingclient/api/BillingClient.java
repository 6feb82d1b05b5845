/*
 * Stand-in for the Play Billing library's BillingClient (version 4 shape; served only as an AAR),
 * working against the PlayStore stand-in. Answers arrive on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connection always succeeds with OK in this stub, unlike the library, which binds to the Play
     * Store service and can report failure.
     */
    public void startConnection(final BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (PlayStore.class) {
            for (String sku : params.skus) {
                SkuDetails details = PlayStore.catalogue.get(sku);
                if (details != null && details.getType().equals(params.skuType)) {
                    found.add(details);
                }
            }
        }
        answer(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE);
        }
        final int code;
        final List<Purchase> purchases;
        synchronized (PlayStore.class) {
            String sku = params.skuDetails.getSku();
            if (!PlayStore.catalogue.containsKey(sku)) {
                code = BillingResponseCode.ITEM_UNAVAILABLE;
                purchases = null;
            } else if (PlayStore.payNext) {
                PlayStore.payNext = false;
                Purchase purchase = PlayStore.newPurchase(packageName, sku, false);
                PlayStore.owned.add(purchase);
                code = BillingResponseCode.OK;
                purchases = Collections.singletonList(purchase);
            } else {
                code = BillingResponseCode.USER_CANCELED;
                purchases = null;
            }
        }
        answer(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), purchases));
        return new BillingResult(code == BillingResponseCode.ITEM_UNAVAILABLE ? code : BillingResponseCode.OK);
    }

    /**
     * skuType is ignored here and every owned purchase is returned, whereas the library returns
     * only purchases of the requested type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases;
        synchronized (PlayStore.class) {
            purchases = new ArrayList<>(PlayStore.owned);
        }
        answer(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (PlayStore.class) {
            for (Iterator<Purchase> it = PlayStore.owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                    it.remove();
                    code = BillingResponseCode.OK;
                }
            }
        }
        final int responseCode = code;
        answer(() -> listener.onConsumeResponse(new BillingResult(responseCode), params.getPurchaseToken()));
    }

    private void answer(Runnable runnable) {
        main.post(runnable);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build accepts a null listener and a missing enablePendingPurchases call in this stub;
         * the library's build throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
