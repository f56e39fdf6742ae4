// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.DataEvent:
// one change of a data item, as handed to data listeners.
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;

public interface DataEvent extends Freezable<DataEvent> {

    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
