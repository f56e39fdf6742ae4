/*
 * Checks that a config DataMap survives gzip plus Base64 encoding and decoding unchanged, and that
 * decoding bad input returns null instead of throwing.
 */
package com.prilanix.watch.face.ksana.shared.commonutil;

import com.google.android.gms.wearable.DataMap;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;
import com.prilanix.watch.face.ksana.shared.presets.PresetsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void importCodeDecodesToTheSameConfig() {
        // Uses the built-in preset at position 3 so the round trip covers a config that differs
        // from the plain defaults.
        DataMap config = ConfigUtils.getDefaultPresetConfigDataMap(RuntimeEnvironment.getApplication(),
                PresetsInfo.getDefaultPresetNameAtPosition(3));

        String code = Utils.gZipAndBase64EncodeDataMap(config);

        assertEquals(config, Utils.unGZipAndBase64DecodeDataMapString(code));
    }

    @Test
    public void malformedCodeIsRefused() {
        String code = Utils.gZipAndBase64EncodeDataMap(ConfigUtils.getDefaultConfigDataMap(RuntimeEnvironment.getApplication()));

        assertNull(Utils.unGZipAndBase64DecodeDataMapString("not a preset code"));
        // Half of a valid code is also refused with null, so a cut-off pasted code cannot yield a
        // partial config.
        assertNull(Utils.unGZipAndBase64DecodeDataMapString(code.substring(0, code.length() / 2)));
    }
}
