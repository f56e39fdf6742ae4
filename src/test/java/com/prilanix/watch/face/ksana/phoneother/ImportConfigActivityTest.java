package com.prilanix.watch.face.ksana.phoneother;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableDataLayer;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.ImportConfigActivity;
import com.prilanix.watch.face.ksana.phone.MainScreenHost;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shared preset code, from the deep link or pasted, replaces the chosen watch's config. */
@RunWith(RobolectricTestRunner.class)
public class ImportConfigActivityTest {

    /**
     * Extra key that names the watch node a screen configures; the deep-link test expects the
     * import screen to pass it on to the main screen it starts.
     */
    private static final String PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Actions of the NEW_CONFIG_APPLIED broadcasts received so far, in arrival order; JUnit builds
     * a new instance per test, so each test starts with an empty list.
     */
    private final List<String> watchBroadcasts = new ArrayList<>();
    /**
     * The local node's id serves both as the peer id given to the screens and as part of the
     * config item path that watchConfig reads.
     */
    private String nodeId;
    /**
     * Held so stopWatchFace can destroy the service started for each test.
     */
    private ServiceController<WearableWatchFaceService> watchFace;

    @Before
    public void watchFaceWritesItsConfigAndStatus() throws Exception {
        CompanionMainConfigActivity.mIsCompanionMainConfigActivityActive = false; // no main screen open (the flag is static)
        nodeId = Wearable.getNodeClient(context).getLocalNode().getResult().getId();
        watchFace = MainScreenHost.startWatchFace(context); // it writes the watch's config and status items
        // Records every NEW_CONFIG_APPLIED broadcast, so tests can assert that one import produced
        // exactly one application.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                watchBroadcasts.add(intent.getAction());
            }
        }, new IntentFilter("NEW_CONFIG_APPLIED"));
        // Lets the watch face's initial writes land before any test reads the config.
        settle();
    }

    @After
    public void stopWatchFace() {
        watchFace.destroy();
    }

    @Test
    public void deepLinkCodeReplacesConfigAfterReturningToTheScreen() throws Exception {
        // Precondition: the current accent must differ from the imported value, otherwise the
        // final equality check would pass without any import.
        assertTrue(watchConfig().getInt("ACCENT_COLOR") != 0xFF123456);
        DataMap shared = new DataMap();
        shared.putInt("ACCENT_COLOR", 0xFF123456);
        // The DataMap is gzipped and base64-encoded into q; the BROWSABLE category is what lets a
        // link opened from a browser resolve to an activity.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://watchfaces.example/import/?q=" + Utils.gZipAndBase64EncodeDataMap(shared)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Proves the manifest routes such a link to the import screen.
        assertEquals(ImportConfigActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        ActivityController<ImportConfigActivity> controller = Robolectric.buildActivity(ImportConfigActivity.class, link).setup();
        settle();
        // Running the checks after a stop and restart shows they hold for the screen as rebuilt on
        // resume, not only as it was first created.
        controller.pause().stop().restart().resume();   // the user comes back to the screen
        settle();
        ImportConfigActivity activity = controller.get();
        LinearLayout watches = activity.findViewById(R.id.import_preset_to_these_watches_linearlayout);
        // Exactly one watch row, the local node, pre-checked; import is enabled because the linked
        // code decoded as valid.
        assertEquals(1, watches.getChildCount());
        assertTrue(((CheckBox) watches.getChildAt(0)).isChecked());
        assertTrue(activity.findViewById(R.id.import_button).isEnabled());

        // Settled twice so that work queued during the first round, including delivery of the
        // write and the watch face's reaction to it, also runs before the checks.
        activity.findViewById(R.id.import_button).performClick();
        settle();
        settle();

        // A successful deep-link import gives the new accent in the config, one broadcast, a
        // finishing screen, and a started main screen for the same node.
        assertEquals(0xFF123456, watchConfig().getInt("ACCENT_COLOR"));
        assertEquals(1, watchBroadcasts.size());
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanionMainConfigActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(nodeId, main.getStringExtra(PEER_ID));
    }

    /**
     * A decodable code without ACCENT_COLOR is refused with a toast and the import button has no
     * effect; after the field is cleared, a valid pasted code imports, and because the screen was
     * opened by an explicit intent no main screen follows.
     */
    @Test
    public void pastedCodeWithoutAccentColorIsRefusedThenAValidOneIsImported() throws Exception {
        // Saved so the test can prove the refused code left the config unchanged.
        int accentBefore = watchConfig().getInt("ACCENT_COLOR");
        DataMap noAccent = new DataMap();
        noAccent.putInt("BACKGROUND_COLOR", 0xFF000000);
        copy(Utils.gZipAndBase64EncodeDataMap(noAccent));
        // Opened with an explicit PEER_ID and no link data, so the only code source is the
        // clipboard.
        ImportConfigActivity activity = Robolectric.buildActivity(ImportConfigActivity.class,
                new Intent(context, ImportConfigActivity.class).putExtra(PEER_ID, nodeId)).setup().get();
        settle();

        // The pasted code decodes but lacks ACCENT_COLOR, so the screen shows the invalid-code
        // toast instead of accepting it.
        activity.findViewById(R.id.paste_from_clipboard).performClick();
        assertEquals(context.getString(R.string.import_paste_from_clipboard_code_invalid), ShadowToast.getTextOfLatestToast());
        // Import after a refusal must change nothing: same accent, no broadcast, screen still
        // open.
        activity.findViewById(R.id.import_button).performClick();
        settle();
        assertEquals(accentBefore, watchConfig().getInt("ACCENT_COLOR"));
        assertTrue(watchBroadcasts.isEmpty());
        assertFalse(activity.isFinishing());

        DataMap shared = new DataMap();
        shared.putInt("ACCENT_COLOR", 0xFF00AA00);
        copy(Utils.gZipAndBase64EncodeDataMap(shared));
        // Clears the refused code before the valid one is pasted, as a user replacing it would.
        activity.findViewById(R.id.clear_import_code).performClick();
        activity.findViewById(R.id.paste_from_clipboard).performClick();
        activity.findViewById(R.id.import_button).performClick();
        settle();
        settle();

        assertEquals(0xFF00AA00, watchConfig().getInt("ACCENT_COLOR"));
        assertEquals(1, watchBroadcasts.size());
        assertTrue(activity.isFinishing());
        // Unlike the deep-link case, the screen finishes without starting the main screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Sets a plain-text primary clip, which is the text paste_from_clipboard reads.
     */
    private void copy(String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", text));
    }

    private DataMap watchConfig() {
        DataItem item = Wearable.getDataClient(context)
                .getDataItem(Uri.parse("wear://" + nodeId + "/watch_face_config/Analog" + nodeId)).getResult();
        return item == null ? null : DataMapItem.fromDataItem(item).getDataMap();
    }

    /**
     * Idles the main looper, waits for the data layer to deliver to listener services, then idles
     * again so callbacks those services posted also run.
     */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        WearableDataLayer.awaitListenerService(context);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
