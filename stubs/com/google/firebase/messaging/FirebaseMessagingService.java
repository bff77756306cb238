// Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging, whose
// dependencies do not resolve here): the app's service extends it; the platform's push delivery
// calls onMessageReceived and onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
