// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service (no Firebase
// servers or component registration here); a message reaches the app by a call to onMessageReceived.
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
