/* Stand-in for Firebase Cloud Messaging (Firebase services are not rebuilt here): one token for the install. */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        try {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences("fcm", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                // Firebase gets tokens from its servers; this stub makes a random 32-hex-digit one
                // locally and reuses it afterwards.
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).commit();
            }
            return Task.forResult(token);
        } catch (IllegalStateException e) {
            return Task.forException(e);
        }
    }
}
