// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.DataItemAsset:
// an asset of a stored data item, known by its digest (getId).
package com.google.android.gms.wearable;

public interface DataItemAsset {

    String getId();

    String getDataItemKey();
}
