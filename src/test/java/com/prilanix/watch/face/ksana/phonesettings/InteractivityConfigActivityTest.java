/*
 * The first test stores the single-tap type and the visual-feedback choice as ordinals in
 * INTERACTIVITY_DATAMAP and reads them back on a screen opened without a peer id. The second test
 * shows that with no watch config item, toggling a switch sends nothing. The third shows that
 * merely opening the screen writes no update. No toast and no new item or field mark the cases
 * where nothing was sent.
 */
package com.prilanix.watch.face.ksana.phonesettings;

import android.widget.RadioGroup;
import android.widget.Spinner;


import com.google.android.gms.wearable.DataMap;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.InteractivityConfigActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class InteractivityConfigActivityTest extends PhoneSettingsTestBase {

    @Test
    public void tapTypeAndVisualFeedbackAreWrittenToTheWatch() {
        watchWritesConfig();
        InteractivityConfigActivity screen = open(InteractivityConfigActivity.class);
        // A radio click and a spinner selection each change one setting.
        screen.findViewById(R.id.interactivity_trigger_complication_action_directly_radio_button).performClick();
        ((Spinner) screen.findViewById(R.id.interactivity_content_areas_visual_feedback_spinner))
                .setSelection(ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.NEVER.ordinal());

        assertUpdatedToast();
        DataMap interactivity = watchConfig().getDataMap("INTERACTIVITY_DATAMAP");
        // Both settings are stored as their enum ordinals.
        assertEquals(ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_SINGLE_TAP.TRIGGER_COMPLICATION_ACTION_DIRECTLY.ordinal(),
                interactivity.getInt("CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL"));
        assertEquals(ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.NEVER.ordinal(),
                interactivity.getInt("CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL"));
        // Opened without a peer id, the screen falls back to the connected watch.
        InteractivityConfigActivity reopened = openWithoutPeerId(InteractivityConfigActivity.class);
        assertEquals(R.id.interactivity_trigger_complication_action_directly_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.interactivity_content_areas_radio_group)).getCheckedRadioButtonId());
        assertEquals(ConfigValuesAndDefaults.CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.NEVER.ordinal(),
                ((Spinner) reopened.findViewById(R.id.interactivity_content_areas_visual_feedback_spinner)).getSelectedItemPosition());
    }

    /**
     * No watchWritesConfig here, so no config item exists and the switch has nothing to update.
     */
    @Test
    public void withoutAWatchConfigTheSwitchesSendNothing() {
        InteractivityConfigActivity screen = open(InteractivityConfigActivity.class);
        screen.findViewById(R.id.display_left_right_arrows_switch).performClick();
        // Idles so any send would already have happened before the checks.
        idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(watchConfigItem());
    }

    /**
     * Setting the widgets from the config on open must not count as a user change and trigger a
     * write.
     */
    @Test
    public void openingTheScreenSendsNothing() {
        watchWritesConfig();
        open(InteractivityConfigActivity.class);
        idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        // The absence of the requester node id field shows no update request reached the config.
        assertNull(watchConfig().getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID"));
    }
}
