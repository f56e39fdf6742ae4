// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.NodeClient:
// the new (Task) API to the nodes of the in-process data layer (WearableDataLayer).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class NodeClient {

    private final WearableDataLayer mDataLayer;

    NodeClient(WearableDataLayer dataLayer) {
        mDataLayer = dataLayer;
    }

    public Task<Node> getLocalNode() {
        return Tasks.forResult(mDataLayer.getLocalNode());
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(mDataLayer.getConnectedNodes());
    }
}
