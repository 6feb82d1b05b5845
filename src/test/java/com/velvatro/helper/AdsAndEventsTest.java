/*
 * Checks the game's ad, analytics and device-id calls through RGAndroidCocosHelper and the ad
 * helpers under Robolectric, with each test starting from GameHost.start. Ad tests make a request,
 * compare the scripts GameHost collected with the rewarded-video callback text, then idle so
 * queued answers arrive and check again. Event tests look for strings that FirebaseAnalytics and
 * AppsFlyerLib collected, each written as the event name followed by its parameters in braces.
 */
package com.velvatro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.cocos.helper.RGAndroidCocosHelper;
import com.dalrolio.redwar.gp.GameHost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsAndEventsTest {
    /**
     * Start of each callback script; a test appends the quoted status and ");".
     */
    private static final String RESULT = "window.cb.js_FreeVidewResultCallback(\"android\" ,";
    private AppActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
    }

    @Test
    public void maxVideoIsLoadingUntilLoadedThenCompletes() {
        RGAndroidCocosHelper.rg_seeAdVideoWithAdType("applovin");
        // Asking twice before loading ends still yields a single isLoading script, so a repeat
        // request while loading adds nothing.
        RGAndroidCocosHelper.rg_seeAdVideoWithAdType("applovin");
        assertEquals("[" + RESULT + "\"isLoading\");]", GameHost.scripts().toString());
        assertFalse(RGAndroidCocosHelper.getHasAdToShow());
        // Idling lets the load finish, which adds Complete as the second script and reports an ad
        // ready.
        GameHost.idle();
        assertEquals(RESULT + "\"Complete\");", GameHost.scripts().get(1));
        assertTrue(RGAndroidCocosHelper.getHasAdToShow());
        assertTrue(FirebaseAnalytics.events.containsAll(List.of("rgwatchad_needToSee {AdPlatform=AdLovin}",
                "rgwatchad_loadingFinish {AdPlatform=AdLovin}", "rgwatchad_watchFinish {AdPlatform=AdLovin, ret=0}")));
    }

    @Test
    public void adMobVideoIsLoadingUntilLoadedThenEachShownAdIsANewOne() {
        // Clearing the loaded AdMob ad and the ready flag makes the request start from nothing.
        AdMobLovinHelper.amRewardedAd = null;
        AdHelper.getInstance().setHasAdToShow(false);
        RGAndroidCocosHelper.rg_seeAdVideoWithAdType("googleAds");
        assertEquals("[" + RESULT + "\"isLoading\");]", GameHost.scripts().toString());
        GameHost.idle();
        assertTrue(RGAndroidCocosHelper.getHasAdToShow());
        RGAndroidCocosHelper.rg_seeAdVideoWithAdType("admob_only");
        GameHost.idle();
        assertEquals(RESULT + "\"Complete\");", GameHost.scripts().get(1));
        assertTrue(FirebaseAnalytics.events.contains("rgwatchad_watchFinish {AdPlatform=ADMob, ret=0}"));
        // A further show after idling adds a third Complete script, so a watched ad does not block
        // the next request.
        RGAndroidCocosHelper.rg_seeAdVideoWithAdType("admob_only");
        GameHost.idle();
        assertEquals(RESULT + "\"Complete\");", GameHost.scripts().get(2));
    }

    @Test
    public void maxOutcomesAnswerEachRequestOnce() {
        List<Object> results = new ArrayList<>();
        // A fresh helper answers isLoading at once, before any idle.
        new AdLovinHelper().rg_doAdPlayer(objects -> results.add(objects[0]));
        assertEquals(List.of("isLoading"), results);

        AdLovinHelper max = AdLovinHelper.getInstance();
        max.rg_doAdPlayer(objects -> results.add(objects[0]));
        // A load failure answers SeeVdFailed after idling, and the earlier request is not answered
        // again, so the list grows by one.
        max.onAdLoadFailed("unit", -1);
        GameHost.idle();
        assertEquals(List.of("isLoading", "SeeVdFailed"), results);

        max.rg_doAdPlayer(objects -> results.add(objects[0]));
        // Hiding the ad answers DoCancal to the third request only.
        max.onAdHidden(() -> "unit");
        GameHost.idle();
        assertEquals(List.of("isLoading", "SeeVdFailed", "DoCancal"), results);
    }

    @Test
    public void eventsReachAnalyticsWithTheirParameters() {
        RGAndroidCocosHelper.PostSDKEvent("e1");
        RGAndroidCocosHelper.PostValuedSDKEvent("e2", "7");
        RGAndroidCocosHelper.SyncGameData("u9", "", "");
        RGAndroidCocosHelper.UserLogout();
        // Setting up and pausing another activity produces the app_open and app_close events
        // checked below.
        Robolectric.buildActivity(AppActivity.class).setup().pause();
        assertTrue(FirebaseAnalytics.events.containsAll(List.of("e1 {value=0}", "e2 {value=7}",
                "user_register {uid=u9}", "user_logout {}", "app_open {type=resume}", "app_close {type=pause}")));
        RGAndroidCocosHelper.PostLVUPEvent(5);
        // Level 5 gives four AppsFlyer events; e1 is the event posted above, recorded with
        // AppsFlyer's content parameters.
        assertTrue(AppsFlyerLib.events.containsAll(List.of("Level5 {}", "af_level_achieved_all {af_level=5}",
                "af_level_achieved_5 {}", "e1 {af_content_id=Common, af_success=true}")));
    }

    @Test
    public void customEventTakesLiteralSeparatorsAndEveryPiece() {
        // Pieces are split at ^|^ and key from value at `|`, both literally: a trailing separator
        // adds no piece, a lone | and .* stay as text, and an empty string gives no parameters.
        RGAndroidCocosHelper.rg_postCustomEvent("c1", "a`|`1^|^b`|`2^|^");
        RGAndroidCocosHelper.rg_postCustomEvent("c2", "x^|^a|b`|`1.*^|^c`|`3");
        RGAndroidCocosHelper.rg_postCustomEvent("c3", "");
        assertTrue(FirebaseAnalytics.events.containsAll(List.of("c1 {a=1, b=2}", "c2 {a|b=1.*, c=3}", "c3 {}")));
    }

    @Test
    public void idsAndPushTokenAreTheInstallsOwn() throws Exception {
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        assertNotNull(RGAndroidCocosHelper.GetAppPushToken());
        assertEquals(token.getResult(), RGAndroidCocosHelper.GetAppPushToken());
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // The advertising id may arrive later, so the test polls every 10 ms for up to 5 seconds
        // before comparing.
        long end = System.currentTimeMillis() + 5000;
        while (RGAndroidCocosHelper.GetGaid().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(adId, RGAndroidCocosHelper.GetGaid());
        assertEquals(adId, RGAndroidCocosHelper.GetGpsAdid());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), RGAndroidCocosHelper.GetAppsflyerDeviceId());
    }
}
