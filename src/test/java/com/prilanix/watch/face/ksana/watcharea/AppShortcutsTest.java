/*
 * Checks the watch app picker that sets a content area's shortcuts. An installed-apps data item is
 * written first. The test then goes from the hub to the step counter area and its shortcut list.
 * Saved shortcuts are read back as a list of DataMaps under the area's key and compared by label,
 * in order. putAppsItem and app build that data item. The second test rebuilds the picker from its
 * start intent and recreates it, to check that it still edits the same area.
 */
package com.prilanix.watch.face.ksana.watcharea;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;
import com.prilanix.watch.face.ksana.shared.systemInfo.AppInfoDataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The watch's apps are listed and the ticked ones become the area's shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class AppShortcutsTest extends WatchAreaTestBase {

    @Test
    public void tickedAppsUpToTheMaximumAreSaved() throws Exception {
        // the installed apps item, as the request_config path writes it: one app whose icon could
        // not be loaded and one whose icon asset is not available
        DataMap dialer = app("Dialer", false);
        dialer.putAsset(AppInfoDataMap.KEY_ICON_ASSET, Asset.createFromRef("not-transferred"));
        // Six apps are listed, mixing apps with a bitmap icon, one with a null icon and the Dialer
        // with an asset-only icon.
        putAppsItem(app("Alarm", true), app("Browser", false), app("Calendar", true), dialer, app("Maps", true), app("Notes", true));

        Activity topArea = openFromHub(R.string.setting_content_area_top_lower_label);
        tapRow(topArea, R.id.settings_picker, ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID.getNameInUse(context));
        Activity stepCounter = next(topArea);
        stepCounter.findViewById(R.id.step_counter_add_app_shortucts_button).performClick();
        Activity shortcuts = next(stepCounter);

        // Four apps are ticked against a maximum of three, so the fourth tap, on Alarm, is
        // expected to be refused.
        for (String label : Arrays.asList("Calendar", "Maps", "Notes", "Alarm")) {
            tapRow(shortcuts, R.id.app_picker_list_view, label);
        }
        // The refusal toast is the formatted message with 3, the limit, filled in.
        assertEquals(String.format(context.getString(R.string.app_shortcuts_selected_to_many_message), 3),
                ShadowToast.getTextOfLatestToast());
        List<String> saved = new ArrayList<>();
        for (DataMap app : config().getDataMapArrayList("TOP_SOUTH_CONTENT_AREA_STEP_COUNTER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST")) {
            saved.add(app.getString(AppInfoDataMap.KEY_LABEL));
        }
        // Saved order follows tick order, and the refused Alarm is absent.
        assertEquals(Arrays.asList("Calendar", "Maps", "Notes"), saved);
    }

    @Test
    public void aRecreatedScreenKeepsEditingItsArea() throws Exception {
        putAppsItem(app("Calendar", true), app("Maps", true));

        Activity topArea = openFromHub(R.string.setting_content_area_top_lower_label);
        tapRow(topArea, R.id.settings_picker, ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID.getNameInUse(context));
        Activity stepCounter = next(topArea);
        stepCounter.findViewById(R.id.step_counter_add_app_shortucts_button).performClick();
        // The start intent is taken rather than going through next, so the screen can be built
        // with a controller that can recreate it.
        Intent intent = shadowOf(stepCounter).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        // The subtitle is kept so it can be compared with the one the recreated screen shows.
        String subtitle = ((TextView) controller.get().findViewById(R.id.header_subtitle)).getText().toString();

        // the system recreates the screen from its saved state, e.g. after the process was ended
        Activity shortcuts = controller.recreate().get();
        idle();
        assertEquals(subtitle, ((TextView) shortcuts.findViewById(R.id.header_subtitle)).getText().toString());
        // After recreation only Maps is ticked, and the save must still land under the top area's
        // key.
        tapRow(shortcuts, R.id.app_picker_list_view, "Maps");
        List<String> saved = new ArrayList<>();
        for (DataMap app : config().getDataMapArrayList("TOP_SOUTH_CONTENT_AREA_STEP_COUNTER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST")) {
            saved.add(app.getString(AppInfoDataMap.KEY_LABEL));
        }
        assertEquals(Collections.singletonList("Maps"), saved);
    }

    /** The installed apps item, as the request_config path writes it. */
    private void putAppsItem(DataMap... apps) {
        // The item path is the fixed prefix with nodeId appended.
        PutDataMapRequest appsItem = PutDataMapRequest.create("/watch_face_config/Analog/wearable_apps" + nodeId);
        appsItem.getDataMap().putDataMapArrayList("WEAR_APPS_DATAMAP_ARRAY_LIST", new ArrayList<>(Arrays.asList(apps)));
        Wearable.getDataClient(context).putDataItem(appsItem.asPutDataRequest());
        // idle lets the put finish, so the item is present when the picker later loads the apps.
        idle();
    }

    private static DataMap app(String label, boolean hasIcon) {
        // A null icon models an app whose icon could not be loaded; the others get a 48 by 48 ARGB
        // bitmap.
        Bitmap icon = hasIcon ? Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888) : null;
        // Package and activity names are built from the label, so "Maps" gives a package ending in
        // .maps and an activity ending in .MapsActivity; the main action and launcher category
        // describe a launchable app.
        return new AppInfoDataMap(label, "org.example." + label.toLowerCase(), "org.example." + label + "Activity", 0, icon,
                false, false, Intent.ACTION_MAIN, Collections.singleton(Intent.CATEGORY_LAUNCHER), null).getDataMap();
    }
}
