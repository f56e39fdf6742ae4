/*
 * Choosing the display-watch-hands ambient mode writes a nested AMBIENT_MODE_DATAMAP into the
 * watch config with the watch-hands flag true and the display-everything flag false. A screen
 * reopened without a peer id then shows that choice checked. The setup and reading of the config
 * come from the PhoneSettingsTestBase helpers.
 */
package com.prilanix.watch.face.ksana.phonesettings;

import android.widget.RadioGroup;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.AmbientModeConfigActivity;
import com.google.android.gms.wearable.DataMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AmbientModeConfigActivityTest extends PhoneSettingsTestBase {

    @Test
    public void choosingAnAmbientModeWritesItToTheWatch() throws Exception {
        watchWritesConfig();
        AmbientModeConfigActivity screen = open(AmbientModeConfigActivity.class);

        screen.findViewById(R.id.ambient_mode_display_watch_hands_radio_button).performClick();

        // The update toast must appear before the stored values are checked.
        assertUpdatedToast();
        DataMap ambient = watchConfig().getDataMap("AMBIENT_MODE_DATAMAP");
        assertTrue(ambient.getBoolean("FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS"));
        assertFalse(ambient.getBoolean("FOR_DATAMAP_AMBIENT_MODE_DISPLAY_EVERYTHING"));
        // Opened without a peer id, the screen falls back to the connected watch.
        RadioGroup reopened = openWithoutPeerId(AmbientModeConfigActivity.class).findViewById(R.id.ambient_mode_types_radio_group);
        // The checked radio button proves the reopened screen read the choice back from the
        // config.
        assertEquals(R.id.ambient_mode_display_watch_hands_radio_button, reopened.getCheckedRadioButtonId());
    }
}
