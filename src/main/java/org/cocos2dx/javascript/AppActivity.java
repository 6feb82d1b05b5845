/*
 * The launcher activity of the Cocos game. onCreate covers the game with a full-screen launch
 * image, starts the SDK manager and config, asks for the phone-state permission and records any
 * deep link. Every lifecycle, intent, result and permission callback is passed on to RGSDKManager.
 * Resume and pause also send the show and hide callbacks to the script. initSDK starts the
 * platform, push and ad helpers later, when the script calls it. The static getters give the
 * script device values.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cocos.helper.RGAndroidCocosHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.dalrolio.redwar.gp.R;
import com.util.GetDevice;
import com.velvatro.helper.AdHelper;
import com.velvatro.helper.ConfigHelper;
import com.velvatro.helper.PayHelper;
import com.velvatro.helper.PlatformHelper;
import com.velvatro.helper.PushHelper;
import com.velvatro.helper.StatisticsHelper;
import com.velvatro.sdkManager.RGSDKManager;
import com.velvatro.utils.CommonUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: hands its lifecycle to RGSDKManager and starts the helpers.
 */
public class AppActivity extends Cocos2dxActivity {

    /** Laid over the game at start until the script calls LaunchOver or hideSplash. */
    public ImageView launchImage;

    public static AppActivity getInstance() {
        // Casts the context that Cocos2dxActivity returns; the helpers reach the activity through
        // this.
        return (AppActivity) getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second launch into an existing task only brings the running game forward.
        if (RGSDKManager.rg_needCheckIsTaskRoot() && !isTaskRoot()) {
            // Returning here skips everything below. This duplicate instance gets no launch image,
            // no SDK onCreate hook and no deep-link read.
            finish();
            return;
        }
        // addContentView lays the image over the game view, and FIT_XY stretches it to fill the
        // screen whatever its aspect ratio.
        launchImage = new ImageView(this);
        launchImage.setImageResource(R.drawable.launch_image);
        launchImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addContentView(launchImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        RGSDKManager.rg_onCreate(savedInstanceState);
        ConfigHelper.getInstance().init(this);
        CommonUtil.requirePhoneStatePermission();
        // Reads the link that started the app; onNewIntent reads later links the same way.
        readDeepLink(getIntent());
    }

    private static void readDeepLink(Intent intent) {
        // A launch without data leaves any earlier link in place instead of clearing it.
        if (intent != null && intent.getDataString() != null) {
            RGAndroidCocosHelper.DeepLink = intent.getDataString();
        }
    }

    /** Called by the script through RGAndroidCocosHelper.initSDK once the game is up. */
    public void initSDK() {
        PlatformHelper.getInstance().initPlatformApi();
        PushHelper.getInstance().initPushService(this);
        AdHelper.rg_onEnterGame();
    }

    public static String getMacAdress() {
        return GetDevice.getLocalMac(getContext());
    }

    public static String getImei() {
        try {
            return GetDevice.getIMEIStatus(getContext());
        } catch (Exception e) {
            return "";
        }
    }

    public static String GetAdid() {
        return StatisticsHelper.GoogleAID;
    }

    @Override
    protected void onStart() {
        super.onStart();
        RGSDKManager.rg_onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RGSDKManager.rg_onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RGSDKManager.rg_onResume();
        // Runs on every resume, paired with OnHideCallback in onPause.
        RGCocosCallbackHelper.OnShowCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RGSDKManager.rg_onPause();
        RGCocosCallbackHelper.OnHideCallback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RGSDKManager.rg_onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RGSDKManager.rg_onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The link is stored before the SDK manager sees the intent.
        readDeepLink(intent);
        RGSDKManager.rg_onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three handlers in this order; each decides for itself whether
        // the request code is its own.
        RGSDKManager.rg_onActivityResult(requestCode, resultCode, data);
        PlatformHelper.getInstance().onActivityResultPlatform(requestCode, resultCode, data);
        PayHelper.rg_onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RGSDKManager.rg_onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RGSDKManager.rg_onConfigurationChanged(newConfig);
    }
}
