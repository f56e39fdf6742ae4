package com.prilanix.watch.face.ksana.listenerServices;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class MissedCallsSmsJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
