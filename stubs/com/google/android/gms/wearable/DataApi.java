// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.DataApi:
// the old (GoogleApiClient) API to the data items of the in-process data layer (WearableDataLayer).
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;

/**
 * Each call gets the data layer from the client's context, does its work at once and wraps the
 * outcome in a PendingResult. Item results always report success, and an asset lookup fails only
 * when no stream comes back.
 */
public final class DataApi {

    DataApi() {
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        return new PendingResult<>(itemResult(WearableDataLayer.get(client.getContext()).getDataItem(uri)));
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        return new PendingResult<>(itemResult(WearableDataLayer.get(client.getContext()).putDataItem(request)));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        final InputStream inputStream = WearableDataLayer.get(client.getContext()).openAsset(asset);
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult() {
            @Override
            public InputStream getInputStream() {
                return inputStream;
            }

            @Override
            public Status getStatus() {
                return inputStream != null ? Status.RESULT_SUCCESS : new Status(WearableDataLayer.ASSET_UNAVAILABLE);
            }
        });
    }

    /** The listener stays until removeListener or the client's disconnect(). */
    public PendingResult<Status> addListener(GoogleApiClient client, final DataListener listener) {
        final WearableDataLayer dataLayer = WearableDataLayer.get(client.getContext());
        dataLayer.addDataListener(listener);
        client.runOnDisconnect(() -> dataLayer.removeDataListener(listener));
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        WearableDataLayer.get(client.getContext()).removeDataListener(listener);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    private static DataItemResult itemResult(final DataItem dataItem) {
        return new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return dataItem;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        };
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface DataItemResult extends Result {
        /** The item, or null when none is stored under the URI. */
        DataItem getDataItem();
    }

    public interface GetFdForAssetResult extends Result {
        InputStream getInputStream();
    }
}
