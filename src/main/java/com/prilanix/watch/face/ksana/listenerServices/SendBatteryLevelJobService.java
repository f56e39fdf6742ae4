package com.prilanix.watch.face.ksana.listenerServices;

import android.app.job.JobParameters;
import android.app.job.JobService;

import androidx.annotation.NonNull;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Periodic job (id 2): sends the phone battery level to the reachable watches that have the app,
 * unless the level is the same as the one sent last.
 */
public class SendBatteryLevelJobService extends JobService {

    /**
     * The level sent last; NaN until a level was sent, so the first run always sends.
     */
    private static float sLastSentBatteryLevel = Float.NaN;

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (PhoneSideUtils.isBatteryLevelInPercentSameAsBefore(this, sLastSentBatteryLevel)) {
            return false;
        }
        Wearable.getCapabilityClient(this).getCapability(getResources().getString(R.string.wearable_capability_to_change_config), CapabilityClient.FILTER_REACHABLE)
                .addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
                    @Override
                    public void onComplete(@NonNull Task<CapabilityInfo> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            float batteryLevel = PhoneSideUtils.getCurrentBatteryLevelInPercent(SendBatteryLevelJobService.this);
                            for (Node node : task.getResult().getNodes()) {
                                PhoneSideUtils.sendBatteryLevelUpdateMessage(SendBatteryLevelJobService.this, node.getId(), batteryLevel);
                                sLastSentBatteryLevel = batteryLevel;
                            }
                        }
                        jobFinished(params, false);
                    }
                });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
