/* Stand-in for the customer-service chat SDK (it and its server can't be had here): a command to the chat server. */
package com.miraro.chatbot.net;

import com.miraro.chatbot.core.mqtt.ResponseData;

import java.util.Map;

public abstract class AbstractMsgCommand {
    protected Map<String, Object> param;
    protected String commandName;

    public abstract void handleResponse(ResponseData data);
}
