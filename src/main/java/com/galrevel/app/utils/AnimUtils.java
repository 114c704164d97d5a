package com.galrevel.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AnimUtils {

    private static final long DURATION = 600;

    /**
     * 加入购物车动画: count copies of the product image fly, one after another, on a parabola inside
     * root from src to the middle of cartTarget, shrinking on the way, and are then removed.
     * Nothing flies when there is no cart badge (cartTarget null).
     */
    public static void AddToCart(ImageView src, RelativeLayout cartTarget, Activity act, RelativeLayout root, int count) {
        if (cartTarget == null) {
            return;
        }
        int[] rootLoc = new int[2];
        int[] srcLoc = new int[2];
        int[] cartLoc = new int[2];
        root.getLocationInWindow(rootLoc);
        src.getLocationInWindow(srcLoc);
        cartTarget.getLocationInWindow(cartLoc);

        final int width = src.getWidth();
        final int height = src.getHeight();
        // Offsets from where root lays out a child with no rules: its top-left padding corner.
        final float startX = srcLoc[0] - rootLoc[0] - root.getPaddingLeft();
        final float startY = srcLoc[1] - rootLoc[1] - root.getPaddingTop();
        final float endX = startX + cartLoc[0] - srcLoc[0] + (cartTarget.getWidth() - width) / 2f;
        final float endY = startY + cartLoc[1] - srcLoc[1] + (cartTarget.getHeight() - height) / 2f;

        for (int i = 0; i < count; i++) {
            final ImageView fly = new ImageView(act);
            fly.setImageDrawable(src.getDrawable());
            fly.setScaleType(src.getScaleType());
            fly.setTranslationX(startX);
            fly.setTranslationY(startY);
            root.addView(fly, new RelativeLayout.LayoutParams(width, height));

            // x moves evenly and y with the square of time, so the path is a parabola.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(DURATION);
            animator.setStartDelay(i * DURATION / 4);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                float t = (float) animation.getAnimatedValue();
                fly.setTranslationX(startX + (endX - startX) * t);
                fly.setTranslationY(startY + (endY - startY) * t * t);
                float scale = 1f - 0.7f * t;
                fly.setScaleX(scale);
                fly.setScaleY(scale);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    root.removeView(fly);
                }
            });
            animator.start();
        }
    }
}
