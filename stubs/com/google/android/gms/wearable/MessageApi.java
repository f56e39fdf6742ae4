// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.MessageApi:
// the old (GoogleApiClient) API to send messages through the in-process data layer (WearableDataLayer).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Sends at once through the in-process data layer; an unreachable node yields request id -1 and
 * status TARGET_NODE_NOT_CONNECTED.
 */
public final class MessageApi {

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        final int requestId = WearableDataLayer.get(client.getContext()).sendMessage(nodeId, path, data);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public Status getStatus() {
                return requestId != -1 ? Status.RESULT_SUCCESS : new Status(WearableDataLayer.TARGET_NODE_NOT_CONNECTED);
            }
        });
    }

    public interface SendMessageResult extends Result {
        int getRequestId();
    }
}
