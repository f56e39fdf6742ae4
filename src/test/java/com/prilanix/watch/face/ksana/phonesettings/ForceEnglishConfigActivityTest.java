/*
 * One click on the force-English switch stores a top-level FORCE_ENGLISH true in the watch config.
 * A reopened screen shows the switch checked and labelled with the word for on.
 */
package com.prilanix.watch.face.ksana.phonesettings;

import androidx.appcompat.widget.SwitchCompat;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.ForceEnglishConfigActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForceEnglishConfigActivityTest extends PhoneSettingsTestBase {

    @Test
    public void switchingForceEnglishOnWritesItToTheWatch() {
        watchWritesConfig();
        SwitchCompat onOff = open(ForceEnglishConfigActivity.class).findViewById(R.id.force_english_on_off_switch);
        // One click is expected to turn the switch on, so this holds only when the config the
        // watch wrote has it off.
        onOff.performClick();

        assertUpdatedToast();
        assertTrue(watchConfig().getBoolean("FORCE_ENGLISH"));
        SwitchCompat reopened = open(ForceEnglishConfigActivity.class).findViewById(R.id.force_english_on_off_switch);
        assertTrue(reopened.isChecked());
        assertEquals(context.getString(R.string.word_on), reopened.getText().toString());
    }
}
