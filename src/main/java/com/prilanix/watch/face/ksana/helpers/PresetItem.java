/*
 * Holds a preset's name, description, tags, timestamp, image and a shareable flag. Only the image
 * and the flag can change after construction. toString returns the name, so ArrayAdapter-style
 * views display it directly.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class PresetItem {
    /**
     * A timestamp of 0 means none is available; the name-only constructor passes this value as a
     * literal 0.
     */
    public static final long TIMESTAMP_NOT_AVAILIBLE = 0;

    private final String mName;
    private final String mDescription;
    private final long mTimeStamp;
    private final ArrayList<String> mTags;
    private Drawable mPresetImageDrawable;
    private boolean mPresetCanBeShared;

    /**
     * Presets built with this constructor are shareable by default.
     */
    public PresetItem(String name, String description, ArrayList<String> tags, long timeStamp, Drawable presetImageDrawable) {
        mName = name;
        mDescription = description;
        mTags = tags;
        mTimeStamp = timeStamp;
        mPresetImageDrawable = presetImageDrawable;
        mPresetCanBeShared = true;
    }

    public PresetItem(String name, String description, ArrayList<String> tags, long timeStamp, Drawable presetImageDrawable, boolean canSharePreset) {
        mName = name;
        mDescription = description;
        mTags = tags;
        mTimeStamp = timeStamp;
        mPresetImageDrawable = presetImageDrawable;
        mPresetCanBeShared = canSharePreset;
    }

    /**
     * Leaves description, tags and image null and the timestamp at TIMESTAMP_NOT_AVAILIBLE, with
     * sharing allowed.
     */
    public PresetItem(String name) {
        this(name, null, null, 0, null);
    }

    public boolean canPresetBeShared() {
        return mPresetCanBeShared;
    }

    public String getDescription() {
        return mDescription;
    }

    public Drawable getImageDrawable() {
        return mPresetImageDrawable;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the stored list itself, which may be null for name-only presets.
     */
    public ArrayList<String> getTags() {
        return mTags;
    }

    public long getTimestamp() {
        return mTimeStamp;
    }

    public void setCanBeShared(boolean canBeShared) {
        mPresetCanBeShared = canBeShared;
    }

    public void setImageDrawable(Drawable imageDrawable){
        mPresetImageDrawable = imageDrawable;
    }

    @Override
    public String toString() {
        return mName;
    }
}
