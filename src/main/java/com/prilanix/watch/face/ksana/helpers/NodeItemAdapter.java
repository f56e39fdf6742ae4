/*
 * Binds a list of NodeItem objects to list or spinner rows, showing each node's display name and,
 * where a status view exists, a status line with a progress bar and an install button. getView and
 * getDropDownView inflate their own layout only when no recycled row is passed in, then both hand
 * the row to adjustViewAtPosition. That method picks the child views, using fixed IDs for dropdown
 * rows, and sets text, visibility and click listeners from the node's connected flag, status
 * availability and type of wear. Install clicks go to an optional ItemActions listener. The lookup
 * helpers scan mNodeItems in order and return the first match.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;

import java.util.List;

public class NodeItemAdapter extends ArrayAdapter<NodeItem> {
    /**
     * Appended to the uploading and type-unknown texts so those states read as ongoing.
     */
    private static final String PROGRESS_END_DOTS = "...";
    private final Context mContext;
    private final int mLayoutFileResourceID;
    private final int mLayoutDropdownFileResourceID;
    private final int mLabelTextViewID;
    private final int mLabelConnectionStatusTextViewID;
    private final CharSequence mConnectedText;
    private final CharSequence mDisconnectedText;
    private final CharSequence mWatchFaceIsUploadingText;
    private final CharSequence mWhileTypeOfWearIsUnknownText;
    private final CharSequence mWatchFaceNeedsOnWatchInstallationText;
    /**
     * Also handed to the superclass constructor, so getCount, the lookup helpers and getItem all
     * index the same entries.
     */
    private final List<NodeItem> mNodeItems;

    /**
     * Stays null until setItemActionsListener is called; install clicks made before then do
     * nothing.
     */
    private ItemActions mItemActionsListener = null;

    /**
     * Implemented by whoever needs to react when the install button shown for a
     * TYPE_HAS_PLAY_STORE node is pressed.
     */
    public interface ItemActions {
        void onInstallButtonClicked(NodeItem nodeItem);
    }

    /**
     * Takes the label and dropdown layout IDs in the opposite order from the full constructor and
     * swaps them back when delegating. The status view ID is -1, which findViewById treats as no
     * ID and answers with null, so rows built this way only get their label set.
     */
    public NodeItemAdapter(Context context, int layoutFileResourceID, int labelTextViewID, int layoutDropdownFileResourceID, List<NodeItem> nodeItems) {
        this(context, layoutFileResourceID, layoutDropdownFileResourceID, labelTextViewID, -1, "", "", "", "", "", nodeItems);
    }

    public NodeItemAdapter(Context context, int layoutFileResourceID, int layoutDropdownFileResourceID, int labelTextViewID, int labelConnectionStatusTextViewID, CharSequence connectedText, CharSequence disconnectedText,
                           CharSequence watchFaceIsUploadingText, CharSequence whileTypeOfWearIsUnknownText,
                           CharSequence watchFaceNeedsOnWatchInstallationText, List<NodeItem> nodeItems) {
        super(context, layoutFileResourceID, labelTextViewID, nodeItems);

        mContext = context;
        mLayoutFileResourceID = layoutFileResourceID;
        mLayoutDropdownFileResourceID = layoutDropdownFileResourceID;
        mLabelTextViewID = labelTextViewID;
        mLabelConnectionStatusTextViewID = labelConnectionStatusTextViewID;
        mConnectedText = connectedText;
        mDisconnectedText = disconnectedText;
        mWatchFaceIsUploadingText = watchFaceIsUploadingText;
        mWhileTypeOfWearIsUnknownText = whileTypeOfWearIsUnknownText;
        mWatchFaceNeedsOnWatchInstallationText = watchFaceNeedsOnWatchInstallationText;
        mNodeItems = nodeItems;
    }

    /**
     * Matches on NodeItem.hashCode(), so the result depends on how NodeItem defines it. Returns
     * null when nothing matches.
     */
    public NodeItem getNodeItemByHash(int hash) {
        for (NodeItem nodeItem : mNodeItems) {
            if (nodeItem.hashCode() == hash) {
                return nodeItem;
            }
        }
        return null;
    }

    /**
     * The lookup value is the argument to equals, so a null id returns null, but an item whose
     * getId() is null throws NullPointerException.
     */
    public NodeItem getNodeItemByID(String id) {
        for (NodeItem nodeItem : mNodeItems) {
            if (nodeItem.getId().equals(id)) {
                return nodeItem;
            }
        }

        return null;
    }

    public NodeItem getNodeItemByDisplayName(String name) {
        for (NodeItem nodeItem : mNodeItems) {
            // Logs each name it compares, so a long list writes one log line per item checked.
            Log.i("TAG", "selectedids nodeItem name is: " + nodeItem.getDisplayName() + " , lookfor: " + name);
            if (nodeItem.getDisplayName().equals(name)) {
                return nodeItem;
            }
        }

        return null;
    }

    /**
     * The index is a position in mNodeItems, the same position getItem and the list view use.
     * Returns -1 when no name matches.
     */
    public int getNodePositionByDisplayName(String name) {
        for (int i = 0; i < mNodeItems.size(); i++) {
            if (mNodeItems.get(i).getDisplayName().equals(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Works like getNodePositionByDisplayName but matches on getId(). Returns -1 when nothing
     * matches.
     */
    public int getNodePositionByID(String id) {
        for (int i = 0; i < mNodeItems.size(); i++) {
            if (mNodeItems.get(i).getId().equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns true for an empty list, since no item can fail the check.
     */
    public boolean doesAllNodesHaveVerifiedWearType() {
        for (NodeItem nodeItem : mNodeItems) {
            if (nodeItem.getTypeOfWear() == NodeItem.TypeOfWear.TYPE_PLAY_STORE_NOT_DETERMINED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Any listener a recycled button still holds is replaced, so the button acts for the node it
     * is now bound to.
     */
    private void setInstallButtonClickListener(Button button, NodeItem nodeItem) {
        if (button == null) {
            return;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemActionsListener != null) {
                    mItemActionsListener.onInstallButtonClicked(nodeItem);
                }
            }
        });
    }

    /**
     * parent is not read. Once a status view is found, progressBar and installButtonView are used
     * without null checks, so any layout that has the status view must also contain the progress
     * bar and install button for the same row kind.
     */
    private View adjustViewAtPosition(int position, View convertView, View parent, boolean isDropDownView) {
        TextView labelTextView = convertView.findViewById(mLabelTextViewID);
        TextView connectionStatusTextView = convertView.findViewById(mLabelConnectionStatusTextViewID);
        ProgressBar progressBar = convertView.findViewById(R.id.connected_node_item_progressbar);
        Button installButtonView = convertView.findViewById(R.id.remote_install_button);

        // Dropdown rows ignore the constructor's label and status IDs and always use the
        // dropdown-specific IDs.
        if (isDropDownView) {
            labelTextView = convertView.findViewById(R.id.connected_node_item_dropdown_label_text_view);
            connectionStatusTextView = convertView.findViewById(R.id.connected_node_item_dropdown_connection_label_text_view);
            progressBar = convertView.findViewById(R.id.connected_node_item_dropdown_progressbar);
            installButtonView = convertView.findViewById(R.id.remote_install_button_dropdown);
        }

        NodeItem node = getItem(position);
        // A null item from getItem leaves the recycled row's old text in place.
        if (labelTextView != null && node != null) {
            labelTextView.setText(node.getDisplayName());
        }

        // Disconnected nodes show the disconnected text; connected nodes with status available
        // show the connected text. Connected nodes without it are split by type of wear: a Play
        // Store watch gets the install button, while the other two cases get the progress bar and
        // a text ending in "...".
        if (connectionStatusTextView != null && node != null) {
            if (node.isConnected()) {
                if (!node.isStatusAvailable()) {
                    Log.i("TAG", "adjustViewAtPosition nodeitem connected: " + node.getTypeOfWear());
                    if (node.getTypeOfWear() == NodeItem.TypeOfWear.TYPE_HAS_PLAY_STORE) {
                        connectionStatusTextView.setText(mWatchFaceNeedsOnWatchInstallationText);
                        progressBar.setVisibility(View.GONE);
                        installButtonView.setVisibility(View.VISIBLE);
                        // The listener is set again on every bind because a recycled row may still
                        // hold a listener for another node.
                        setInstallButtonClickListener(installButtonView, node);

                    } else if (node.getTypeOfWear() == NodeItem.TypeOfWear.TYPE_HAS_NO_PLAY_STORE) {
                        connectionStatusTextView.setText(mWatchFaceIsUploadingText + PROGRESS_END_DOTS);
                        progressBar.setVisibility(View.VISIBLE);

                        installButtonView.setVisibility(View.GONE);
                        // Clearing the listener as well as hiding the button keeps a recycled row
                        // from acting for a node it no longer shows.
                        installButtonView.setOnClickListener(null);

                    } else if (node.getTypeOfWear() == NodeItem.TypeOfWear.TYPE_PLAY_STORE_NOT_DETERMINED) {
                        connectionStatusTextView.setText(mWhileTypeOfWearIsUnknownText + PROGRESS_END_DOTS);
                        progressBar.setVisibility(View.VISIBLE);

                        installButtonView.setVisibility(View.GONE);
                        installButtonView.setOnClickListener(null);
                    }

                } else {
                    connectionStatusTextView.setText(mConnectedText);
                    progressBar.setVisibility(View.GONE);
                    installButtonView.setOnClickListener(null);
                    installButtonView.setVisibility(View.GONE);
                }

            } else {
                connectionStatusTextView.setText(mDisconnectedText);
                progressBar.setVisibility(View.GONE);
                installButtonView.setOnClickListener(null);

                installButtonView.setVisibility(View.GONE);
            }
        }

        // The row passed in is filled in place and returned; no new view is made here.
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, final ViewGroup parent) {
        // Returns null if no row was passed in and no inflater could be obtained.
        LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null && inflator != null)
            convertView = inflator.inflate(mLayoutDropdownFileResourceID, parent, false);

        if (convertView != null)
            return adjustViewAtPosition(position, convertView, parent, true);

        return convertView;
    }

    @Override
    public int getCount() {
        // Counts mNodeItems directly instead of relying on the superclass count.
        return mNodeItems.size();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Unlike getDropDownView, there is no null check on the inflater here.
        LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflator.inflate(mLayoutFileResourceID, parent, false);

        return adjustViewAtPosition(position, convertView, parent, false);
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it show up in the rows only
     * after the adapter is notified.
     */
    public List<NodeItem> getNodeItems() {
        return mNodeItems;
    }

    public void setItemActionsListener(ItemActions listener) {
        mItemActionsListener = listener;
    }
}
