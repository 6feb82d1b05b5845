/*
 * Stand-in for the Facebook SDK's login manager (sign-in services are not rebuilt here): opens the
 * login screen for a result; an OK result carries the user id, token and name as extras.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_NAME = "name";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            LoginResult result = null;
            if (data != null && data.getStringExtra(EXTRA_USER_ID) != null) {
                Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_NAME)));
                result = new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID)));
            }
            CallbackManager.deliver(callback, resultCode, data, result);
        });
    }

    /**
     * Here only the current profile is cleared; the Facebook SDK's logOut also clears the current
     * access token.
     */
    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // This stub only starts an activity for a plain action intent, while the Facebook SDK runs
        // its own login flow.
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), LOGIN_REQUEST_CODE);
    }
}
