/*
 * Shows the welcome alert on the companion config screen with a button that opens one of two
 * listed companion apps. It is run as a posted task, so at run time it checks that the activity is
 * still alive, that it is running on the main thread and that the screen is visible. It stores the
 * created dialog on the activity and counts each display there.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.os.Looper;
import android.text.Html;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

import java.util.ArrayList;
import java.util.List;

class ShowWelcomeDialogRunnable implements Runnable {

    final CompanionMainConfigActivity configActivity;
    final String welcomeTitle;
    final String noWatchWithAppNameInstalledMessage;
    final String okButtonOpenAndroidWearAppText;

    ShowWelcomeDialogRunnable(CompanionMainConfigActivity configActivity, String welcomeTitle, String noWatchWithAppNameInstalledMessage, String okButtonOpenAndroidWearAppText) {
        this.configActivity = configActivity;
        this.welcomeTitle = welcomeTitle;
        this.noWatchWithAppNameInstalledMessage = noWatchWithAppNameInstalledMessage;
        this.okButtonOpenAndroidWearAppText = okButtonOpenAndroidWearAppText;
    }

    @Override
    public void run() {

        // Check that the activity is still valid,
        // and is still visible.
        // Need to query that the current thread is
        // the main thread.
        if (configActivity.isDestroyed() || configActivity.isFinishing()) {
            return;
        }

        // Dialogs are built only on the main thread; a run on any other thread does nothing and is
        // not posted again.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (configActivity.isActivityVisible()) {
                List<String> names = new ArrayList<>();
                // Candidate package names handed to PhoneSideUtils for the open button, kept in
                // this order.
                names.add("com.samsung.android.app.watchmanager");
                names.add("com.google.android.wearable.app");
                // The dialog is kept on the activity so the activity keeps a reference to the one
                // currently shown.
                configActivity.mGenericAlertDialog =
                        PhoneSideUtils.displayAlertMessageWithOpenAppButton(configActivity, welcomeTitle, Html.fromHtml(noWatchWithAppNameInstalledMessage), okButtonOpenAndroidWearAppText, names, R.drawable.ic_launcher);
                // The count grows only when the dialog was actually shown, not when a check above
                // stopped it.
                configActivity.addToWelcomeDialogDisplayCount();
            }
        }
    }
}
