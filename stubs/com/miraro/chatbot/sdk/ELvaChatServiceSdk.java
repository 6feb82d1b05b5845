/* Stand-in for the customer-service chat SDK (it and its server can't be had here): opens the chat screen for a user. */
package com.miraro.chatbot.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.miraro.chatbot.ChatMainActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class ELvaChatServiceSdk {
    public static void showElva(String appKey, String userId, String userName, String userEmail,
                                HashMap<String, Object> customData) {
        Context context = ActivityThread.currentApplication();
        context.startActivity(new Intent(context, ChatMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ChatMainActivity.EXTRA_USER_ID, userId)
                .putExtra(ChatMainActivity.EXTRA_USER_NAME, userName)
                .putExtra(ChatMainActivity.EXTRA_USER_EMAIL, userEmail)
                .putExtra(ChatMainActivity.EXTRA_CUSTOM_DATA, new JSONObject(customData).toString()));
    }
}
