package com.prilanix.watch.face.ksana.listenerServices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WorkerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
