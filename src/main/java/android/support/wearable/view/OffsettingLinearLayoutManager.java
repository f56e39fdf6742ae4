package android.support.wearable.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * OffsettingLinearLayoutManager is a modified version of the {@link LinearLayoutManager} where
 * each of the items can be offset along a curved path to create a curved list.
 */
public class OffsettingLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = OffsettingLinearLayoutManager.class.getSimpleName();

    private boolean mIsRotaryOffsetEnabled;

    private int mCurvePathHeight;
    private int mCurvePathWidth;
    private static final float FUDGE_FACTOR = 0.048F;
    private final Path mCurvePath = new Path();

    private float[] mPathPoint = new float[2];
    private float[] mPathTangent = new float[2];

    private final PathMeasure mPathMeasure = new PathMeasure();
    private float mPathLength;

    private float mLineGradient;
    private float mCurveTop;
    private float mCurveBottom;

    public OffsettingLinearLayoutManager(Context context) {
        super(context, VERTICAL, false /* not reverse layout */);
    }

    /**
     * Turns the offsetting of the items along the curved path on or off.
     */
    public void setRotaryOffsetEnabled(boolean enabled) {
        mIsRotaryOffsetEnabled = enabled;
        requestLayout();
    }

    private void updateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            updateChild(getChildAt(i));
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        if (getChildCount() == 0) {
            // when we don't have items we don't want to calculate anything
            return;
        }

        // The path is rebuilt only when rotary offset is on and the height or width changed, so
        // ordinary relayouts reuse the cached curve and its measured length.
        if (mIsRotaryOffsetEnabled
                && (mCurvePathHeight != getHeight() || mCurvePathWidth != getWidth())) {
            mCurvePathHeight = getHeight();
            mCurvePathWidth = getWidth();

            mCurvePath.reset();
            // The curve starts and ends a little outside the view (for a 400 px height, at y =
            // -19.2 and y = 419.2), so children half off screen still map onto the path.
            mCurvePath.moveTo(
                    getWidth() * 0.5f,
                    getHeight() * -1 * FUDGE_FACTOR);
            mCurvePath.lineTo(
                    getWidth() * 0.34f,
                    getHeight() * 0.075f);
            // The two cubic segments meet at x = 13% of the width at mid-height, the leftmost
            // point of the curve.
            mCurvePath.cubicTo(
                    getWidth() * 0.22f,
                    getHeight() * 0.17f,
                    getWidth() * 0.13f,
                    getHeight() * 0.32f,
                    getWidth() * 0.13f,
                    getHeight() / 2);
            mCurvePath.cubicTo(
                    getWidth() * 0.13f,
                    getHeight() * 0.68f,
                    getWidth() * 0.22f,
                    getHeight() * 0.83f,
                    getWidth() * 0.34f,
                    getHeight() * 0.925f);
            mCurvePath.lineTo(
                    getWidth() / 2,
                    getHeight() * (1 + FUDGE_FACTOR));

            mPathMeasure.setPath(mCurvePath, false /* forceClosed */);
            mPathLength = mPathMeasure.getLength();
        }

        updateChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
            RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        // Scrolling moves children vertically, so their horizontal offsets must be recomputed
        // after every scroll.
        updateChildren();
        return scrolled;
    }

    protected void updateChild(View child) {
        if (mIsRotaryOffsetEnabled) {
            float minY = -1 * ((float) child.getHeight() / 2);
            float maxY = getHeight() + ((float) child.getHeight() / 2);

            float currentY = child.getTop() + ((float) child.getHeight() / 2);
            // Maps the child's center to 0..1 across the range where any part of it is visible;
            // for a 400 px view and a 100 px child centered at y = 200, (50 + 200) / 500 = 0.5.
            float percentOffsetY = (Math.abs(minY) + currentY) / (maxY - minY);

            mPathMeasure.getPosTan(percentOffsetY * mPathLength, mPathPoint, mPathTangent);

            // If the child is at the very top or bottom of the curve, position it on a straight
            // line instead of the path point.
            boolean atCurveTop = Math.abs(mPathPoint[1] - mCurveTop) < 0.001f
                    && maxY > mPathPoint[1];
            boolean atCurveBottom = Math.abs(mPathPoint[1] - mCurveBottom) < 0.001f
                    && minY < mPathPoint[1];

            // mCurveTop, mCurveBottom and mLineGradient are never assigned in this class, so they
            // stay 0 unless a subclass sets them.
            if ((atCurveTop || atCurveBottom) && mLineGradient != 0) {
                mPathPoint[1] = currentY;
                mPathPoint[0] = mLineGradient * Math.abs(currentY);
            }

            // Only the horizontal position of the child is changed.
            int width = child.getWidth();
            // Only left and right are changed, so the child keeps its width and vertical position.
            child.setLeft((int) mPathPoint[0]);
            child.setRight(width + child.getLeft());
        }

        // Offset-aware children are notified even when rotary offset is off; mPathPoint then holds
        // whatever the last path lookup left in it.
        if (child instanceof OffsetAwareView) {
            ((OffsetAwareView) child).notifyOffset(
                    child.getX() / getWidth(),
                    child.getY() / getHeight(),
                    mPathPoint);
        }
    }

    public interface OffsetAwareView {
        public void notifyOffset(float offsetFractionX, float offsetFractionY, float[] centerPoint);
    }
}
