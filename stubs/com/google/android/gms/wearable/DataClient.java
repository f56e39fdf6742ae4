// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.DataClient:
// the new (Task) API to the data items of the in-process data layer (WearableDataLayer). Its Tasks are
// the served play-services-tasks ones, complete on return; their listeners run on the main thread.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;

public class DataClient {

    private final WearableDataLayer mDataLayer;

    DataClient(WearableDataLayer dataLayer) {
        mDataLayer = dataLayer;
    }

    /** The item stored under wear://<nodeId><path>, or a null result when there is none. */
    public Task<DataItem> getDataItem(Uri uri) {
        return Tasks.forResult(mDataLayer.getDataItem(uri));
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.forResult(mDataLayer.putDataItem(request));
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        InputStream inputStream = mDataLayer.openAsset(asset);
        if (inputStream == null) {
            return Tasks.forException(new ApiException(new Status(WearableDataLayer.ASSET_UNAVAILABLE)));
        }
        return Tasks.forResult(new GetFdForAssetResponse(inputStream));
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        mDataLayer.addDataListener(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return Tasks.forResult(mDataLayer.removeDataListener(listener));
    }

    public interface OnDataChangedListener extends DataApi.DataListener {
        @Override
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class GetFdForAssetResponse {

        private final InputStream mInputStream;

        GetFdForAssetResponse(InputStream inputStream) {
            mInputStream = inputStream;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }
    }
}
