/*
 * Stand-in for the customer-service chat SDK (it and its server can't be had here): with no server to ask for the link's
 * details, it hands the message straight on to the open chat screen.
 */
package com.miraro.chatbot.core.http;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.ArrayList;
import java.util.Map;

public class GetSSIInfoTask implements Runnable {
    private final Map<String, String> msg;

    public GetSSIInfoTask(Map<String, String> msg) {
        this.msg = msg;
    }

    @Override
    public void run() {
        ChatMainActivity activity = ChatServiceActivity.getChatActivity();
        if (activity != null) {
            activity.refreshMsgListFromServr(msg, new ArrayList<ChatMsg>());
        }
    }
}
