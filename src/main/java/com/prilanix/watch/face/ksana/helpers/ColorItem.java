/*
 * A Wear color-picker row: a circle filled with the item's color, next to a text label. The
 * constructor pre-builds 150 ms expand and shrink animator sets, the list's center callbacks pick
 * one and swap the border color, and setColorAndName fills the circle from whichever string parses
 * as a color.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;

/**
 * Displays picker item for changing color based on color hex or color name.
 */
public class ColorItem extends LinearLayout implements
        WearableListView.OnCenterProximityListener {
    // Sets the alpha of the item's label to 50% when the item is not centered.
    private final TextView mLabel;
    /**
     * Public, so other classes can read or change the circle view directly.
     */
    public final CircledImageView mCircledImageView;
    private final float mExpandCircleRadius;
    private final float mShrinkCircleRadius;
    private final ObjectAnimator mShrinkCircleAnimator;
    private final ObjectAnimator mShrinkLabelAnimator;
    private final AnimatorSet mShrinkAnimator;
    private final ObjectAnimator mExpandCircleAnimator;
    private final ObjectAnimator mExpandLabelAnimator;
    private final AnimatorSet mExpandAnimator;
    /**
     * Static, so every ColorItem shares these two colors; each constructor rewrites them with the
     * same values from resources.
     */
    private static int mCenterBorderColor;
    private static int mNonCenterBorderColor;
    /**
     * Used only as the tolerance in expandItem and shrinkItem that decides between animating and
     * snapping.
     */
    private float mCircledImageViewBorderWidth;

    public ColorItem(Context context) {
        super(context);

        inflate(context, R.layout.color_picker_item, this);

        mNonCenterBorderColor = Color.TRANSPARENT;
        mCenterBorderColor = getResources().getColor(R.color.apptheme_color_primary);

        mCircledImageViewBorderWidth = getResources().getDimension(R.dimen.circled_image_border_width);

        /* Get references to our views */

        mLabel = findViewById(R.id.label);
        mCircledImageView = findViewById(R.id.color);

        /* Pre-build animations for expanding and shrinking the circle & label. */

        mExpandCircleRadius = mCircledImageView.getCircleRadius();
        // 75% of the full radius, a deeper shrink than the settings item; a 40 px circle becomes
        // 30 px off center.
        mShrinkCircleRadius = 0.75f * mExpandCircleRadius;

        mShrinkCircleAnimator =
                ObjectAnimator.ofFloat(mCircledImageView,
                        "circleRadius",
                        mExpandCircleRadius,
                        mShrinkCircleRadius);
        mShrinkLabelAnimator =
                ObjectAnimator.ofFloat(mLabel,
                        "alpha",
                        1.0f,
                        0.5f);
        // The from and to values given here are replaced with the current radius and alpha in
        // expandItem and shrinkItem before each start.
        mShrinkAnimator = new AnimatorSet().setDuration(150);
        mShrinkAnimator.playTogether(
            mShrinkCircleAnimator,
            mShrinkLabelAnimator);

        mExpandCircleAnimator =
                ObjectAnimator.ofFloat(mCircledImageView,
                        "circleRadius",
                        mShrinkCircleRadius,
                        mExpandCircleRadius);
        mExpandLabelAnimator =
                ObjectAnimator.ofFloat(mLabel,
                        "alpha",
                        0.5f,
                        1.0f);
        mExpandAnimator = new AnimatorSet().setDuration(150);
        mExpandAnimator.playTogether(
            mExpandCircleAnimator,
            mExpandLabelAnimator);
    }

    // WearableListView.OnCenterProximityListener implementation (onCenterPosition & onNonCenterPosition)

    @Override
    public void onCenterPosition(boolean animate) {
        expandItem(animate);
        mCircledImageView.setCircleBorderColor(mCenterBorderColor);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        shrinkItem(animate);
        mCircledImageView.setCircleBorderColor(mNonCenterBorderColor);
    }

    /**
     * Expand circle radius and label
     */
    protected void expandItem(boolean animate) {
        // Animates only when the radius is more than one border width below full; with full 40 and
        // border 2, a radius of 30 animates while 39 snaps. The shrink set is cancelled first, and
        // a running expand is not restarted.
        if (animate
                && mCircledImageView.getCircleRadius() <
                mExpandCircleRadius - mCircledImageViewBorderWidth) {
            mShrinkAnimator.cancel();
            if (!mExpandAnimator.isRunning()) {
                // Starting from the current radius and alpha continues smoothly from wherever an
                // interrupted shrink stopped.
                mExpandCircleAnimator.setFloatValues(mCircledImageView.getCircleRadius(), mExpandCircleRadius);
                mExpandLabelAnimator.setFloatValues(mLabel.getAlpha(), 1.0f);
                mExpandAnimator.start();
            }
        } else {
            // Cancelling first keeps a running expand from writing mid-way values after the final
            // ones are set.
            mExpandAnimator.cancel();
            mCircledImageView.setCircleRadius(mExpandCircleRadius);
            mLabel.setAlpha(1.0f);
        }
    }

    /**
     * Shrink circle radius and label
     */
    public void shrinkItem(boolean animate) {
        // Mirror of expandItem, with the threshold at the shrunk radius plus one border width.
        if (animate
                && mCircledImageView.getCircleRadius() >
                mShrinkCircleRadius + mCircledImageViewBorderWidth) {
            mExpandAnimator.cancel();
            if (!mShrinkAnimator.isRunning()) {
                mShrinkCircleAnimator.setFloatValues(mCircledImageView.getCircleRadius(), mShrinkCircleRadius);
                mShrinkLabelAnimator.setFloatValues(mLabel.getAlpha(), 0.5f);
                mShrinkAnimator.start();
            }
        } else {
            mShrinkAnimator.cancel();
            mCircledImageView.setCircleRadius(mShrinkCircleRadius);
            mLabel.setAlpha(0.5f);
        }
    }

    /** Members Section **/

    public void setName(String name) {
        mLabel.setText(name);
    }

    /**
     * Tries the color argument, then the name as a color name, then the name with a leading '#';
     * for example color "x" with name "red" fills the circle red, and name "FF0000" parses on the
     * third try as "#FF0000".
     */
    public void setColorAndName(String color, String name) {
        int colorParsed;
        // -1 is also opaque white, so parse success is tracked separately
        boolean isParsed = true;

        try {
            colorParsed = Color.parseColor(color);
        } catch (IllegalArgumentException ignoreErr) {
            try {
                colorParsed = Color.parseColor(name);
            } catch (IllegalArgumentException ignoreErr2) {
                try {
                    colorParsed = Color.parseColor("#" + name);
                } catch (IllegalArgumentException ignoreErr3) {
                    colorParsed = -1;
                    isParsed = false;
                }
            }
        }

        // When no string parses, the circle keeps whatever color it had, which for a recycled row
        // is the previous item's color.
        if (isParsed) {
            mCircledImageView.setCircleColor(colorParsed);
        }
    }

    /**
     * Reads the circle view's default circle color, not a value stored by this class.
     */
    public int getColor() {
        return mCircledImageView.getDefaultCircleColor();
    }

}
