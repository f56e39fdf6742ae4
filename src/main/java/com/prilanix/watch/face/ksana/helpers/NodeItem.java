package com.prilanix.watch.face.ksana.helpers;

import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;

import java.util.HashMap;

/**
 * Represents a connected android device
 */

public class NodeItem implements Node {

    // Keys used when the node is packed into a Bundle or DataMap
    public static final String KEY_FOR_BUNDLE_ID = "KEY_FOR_BUNDLE_ID";
    public static final String KEY_FOR_BUNDLE_DISPLAY_NAME = "KEY_FOR_BUNDLE_DISPLAY_NAME";
    public static final String KEY_FOR_BUNDLE_CONNECTED = "KEY_FOR_BUNDLE_CONNECTED";
    public static final String KEY_FOR_BUNDLE_IS_NEARBY = "KEY_FOR_BUNDLE_IS_NEARBY";
    private static final int MAX_DISPLAY_NAME_SHORT_LENGTH = 20;
    private final String mId;
    private final boolean mIsNearBy;
    private boolean mConnected;
    private String mDisplayName;
    private boolean mIsStatusAvailable = false;
    /** Default setting: @TypeOfWear.TYPE_PLAY_STORE_NOT_DETERMINED */
    private TypeOfWear mTypeOfWear = TypeOfWear.TYPE_PLAY_STORE_NOT_DETERMINED;

    /**
     * An empty or null display name falls back to the id, so the name is only null if the id is.
     */
    private NodeItem(String id, String displayName, boolean isNearby, boolean connected, TypeOfWear typeOfWear) {

        mId = id;
        mDisplayName = displayName;

        if ((mDisplayName == null) || mDisplayName.isEmpty()) {
            mDisplayName = id;
        }
        mIsNearBy = isNearby;
        mConnected = connected;
        mTypeOfWear = typeOfWear;
    }

    public NodeItem(String id, String displayName, boolean isNearby, boolean connected) {
        this(id, displayName, isNearby, connected, TypeOfWear.TYPE_PLAY_STORE_NOT_DETERMINED);
    }

    /**
     * Returns the Node as a DataMap
     */
    public DataMap getNodeItemAsDataMap() {
        DataMap dataMap = new DataMap();
        dataMap.putString(KEY_FOR_BUNDLE_ID, getId());
        dataMap.putString(KEY_FOR_BUNDLE_DISPLAY_NAME, getDisplayName());
        dataMap.putBoolean(KEY_FOR_BUNDLE_CONNECTED, isConnected());
        dataMap.putBoolean(KEY_FOR_BUNDLE_IS_NEARBY, isNearby());

        return dataMap;
    }

    /**
     * Returns the Node as a Bundle
     */
    public Bundle getNodeItemAsBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FOR_BUNDLE_ID, getId());
        bundle.putString(KEY_FOR_BUNDLE_DISPLAY_NAME, getDisplayName());
        bundle.putBoolean(KEY_FOR_BUNDLE_CONNECTED, isConnected());
        bundle.putBoolean(KEY_FOR_BUNDLE_IS_NEARBY, isNearby());

        return bundle;
    }

    /**
     * The setter is used when we know the Type of Wear:
     * - TYPE_HAS_PLAY_STORE,
     * - TYPE_HAS_NO_PLAY_STORE,
     * <p>
     * We do NOT set the type if it is already determined to be TYPE_HAS_PLAY_STORE.
     */
    public void setTypeOfWearUnlessAlreadyDeterminedToHavePlayStore(TypeOfWear typeOfWear) {
        if (mTypeOfWear != TypeOfWear.TYPE_HAS_PLAY_STORE) {
            mTypeOfWear = typeOfWear;
        }
    }

    /**
     * HashMap order is not fixed, so the field order in the output may vary.
     */
    public String toPrettyString() {
        HashMap<String, String> prettyHashMap = new HashMap<>();
        prettyHashMap.put("id", getId());
        prettyHashMap.put("display_name", getDisplayName());
        prettyHashMap.put("isNearBy", "" + isNearby());
        prettyHashMap.put("connected", "" + isConnected());
        prettyHashMap.put("isStatusAvailable()", "" + isStatusAvailable());

        return this.getClass().getSimpleName() + prettyHashMap;
    }

    /** Making sure we do not print too much in the name for rendering on the watch. */
    public String getDisplayNameShort() {

        // Cuts to at most 20 chars, e.g. a 26-char name keeps chars 0 to 19; a null name set
        // through setDisplayName throws here.
        return mDisplayName.substring(0, Math.min(mDisplayName.length(), MAX_DISPLAY_NAME_SHORT_LENGTH));
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String getId() {
        return mId;
    }

    public TypeOfWear getTypeOfWear() {
        return mTypeOfWear;
    }

    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isNearby() {
        return mIsNearBy;
    }

    public boolean isStatusAvailable() {
        return mIsStatusAvailable;
    }

    /**
     * Setter functions
     */

    public void setConnected(boolean connected) {
        mConnected = connected;
    }


    /**
     * Unlike the constructor, this does not fall back to the id on null or empty input.
     */
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setStatusAvailable(boolean statusAvailable) {
        mIsStatusAvailable = statusAvailable;
    }

    public void setTypeOfWear(TypeOfWear typeOfWear) {
        mTypeOfWear = typeOfWear;
    }


    /**
     * This shows up in the list view when not overidden by the adapter.
     * - used to convert to string
     */
    @Override
    public String toString() {
        return mDisplayName;
    }

    public enum TypeOfWear {
        TYPE_HAS_PLAY_STORE,
        TYPE_HAS_NO_PLAY_STORE,
        TYPE_PLAY_STORE_NOT_DETERMINED
    }
}
