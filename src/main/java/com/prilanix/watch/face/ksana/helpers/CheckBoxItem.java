/*
 * A list row for a wearable list with a checkable label and a round image. It shrinks and fades
 * when it leaves the centre of the list and grows back to full size and opacity when it reaches
 * the centre, animating when asked or snapping otherwise. The full radius is whatever the inflated
 * layout sets; the shrunk radius is 80% of it. Expand and shrink animator sets are built once, and
 * before each start they are re-aimed from the current radius and alpha, so an interrupted
 * animation continues from where it stopped.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.prilanix.watch.face.ksana.R;

public class CheckBoxItem extends LinearLayout implements WearableListView.OnCenterProximityListener {
    public final CheckedTextView mLabel;
    public final CircledImageView mCircledImageView;
    /**
     * Static, so every constructed item rewrites the same two colours for all items.
     */
    private static int mNonCenterBorderColor;
    private static int mCenterBorderColor;
    private final float mExpandCircleRadius;
    private final float mShrinkCircleRadius;
    private final AnimatorSet mExpandAnimator;
    private final AnimatorSet mShrinkAnimator;
    private final ObjectAnimator mExpandCircleAnimator;
    private final ObjectAnimator mShrinkCircleAnimator;
    private final ObjectAnimator mExpandLabelAnimator;
    private final ObjectAnimator mShrinkLabelAnimator;
    private float mCircledImageViewBorderWidth;

    public CheckBoxItem(Context context) {
        super(context);
        inflate(context, R.layout.checkbox_item, this);
        mNonCenterBorderColor = Color.TRANSPARENT;
        mCenterBorderColor = getResources().getColor(R.color.apptheme_color_primary);

        mCircledImageViewBorderWidth = getResources().getDimension(R.dimen.circled_image_border_width);
        mLabel = findViewById(R.id.checkbox_label);
        mCircledImageView = findViewById(R.id.checkbox_image_view);
        mExpandCircleRadius = mCircledImageView.getCircleRadius();
        mShrinkCircleRadius = mExpandCircleRadius * 0.8f;

        // Start values given here are placeholders; expandItem and shrinkItem reset them to the
        // current radius and alpha before starting.
        mShrinkCircleAnimator = ObjectAnimator.ofFloat(mCircledImageView,
                "circleRadius", mExpandCircleRadius, mShrinkCircleRadius);
        mShrinkLabelAnimator = ObjectAnimator.ofFloat(mLabel, "alpha", 1f, 0.5f);
        mShrinkAnimator = new AnimatorSet().setDuration(150);
        mShrinkAnimator.playTogether(mShrinkCircleAnimator, mShrinkLabelAnimator);

        mExpandCircleAnimator = ObjectAnimator.ofFloat(mCircledImageView,
                "circleRadius", mShrinkCircleRadius, mExpandCircleRadius);
        mExpandLabelAnimator = ObjectAnimator.ofFloat(mLabel, "alpha", 0.5f, 1f);
        mExpandAnimator = new AnimatorSet().setDuration(150);
        mExpandAnimator.playTogether(mExpandCircleAnimator, mExpandLabelAnimator);
    }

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

    protected void expandItem(boolean animate) {
        // Animates only when the radius is more than one border width short of full; e.g. full 20
        // and border 2 animate below 18 and otherwise snap to 20.
        if (animate && mCircledImageView.getCircleRadius() < mExpandCircleRadius - mCircledImageViewBorderWidth) {
            // Stopping the opposite set keeps both from driving the radius and alpha at once.
            mShrinkAnimator.cancel();
            // If an expand is already running it is left to finish instead of being restarted.
            if (!mExpandAnimator.isRunning()) {
                mExpandCircleAnimator.setFloatValues(mCircledImageView.getCircleRadius(), mExpandCircleRadius);
                mExpandLabelAnimator.setFloatValues(mLabel.getAlpha(), 1f);
                mExpandAnimator.start();
            }
        } else {
            mExpandAnimator.cancel();
            mCircledImageView.setCircleRadius(mExpandCircleRadius);
            mLabel.setAlpha(1f);
        }
    }

    public void shrinkItem(boolean animate) {
        // Mirror of expandItem: with full 20 (shrunk 16) and border 2, it animates only above 18.
        if (animate && mCircledImageView.getCircleRadius() > mShrinkCircleRadius + mCircledImageViewBorderWidth) {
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

    public void setIcon(Drawable icon) {
        // A null icon keeps the previous drawable, which a reused row may still show.
        if (icon != null) {
            mCircledImageView.setImageDrawable(icon);
        }

    }

    public CharSequence getName() {
        return mLabel.getText();
    }

    public void setName(String name) {
        mLabel.setText(name);
    }

    /**
     * Selected state is set together with checked, so any selected-state styling of the label
     * follows the check.
     */
    public void setChecked(boolean isChecked) {
        mLabel.setChecked(isChecked);
        mLabel.setSelected(isChecked);
    }

    public boolean isChecked() {
        return mLabel.isChecked();
    }

    /**
     * Applies only the checked state, as setChecked does; the adapter sets the label text through
     * setName right after this call.
     */
    public void setStatusAndName(boolean isChecked, String name) {
        mLabel.setChecked(isChecked);
        mLabel.setSelected(isChecked);
    }
}
