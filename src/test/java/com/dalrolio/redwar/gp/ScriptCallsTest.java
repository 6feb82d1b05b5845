/*
 * Tests calls the script makes to RGAndroidCocosHelper for device and app facts, emulator checks,
 * deep links, social and store pages, vibration, the clipboard and head-picture re-upload. Each
 * test prepares Robolectric shadows, such as system services, Build fields, installed packages or
 * permissions, and then reads what the helper returns or what it started. The answers are read
 * right after each call, without draining the looper.
 */
package com.dalrolio.redwar.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cocos.helper.RGAndroidCocosHelper;
import com.cocos.helper.RGCocosCallbackHelper;

import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScriptCallsTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
    }

    private static NetworkInfo network(int type) {
        // Builds a connected network of the given type for ConnectivityManager to report as
        // active.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        assertEquals("2.6.2", RGAndroidCocosHelper.GetVersionName());
        // GetReleaseState is expected to be true until the app's flags include FLAG_DEBUGGABLE.
        assertTrue(RGAndroidCocosHelper.GetReleaseState());
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(RGAndroidCocosHelper.GetReleaseState());

        Locale.setDefault(Locale.JAPAN);
        LocaleList.setDefault(new LocaleList(Locale.JAPAN));
        // Both the default Locale and LocaleList are set, so either source gives JP.
        assertEquals("JP", RGAndroidCocosHelper.GetDeviceCountry());
        assertEquals("ja-JP", RGAndroidCocosHelper.GetDeviceLanguage());
        assertEquals("JP", RGAndroidCocosHelper.getSafeCountry());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        // Once the SIM reports a country it is preferred over the locale and upper-cased, "fr"
        // giving "FR".
        assertEquals("FR", RGAndroidCocosHelper.getSafeCountry());

        JSONObject build = new JSONObject(RGAndroidCocosHelper.GetBuildInfo());
        // The build info JSON is expected to have exactly 16 keys, with model and time copied from
        // Build.
        assertEquals(16, build.length());
        assertEquals(Build.MODEL, build.getString("model"));
        assertEquals(Build.TIME, build.getLong("time"));

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // Wi-Fi is reported as 1 and a mobile network as 0.
        assertEquals(1, RGAndroidCocosHelper.GetNetworkState());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals(0, RGAndroidCocosHelper.GetNetworkState());

        assertFalse(RGAndroidCocosHelper.HasLightSensorManager());
        // Adding a light sensor to the sensor manager flips the check.
        shadowOf(activity.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertTrue(RGAndroidCocosHelper.HasLightSensorManager());

        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid2");
        assertEquals("aid2", RGAndroidCocosHelper.GetAndroidId());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("imei1");
        // Without READ_PHONE_STATE the IMEI is empty even though the telephony service has one.
        assertEquals("", RGAndroidCocosHelper.GetImei());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("imei1", RGAndroidCocosHelper.GetImei());
        // Either empty or six colon-separated pairs of upper-case hex digits.
        assertTrue(RGAndroidCocosHelper.getMacAdress().matches("([0-9A-F]{2}(:[0-9A-F]{2}){5})?"));
    }

    @Test
    public void emulatorsAndDevicesWithoutDialerAreIllegal() {
        // A phone-like fingerprint, model, brand, device, product and carrier are set, with the
        // serial unknown.
        ShadowBuild.setFingerprint("google/oriole/oriole:15/AP4A/1:user/release-keys");
        ShadowBuild.setModel("Pixel 6");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("oriole");
        ShadowBuild.setProduct("oriole");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        // These still count as illegal while nothing can handle the dial intent.
        assertTrue(RGAndroidCocosHelper.HasIllegalDeviceFeature());
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        // Once a dialer resolves ACTION_DIAL for this tel URI the device passes, until an emulator
        // model name makes it illegal again.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:112113")), dialer);
        assertFalse(RGAndroidCocosHelper.HasIllegalDeviceFeature());
        ShadowBuild.setModel("Android SDK built for x86");
        assertTrue(RGAndroidCocosHelper.HasIllegalDeviceFeature());
    }

    @Test
    public void deepLinkIsTheLaunchingIntentsData() {
        // A second activity is launched with a VIEW intent whose data is reported as the deep
        // link.
        ActivityController<AppActivity> launched = Robolectric.buildActivity(AppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite?code=1"))).setup();
        assertEquals("game://invite?code=1", RGAndroidCocosHelper.GetDeepLinkData());
        // A new intent delivered later replaces the reported deep link.
        launched.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://gift")));
        assertEquals("game://gift", RGAndroidCocosHelper.GetDeepLinkData());
    }

    @Test
    public void socialPagesOpenOnlyInstalledAppsAndTheStoreOpensTheMarket() {
        // Screens started during launch are cleared so the null check below sees only these calls.
        shadowOf(activity).clearNextStartedActivities();
        // Neither app is installed yet, so both calls return false and start nothing.
        assertFalse(RGAndroidCocosHelper.OpenSocialPage("facebook"));
        assertFalse(RGAndroidCocosHelper.OpenSocialPageWithLag("twitter", "jp"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (String app : new String[] {"com.facebook.katana", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertTrue(RGAndroidCocosHelper.isAppInstalled("com.twitter.android"));
        assertTrue(RGAndroidCocosHelper.OpenSocialPage("facebook"));
        assertEquals("fb://page/100000000000001", shadowOf(activity).getNextStartedActivity().getDataString());
        // The "jp" language picks a different Facebook page from the default one.
        assertTrue(RGAndroidCocosHelper.OpenSocialPageWithLag("facebook", "jp"));
        assertEquals("fb://page/100000000000002", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(RGAndroidCocosHelper.OpenSocialPageWithLag("twitter", "en"));
        assertEquals("twitter://user?screen_name=ExampleGameJapan", shadowOf(activity).getNextStartedActivity().getDataString());
        RGAndroidCocosHelper.OpenStorePage();
        // The store page is opened through a market URI naming the app's package.
        assertEquals("market://details?id=com.dalrolio.redwar.gp", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void vibrateAndCopyToPasteboard() {
        RGAndroidCocosHelper.vibrate(300);
        // The vibration length in milliseconds is passed through unchanged.
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        RGAndroidCocosHelper.CopyTopasteboard("some text");
        // The text becomes the first item of the primary clip.
        assertEquals("some text", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void savedHeadPictureIsReuploadedOnceAfterUserInfo() {
        // Recording a saved head path makes the next UploadUserInfo ask for its re-upload, once
        // only.
        RGCocosCallbackHelper.savedLocalHeadPathCallBack("/sdcard/head.png", "https://x/head.png");
        GameHost.scripts().clear();
        RGAndroidCocosHelper.UploadUserInfo("p1", "Ann", "s1", "icon", 3, "100", 0, "{}");
        RGAndroidCocosHelper.UploadUserInfo("p1", "Ann", "s1", "icon", 3, "100", 0, "{}");
        assertEquals("[window.cb.js_reUploadHeadPic('/sdcard/head.png');]", GameHost.scripts().toString());

        RGCocosCallbackHelper.savedLocalHeadPathCallBack("/sdcard/head.png", "https://x/head.png");
        // clearHeadCache drops the recorded path, so no re-upload script follows.
        RGAndroidCocosHelper.clearHeadCache();
        GameHost.scripts().clear();
        RGAndroidCocosHelper.UploadUserInfo("p1", "Ann", "s1", "icon", 3, "100", 0, "{}");
        assertEquals(0, GameHost.scripts().size());
    }
}
