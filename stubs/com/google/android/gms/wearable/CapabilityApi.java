// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.CapabilityApi:
// the old (GoogleApiClient) API to the capabilities of the in-process data layer (WearableDataLayer).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Looks up a capability in the data layer of the client's context and wraps it in an
 * already-successful PendingResult; nodeFilter goes unused.
 */
public final class CapabilityApi {

    public static final int FILTER_REACHABLE = 1;

    CapabilityApi() {
    }

    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
        final CapabilityInfo info = WearableDataLayer.get(client.getContext()).getCapability(capability);
        return new PendingResult<GetCapabilityResult>(new GetCapabilityResult() {
            @Override
            public CapabilityInfo getCapability() {
                return info;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    public interface GetCapabilityResult extends Result {
        CapabilityInfo getCapability();
    }
}
