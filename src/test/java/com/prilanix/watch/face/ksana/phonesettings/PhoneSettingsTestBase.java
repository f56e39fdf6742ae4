package com.prilanix.watch.face.ksana.phonesettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The phone settings screens against the watch half of the same in-process data layer. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneSettingsTestBase {

    protected Context context;
    protected String nodeId;

    @Before
    public void setUpWatch() {
        context = RuntimeEnvironment.getApplication();
        nodeId = Wearable.getNodeClient(context).getLocalNode().getResult().getId();
    }

    /** The watch writes its config item (every key at its default), as its listener does on request_config. */
    protected void watchWritesConfig() {
        DataMap config = new DataMap();
        ConfigUtils.setDefaultValuesForMissingConfigKeys(config, context);
        PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config/Analog" + nodeId);
        request.getDataMap().putAll(config);
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest());
        idle();
    }

    /** Opens the screen as the main screen does: with the chosen watch's node id. */
    protected <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(context, screen)
                .putExtra("android.support.wearable.watchface.extra.PEER_ID", nodeId);
        return open(screen, intent);
    }

    /** Opens the screen with extras but no peer id: it falls back to the connected watch. */
    protected <T extends Activity> T openWithoutPeerId(Class<T> screen) {
        return open(screen, new Intent(context, screen).putExtra("unrelated", 1));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The watch's config item as it is now stored (null when there is none). */
    protected DataItem watchConfigItem() {
        Uri uri = new Uri.Builder().scheme("wear").authority(nodeId)
                .path("/watch_face_config/Analog" + nodeId).build();
        Task<DataItem> task = Wearable.getDataClient(context).getDataItem(uri);
        idle();
        return task.getResult();
    }

    protected DataMap watchConfig() {
        return DataMapItem.fromDataItem(watchConfigItem()).getDataMap();
    }

    protected void assertUpdatedToast() {
        idle();
        assertEquals(context.getString(R.string.phrase_settings_updated), ShadowToast.getTextOfLatestToast());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
