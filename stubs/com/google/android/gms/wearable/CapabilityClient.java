// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.CapabilityClient:
// the new (Task) API to the capabilities of the in-process data layer (WearableDataLayer).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CapabilityClient {

    public static final int FILTER_REACHABLE = 1;

    private final WearableDataLayer mDataLayer;

    CapabilityClient(WearableDataLayer dataLayer) {
        mDataLayer = dataLayer;
    }

    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return Tasks.forResult(mDataLayer.getCapability(capability));
    }
}
