// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging), a push
// messaging service; no support-library build of it is served. Nothing delivers messages: a
// subclass only gets the calls that are made on it directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
