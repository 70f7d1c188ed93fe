// Stand-in for the PIN pad library's indicator (the library is not part of this build): a small
// replacement written for this app. It draws one dot per PIN digit, filled for each digit typed.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    public enum IndicatorType { FIXED }

    private static final int FILLED_COLOR = 0xFF1E88E5;
    private static final int EMPTY_COLOR = 0xFF9E9E9E;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private IndicatorType indicatorType = IndicatorType.FIXED;
    private int filled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = 16 * getResources().getDisplayMetrics().density;
        filledPaint.setColor(FILLED_COLOR);
        filledPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(EMPTY_COLOR);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(dotSize / 8);
    }

    /**
     * The stub offers only FIXED and stores the type without using it when drawing, unlike the
     * library, which also has fill types that change how the dots appear.
     */
    public void setIndicatorType(IndicatorType indicatorType) {
        this.indicatorType = indicatorType;
        invalidate();
    }

    /**
     * Called by PinLockView with the number of digits typed so far.
     */
    void updateDots(int filled) {
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (dotSize * (2 * PinLockView.PIN_LENGTH - 1)) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = dotSize / 2;
        float start = (getWidth() - dotSize * (2 * PinLockView.PIN_LENGTH - 1)) / 2 + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < PinLockView.PIN_LENGTH; i++) {
            float cx = start + i * 2 * dotSize;
            if (i < filled) {
                canvas.drawCircle(cx, cy, radius, filledPaint);
            } else {
                canvas.drawCircle(cx, cy, radius - emptyPaint.getStrokeWidth() / 2, emptyPaint);
            }
        }
    }
}
