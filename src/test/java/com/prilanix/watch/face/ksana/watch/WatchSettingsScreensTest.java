/*
 * Opens each single-setting screen from the hub, makes one choice, checks the value written into
 * the stored watch config, and then reopens the screen to check that it shows the choice again.
 * List screens are driven by tapRow with a row index. They are checked with centralRow on the
 * reopened screen. Radio buttons and switches are clicked directly, and settle runs pending work
 * before the config is read. Grouped settings such as the second hand, dial numerals and snowfall
 * are stored as nested DataMaps under one key each.
 */
package com.prilanix.watch.face.ksana.watch;

import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.google.android.gms.wearable.DataMap;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.AccentColorWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.DialNumeralsWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.DisplaySleepWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.HotwordPositionWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.MinimizeContentAreasWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.NotificationsWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.PeekCardsWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.SecondHandWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.SnowfallWearableConfigActivity;
import com.prilanix.watch.face.ksana.helpers.ColorItem;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each setting screen opened from the hub; the choice is read back from the watch
 * config item, and the screen shows it when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsScreensTest extends WatchConfigTestBase {

    /**
     * Runs before every test, so each test opens its setting screen from a freshly started hub.
     */
    @Before
    public void openHub() {
        startHub();
    }

    @Test
    public void accentColour() throws Exception {
        AccentColorWearableConfigActivity screen = openFromHub(R.string.setting_accent_color_label, AccentColorWearableConfigActivity.class);
        // Row 3 is tapped here, and the colour is then read from the item at that same position,
        // so the stored int must equal that ColorItem's colour.
        tapRow(screen, R.id.color_picker, 3);
        WearableListView list = screen.findViewById(R.id.color_picker);
        assertEquals(((ColorItem) list.getLayoutManager().findViewByPosition(3)).getColor(), storedConfig().getInt("ACCENT_COLOR"));
        // Picking a colour closes the screen, so the next openFromHub starts a new instance that
        // has to read the stored value itself.
        assertTrue(screen.isFinishing());
        // The reopened list must centre row 3, which shows that the screen restores its position
        // from the stored colour.
        assertEquals(3, centralRow(openFromHub(R.string.setting_accent_color_label, AccentColorWearableConfigActivity.class), R.id.color_picker));
    }

    @Test
    public void secondHand() throws Exception {
        SecondHandWearableConfigActivity screen = openFromHub(R.string.setting_second_hand_visibility_label_short, SecondHandWearableConfigActivity.class);
        screen.findViewById(R.id.second_hand_movement_sweeping_radiobutton).performClick();
        settle(screen);
        // The second hand settings are read from the nested SECOND_HAND_DATAMAP rather than from
        // top-level keys.
        DataMap secondHand = storedConfig().getDataMap("SECOND_HAND_DATAMAP");
        // Choosing the sweeping movement is also expected to switch the second hand on.
        assertTrue(secondHand.getBoolean("SECOND_HAND_ON_OR_OFF"));
        // The -1 default makes a missing ordinal fail the test, since no enum ordinal is negative.
        assertEquals(ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.SWEEPING.ordinal(), secondHand.getInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL", -1));
        screen = openFromHub(R.string.setting_second_hand_visibility_label_short, SecondHandWearableConfigActivity.class);
        // The reopened screen must check the sweeping radio button, which is read back from the
        // stored ordinal.
        assertEquals(R.id.second_hand_movement_sweeping_radiobutton,
                ((RadioGroup) screen.findViewById(R.id.second_hand_movement_readiogroup)).getCheckedRadioButtonId());
    }

    @Test
    public void dialNumerals() throws Exception {
        DialNumeralsWearableConfigActivity screen = openFromHub(R.string.setting_dial_numerals_label, DialNumeralsWearableConfigActivity.class);
        screen.findViewById(R.id.dial_numeral_roman_radiobutton).performClick();
        settle(screen);
        DataMap dialNumerals = storedConfig().getDataMap("DIAL_NUMERALS_DATAMAP");
        // Picking Roman numerals is also expected to turn the dial numerals on inside the nested
        // map.
        assertTrue(dialNumerals.getBoolean("DIAL_NUMERALS_ON_OR_OFF"));
        assertEquals(ConfigValuesAndDefaults.NUMERALS_TYPE.ROMAN.ordinal(), dialNumerals.getInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL"));
        screen = openFromHub(R.string.setting_dial_numerals_label, DialNumeralsWearableConfigActivity.class);
        assertEquals(R.id.dial_numeral_roman_radiobutton,
                ((RadioGroup) screen.findViewById(R.id.dial_numerals_radiogroup)).getCheckedRadioButtonId());
    }

    @Test
    public void autoMinimise() throws Exception {
        MinimizeContentAreasWearableConfigActivity screen = openFromHub(R.string.setting_minimize_content_area_label_short, MinimizeContentAreasWearableConfigActivity.class);
        // Tapping row 1 stores ordinal 1, so this screen's rows follow the enum order one to one.
        tapRow(screen, R.id.settings_picker, 1);
        assertEquals(1, storedConfig().getInt("CONTENT_AREA_MINIMIZE_ENUM_ORDINAL", -1));
        assertEquals(1, centralRow(openFromHub(R.string.setting_minimize_content_area_label_short, MinimizeContentAreasWearableConfigActivity.class), R.id.settings_picker));
    }

    @Test
    public void notificationPeekCards() throws Exception {
        NotificationsWearableConfigActivity notifications = openFromHub(R.string.setting_notifications_label, NotificationsWearableConfigActivity.class);
        tapRow(notifications, R.id.settings_picker, 0);
        // Row 0 of the notifications screen leads on to the peek cards screen, which next picks up
        // as the next started activity.
        PeekCardsWearableConfigActivity screen = next(notifications, PeekCardsWearableConfigActivity.class);
        // Each control is clicked and settled in turn, so each write finishes before the next
        // click changes the config again.
        for (int id : new int[]{R.id.peek_card_height_short_radiobutton, R.id.peek_card_opacity_translucent_radiobutton,
                R.id.peek_card_background_persistent_radiobutton, R.id.peek_card_ambient_mode_on_or_off}) {
            screen.findViewById(id).performClick();
            settle(screen);
        }
        DataMap stored = storedConfig();
        // Three of the clicks store 1 and the ambient switch stores 0; the -1 defaults make any
        // key that is not written fail.
        assertEquals(1, stored.getInt("CARD_PEEK_MODE", -1));
        assertEquals(1, stored.getInt("PEEK_OPACITY_MODE", -1));
        assertEquals(1, stored.getInt("CARD_BACKGROUND_VISIBILITY", -1));
        assertEquals(0, stored.getInt("AMBIENT_PEEK_MODE", -1));
        notifications = openFromHub(R.string.setting_notifications_label, NotificationsWearableConfigActivity.class);
        tapRow(notifications, R.id.settings_picker, 0);
        screen = next(notifications, PeekCardsWearableConfigActivity.class);
        // The stored AMBIENT_PEEK_MODE of 0 is shown as a checked switch when the screen is
        // reached again through the notifications screen.
        assertTrue(((Switch) screen.findViewById(R.id.peek_card_ambient_mode_on_or_off)).isChecked());
    }

    @Test
    public void displaySleep() throws Exception {
        DisplaySleepWearableConfigActivity screen = openFromHub(R.string.setting_display_sleep_label, DisplaySleepWearableConfigActivity.class);
        // Tapping row 5 must store ordinal 5, and the reopened list must centre that same row.
        tapRow(screen, R.id.settings_picker, 5);
        assertEquals(5, storedConfig().getInt("SCREEN_SLEEP_ENUM_ORDINAL", -1));
        assertEquals(5, centralRow(openFromHub(R.string.setting_display_sleep_label, DisplaySleepWearableConfigActivity.class), R.id.settings_picker));
    }

    @Test
    @Config(qualifiers = "round")
    public void hotwordPositionRefusesASquareOnlyPositionOnARoundScreen() throws Exception {
        HotwordPositionWearableConfigActivity screen = openFromHub(R.string.setting_hotword_indicator_gravity_label_short, HotwordPositionWearableConfigActivity.class);
        // a watch window hands its (round) insets on to the screen; the host's phone window keeps them in its own frame
        View content = screen.findViewById(R.id.content);
        content.dispatchApplyWindowInsets(content.getRootWindowInsets());
        int topLeft = ConfigValuesAndDefaults.HotwordIndicatorPositions.TOP_LEFT.ordinal();
        int bottomCenter = ConfigValuesAndDefaults.HotwordIndicatorPositions.BOTTOM_CENTER.ordinal();
        // On a round screen, tapping a square-only position writes nothing, so the key stays
        // absent rather than taking a new value.
        tapRow(screen, R.id.settings_picker, topLeft);
        assertFalse(storedConfig().containsKey("HOTWORD_INDICATOR_GRAVITY"));
        // A position that is allowed on a round screen is written and stored as its enum ordinal.
        tapRow(screen, R.id.settings_picker, bottomCenter);
        assertEquals(bottomCenter, storedConfig().getInt("HOTWORD_INDICATOR_GRAVITY", -1));
        // The reopened list centres the stored position, not the refused one that was tapped
        // first.
        assertEquals(bottomCenter, centralRow(openFromHub(R.string.setting_hotword_indicator_gravity_label_short, HotwordPositionWearableConfigActivity.class), R.id.settings_picker));
    }

    @Test
    public void snowfallOnADate() throws Exception {
        SnowfallWearableConfigActivity screen = openFromHub(R.string.setting_snowfall_label, SnowfallWearableConfigActivity.class);
        // The header switch turns snowfall on before any date row is picked.
        screen.findViewById(R.id.snowfall_on_off_switch_header).performClick();
        settle(screen);
        tapRow(screen, R.id.settings_picker, 1); // the 25 December row
        DataMap snowfall = storedConfig().getDataMap("SNOWFALL_DATAMAP");
        // Picking the date row sets that date's flag and leaves the all-the-time flag off, all
        // inside SNOWFALL_DATAMAP.
        assertTrue(snowfall.getBoolean("SNOWFALL_ON_OR_OFF"));
        assertTrue(snowfall.getBoolean("SNOWFALL_CHRISTMAS_25"));
        assertFalse(snowfall.getBoolean("SNOWFALL_ALL_THE_TIME"));
        // The reopened screen centres the picked date row again.
        assertEquals(1, centralRow(openFromHub(R.string.setting_snowfall_label, SnowfallWearableConfigActivity.class), R.id.settings_picker));
    }
}
