package com.prilanix.watch.face.ksana.helpers;

import android.widget.TextView;

/**
 * Item with a name and either an image resource or a color for its image view.
 * - offers functions to assign or get the images
 * - offers functions for naming
 */
public class ImageAndNameItem {

    /**
     * Both sentinels are -1; as a color that is opaque white, which therefore means no color.
     */
    public static final int NO_COLOR = -1;
    public static final int NO_RESOURCE = -1;
    private String mName;
    private int mDrawableResourceID;
    private TextView mLabelTextView;
    private Integer mId;
    private int mImageViewColor;

    /**
     * Pass NO_COLOR to show the drawable, or NO_RESOURCE to show neither when no color is set.
     */
    public ImageAndNameItem(String name, int drawableResourceID, Integer id, int imageViewColor) {
        mName = name;
        mDrawableResourceID = drawableResourceID;
        mId = id;
        mImageViewColor = imageViewColor;
    }

    /**
     * Only refreshes a label view that was attached; none is attached in this class.
     */
    public void setName(String newName) {
        mName = newName;
        if (mLabelTextView != null) {
            mLabelTextView.setText(mName);
        }
    }

    /**
     * Package-private so only adapters in this package read the id.
     */
    Integer getID() {
        return mId;
    }

    public int getImageResourceID() {
        return mDrawableResourceID;
    }

    public int getImageViewColor() {
        return mImageViewColor;
    }

    public String getName() {
        return mName;
    }

    public void setID(Integer id) {
        mId = id;
    }

    public void setImageResourceID(int drawableResourcID) {
        mDrawableResourceID = drawableResourcID;
    }

    public void setImageViewColor(int imageViewColor) {
        mImageViewColor = imageViewColor;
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
