// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.DataMapItem:
// a data item read back as a DataMap (its assets as references by digest).
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds an item's DataMap; null data gives an empty map, and assets keyed "0", "1"… become
 * references by id, with missing keys as null.
 */
public class DataMapItem {

    private final Uri mUri;
    private final DataMap mDataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        mUri = uri;
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        if (dataItem.getData() == null) {
            return new DataMapItem(dataItem.getUri(), new DataMap());
        }
        List<Asset> assets = new ArrayList<>();
        for (int i = 0; i < dataItem.getAssets().size(); i++) {
            DataItemAsset asset = dataItem.getAssets().get(Integer.toString(i));
            assets.add(asset == null ? null : Asset.createFromRef(asset.getId()));
        }
        return new DataMapItem(dataItem.getUri(), DataMap.fromByteArray(dataItem.getData(), assets));
    }

    public Uri getUri() {
        return mUri;
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
