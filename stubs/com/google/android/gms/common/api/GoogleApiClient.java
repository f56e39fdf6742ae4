// Stand-in for Google Play services (play-services-base) com.google.android.gms.common.api.GoogleApiClient:
// the old-style client of the Wearable data layer. Here it connects to the in-process data layer
// (com.google.android.gms.wearable.WearableDataLayer): connect() reports onConnected on the main
// thread, blockingConnect() connects at once; data listeners added through it go on disconnect().
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Tracks a connecting flag and a connected flag. connect() sets connecting and posts a main-thread
 * task that switches to connected and calls each callback with a null hint, unless disconnect()
 * cleared the flag first. disconnect() also runs and clears the registered actions.
 */
public class GoogleApiClient {

    private final Context mContext;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<Runnable> mOnDisconnect = new ArrayList<>();
    private volatile boolean mConnected;
    private volatile boolean mConnecting;

    GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        mContext = context;
        mConnectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return; // disconnected meanwhile
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /**
     * The timeout is ignored and success comes back at once in this stub, unlike Play services,
     * which blocks until connected or until the timeout runs out.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("blockingConnect must not be called on the UI thread");
        }
        mConnecting = false;
        mConnected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
        List<Runnable> onDisconnect;
        synchronized (mOnDisconnect) {
            onDisconnect = new ArrayList<>(mOnDisconnect);
            mOnDisconnect.clear();
        }
        for (Runnable runnable : onDisconnect) {
            runnable.run();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** Runs the given action on disconnect() (the data layer drops listeners added through this client). */
    public void runOnDisconnect(Runnable runnable) {
        synchronized (mOnDisconnect) {
            mOnDisconnect.add(runnable);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The api argument is ignored in this stub, unlike Play services, where the added APIs
         * decide what the client connects to.
         */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        /** The in-process data layer never fails to connect, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mConnectionCallbacks);
        }
    }
}
