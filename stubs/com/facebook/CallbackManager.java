/*
 * Stand-in for the Facebook SDK's callback manager (sign-in services are not rebuilt here): hands
 * each screen result to the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Extra of a result intent that carries an error message. */
    public static final String EXTRA_ERROR = "error";

    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }

    /** Routes a result to onSuccess, onError (an error message in the result) or onCancel. */
    public static <T> void deliver(FacebookCallback<T> callback, int resultCode, Intent data, T success) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == android.app.Activity.RESULT_OK && success != null) {
            callback.onSuccess(success);
        } else {
            callback.onCancel();
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
