/*
 * Tests the app shortcuts screen reached from the lower top area's settings button while that area
 * shows the date. The base class has the watch write its config item and its installed-apps item
 * before each test. The first test checks that the chooser lists the watch's apps and ticks two of
 * them. It expects them stored in tap order under the date area's key, each row showing an icon.
 * The second test writes an apps item whose only app has no icon, plus a saved choice under the
 * same key. It then checks that the screen shows that choice.
 */
package com.prilanix.watch.face.ksana.phonetop;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.AppShortcutsConfigActivity;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app shortcuts of the lower top area while it shows the date. */
public class AppShortcutsForAreaTest extends PhoneTopTestBase {

    /**
     * Config key holding the date-related shortcuts of the lower top area as a DataMap array list.
     */
    private static final String DATE_APPS_KEY = "TOP_SOUTH_CONTENT_AREA_DATE_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST";

    @Test
    public void tickedWatchAppsLandInTheAreasRelatedAppsKey() throws Exception {
        Activity top = startTopContentArea();
        select(top.findViewById(R.id.activity_top_content_area_lower_spinner), "Date");
        click(top, R.id.activity_top_content_area_lower_settings_image_button);
        Activity shortcuts = startNext(top);
        assertTrue(shortcuts instanceof AppShortcutsConfigActivity);

        // The chooser lists the watch's installed apps.
        click(shortcuts, R.id.app_shortcuts_linear_layout_frag);
        // The dialog lists one entry per installed watch app. containsAll is used so that other
        // listed apps do not fail the check.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ArrayList<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            listed.add(String.valueOf(list.getItemAtPosition(i)));
        }
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("Alpha", "Bravo", "Charlie")));
        // Dismissed so that chooseAppShortcuts opens a fresh dialog, and getLatestDialog returns
        // that one.
        ShadowDialog.getLatestDialog().dismiss();

        chooseAppShortcuts(shortcuts, "Charlie", "Bravo");
        // Charlie was ticked before Bravo and is stored first. The stored order is the order of
        // the taps, not the alphabetical order of the list.
        assertEquals(Arrays.asList("Charlie", "Bravo"), savedLabels(DATE_APPS_KEY));
        // Each chosen app is shown with the icon the watch sent as an asset.
        ViewGroup rows = shortcuts.findViewById(R.id.app_shortcuts_linear_layout_as_list_frag);
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 2; i++) {
            // The first child of each row is taken as the icon view. A non-null bitmap shows that
            // the icon asset was loaded into it.
            ImageView icon = (ImageView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        }
    }

    @Test
    public void currentChoiceIsShownWhenNoWatchAppHasAnIcon() throws Exception {
        // The app map carries a label, an action and an activity name, but no icon asset.
        DataMap app = new DataMap();
        app.putString("KEY_LABEL", "Delta");
        app.putString("KEY_ACTION", "android.intent.action.MAIN");
        app.putString("KEY_ACTIVITY_NAME", "com.example.Delta");
        PutDataMapRequest apps = PutDataMapRequest.create("/watch_face_config/Analog/wearable_apps" + nodeId);
        apps.getDataMap().putDataMapArrayList("WEAR_APPS_DATAMAP_ARRAY_LIST", new ArrayList<>(Arrays.asList(app)));
        Wearable.getDataClient(ctx).putDataItem(apps.asPutDataRequest());
        // The choice is saved through the phone-side helper before any screen opens, so the
        // shortcuts screen starts with an existing selection.
        PhoneSideUtils.updateConfigDataMap(ctx, DATE_APPS_KEY, new ArrayList<>(Arrays.asList(app)), nodeId, true);
        settle();

        Activity top = startTopContentArea();
        select(top.findViewById(R.id.activity_top_content_area_lower_spinner), "Date");
        click(top, R.id.activity_top_content_area_lower_settings_image_button);
        Activity shortcuts = startNext(top);

        // With a saved choice, the none-selected view is gone.
        assertEquals(View.GONE, shortcuts.findViewById(R.id.app_shortcuts_none_selected_frag).getVisibility());
        ViewGroup row = (ViewGroup) ((ViewGroup) shortcuts.findViewById(R.id.app_shortcuts_linear_layout_as_list_frag)).getChildAt(0);
        // The first child of the first row holds the label text.
        assertEquals("Delta", ((TextView) row.getChildAt(0)).getText().toString());
    }
}
