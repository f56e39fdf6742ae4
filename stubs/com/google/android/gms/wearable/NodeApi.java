// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.NodeApi:
// the old (GoogleApiClient) API to the nodes of the in-process data layer (WearableDataLayer).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * Both results are taken from the in-process data layer at call time and always report success;
 * the connected nodes are only this app's own node, or none once the peer is taken away.
 */
public final class NodeApi {

    NodeApi() {
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        final Node node = WearableDataLayer.get(client.getContext()).getLocalNode();
        return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult() {
            @Override
            public Node getNode() {
                return node;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = WearableDataLayer.get(client.getContext()).getConnectedNodes();
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    public interface GetLocalNodeResult extends Result {
        Node getNode();
    }

    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }
}
