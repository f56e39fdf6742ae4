/*
 * Feeds parallel arrays into a WearableListView, where position i shows name i, value i and icon i
 * in a SquareSettingsItem. The constructor rejects mismatched name, value and icon lengths.
 * getItemCount follows the names array.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

public class SquareSettingsListAdapter extends WearableListView.Adapter {
    private final String[] mSettingsNames;
    private final String[] mSettingsValues;
    private final Drawable[] mSettingsIconDrawables;
    private final int[] mIconBackgroundColors;

    /**
     * The caller's arrays are stored by reference, so later changes to them show up on the next
     * bind. Three names with two icons, for example, throws IllegalArgumentException.
     */
    public SquareSettingsListAdapter(Context context, String[] names,
                               String[] values, Drawable[] icons, int[] bgColors) {
        if (names.length != icons.length) {
            throw new IllegalArgumentException(
                    "Name, values, icon & checked arrays need to be of same size.");
        }
        if (names.length != values.length) {
            throw new IllegalArgumentException(
                    "Name, values, icon & checked arrays need to be of same size.");
        }
        mSettingsNames = names;
        mSettingsValues = values;
        mSettingsIconDrawables = icons;
        mIconBackgroundColors = bgColors;
    }

    public class SquareSettingsItemViewHolder extends WearableListView.ViewHolder {
        private final SquareSettingsItem mSquareSettingsItem;

        public SquareSettingsItemViewHolder(SquareSettingsItem item) {
            super(item);
            mSquareSettingsItem = item;
        }
    }

    @Override
    public SquareSettingsItemViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Each holder wraps a new SquareSettingsItem built with the parent's context; viewType
        // plays no part.
        return new SquareSettingsItemViewHolder(
                new SquareSettingsItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(
            WearableListView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder above.
        SquareSettingsItemViewHolder viewHolder =
                (SquareSettingsItemViewHolder) holder;
        String name = mSettingsNames[position];
        String value = mSettingsValues[position];
        // The background color array is indexed by position as well. It therefore needs at least
        // getItemCount entries, or binding that row throws ArrayIndexOutOfBoundsException.
        int iconAsset = mIconBackgroundColors[position];
        Drawable iconDrawable = mSettingsIconDrawables[position];
        SquareSettingsItem item = viewHolder.mSquareSettingsItem;
        item.setName(name);
        // The row's position is stored as the view's tag, so code holding only the view, such as a
        // click listener, can find which row it is.
        item.setTag(position);
        item.setItemImageDrawable(iconDrawable);
        // Through setValue, a null or empty value hides the value line for this row.
        item.setValue(value);
    }

    @Override
    public int getItemCount() {
        return mSettingsNames.length;
    }
}
