/* Stand-in for the customer-service chat SDK (it and its server can't be had here): the chat as a fragment, never opened here. */
package com.miraro.chatbot.op;

import com.miraro.chatbot.model.ChatMsg;

import java.util.ArrayList;
import java.util.Map;

public class ChatMainFragment {
    public void refreshMsgListFromServr(Map<String, String> msg, ArrayList<ChatMsg> tags) {
    }
}
