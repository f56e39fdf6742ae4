/*
 * Tests the phone app's main screen, started from the launcher intent after the watch (this same
 * device) has answered its config request. One test checks that each entry opens its screen with
 * the watch's node id. Another checks that the accent colour spinner and a built-in preset are
 * written into the watch's config item. A third checks the welcome dialog shown when no peer is
 * connected. start and idle run the looper and the listener service in turn so the messages
 * between the screen and the watch settle before assertions.
 */
package com.prilanix.watch.face.ksana.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableDataLayer;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivity;
import com.prilanix.watch.face.ksana.helpers.PresetItem;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone app's main screen. */
@RunWith(RobolectricTestRunner.class)
public class CompanionMainConfigActivityTest {

    /**
     * Extra under which each started screen receives the watch's node id.
     */
    private static final String PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
    /**
     * Ends with a dot so relative names such as "configActivities.X" join into full class names.
     */
    private static final String PACKAGE = "com.prilanix.watch.face.ksana.";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does and lets the watch answer the config request. */
    private CompanionMainConfigActivity start() throws Exception {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ActivityInfo activityInfo = packageManager.resolveActivity(intent, 0).activityInfo;
        // The launcher intent resolves to an alias whose target is the main screen, so
        // targetActivity, not the alias's own name, is checked.
        assertEquals(PACKAGE + "configActivities.CompanionMainConfigActivity", activityInfo.targetActivity);
        CompanionMainConfigActivity activity = Robolectric.buildActivity(CompanionMainConfigActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private void idle() throws Exception {
        // Looper first, then the listener service, three times; the final idle runs callbacks
        // posted by the last round.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WearableDataLayer.awaitListenerService(context);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DataMap watchConfig(String nodeId) {
        // Reads the config through the app's own helper, the same route the phone side uses.
        return DataMapItem.fromDataItem(PhoneSideUtils.getConfigDataItemWithCallback(context, nodeId).getResult()).getDataMap();
    }

    @Test
    public void showsTheWatchAndEachEntryOpensItsScreenForThatWatch() throws Exception {
        CompanionMainConfigActivity activity = start();
        Node node = Wearable.getNodeClient(context).getLocalNode().getResult();

        // Static flag that is true while the main screen is active.
        assertTrue(CompanionMainConfigActivity.mIsCompanionMainConfigActivityActive);
        assertEquals(node.getDisplayName(), ((TextView) activity.findViewById(R.id.companion_main_watch_name)).getText().toString());

        // Thirteen entries in display order: child i must open screens[i].
        String[] screens = {"configActivities.AmbientModeConfigActivity", "configActivities.BackgroundConfigActivity",
                "configActivities.DialNumeralsConfigActivity", "configActivities.ForceEnglishConfigActivity",
                "configActivities.InteractivityConfigActivity", "configActivities.NotificationsConfigActivity",
                "configActivities.SecondHandConfigActivity", "configActivities.SnowFallConfigActivity",
                "configActivities.TopContentAreaConfigActivity", "configActivities.SaveConfigActivity",
                "configActivities.ImportConfigActivity", "otherActivities.AppIconActivity", "otherActivities.HelpActivity"};
        ViewGroup entries = activity.findViewById(R.id.companion_main_entries);
        // Two more children follow the listed screens: share, then feedback.
        assertEquals(screens.length + 2, entries.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            entries.getChildAt(i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PACKAGE + screens[i], started.getComponent().getClassName());
            // Every screen gets the local node's id, the watch the main screen chose.
            assertEquals(node.getId(), started.getStringExtra(PEER_ID));
        }
        // share the app, then feedback by mail: both through the system's chooser
        entries.getChildAt(screens.length).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        entries.getChildAt(screens.length + 1).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void accentColourAndBuiltInPresetLandInTheWatchConfig() throws Exception {
        CompanionMainConfigActivity activity = start();
        String nodeId = Wearable.getNodeClient(context).getLocalNode().getResult().getId();

        Spinner spinner = activity.findViewById(R.id.companion_main_accent_color_spinner);
        // Position 6 is expected to store #1F75FE in the watch config.
        spinner.setSelection(6, false); // Blue
        idle();
        assertEquals(Color.parseColor("#1F75FE"), watchConfig(nodeId).getInt("ACCENT_COLOR"));

        ListView presets = activity.findViewById(R.id.companion_main_presets_list);
        // Stays -1 if the preset is missing; when a name repeats, the loop keeps the last match.
        int position = -1;
        for (int i = 0; i < presets.getCount(); i++) {
            if ("Ksana Orange".equals(((PresetItem) presets.getItemAtPosition(i)).getName())) {
                position = i;
            }
        }
        presets.performItemClick(null, position, position);
        idle();
        DataMap preset = ConfigUtils.getDefaultPresetConfigDataMap(context, "Ksana Orange");
        DataMap config = watchConfig(nodeId);
        for (String key : preset.keySet()) {
            if (!key.equals("CONFIG_TIMESTAMP")) { // stamped anew on each write
                // The key is the assertion message, so a failure names the key that differs.
                assertEquals(key, (Object) preset.get(key), config.get(key));
            }
        }
    }

    @Test
    public void welcomeDialogShowsWhenNoWatchHasTheWatchFace() throws Exception {
        // Disconnected before start, so the main screen finds no watch with the face.
        WearableDataLayer.setPeerConnected(context, false);
        start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The string resource takes the app name and contains markup; the regex strips tags
        // because the dialog shows the rendered text.
        assertEquals(String.format(context.getString(R.string.welcome_dialog_no_watch_with_x_message), context.getString(R.string.app_name))
                        .replaceAll("<[^>]*>", ""),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
