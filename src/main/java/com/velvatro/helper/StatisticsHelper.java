/*
 * Sends app analytics to both Firebase Analytics and AppsFlyer and fetches the Google advertising
 * id in the background. init must run first: it initializes Firebase, starts AppsFlyer with a
 * conversion listener and assigns mFirebaseAnalytics. postEvent, postPurchaseEvent, onResumeEvent
 * and onPauseEvent use that field directly and throw a NullPointerException if it is still unset.
 * postLVEvent reports only to AppsFlyer. The first-launch conversion callback loops back into
 * postEvent as an "Install" event.
 */
package com.velvatro.helper;

import android.os.Bundle;
import android.util.Log;

import com.RGActivity.RGActivityHelper;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class StatisticsHelper {

    private static StatisticsHelper _instance;
    /**
     * Read once in init when AppsFlyer is initialized, so any new value must be assigned before
     * init runs.
     */
    public static String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Stays empty until the background lookup finishes and is set back to empty if that lookup
     * fails, so readers must handle "".
     */
    public static String GoogleAID = "";

    public static final String Tag = "StatisticsHelper";


    /**
     * Null until init assigns it near its end.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;


    public static StatisticsHelper getInstance() {
        if (_instance == null) {
            _instance = new StatisticsHelper();
        }
        return _instance;
    }

    StatisticsHelper() {

    }

    /**
     * Order matters here: Firebase is initialized before anything else uses it, and AppsFlyer is
     * initialized with the key and listener before tracking starts on the current activity's
     * application.
     */
    public void init() {
        Log.d(Tag, "StatisticsHelper init start");
        FirebaseApp.initializeApp(RGActivityHelper.getContext());
    
        getGAIDThread();

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override public void onConversionDataSuccess(Map<String, Object> data) {
                // For example, {is_first_launch=true} logs the attribute and posts Install once,
                // while {is_first_launch=false} only logs it.
                for (String attrName : data.keySet()) {
                    Log.d(Tag, "conversion_attribute: " + attrName + " = " + data.get(attrName));
                    // The flag may come as a Boolean or as the String "true".
                    if(attrName.equals("is_first_launch") && "true".equals(String.valueOf(data.get(attrName)))){
                        postEvent("Install", new HashMap<>());
                    }
                }
            }
            @Override public void onConversionDataFail(String errorMessage) {
                Log.d(Tag, "error onAttributionFailure : " +  errorMessage);
            }
            @Override public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d(Tag, "onAppOpen_attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }
            @Override public void onAttributionFailure(String errorMessage) {
                Log.d(Tag, "error onAttributionFailure : " +  errorMessage);
            }
        };

        AppsFlyerLib.getInstance().init(AF_DEV_KEY,
                conversionDataListener, RGActivityHelper.getContext().getApplicationContext());

        // getCurrentActivity() must return an activity at this point, because its application is
        // handed to AppsFlyer.
        AppsFlyerLib.getInstance().startTracking(RGActivityHelper.getCurrentActivity().getApplication());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(RGActivityHelper.getContext());

        Log.d(Tag, "StatisticsHelper init end");
    }


    public String getAppsFlyerId(){

        return AppsFlyerLib.getInstance().getAppsFlyerUID(RGActivityHelper.getContext());
    }



    /**
     * The advertising-id lookup blocks and throws if called on the main thread, so it runs on a
     * new thread. Any exception, such as Play services being unavailable, leaves GoogleAID empty.
     */
    public  void getGAIDThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(RGActivityHelper.getCurrentActivity());
                    GoogleAID = adInfo.getId();
                } catch (Exception e) {
                    GoogleAID = "";
                }
            }
        }).start();
    }

    /**
     * params must be non-null because it is printed and iterated. Firebase receives the caller's
     * params as string extras, while AppsFlyer gets the same event id with fixed af_success true
     * and af_content_id "Common" in their place.
     */
    public static void postEvent(String id, Map<String, String> params) {
        Log.d(Tag, "postEvent :id " + id + " params: " + params.toString());
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            bundle.putString(entry.getKey(), entry.getValue());
        }

        mFirebaseAnalytics.logEvent(id, bundle);


        Map<String, Object> afParams = new HashMap<>();
        afParams.put("af_success", true);
        afParams.put("af_content_id", "Common");
        AppsFlyerLib.getInstance().trackEvent(RGActivityHelper.getContext(), id, afParams);


        // This one event id also sends af_tutorial_completion to AppsFlyer, with content id
        // MergeBuild.
        if (id.equals("guide_talk_merge_build")) {
            afParams = new HashMap<>();
            afParams.put("af_success", true);
            afParams.put("af_content_id", "MergeBuild");
            AppsFlyerLib.getInstance().trackEvent(RGActivityHelper.getContext(),
                    "af_tutorial_completion", afParams);
        }


    }


    /**
     * Example: lv 10 sends "Level10" with no params, af_level_achieved_all with af_level 10, and
     * af_level_achieved_10, while lv 7 sends only the first two.
     */
    public static void postLVEvent(int lv) {
        Log.d(Tag, "postLVEvent :level " + lv);
        Map<String, Object> params = new HashMap<>();
        params.put("af_level", lv);
        final String lvName = "Level" + lv;
        AppsFlyerLib.getInstance().trackEvent(RGActivityHelper.getContext(), lvName, new HashMap<>());
        AppsFlyerLib.getInstance().trackEvent(RGActivityHelper.getContext(), "af_level_achieved_all", params);

        if (lv == 5 || lv == 10 || lv == 15 || lv == 30 || lv == 47) {
            AppsFlyerLib.getInstance().trackEvent(RGActivityHelper.getContext(),
                    "af_level_achieved_" + lv, new HashMap<>());
        }
    }

    /**
     * quantity and paymentEnv are only written to the log.
     */
    public static void postPurchaseEvent(String payPrice, String payExchangeId, String payCurrency,
            String quantity, String orderId, String paymentEnv) {
        Log.d(Tag,
                "rg_modEvent_Purchase payPrice:" + payPrice + " payExchangeId:" + payExchangeId + " " +
                        "payCurrency:" + payCurrency + " quantity:" + quantity + " orderId:" + orderId
                        + " paymentEnv:" + paymentEnv);
        Map<String, Object> params = new HashMap<>();
        params.put("af_revenue", payPrice);
        params.put("af_content_type", "GiftPack");
        params.put("af_content_id", payExchangeId);
        params.put("af_currency", payCurrency);
        AppsFlyerLib.getInstance().trackEvent(RGActivityHelper.getContext().getApplicationContext(),
                "af_purchase", params);
        Log.d("apsflyer", "price=====" + payPrice);

        Bundle bundle = new Bundle();
        bundle.putString("coupon", "");
        bundle.putString("currency", payCurrency);
        bundle.putString("value", payPrice);
        bundle.putFloat("tax", 0);
        // Float.valueOf throws NumberFormatException for a non-numeric price such as "4,99". By
        // then af_purchase has already gone to AppsFlyer, so only the Firebase event is lost.
        bundle.putFloat("shipping", Float.valueOf(payPrice));
        bundle.putString("transaction_id", orderId);

        mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);

    }

    /**
     * Logs a resume as Firebase app_open with type resume, the counterpart of onPauseEvent's
     * app_close.
     */
    public static void onResumeEvent() {

        Bundle bundle = new Bundle();
        bundle.putString("type", "resume");
        mFirebaseAnalytics.logEvent("app_open", bundle);
    }

    public static void onPauseEvent() {

        Bundle bundle = new Bundle();
        bundle.putString("type", "pause");
        mFirebaseAnalytics.logEvent("app_close", bundle);
    }
}
