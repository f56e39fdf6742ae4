package com.prilanix.watch.face.ksana.phonetop;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableDataLayer;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.TopContentAreaConfigActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch (this app's own node, its own peer) has written its config item and its installed-apps
 * item, as it does when the phone sends request_config; the phone screens are then started with
 * the watch's node id, as the main screen starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTopTestBase {

    static final String PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    Application ctx;
    String nodeId;

    @Before
    public void watchWritesItsConfigAndApps() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Three launcher apps on the watch besides this app (labels sort them: Alpha, Bravo, Charlie).
        for (String name : new String[]{"Charlie", "Alpha", "Bravo"}) {
            ComponentName component = new ComponentName("com.example." + name.toLowerCase(), "com.example.Main");
            ActivityInfo activityInfo = shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(component);
            activityInfo.nonLocalizedLabel = name;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        nodeId = Wearable.getNodeClient(ctx).getLocalNode().getResult().getId();
        Wearable.getMessageClient(ctx).sendMessage(nodeId, "/watch_face_config/Analog/handheld_to_wearable_request_config", new byte[0]);
        settle();
        assertNotNull(watchConfig());
    }

    /** Lets the listener service, background work and the main looper (with its frames) run out. */
    void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            WearableDataLayer.awaitListenerService(ctx);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The watch's config item, read through the data layer. */
    DataMap watchConfig() {
        Uri uri = new Uri.Builder().scheme("wear").authority(nodeId).path("/watch_face_config/Analog" + nodeId).build();
        return DataMapItem.fromDataItem(Wearable.getDataClient(ctx).getDataItem(uri).getResult()).getDataMap();
    }

    TopContentAreaConfigActivity startTopContentArea() throws Exception {
        return (TopContentAreaConfigActivity) start(new Intent(ctx, TopContentAreaConfigActivity.class).putExtra(PEER_ID, nodeId));
    }

    Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the screen that the given screen asked to start last. */
    Activity startNext(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return start(intent);
    }

    /** Picks the spinner item whose label is the given text, as a user would. */
    void select(AdapterView<?> spinner, String label) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) items.append(spinner.getItemAtPosition(i)).append("; ");
        throw new AssertionError("no item " + label + " in " + items);
    }

    /** Opens the app shortcuts chooser of the screen's fragment, ticks the apps with these labels and taps OK. */
    void chooseAppShortcuts(Activity activity, String... labels) throws Exception {
        click(activity, R.id.app_shortcuts_linear_layout_frag);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (String label : labels) {
            for (int i = 0; i < list.getCount(); i++) {
                if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The labels of the app shortcuts saved under the key, in order. */
    List<String> savedLabels(String key) {
        List<String> labels = new ArrayList<>();
        for (DataMap app : watchConfig().getDataMapArrayList(key)) {
            labels.add(app.getString("KEY_LABEL"));
        }
        return labels;
    }

    void click(Activity activity, int viewId) throws Exception {
        View view = activity.findViewById(viewId);
        view.performClick();
        settle();
    }
}
