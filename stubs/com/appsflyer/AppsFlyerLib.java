/*
 * Stand-in for the AppsFlyer SDK (analytics services are not rebuilt here): logs and keeps each
 * tracked event, keeps one AppsFlyer id for the install, and gives the conversion data (only whether
 * this is the install's first launch) once tracking starts.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    /** Every tracked event as "name {params}", in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The dev key is ignored here; the AppsFlyer SDK needs it to report to its servers.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void startTracking(Application application) {
        getAppsFlyerUID(application);
        SharedPreferences prefs = application.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        final Map<String, Object> data = new HashMap<>();
        data.put("is_first_launch", !prefs.getBoolean("launched", false));
        prefs.edit().putBoolean("launched", true).commit();
        final AppsFlyerConversionListener conversionListener = listener;
        new Handler(Looper.getMainLooper()).post(() -> conversionListener.onConversionDataSuccess(data));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + new TreeMap<>(eventValues);
        System.out.println("appsflyer event: " + event);
        events.add(event);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }
}
