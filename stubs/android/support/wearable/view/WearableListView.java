// Stand-in for com.google.android.support:wearable WearableListView (not served): a vertical list
// on the served android.support.v7 RecyclerView showing three rows, the middle one "central";
// the list snaps an item to the centre, tells item views implementing OnCenterProximityListener
// whether they are central, reports a tap on the central item to the ClickListener and scrolling
// (relative and absolute) to its OnScrollListeners.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {

    private static final int ROWS = 3;

    private final List<OnScrollListener> mOnScrollListeners = new ArrayList<>();
    private final GestureDetector mGestureDetector;
    private ClickListener mClickListener;
    private int mRowHeight;
    private int mAbsoluteScroll;
    private int mCentralPosition = NO_POSITION;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setLayoutManager(new OffsettingLinearLayoutManager(context) {
            // every row is one third of the list high, so the list holds a top, a central and a bottom row
            @Override
            public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int widthSpec = getChildMeasureSpec(getWidth(), getWidthMode(),
                        getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed,
                        lp.width, canScrollHorizontally());
                int height = Math.max(0, mRowHeight - lp.topMargin - lp.bottomMargin);
                child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        });
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0) {
                    mAbsoluteScroll += dy;
                    for (OnScrollListener listener : new ArrayList<>(mOnScrollListeners)) {
                        listener.onScroll(dy);
                        listener.onAbsoluteScrollChange(mAbsoluteScroll);
                    }
                    updateCentralItem(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : new ArrayList<>(mOnScrollListeners)) {
                    listener.onScrollStateChanged(newState);
                }
                if (newState == SCROLL_STATE_IDLE) {
                    View central = getCentralChild();
                    if (central != null) {
                        scrollToCenter(central);
                    }
                }
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && child == getCentralChild()) {
                    if (mClickListener != null) {
                        mClickListener.onClick((ViewHolder) getChildViewHolder(child));
                    }
                } else if (child != null) {
                    scrollToCenter(child);
                } else if (e.getY() < getCentralViewTop() && mClickListener != null) {
                    mClickListener.onTopEmptyRegionClick();
                }
                return true;
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mOnScrollListeners.add(listener);
    }

    /** Top of the central row, i.e. the height of one row (the empty top row above the first item). */
    public int getCentralViewTop() {
        return mRowHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = MeasureSpec.getSize(heightSpec);
        mRowHeight = height / ROWS;
        // one empty row above the first and below the last item, so each item can reach the centre
        setPadding(getPaddingLeft(), mRowHeight, getPaddingRight(), height - 2 * mRowHeight);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateCentralItem(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        // the list handles the touch first, so a tap's scroll is not stopped by the list's own release
        boolean handled = super.dispatchTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return handled;
    }

    private View getCentralChild() {
        View central = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(rowTop(child) - mRowHeight);
            if (distance < best) {
                best = distance;
                central = child;
            }
        }
        return central;
    }

    /** Top of the row the child fills (its margins included). */
    private int rowTop(View child) {
        return child.getTop() - ((LayoutParams) child.getLayoutParams()).topMargin;
    }

    private void scrollToCenter(View child) {
        int dy = rowTop(child) - mRowHeight;
        if (dy != 0) {
            smoothScrollBy(0, dy);
        }
    }

    private void updateCentralItem(boolean animate) {
        View central = getCentralChild();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OnCenterProximityListener) {
                if (child == central) {
                    ((OnCenterProximityListener) child).onCenterPosition(animate);
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(animate);
                }
            }
        }
        int position = central == null ? NO_POSITION : getChildAdapterPosition(central);
        if (position != mCentralPosition && position != NO_POSITION) {
            mCentralPosition = position;
            for (OnScrollListener listener : new ArrayList<>(mOnScrollListeners)) {
                listener.onCentralPositionChanged(position);
            }
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<WearableListView.ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        /** @param scroll pixels scrolled since the last call */
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }
}
