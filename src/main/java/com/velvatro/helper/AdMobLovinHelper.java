/*
 * Starts both ad SDKs and runs the Google rewarded-ad path. adMobSDKInit sets AppLovin's mediation
 * provider to "max" and starts AppLovin, whose callback creates the MAX rewarded ad. It then
 * starts Google Mobile Ads and begins the first Google rewarded load. The loaded ad is kept in
 * static amRewardedAd and the waiting request in static AMCallbackFunc; adModShowAD uses the ad up
 * and createAndLoadRewardedAd refills it. adModDoWatch sends AppLovin requests on to
 * AdLovinHelper.
 */
package com.velvatro.helper;

import android.os.Bundle;
import android.util.Log;

import com.RGActivity.RGActivityHelper;
import com.RGInerface.RGInterface;
import com.velvatro.sdkManager.RGSDKManager;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.javascript.AppActivity;

public class AdMobLovinHelper{
	public static final String Tag = "AdMobHelper";
	
	private static AdMobLovinHelper _instance = null;

	/**
	 * Null until a load succeeds and again once an ad has been shown or has failed. The load
	 * callback sets it asynchronously.
	 */
	public static RewardedAd amRewardedAd;
	/**
	 * Holds one waiting request; each adModShowAD call replaces the previous one.
	 */
	public static RGInterface.CallBackFunction AMCallbackFunc;
	
	private final String normalLovinUnitId = "YOUR_DEFAULT_APPLOVIN_AD_UNIT_ID";
	private String currentUnitId = null;
	private boolean isLoading;

	public AdMobLovinHelper(){
		
	}
	
	public static AdMobLovinHelper getInstance() {
		if(_instance == null){
			_instance = new AdMobLovinHelper();
		}
		return _instance;
	}

	/**
	 * Another init entry point; any exception is logged rather than thrown.
	 */
	public static void rg_onCreate(Bundle bundle){
		Log.d(Tag, "rg_onCreate call");
		try{
			AdMobLovinHelper.getInstance().adMobSDKInit();
		}catch(Exception ex){
			Log.e(Tag,"rg_onCreate " + " errorMsg: " + ex);
		}
	}

	public void adMobSDKInit(){
		Log.d(Tag, "adMobSDk Init");
		AppLovinSdk.getInstance( RGActivityHelper.getContext() ).setMediationProvider( "max" );
		AppLovinSdk.initializeSdk(RGActivityHelper.getContext(), new AppLovinSdk.SdkInitializationListener() {
			@Override
			public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
				Log.d(Tag, "AppLovin SDK is initialized, start loading ads");
				// Read only when the SDK finishes, so setLovinAdUnitId must be called before init
				// or the default unit id is used.
				if(currentUnitId != null){
					AdLovinHelper.getInstance().createRewardedAd(currentUnitId);
				}else{
					AdLovinHelper.getInstance().createRewardedAd(normalLovinUnitId);
				}


			}
		});

		MobileAds.initialize(RGActivityHelper.getContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		// When no ad is held, this returns null straight away; the load callback fills the field
		// later.
		amRewardedAd = createAndLoadRewardedAd();

	}

	/**
	 * A null or empty id is ignored and the earlier one is kept.
	 */
	public void setLovinAdUnitId(String unitId){
		if(unitId != null && unitId.length() > 0){
			this.currentUnitId = unitId;
		}
	}


	/**
	 * The string results come from AdLovinHelper's listener, not from here.
	 */
	public void adModDoWatch(String provideChannelId, RGInterface.CallBackFunction CallBackFunc){
		RGSDKManager.rg_modEvent_ToSeeAd("AdLovin");

		AdLovinHelper.getInstance().rg_doAdPlayer(CallBackFunc);
	}

	public void adModShowAD(String provideChannelId, RGInterface.CallBackFunction CallBackFunc){

		// Stored before showing so that the content and reward callbacks below can answer it.
		AMCallbackFunc=CallBackFunc;

		RGSDKManager.rg_modEvent_ToSeeAd("AdMob");
		AppActivity activity = RGActivityHelper.getCurrentActivity();

		if (amRewardedAd != null){
			// A shown ad is used up: once it closes or fails to show, the next one loads, and a
			// request that got no reward is answered with a cancel or a failure.
			amRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					amRewardedAd = null;
					createAndLoadRewardedAd();
					if(AMCallbackFunc !=null){
						AMCallbackFunc.callBackFunc("DoCancal");
						AMCallbackFunc = null;
					}
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					Log.d("TAG", "The rewarded ad failed to show: " + adError.getMessage());
					amRewardedAd = null;
					createAndLoadRewardedAd();
					if(AMCallbackFunc !=null){
						AMCallbackFunc.callBackFunc("SeeVdFailed");
						AMCallbackFunc = null;
					}
				}
			});
			// A full view answers "Complete" and clears the callback, so the dismissal that
			// follows finds it null and does not also send "DoCancal".
			amRewardedAd.show(activity, rewardItem -> {

				Log.d("TAG", "The user earned the reward.");
				RGSDKManager.rg_modEvent_WatchAdFinish(0,"ADMob");
				AdHelper.getInstance().trackNetWork();

				if(AMCallbackFunc !=null){
					AMCallbackFunc.callBackFunc("Complete");
					AMCallbackFunc = null;
				}
			});
		}else {
			Log.d("TAG", "The rewarded ad wasn't loaded yet.");
			// Starts a load and answers "isLoading" at once. Nothing shows the ad when the load
			// finishes, so the game has to ask again.
			amRewardedAd = createAndLoadRewardedAd();
			AMCallbackFunc.callBackFunc("isLoading");
		}
	}



	public RewardedAd createAndLoadRewardedAd() {

		// If an ad is already held, nothing is loaded and that ad is returned.
		if(amRewardedAd  == null){
			isLoading = true;
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(RGActivityHelper.getContext(), "YOUR_ADMOB_REWARDED_AD_UNIT_ID",
					adRequest, new RewardedAdLoadCallback(){
						@Override
						public void onAdLoaded(RewardedAd rewardedAd) {
							// Ad successfully loaded.
							super.onAdLoaded(rewardedAd);
							isLoading = false;
							AdMobLovinHelper.amRewardedAd = rewardedAd;
							// This flag is shared with the AppLovin path, so either network can
							// set it.
							AdHelper.getInstance().setHasAdToShow(true);
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							// Ad failed to load.
							super.onAdFailedToLoad(loadAdError);
							isLoading = false;
							amRewardedAd = null;
						}
					});

		}
		return amRewardedAd;
	}


}
