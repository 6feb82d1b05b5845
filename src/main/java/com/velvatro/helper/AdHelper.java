/*
 * Sets up rewarded ads and sends each viewing request to one of two ad paths. rg_onEnterGame calls
 * initAdService, which gives AdMobLovinHelper an AppLovin unit id and starts both SDKs.
 * rg_doWatchAdMob picks the Google or the AppLovin path from the channel id, then three seconds
 * later checks which ad activity is on top and stores its network in static ADProcess.
 * trackNetWork, which the ad helpers call when a reward is earned, reports that network to
 * AppsFlyer and clears it. The ad helpers also set the shared "has ad to show" flag.
 */
package com.velvatro.helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.RGActivity.RGActivityHelper;
import com.RGInerface.RGInterface;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdHelper {

    private boolean _curHasAd = false;
    private boolean _providerNoAds = false;

    public static final String Tag = "AdHelper";

    private static AdHelper _instance = null;

    public String adCodeId = "YOUR_AD_CODE_ID";

    /**
     * Any exception, such as having no context yet, is logged and swallowed so that the game keeps
     * starting.
     */
    public static void rg_onEnterGame(){
        Log.d(Tag, "rg_onCreate call");
        try{
            Context _context = RGActivityHelper.getContext();
            AdHelper.getInstance().initAdService(_context);
        }catch(Exception ex){
            Log.e(Tag,"rg_onCreate " + " errorMsg: " + ex);
        }
    }

    public static void rg_onCreateGame(Bundle bundle){
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static AdHelper getInstance() {
        if(_instance == null){
            _instance = new AdHelper();
        }
        return _instance;
    }

    public String getADType(){
        return "applovin";
    }



    /**
     * The unit id has to be set before the SDK starts, because AppLovin's init callback reads it
     * when it creates the rewarded ad.
     */
    public void initAdService(Context context){
        AdMobLovinHelper.getInstance().setLovinAdUnitId("YOUR_APPLOVIN_AD_UNIT_ID");
        AdMobLovinHelper.getInstance().adMobSDKInit();
    }

    private RGInterface.CallBackFunction callback;

    public void rg_doWatchAdMob(String provideChannelId, RGInterface.CallBackFunction CallBackFunc){
        Log.d(Tag,"AdMod 渠道 " + provideChannelId);

        // Only "admob_only" and "googleAds" go to the Google rewarded ad, and every other id goes
        // to AppLovin. equals is called on the argument, so a null id throws.
        if(provideChannelId.equals("admob_only") || provideChannelId.equals("googleAds")){
            AdMobLovinHelper.getInstance().adModShowAD(provideChannelId, CallBackFunc);
        }else{
            AdMobLovinHelper.getInstance().adModDoWatch(provideChannelId, CallBackFunc);
        }


        // After a delay, record which ad network's activity is on top
        Handler handler = new Handler();
        // A Handler built without a looper uses the calling thread's looper, so this method has to
        // run on a thread that has one.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = RGActivityHelper.getContext();
                    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Asks for just the top task; an empty list throws on get(0), and the catch
                    // below handles it.
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
                    ComponentName componentName = runningTaskInfos.get(0).topActivity;
                    if (componentName != null){
                        String className = componentName.getClassName();
                        if (className != null){
                            // Overwrites any earlier value, and writes null for an activity it
                            // does not recognise.
                            ADProcess = getInstance().getNetWorkByClassName(className);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // The 3000 ms delay gives the ad activity time to come to the front before it is sampled.
        handler.postDelayed(runnable, 3000);
    }


    /**
     * Matches the exact class name. For example, "com.facebook.ads.AudienceNetworkActivity"
     * returns "Facebook", and any other name returns null.
     */
    public String getNetWorkByClassName(String className){
        Log.d("NetWorkByClassName", className);
        if (className.equals("com.google.android.gms.ads.AdActivity")){
            return "AdMob";
        }else if (className.equals("com.facebook.ads.AudienceNetworkActivity")){
            return "Facebook";
        }else if (className.equals("com.applovin.adview.AppLovinInterstitialActivity")){
            return "AppLovin";
        }else {
            return null;
        }
    }
    /**
     * Static and shared: the delayed check writes it and trackNetWork reads and clears it.
     */
    public static String ADProcess;
    public static String SDK_TYPE = "applovin";
    /**
     * With ADProcess "AdMob" this sends "af_ad_view_AdMob" with an empty value map. Clearing the
     * field afterwards sends one event per detection, and nothing is sent while it is null.
     */
    public void trackNetWork(){
        if (ADProcess != null){
            String eventName = "af_ad_view_"+ ADProcess;
            Log.d("trackNetWork", eventName);
            // AppsFlyer事件追踪
            Map<String, Object> eventValues = new HashMap<>();
            AppsFlyerLib.getInstance().trackEvent(RGActivityHelper.getContext(), eventName, eventValues);
            ADProcess = null;
        }
    }

    public boolean getHasAdToShow(){
        return this._curHasAd;
    }

    public boolean getProviderNoAds(){
        return this._providerNoAds;
    }

    /**
     * The ad helpers set this true when a load finishes and false when an ad is used up or
     * reloading.
     */
    public void setHasAdToShow(boolean hasAd){
        this._curHasAd = hasAd;
    }

}
