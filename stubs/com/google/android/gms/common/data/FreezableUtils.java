// Stand-in for Google Play services (play-services-base) com.google.android.gms.common.data.FreezableUtils:
// freezes each element of an iterable (e.g. a DataEventBuffer) into a plain list.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {

    private FreezableUtils() {
    }

    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> frozen = new ArrayList<>();
        for (E element : iterable) {
            frozen.add(element.freeze());
        }
        return frozen;
    }
}
