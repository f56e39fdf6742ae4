package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data layer the jobs rest on: put then read back by URI, listeners told, messages delivered. */
@RunWith(RobolectricTestRunner.class)
public class WearableDataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void putIsStoredByNodeAndPathAndTold() {
        List<Uri> changed = new ArrayList<>();
        Wearable.getDataClient(context).addListener(events -> {
            for (DataEvent event : events) {
                changed.add(event.getDataItem().getUri());
            }
            events.release();
        });

        Task<DataItem> put = CommUtils.putDataMapPathMessageNew(context, "ACCENT_COLOR", 7, "/watch_face_config/Analog", true);
        shadowOf(Looper.getMainLooper()).idle();

        String nodeId = Wearable.getNodeClient(context).getLocalNode().getResult().getId();
        Uri uri = Uri.parse("wear://" + nodeId + "/watch_face_config/Analog");
        assertEquals(uri, put.getResult().getUri());
        DataItem stored = Wearable.getDataClient(context).getDataItem(uri).getResult();
        assertEquals(7, DataMapItem.fromDataItem(stored).getDataMap().getInt("ACCENT_COLOR"));
        assertEquals(Collections.singletonList(uri), changed);
    }

    @Test
    public void messageReachesListenerServiceAndListenersUntilPeerIsTakenAway() throws Exception {
        ComponentName service = new ComponentName(context, RecordingService.class);
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        IntentFilter filter = new IntentFilter("com.google.android.gms.wearable.MESSAGE_RECEIVED");
        filter.addDataScheme("wear");
        filter.addDataAuthority("*", null);
        filter.addDataPath("/watch_face_config/Analog", 1 /* PatternMatcher.PATTERN_PREFIX */);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service, filter);
        List<String> paths = new ArrayList<>();
        Wearable.getMessageClient(context).addListener(event -> paths.add(event.getPath()));
        String capability = context.getString(R.string.handheld_capability_to_change_config);

        Node peer = Wearable.getNodeClient(context).getConnectedNodes().getResult().get(0);
        assertEquals(Collections.singleton(peer),
                Wearable.getCapabilityClient(context).getCapability(capability, CapabilityClient.FILTER_REACHABLE).getResult().getNodes());
        // a path the app's own listener service (also told) leaves alone
        Wearable.getMessageClient(context).sendMessage(peer.getId(), "/watch_face_config/Analog/ping", new byte[0]);
        WearableDataLayer.awaitListenerService(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("/watch_face_config/Analog/ping"), paths);
        assertEquals("/watch_face_config/Analog/ping", RecordingService.sPath);
        assertNotEquals(Looper.getMainLooper().getThread(), RecordingService.sThread);

        WearableDataLayer.setPeerConnected(context, false);
        assertTrue(Wearable.getNodeClient(context).getConnectedNodes().getResult().isEmpty());
        assertTrue(Wearable.getCapabilityClient(context).getCapability(capability, CapabilityClient.FILTER_REACHABLE).getResult().getNodes().isEmpty());
        assertFalse(Wearable.getMessageClient(context).sendMessage(peer.getId(), "/watch_face_config/Analog/ping", new byte[0]).isSuccessful());
    }

    public static class RecordingService extends WearableListenerService {
        static volatile String sPath;
        static volatile Thread sThread;

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            sPath = messageEvent.getPath();
            sThread = Thread.currentThread();
        }
    }
}
