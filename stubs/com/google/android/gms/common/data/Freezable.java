// Stand-in for Google Play services (play-services-base) com.google.android.gms.common.data.Freezable:
// an object that can be frozen into an immutable copy.
package com.google.android.gms.common.data;

public interface Freezable<T> {

    T freeze();

    boolean isDataValid();
}
