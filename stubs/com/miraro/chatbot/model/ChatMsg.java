/* Stand-in for the customer-service chat SDK (it and its server can't be had here): a chat message's tag. */
package com.miraro.chatbot.model;

public class ChatMsg {
    private String tagName;
    private int tagId;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }
}
