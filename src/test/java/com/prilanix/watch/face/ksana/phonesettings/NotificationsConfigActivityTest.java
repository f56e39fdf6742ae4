package com.prilanix.watch.face.ksana.phonesettings;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.NotificationsConfigActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationsConfigActivityTest extends PhoneSettingsTestBase {

    @Test
    public void indicatorAndPeekCardChoicesAreWrittenToTheWatch() {
        watchWritesConfig();
        NotificationsConfigActivity screen = open(NotificationsConfigActivity.class);
        ((RadioButton) screen.findViewById(R.id.notification_indicator_dot_color_white_radio_button)).performClick();
        idle();
        ((RadioButton) screen.findViewById(R.id.notification_count_indicator_radio_button)).performClick();
        idle();
        ((RadioButton) screen.findViewById(R.id.notification_peek_cards_size_varible_radio_button)).performClick();
        idle();

        assertUpdatedToast();
        DataMap config = watchConfig();
        DataMap indicator = config.getDataMap("KEY_NOTIFICATION_INDICATOR_DATAMAP");
        assertTrue(indicator.getBoolean("KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_COUNT"));
        assertFalse(indicator.getBoolean("KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_DOT"));
        assertEquals(0, config.getInt("CARD_PEEK_MODE"));
        // Opened for a Wear 2 watch, as the main screen does.
        NotificationsConfigActivity reopened = open(NotificationsConfigActivity.class,
                new Intent(context, NotificationsConfigActivity.class)
                        .putExtra("android.support.wearable.watchface.extra.PEER_ID", nodeId)
                        .putExtra("STRING_WATCH_MODEL_NAME", "Watch 2")
                        .putExtra("BOOLEAN_IS_WEAR2_WATCH", true));
        assertEquals(R.id.notification_count_indicator_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.notification_indicators_radio_group)).getCheckedRadioButtonId());
        assertEquals(R.id.notification_indicator_dot_color_white_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.notification_indicator_dot_color_radio_group)).getCheckedRadioButtonId());
        assertEquals(R.id.notification_peek_cards_size_varible_radio_button,
                ((RadioGroup) reopened.findViewById(R.id.notification_peek_cards_size_radio_group)).getCheckedRadioButtonId());
        TextView notSupported = reopened.findViewById(R.id.notification_peek_cards_not_supported_message);
        assertEquals(View.VISIBLE, notSupported.getVisibility());
        assertEquals(context.getString(R.string.message_your_x_doesnt_support_x, "Watch 2",
                context.getString(R.string.phrase_peek_cards)), notSupported.getText().toString());
    }
}
