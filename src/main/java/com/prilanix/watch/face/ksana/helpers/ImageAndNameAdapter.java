/*
 * Adapts a list of named items for a spinner-like widget, where each row's image view shows either
 * a flat color or a drawable, depending on the item. Closed rows and dropdown rows use separate
 * layouts, and each row is tagged with its position and kind. A dropdown row is reinflated unless
 * the offered view was already built as the dropdown row for that same position. One private
 * binder fills every row, and the name and ID lookups walk the list held by the ArrayAdapter base.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ImageAndNameAdapter extends ArrayAdapter<ImageAndNameItem> {

    private final static int ITEM_POSITION_NOT_FOUND = -1;

    private final Context mContext;
    private final int mLayoutFileResourceID;
    private final int mLayoutFileDropDownResourceID;
    private final int mLabelTextViewID;
    private final int mIconImageViewID;

    private final List<ImageAndNameItem> mImageAndNameItems;

    public ImageAndNameAdapter(Context context, int layoutFileResourceID, int layoutFileDropDownResourceID, int labelTextViewID, int iconImageViewID, List<ImageAndNameItem> imageAndNameItems) {
        super(context, layoutFileResourceID, labelTextViewID, imageAndNameItems);

        this.mContext = context;
        this.mLayoutFileResourceID = layoutFileResourceID;
        this.mLayoutFileDropDownResourceID = layoutFileDropDownResourceID;
        this.mLabelTextViewID = labelTextViewID;
        this.mIconImageViewID = iconImageViewID;
        this.mImageAndNameItems = imageAndNameItems;
    }

    /**
     * Matches names with equals, so every item name must be non-null. Returns null when nothing
     * matches.
     */
    public ImageAndNameItem getItemByName(String itemNameToLookFor) {
        for (ImageAndNameItem item : mImageAndNameItems) {
            if (item.getName().equals(itemNameToLookFor)) {
                return item;
            }
        }
        return null;
    }

    public int getItemPositionByName(String itemNameToLookFor) {
        for (int i = 0; i < mImageAndNameItems.size(); i++) {
            if (mImageAndNameItems.get(i).getName().equals(itemNameToLookFor)) {
                return i;
            }
        }
        return ITEM_POSITION_NOT_FOUND;
    }

    /**
     * Items with a null ID are skipped, and the boxed ID is compared by value with the int
     * argument.
     */
    public int getItemPositionById(int itemIdToLookFor) {
        for (int i = 0; i < mImageAndNameItems.size(); i++) {
            if ((mImageAndNameItems.get(i).getID() != null) && (mImageAndNameItems.get(i).getID().equals(itemIdToLookFor))) {
                return i;
            }
        }
        return ITEM_POSITION_NOT_FOUND;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            return convertView;
        }

        // Dropdown items use their own layout; reinflate unless the view was made for this position.
        if ((convertView == null) || convertView.getTag() == null || !convertView.getTag().equals(position + "_dropdown")) {
            convertView = inflater.inflate(mLayoutFileDropDownResourceID, parent, false);
        }

        // The tag is rewritten on every call. For example, position 4 gives "4_dropdown", which
        // the check above looks for when this view is offered back.
        convertView.setTag(position + "_dropdown");
        return adjustViewAtPosition(convertView, position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(mLayoutFileResourceID, parent, false);
        }

        // Closed rows are tagged too, for example "2_normal". A closed row offered to
        // getDropDownView therefore never matches a dropdown tag and is reinflated there.
        convertView.setTag(position + "_normal");
        return adjustViewAtPosition(convertView, position);
    }

    private View adjustViewAtPosition(View convertView, int position) {
        ImageAndNameItem item = getItem(position);

        int resourceId = item != null ? item.getImageResourceID() : ImageAndNameItem.NO_RESOURCE;
        TextView textView = convertView.findViewById(mLabelTextViewID);

        // Without an item, the view is returned untouched and keeps whatever a recycled row
        // showed.
        if (item == null) {
            return convertView;
        }

        if (textView != null) {
            textView.setText(item.getName());
        }

        ImageView iconView = convertView.findViewById(mIconImageViewID);
        if (iconView != null) {
            int colorToUse = item.getImageViewColor();
            // A set color wins over any drawable: the image is cleared and the color is painted as
            // the background. Otherwise the background is reset to none, so a recycled row does
            // not keep an earlier item's color, and then the drawable is shown or cleared. An item
            // with NO_COLOR and NO_RESOURCE ends with a blank icon.
            if (colorToUse != ImageAndNameItem.NO_COLOR) {
                iconView.setImageDrawable(null);
                iconView.setBackgroundColor(colorToUse);
            } else {
                iconView.setBackgroundResource(0);
                if (resourceId != ImageAndNameItem.NO_RESOURCE) {
                    iconView.setImageResource(resourceId);
                } else {
                    iconView.setImageDrawable(null);
                }
            }
        }
        return convertView;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<ImageAndNameItem> getAllItems() {
        return mImageAndNameItems;
    }
}
