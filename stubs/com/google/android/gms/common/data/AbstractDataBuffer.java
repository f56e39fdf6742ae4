// Stand-in for Google Play services (play-services-base) com.google.android.gms.common.data.AbstractDataBuffer:
// an iterable buffer of entries that the receiver releases when done.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T> {

    private final List<T> mEntries;

    protected AbstractDataBuffer(List<T> entries) {
        mEntries = new ArrayList<>(entries);
    }

    public int getCount() {
        return mEntries.size();
    }

    public T get(int position) {
        return mEntries.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return mEntries.iterator();
    }

    public void release() {
        mEntries.clear();
    }
}
