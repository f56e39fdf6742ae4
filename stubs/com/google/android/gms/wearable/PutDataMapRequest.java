// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.PutDataMapRequest:
// a DataMap to store under a path; asPutDataRequest() turns it into bytes plus assets "0", "1", ...
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PutDataMapRequest {

    private final PutDataRequest mRequest;
    private final DataMap mDataMap;

    private PutDataMapRequest(PutDataRequest request, DataMap dataMap) {
        mRequest = request;
        mDataMap = dataMap;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(PutDataRequest.create(path), new DataMap());
    }

    /** A request that modifies an existing item: same URI, starting from its DataMap. */
    public static PutDataMapRequest createFromDataMapItem(DataMapItem source) {
        return new PutDataMapRequest(PutDataRequest.forUri(source.getUri()), source.getDataMap());
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public Uri getUri() {
        return mRequest.getUri();
    }

    public PutDataMapRequest setUrgent() {
        mRequest.setUrgent();
        return this;
    }

    public PutDataRequest asPutDataRequest() {
        List<Asset> assets = new ArrayList<>();
        mRequest.setData(mDataMap.toByteArray(assets));
        mRequest.getAssets().clear();
        for (int i = 0; i < assets.size(); i++) {
            mRequest.putAsset(Integer.toString(i), assets.get(i));
        }
        return mRequest;
    }
}
