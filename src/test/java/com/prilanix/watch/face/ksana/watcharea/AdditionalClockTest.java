/*
 * Places an additional clock in a content area through the hub and the screens that follow,
 * reading each change back from the stored config. Content-area lists are tapped by the row's
 * display name, and next follows on to the screen that the tapped row starts. The clock's settings
 * sit in a nested map whose keys carry the area's prefix, RIGHT_ or TOP_ here.
 */
package com.prilanix.watch.face.ksana.watcharea;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.gms.wearable.DataMap;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An additional clock in the right area, its name style and its time zone. */
@RunWith(RobolectricTestRunner.class)
public class AdditionalClockTest extends WatchAreaTestBase {

    @Test
    public void additionalClockGetsCustomNameStyleAndTimeZone() throws Exception {
        Activity rightArea = openFromHub(R.string.setting_content_area_right_label);
        ContentArea clock = ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID;
        // The row is found by the name from getNameInUse, so the tap follows the label text that
        // is currently shown.
        tapRow(rightArea, R.id.settings_picker, clock.getNameInUse(context));
        assertEquals(clock.getID(), config().getInt("RIGHT_CONTENT_AREA"));

        Activity clockScreen = next(rightArea);
        clockScreen.findViewById(R.id.time_zone_use_custom_name_radiobutton).performClick();
        // idle lets the click's write reach the config before the nested map is read.
        idle();
        // The default of true makes this check fail unless false was actually stored.
        assertFalse(config().getDataMap("RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP")
                .getBoolean("RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME", true));

        clockScreen.findViewById(R.id.current_timezone_and_offset_linear_layout).performClick();
        // Tapping the current zone and offset row opens the time zone list as the next screen.
        Activity timeZones = next(clockScreen);
        tapRow(timeZones, R.id.settings_picker, "Africa/Nairobi");
        DataMap clockConfig = config().getDataMap("RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP");
        assertEquals("Africa/Nairobi", clockConfig.getString("RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID"));
        // Picking a zone must keep the custom-name choice that was made before the list opened.
        assertFalse(clockConfig.getBoolean("RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME", true));
        // Choosing a zone closes the list.
        assertTrue(timeZones.isFinishing());
    }

    @Test
    public void aCustomNameOfTwoWordsCanBeTyped() throws Exception {
        Activity topArea = openFromHub(R.string.setting_content_area_top_lower_label);
        tapRow(topArea, R.id.settings_picker, ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID.getNameInUse(context));
        Activity clockScreen = next(topArea);
        clockScreen.findViewById(R.id.time_zone_use_custom_name_radiobutton).performClick();
        idle();

        EditText name = clockScreen.findViewById(R.id.additional_clock_custom_time_zone_name_edittext);
        // Characters are appended one at a time with idle after each, like typing, so whatever
        // reacts to text changes runs for every keystroke.
        for (char c : "new york".toCharArray()) {
            name.getText().append(c);
            idle();
        }
        // The lower-case input ends up upper case both in the field and in the stored name, with
        // the space between the two words kept.
        assertEquals("NEW YORK", name.getText().toString());
        assertEquals("NEW YORK", config().getDataMap("TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP")
                .getString("TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME"));
    }
}
