/* Stand-in for the customer-service chat SDK (it and its server can't be had here): finds the open chat screen. */
package com.miraro.chatbot.view;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.op.ChatMainFragment;

public class ChatServiceActivity {
    static volatile ChatMainActivity chatActivity;

    public static void setChatActivity(ChatMainActivity activity) {
        chatActivity = activity;
    }

    public static ChatMainActivity getChatActivity() {
        return chatActivity;
    }

    /** The stand-in opens the chat as an activity, never as a fragment. */
    public static ChatMainFragment getChatFragment() {
        return null;
    }
}
