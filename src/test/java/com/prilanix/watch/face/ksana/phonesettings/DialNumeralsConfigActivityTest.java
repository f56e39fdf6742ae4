/*
 * Turning dial numerals on and choosing Roman stores both choices inside DIAL_NUMERALS_DATAMAP,
 * with the on/off state as a boolean and the type as the NUMERALS_TYPE ordinal. A reopened screen
 * reads both back into its switch and radio group.
 */
package com.prilanix.watch.face.ksana.phonesettings;

import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.wearable.DataMap;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.DialNumeralsConfigActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DialNumeralsConfigActivityTest extends PhoneSettingsTestBase {

    @Test
    public void turningNumeralsOnAndChoosingRomanWritesThemToTheWatch() {
        watchWritesConfig();
        DialNumeralsConfigActivity screen = open(DialNumeralsConfigActivity.class);
        SwitchCompat onOff = screen.findViewById(R.id.dial_numerals_on_off_switch);
        // Clicks only when the switch is off, because a click toggles it and its starting state
        // comes from the config the watch wrote.
        if (!onOff.isChecked()) {
            onOff.performClick();
        }
        screen.findViewById(R.id.dial_numerals_type_roman_radio_button).performClick();

        assertUpdatedToast();
        DataMap numerals = watchConfig().getDataMap("DIAL_NUMERALS_DATAMAP");
        assertTrue(numerals.getBoolean("DIAL_NUMERALS_ON_OR_OFF"));
        // The type is stored as the enum's ordinal, not as a name or view id.
        assertEquals(ConfigValuesAndDefaults.NUMERALS_TYPE.ROMAN.ordinal(), numerals.getInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL"));
        DialNumeralsConfigActivity reopened = open(DialNumeralsConfigActivity.class);
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.dial_numerals_on_off_switch)).isChecked());
        assertEquals(R.id.dial_numerals_type_roman_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.dial_numerals_type_radio_group)).getCheckedRadioButtonId());
    }
}
