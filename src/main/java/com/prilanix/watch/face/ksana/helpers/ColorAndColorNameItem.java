package com.prilanix.watch.face.ksana.helpers;

import android.graphics.Color;
import android.widget.TextView;

/**
 * Item that handles the colors and accent colors.
 * - offers convenient functions for naming, recoloring etc.
 */
public class ColorAndColorNameItem {

    private String mName;
    private int mColor;
    private TextView mLabelTextView;

    public ColorAndColorNameItem(int color, String name) {
        mName = name;
        mColor = color;
    }

    /**
     * Parsing is tried three ways: the value itself, then the name, then the value with a '#'
     * prefix; if all fail the last IllegalArgumentException escapes.
     */
    public ColorAndColorNameItem(String color, String name) {
        mName = name;
        try {
            mColor = Color.parseColor(color);
        } catch (IllegalArgumentException iae) {
            // Fall back to the name as a color, then to the value with a leading '#':
            try {
                mColor = Color.parseColor(name);
            } catch (IllegalArgumentException iae2) {
                mColor = Color.parseColor("#" + color);
            }
        }
    }

    /**
     * A (small) convenience functions to get the color values in HEX
     */
    private String toHexString() {
        // Gives lowercase hex of the packed ARGB int without leading zeros, e.g. 0xFF00FF00 gives
        // "ff00ff00" and 0x0000FF gives "ff".
        return Integer.toHexString(mColor);
    }

    /**
     * The label view is only updated when one has been attached; no attach happens in this class.
     */
    public void setName(String newName) {
        mName = newName;
        if (mLabelTextView != null) {
            mLabelTextView.setText(mName);
        }
    }

    public String getColorHex() {
        return toHexString();
    }

    public void colorToHSV(float[] hsvOut) {
        Color.colorToHSV(mColor, hsvOut);
    }

    public int getColor() {
        return mColor;
    }

    public String getName() {
        return mName;
    }

    public void setColor(int color, String name) {
        mColor = color;
        mName = name;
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
