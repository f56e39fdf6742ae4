/*
 * Tests that the app icon screen's switch turns the launcher alias of the main screen off and on.
 * Each click flips the switch, sets the alias's enabled state through the package manager and
 * relabels the switch.
 */
package com.prilanix.watch.face.ksana.phoneother;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.widget.SwitchCompat;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.otherActivities.AppIconActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The switch hides and shows the launcher entry (the main screen's activity alias). */
@RunWith(RobolectricTestRunner.class)
public class AppIconActivityTest {

    @Test
    public void switchDisablesAndEnablesTheLauncherAlias() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher entry is this alias, not the main screen's class, so it is the component
        // whose state is checked.
        ComponentName alias = new ComponentName(context, "com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivityAlias");
        PackageManager packageManager = context.getPackageManager();
        AppIconActivity activity = Robolectric.buildActivity(AppIconActivity.class, new Intent(context, AppIconActivity.class)
                .putExtra("android.support.wearable.watchface.extra.PEER_ID", "node")).setup().get();
        SwitchCompat iconSwitch = activity.findViewById(R.id.display_app_icon_on_off_switch);
        // The switch starts checked, because the icon shows by default.
        assertTrue(iconSwitch.isChecked());

        iconSwitch.performClick();
        // The first click disables the alias and labels the switch "Off".
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(alias));
        assertEquals("Off", iconSwitch.getText().toString());

        iconSwitch.performClick();
        // A second click restores it: enabled and "On".
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(alias));
        assertEquals("On", iconSwitch.getText().toString());
    }
}
