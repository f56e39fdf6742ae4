// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.MessageClient:
// the new (Task) API to send and receive messages through the in-process data layer (WearableDataLayer).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {

    private final WearableDataLayer mDataLayer;

    MessageClient(WearableDataLayer dataLayer) {
        mDataLayer = dataLayer;
    }

    /** Fails with ApiException (status 4000, TARGET_NODE_NOT_CONNECTED) when the node is not reachable. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        int requestId = mDataLayer.sendMessage(nodeId, path, data);
        if (requestId == -1) {
            return Tasks.forException(new ApiException(new Status(WearableDataLayer.TARGET_NODE_NOT_CONNECTED)));
        }
        return Tasks.forResult(requestId);
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        mDataLayer.addMessageListener(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(mDataLayer.removeMessageListener(listener));
    }

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
