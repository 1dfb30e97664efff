// Stand-in for Firebase Unity's MessageForwardingService (not on Maven Central): it takes a message intent
// (action com.google.android.c2dm.intent.RECEIVE) and hands its data and extras on to the game, here by logging them
// with tag "FirebaseMessaging".
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {
    private static final String ACTION_REMOTE_INTENT = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_REMOTE_INTENT.equals(intent.getAction())) {
            StringBuilder message = new StringBuilder("message data=").append(intent.getData());
            Bundle extras = intent.getExtras();
            if (extras != null)
                for (String key : extras.keySet())
                    message.append(' ').append(key).append('=').append(extras.get(key));
            Log.i("FirebaseMessaging", message.toString());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
