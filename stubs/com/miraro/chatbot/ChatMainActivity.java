/*
 * Stand-in for the customer-service chat SDK (it and its server can't be had here): the chat screen
 * for one user, with its messages; it prints each message it is given to show.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.os.Bundle;

import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatMainActivity extends Activity {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_USER_EMAIL = "userEmail";
    public static final String EXTRA_CUSTOM_DATA = "customData";

    public final List<Map<String, String>> msgList = new ArrayList<>();
    /** The tags that came with the last message. */
    public volatile List<ChatMsg> lastTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_USER_NAME));
        ChatServiceActivity.setChatActivity(this);
    }

    @Override
    protected void onDestroy() {
        ChatServiceActivity.setChatActivity(null);
        super.onDestroy();
    }

    public void refreshMsgListFromServr(Map<String, String> msg, ArrayList<ChatMsg> tags) {
        System.out.println("chat screen: " + msg.get("msg") + (msg.containsKey("tagName") ? " [" + msg.get("tagName") + "]" : ""));
        synchronized (msgList) {
            lastTags = tags;
            msgList.add(msg);
        }
    }
}
