/*
 * A DialogFragment that builds a Material single-choice list dialog from its arguments: a title,
 * string items, per-item enabled flags and a preselected position. onAttach requires the host
 * context to implement the listener and the fragment to have a non-blank tag. That tag is passed
 * back with every click so one host can tell several of these dialogs apart. Choosing an item
 * reports it and dismisses the dialog; cancel reports and always dismisses. Missing arguments or
 * items fall back to the base empty dialog.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.prilanix.watch.face.ksana.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialogFragment extends DialogFragment {
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_DATA_ITEMS_STRING_ARRAY_LIST = "KEY_DATA_ITEMS_CHARSEQUENCE_ARRAY_LIST";
    /**
     * Holds one Integer per item in item order: 0 disables that row, and any other value enables
     * it.
     */
    public static final String KEY_DATA_ITEMS_DISABLED_ARRAY_LIST = "KEY_DATA_ITEMS_DISABLED_ARRAY_LIST";
    /**
     * Read with getInt, so a missing value selects position 0.
     */
    public static final String KEY_SELECTED_DATA_ITEM_POSITION_INT = "KEY_SELECTED_DATA_ITEM_POSITION_INT";

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while attached.
     */
    private OnSingleChoiceDialogFragmentListener mDialogListener;

    public interface OnSingleChoiceDialogFragmentListener {
        void onSingleChoiceClick(DialogInterface dialog, int which, String tag);
        void onSingleChoiceNegativeButtonClick(DialogInterface dialog, int which, String tag);
    }

    public SingleChoiceDialogFragment() {
        super();

        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This result is discarded; the fallback paths below call the superclass again for their
        // own dialog.
        super.onCreateDialog(savedInstanceState);

        Bundle bundle = getArguments();
        FragmentActivity activity = getActivity();
        if (bundle == null || activity == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        ArrayList<String> dataItems = bundle.getStringArrayList(KEY_DATA_ITEMS_STRING_ARRAY_LIST);
        if (dataItems == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        // May be null, in which case every row is enabled.
        ArrayList<Integer> disabledDataItems = bundle.getIntegerArrayList(KEY_DATA_ITEMS_DISABLED_ARRAY_LIST);

        CharSequence title = bundle.getCharSequence(KEY_TITLE);
        int selectedItemPosition = bundle.getInt(KEY_SELECTED_DATA_ITEM_POSITION_INT);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(activity);
        SingleChoiceAdapter itemsAdapter = new SingleChoiceAdapter(activity, R.layout.select_singlechoice_checkmark_start, android.R.id.text1, dataItems, disabledDataItems);

        // Set the dialog title
        builder.setTitle(title)
                .setSingleChoiceItems(itemsAdapter, selectedItemPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, an item click neither reports nor dismisses, so the
                        // dialog stays open.
                        if (mDialogListener != null) {
                            mDialogListener.onSingleChoiceClick(dialog, which, getTag());

                            // Dismiss the dialog
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Dismisses whether or not a listener is attached.
                    public void onClick(DialogInterface dialog, int id) {
                        if (mDialogListener != null) {
                            mDialogListener.onSingleChoiceNegativeButtonClick(dialog, id, getTag());
                        }

                        // Dismiss the dialog
                        dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        final AlertDialog singleChoiceDialog = builder.create();
        singleChoiceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogShown) {
                ListView listView = singleChoiceDialog.getListView();
                if (listView != null) {
                    if (listView.getChildCount() > 0) {
                        ListAdapter listAdapter = listView.getAdapter();
                    }
                }
            }
        });

        return singleChoiceDialog;
    }

    /**
     * Shows each string in a checked text view and greys out rows whose flag is 0.
     */
    static class SingleChoiceAdapter extends ArrayAdapter<String> {
        private final List<Integer> disabledDataItemIndexes;
        private final int layoutResourceId;
        private final int textViewResourceId;
        private final Context context;

        SingleChoiceAdapter(Context context, int layoutResourceId, int textViewResourceId,
                            List<String> data, List<Integer> disabledDataItemIndexes) {
            super(context, layoutResourceId, textViewResourceId, data);
            this.disabledDataItemIndexes = disabledDataItemIndexes;
            this.layoutResourceId = layoutResourceId;
            this.textViewResourceId = textViewResourceId;
            this.context = context;
        }

        @Override
        public boolean isEnabled(int position) {
            // Needs at least as many flags as items, or a row past the end throws
            // IndexOutOfBoundsException; a null entry throws on unboxing. For example, flags [1,
            // 0, 1] disable only position 1.
            return disabledDataItemIndexes == null || disabledDataItemIndexes.get(position) != 0;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            String data = getItem(position);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null)
                convertView = inflater.inflate(layoutResourceId, parent, false);

            CheckedTextView textView = convertView.findViewById(textViewResourceId);
            textView.setText(data);
            // The color selector together with setEnabled below makes disabled rows look disabled,
            // not just ignore clicks.
            textView.setTextColor(AppCompatResources.getColorStateList(getContext(), R.color.apptheme_textcolor_selector));
            textView.setEnabled(isEnabled(position));

            return convertView;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails at attach time, before any dialog is
        // built.
        if (context instanceof OnSingleChoiceDialogFragmentListener) {
            mDialogListener = (OnSingleChoiceDialogFragmentListener) context;

        } else {
            throw new RuntimeException(context + " must implement " + OnSingleChoiceDialogFragmentListener.class.getName());
        }

        // The tag comes from the FragmentManager call that shows the fragment, so showing it
        // without a tag, or with a blank one, throws here.
        String dialogTag = getTag();
        if (dialogTag == null) {
            throw new RuntimeException(context + " must set a fragment tag");
        }

        if (dialogTag.trim().isEmpty()) {
            throw new RuntimeException(context + " must set a non-empty fragment tag");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mDialogListener = null;
    }
}
