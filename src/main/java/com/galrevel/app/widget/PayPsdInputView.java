/*
 * The view limits input to PASSWORD_LENGTH digits entered as a numeric password and hides the
 * cursor and background. onDraw splits the inner width into PASSWORD_LENGTH equal boxes and puts a
 * dot in the first n boxes, where n is the text length. getPasswordString returns the typed
 * digits.
 */
package com.galrevel.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.leo.utils.DipUtils;

/**
 * Pay password input: an EditText that draws PASSWORD_LENGTH boxes and one dot per typed digit
 * instead of its text.
 */
public class PayPsdInputView extends EditText {

    /**
     * Used by both the length filter and the box loop, so there are never more dots than boxes.
     */
    private static final int PASSWORD_LENGTH = 6;

    private Paint mBorderPaint;
    private Paint mDotPaint;
    private RectF mRect = new RectF();

    public PayPsdInputView(Context context) {
        super(context);
        init();
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayPsdInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Replaces any filters set in XML. Pasted text longer than six digits is cut to six.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setLongClickable(false);
        setBackgroundColor(Color.TRANSPARENT);
        setMinHeight(DipUtils.dip2px(48));

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(DipUtils.dip2px(1));
        mBorderPaint.setColor(Color.parseColor("#d8d8d8"));

        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(Color.BLACK);
    }

    /**
     * The text itself is never drawn: only the boxes and the dots.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Each stroke is centred on its edge, so insetting by half the stroke keeps the outer
        // border lines inside the view.
        float half = mBorderPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        float bottom = getHeight() - getPaddingBottom() - half;
        // Example: 600 px wide, no padding, 2 px stroke gives half 1 and boxWidth (600 − 2) / 6 ≈
        // 99.67, so the boxes span from 1 to 599.
        float boxWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * half) / PASSWORD_LENGTH;
        // The dot scales with the smaller side of a box. With boxWidth 99.67 and a 96 px box
        // height, the radius is 12.
        float radius = Math.min(boxWidth, bottom - top) / 8;
        int length = getText() == null ? 0 : getText().length();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Neighbouring boxes share an edge, so inner lines are drawn twice in the same place.
            mRect.set(left + i * boxWidth, top, left + (i + 1) * boxWidth, bottom);
            canvas.drawRect(mRect, mBorderPaint);
            if (i < length) {
                canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mDotPaint);
            }
        }
    }

    /**
     * Returns "" rather than null when there is no text.
     */
    public String getPasswordString() {
        return getText() == null ? "" : getText().toString();
    }
}
