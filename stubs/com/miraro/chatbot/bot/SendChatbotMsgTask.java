/* Stand-in for the customer-service chat SDK (it and its server can't be had here): hands the server's answer to the chatbot, here the log. */
package com.miraro.chatbot.bot;

import android.util.Log;

public class SendChatbotMsgTask implements Runnable {
    private final String data;

    public SendChatbotMsgTask(String data) {
        this.data = data;
    }

    @Override
    public void run() {
        Log.d("SendChatbotMsgTask", data);
    }
}
