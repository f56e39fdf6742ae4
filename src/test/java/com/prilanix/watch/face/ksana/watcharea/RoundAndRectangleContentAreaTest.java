/*
 * Sets the left content area to show complication provider data and follows the whole flow. It
 * goes through the watch system's provider chooser, a confirmation toast and a question dialog,
 * then on to the app shortcuts screen. Results from screens started for a result are handed back
 * by hand, through receiveResult for the chooser and returnResult for the dialog. Two tests
 * recreate a screen partway through, to check that the area and its type survive recreation.
 */
package com.prilanix.watch.face.ksana.watcharea;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderChooserIntent;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.configActivities.AppShortcutsWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.MainWearableConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.RoundAndRectangleContentAreaConfigActivity;
import com.prilanix.watch.face.ksana.helpers.DialogActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentAreaPositions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A round area takes a complication provider chosen in the watch system's chooser. */
@RunWith(RobolectricTestRunner.class)
public class RoundAndRectangleContentAreaTest extends WatchAreaTestBase {

    @Test
    public void providerIsChosenThenShortcutsAreOffered() throws Exception {
        Activity leftArea = openFromHub(R.string.setting_content_area_left_label);
        ContentArea provider = ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID;
        tapRow(leftArea, R.id.settings_picker, provider.getNameInUse(context));
        assertEquals(provider.getID(), config().getInt("LEFT_CONTENT_AREA"));

        // Picking the provider type starts the chooser for a result; its intent must name this
        // watch face's service and use the LEFT position ordinal as the complication id.
        ShadowActivity.IntentForResult chooser = shadowOf(leftArea).getNextStartedActivityForResult();
        assertEquals(new ComponentName(context, WearableWatchFaceService.class),
                chooser.intent.getParcelableExtra("android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME"));
        assertEquals(ContentAreaPositions.LEFT.ordinal(),
                chooser.intent.getIntExtra("android.support.wearable.complications.EXTRA_COMPLICATION_ID", -1));

        // the watch system's chooser answers with the picked provider
        shadowOf(leftArea).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(
                ProviderChooserIntent.EXTRA_PROVIDER_INFO, new ComplicationProviderInfo("Weather", "Temperature")));
        // idle lets the result handling run, so the toast exists before it is read.
        idle();
        // The toast names the type and provider from the info built with "Weather" and
        // "Temperature".
        assertEquals("Temperature by Weather added", ShadowToast.getTextOfLatestToast());

        // After the toast a question screen follows, and its OK button is pressed to accept the
        // offer of shortcuts.
        Activity question = next(leftArea);
        question.findViewById(R.id.ok_button).performClick();
        returnResult(leftArea, question);

        // Accepting leads to the shortcuts screen, with the area's position ordinal and type id
        // passed as int extras.
        Intent shortcuts = shadowOf(leftArea).getNextStartedActivity();
        assertEquals(AppShortcutsWearableConfigActivity.class.getName(), shortcuts.getComponent().getClassName());
        assertEquals(ContentAreaPositions.LEFT.ordinal(), shortcuts.getIntExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", -1));
        assertEquals(provider.getID(), shortcuts.getIntExtra("INT_CONTENT_AREA_TYPE_ID", -1));
        // The area screen finishes once it has handed off to the shortcuts screen.
        assertTrue(leftArea.isFinishing());
    }

    @Test
    public void shortcutsAreOfferedForTheProviderAfterTheQuestionIsRecreated() throws Exception {
        Activity leftArea = openFromHub(R.string.setting_content_area_left_label);
        ContentArea provider = ContentArea.DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID;
        tapRow(leftArea, R.id.settings_picker, provider.getNameInUse(context));
        ShadowActivity.IntentForResult chooser = shadowOf(leftArea).getNextStartedActivityForResult();
        shadowOf(leftArea).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(
                ProviderChooserIntent.EXTRA_PROVIDER_INFO, new ComplicationProviderInfo("Weather", "Temperature")));
        idle();

        // the question screen is re-created (a configuration change) before it is answered
        Activity question = Robolectric.buildActivity(DialogActivity.class, shadowOf(leftArea).getNextStartedActivity())
                .setup().recreate().get();
        question.findViewById(R.id.ok_button).performClick();
        returnResult(leftArea, question);

        Intent shortcuts = shadowOf(leftArea).getNextStartedActivity();
        // The type id carried to the shortcuts screen must still be the provider type after the
        // recreation.
        assertEquals(provider.getID(), shortcuts.getIntExtra("INT_CONTENT_AREA_TYPE_ID", -1));
    }

    @Test
    public void recreatedScreenKeepsItsArea() throws Exception {
        MainWearableConfigActivity hub = hub();
        // The left area row is tapped by its label text from the string resource.
        tapRow(hub, R.id.settings_picker, context.getString(R.string.setting_content_area_left_label));
        // Building the area screen from the started intent with a controller is what makes
        // recreate possible.
        ActivityController<RoundAndRectangleContentAreaConfigActivity> leftArea = Robolectric.buildActivity(
                RoundAndRectangleContentAreaConfigActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        // the system recreates the screen, e.g. on a configuration change
        leftArea.recreate();
        idle();
        ContentArea stepCounter = ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID;
        // After recreation, tapping the step counter must still write to LEFT_CONTENT_AREA, which
        // shows that the screen kept its area.
        tapRow(leftArea.get(), R.id.settings_picker, stepCounter.getNameInUse(context));
        assertEquals(stepCounter.getID(), config().getInt("LEFT_CONTENT_AREA"));
    }
}
