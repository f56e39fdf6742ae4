package com.prilanix.watch.face.ksana.shared.systemInfo;

import com.prilanix.watch.face.ksana.shared.R;

import java.util.ArrayList;

public final class AppInfo {
    private static final boolean useNonLauncherHeartRate=true;
    private static final boolean useNonLauncherStepCounter=false;
    public static String FEATURE_SENSOR_STEP_COUNTER="watch.hardware.sensor.stepcounter";
    public static String FEATURE_SENSOR_HEART_RATE="watch.hardware.sensor.heartrate";

    public static final ArrayList<NonLauncherAppDescriptor> NON_LAUNCHER_APP_DESCRIPTORS=new ArrayList<>();


    static {
        // The static block overwrites the field initializers, so code reading these features after
        // class init sees the "android." values, never the "watch." ones.
        FEATURE_SENSOR_STEP_COUNTER= "android.hardware.sensor.stepcounter";
        FEATURE_SENSOR_HEART_RATE= "android.hardware.sensor.heartrate";
        if (useNonLauncherHeartRate) {
            // Runs during class init, after line 18, so the descriptor gets the reassigned heart
            // rate feature string.
            NON_LAUNCHER_APP_DESCRIPTORS.add(new NonLauncherAppDescriptor("vnd.google.fitness.VIEW", null, "vnd.google.fitness.data_type/com.google.heart_rate.bpm", FEATURE_SENSOR_HEART_RATE, "Heart rate", R.drawable.ic_heart));
        }
    }
    private AppInfo(){}
}
