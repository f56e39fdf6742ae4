// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.CapabilityInfo:
// the nodes that advertise a capability.
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {

    String getName();

    Set<Node> getNodes();
}
