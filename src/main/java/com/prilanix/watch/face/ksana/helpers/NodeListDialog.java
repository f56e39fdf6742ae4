/*
 * An AlertDialog that shows a NodeItemAdapter in a ListView inside a custom layout, with its own
 * message text view and a refresh button. The activity passed in must implement WatchListActions.
 * A refresh click calls onRefreshRequested and then disables the button for five seconds. A
 * data-set observer on the adapter shows the refresh button while any listed node's type of wear
 * is other than TYPE_HAS_PLAY_STORE, and hides and disables it once every node has that type. The
 * temporary disable flag stops the observer from re-enabling the button early.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.watch.face.ksana.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NodeListDialog extends AlertDialog {
    /**
     * Converted at the postDelayed call: 5 seconds becomes 5000 ms before the refresh button is
     * enabled again.
     */
    private static final long PREVENT_TO_RAPID_REFRESH_BUTTON_CLICKS_BY_DISABLING_IN_SECONDS = 5;
    private final TextView mAlternativeMessageTextView;
    private final ImageButton mRefreshButton;
    private final WatchListActions mWatchListActionsListener;
    /**
     * True only during that 5-second window.
     */
    private boolean mIsTemporarlyDisablingRefreshButton = false;

    public interface WatchListActions {
        void onRefreshRequested();
    }

    public NodeListDialog(Activity activity, NodeItemAdapter nodeItemAdapter,
                          int titleTextResId, int messageTextStringId) {
        // A theme ID of 0 makes the AlertDialog resolve its theme from the context's alert dialog
        // theme attribute.
        this(activity, nodeItemAdapter, titleTextResId, messageTextStringId, 0);
    }

    public NodeListDialog(Activity activity, NodeItemAdapter nodeItemAdapter,
                          CharSequence title, CharSequence message) {
        this(activity, nodeItemAdapter, title, message, 0);
    }

    protected NodeListDialog(Activity activity, NodeItemAdapter nodeItemAdapter,
                             int titleTextResId, int messageTextStringId, int themeResId) {
        // Resolves both resource IDs to strings here, so only the CharSequence constructor builds
        // the view.
        this(activity, nodeItemAdapter, activity.getResources().getString(titleTextResId),
                activity.getResources().getString(messageTextStringId), themeResId);
    }

    public NodeListDialog(Activity activity, NodeItemAdapter nodeItemAdapter,
                          CharSequence title, CharSequence message, int themeResId) {
        // The theme given by a caller is used here.
        super(activity, themeResId);

        try {
            // A non-implementing activity fails here, before the adapter null check below.
            mWatchListActionsListener = (WatchListActions) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement WatchListActions");
        }

        if (nodeItemAdapter == null) {
            throw new RuntimeException("Nodes adapter cannot be null");
        }

        // Inflated with a null root because the dialog attaches the view itself through setView.
        View alertDialogView = activity.getLayoutInflater().inflate(R.layout.node_list_dialog_view, null);
        setView(alertDialogView);

        RecyclerView watchesWithoutWatchFaceInfoRecyclerView = alertDialogView.findViewById(R.id.watches_without_watch_face_recyclerview);
        ListView listView = alertDialogView.findViewById(R.id.watches_without_watch_face_list_view);
        listView.setAdapter(nodeItemAdapter);

        // The observer reads mRefreshButton, which is assigned further down. This works because
        // onChanged only runs on a notifyDataSetChanged that comes after construction has
        // finished.
        nodeItemAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if (nodeItemAdapter == null) {
                    mRefreshButton.setVisibility(View.INVISIBLE);
                    mRefreshButton.setEnabled(false);
                    return;
                }

                List<NodeItem> nodeItems = nodeItemAdapter.getNodeItems();
                // A null list is treated like one with unresolved nodes: the button is shown and
                // enabled unless the cooldown is running.
                if (nodeItems == null) {
                    mRefreshButton.setVisibility(View.VISIBLE);

                    if (!mIsTemporarlyDisablingRefreshButton) {
                        mRefreshButton.setEnabled(true);
                    }

                    return;
                }

                // The first node without a Play Store type decides the outcome. For example,
                // [TYPE_HAS_PLAY_STORE, TYPE_PLAY_STORE_NOT_DETERMINED] shows the button at the
                // second node. An empty list falls through and hides it.
                for (NodeItem nodeItem : nodeItems) {
                    if (nodeItem.getTypeOfWear() != NodeItem.TypeOfWear.TYPE_HAS_PLAY_STORE) {
                        mRefreshButton.setVisibility(View.VISIBLE);

                        if (!mIsTemporarlyDisablingRefreshButton) {
                            mRefreshButton.setEnabled(true);
                        }

                        return;
                    }
                }

                mRefreshButton.setVisibility(View.INVISIBLE);
                mRefreshButton.setEnabled(false);
            }
        });

        mRefreshButton = alertDialogView.findViewById(R.id.refresh_watches_status_button);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when the adapter has no items or the button has been hidden
                // by the observer.
                if (nodeItemAdapter != null && !nodeItemAdapter.isEmpty() && mRefreshButton.getVisibility() != View.INVISIBLE) {
                    mWatchListActionsListener.onRefreshRequested();

                    mRefreshButton.setEnabled(false);
                    mIsTemporarlyDisablingRefreshButton = true;
                    // The delayed runnable runs on the button's UI thread and clears both the
                    // disabled state and the flag together.
                    mRefreshButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshButton.setEnabled(true);
                            mIsTemporarlyDisablingRefreshButton = false;
                        }
                    }, TimeUnit.SECONDS.toMillis(PREVENT_TO_RAPID_REFRESH_BUTTON_CLICKS_BY_DISABLING_IN_SECONDS));
                }
            }
        });

        // setMessage writes to this view, so it must be assigned before the setMessage call two
        // lines below.
        mAlternativeMessageTextView = alertDialogView.findViewById(R.id.message);
        // Null title and message are replaced by empty text, which hides the message view.
        setTitle(title == null ? "" : title);
        setMessage(message == null ? "" : message);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Does not call the superclass, so the message always goes to the layout's own text view.
        // Empty text uses INVISIBLE, which keeps the view's space in the layout.
        mAlternativeMessageTextView.setText(message);
        if (message == null || message.length() == 0) {
            mAlternativeMessageTextView.setVisibility(View.INVISIBLE);

        } else {
            mAlternativeMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    public CharSequence getMessage() {
        return mAlternativeMessageTextView.getText();
    }
}
