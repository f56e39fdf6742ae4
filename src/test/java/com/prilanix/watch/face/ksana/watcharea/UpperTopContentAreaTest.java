/*
 * Drives the watch config screens through Robolectric as a user would. The phone sends a monogram
 * whose stored letters hold an escape written out as text. The hub's upper top row is set to the
 * monogram, and the monogram screen it opens is given the same-size style. Each step is checked
 * against the watch config item. The final tap must send one open-on-phone message and start the
 * confirmation screen.
 */
package com.prilanix.watch.face.ksana.watcharea;

import android.app.Activity;
import android.support.wearable.activity.ConfirmationActivity;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.MonogramWearableConfigActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.NorthContentArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upper top area, its monogram and "customize on phone". */
@RunWith(RobolectricTestRunner.class)
public class UpperTopContentAreaTest extends WatchAreaTestBase {

    @Test
    public void monogramIsChosenStyledAndHandedToThePhone() throws Exception {
        // the phone has stored letters with an escaped character
        DataMap monogram = new DataMap();
        // The Java literal holds a backslash followed by the letters u00e9, so the escape is
        // stored as plain text and not as the accented letter.
        monogram.putString("TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW", "a\\u00e9");
        DataMap fromPhone = new DataMap();
        fromPhone.putDataMap("TOP_CONTENT_AREA_MONOGRAM_DATAMAP", monogram);
        Wearable.getMessageClient(context).sendMessage(nodeId, "/watch_face_config/Analog", fromPhone.toByteArray());
        // settle rather than idle, so the listener service has handled the phone's message before
        // the hub is opened.
        settle();

        Activity upperTop = openFromHub(R.string.setting_content_area_top_upper_label);
        NorthContentArea choice = NorthContentArea.DISPLAY_MONOGRAM_LOGO_IN_NORTH_TOP_CONTENT_AREA_ID;
        tapRow(upperTop, R.id.settings_picker, choice.getNameInUse(context));
        assertEquals(choice.getID(), config().getInt("TOP_CONTENT_AREA_NORTH"));

        Activity monogramScreen = next(upperTop);
        assertTrue(monogramScreen instanceof MonogramWearableConfigActivity);
        monogramScreen.findViewById(R.id.monogram_type_same_size).performClick();
        idle();
        DataMap stored = config().getDataMap("TOP_CONTENT_AREA_MONOGRAM_DATAMAP");
        assertEquals(1, stored.getInt("MONOGRAM_TYPE"));
        // The raw text now starts with a capital and holds the real character in place of the
        // written-out escape.
        assertEquals("A\u00e9", stored.getString("TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW"));
        assertEquals("A\u00e9\u00e9", stored.getString("TOP_CONTENT_AREA_MONOGRAM_TEXT"));

        List<String> sent = new ArrayList<>();
        // The listener is added only now, so the list records just the messages sent after the
        // customize tap.
        Wearable.getMessageClient(context).addListener(event -> sent.add(event.getPath()));
        monogramScreen.findViewById(R.id.monogram_customize_on_phone).performClick();
        settle();
        assertEquals(Collections.singletonList(
                "/watch_face_config/Analog/wearable_to_handheld_open_upper_content_area_activity_message"), sent);
        assertEquals(ConfirmationActivity.class.getName(),
                shadowOf(monogramScreen).getNextStartedActivity().getComponent().getClassName());
    }
}
