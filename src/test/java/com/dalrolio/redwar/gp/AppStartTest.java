/*
 * Robolectric tests of starting the game. They cover what a start sets up, the device id and the
 * storage permission, the show and hide callbacks, the launch image, and the platform config that
 * ConfigHelper reads.
 */
package com.dalrolio.redwar.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.view.View;

import com.RGActivity.RGActivityHelper;
import com.cocos.helper.RGAndroidCocosHelper;
import com.util.GetDevice;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvatro.helper.AdHelper;
import com.velvatro.helper.ConfigHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchAndInitSdkStartTheHelpers() {
        AppActivity activity = GameHost.start();
        assertSame(activity, RGActivityHelper.getCurrentActivity());
        assertEquals(View.VISIBLE, activity.launchImage.getVisibility());
        // The phone-state permission request from onCreate shows up as the next started activity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // A first start logs both events.
        assertTrue(FirebaseAnalytics.events.containsAll(List.of("app_open {type=resume}", "Install {}")));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertTrue(notifications.getNotificationChannel("default_channel") != null);
        assertTrue(AdHelper.getInstance().getHasAdToShow());
        assertEquals("{\"channel\":\"googleplay\",\"region\":\"global\"}", ConfigHelper.getConfigJson());
        GameHost.start();
        // A second start in the same process must not log Install again.
        assertFalse(FirebaseAnalytics.events.contains("Install {}"));
    }

    @Test
    public void deviceIdIsKeptOnlyWithStoragePermission() {
        AppActivity activity = GameHost.start();
        RGAndroidCocosHelper.GetDeviceID();
        String first = GameHost.awaitScript("js_rgGetDeviceId");
        assertTrue(first, first.matches("window\\.cb\\.js_rgGetDeviceId\\(\"android\" ,\"[0-9a-f]{32}\",\"localDeviceId\"\\);"));
        // Without storage permission the old device id is not kept, so two calls differ.
        assertNotEquals(RGAndroidCocosHelper.GetOldDeviceID(), RGAndroidCocosHelper.GetOldDeviceID());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // MD5 of "null" followed by the MAC without colons, the value expected when no IMEI is
        // readable.
        String withoutImei = GetDevice.getMD5("null" + GetDevice.getLocalMac(activity).replace(":", ""), false);
        // Once phone state is granted the id must differ from that IMEI-less value.
        assertNotEquals(withoutImei, RGAndroidCocosHelper.GetOldDeviceID());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String kept = RGAndroidCocosHelper.GetOldDeviceID();
        // With storage permission the id is kept, so repeated calls agree.
        assertEquals(kept, RGAndroidCocosHelper.GetOldDeviceID());
        GameHost.scripts().clear();
        RGAndroidCocosHelper.GetDeviceID();
        // GetDeviceID must pass the same kept id to the script.
        assertTrue(GameHost.scripts().toString().contains("\"" + kept + "\""));
    }

    @Test
    public void showAndHideCallbacksFireOnlyOnceActivated() {
        GameHost.launch();
        RGAndroidCocosHelper.registerCallBack("cb");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.pause().resume();
        // Pausing and resuming before activation must send the script nothing.
        assertEquals(0, GameHost.scripts().size());

        RGAndroidCocosHelper.ActiveOnShow();
        RGAndroidCocosHelper.ActiveOnHide();
        controller.pause().resume();
        // After activation one pause and resume give exactly the hide call, then the show call.
        assertEquals("[window.cb.js_rgOnHideCallback();, window.cb.js_rgOnShowCallback();]", GameHost.scripts().toString());
    }

    @Test
    public void launchOverRemovesAndHideSplashHidesTheLaunchImage() {
        AppActivity activity = GameHost.start();
        View image = activity.launchImage;
        RGAndroidCocosHelper.hideSplash();
        assertEquals(View.GONE, image.getVisibility());
        RGAndroidCocosHelper.LaunchOver();
        // hideSplash only hides the image. LaunchOver detaches it and nulls the field.
        assertNull(image.getParent());
        assertNull(activity.launchImage);
    }

    @Test
    public void cachedPlatformJsonWinsOverTheAsset() throws Exception {
        AppActivity activity = GameHost.launch();
        // A platform.json in the external cache replaces the bundled one after init runs again.
        Files.write(new File(activity.getExternalCacheDir(), "platform.json").toPath(), "{\"channel\":\"cached\"}".getBytes());
        ConfigHelper.getInstance().init(activity);
        assertEquals("{\"channel\":\"cached\"}", ConfigHelper.getConfigJson());
    }
}
