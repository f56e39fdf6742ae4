/*
 * Puts a step counter in the bottom content area and sets its goal through the goal picker,
 * reading the stored long back from the config. The second test builds the picker with a
 * controller from the intent that the step counter screen started. It then recreates the picker
 * and checks that the goal still lands under the bottom area's key.
 */
package com.prilanix.watch.face.ksana.watcharea;

import android.app.Activity;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.StepCounterGoalConfigActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A step counter in the bottom area and its goal. */
@RunWith(RobolectricTestRunner.class)
public class StepCounterTest extends WatchAreaTestBase {

    @Test
    public void stepCounterGoalIsPicked() throws Exception {
        Activity bottomArea = openFromHub(R.string.setting_content_area_bottom_label);
        ContentArea stepCounter = ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID;
        tapRow(bottomArea, R.id.settings_picker, stepCounter.getNameInUse(context));
        // Tapping the step counter row stores its type id under BOTTOM_CONTENT_AREA.
        assertEquals(stepCounter.getID(), config().getInt("BOTTOM_CONTENT_AREA"));

        Activity stepCounterScreen = next(bottomArea);
        TextView goal = stepCounterScreen.findViewById(R.id.step_counter_goal_value);
        // Before any goal is picked, the screen shows a goal of 10000.
        assertEquals("10000", goal.getText().toString());
        // Clicking the goal value opens the goal picker as the next screen.
        goal.performClick();
        Activity goalPicker = next(stepCounterScreen);
        // The goal row is found by its label text, "15000".
        tapRow(goalPicker, R.id.settings_picker, "15000");
        // The goal is stored as a long, so the expected value is written as 15000L to compare two
        // longs.
        assertEquals(15000L, config().getLong("BOTTOM_CONTENT_AREA_STEP_COUNTER_GOAL"));
        // Choosing a goal closes the picker.
        assertTrue(goalPicker.isFinishing());
    }

    @Test
    public void recreatedGoalPickerKeepsItsArea() throws Exception {
        Activity bottomArea = openFromHub(R.string.setting_content_area_bottom_label);
        tapRow(bottomArea, R.id.settings_picker, ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID.getNameInUse(context));
        Activity stepCounterScreen = next(bottomArea);
        stepCounterScreen.findViewById(R.id.step_counter_goal_value).performClick();
        // The picker is built from the started intent with a controller, so it can be recreated
        // before a goal is chosen.
        ActivityController<StepCounterGoalConfigActivity> goalPicker = Robolectric.buildActivity(
                StepCounterGoalConfigActivity.class, shadowOf(stepCounterScreen).getNextStartedActivity()).setup();
        // the system recreates the screen, e.g. on a configuration change
        goalPicker.recreate();
        idle();
        // The pick is made on the recreated instance, which must still write to the bottom area's
        // goal key.
        tapRow(goalPicker.get(), R.id.settings_picker, "15000");
        assertEquals(15000L, config().getLong("BOTTOM_CONTENT_AREA_STEP_COUNTER_GOAL"));
    }
}
