/*
 * Drives in-app purchases through a billing utility and reports each outcome to the game layer as
 * a JSON string. setUpSkus must run first, since it builds the shared GPPay instance that every
 * pay, price and consume method calls into and registers the product ids. Pay and PayWithProductId
 * store a PayInfo in a concurrent map keyed by a derived product id, then launch the purchase.
 * RGPurchaseFinishedListener looks that record up by the purchased product's first id to build the
 * success payload and an analytics event. checkLostOrders queries owned purchases, consuming the
 * acknowledged ones and resending the unacknowledged ones to the game.
 */
package com.velvatro.helper;

import android.content.Intent;
import android.util.Log;

import com.RGActivity.RGActivityHelper;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.cocos.helper.RGCocosCallbackHelper;
import com.velvatro.billing.GoogleBillingUtil;
import com.velvatro.sdkManager.RGSDKManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PayHelper {
    private static PayHelper _instance;
    public static final String Currency = "CNY";
    public static final boolean NeedChoosePay = false;
    private static final String CHANNEL_GOOGLE = "googleplay";
    /**
     * Keyed by the full product id (prefix plus payproductid), not by order id, so a second
     * purchase of the same product replaces the first record; entries are only added here, never
     * removed, so payInfoIsEmpty stays false after the first pay call.
     */
    private Map<String, PayInfo> payInfos;
    /**
     * Null until setUpSkus runs, so every method that calls into it needs setUpSkus to have run
     * first.
     */
    public static GoogleBillingUtil GPPay;

    /**
     * The key is a product id as stored by Pay or PayWithProductId; the result is null when no
     * record was stored under it.
     */
    public PayInfo getPayInfo(String orderInfo) {
        return payInfos.get(orderInfo);
    }

    public boolean payInfoIsEmpty() {
        return payInfos.isEmpty();
    }

    /**
     * Holds one purchase request, captured before the billing flow opens so the listener can
     * attach the game's exchange and order ids and send price, currency and quantity to analytics;
     * quantity is always "1" as built in this class, and paymentEnv holds the payGoogleKey
     * argument.
     */
    public class PayInfo {
        String payPrice;
        String payExchangeId;
        String payCurrency;
        String quantity;
        String orderId;
        String paymentEnv;
        int payproductid;

        PayInfo(String payPrice, String payExchangeId, String payCurrency, String quantity, String orderId, String paymentEnv, int payproductid) {
            this.payPrice = payPrice;
            this.payExchangeId = payExchangeId;
            this.payCurrency = payCurrency;
            this.quantity = quantity;
            this.orderId = orderId;
            this.paymentEnv = paymentEnv;
            this.payproductid = payproductid;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public String getPayExchangeId() {
            return payExchangeId;
        }

        public String getPayCurrency() {
            return payCurrency;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPaymentEnv() {
            return paymentEnv;
        }

        public int getPayproductid() {
            return payproductid;
        }

    }

    /**
     * Creates the instance on first call; the listener reaches the record map through it.
     */
    public static PayHelper getInstance() {
        if (_instance == null) {
            _instance = new PayHelper();
        }
        return _instance;
    }


    public PayHelper() {
        payInfos = new ConcurrentHashMap<>(5);
    }

    /**
     * Builds the billing utility with this class's listener and the activity context, then
     * registers the product ids and turns off automatic consumption, so purchases stay owned until
     * consumed through consumeGoods or checkLostOrders.
     */
    public void setUpSkus() {
        //google pay
        GPPay = GoogleBillingUtil.getInstance().setOnPurchaseFinishedListener(new RGPurchaseFinishedListener()).build(RGActivityHelper.getContext());
        // Pay, getPriceById and getPriceValById build ids by appending a number to the prefix
        // these entries share, e.g. payproductid 6 selects the gp_6 entry.
        String[] Skus = new String[]{
                "com.dalrolio.redwar.gp_1",
                "com.dalrolio.redwar.gp_3",
                "com.dalrolio.redwar.gp_6",
                "com.dalrolio.redwar.gp_8",
                "com.dalrolio.redwar.gp_12",
                "com.dalrolio.redwar.gp_25",
                "com.dalrolio.redwar.gp_30",
                "com.dalrolio.redwar.gp_50",
                "com.dalrolio.redwar.gp_60",
                "com.dalrolio.redwar.gp_68",
                "com.dalrolio.redwar.gp_88",
                "com.dalrolio.redwar.gp_98",
                "com.dalrolio.redwar.gp_128",
                "com.dalrolio.redwar.gp_188",
                "com.dalrolio.redwar.gp_298",
                "com.dalrolio.redwar.gp_318",
                "com.dalrolio.redwar.gp_328",
                "com.dalrolio.redwar.gp_588",
                "com.dalrolio.redwar.gp_618",
                "com.dalrolio.redwar.gp_388",
                "com.dalrolio.redwar.gp_480",
                "com.dalrolio.redwar.gp_648"
        };

        GoogleBillingUtil.setSkus(Skus, null);
        //不自动消耗商品
        GPPay.setIsAutoConsumeAsync(false);
    }

    /**
     * Derives the product id from payproductid and reads its current price and currency from GPPay
     * before launching the purchase; channel and payAppleKey are only logged.
     */
    public void Pay(String channel, String payExchangeId, String orderId, int payproductid, String payGoogleKey, String payAppleKey) {
        Log.d("PayHelper", payGoogleKey);
        Log.d("PayHelper", channel + ":" + payExchangeId + ":" + orderId + ":" + payproductid + ":" + payGoogleKey + ":" + payAppleKey);
        String skuId = "com.dalrolio.redwar.gp_" + payproductid;
        String payPrice = String.valueOf(GPPay.getPriceVal(skuId));
        String payCurrency = GPPay.getCurrencyCode();
        // Stored before purchaseInApp so the record exists when the listener fires.
        payInfos.put(skuId, new PayInfo(payPrice, payExchangeId, payCurrency, "1", orderId, payGoogleKey, payproductid));
        GPPay.purchaseInApp(RGActivityHelper.getCurrentActivity(), skuId);
    }

    /**
     * Price lookup and purchase use productid directly, while the record is still keyed by prefix
     * plus payproductid, so the listener finds it only when the purchased product id equals that
     * derived key.
     */
    public void PayWithProductId(String channel, String payExchangeId, String orderId, int payproductid, String productid, String payGoogleKey, String payAppleKey) {
        String payPrice = String.valueOf(GPPay.getPriceVal(productid));
        String payCurrency = GPPay.getCurrencyCode();
        String skuId = "com.dalrolio.redwar.gp_" + payproductid;
        payInfos.put(skuId, new PayInfo(payPrice, payExchangeId, payCurrency, "1", orderId, payGoogleKey, payproductid));
        GPPay.purchaseInApp(RGActivityHelper.getCurrentActivity(), productid);
    }


    public String getCurrencyCode() {
        return GPPay.getCurrencyCode();
    }

    /**
     * id is the numeric suffix, e.g. "68" looks up the gp_68 product; getPriceByGoodsId takes a
     * full product id instead.
     */
    public String getPriceById(String id) {
        String skuId = "com.dalrolio.redwar.gp_" + id;
        return GPPay.getSkuPriceById(skuId);
    }

    /**
     * Concatenating with an empty string turns whatever getPriceVal returns into text.
     */
    public String getPriceValById(String id) {
        String skuId = "com.dalrolio.redwar.gp_" + id;
        return (GPPay.getPriceVal(skuId) + "");
    }

    public String getPriceByGoodsId(String goodsId) {
        return GPPay.getSkuPriceById(goodsId);
    }

    public String getPriceValByGoodsId(String goodsId) {
        return (GPPay.getPriceVal(goodsId) + "");
    }

    /**
     * goodsid is not read; which purchases are consumed is left wholly to doConsumesPurchases.
     */
    public void consumeGoods(String goodsid) {
        GPPay.doConsumesPurchases();
    }


    /**
     * Each callback passes one string to PayCallBack: result 1 with the receipt on success, result
     * 0 with a code on failure or error.
     */
    public class RGPurchaseFinishedListener implements GoogleBillingUtil.OnPurchaseFinishedListener {

        @Override
        public void onPurchaseSuccess(List<Purchase> purchaseList) {
            // Stays empty if anything in the block throws; e.g. with no stored record for the
            // product, payinfo is null, the first getter throws, and the game receives an empty
            // string.
            String result = "";
            try {
                // Only the first purchase and its first product id are read.
                Purchase purchase = purchaseList.get(0);
                PayInfo payinfo = getInstance().getPayInfo(purchase.getSkus().get(0));

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("result", 1);
                jsonObj.put("pay_method", CHANNEL_GOOGLE);
                // Each double quote in the receipt JSON gets a backslash before it, so {"a":1}
                // becomes {\"a\":1}; JSONObject escapes these again when turned into text.
                String signData = purchase.getOriginalJson().replaceAll("\"", "\\\\\"");
                jsonObj.put("signData", signData);//getOriginalJson
                jsonObj.put("signature", purchase.getSignature());
                jsonObj.put("channelOrderId", purchase.getOrderId());
                jsonObj.put("errMsg", "");
                jsonObj.put("exchangeId", payinfo.getPayExchangeId());
                jsonObj.put("content", signData);//getOriginalJson
                jsonObj.put("orderId", payinfo.getOrderId());
                result = jsonObj.toString();
                // Sent only after the payload is built; price and currency come from the stored
                // record, so they are the values read when the purchase started.
                RGSDKManager.rg_modEvent_Purchase(payinfo.getPayPrice(), payinfo.getPayExchangeId(),
                        payinfo.getPayCurrency(), payinfo.getQuantity(), payinfo.getOrderId(), payinfo.getPaymentEnv());
            } catch (Exception e) {
            }
            RGCocosCallbackHelper.PayCallBack(result);
        }

        @Override
        public void onPurchaseFail(int response) {
            Log.e("PayListener", "onPurchaseFail!!!!!!!!" + response);
            // Nothing is reported while no purchase record exists, i.e. before the first pay call.
            if (getInstance().payInfoIsEmpty()) {
                return;
            }
            String result = "";
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("result", 0);
                // The numeric response code fills both errCode and errMsg.
                jsonObj.put("errCode", response);
                jsonObj.put("errMsg", response);
                result = jsonObj.toString();
            } catch (Exception e) {
            }
            RGCocosCallbackHelper.PayCallBack(result);
        }

        @Override
        public void onPurchaseError() {
            Log.e("PayListener", "onPurchaseError!!!!!!!!");
            if (getInstance().payInfoIsEmpty()) {
                return;
            }
            String result = "";
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("result", 0);
                // This callback gets no response code, so a fixed code fills both fields.
                jsonObj.put("errCode", 100002);
                jsonObj.put("errMsg", 100002);
                result = jsonObj.toString();
            } catch (Exception e) {
            }
            RGCocosCallbackHelper.PayCallBack(result);
        }
    }

    /**
     * Only purchases in the PURCHASED state are handled: acknowledged ones are consumed so they
     * can be bought again, unacknowledged ones are resent with empty exchangeId and orderId since
     * no record is looked up here.
     */
    public void checkLostOrders() {
        GPPay.queryPurchasesInApp((billingResult, list) -> {
            // A null list is only logged; nothing reaches the game.
            if (list != null) {
                Log.d("PAY", "Lost Order purchaseList size ===" + list.size());
                for (Purchase p : list) {
                    if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    if (p.isAcknowledged()) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken())
                                .build();
                        GPPay.consumeAsync(consumeParams);

                    } else {
                        // Not yet acknowledged: have the game deliver the goods again.
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("result", 1);
                            jsonObj.put("pay_method", CHANNEL_GOOGLE);
                            // Same quote escaping as onPurchaseSuccess, so the game receives both
                            // payloads in one form.
                            String signData = p.getOriginalJson().replaceAll("\"", "\\\\\"");
                            jsonObj.put("signData", signData);//getOriginalJson
                            jsonObj.put("signature", p.getSignature());
                            jsonObj.put("channelOrderId", p.getOrderId());
                            jsonObj.put("errMsg", "");
                            jsonObj.put("exchangeId", "");
                            jsonObj.put("content", signData);//getOriginalJson
                            jsonObj.put("orderId", "");
                            RGCocosCallbackHelper.resendGoodsCallBack(jsonObj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.d("PAY", "Lost Order payResult===null");
            }
        });
    }

    public static void rg_onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
