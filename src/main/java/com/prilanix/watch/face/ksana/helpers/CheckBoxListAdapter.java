/*
 * Feeds checkbox rows to a wearable list from a caller-owned list of maps, using only the first
 * entry of each map, with its key as the row name and its value as the checked state. A parallel
 * list supplies each row's icon by the same position. Reads and writes go straight to the caller's
 * maps, so checked states set here are visible to the caller, and getCheckedIndexes reports
 * positions in list order.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.prilanix.watch.face.ksana.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckBoxListAdapter extends WearableListView.Adapter {
    private Context mContext;
    private List<Map<String, Boolean>> mNameAndCheckedStatus;
    private List<Drawable> mIconDrawables;

    public CheckBoxListAdapter(Context context, List<Map<String, Boolean>> nameAndCheckedStatus, List<Drawable> icons) {
        mContext = context;
        mNameAndCheckedStatus = nameAndCheckedStatus;
        mIconDrawables = icons;
    }

    public List<Integer> getCheckedIndexes() {
        List<Integer> indexes = new ArrayList<>();
        // Starts at -1 and is incremented before use, so the first element gets index 0.
        Integer index = -1; //0 based index
        for (Map<String, Boolean> element : mNameAndCheckedStatus) {
            index += 1;
            // Only the first map entry is used
            for (Map.Entry entry : element.entrySet()) {
                // A map with no entries adds nothing, and a null value fails on unboxing.
                if (((Boolean) entry.getValue()).booleanValue() ) {
                    indexes.add(index);
                }
                break;
            }
        }
        return indexes;
    }

    /**
     * Writes into the caller's map in place and does not notify the list, so a visible row keeps
     * its old check until it is bound again; an empty map leaves nothing changed.
     */
    public void setCheckedStatusForPosition(int index, boolean newStatus ) {
        Map<String, Boolean> indexValue = mNameAndCheckedStatus.get(index);
        // Only the first map entry is used
        for( Map.Entry<String, Boolean> entry : indexValue.entrySet() ) {
            entry.setValue(newStatus);
            break;
        }
    }

    @Override
    public CheckBoxItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new CheckBoxItemViewHolder(new CheckBoxItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        CheckBoxItemViewHolder checkBoxItemViewHolder = (CheckBoxItemViewHolder) holder;
        // The icon list is indexed by the same position and must hold at least as many entries as
        // the name list.
        checkBoxItemViewHolder.mCheckBoxItem.setIcon(mIconDrawables.get(position));
        Map<String, Boolean> indexValue = mNameAndCheckedStatus.get(position);
        CheckBoxItem checkBoxItem = checkBoxItemViewHolder.mCheckBoxItem;
        //Dirty hack to get only the first map element.
        for (Map.Entry<String, Boolean> item : indexValue.entrySet()) {
            checkBoxItem.setStatusAndName(item.getValue(), item.getKey());
            checkBoxItem.setName(item.getKey());
            break;
        }

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) mContext.getResources().
                getDimension(R.dimen.digital_config_color_picker_item_margin);
        // The first row gets a top margin and the last a bottom margin; a one-row list matches
        // position 0 first, so it gets only the top margin.
        if (position == 0) {
            layoutParams.setMargins(0, margin, 0, 0);
        } else if (position == mNameAndCheckedStatus.size() - 1) {
            layoutParams.setMargins(0, 0, 0, margin);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        // New layout params are set on every bind, so a reused row never keeps margins from its
        // previous position.
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return mNameAndCheckedStatus.size();
    }

    public static class CheckBoxItemViewHolder extends WearableListView.ViewHolder {
        private final CheckBoxItem mCheckBoxItem;

        public CheckBoxItemViewHolder(CheckBoxItem checkBoxItem) {
            super(checkBoxItem);
            mCheckBoxItem = checkBoxItem;
            CheckedTextView checkedTextView = mCheckBoxItem.mLabel;
        }
    }
}
