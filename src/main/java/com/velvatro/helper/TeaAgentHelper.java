/*
 * Declares static hooks for init, pause, resume, register and purchase reporting; each has an
 * empty body, so calling any of them does nothing.
 */
package com.velvatro.helper;

public class TeaAgentHelper {
    private static final int toutiaoSDKAppid = 0; // Toutiao SDK app id

    public static void do_teaAgentInit() {
    }

    public static void do_toutiaoOnPause() {
    }

    public static void do_toutiaoOnRegister(String str) {
    }

    public static void do_toutiaoOnResume() {
    }

    public static void rg_reaagent_Purchase(String payPrice, String payExchangeId, String payCurrency,
                                            String quantity, String orderId, String paymentEnv) {
    }

}
