/*
 * Three choices are clicked on the notifications screen, with an idle after each, and then checked
 * in the config. The dot colour and count indicator are stored as booleans in
 * KEY_NOTIFICATION_INDICATOR_DATAMAP, and the variable peek-card size is stored as a top-level
 * CARD_PEEK_MODE of 0. The screen is reopened through the main screen's entry after the watch face
 * has written its status item. That screen shows all three choices and a message that this watch
 * model does not support peek cards.
 */
package com.prilanix.watch.face.ksana.phonesettings;

import android.os.Build;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.NotificationsConfigActivity;
import com.prilanix.watch.face.ksana.phone.MainScreenHost;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationsConfigActivityTest extends PhoneSettingsTestBase {

    @Test
    public void indicatorAndPeekCardChoicesAreWrittenToTheWatch() throws Exception {
        watchWritesConfig();
        NotificationsConfigActivity screen = open(NotificationsConfigActivity.class);
        // Idles after each click so each update is processed before the next one.
        screen.findViewById(R.id.notification_indicator_dot_color_white_radio_button).performClick();
        idle();
        screen.findViewById(R.id.notification_count_indicator_radio_button).performClick();
        idle();
        screen.findViewById(R.id.notification_peek_cards_size_varible_radio_button).performClick();
        idle();

        assertUpdatedToast();
        DataMap config = watchConfig();
        DataMap indicator = config.getDataMap("KEY_NOTIFICATION_INDICATOR_DATAMAP");
        assertTrue(indicator.getBoolean("KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_COUNT"));
        assertFalse(indicator.getBoolean("KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_DOT"));
        // The variable peek-card size is stored as CARD_PEEK_MODE 0.
        assertEquals(0, config.getInt("CARD_PEEK_MODE"));
        // Opened from the main screen's entry: the watch face's status item tells a Wear 2 watch (SDK above 23).
        ServiceController<WearableWatchFaceService> watchFace = MainScreenHost.startWatchFace(context);
        CompanionMainConfigActivity main = MainScreenHost.startMainScreen(context);
        // Opens the screen with the intent the main screen's entry produced, so it gets the same
        // extras a user path would give it.
        NotificationsConfigActivity reopened = open(NotificationsConfigActivity.class,
                MainScreenHost.pressEntry(main, R.string.companion_main_entry_notifications));
        // The intent was already captured, so the watch face can stop here.
        watchFace.destroy();
        assertEquals(R.id.notification_count_indicator_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.notification_indicators_radio_group)).getCheckedRadioButtonId());
        assertEquals(R.id.notification_indicator_dot_color_white_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.notification_indicator_dot_color_radio_group)).getCheckedRadioButtonId());
        assertEquals(R.id.notification_peek_cards_size_varible_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.notification_peek_cards_size_radio_group)).getCheckedRadioButtonId());
        // Because the status reports SDK above 23, the peek-card message is visible and names the
        // model from Build together with the peek-cards phrase.
        TextView notSupported = reopened.findViewById(R.id.notification_peek_cards_not_supported_message);
        assertEquals(View.VISIBLE, notSupported.getVisibility());
        assertEquals(context.getString(R.string.message_your_x_doesnt_support_x, Build.MODEL,
                context.getString(R.string.phrase_peek_cards)), notSupported.getText().toString());
    }
}
