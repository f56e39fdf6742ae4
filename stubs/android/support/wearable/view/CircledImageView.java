// Stand-in for com.google.android.support:wearable CircledImageView (not served): a filled circle
// (app:circle_color, app:circle_radius - animatable as the "circleRadius" property) with a border
// (app:circle_border_width/_color), an image centred inside it (android:src) and a spinning
// indeterminate progress arc on the border.
package android.support.wearable.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prilanix.watch.face.ksana.R;

public class CircledImageView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final ValueAnimator mProgressAnimator = ValueAnimator.ofFloat(0f, 360f);
    private Drawable mDrawable;
    private float mCircleRadius;
    private int mCircleColor;
    private float mCircleBorderWidth;
    private int mCircleBorderColor;
    private boolean mProgressIndeterminate;
    private float mProgressAngle;

    /**
     * This stub has only the XML-inflation constructor, unlike the library, which also has one
     * taking just a Context.
     */
    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircledImageView);
        mDrawable = a.getDrawable(R.styleable.CircledImageView_android_src);
        mCircleRadius = a.getDimension(R.styleable.CircledImageView_circle_radius, 0f);
        mCircleColor = a.getColor(R.styleable.CircledImageView_circle_color, Color.BLACK);
        mCircleBorderWidth = a.getDimension(R.styleable.CircledImageView_circle_border_width, 0f);
        mCircleBorderColor = a.getColor(R.styleable.CircledImageView_circle_border_color, Color.BLACK);
        a.recycle();
        mProgressAnimator.setDuration(1000);
        mProgressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgressAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
        invalidate();
    }

    /**
     * This stub keeps a single colour, so this returns whatever setCircleColor last set, unlike
     * the library, which keeps a colour state list and returns its default colour.
     */
    public int getDefaultCircleColor() {
        return mCircleColor;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleRadius(float circleRadius) {
        mCircleRadius = circleRadius;
        invalidate();
    }

    public void setCircleBorderColor(int circleBorderColor) {
        mCircleBorderColor = circleBorderColor;
        invalidate();
    }

    public void setCircleBorderWidth(float circleBorderWidth) {
        mCircleBorderWidth = circleBorderWidth;
        invalidate();
    }

    public void setImageDrawable(Drawable drawable) {
        mDrawable = drawable;
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageDrawable(resId == 0 ? null : getContext().getDrawable(resId));
    }

    public void showIndeterminateProgress(boolean show) {
        mProgressIndeterminate = show;
        if (show) {
            mProgressAnimator.start();
        } else {
            mProgressAnimator.cancel();
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mProgressAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = (int) Math.ceil(2 * (mCircleRadius + mCircleBorderWidth));
        setMeasuredDimension(
                resolveSize(diameter + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(diameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCircleColor);
        canvas.drawCircle(cx, cy, mCircleRadius, mPaint);
        // the progress arc runs on the border, at least 2dp wide
        float stroke = mProgressIndeterminate
                ? Math.max(mCircleBorderWidth, 2 * getResources().getDisplayMetrics().density)
                : mCircleBorderWidth;
        if (stroke > 0) {
            float r = mCircleRadius + stroke / 2;
            mOval.set(cx - r, cy - r, cx + r, cy + r);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(mCircleBorderColor);
            if (mProgressIndeterminate) {
                // a quarter arc running round the border
                canvas.drawArc(mOval, mProgressAngle - 90, 90, false, mPaint);
            } else {
                canvas.drawCircle(cx, cy, r, mPaint);
            }
        }
        if (mDrawable != null) {
            // the image keeps its own size, shrunk to the square inside the circle when larger
            float side = mCircleRadius * (float) Math.sqrt(2);
            int w = mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : (int) side;
            int h = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : (int) side;
            float scale = Math.min(1f, side / Math.max(w, h));
            int halfW = (int) (w * scale / 2);
            int halfH = (int) (h * scale / 2);
            mDrawable.setBounds((int) cx - halfW, (int) cy - halfH, (int) cx + halfW, (int) cy + halfH);
            mDrawable.draw(canvas);
        }
    }
}
