/*
 * Stand-in for AppLovin MAX's rewarded ad (ad services are not rebuilt here): a load ends on the
 * main looper with an ad; showing a loaded ad plays through to the reward and closes.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    /** Error code of a show without a loaded ad. */
    public static final int AD_NOT_READY = -24;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(final String adUnitId) {
        ad = () -> adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * A load here always succeeds, unlike AppLovin MAX, where a load can end in onAdLoadFailed.
     */
    public void loadAd() {
        main.post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    public void showAd() {
        main.post(() -> {
            if (!ready) {
                listener.onAdDisplayFailed(ad, AD_NOT_READY);
                return;
            }
            ready = false;
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, () -> 1);
            listener.onAdHidden(ad);
        });
    }
}
