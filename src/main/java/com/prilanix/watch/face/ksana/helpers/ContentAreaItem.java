/*
 * Holds one content-area choice: a display name, an optional drawable resource, an optional
 * integer ID and a flag for whether the choice has a setting of its own. The shorter constructors
 * all chain into the four-argument one, filling in false for the flag, -1 for the drawable and
 * null for the ID.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.widget.TextView;

/**
 * Item that handles the content areas.
 */
public class ContentAreaItem {

    /**
     * -1 marks an item with no drawable. ContentAreaAdapter leaves the icon untouched for this
     * value.
     */
    private final static int DRAWABLE_RESOURCE_ID = -1;
    private final static boolean HAS_SETTING_DEFAULT = false;

    private TextView mLabelTextView;

    private String mName;
    private int mDrawableResourceID;
    private boolean mHasSetting;
    /**
     * Boxed so that null can mean no ID. The adapter's ID lookup skips such items.
     */
    private Integer mId;

    public ContentAreaItem(String name, boolean hasSetting, int drawableResourceID, Integer id) {
        mName = name;
        mHasSetting = hasSetting;
        mDrawableResourceID = drawableResourceID;
        mId = id;
    }

    public ContentAreaItem(String name, boolean hasSetting, int drawableResourceID) {
        this(name, hasSetting, drawableResourceID, null);
    }

    public ContentAreaItem(String name, int drawableResourceID, Integer id) {
        this(name, HAS_SETTING_DEFAULT, drawableResourceID, id);
    }

    public ContentAreaItem(String name, int drawableResourceID) {
        this(name, HAS_SETTING_DEFAULT, drawableResourceID, null);
    }

    public ContentAreaItem(String name) {
        this(name, HAS_SETTING_DEFAULT, DRAWABLE_RESOURCE_ID, null);
    }

    /**
     * Also refreshes the held label view, if there is one, so that the label stays in step with
     * the name.
     */
    public void setName(String newName) {
        mName = newName;
        if (mLabelTextView != null) {
            mLabelTextView.setText(mName);
        }
    }

    public boolean getHasSetting() {
        return mHasSetting;
    }

    public Integer getID() {
        return mId;
    }

    public int getImageResourceID() {
        return mDrawableResourceID;
    }

    public String getName() {
        return mName;
    }

    public void setHasSetting(boolean hasSetting) {
        mHasSetting = hasSetting;
    }

    public void setID(Integer id) {
        mId = id;
    }

    public void setImageResourceID(int drawableResourcID) {
        mDrawableResourceID = drawableResourcID;
    }

    /**
     * This shows up in the list view when not overidden by the adapter.
     * - used to convert to string
     */
    @Override
    public String toString() {
        return mName;
    }
}
