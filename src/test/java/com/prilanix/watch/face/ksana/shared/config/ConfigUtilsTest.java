/*
 * Checks that the default config DataMap holds the expected defaults, and that filling missing
 * keys adds every default key but keeps values already present.
 */
package com.prilanix.watch.face.ksana.shared.config;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultConfigHoldsTheDefaults() {
        DataMap config = ConfigUtils.getDefaultConfigDataMap(context);

        assertEquals(ConfigValuesAndDefaults.BOTTOM_CONTENT_AREA_DEFAULT, config.getInt("BOTTOM_CONTENT_AREA"));
        assertEquals(context.getString(com.prilanix.watch.face.ksana.shared.R.string.app_name_short),
                config.getString("TOP_CONTENT_AREA_WATCH_FACE_NAME"));
        // The default step goal is 10000, stored as a long.
        assertEquals(10000L, config.getLong("LEFT_CONTENT_AREA_STEP_COUNTER_GOAL"));
        assertEquals(ConfigValuesAndDefaults.SECOND_HAND_DATAMAP_DEFAULT, config.getDataMap("SECOND_HAND_DATAMAP"));
    }

    @Test
    public void onlyMissingKeysAreFilled() {
        DataMap config = new DataMap();
        // 99 is not the default, so reading it back after the fill shows present keys are not
        // overwritten.
        config.putInt("BOTTOM_CONTENT_AREA", 99);
        config.putBoolean("FORCE_ENGLISH", true);

        ConfigUtils.setDefaultValuesForMissingConfigKeys(config, context);

        assertEquals(99, config.getInt("BOTTOM_CONTENT_AREA"));
        assertTrue(config.getBoolean("FORCE_ENGLISH"));
        // Equal key sets mean every default key was added and FORCE_ENGLISH, which was already
        // set, is itself one of the default keys.
        assertEquals(ConfigUtils.getDefaultConfigDataMap(context).keySet(), config.keySet());
    }
}
