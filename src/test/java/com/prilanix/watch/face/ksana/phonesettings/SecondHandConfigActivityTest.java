/*
 * Checks the second hand settings screen against the watch's config item in the in-process data
 * layer. The watch first writes its config with every key at its default, and the screen is opened
 * with the watch's node id. The user's choices are then read back from the stored item, and a
 * second screen opened without a peer id must show the same choices. The other test only opens the
 * screen and checks that it writes nothing.
 */
package com.prilanix.watch.face.ksana.phonesettings;

import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.android.gms.wearable.DataMap;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.SecondHandConfigActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SecondHandConfigActivityTest extends PhoneSettingsTestBase {

    @Test
    public void sweepingAndTheBatteryLimitAreWrittenToTheWatch() {
        watchWritesConfig();
        SecondHandConfigActivity screen = open(SecondHandConfigActivity.class);
        // Sweeping, then ticking, then sweeping again: the last click decides the stored movement.
        screen.findViewById(R.id.second_hand_sweeping_radio_button).performClick();
        screen.findViewById(R.id.second_hand_ticking_radio_button).performClick();
        screen.findViewById(R.id.second_hand_sweeping_radio_button).performClick();
        ((Spinner) screen.findViewById(R.id.minimize_spinner)).setSelection(0);

        assertUpdatedToast();
        DataMap secondHand = watchConfig().getDataMap("SECOND_HAND_DATAMAP");
        assertEquals(ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.SWEEPING.ordinal(), secondHand.getInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL"));
        // The expected limit is the first entry of the battery limit array, matching spinner
        // position 0 chosen above.
        int limit = ConfigValuesAndDefaults.SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY[0];
        assertEquals(limit, secondHand.getInt("SECOND_HAND_TICK_WHEN_BATTERY_BELOW"));
        // Opened without a peer id, the screen falls back to the connected watch.
        SecondHandConfigActivity reopened = openWithoutPeerId(SecondHandConfigActivity.class);
        assertEquals(R.id.second_hand_sweeping_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.second_hand_radio_group)).getCheckedRadioButtonId());
        // The spinner lists the limits as text, so the stored int is compared through
        // Integer.toString.
        assertEquals(Integer.toString(limit), ((Spinner) reopened.findViewById(R.id.minimize_spinner)).getSelectedItem());
    }

    @Test
    public void openingTheScreenSendsNothing() {
        watchWritesConfig();
        open(SecondHandConfigActivity.class);
        idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        // No toast and no requester node id in the stored item show that opening the screen wrote
        // no update.
        assertNull(watchConfig().getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID"));
    }
}
