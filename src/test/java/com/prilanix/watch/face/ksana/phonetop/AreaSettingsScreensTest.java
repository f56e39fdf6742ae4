/*
 * Follows the lower top area's settings button to each area's own screen and checks what that
 * screen writes into the watch's config item. For each area the test selects it in the lower
 * spinner, taps settings and starts the screen the top screen asked for. It then edits that
 * screen's controls and reads the stored keys back. The weather screen is reached through the
 * phone-side helper, because weather cannot be picked in the spinner. The second test stores a
 * clock zone that is not in the phone's list. It checks that opening the clock screen keeps that
 * zone and that a user's pick replaces it.
 */
package com.prilanix.watch.face.ksana.phonetop;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.AdditionalClockConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.CustomBrandConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.StepCounterConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.WeatherConfigActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings button of the lower top area opens the screen of the area it shows. */
public class AreaSettingsScreensTest extends PhoneTopTestBase {

    @Test
    public void settingsButtonOpensTheAreasScreenWhichWritesItsKeys() throws Exception {
        Activity top = startTopContentArea();

        Activity clock = openSettingsOf(top, "Additional clock");
        assertTrue(clock instanceof AdditionalClockConfigActivity);
        // select settles the data layer, so the zone is stored before the name is typed.
        select(clock.findViewById(R.id.additional_clock_timezone_spinner), "Asia/Tokyo");
        ((EditText) clock.findViewById(R.id.additional_clock_name_edit_text)).setText("tokyo");
        // setText does not settle on its own, so the typed name only reaches the config item after
        // this settle.
        settle();
        DataMap clockDataMap = watchConfig().getDataMap("TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP");
        assertEquals("Asia/Tokyo", clockDataMap.getString("TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID"));
        // The name was typed as "tokyo" and is stored as "TOKYO", so the screen upper-cases it
        // before writing.
        assertEquals("TOKYO", clockDataMap.getString("TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME"));
        assertFalse(clockDataMap.getBoolean("TOP_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME"));

        Activity stepCounter = openSettingsOf(top, "Step counter");
        assertTrue(stepCounter instanceof StepCounterConfigActivity);
        select(stepCounter.findViewById(R.id.step_counter_goal_spinner), "15000");
        // The goal spinner's "15000" label is stored as a long, hence the 15000L literal.
        assertEquals(15000L, watchConfig().getLong("TOP_CONTENT_AREA_STEP_COUNTER_GOAL"));

        Activity customText = openSettingsOf(top, "Custom text");
        assertTrue(customText instanceof CustomBrandConfigActivity);
        ((EditText) customText.findViewById(R.id.custom_brand_upper_edit_text)).setText("HELLO");
        ((EditText) customText.findViewById(R.id.custom_brand_lower_edit_text)).setText("WORLD");
        // Both lines are written once the save button is tapped. click also settles, so the stored
        // item can be read right away.
        click(customText, R.id.custom_brand_save_button);
        DataMap customTextDataMap = watchConfig().getDataMap("CUSTOM_BRANDING_TEXT_DATAMAP");
        assertEquals("HELLO", customTextDataMap.getString("IN_DATAMAP_CUSTOM_BRANDING_TEXT_UPPER_LINE"));
        assertEquals("WORLD", customTextDataMap.getString("IN_DATAMAP_CUSTOM_BRANDING_TEXT_LOWER_LINE"));

        // The weather area cannot be chosen (disabled); its caller still opens the plain screen.
        PhoneSideUtils.openExtendedSettingsForSelectedItem(top, R.id.activity_top_content_area_lower_settings_image_button,
                nodeId, ContentArea.DISPLAY_WEATHER_IN_CONTENT_AREA_ID.getID());
        Activity weather = startNext(top);
        assertTrue(weather instanceof WeatherConfigActivity);
        // The weather screen shows only a title and a fixed message.
        assertEquals("Weather", weather.getTitle().toString());
        assertEquals(ctx.getString(R.string.weather_config_message),
                ((TextView) weather.findViewById(R.id.weather_config_text)).getText().toString());
    }

    @Test
    public void openingTheClockScreenLeavesTheWatchsClockAsItIs() throws Exception {
        // The watch's clock shows a zone that is not in the phone's list.
        DataMap config = watchConfig();
        DataMap watchClock = config.getDataMap("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP");
        watchClock.putString("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID", "Etc/GMT-3");
        watchClock.putString("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME", "HOME");
        watchClock.putBoolean("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME", false);
        // The edited map is put back into config, so the write carries the change whether or not
        // getDataMap returned a copy.
        config.putDataMap("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP", watchClock);
        PutDataMapRequest request = PutDataMapRequest.create("/watch_face_config/Analog" + nodeId);
        request.getDataMap().putAll(config);
        Wearable.getDataClient(ctx).putDataItem(request.asPutDataRequest());
        settle();

        // CLICKED_VIEW_ID names the left area's settings button, so the screen reads and writes
        // the LEFT_ clock keys.
        Activity clock = start(new Intent(ctx, AdditionalClockConfigActivity.class).putExtra(PEER_ID, nodeId)
                .putExtra("CLICKED_VIEW_ID", R.id.left_content_settings_image_button));
        DataMap clockDataMap = watchConfig().getDataMap("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP");
        // Opening the screen must not replace the unlisted zone or the custom name with a value
        // from the phone's list.
        assertEquals("Etc/GMT-3", clockDataMap.getString("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID"));
        assertEquals("HOME", clockDataMap.getString("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME"));

        AdapterView<?> spinner = clock.findViewById(R.id.additional_clock_timezone_spinner);
        // A user's pick of the item at position 1 replaces the stored zone with that item's label.
        select(spinner, String.valueOf(spinner.getItemAtPosition(1)));
        assertEquals(String.valueOf(spinner.getItemAtPosition(1)), watchConfig()
                .getDataMap("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP").getString("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID"));
    }

    /**
     * Selects the area in the lower spinner, taps its settings button and starts the screen that
     * the tap requested.
     */
    private Activity openSettingsOf(Activity top, String area) throws Exception {
        select(top.findViewById(R.id.activity_top_content_area_lower_spinner), area);
        click(top, R.id.activity_top_content_area_lower_settings_image_button);
        return startNext(top);
    }
}
