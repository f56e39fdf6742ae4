/*
 * Checks the snowfall settings screen against the watch's config item. One test switches snowfall
 * on and picks Christmas Day, then checks the three stored flags. It then reopens the screen
 * without a peer id and expects the same switch and radio state. The other test writes a changed
 * config as another node would while the screen is open. The stored item and the open screen's
 * controls must both follow that write.
 */
package com.prilanix.watch.face.ksana.phonesettings;

import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.SnowFallConfigActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SnowFallConfigActivityTest extends PhoneSettingsTestBase {

    @Test
    public void snowOnChristmasDayIsWrittenToTheWatch() {
        watchWritesConfig();
        SnowFallConfigActivity screen = open(SnowFallConfigActivity.class);
        // One click is enough to turn snowfall on, because the watch's default config has it off.
        screen.findViewById(R.id.snowfall_on_off_switch).performClick();
        screen.findViewById(R.id.snowfall_restriction_christmas_25_radio_button).performClick();

        assertUpdatedToast();
        DataMap snowfall = watchConfig().getDataMap("SNOWFALL_DATAMAP");
        assertTrue(snowfall.getBoolean("SNOWFALL_ON_OR_OFF"));
        assertTrue(snowfall.getBoolean("SNOWFALL_CHRISTMAS_25"));
        // Picking Christmas Day must leave the all-the-time flag cleared, so only one restriction
        // is stored.
        assertFalse(snowfall.getBoolean("SNOWFALL_ALL_THE_TIME"));
        // Opened without a peer id, the screen falls back to the connected watch.
        SnowFallConfigActivity reopened = openWithoutPeerId(SnowFallConfigActivity.class);
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.snowfall_on_off_switch)).isChecked());
        assertEquals(R.id.snowfall_restriction_christmas_25_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.snowfall_restriction_radio_group)).getCheckedRadioButtonId());
    }

    @Test
    public void snowTurnedOnForChristmasEveByAnotherNodeIsKept() {
        watchWritesConfig();
        SnowFallConfigActivity screen = open(SnowFallConfigActivity.class);

        // Another node turns snowfall on for Christmas Eve while the screen is open.
        DataMap config = watchConfig();
        DataMap snowfall = config.getDataMap("SNOWFALL_DATAMAP");
        // Every Christmas-prefixed flag and the all-the-time flag are cleared first, so that only
        // the Christmas Eve restriction is set when the map is written back.
        for (String key : snowfall.keySet()) {
            if (key.startsWith("SNOWFALL_CHRISTMAS") || key.equals("SNOWFALL_ALL_THE_TIME")) {
                snowfall.putBoolean(key, false);
            }
        }
        snowfall.putBoolean("SNOWFALL_ON_OR_OFF", true);
        snowfall.putBoolean("SNOWFALL_CHRISTMAS_24", true);
        // The requester id names a node other than this phone, so the write looks like another
        // node's change.
        config.putString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID", "another-node");
        PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config/Analog" + nodeId);
        request.getDataMap().putAll(config);
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest());
        idle();

        // The stored item must still hold the new values, so the open screen did not write its
        // older state back over them. The screen's switch and radio group must also show those
        // values.
        DataMap stored = watchConfig().getDataMap("SNOWFALL_DATAMAP");
        assertTrue(stored.getBoolean("SNOWFALL_ON_OR_OFF"));
        assertTrue(stored.getBoolean("SNOWFALL_CHRISTMAS_24"));
        assertTrue(((SwitchCompat) screen.findViewById(R.id.snowfall_on_off_switch)).isChecked());
        assertEquals(R.id.snowfall_restriction_christmas_24_radio_button,
                ((RadioGroup) screen.findViewById(R.id.snowfall_restriction_radio_group)).getCheckedRadioButtonId());
    }
}
