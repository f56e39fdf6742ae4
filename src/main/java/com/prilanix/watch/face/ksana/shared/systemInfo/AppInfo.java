/*
 * Holds the sensor feature names used by the app and a static list of descriptors for apps that
 * are opened by an intent rather than from the launcher. The static block fills the list once,
 * when the class is first loaded.
 */
package com.prilanix.watch.face.ksana.shared.systemInfo;

import android.content.pm.PackageManager;

import com.prilanix.watch.face.ksana.shared.R;

import java.util.ArrayList;

public final class AppInfo {
    private static final boolean useNonLauncherHeartRate=true;
    private static final boolean useNonLauncherStepCounter=false;
    public static final String FEATURE_SENSOR_STEP_COUNTER=PackageManager.FEATURE_SENSOR_STEP_COUNTER;
    public static final String FEATURE_SENSOR_HEART_RATE=PackageManager.FEATURE_SENSOR_HEART_RATE;

    public static final ArrayList<NonLauncherAppDescriptor> NON_LAUNCHER_APP_DESCRIPTORS=new ArrayList<>();


    static {
        // The list gets at most one entry: a heart-rate descriptor, added only when this flag is
        // true.
        if (useNonLauncherHeartRate) {
            NON_LAUNCHER_APP_DESCRIPTORS.add(new NonLauncherAppDescriptor("vnd.google.fitness.VIEW", null, "vnd.google.fitness.data_type/com.google.heart_rate.bpm", FEATURE_SENSOR_HEART_RATE, "Heart rate", R.drawable.ic_heart));
        }
    }
    private AppInfo(){}
}
