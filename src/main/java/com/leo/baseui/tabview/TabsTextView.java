/*
 * Tab title view with a selected and an unselected look, applied either directly through text size
 * and color or by running scale and color animators. setStyle must run first: it stores colors,
 * pixel sizes and padding, applies the unselected look and, when animation is requested, builds
 * the two animator sets that setChecked later starts. setChecked compares the new state with
 * isChecked to choose between animating and setting the size outright.
 */
package com.leo.baseui.tabview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TabsTextView extends TextView {
    /**
     * Both stay null unless setStyle is called with anim true; setChecked treats null as the
     * non-animated mode.
     */
    private AnimatorSet selectAnimator, unselectAnimator;
    private int selectColor;
    private int defaultColor;
    /**
     * Pixel sizes, applied with COMPLEX_UNIT_PX.
     */
    private int textSelectSize;
    private int textDefaultSize;
    private int titlePaddingLeft;
    private int titlePaddingRight;
    private int titlePaddingTop;
    private int titlePaddingBottom;
    private boolean anim;
    private boolean isChecked = false;

    public TabsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabsTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public TabsTextView(Context context) {
        this(context, null);
    }

    public TabsTextView(Context context, AttributeSet attrs) {
        // Passes the platform textViewStyle as the default style, so the view keeps normal
        // TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private void initAnim() {
        //缩放动画
        float rate = 1.1f;
        if (textDefaultSize != 0 && textSelectSize != 0) {
            rate = textSelectSize * 1.0f / textDefaultSize;
        }
        PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("scaleX", 1f, rate);
        PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("scaleY", 1f, rate);
        Animator selectScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX1, pvhY1);

        PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("scaleX", rate, 1f);
        PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", rate, 1f);
        Animator unselectScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX2, pvhY2);

        //文字颜色动画
        ObjectAnimator selectColorAnimator = ObjectAnimator.ofInt(this, "textColor", new int[]{defaultColor, selectColor});
        selectColorAnimator.setEvaluator(new ArgbEvaluator());
        ObjectAnimator unselectColorAnimator = ObjectAnimator.ofInt(this, "textColor", new int[]{selectColor, defaultColor});
        unselectColorAnimator.setEvaluator(new ArgbEvaluator());
        //组合动画
        this.selectAnimator = new AnimatorSet();
        selectAnimator.playTogether(selectScaleAnimator, selectColorAnimator);
        this.selectAnimator.setDuration(1000);

        this.unselectAnimator = new AnimatorSet();
        unselectAnimator.playTogether(unselectScaleAnimator, unselectColorAnimator);
        this.unselectAnimator.setDuration(1000);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setStyle(int selectColor, int defaultColor, int textDefaultSize, int textSelectSize,
            int titlePaddingLeft, int titlePaddingRight, int titlePaddingTop, int titlePaddingBottom, boolean anim) {
        this.selectColor = selectColor;
        this.defaultColor = defaultColor;
        this.textDefaultSize = textDefaultSize;
        this.textSelectSize = textSelectSize;
        this.titlePaddingLeft = titlePaddingLeft;
        this.titlePaddingRight = titlePaddingRight;
        this.titlePaddingTop = titlePaddingTop;
        this.titlePaddingBottom = titlePaddingBottom;
        this.anim = anim;
        // Applies the unselected look at once, so a tab displays correctly before any setChecked
        // call.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textDefaultSize);
        setTextColor(defaultColor);
        setPadding(titlePaddingLeft, titlePaddingTop, titlePaddingRight, titlePaddingBottom);
        if (anim) {
            initAnim();
        }
    }

    /**
     * Animators run only on a real change, because isChecked still holds the previous state here.
     * A view without animators, or a repeated uncheck, sets the text size directly instead.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            // The color is set at once in both branches; a started color animator then sweeps from
            // the other color to this one.
            setTextColor(selectColor);
            if (selectAnimator != null && !isChecked) {
                selectAnimator.start();
            } else if (selectAnimator == null) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSelectSize);
            }
        } else {
            setTextColor(defaultColor);
            if (unselectAnimator != null && isChecked) {
                unselectAnimator.start();
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textDefaultSize);
            }
        }
        isChecked = checked;
    }
}
