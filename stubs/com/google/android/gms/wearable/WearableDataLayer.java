// Stand-in for Google Play services' Wearable data layer itself (the service on the phone and the watch
// that play-services-wearable talks to): one in-process data layer per app process, shared by the
// old (GoogleApiClient) and new (Client/Task) APIs of this package. This app's own node is also its one
// connected peer, so what the phone half sends, the watch half receives:
// - the node id is made once and kept in SharedPreferences; the display name is Build.MODEL;
// - data items are stored by URI wear://<nodeId><path>; each put that changes an item tells every
//   registered data listener on the main thread;
// - a message to the node goes to the WearableListenerService(s) of the manifest whose
//   com.google.android.gms.wearable.MESSAGE_RECEIVED filter matches wear://<nodeId><path> (created once,
//   onMessageReceived on a background thread with a Looper) and to MessageClient listeners (main thread);
// - a capability is reachable when the app lists it in its android_wear_capabilities string-array;
// - asset bytes are kept by digest for getFdForAsset.
// Tests may take the peer away (setPeerConnected) and wait for the listener service (awaitListenerService).
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class WearableDataLayer {

    static final int TARGET_NODE_NOT_CONNECTED = 4000; // WearableStatusCodes
    static final int ASSET_UNAVAILABLE = 4005;

    private static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    private static WearableDataLayer sInstance;

    private final Context mContext;
    private final Node mLocalNode;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DataItem> mItems = new HashMap<>();
    private final Map<String, byte[]> mAssetBytes = new HashMap<>();
    private final List<DataApi.DataListener> mDataListeners = new CopyOnWriteArrayList<>();
    private final List<MessageClient.OnMessageReceivedListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, WearableListenerService> mListenerServices = new HashMap<>();
    private final ThreadPoolExecutor mListenerServiceThread;
    private final AtomicInteger mNextRequestId = new AtomicInteger(1);
    private volatile boolean mPeerConnected = true;

    private WearableDataLayer(Context applicationContext) {
        mContext = applicationContext;
        SharedPreferences preferences = applicationContext.getSharedPreferences(
                "com.google.android.gms.wearable.data_layer", Context.MODE_PRIVATE);
        String nodeId = preferences.getString("node_id", null);
        if (nodeId == null) {
            nodeId = String.format("%08x", new java.security.SecureRandom().nextInt());
            preferences.edit().putString("node_id", nodeId).commit();
        }
        mLocalNode = new LocalNode(nodeId, Build.MODEL);
        mListenerServiceThread = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                runnable -> {
                    // the service's thread has a Looper, as the real one (a HandlerThread) has
                    Thread thread = new Thread(() -> { Looper.prepare(); runnable.run(); }, "WearableListenerService");
                    thread.setDaemon(true);
                    return thread;
                });
        mListenerServiceThread.allowCoreThreadTimeOut(true);
    }

    /** The data layer of the app that the context belongs to (a new app, as in each Robolectric test, gets a new one). */
    static synchronized WearableDataLayer get(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new WearableDataLayer(applicationContext);
        }
        return sInstance;
    }

    /** For tests: false takes the peer away (no connected node, no reachable capability, messages fail). */
    public static void setPeerConnected(Context context, boolean connected) {
        get(context).mPeerConnected = connected;
    }

    /** For tests: waits until the listener service has handled every message sent so far. */
    public static void awaitListenerService(Context context) throws Exception {
        get(context).mListenerServiceThread.submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    // ---- nodes ----

    Node getLocalNode() {
        return mLocalNode;
    }

    List<Node> getConnectedNodes() {
        return mPeerConnected ? Collections.singletonList(mLocalNode) : Collections.<Node>emptyList();
    }

    boolean isReachable(String nodeId) {
        return mPeerConnected && mLocalNode.getId().equals(nodeId);
    }

    CapabilityInfo getCapability(final String name) {
        Resources resources = mContext.getResources();
        int arrayId = resources.getIdentifier("android_wear_capabilities", "array", mContext.getPackageName());
        final boolean declared = arrayId != 0 && Arrays.asList(resources.getStringArray(arrayId)).contains(name);
        return new CapabilityInfo() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public Set<Node> getNodes() {
                return declared && mPeerConnected ? Collections.singleton(mLocalNode) : Collections.<Node>emptySet();
            }
        };
    }

    // ---- data items ----

    /** The stored item, or null; an item is addressed by wear://<nodeId><path>. */
    synchronized DataItem getDataItem(Uri uri) {
        return mItems.get(key(uri.getAuthority(), uri.getPath()));
    }

    DataItem putDataItem(PutDataRequest request) {
        String path = request.getUri().getPath();
        final DataItem item;
        synchronized (this) {
            Map<String, DataItemAsset> assets = new HashMap<>();
            for (Map.Entry<String, Asset> entry : request.getAssets().entrySet()) {
                Asset asset = entry.getValue();
                if (asset.getData() != null) {
                    mAssetBytes.put(asset.getDigest(), asset.getData());
                }
                assets.put(entry.getKey(), new ItemAsset(asset.getDigest(), entry.getKey()));
            }
            Uri uri = Uri.parse(key(mLocalNode.getId(), path));
            item = new Item(uri, request.getData(), assets);
            DataItem previous = mItems.put(uri.toString(), item);
            if (previous != null && Arrays.equals(previous.getData(), item.getData())
                    && previous.getAssets().equals(item.getAssets())) {
                return item; // unchanged: the data layer reports changes only
            }
        }
        for (final DataApi.DataListener listener : mDataListeners) {
            mMainHandler.post(() -> listener.onDataChanged(
                    new DataEventBuffer(Collections.<DataEvent>singletonList(new Event(item)))));
        }
        return item;
    }

    void addDataListener(DataApi.DataListener listener) {
        mDataListeners.add(listener);
    }

    boolean removeDataListener(DataApi.DataListener listener) {
        return mDataListeners.remove(listener);
    }

    /** The bytes of an asset of a stored item, or null. */
    synchronized InputStream openAsset(Asset asset) {
        byte[] bytes = asset.getData() != null ? asset.getData() : mAssetBytes.get(asset.getDigest());
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    private static String key(String nodeId, String path) {
        return PutDataRequest.WEAR_URI_SCHEME + "://" + nodeId + path;
    }

    // ---- messages ----

    /** Sends to the node; returns the request id, or -1 when the node is not reachable. */
    int sendMessage(String nodeId, String path, byte[] data) {
        if (!isReachable(nodeId)) {
            return -1;
        }
        final MessageEvent event = new Message(mNextRequestId.getAndIncrement(), path, data, mLocalNode.getId());
        for (final MessageClient.OnMessageReceivedListener listener : mMessageListeners) {
            mMainHandler.post(() -> listener.onMessageReceived(event));
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED, Uri.parse(key(nodeId, path))).setPackage(mContext.getPackageName());
        for (ResolveInfo resolveInfo : mContext.getPackageManager().queryIntentServices(intent, 0)) {
            final WearableListenerService service = listenerService(resolveInfo.serviceInfo.name);
            mListenerServiceThread.execute(() -> service.onMessageReceived(event));
        }
        return event.getRequestId();
    }

    void addMessageListener(MessageClient.OnMessageReceivedListener listener) {
        mMessageListeners.add(listener);
    }

    boolean removeMessageListener(MessageClient.OnMessageReceivedListener listener) {
        return mMessageListeners.remove(listener);
    }

    private synchronized WearableListenerService listenerService(String className) {
        WearableListenerService service = mListenerServices.get(className);
        if (service == null) {
            try {
                service = (WearableListenerService) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + className, e);
            }
            service.attach(mContext);
            service.onCreate();
            mListenerServices.put(className, service);
        }
        return service;
    }

    // ---- values ----

    private static final class LocalNode implements Node {
        private final String mId;
        private final String mDisplayName;

        LocalNode(String id, String displayName) {
            mId = id;
            mDisplayName = displayName;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getDisplayName() {
            return mDisplayName;
        }

        @Override
        public boolean isNearby() {
            return true;
        }

        @Override
        public String toString() {
            return "Node{" + mDisplayName + ", id=" + mId + "}";
        }
    }

    private static final class Item implements DataItem {
        private final Uri mUri;
        private final byte[] mData;
        private final Map<String, DataItemAsset> mAssets;

        Item(Uri uri, byte[] data, Map<String, DataItemAsset> assets) {
            mUri = uri;
            mData = data;
            mAssets = Collections.unmodifiableMap(assets);
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public byte[] getData() {
            return mData;
        }

        @Override
        public Map<String, DataItemAsset> getAssets() {
            return mAssets;
        }

        @Override
        public DataItem freeze() {
            return this; // already immutable
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    private static final class ItemAsset implements DataItemAsset {
        private final String mId;
        private final String mKey;

        ItemAsset(String id, String key) {
            mId = id;
            mKey = key;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getDataItemKey() {
            return mKey;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ItemAsset && mId.equals(((ItemAsset) o).mId) && mKey.equals(((ItemAsset) o).mKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mId, mKey);
        }
    }

    private static final class Event implements DataEvent {
        private final DataItem mItem;

        Event(DataItem item) {
            mItem = item;
        }

        @Override
        public int getType() {
            return TYPE_CHANGED;
        }

        @Override
        public DataItem getDataItem() {
            return mItem;
        }

        @Override
        public DataEvent freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    private static final class Message implements MessageEvent {
        private final int mRequestId;
        private final String mPath;
        private final byte[] mData;
        private final String mSourceNodeId;

        Message(int requestId, String path, byte[] data, String sourceNodeId) {
            mRequestId = requestId;
            mPath = path;
            mData = data;
            mSourceNodeId = sourceNodeId;
        }

        @Override
        public int getRequestId() {
            return mRequestId;
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public byte[] getData() {
            return mData;
        }

        @Override
        public String getSourceNodeId() {
            return mSourceNodeId;
        }
    }
}
