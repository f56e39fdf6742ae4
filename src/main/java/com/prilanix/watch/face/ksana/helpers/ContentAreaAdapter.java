/*
 * Adapts a list of content-area items for a spinner-like widget, showing each item's name in a
 * label and, when the item has one, its drawable in an icon view. Closed rows and dropdown rows
 * use separate layouts but share one binder, and recycled views are reused as handed in. Lookups
 * by name or integer ID walk the same list the ArrayAdapter base holds, and getAllItems returns
 * that list.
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

public class ContentAreaAdapter extends ArrayAdapter<ContentAreaItem> {

    /**
     * The position lookups return this on a miss, so callers must compare against it before using
     * a result as an index.
     */
    public static final int ITEM_POSITION_NOT_FOUND = -1;

    private final Context mContext;
    private final int mLayoutFileResourceID;
    private final int mLayoutFileDropDownResourceID;
    private final int mLabelTextViewID;
    private final int mIconImageViewID;

    private final List<ContentAreaItem> mContentAreaItems;

    public ContentAreaAdapter(Context context, int layoutFileResourceID, int layoutFileDropDownResourceID, int labelTextViewID, int iconImageViewID, List<ContentAreaItem> contentAreaItems) {
        super(context, layoutFileResourceID, labelTextViewID, contentAreaItems);

        this.mContext = context;
        this.mLayoutFileResourceID = layoutFileResourceID;
        this.mLayoutFileDropDownResourceID = layoutFileDropDownResourceID;
        this.mLabelTextViewID = labelTextViewID;
        this.mIconImageViewID = iconImageViewID;
        this.mContentAreaItems = contentAreaItems;
    }

    public ContentAreaItem getItemByName(String itemNameToLookFor) {
        for (ContentAreaItem item : mContentAreaItems) {
            if (item.getName().equals(itemNameToLookFor)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first match, so with duplicate names only the earliest position is found. Each
     * item's name must be non-null, because equals is called on it.
     */
    public int getItemPositionByName(String itemNameToLookFor) {
        for (int i = 0; i < mContentAreaItems.size(); i++) {
            if (mContentAreaItems.get(i).getName().equals(itemNameToLookFor)) {
                return i;
            }
        }
        return ITEM_POSITION_NOT_FOUND;
    }

    /**
     * Items without an ID are skipped. Integer.equals boxes the int argument and compares values
     * rather than references, so an item with ID 1000 matches a lookup of 1000.
     */
    public int getItemPositionById(int itemIdToLookFor) {
        for (int i = 0; i < mContentAreaItems.size(); i++) {
            if ((mContentAreaItems.get(i).getID() != null) && (mContentAreaItems.get(i).getID().equals(itemIdToLookFor))) {
                return i;
            }
        }
        return ITEM_POSITION_NOT_FOUND;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(mLayoutFileDropDownResourceID, parent, false);
        }

        return adjustViewAtPosition(convertView, position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(mLayoutFileResourceID, parent, false);
        }

        return adjustViewAtPosition(convertView, position);
    }

    /**
     * The label gets the item's name. The icon is set only when the resource ID is not -1, the
     * value ContentAreaItem stores for an item built without a drawable.
     */
    private View adjustViewAtPosition(View convertView, int position) {
        ContentAreaItem item = getItem(position);
        int resourceId;

        TextView textView = convertView.findViewById(mLabelTextViewID);
        ImageView iconView = convertView.findViewById(mIconImageViewID);

        resourceId = item.getImageResourceID();

        if (textView != null) {
            textView.setText(item.getName());
        }

        // -1 means the item has no icon
        if ((iconView != null) && (resourceId != -1)) {
            iconView.setImageResource(resourceId);
        }
        return convertView;
    }

    /**
     * Returns the backing list itself, so changes made through it also change what the adapter
     * searches.
     */
    public List<ContentAreaItem> getAllItems() {
        return mContentAreaItems;
    }
}
