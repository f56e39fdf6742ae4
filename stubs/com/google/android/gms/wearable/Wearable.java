// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.Wearable:
// the entry point to both API generations of the in-process data layer (WearableDataLayer).
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * Each getter makes a new client over the context's shared in-process data layer; WearableOptions
 * carries no settings and has only a private constructor.
 */
public final class Wearable {

    public static final Api<WearableOptions> API = new Api<>("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient(WearableDataLayer.get(context));
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient(WearableDataLayer.get(context));
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(WearableDataLayer.get(context));
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(WearableDataLayer.get(context));
    }

    public static final class WearableOptions implements Api.ApiOptions.NotRequiredOptions {
        private WearableOptions() {
        }
    }
}
