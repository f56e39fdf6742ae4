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
 * Content-triggered job (id 1), run when the SMS inbox or the call log changes: sends the missed
 * call info and the unread SMS info to the reachable watches that have the app.
 */
public class MissedCallsSmsJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        Wearable.getCapabilityClient(this).getCapability(getResources().getString(R.string.wearable_capability_to_change_config), CapabilityClient.FILTER_REACHABLE)
                .addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
                    @Override
                    public void onComplete(@NonNull Task<CapabilityInfo> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (Node node : task.getResult().getNodes()) {
                                PhoneSideUtils.sendMissedCallsUpdateMessage(MissedCallsSmsJobService.this, node.getId(), getContentResolver());
                                PhoneSideUtils.sendUnreadSmsCountUpdateMessage(MissedCallsSmsJobService.this, node.getId(), getContentResolver());
                            }
                        }
                        // A content-triggered job runs once, so it is scheduled again for the next
                        // change. This job still counts as pending while it runs, which would make
                        // scheduleCallsSMSJobService skip, so it is cancelled first.
                        PhoneSideUtils.cancelCallsSMSJobService(MissedCallsSmsJobService.this);
                        PhoneSideUtils.scheduleCallsSMSJobService(MissedCallsSmsJobService.this);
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
