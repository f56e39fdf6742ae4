// Stand-in for com.google.android.support:wearable BoxInsetLayout (not served): a FrameLayout that,
// on a round screen, keeps children marked app:layout_box="left|top|right|bottom|all" inside the
// square inscribed in the circle on the marked sides; other children fill the whole layout.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.prilanix.watch.face.ksana.R;

public class BoxInsetLayout extends FrameLayout {

    private static final int BOX_LEFT = 0x01;
    private static final int BOX_TOP = 0x02;
    private static final int BOX_RIGHT = 0x04;
    private static final int BOX_BOTTOM = 0x08;
    /** Share of the width (height) between the circle's edge and its inscribed square: (1 - 1/sqrt 2) / 2. */
    private static final float BOX_FACTOR = 0.146447f;

    private boolean mIsRound;

    /**
     * This stub has only the XML-inflation constructor, unlike the library, which also has a
     * constructor taking just a Context, so the layout cannot be built in code here.
     */
    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsRound = context.getResources().getConfiguration().isScreenRound();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (mIsRound != insets.isRound()) {
            mIsRound = insets.isRound();
            requestLayout();
        }
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int insetX = mIsRound ? (int) (BOX_FACTOR * MeasureSpec.getSize(widthMeasureSpec)) : 0;
        int insetY = mIsRound ? (int) (BOX_FACTOR * MeasureSpec.getSize(heightMeasureSpec)) : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) params;
                lp.leftMargin = lp.xmlLeftMargin + ((lp.boxedEdges & BOX_LEFT) != 0 ? insetX : 0);
                lp.topMargin = lp.xmlTopMargin + ((lp.boxedEdges & BOX_TOP) != 0 ? insetY : 0);
                lp.rightMargin = lp.xmlRightMargin + ((lp.boxedEdges & BOX_RIGHT) != 0 ? insetX : 0);
                lp.bottomMargin = lp.xmlBottomMargin + ((lp.boxedEdges & BOX_BOTTOM) != 0 ? insetY : 0);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        final int boxedEdges;
        final int xmlLeftMargin;
        final int xmlTopMargin;
        final int xmlRightMargin;
        final int xmlBottomMargin;

        /**
         * These params can only be built from XML attributes here, unlike the library's, which has
         * public constructors too, so a child added in code is never boxed.
         */
        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoxInsetLayout_Layout);
            boxedEdges = a.getInt(R.styleable.BoxInsetLayout_Layout_layout_box, 0);
            a.recycle();
            xmlLeftMargin = leftMargin;
            xmlTopMargin = topMargin;
            xmlRightMargin = rightMargin;
            xmlBottomMargin = bottomMargin;
        }
    }
}
