/*
 * A Wear list row showing an optional section header, a label, an optional value text and a
 * circled icon, with a second circle on top that can mark the item as off. The constructor
 * inflates the layout, looks up the child views and pre-builds two 150 ms animator sets. The list
 * calls onCenterPosition and onNonCenterPosition, which run expandItem or shrinkItem and swap the
 * icon's border color. The adapter binds text, icon and check state through the setters, and the
 * Once variants act only on their first call for each view object.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;

public class CheckableWithHeadersSettingsItem extends LinearLayout
        implements WearableListView.OnCenterProximityListener {

    private final TextView mSectionHeader;
    private final TextView mLabel;
    private final TextView mValue;
    /**
     * Radius read from the inflated circle view and used as the full size while the item is
     * centered.
     */
    private final float mExpandCircleRadius;
    /**
     * 85% of the full radius; for example a 40 px circle shrinks to 34 px when the item is off
     * center.
     */
    private final float mShrinkCircleRadius;
    private final ObjectAnimator mShrinkCircleAnimator;
    private final ObjectAnimator mShrinkLabelAnimator;
    private final ObjectAnimator mShrinkValueAnimator;
    private final AnimatorSet mShrinkAnimator;
    private final ObjectAnimator mExpandCircleAnimator;
    private final ObjectAnimator mExpandLabelAnimator;
    private final ObjectAnimator mExpandValueAnimator;
    private final AnimatorSet mExpandAnimator;
    private CircledImageView mCircledImageView;
    private CircledImageView mOnOffOverlayCircledImageView;
    /**
     * Serves as the circle border width and also as the tolerance in expandItem and shrinkItem
     * that decides between animating and snapping.
     */
    private float mCircledImageViewBorderWidth;
    private int mNonCenterBorderColor;
    private int mCenterBorderColor;
    private boolean mCheckable = false;
    /**
     * Starts true, and setChecked leaves it unchanged while the item is not checkable, so a
     * non-checkable item reports itself as checked.
     */
    private boolean mChecked = true;
    /**
     * Guards for setValueOnce and setCheckedOnce; they belong to this view object, not to a list
     * position, and nothing here resets them.
     */
    private boolean mIsInitiallyValueSet = false;
    private boolean mInitiallyCheckedDone = false;

    public CheckableWithHeadersSettingsItem(Context context) {
        super(context);

        inflate(context, R.layout.checkable_with_headers_settings_item, this);

        Resources resources = getResources();

        mCircledImageViewBorderWidth = resources.getDimension(R.dimen.circled_image_border_width);
        mNonCenterBorderColor = Color.TRANSPARENT;
        mCenterBorderColor = resources.getColor(R.color.apptheme_color_primary);

        mSectionHeader = findViewById(R.id.setting_section_header);
        // Hidden until setSectionHeaderText gets non-empty text; INVISIBLE still reserves the
        // header's space, while the GONE set by that setter removes it.
        mSectionHeader.setVisibility(View.INVISIBLE);

        mLabel = findViewById(R.id.setting_label);

        mValue = findViewById(R.id.setting_value);

        mLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mLabel.setMaxLines(mLabel.getMaxLines());
        mLabel.setMarqueeRepeatLimit(mLabel.getMarqueeRepeatLimit());
        // A marquee TextView scrolls only while selected, so selecting it lets a label too long to
        // fit scroll instead of staying cut off.
        mLabel.setSelected(true);

        mValue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mValue.setMaxLines(mValue.getMaxLines());
        mValue.setMarqueeRepeatLimit(mValue.getMarqueeRepeatLimit());
        mValue.setSelected(true);

        mCircledImageView = findViewById(R.id.setting_image_view);
        mCircledImageView.setCircleBorderWidth(mCircledImageViewBorderWidth);

        mOnOffOverlayCircledImageView = findViewById(R.id.on_off_overlay_circled_imageview);
        // The overlay gets a fixed drawable and is hidden at once, so each item starts without the
        // off mark until setChecked or setOffOverlay shows it.
        mOnOffOverlayCircledImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_off_diagonal_white_db_36dp));
        mOnOffOverlayCircledImageView.setCircleBorderWidth(mCircledImageViewBorderWidth);
        setOffOverlay(false);


        /* Pre-build animations for expanding and shrinking the circle, label & value. */
        mExpandCircleRadius = mCircledImageView.getCircleRadius();
        mShrinkCircleRadius = 0.85f * mExpandCircleRadius;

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
        mShrinkValueAnimator =
                ObjectAnimator.ofFloat(mValue,
                        "alpha",
                        1.0f,
                        0.5f);
        // Each set runs its three animators in parallel; the from and to values given here are
        // replaced with the view's current radius and alpha in expandItem and shrinkItem before
        // each start.
        mShrinkAnimator = new AnimatorSet().setDuration(150);
        mShrinkAnimator.playTogether(
            mShrinkCircleAnimator,
            mShrinkLabelAnimator,
            mShrinkValueAnimator);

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
        mExpandValueAnimator =
                ObjectAnimator.ofFloat(mValue,
                        "alpha",
                        0.5f,
                        1.0f);
        mExpandAnimator = new AnimatorSet().setDuration(150);
        mExpandAnimator.playTogether(
            mExpandCircleAnimator,
            mExpandLabelAnimator,
            mExpandValueAnimator);
    }

    public void showIndeterminateProgress(boolean showStatus) {
        mCircledImageView.showIndeterminateProgress(showStatus);
    }

    /**
     * Null or empty text collapses the header with GONE, so within a section only the rows the
     * adapter gives a title show one.
     */
    public void setSectionHeaderText(String sectionHeaderText) {
        if (sectionHeaderText != null && !sectionHeaderText.isEmpty()) {
            mSectionHeader.setVisibility(View.VISIBLE);
        } else {
            mSectionHeader.setVisibility(View.GONE);
        }

        mSectionHeader.setText(sectionHeaderText);
    }

    /**
     * Looks up the two circled views by id again once inflation finishes, before the superclass
     * hook runs.
     */
    @Override
    protected void onFinishInflate() {
        mCircledImageView = findViewById(R.id.setting_image_view);
        mOnOffOverlayCircledImageView = findViewById(R.id.on_off_overlay_circled_imageview);

        super.onFinishInflate();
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
     * Expand circle radius, label & value
     */
    public void expandItem(boolean animate) {
        // Animates only when the radius is more than one border width below full size; with full
        // 40 and border 2, a radius of 34 animates while 39 snaps. A running shrink is cancelled
        // first so the two sets never run together, and a running expand is not restarted from
        // mid-way.
        if (animate
                && mCircledImageView.getCircleRadius() <
                mExpandCircleRadius - mCircledImageViewBorderWidth) {
            mShrinkAnimator.cancel();
            if (!mExpandAnimator.isRunning()) {
                // Starting from the current radius and alphas lets the expand continue from
                // wherever a cancelled shrink stopped, without a visible jump.
                mExpandCircleAnimator.setFloatValues(mCircledImageView.getCircleRadius(), mExpandCircleRadius);
                mExpandLabelAnimator.setFloatValues(mLabel.getAlpha(), 1.0f);
                mExpandValueAnimator.setFloatValues(mValue.getAlpha(), 1.0f);
                mExpandAnimator.start();
            }
        } else {
            // Cancelling first keeps a running expand from writing mid-way values after the final
            // radius and alphas are set directly.
            mExpandAnimator.cancel();
            mCircledImageView.setCircleRadius(mExpandCircleRadius);
            mLabel.setAlpha(1.0f);
            mValue.setAlpha(1.0f);
        }
    }

    /**
     * Shrink circle radius, label & value
     */
    public void shrinkItem(boolean animate) {
        // Mirror of expandItem: animates only while the radius is above the shrunk radius plus
        // one border width.
        if (animate
                && mCircledImageView.getCircleRadius() >
                mShrinkCircleRadius + mCircledImageViewBorderWidth) {
            mExpandAnimator.cancel();
            if (!mShrinkAnimator.isRunning()) {
                mShrinkCircleAnimator.setFloatValues(mCircledImageView.getCircleRadius(), mShrinkCircleRadius);
                mShrinkLabelAnimator.setFloatValues(mLabel.getAlpha(), 0.5f);
                mShrinkValueAnimator.setFloatValues(mValue.getAlpha(), 0.5f);
                mShrinkAnimator.start();
            }
        } else {
            mShrinkAnimator.cancel();
            mCircledImageView.setCircleRadius(mShrinkCircleRadius);
            mLabel.setAlpha(0.5f);
            mValue.setAlpha(0.5f);
        }
    }

    /**  Members Section : Setters  **/

    public void setName(String name) {
        mLabel.setText(name);
    }

    public void setValueVisibility(int visibility) {
        mValue.setVisibility(visibility);
    }

    /**
     * A null or empty value hides the value line with GONE, so the label has the row to itself.
     */
    public void setValue(String value) {
        if (value != null && !value.isEmpty()) {
            setValueVisibility(View.VISIBLE);
        } else {
            setValueVisibility(View.GONE);
        }

        mValue.setText(value);
    }

    /**
     * The first call on this view sets the value; later calls are ignored, even with different
     * text.
     */
    public void setValueOnce(String value) {
        if (!mIsInitiallyValueSet) {
            setValue(value);
            mIsInitiallyValueSet = true;
        }
    }

    public void setCircleImageDrawable(Drawable drawable) {
        mCircledImageView.setImageDrawable(drawable);
    }

    public void setCircleBorderColor(int color) {
        mCircledImageView.setCircleBorderColor(color);
    }

    public void setCircleBorderWidth(float width) {
        mCircledImageView.setCircleBorderWidth(width);
    }

    public void setCircleImageResource(int resId) {
        mCircledImageView.setImageResource(resId);
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB or a color name and throws
     * IllegalArgumentException for anything else, which is not caught here.
     */
    public void setColorOfCircle(String color) {
        mCircledImageView.setCircleColor(Color.parseColor(color));
    }

    public void setColorOfCircle(int color) {
        mCircledImageView.setCircleColor(color);
    }

    /** Members Section : Getters **/
    public CharSequence getName() {
        if (mLabel == null) {
            return null;
        }
        return mLabel.getText();
    }

    public CharSequence getValue() {
        return mValue.getText();
    }

    public int getColor() {
        return mCircledImageView.getDefaultCircleColor();
    }

    public void setCheckable(boolean flag) {
        mCheckable = flag;
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    /**
     * When the item is not checkable, the overlay is hidden and mChecked is kept; otherwise the
     * overlay shows exactly when the item is unchecked.
     */
    public void setChecked(boolean checked) {
        if (!mCheckable) {
            setOffOverlay(false);
            return;
        }
        mChecked = checked;
        setOffOverlay(!mChecked);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the overlay keeps its place in the layout.
     */
    public void setOffOverlay(boolean flag) {
        if (flag) {
            mOnOffOverlayCircledImageView.setVisibility(View.VISIBLE);
        } else {
            mOnOffOverlayCircledImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the first call on this view changes mChecked; later calls, including those from a
     * rebind of a recycled view, are ignored.
     */
    public void setCheckedOnce(boolean checked) {
        if (!mInitiallyCheckedDone) {
            setChecked(checked);
            mInitiallyCheckedDone = true;
        }
    }

    public boolean isChecked() {
        return mChecked;
    }
}
