/*
 * Stand-in for the Facebook SDK's share dialog (sign-in services are not rebuilt here): opens the
 * share screen for a result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final int SHARE_REQUEST_CODE = 64207;

    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(SHARE_REQUEST_CODE,
                (resultCode, data) -> CallbackManager.deliver(callback, resultCode, data, new Sharer.Result()));
    }

    /**
     * The mode is ignored in this stub, while Facebook's ShareDialog uses it to choose how the
     * share opens.
     */
    public void show(ShareLinkContent content, Mode mode) {
        activity.startActivityForResult(new Intent(ACTION_SHARE)
                .putExtra("url", String.valueOf(content.getContentUrl())), SHARE_REQUEST_CODE);
    }
}
