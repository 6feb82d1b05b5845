/*
 * Puts the app into a fresh, known state before each test and then starts AppActivity through
 * Robolectric, so tests in one JVM do not see each other's singletons, accounts, store contents or
 * logged events. launch() must run before initSdk(), which plays the script's part by registering
 * the callback object "cb" and calling initSDK, then drains the main looper and throws away the
 * scripts produced during start-up. Tests read what the game posts back to JavaScript through
 * scripts(), or wait for one script with awaitScript(), which polls that shared list.
 */
package com.dalrolio.redwar.gp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.appsflyer.AppsFlyerLib;
import com.cocos.helper.RGAndroidCocosHelper;
import com.facebook.Profile;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as the host and the script do, with the helpers' process state cleared. */
public final class GameHost {
    /**
     * Pairs of class name and static field that launch() sets to null; classes are looked up by
     * name, so a pair whose class cannot be found ends the launch with an AssertionError.
     */
    private static final String[][] STATICS = {
            {"com.velvatro.helper.PayHelper", "_instance"}, {"com.velvatro.helper.PlatformHelper", "_instance"},
            {"com.velvatro.helper.AdHelper", "_instance"}, {"com.velvatro.helper.AdLovinHelper", "_instance"},
            {"com.velvatro.helper.AdMobLovinHelper", "_instance"}, {"com.velvatro.helper.AdMobLovinHelper", "amRewardedAd"},
            {"com.velvatro.helper.AdMobLovinHelper", "AMCallbackFunc"}, {"com.velvatro.helper.PushHelper", "_instance"},
            {"com.velvatro.helper.PushHelper", "manager"}, {"com.velvatro.billing.GoogleBillingUtil", "instance"},
            {"com.google.android.gms.auth.api.signin.GoogleSignIn", "signedIn"},
            {"com.cocos.helper.RGAndroidCocosHelper", "myVibrator"}};

    private GameHost() {
    }

    /** Launches AppActivity; the script registers its callback "cb" and calls initSDK. */
    public static AppActivity start() {
        AppActivity activity = launch();
        initSdk();
        return activity;
    }

    public static void initSdk() {
        RGAndroidCocosHelper.registerCallBack("cb");
        RGAndroidCocosHelper.initSDK();
        // Runs the work initSDK posted to the main looper before the scripts it produced are
        // discarded on the next line.
        idle();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    public static AppActivity launch() {
        try {
            for (String[] field : STATICS) {
                ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Reset to an empty string rather than null because LoginTest waits on
        // GoogleAID.isEmpty().
        ReflectionHelpers.setStaticField(com.velvatro.helper.StatisticsHelper.class, "GoogleAID", "");
        com.RGActivity.RGActivityHelper.onShowActive = false;
        com.RGActivity.RGActivityHelper.onHideActive = false;
        Profile.setCurrentProfile(null);
        PlayStore.clear();
        FirebaseAnalytics.events.clear();
        AppsFlyerLib.events.clear();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // setup() takes the activity through create, start and resume, so it is ready for script
        // calls when returned.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts handed to the engine so far; clear() forgets them. */
    public static List<String> scripts() {
        return Cocos2dxJavascriptJavaBridge.scripts;
    }

    /** The first script handed to the engine that holds part, waiting up to 5 s for it. */
    public static String awaitScript(String part) {
        long end = System.currentTimeMillis() + 5000;
        do {
            idle();
            List<String> scripts;
            // The copy is taken while holding the list's monitor and the scan runs on the copy, so
            // scripts appended meanwhile do not disturb the loop.
            synchronized (scripts()) {
                scripts = new ArrayList<>(scripts());
            }
            for (String script : scripts) {
                if (script.contains(part)) {
                    return script;
                }
            }
            try {
                // With a 20 ms pause and a 5000 ms deadline, at most about 250 passes run before
                // the test fails.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        fail("no script with " + part + " in " + scripts());
        // Not reached, since fail() throws; it only satisfies the method's return type.
        return null;
    }
}
