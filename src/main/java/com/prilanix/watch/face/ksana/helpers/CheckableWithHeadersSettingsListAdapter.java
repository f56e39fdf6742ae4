/*
 * Feeds parallel arrays into a WearableListView, one CheckableWithHeadersSettingsItem for each
 * index. The constructor checks that names, icons, check flags and values share one length, and it
 * normalizes the flags. onBindViewHolder then reads every array at the same position and pushes
 * the texts, icon, circle color and check state into the row view.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

public class CheckableWithHeadersSettingsListAdapter extends WearableListView.Adapter {

    private final String[] mSettingsNames;
    private final String[] mSettingsValues;
    /**
     * Per item: 1 means checked, 0 means unchecked, -1 means not checkable.
     */
    private final int[] mInitiallyCheckedFlags;
    private final String[] mSettingsSectionTitles;

    private final Drawable[] mSettingsIconDrawables;
    private final int[] mIconBackgroundColors;

    public CheckableWithHeadersSettingsListAdapter(Context context,
                                                   String[] settingNames,
                                                   String[] settingValues,
                                                   String[] sectionTitles,
                                                   Drawable[] settingsIconDrawables,
                                                   int[] initiallyCheckedFlags,
                                                   int[] iconBackgroundColors) {

        // Section titles and icon background colors are not length-checked; onBindViewHolder
        // indexes them by position, so they must hold at least as many entries as the names.
        if (settingNames.length != settingsIconDrawables.length) {
            throw new IllegalArgumentException("Name, values, icon & checked arrays need to be of same size.");
        }

        if (settingNames.length != initiallyCheckedFlags.length) {
            throw new IllegalArgumentException("Name, values, icon & checked arrays need to be of same size.");
        }

        if (settingNames.length != settingValues.length) {
            throw new IllegalArgumentException("Name, values, icon & checked arrays need to be of same size.");
        }

        // Any flag other than 0 or 1 becomes -1 and is written back into the caller's array; for
        // example {1, 0, 5} becomes {1, 0, -1}.
        for (int i=0; i<initiallyCheckedFlags.length; i++) {
            if (initiallyCheckedFlags[i] != 1 && initiallyCheckedFlags[i] != 0) {
                initiallyCheckedFlags[i] = -1;
            }
        }

        mSettingsSectionTitles = sectionTitles;
        mSettingsNames = settingNames;
        mSettingsValues = settingValues;
        mSettingsIconDrawables = settingsIconDrawables;
        mInitiallyCheckedFlags = initiallyCheckedFlags;
        mIconBackgroundColors = iconBackgroundColors;
    }

    @Override
    public SettingsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingsItemViewHolder(new CheckableWithHeadersSettingsItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        SettingsItemViewHolder itemHolder = (SettingsItemViewHolder) holder;

        String sectionTitle = mSettingsSectionTitles[position];
        String name = mSettingsNames[position];
        String value = mSettingsValues[position];
        final int iconBackgroundColor = mIconBackgroundColors[position];
        Drawable drawable = mSettingsIconDrawables[position];

        CheckableWithHeadersSettingsItem view = itemHolder.mCheckableWithHeadersSettingsItem;

        view.setSectionHeaderText(sectionTitle);
        view.setName(name);
        view.setTag(position);
        view.setCircleImageDrawable(drawable);
        view.setColorOfCircle(iconBackgroundColor);
        view.setValue(value);

        // Checkability is set on every bind, so a recycled view takes on the flag of its new
        // position.
        view.setCheckable(mInitiallyCheckedFlags[position] != -1);

        if (view.isCheckable()) {
            boolean checked = mInitiallyCheckedFlags[position] == 1;
            // setCheckedOnce updates mChecked only on the view's first bind, while the overlay
            // below is set from the flag on every bind, so the overlay always follows the array.
            view.setCheckedOnce(checked);

            if (!checked) {
                view.setOffOverlay(true);
            } else {
                view.setOffOverlay(false);
            }
        } else {
            view.setOffOverlay(false);
        }
    }

    public String[] getSettingsNames() {
        return mSettingsNames;
    }

    /**
     * Linear scan returning the first index whose name equals the argument, or -1; entries in the
     * names array must be non-null because equals is called on them.
     */
    public int getItemPositionByName(String name) {
        for (int i=0; i < mSettingsNames.length; i++) {
            if (mSettingsNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mSettingsNames.length;
    }

    public class SettingsItemViewHolder extends WearableListView.ViewHolder {

        private final CheckableWithHeadersSettingsItem mCheckableWithHeadersSettingsItem;

        public SettingsItemViewHolder(
                CheckableWithHeadersSettingsItem checkableWithHeadersSettingsItem) {

            super(checkableWithHeadersSettingsItem);
            mCheckableWithHeadersSettingsItem = checkableWithHeadersSettingsItem;
        }
    }
}
