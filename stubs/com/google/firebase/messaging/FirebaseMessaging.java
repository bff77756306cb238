// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, whose dependencies
// do not resolve here): the device's token is made once and kept; no message is delivered.
package com.google.firebase.messaging;

import java.util.UUID;

public final class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final String token = "fcm-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
