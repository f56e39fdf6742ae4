/*
 * Robolectric tests of SaveConfigActivity, the phone screen that stores the watch's current config
 * as a named preset. Most tests first ask the watch, over a message to the local node, to write
 * its config item. They then drive the screen's views and check the data items at
 * /presets_stored_path_<name> and the preset index at /presets_info_path. Services started in a
 * test are collected in services and destroyed after it. deliver() pumps four rounds because the
 * screenshot path crosses more hops than the phone job tests.
 */
package com.prilanix.watch.face.ksana.phoneworker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableDataLayer;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.configActivities.SaveConfigActivity;
import com.prilanix.watch.face.ksana.listenerServices.WorkerService;
import com.prilanix.watch.face.ksana.shared.presets.PresetsInfo;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving the watch's current config as a preset, with its screenshot taken on the watch. */
@RunWith(RobolectricTestRunner.class)
public class SavePresetTest {

    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void stopServices() {
        // their receivers and listeners would otherwise outlive the test (the broadcast managers are process-wide)
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The local node stands for both the phone and the watch, so its id is the PEER_ID and also
     * the prefix of every data item path.
     */
    private String nodeId() {
        return Wearable.getNodeClient(context).getLocalNode().getResult().getId();
    }

    /** Lets the listener service and the main looper hand messages on until nothing is left. */
    private void deliver() throws Exception {
        // The screenshot chain has five hops, phone to watch listener to watch face to
        // WorkerService to screen, which needs more than the three rounds used for the phone jobs.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WearableDataLayer.awaitListenerService(context);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null screenshot opens the screen with no picture, which leaves the name field disabled. A
     * non-null array is handed over as if it came from the watch.
     */
    private SaveConfigActivity startSaveScreen(byte[] screenshot) {
        Intent intent = new Intent(context, SaveConfigActivity.class)
                .putExtra("android.support.wearable.watchface.extra.PEER_ID", nodeId())
                .putExtra("ARRAY_SCREENSHOT", screenshot);
        return Robolectric.buildActivity(SaveConfigActivity.class, intent).setup().get();
    }

    /**
     * New presets are appended, so the last entry of this list is the latest one saved.
     */
    private ArrayList<DataMap> presetIndex() {
        return DataMapItem.fromDataItem(item("/presets_info_path")).getDataMap()
                .getDataMapArrayList("WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST");
    }

    private DataItem item(String path) {
        // getResult() is null for a path never written; the last test relies on this.
        return Wearable.getDataClient(context).getDataItem(Uri.parse("wear://" + nodeId() + path)).getResult();
    }

    @Test
    public void screenshotFromTheWatchShowsAndSavingStoresThePreset() throws Exception {
        // The watch writes its config item when the phone asks for it.
        Wearable.getMessageClient(context).sendMessage(nodeId(), "/watch_face_config/Analog/handheld_to_wearable_request_config", new byte[0]);
        deliver();
        // The config item must exist before the save screen opens, or there is nothing to save.
        assertNotNull(item("/watch_face_config/Analog" + nodeId()));
        services.add(Robolectric.buildService(WorkerService.class).create());
        services.add(Robolectric.buildService(WearableWatchFaceService.class).create());
        SaveConfigActivity activity = startSaveScreen(null);
        ImageView preview = activity.findViewById(R.id.save_screenshot_image_view);
        EditText name = activity.findViewById(R.id.save_name_edittext);
        assertFalse(name.isEnabled());

        // The button sends the screenshot request; the picture only arrives after deliver().
        activity.findViewById(R.id.save_send_screenshot_request_button).performClick();
        deliver();

        // phone -> watch listener -> watch face -> screenshot message -> WorkerService -> screen
        assertNotNull(preview.getDrawable());
        // The preview holds the decoded watch screenshot, 320 pixels wide, and the progress bar is
        // hidden once it arrives.
        assertEquals(320, preview.getDrawable().getIntrinsicWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.save_screenshot_progressbar).getVisibility());
        assertTrue(name.isEnabled());

        name.setText("Evening");
        ((EditText) activity.findViewById(R.id.save_tags_edittext)).setText("dark, calm");
        activity.findViewById(R.id.save_button).performClick();
        deliver();

        // The item path is the prefix plus the preset name as typed.
        DataMap preset = DataMapItem.fromDataItem(item("/presets_stored_path_Evening")).getDataMap();
        assertNotNull(preset.getAsset("PRESET_PREVIEW_ASSET"));
        assertTrue(preset.containsKey("ACCENT_COLOR"));
        ArrayList<DataMap> index = presetIndex();
        DataMap saved = index.get(index.size() - 1);
        assertEquals("Evening", saved.getString("INTERNAL_PRESET_NAME"));
        assertEquals("[dark, calm]", saved.getStringArrayList("INTERNAL_PRESET_TAGS").toString());
        assertEquals(context.getString(R.string.word_saved), ShadowToast.getTextOfLatestToast());
        // A successful save shows the "saved" toast and closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFullPresetListStillLetsAnExistingNameBeOverwritten() throws Exception {
        Wearable.getMessageClient(context).sendMessage(nodeId(), "/watch_face_config/Analog/handheld_to_wearable_request_config", new byte[0]);
        deliver();
        // Copies the default info into a new DataMap so the index can be rebuilt without touching
        // the default object.
        DataMap info = new DataMap();
        info.putAll(PresetsInfo.getDefaultPresetInfo());
        ArrayList<DataMap> presets = new ArrayList<>(info.getDataMapArrayList("WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST"));
        int max = context.getResources().getInteger(R.integer.max_number_of_presets);
        // Fills the index up to the limit with names Evening<n>, where n is the position the entry
        // gets. The last entry is therefore Evening<max-1>, the name typed below.
        while (presets.size() < max) {
            DataMap preset = new DataMap();
            preset.putString("INTERNAL_PRESET_NAME", "Evening" + presets.size());
            presets.add(preset);
        }
        info.putDataMapArrayList("WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST", presets);
        // Writes the full index to the data layer, so the screen sees the preset list as full.
        PhoneSideUtils.putPresetsInfo(context, info);
        deliver();

        // A screenshot is supplied so the save is not refused for a missing picture.
        SaveConfigActivity activity = startSaveScreen(new byte[]{1, 2, 3});
        ((EditText) activity.findViewById(R.id.save_name_edittext)).setText("Evening" + (max - 1));
        activity.findViewById(R.id.save_button).performClick();
        deliver();

        // Not the "maximum reached" alert but the replace question; yes overwrites in place.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The replace question names the existing preset; a full list alone does not block reusing
        // a name already in it.
        assertEquals(context.getString(R.string.preset_with_name_x_already_exists_replace, "Evening" + (max - 1)),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        deliver();
        assertNotNull(item("/presets_stored_path_Evening" + (max - 1)));
        // The count stays at max: the entry is replaced in place, not appended.
        assertEquals(max, presetIndex().size());
        // The replaced last entry is now marked as saved by the user.
        assertTrue(presetIndex().get(max - 1).getBoolean("INTERNAL_IS_USER_SAVED_PRESET"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingWithoutScreenshotOrWithTooShortNameIsRefused() throws Exception {
        SaveConfigActivity activity = startSaveScreen(null);
        View save = activity.findViewById(R.id.save_button);
        EditText name = activity.findViewById(R.id.save_name_edittext);

        // Save with no screenshot only shows a toast and leaves the screen open.
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.screenshot_missing), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The name field tells the allowed length; an empty or too short name keeps Save off.
        assertTrue(name.getHint().toString().endsWith("3 - " + context.getResources().getInteger(R.integer.max_preset_name_length)
                + " " + context.getString(R.string.word_characters)));
        // Two characters is below the minimum of 3, so Save stays off.
        name.setText("ab");
        assertFalse(save.isEnabled());
        // Three spaces still keeps Save off, so blanks do not count toward the length.
        name.setText("   ");
        assertFalse(save.isEnabled());
        name.setText("abc");
        assertTrue(save.isEnabled());
        // Enabling Save does not store anything; only a click does.
        assertNull(item("/presets_stored_path_abc"));
    }
}
