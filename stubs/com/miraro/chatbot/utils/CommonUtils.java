/* Stand-in for the customer-service chat SDK (it and its server can't be had here): string helpers. */
package com.miraro.chatbot.utils;

public class CommonUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
