/*
 * Drives the watch's settings hub under Robolectric and checks each change by reading back the
 * stored watch config item. Every test first calls startHub. Rows are found from a label resource
 * through hubRow and tapped through tapRow. The effects are checked only after settle or
 * awaitListenerService has let queued work run. The reset test goes through a dialog whose result
 * is passed back to the hub by hand. The phone test records outgoing messages with a listener that
 * is registered before the hub starts.
 */
package com.prilanix.watch.face.ksana.watch;

import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.View;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableDataLayer;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.DialogActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch hub - its rows, force English, reset to defaults, open the config on the phone. */
@RunWith(RobolectricTestRunner.class)
public class WatchHubTest extends WatchConfigTestBase {

    @Test
    public void hubListsItsRowsWithTheDefaults() {
        startHub();
        WearableListView list = hub.findViewById(R.id.settings_picker);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(16, list.getAdapter().getItemCount());
        // hubRow turns a label resource into the row index that rowValue and tapRow take, so the
        // check does not depend on a fixed position in the list.
        int secondHand = hubRow(R.string.setting_second_hand_visibility_label_short);
        assertEquals("ON (ticking)", rowValue(hub, R.id.settings_picker, secondHand));
    }

    @Test
    public void forceEnglishToggles() throws Exception {
        startHub();
        int row = hubRow(R.string.setting_force_english_text_short);
        tapRow(hub, R.id.settings_picker, row);
        assertTrue(storedConfig().getBoolean("FORCE_ENGLISH"));
        assertEquals("ON", rowValue(hub, R.id.settings_picker, row));
        tapRow(hub, R.id.settings_picker, row);
        // The default of true makes this read fail if the key were missing, so it proves that
        // false was written and not just that the key is absent.
        assertFalse(storedConfig().getBoolean("FORCE_ENGLISH", true));
    }

    @Test
    public void resetThroughTheDialogWritesTheDefaultConfig() throws Exception {
        startHub();
        // Force English is turned on first so the reset has a non-default value to undo; the
        // FORCE_ENGLISH check after the reset relies on this.
        tapRow(hub, R.id.settings_picker, hubRow(R.string.setting_force_english_text_short));
        DialogActivity dialog = openFromHub(R.string.word_reset, DialogActivity.class);
        dialog.findViewById(R.id.ok_button).performClick();
        // Robolectric does not deliver a finished activity's result to its caller by itself, so
        // the dialog's intent, result code and result intent are handed to the hub here; without
        // this the hub never acts on the OK answer.
        shadowOf(hub).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        WearableDataLayer.awaitListenerService(context);
        settle(hub);

        DataMap stored = storedConfig();
        DataMap defaults = ConfigUtils.getDefaultConfigDataMap(context);
        assertFalse(stored.getBoolean("FORCE_ENGLISH", true));
        // Only requires every default key to be present, so extra keys in the stored map do not
        // fail the test.
        assertTrue(stored.keySet().containsAll(defaults.keySet()));
        // Nested maps are compared through their toString, which checks the second hand map's
        // contents one level down.
        assertEquals(defaults.getDataMap("SECOND_HAND_DATAMAP").toString(), stored.getDataMap("SECOND_HAND_DATAMAP").toString());
    }

    @Test
    public void openOnPhoneSendsTheStartMessageAndConfirms() throws Exception {
        List<MessageEvent> received = new ArrayList<>();
        // The listener is added before startHub so that no message sent during startup or after
        // the tap is missed.
        Wearable.getMessageClient(context).addListener(received::add);
        startHub();
        tapRow(hub, R.id.settings_picker, hubRow(R.string.wearable_setting_open_on_phone_label));
        WearableDataLayer.awaitListenerService(context);
        settle(hub);

        // Exactly one message is expected, so a second send on the tap would fail the test.
        assertEquals(1, received.size());
        assertEquals("/watch_face_config/Analog/wearable_to_handheld_start_config_activity_message", received.get(0).getPath());
        // next is expected to find a ConfirmationActivity as the screen the hub starts after
        // sending.
        next(hub, ConfirmationActivity.class);
    }
}
