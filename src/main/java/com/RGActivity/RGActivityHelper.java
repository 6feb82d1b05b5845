package com.RGActivity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.javascript.AppActivity;

/**
 * Gives the helpers the running game activity and keeps the show/hide switches that the script
 * turns on with ActiveOnShow and ActiveOnHide.
 */
public class RGActivityHelper {
    /**
     * Both switches start false, so a pause or resume sends the script nothing until it calls
     * ActiveOnShow or ActiveOnHide.
     */
    public static boolean onShowActive = false;
    public static boolean onHideActive = false;

    public static Context getContext() {
        return getCurrentActivity();
    }

    public static AppActivity getCurrentActivity() {
        return AppActivity.getInstance();
    }

    public static void fixClient() {
    }

    /**
     * Takes the launch image off the game view for good.
     */
    public static void removeImgView() {
        final AppActivity activity = getCurrentActivity();
        // View changes have to run on the UI thread, so the removal is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View launchImage = activity.launchImage;
                // With no image, or an image already detached, a repeat call has nothing to
                // remove.
                if (launchImage != null && launchImage.getParent() != null) {
                    ((ViewGroup) launchImage.getParent()).removeView(launchImage);
                }
                // The field is cleared even when nothing was removed, so a later hideSplash finds
                // null and does nothing.
                activity.launchImage = null;
            }
        });
    }

    /**
     * Hides the launch image, leaving it in place.
     */
    public static void hideSplash() {
        final AppActivity activity = getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.launchImage != null) {
                    activity.launchImage.setVisibility(View.GONE);
                }
            }
        });
    }
}
