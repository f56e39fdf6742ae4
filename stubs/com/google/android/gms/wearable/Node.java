// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.Node:
// a device in the Wearable network.
package com.google.android.gms.wearable;

public interface Node {

    String getId();

    String getDisplayName();

    boolean isNearby();
}
