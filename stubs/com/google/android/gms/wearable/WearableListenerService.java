// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.WearableListenerService:
// the manifest service that receives messages. The in-process data layer (WearableDataLayer) creates it
// once on the first message (onCreate), then calls onMessageReceived on its background thread.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    /** Gives the service its context, as the system does before onCreate. */
    final void attach(Context base) {
        attachBaseContext(base);
    }
}
