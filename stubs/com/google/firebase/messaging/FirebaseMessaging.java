// Stand-in for Firebase's FirebaseMessaging (no push service here): a plain stand-in.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
    }

    public void subscribeToTopic(String topic) {
    }
}
