/*
 * Provides a list row for a WearableListView showing an image, a label and an optional value. The
 * row grows or shrinks depending on whether it sits at the list's center. The list calls
 * onCenterPosition or onNonCenterPosition, which delegate to expandItem or shrinkItem. Each of
 * those either runs one of two 150 ms animator sets or snaps straight to the end state. Because
 * both sets drive the same image scale and text alpha, each method cancels the opposite set first.
 * Expanded means the image at its inflated scale with opaque text; shrunk means the image at 85%
 * with the text at half alpha.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;

public class SquareSettingsItem extends LinearLayout implements
        WearableListView.OnCenterProximityListener {
    private final TextView mLabel;
    private final TextView mValue;
    private ImageView mImageView;

    /**
     * Guards setValueOnce so that only the first call changes the value.
     */
    private boolean mIsInitiallyValueSet = false;
    private boolean mInitiallyCheckedDone = false;

    // Scale values for the image view.
    private final float mExpandImageScaleX;
    private final float mExpandImageScaleY;
    private final float mShrinkImageScaleX;
    private final float mShrinkImageScaleY;

    // Animators for scaling the view down for the non-center items of the wearable list view.
    private final ObjectAnimator mScaleXDownImageAnimator;
    private final ObjectAnimator mScaleYDownImageAnimator;
    private final ObjectAnimator mAlphaLabelDownAnimator;
    private final ObjectAnimator mAlphaValueDownAnimator;
    private final AnimatorSet mScaleDownAnimator;

    // Animators for scaling the view up for the center item of the wearable list view.
    private final ObjectAnimator mScaleXUpImageAnimator;
    private final ObjectAnimator mScaleYUpImageAnimator;
    private final ObjectAnimator mAlphaLabelUpAnimator;
    private final ObjectAnimator mAlphaValueUpAnimator;
    private final AnimatorSet mScaleUpAnimator;

    public SquareSettingsItem(Context context) {
        super(context);

        inflate(context, R.layout.square_settings_item, this);
        getResources();

        mLabel = findViewById(R.id.setting_label);
        mValue = findViewById(R.id.setting_value);

        // The max lines and repeat limit are re-applied from the values the layout already gave.
        // Setting the view selected is what lets the marquee actually scroll.
        mLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mLabel.setMaxLines(mLabel.getMaxLines());
        mLabel.setMarqueeRepeatLimit(mLabel.getMarqueeRepeatLimit());
        mLabel.setSelected(true);

        mValue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mValue.setMaxLines(mValue.getMaxLines());
        mValue.setMarqueeRepeatLimit(mValue.getMarqueeRepeatLimit());
        mValue.setSelected(true);

        mImageView = findViewById(R.id.setting_image_view);

        // The expanded scale is whatever the inflated layout gives the image. For example, a
        // layout scale of 1.0 yields a shrunk scale of 0.85.
        mExpandImageScaleX = mImageView.getScaleX();
        mShrinkImageScaleX = mExpandImageScaleX * 0.85f; // Shrink button to 85
                                                            // %
        mExpandImageScaleY = mImageView.getScaleY();
        mShrinkImageScaleY = mExpandImageScaleY * 0.85f; // Shrink button to 85
                                                            // %


        // Animators for scaling down the circle drawable.
        mScaleXDownImageAnimator = ObjectAnimator.ofFloat(mImageView, "scaleX",
                mExpandImageScaleX, mShrinkImageScaleX);
        mScaleYDownImageAnimator = ObjectAnimator.ofFloat(mImageView, "scaleY",
                mExpandImageScaleX, mShrinkImageScaleX);
        mAlphaLabelDownAnimator = ObjectAnimator.ofFloat(mLabel, "alpha", 1f,
                0.5f);
        mAlphaValueDownAnimator = ObjectAnimator.ofFloat(mValue, "alpha", 1f,
                0.5f);

        // The duration set on the AnimatorSet applies to all four child animators, so image scale
        // and text fade finish together.
        mScaleDownAnimator = new AnimatorSet().setDuration(150);
        mScaleDownAnimator.playTogether(mScaleXDownImageAnimator,
                mScaleYDownImageAnimator, mAlphaLabelDownAnimator,
                mAlphaValueDownAnimator);

        // Animators for scaling up the circle drawable.
        mScaleXUpImageAnimator = ObjectAnimator.ofFloat(mImageView, "scaleX",
                mShrinkImageScaleX, mExpandImageScaleX);
        mScaleYUpImageAnimator = ObjectAnimator.ofFloat(mImageView, "scaleY",
                mShrinkImageScaleY, mExpandImageScaleY);
        mAlphaLabelUpAnimator = ObjectAnimator.ofFloat(mLabel, "alpha", 0.5f,
                1f);
        mAlphaValueUpAnimator = ObjectAnimator.ofFloat(mValue, "alpha", 0.5f,
                1f);

        mScaleUpAnimator = new AnimatorSet().setDuration(150);
        mScaleUpAnimator.playTogether(mScaleXUpImageAnimator,
                mScaleYUpImageAnimator, mAlphaLabelUpAnimator,
                mAlphaValueUpAnimator);
    }

    @Override
    public void onCenterPosition(boolean animate) {
        expandItem(animate);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        shrinkItem(animate);
    }

    public void expandItem(boolean animate) {
        // Animation runs only when requested and the image is still below full scale. The start
        // values are taken from the current scale and alpha, so an interrupted shrink resumes from
        // where it stopped, for example from 0.92 up to 1.0 rather than jumping back to 0.85. An
        // up animation already in progress is left to finish instead of being restarted.
        if (animate && mImageView.getScaleX() < mExpandImageScaleX) {
            mScaleDownAnimator.cancel();
            if (!mScaleUpAnimator.isRunning()) {
                mScaleYUpImageAnimator.setFloatValues(mImageView.getScaleY(),
                        mExpandImageScaleY);
                mScaleXUpImageAnimator.setFloatValues(mImageView.getScaleX(),
                        mExpandImageScaleX);
                mAlphaLabelUpAnimator.setFloatValues(mLabel.getAlpha(), 1f);
                mAlphaValueUpAnimator.setFloatValues(mValue.getAlpha(), 1f);
                mScaleUpAnimator.start();
            }
        } else {
            // Cancelling first stops a running set from overwriting the snapped values on later
            // frames.
            mScaleUpAnimator.cancel();
            mImageView.setScaleX(mExpandImageScaleX);
            mImageView.setScaleY(mExpandImageScaleY);
            mLabel.setAlpha(1f);
            mValue.setAlpha(1f);
        }
    }

    public void shrinkItem(boolean animate) {
        // This mirrors expandItem. It animates down from the current scale and alpha only when
        // asked to and when not yet at 85%. Otherwise it cancels and snaps straight to the shrunk
        // state.
        if (animate && mImageView.getScaleX() > mShrinkImageScaleX) {
            mScaleUpAnimator.cancel();
            if (!mScaleDownAnimator.isRunning()) {
                mScaleXDownImageAnimator.setFloatValues(mImageView.getScaleX(),
                        mShrinkImageScaleX);
                mScaleYDownImageAnimator.setFloatValues(mImageView.getScaleY(),
                        mShrinkImageScaleY);
                mAlphaLabelDownAnimator.setFloatValues(mLabel.getAlpha(), 0.5f);
                mAlphaValueDownAnimator.setFloatValues(mValue.getAlpha(), 0.5f);
                mScaleDownAnimator.start();
            }
        } else {
            mScaleDownAnimator.cancel();
            mImageView.setScaleX(mShrinkImageScaleX);
            mImageView.setScaleY(mShrinkImageScaleY);
            mLabel.setAlpha(0.5f);
            mValue.setAlpha(0.5f);
        }
    }

    public void setName(String name) {
        mLabel.setText(name);
    }

    public void setValueVisibility(int visibility) {
        mValue.setVisibility(visibility);
    }

    /**
     * A null or empty value sets the value view to GONE, so it takes no layout space. Any other
     * string makes the view visible. The text is assigned in both cases.
     */
    public void setValue(String value) {
        if(value == null || value.isEmpty())
            setValueVisibility(GONE);
        else
            setValueVisibility(VISIBLE);
        mValue.setText(value);
    }

    /**
     * Every call after the first is ignored, even if the first call passed null or an empty
     * string.
     */
    public void setValueOnce(String value) {
        if (!mIsInitiallyValueSet) {
            setValue(value);
            mIsInitiallyValueSet = true;
        }
    }

    public void setItemImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setItemImageResource(int resourceId) {
        mImageView.setImageResource(resourceId);
    }

    public CharSequence getName() {
        // Returns null when no label view was found; otherwise returns the label's current text.
        return mLabel == null ? null : mLabel.getText();
    }

    public CharSequence getValue() {
        return mValue.getText();
    }
}
