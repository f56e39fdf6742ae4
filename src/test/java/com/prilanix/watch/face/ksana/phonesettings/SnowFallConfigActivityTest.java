package com.prilanix.watch.face.ksana.phonesettings;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.wearable.DataMap;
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
        ((SwitchCompat) screen.findViewById(R.id.snowfall_on_off_switch)).performClick();
        ((RadioButton) screen.findViewById(R.id.snowfall_restriction_christmas_25_radio_button)).performClick();

        assertUpdatedToast();
        DataMap snowfall = watchConfig().getDataMap("SNOWFALL_DATAMAP");
        assertTrue(snowfall.getBoolean("SNOWFALL_ON_OR_OFF"));
        assertTrue(snowfall.getBoolean("SNOWFALL_CHRISTMAS_25"));
        assertFalse(snowfall.getBoolean("SNOWFALL_ALL_THE_TIME"));
        // Opened without a peer id, the screen falls back to the connected watch.
        SnowFallConfigActivity reopened = openWithoutPeerId(SnowFallConfigActivity.class);
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.snowfall_on_off_switch)).isChecked());
        assertEquals(R.id.snowfall_restriction_christmas_25_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.snowfall_restriction_radio_group)).getCheckedRadioButtonId());
    }
}
