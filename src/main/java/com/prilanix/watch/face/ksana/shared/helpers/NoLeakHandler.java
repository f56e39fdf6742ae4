package com.prilanix.watch.face.ksana.shared.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that only holds a weak reference to its parent and drops messages once the parent is gone.
 */
public abstract class NoLeakHandler<T> extends Handler {
    private final WeakReference<T> mParentRef;

    /**
     * The handler keeps only a weak reference to the parent, so a pending message does not keep
     * the parent alive.
     */
    public NoLeakHandler(T parent) {
        mParentRef = new WeakReference<>(parent);
    }

    public NoLeakHandler(T parent, Looper looper) {
        super(looper);
        mParentRef = new WeakReference<>(parent);
    }

    /**
     * Final so that subclasses cannot skip the null check; a message that arrives after the parent
     * has been collected is dropped silently.
     */
    @Override
    public final void handleMessage(Message message) {
        T parent = getParent();
        if (parent == null) {
            return;
        }
        handleMessage(message, parent);
    }

    /**
     * Called only while the parent is still reachable, and parent is never null here.
     */
    protected abstract void handleMessage(Message message, T parent);

    protected T getParent() {
        return mParentRef.get();
    }
}
