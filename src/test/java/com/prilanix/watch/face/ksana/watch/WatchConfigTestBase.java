package com.prilanix.watch.face.ksana.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.MainWearableConfigActivity;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsItem;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the watch screen tests share: start the hub as the watch does, tap list rows, read the stored config. */
abstract class WatchConfigTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected MainWearableConfigActivity hub;

    /** Starts the hub from the watch face's config intent, as the watch face picker does. */
    protected MainWearableConfigActivity startHub() {
        Intent intent = new Intent("com.prilanix.watch.face.ksana.configActivities.CONFIG_WATCH_FACE")
                .addCategory("com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION")
                .setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(MainWearableConfigActivity.class.getName(), name);
        hub = settle(Robolectric.buildActivity(MainWearableConfigActivity.class, intent).setup().get());
        return hub;
    }

    /** Lets callbacks, posted work and short delays run. */
    protected static <T extends Activity> T settle(T activity) {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return activity;
    }

    /** Starts the screen that {@code from} asked for last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return settle(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Taps the hub row with the given label and opens the screen it starts. */
    protected <T extends Activity> T openFromHub(int labelId, Class<T> screen) {
        tapRow(hub, R.id.settings_picker, hubRow(labelId));
        return next(hub, screen);
    }

    protected int hubRow(int labelId) {
        WearableListView list = hub.findViewById(R.id.settings_picker);
        return ((CheckableWithHeadersSettingsListAdapter) list.getAdapter()).getItemPositionByName(context.getString(labelId));
    }

    /** Scrolls the row to the centre of the list and taps it there (a tap on the central row clicks it). */
    protected static void tapRow(Activity activity, int listId, int position) {
        WearableListView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        settle(activity);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(activity);
    }

    /** The value line of a row on screen. */
    protected static String rowValue(Activity activity, int listId, int position) {
        WearableListView list = activity.findViewById(listId);
        return ((CheckableWithHeadersSettingsItem) list.getLayoutManager().findViewByPosition(position)).getValue().toString();
    }

    /** The row the list shows in its centre. */
    protected static int centralRow(Activity activity, int listId) {
        WearableListView list = activity.findViewById(listId);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /** The watch config item wear://<node>/watch_face_config/Analog<node>, read through the data layer. */
    protected DataMap storedConfig() throws Exception {
        String node = Wearable.getNodeClient(context).getLocalNode().getResult().getId();
        Uri uri = Uri.parse("wear://" + node + "/watch_face_config/Analog" + node);
        DataItem item = Wearable.getDataClient(context).getDataItem(uri).getResult();
        return item == null ? new DataMap() : DataMapItem.fromDataItem(item).getDataMap();
    }
}
