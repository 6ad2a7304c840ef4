// Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging). It is
// a plain Service: the host delivers a message by calling onMessageReceived and a new
// registration token by calling onNewToken.

package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
