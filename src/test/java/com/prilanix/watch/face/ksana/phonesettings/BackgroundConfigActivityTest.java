/*
 * Before the watch face has written a status item, the background spinner offers every background
 * but one. Once the started watch face reports a system newer than API 23, the spinner offers all
 * of them. Selecting the provider background stores one boolean per background inside
 * BACKGROUND_DATAMAP. A reopened screen shows that selection and the add-provider message.
 */
package com.prilanix.watch.face.ksana.phonesettings;

import android.view.View;
import android.widget.Spinner;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.phone.MainScreenHost;
import com.prilanix.watch.face.ksana.configActivities.BackgroundConfigActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.Background;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackgroundConfigActivityTest extends PhoneSettingsTestBase {

    @Test
    public void theProviderBackgroundIsOfferedOnlyWhenTheWatchStatusAllowsIt() throws Exception {
        watchWritesConfig();
        Spinner spinner = open(BackgroundConfigActivity.class).findViewById(R.id.background_spinner);
        // The provider background is left out, so an enum of N values gives N-1 entries.
        assertEquals(Background.values().length - 1, spinner.getCount());

        // The watch face, started by the watch system, reports the watch's system (newer than API 23) in its status item.
        ServiceController<WearableWatchFaceService> watchFace = MainScreenHost.startWatchFace(context);
        BackgroundConfigActivity screen = open(BackgroundConfigActivity.class);
        spinner = screen.findViewById(R.id.background_spinner);
        assertEquals(Background.values().length, spinner.getCount());
        // Selecting by ordinal relies on the spinner positions following enum order once every
        // background is offered.
        spinner.setSelection(Background.DATA_PROVIDER_BG.ordinal());

        assertUpdatedToast();
        // Each background has its own boolean key: the chosen one is true and the others, such as
        // KSANA_DARK, are false.
        assertTrue(watchConfig().getDataMap("BACKGROUND_DATAMAP").getBoolean(Background.DATA_PROVIDER_BG.getDataMapKey()));
        assertFalse(watchConfig().getDataMap("BACKGROUND_DATAMAP").getBoolean(Background.KSANA_DARK.getDataMapKey()));
        BackgroundConfigActivity reopened = open(BackgroundConfigActivity.class);
        assertEquals(Background.DATA_PROVIDER_BG.ordinal(),
                ((Spinner) reopened.findViewById(R.id.background_spinner)).getSelectedItemPosition());
        // Choosing the provider background makes the screen show the message about adding a
        // provider on the watch.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.background_add_provider_on_watch_message).getVisibility());
        watchFace.destroy();
    }
}
