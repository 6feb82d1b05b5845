/*
 * Tests in-app purchases made through RGAndroidCocosHelper against the products held by PlayStore,
 * checking the js_PayCallBack and js_payResendCallBack scripts, the events logged for AppsFlyer
 * and Firebase, and which purchases remain owned. Products are added after launch() and before
 * initSdk(), so the SDK is initialised with the catalogue in place. PlayStore.payNextPurchase()
 * makes the next purchase succeed; without it a purchase comes back unpaid.
 */
package com.dalrolio.redwar.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.cocos.helper.RGAndroidCocosHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvatro.billing.GoogleBillingUtil;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String SKU = "com.dalrolio.redwar.gp_";
    private AppActivity activity;

    @Before
    public void start() {
        activity = GameHost.launch();
        // Prices are given in micros, millionths of the currency unit, so 990000 is 0.99 USD.
        PlayStore.addProduct(SKU + 6, "$0.99", 990000, "USD");
        PlayStore.addProduct(SKU + 8, "$1.99", 1990000, "USD");
        GameHost.initSdk();
    }

    private static List<String> ownedSkus() {
        List<String> skus = new ArrayList<>();
        // The query answers through a callback; idle() lets a callback posted to the main looper
        // fill the list before it is returned.
        GoogleBillingUtil.getInstance().queryPurchasesInApp((result, purchases) -> {
            for (Purchase purchase : purchases) {
                skus.add(purchase.getSkus().get(0));
            }
        });
        GameHost.idle();
        return skus;
    }

    private static String pay(int money) {
        GameHost.scripts().clear();
        // The money value picks the product, so 6 buys SKU + 6 and 12 finds none.
        RGAndroidCocosHelper.Pay("googleplay", "ex1", "order1", money, "key", "");
        GameHost.idle();
        return GameHost.scripts().toString();
    }

    @Test
    public void pricesComeFromTheStoreCatalogue() {
        // The id "6" is looked up as SKU + "6"; the Val variants give the bare number, here "0.99"
        // from "$0.99".
        assertEquals("$0.99", RGAndroidCocosHelper.GetStorePriceById("6"));
        assertEquals("0.99", RGAndroidCocosHelper.GetStorePriceValById("6"));
        assertEquals("$1.99", RGAndroidCocosHelper.GetStorePriceByGoodsId(SKU + 8));
        assertEquals("1.99", RGAndroidCocosHelper.GetStorePriceValByGoodsId(SKU + 8));
        assertEquals("USD", RGAndroidCocosHelper.GetStoreCurrentyCode());
    }

    @Test
    public void payIsCancelledUnpaidAndHeldUntilFinishedWhenPaid() {
        // Without payNextPurchase the purchase is unpaid and the script reports result 0 with
        // errCode 1.
        assertEquals("[window.cb.js_PayCallBack('{\"result\":0,\"errCode\":1,\"errMsg\":1}');]", pay(6));

        PlayStore.payNextPurchase();
        String paid = pay(6);
        // signData is JSON inside the script's JSON string, so its quotes appear escaped twice;
        // its orderId starts with "GPA.".
        assertTrue(paid, paid.startsWith("[window.cb.js_PayCallBack('{\"result\":1,\"pay_method\":\"googleplay\","
                + "\"signData\":\"{\\\\\\\"orderId\\\\\\\":\\\\\\\"GPA."));
        assertTrue(paid, paid.matches(".*\"signature\":\"[^\"]+\",\"channelOrderId\":\"GPA\\.[^\"]+\",\"errMsg\":\"\","
                + "\"exchangeId\":\"ex1\",\"content\":\"\\{.*\",\"orderId\":\"order1\"}'\\);]"));
        // Revenue 0.99 comes from the catalogue's 990000 micros.
        assertTrue(AppsFlyerLib.events.contains("af_purchase {af_content_id=ex1, af_content_type=GiftPack, af_currency=USD, af_revenue=0.99}"));
        assertTrue(FirebaseAnalytics.events.contains("ecommerce_purchase {coupon=, currency=USD, shipping=0.99, tax=0.0, transaction_id=order1, value=0.99}"));
        // The purchase stays owned until PayFinishOrder names its order and the looper runs.
        assertEquals(List.of(SKU + 6), ownedSkus());
        RGAndroidCocosHelper.PayFinishOrder("order1");
        GameHost.idle();
        assertEquals(List.of(), ownedSkus());
    }

    @Test
    public void payByProductIdBuysTheStoreIdKeyedByMoney() {
        PlayStore.payNextPurchase();
        // Here the store id is passed directly alongside the money value 8.
        RGAndroidCocosHelper.PayByProductId("googleplay", "ex2", "order2", 8, SKU + 8, "key", "inapp");
        GameHost.idle();
        assertTrue(GameHost.scripts().get(0).contains("\"exchangeId\":\"ex2\",\"content\":"));
        assertEquals(List.of(SKU + 8), ownedSkus());
        RGAndroidCocosHelper.ConsumeGoods(SKU + 8);
        GameHost.idle();
        assertEquals(List.of(), ownedSkus());
    }

    @Test
    public void lostOrdersAreResentWhenUnacknowledgedAndConsumedWhenAcknowledged() {
        // One unacknowledged and one acknowledged purchase are owned before the check.
        PlayStore.addOwnedPurchase(activity.getPackageName(), SKU + 3, false);
        PlayStore.addOwnedPurchase(activity.getPackageName(), SKU + 1, true);
        RGAndroidCocosHelper.CheckLostOrders();
        GameHost.idle();
        String resent = GameHost.scripts().toString();
        assertTrue(resent, resent.startsWith("[window.cb.js_payResendCallBack('{\"result\":1,"));
        // Only the unacknowledged SKU + 3 is resent, with empty exchangeId and orderId since no
        // Pay call made it.
        assertTrue(resent, resent.contains("gp_3") && resent.contains("\"exchangeId\":\"\",\"content\":\"{")
                && resent.endsWith(",\"orderId\":\"\"}');]"));
        // The acknowledged purchase is expected to be consumed, while the resent one stays owned.
        assertEquals(List.of(SKU + 3), ownedSkus());
    }

    @Test
    public void unknownSkuIsAnErrorAndFailuresWithoutAnOrderAreNotReported() {
        // A purchase started without Pay is left unpaid and produces no script.
        GoogleBillingUtil.getInstance().purchaseInApp(activity, SKU + 6);
        GameHost.idle();
        assertEquals(0, GameHost.scripts().size());
        // No product answers to money 12, so errCode 100002 is reported.
        assertEquals("[window.cb.js_PayCallBack('{\"result\":0,\"errCode\":100002,\"errMsg\":100002}');]", pay(12));
    }

    @Test
    public void finishingConsumesOnlyHeldPurchases() {
        PlayStore.addOwnedPurchase(activity.getPackageName(), SKU + 3, false);
        PlayStore.payNextPurchase();
        pay(6);
        // An empty order id is expected to consume the purchase held by pay(6) but not the lost
        // SKU + 3, which was never held.
        RGAndroidCocosHelper.PayFinishOrder("");
        GameHost.idle();
        assertEquals(List.of(SKU + 3), ownedSkus());
    }
}
