/* Stand-in for Firebase's remote message (Firebase services are not rebuilt here). */
package com.google.firebase.messaging;

public class RemoteMessage {
    public static class Notification {
    }
}
