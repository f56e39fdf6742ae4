// Stand-in for Google Play services (play-services-wearable) com.google.android.gms.wearable.PutDataRequest:
// the bytes and assets to store under a path (URI wear:<path>, or the URI of an existing item).
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class PutDataRequest {

    public static final String WEAR_URI_SCHEME = "wear";

    private final Uri mUri;
    private final Map<String, Asset> mAssets = new HashMap<>();
    private byte[] mData;

    private PutDataRequest(Uri uri) {
        mUri = uri;
    }

    public static PutDataRequest create(String path) {
        if (path == null || !path.startsWith("/") || path.startsWith("//")) {
            throw new IllegalArgumentException("A path must start with a single / .");
        }
        return new PutDataRequest(new Uri.Builder().scheme(WEAR_URI_SCHEME).path(path).build());
    }

    static PutDataRequest forUri(Uri uri) {
        return new PutDataRequest(uri);
    }

    public Uri getUri() {
        return mUri;
    }

    public byte[] getData() {
        return mData;
    }

    public PutDataRequest setData(byte[] data) {
        mData = data;
        return this;
    }

    public PutDataRequest putAsset(String key, Asset asset) {
        mAssets.put(key, asset);
        return this;
    }

    public Map<String, Asset> getAssets() {
        return mAssets;
    }

    /** The in-process data layer stores and reports each put at once, so urgency changes nothing. */
    public PutDataRequest setUrgent() {
        return this;
    }
}
