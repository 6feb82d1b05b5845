/*
 * Wraps one AppLovin MAX rewarded ad and turns its listener events into a string result for one
 * waiting game callback. createRewardedAd runs once the SDK is ready and binds the ad to this
 * listener, and rg_doAdPlayer then shows it or loads it. Two ints carry the state between
 * callbacks: status tracks loading, and rg_seeFinish tracks whether the current viewing finished.
 * When the ad closes, the callback receives "Complete", "SeeVdFailed" or "DoCancal" and is
 * cleared, and the next load starts at once.
 */
package com.velvatro.helper;

import android.util.Log;

import com.RGActivity.RGActivityHelper;
import com.RGInerface.RGInterface;
import com.velvatro.sdkManager.RGSDKManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

class AdLovinHelper implements MaxRewardedAdListener {
	public static final String Tag = "AdLovinHelper";
	
	private static AdLovinHelper _instance = null;

	private MaxRewardedAd rewardedAd;
	private RGInterface.CallBackFunction  callback = null;

	AdLovinHelper(){
		
	}
	
	public static AdLovinHelper getInstance() {
		if(_instance == null){
			_instance = new AdLovinHelper();
		}
		return _instance;
	}
	
	/**
	 * Only binds the ad and loads nothing. The first load happens when rg_doAdPlayer finds the ad
	 * not ready.
	 */
	void createRewardedAd(String unitId) {
		Log.d(Tag,"unitId: " + unitId);
		this.rewardedAd = MaxRewardedAd.getInstance(unitId,RGActivityHelper.getCurrentActivity());
		this.rewardedAd.setListener(this);
	}
	
	/**
	 * While a load is in flight, or before the initialised SDK has created the ad, the caller gets
	 * "isLoading" and is not stored. Otherwise the callback is kept and the ad shown now, or loaded
	 * and shown from onAdLoaded.
	 */
	void rg_doAdPlayer(RGInterface.CallBackFunction CallBackFunc){
		if(this.status == STATUS_LOADING || this.rewardedAd == null){
			CallBackFunc.callBackFunc("isLoading");
		}else{
			this.callback = CallBackFunc;
			// Resets the viewing state so that a completion from the previous ad cannot count for
			// this request.
			this.rg_seeFinish = STATUS_SEE;
			if (this.rewardedAd.isReady()) {
				Log.d(Tag,"isReady");
				this.rewardedAd.showAd();
			} else{
				Log.d(Tag,"not isReady");

				// While the status is loading, new requests get "isLoading" until onAdLoaded or
				// onAdLoadFailed runs.
				this.status = STATUS_LOADING;
				this.rewardedAd.loadAd();
				AdHelper.getInstance().setHasAdToShow(false);
			}
		}
		
	}
	
	@Override
	public void onAdLoaded(MaxAd ad) {
		Log.d(Tag, "onAdLoaded:" + ad.getAdUnitId());
		AdHelper.getInstance().setHasAdToShow(true);


		// Leaving the loading state lets rg_doAdPlayer accept requests again.
		this.status = STATUS_LOADED;
		RGSDKManager.rg_modEvent_loadingFinish("AdLovin");
		// A stored callback means a player is waiting, so the ad is shown at once. Loads started
		// by onAdHidden have no callback and just wait.
		if(this.callback!=null){
			Log.d(Tag, "onAdLoaded calback:" + ad.getAdUnitId());
			this.rewardedAd.showAd();
		}
	}

	@Override
	public void onAdLoadFailed(String adUnitId, int errorCode) {
		// Marking the load failed, rather than loading, lets the next rg_doAdPlayer call try
		// loadAd again.
		this.status = STATUS_LOADFAILED;
		this.rg_seeFinish = STATUS_SEE_FAILED;
		RGSDKManager.rg_modEvent_WatchAdFinish(STATUS_SEE_FAILED, "AdLovin");

		// The waiting request hears of the failure once, then the callback is dropped.
		if(this.callback!=null){
			this.callback.callBackFunc("SeeVdFailed");
		    this.callback = null; 
		}
		Log.e(Tag,  "onAdLoadFailed  errorCode: " + errorCode);
	}

	@Override
	public void onAdDisplayFailed(MaxAd ad, int errorCode) {
		Log.d(Tag, "onAdDisplayFailed:" + errorCode);
		// No reload starts here, so the next request finds the ad not ready and loads it itself.
		this.status = STATUS_LOADFAILED;
		this.rg_seeFinish = STATUS_SEE_FAILED;
		RGSDKManager.rg_modEvent_WatchAdFinish(STATUS_SEE_FAILED, "AdLovin");
		
		if(this.callback!=null){
			this.callback.callBackFunc("SeeVdFailed");
		    this.callback = null; 
		}
		AdHelper.getInstance().setHasAdToShow(false);
	}

	@Override
	public void onAdDisplayed(MaxAd ad) {
		Log.d(Tag, "onAdDisplayed");
	}

	@Override
	public void onAdClicked(MaxAd ad) {
		Log.d(Tag, "onAdClicked");
	}

	@Override
	public void onAdHidden(MaxAd ad) {
		Log.d(Tag, "onAdHidden:" + rg_seeFinish);
		String result;
		// For example, onRewardedVideoCompleted gives "Complete" plus network tracking. Closing
		// before completion leaves STATUS_SEE and gives "DoCancal".
		if(rg_seeFinish == STATUS_SEE_SUCCESS){
			RGSDKManager.rg_modEvent_WatchAdFinish(0,"AdLovin");

			AdHelper.getInstance().trackNetWork();
			result = "Complete";
		}else if(rg_seeFinish == STATUS_SEE_FAILED){
			result = "SeeVdFailed";
			RGSDKManager.rg_modEvent_WatchAdFinish(STATUS_SEE_FAILED,"AdLovin");
		}else{
			result = "DoCancal";
			RGSDKManager.rg_modEvent_WatchAdFinish(STATUS_SEE_FAILED,"AdLovin");
		}
		if(this.callback!=null){
			this.callback.callBackFunc(result);
		    this.callback = null; 
		}
		
		// Loads the next ad at once so that a later request may find it ready.
		this.status = STATUS_LOADING;
		this.rewardedAd.loadAd();
		AdHelper.getInstance().setHasAdToShow(false);
	}

	@Override
	public void onRewardedVideoStarted(MaxAd ad) {
		Log.d(Tag, "onRewardedVideoStarted");
	}

	@Override
	public void onRewardedVideoCompleted(MaxAd ad) {
		Log.d(Tag, "onRewardedVideoCompleted");
		// The only place success is recorded; onUserRewarded changes no state.
		rg_seeFinish = STATUS_SEE_SUCCESS;
	}

	@Override
	public void onUserRewarded(MaxAd ad, MaxReward reward) {
		Log.d(Tag, "onUserRewarded");
	}
	
	/**
	 * These are two separate value sets. STATUS_SEE and STATUS_NONE are both 0, so compare each
	 * field only with its own constants.
	 */
	private final int STATUS_SEE = 0;
	private final int STATUS_SEE_FAILED = 1;
	private final int STATUS_SEE_SUCCESS = 2;
	private int rg_seeFinish = STATUS_SEE;
	private final int STATUS_NONE = 0;
	private final int STATUS_LOADING = 1;
	private final int STATUS_LOADED = 2;
	private final int STATUS_LOADFAILED = 3;
	private int status = STATUS_NONE;
}
