/*
 * Binds a list of color and name items to spinner-style rows, writing each item's name into a
 * label view and painting a second view with its color. getView and getDropDownView each reuse or
 * inflate a row and then hand it to the same private binder, so closed rows and dropdown rows show
 * an item the same way apart from their layouts. The list passed in also backs the ArrayAdapter
 * base, so the lookups and getItem see the same order.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;

import java.util.List;

public class ColorAndColorNameAdapter extends ArrayAdapter<ColorAndColorNameItem> {

    private final Context mContext;
    private final int mLayoutFileResourceID;
    private final int mLabelTextViewID;
    private final int mColoredViewID;

    private final List<ColorAndColorNameItem> mColorAndColorNameItems;

    public ColorAndColorNameAdapter(Context context, int layoutFileResourceID, int labelTextViewID, int coloredViewID, List<ColorAndColorNameItem> colorItems) {
        super(context, layoutFileResourceID, labelTextViewID, colorItems);

        this.mContext = context;
        this.mLayoutFileResourceID = layoutFileResourceID;
        this.mLabelTextViewID = labelTextViewID;
        this.mColoredViewID = coloredViewID;
        this.mColorAndColorNameItems = colorItems;
    }

    /**
     * Returns the index of the first item whose color int matches exactly, or -1. For example,
     * with items red, blue and red, a lookup of red returns 0.
     */
    public int getItemPositionByColor(int colorToLookFor) {
        for (int i = 0; i < mColorAndColorNameItems.size(); i++) {
            if (mColorAndColorNameItems.get(i).getColor() == colorToLookFor) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares each item's name with equals, so item names must be non-null. Returns null when
     * nothing matches, so callers must check the result before using it.
     */
    public ColorAndColorNameItem getItemByName(String itemNameToLookFor) {
        for (ColorAndColorNameItem item : mColorAndColorNameItems) {
            if (item.getName().equals(itemNameToLookFor)) {
                return item;
            }
        }
        return null;
    }

    public int getItemPositionByName(String itemNameToLookFor) {
        for (int i = 0; i < mColorAndColorNameItems.size(); i++) {
            if (mColorAndColorNameItems.get(i).getName().equals(itemNameToLookFor)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both views are found by ID inside the row. Each is written only if the row layout has it and
     * the position yields an item, so a layout without a color view shows just the name.
     */
    private View adjustViewAtPosition(int position, View view, View parent) {

        ColorAndColorNameItem item = getItem(position);
        TextView textView = view.findViewById(mLabelTextViewID);
        View coloredView = view.findViewById(mColoredViewID);

        if ((textView != null) && (item != null)) {
            textView.setText(item.getName());
        }

        if (coloredView != null && item != null) {
            coloredView.setBackgroundColor(item.getColor());
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater, the offered view is returned as is. It may be null when no recycled
        // view was passed in.
        if (inflater == null) {
            return convertView;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.accent_color_dropdown_item, parent, false);
        }
        // Set the color of the color strip of the item:
        return adjustViewAtPosition(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(mLayoutFileResourceID, parent, false);
        }

        return adjustViewAtPosition(position, convertView, parent);
    }
}
