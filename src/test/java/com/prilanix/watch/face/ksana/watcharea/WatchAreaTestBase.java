package com.prilanix.watch.face.ksana.watcharea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableDataLayer;
import com.prilanix.watch.face.ksana.configActivities.MainWearableConfigActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the watch content-area tests: the phone has asked for the watch config (so the
 * config item holds the defaults and the installed apps item is written), the hub is started as
 * the watch face picker does, rows are tapped through their list's ClickListener, and the screens
 * a screen starts are started in turn.
 */
public abstract class WatchAreaTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected String nodeId;

    @Before
    public void phoneRequestsConfig() throws Exception {
        nodeId = Wearable.getNodeClient(context).getLocalNode().getResult().getId();
        Wearable.getMessageClient(context).sendMessage(nodeId,
                "/watch_face_config/Analog/handheld_to_wearable_request_config", new byte[0]);
        settle();
    }

    /** Lets the listener service and then the main looper run until nothing is left. */
    protected void settle() throws Exception {
        WearableDataLayer.awaitListenerService(context);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The watch config item wear://<node>/watch_face_config/Analog<node>. */
    protected DataMap config() {
        Uri uri = Uri.parse("wear://" + nodeId + "/watch_face_config/Analog" + nodeId);
        return DataMapItem.fromDataItem(Wearable.getDataClient(context).getDataItem(uri).getResult()).getDataMap();
    }

    protected MainWearableConfigActivity hub() {
        Intent intent = new Intent("com.prilanix.watch.face.ksana.configActivities.CONFIG_WATCH_FACE")
                .addCategory("com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION")
                .setPackage(context.getPackageName());
        return start(MainWearableConfigActivity.class, intent);
    }

    /** Taps the hub row and starts the screen it opens. */
    protected Activity openFromHub(int rowLabel) throws Exception {
        MainWearableConfigActivity hub = hub();
        tapRow(hub, com.prilanix.watch.face.ksana.R.id.settings_picker, context.getString(rowLabel));
        return next(hub);
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts, as the system would, the screen that the given screen started last. */
    @SuppressWarnings("unchecked")
    protected static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from, intent);
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Hands the result that the started screen finished with back to the screen that started it. */
    protected static void returnResult(Activity from, Activity started) {
        assertTrue(started.isFinishing());
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        idle();
    }

    /** Brings the row showing the text to the centre and taps it (the list's ClickListener is the screen). */
    protected static void tapRow(Activity activity, int listId, String text) {
        WearableListView list = activity.findViewById(listId);
        assertNotNull("no list shown", list.getAdapter());
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && shows(holder.itemView, text)) {
                ((WearableListView.ClickListener) activity).onClick((WearableListView.ViewHolder) holder);
                idle();
                return;
            }
        }
        fail("no row " + text);
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
