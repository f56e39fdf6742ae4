// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.DataItem:
// a stored data item: its URI wear://<nodeId><path>, its bytes and its assets (keys "0", "1", ...).
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.data.Freezable;

import java.util.Map;

public interface DataItem extends Freezable<DataItem> {

    Uri getUri();

    byte[] getData();

    Map<String, DataItemAsset> getAssets();
}
