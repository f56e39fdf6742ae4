package com.prilanix.watch.face.ksana.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableDataLayer;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivity;
import com.prilanix.watch.face.ksana.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests that go through the phone's main screen: the watch system starts the
 * chosen watch face (which writes the watch's status item), the launcher starts the main screen.
 */
public final class MainScreenHost {

    private MainScreenHost() {
    }

    /** Starts the watch face service and waits until its status thread has written the status item. */
    public static ServiceController<WearableWatchFaceService> startWatchFace(Context context) throws Exception {
        ServiceController<WearableWatchFaceService> watchFace = Robolectric.buildService(WearableWatchFaceService.class).create();
        String nodeId = Wearable.getNodeClient(context).getLocalNode().getResult().getId();
        Uri status = Uri.parse("wear://" + nodeId + "/watch_face_config/Analog/wearable_status" + nodeId);
        for (int i = 0; i < 200 && Wearable.getDataClient(context).getDataItem(status).getResult() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return watchFace;
    }

    /** Starts the main screen and lets it choose the watch and read its status and config. */
    public static CompanionMainConfigActivity startMainScreen(Context context) throws Exception {
        CompanionMainConfigActivity main = Robolectric.buildActivity(CompanionMainConfigActivity.class,
                new Intent(context, CompanionMainConfigActivity.class)).setup().get();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WearableDataLayer.awaitListenerService(context);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Presses the main screen's entry with this label and returns what it started. */
    public static Intent pressEntry(CompanionMainConfigActivity main, int label) {
        ViewGroup entries = main.findViewById(R.id.companion_main_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((Button) entries.getChildAt(i)).getText().toString().equals(main.getString(label))) {
                entries.getChildAt(i).performClick();
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }
}
