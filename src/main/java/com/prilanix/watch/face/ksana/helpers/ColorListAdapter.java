package com.prilanix.watch.face.ksana.helpers;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

import com.prilanix.watch.face.ksana.R;

import java.util.List;
import java.util.Map;

/**
 * W.list.Adapter implementation for items in the color list that displays items with color hex &
 * name(as label).
 * The format of the <code>colorNameAndHexMapLists</code> is like this
 * List{ HashMap( color name, color hex ) }
 */
public class ColorListAdapter extends WearableListView.Adapter {

    private List<Map<String, String>> mColorNameAndHexMapLists;
    private Context mContext;

    /**
     * @param colorNameAndHexMapLists List of {HashMap of {color name, color hex}}
     */
    public ColorListAdapter(Context context, List<Map<String, String>> colorNameAndHexMapLists) {
        mContext = context;
        mColorNameAndHexMapLists = colorNameAndHexMapLists;
    }

    /**
     * Static holder that keeps a typed reference to the ColorItem.
     */
    public static class ColorItemViewHolder extends WearableListView.ViewHolder {
        private final ColorItem mColorItem;

        public ColorItemViewHolder(ColorItem colorItem) {
            super(colorItem);
            mColorItem = colorItem;
        }
    }

    @Override
    public ColorItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorItemViewHolder(new ColorItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        ColorItemViewHolder itemHolder = (ColorItemViewHolder) holder;

        Map<String, String> colorNameAndHexMaps = mColorNameAndHexMapLists.get(position);

        // Only the first entry of each map is used, and the loop breaks after it. Which entry
        // comes first depends on the map's iteration order.
        for (Map.Entry<String, String> colorMap : colorNameAndHexMaps.entrySet()) {
            String colorName = colorMap.getKey();
            String colorHex = colorMap.getValue();

            itemHolder.mColorItem.setColorAndName(colorHex, colorName);
            itemHolder.mColorItem.setName(colorName);

            break;
        }

        // Set the spacing between the views so that the first & last items are padded properly.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin = (int) mContext.getResources().getDimension(R.dimen.digital_config_color_picker_item_margin);

        // Only the first and last rows get the extra margin, at top and bottom. A single-item list
        // matches position 0 first, so it gets only the top margin.
        if (position == 0) {
            layoutParams.setMargins(0, topMargin, 0, 0);
        } else if (position == mColorNameAndHexMapLists.size() - 1) {
            layoutParams.setMargins(0, 0, 0, topMargin);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        itemHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return mColorNameAndHexMapLists.size();
    }

    /**
     * Returns the position of the first item whose color hex matches <code>color</code>,
     * or 0 if no item matches.
     */
    public int getItemPositionForColor(@ColorInt int color) {

        for (int i = 0; i < mColorNameAndHexMapLists.size(); i++) {

            Map<String, String> colorNameAndHexMaps = mColorNameAndHexMapLists.get(i);

            // Unlike onBindViewHolder, every entry of each map is checked here, not just the
            // first.
            for (Map.Entry<String, String> colorMap : colorNameAndHexMaps.entrySet()) {

                String colorHex = colorMap.getValue();
                int colorParsed;
                // -1 is also opaque white, so parse success is tracked separately
                boolean isParsed = true;

                try {
                    colorParsed = Color.parseColor(colorHex);
                } catch (IllegalArgumentException ignoreErr) {
                    try {
                        colorParsed = Color.parseColor("#" + colorHex);
                    } catch (IllegalArgumentException ignoreErr2) {
                        colorParsed = -1;
                        isParsed = false;
                    }
                }

                if (isParsed) {
                    if (colorParsed == color) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }
}
