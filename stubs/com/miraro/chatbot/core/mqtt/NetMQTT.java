/* Stand-in for the customer-service chat SDK (it and its server can't be had here): the chat connection's switch for automatic replies. */
package com.miraro.chatbot.core.mqtt;

public class NetMQTT {
    public static volatile boolean isAutoSendMsg = false;
}
