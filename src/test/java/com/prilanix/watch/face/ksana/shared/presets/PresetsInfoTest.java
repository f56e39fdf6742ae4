/*
 * Checks the four built-in presets: callers get a copy of their description list, the second
 * preset is classified and given a path correctly, and each preset config is the defaults with its
 * own accent color on top.
 */
package com.prilanix.watch.face.ksana.shared.presets;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.google.android.gms.wearable.DataMap;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PresetsInfoTest {

    @Test
    public void builtInPresetsApplyOverTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> names = PresetsInfo.getDefaultPresetNames();
        // There are exactly four built-in presets; the loop below reads positions 2 and 3.
        assertEquals(4, names.size());
        // callers get a copy: changing it leaves the built-in presets alone
        PresetsInfo.getDefaultWearablePresetDescriptionDataMapsArrayList().clear();
        assertEquals(names, PresetsInfo.getDefaultPresetNames());

        String second = names.get(1);
        assertTrue(PresetsInfo.isSecondDefaultPreset(second) && PresetsInfo.isDefaultPreset(second));
        assertFalse(PresetsInfo.isUserSavedPreset(
                PresetsInfo.getPresetDescriptionDataMap(PresetsInfo.getDefaultPresetInfo(), second)));
        // The name is passed through Uri.encode before it becomes a path, so a name with spaces or
        // slashes still yields one path segment.
        assertEquals("/presets_stored_path_" + Uri.encode(second), PresetsInfo.Paths.getDefaultConfigPresetPaths().get(1));

        DataMap defaults = ConfigUtils.getDefaultConfigDataMap(context);
        DataMap orange = ConfigUtils.getDefaultPresetConfigDataMap(context, second);
        assertEquals(Color.parseColor(context.getString(PresetsInfo.DEFAULT_TWO_ACCENT_COLOR_RESOURCE_ID_DEFAULT)),
                orange.getInt("ACCENT_COLOR"));
        // Keys the preset does not set keep their default values, here the left content area.
        assertEquals(defaults.getInt("LEFT_CONTENT_AREA"), orange.getInt("LEFT_CONTENT_AREA"));
        // The third and fourth presets must each change the accent color from the default.
        for (String name : names.subList(2, 4)) {
            assertNotEquals(defaults.getInt("ACCENT_COLOR"),
                    ConfigUtils.getDefaultPresetConfigDataMap(context, name).getInt("ACCENT_COLOR"));
        }
    }
}
