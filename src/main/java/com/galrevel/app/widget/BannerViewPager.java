/*
 * A ViewPager that can size itself to its content. It measures pages with an unspecified height,
 * keeps the tallest result in height, and then measures itself at exactly that height. When no
 * page views are attached yet but the adapter has items, it instantiates page 0 just to take its
 * height; page 0 can be a plain View or a Fragment's view.
 */
package com.galrevel.app.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * Use for Banner and viewpager with wrap_content
 */
public class BannerViewPager extends ViewPager {
    /**
     * Tallest page height seen so far, in pixels. It is only ever raised, so it carries over from
     * earlier measure passes.
     */
    private int height = 0;
    /**
     * Children are measured with an UNSPECIFIED spec so each reports its natural height.
     */
    private int childHeightMeasureSpec;

    public BannerViewPager(Context context) {
        super(context);
        childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();

        if (count > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Example: pages measuring 120, 200 and 180 px leave height at 200, and the pager
                // is then measured at exactly 200 px tall.
                child.measure(widthMeasureSpec, childHeightMeasureSpec);
                int h = child.getMeasuredHeight();
                if (h > height) {
                    height = h;
                }

            }

        } else if (getAdapter() != null) {
            if (getAdapter().getCount() > 0) {
                Object object = getAdapter().instantiateItem(this, 0);
                View view;
                if (object instanceof View) {
                    view = (View) object;
                } else {
                    // Any item that is not a View is cast to Fragment. Its view is null until the
                    // fragment has created it, and in that case nothing is measured.
                    Fragment fragment = (Fragment) object;
                    view = fragment.getView();
                }
                if (view != null) {
                    view.measure(widthMeasureSpec, childHeightMeasureSpec);
                    int h = view.getMeasuredHeight();
                    if (h > height) {
                        height = h;
                    }
                    if(getChildCount()>0){
                        // Views added by instantiateItem for this measurement are removed again,
                        // so the pager has no children after the pass.
                        removeAllViews();
                    }
                }
            }
        }

        // While height is still 0, the parent's own height spec passes through unchanged.
        super.onMeasure(widthMeasureSpec,
                height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec
        );
    }
}
