package com.prilanix.watch.face.ksana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start (named so that surefire skips it; StartApp runs it): resolves the
 * app's start intent as the launcher (phone) or the watch face picker (watch) would, starts that
 * screen and prints its title and the texts of its rows and buttons. First, as the watch system
 * does for the chosen face, it starts the watch face service (the app's own node is the watch).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(WearableWatchFaceService.class).create();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent;
        if ("watch".equals(System.getProperty("start.app"))) {
            intent = new Intent("com.prilanix.watch.face.ksana.configActivities.CONFIG_WATCH_FACE")
                    .addCategory("com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION")
                    .setPackage(context.getPackageName());
        } else {
            intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        }
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        String className = activityInfo.targetActivity != null ? activityInfo.targetActivity : activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(className);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Screen: " + className);
        System.out.println("Title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView(), "");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "- " + ((TextView) view).getText());
        }
        if (view instanceof WearableListView && ((WearableListView) view).getAdapter() != null) {
            // every row of the list, not only the ones on screen
            RecyclerView.Adapter adapter = ((WearableListView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                printTexts(holder.itemView, indent + "  ");
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
