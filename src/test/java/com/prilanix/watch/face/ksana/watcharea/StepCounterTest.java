package com.prilanix.watch.face.ksana.watcharea;

import android.app.Activity;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** W8: a step counter in the bottom area and its goal. */
@RunWith(RobolectricTestRunner.class)
public class StepCounterTest extends WatchAreaTestBase {

    @Test
    public void stepCounterGoalIsPicked() throws Exception {
        Activity bottomArea = openFromHub(R.string.setting_content_area_bottom_label);
        ContentArea stepCounter = ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID;
        tapRow(bottomArea, R.id.settings_picker, stepCounter.getNameInUse(context));
        assertEquals(stepCounter.getID(), config().getInt("BOTTOM_CONTENT_AREA"));

        Activity stepCounterScreen = next(bottomArea);
        TextView goal = (TextView) stepCounterScreen.findViewById(R.id.step_counter_goal_value);
        assertEquals("10000", goal.getText().toString());
        goal.performClick();
        Activity goalPicker = next(stepCounterScreen);
        tapRow(goalPicker, R.id.settings_picker, "15000");
        assertEquals(15000L, config().getLong("BOTTOM_CONTENT_AREA_STEP_COUNTER_GOAL"));
        assertTrue(goalPicker.isFinishing());
    }
}
