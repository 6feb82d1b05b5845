/* Stand-in for the customer-service chat SDK (it and its server can't be had here): an answer of the chat server, parsed from its JSON. */
package com.miraro.chatbot.core.mqtt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ResponseData {
    private final JSONObject json;
    private final String originalData;

    public ResponseData(String originalData) throws JSONException {
        this(new JSONObject(originalData), originalData);
    }

    private ResponseData(JSONObject json, String originalData) {
        this.json = json;
        this.originalData = originalData;
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    public ResponseData getJsonObject(String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new ResponseData(value, value.toString());
    }

    public List<ResponseData> getJsonArray(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<ResponseData> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            items.add(item == null ? null : new ResponseData(item, item.toString()));
        }
        return items;
    }

    public String getUtfString(String key) {
        return json.has(key) ? json.optString(key) : null;
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public String getOriginalData() {
        return originalData;
    }
}
