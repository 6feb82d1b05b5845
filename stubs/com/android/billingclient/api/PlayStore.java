/*
 * Stand-in for the Play Store behind the billing library (billing services are not rebuilt here).
 * It answers unpaid: the catalogue starts empty and a launched purchase ends as the user
 * cancelling. Products are listed by a test or the start's "product" command; only a test's own
 * call pays the next purchase or gives the user owned purchases.
 */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static boolean payNext;
    private static int orders;

    private PlayStore() {
    }

    public static synchronized void addProduct(String sku, String price, long priceMicros, String currency) {
        try {
            catalogue.put(sku, new SkuDetails(new JSONObject().put("productId", sku)
                    .put("type", BillingClient.SkuType.INAPP).put("price", price)
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public static synchronized Purchase addOwnedPurchase(String packageName, String sku, boolean acknowledged) {
        Purchase purchase = newPurchase(packageName, sku, acknowledged);
        owned.add(purchase);
        return purchase;
    }

    public static synchronized void clear() {
        catalogue.clear();
        owned.clear();
        payNext = false;
    }

    static Purchase newPurchase(String packageName, String sku, boolean acknowledged) {
        try {
            String json = new JSONObject().put("orderId", "GPA.0000-" + (++orders))
                    .put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", acknowledged).toString();
            // The signature is a base64 SHA-256 hash of the JSON, not a Play signature, so
            // verifying it with an app's public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
