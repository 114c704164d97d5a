package com.leo.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.leo.utils.DipUtils;

/**
 * A row of dots, one per real page of the pager, centered in the view. The dot of the current page
 * is white, the others half transparent. For an IconPagerAdapter the real count is getRealCount()
 * and the current dot is the page position modulo that count; otherwise getCount() is used.
 */
public class InfiniteIconPageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius = DipUtils.dip2px(3);
    private final int mSpacing = DipUtils.dip2px(8);
    private ViewPager mViewPager;

    private final ViewPager.SimpleOnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public InfiniteIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Calling this again with the same pager changes nothing; a new pager replaces the old one.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * Recounts the pages after the adapter's data changed.
     */
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int getRealCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof IconPagerAdapter) {
            return ((IconPagerAdapter) adapter).getRealCount();
        }
        return adapter.getCount();
    }

    /**
     * Wrap content is just wide enough for the dots and one dot high, plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getRealCount();
        int width = getPaddingLeft() + getPaddingRight() + (count > 0 ? (count - 1) * mSpacing + 2 * mRadius : 0);
        int height = getPaddingTop() + getPaddingBottom() + 2 * mRadius;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getRealCount();
        if (count <= 0) {
            return;
        }
        int current = mViewPager.getCurrentItem() % count;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float rowWidth = (count - 1) * mSpacing + 2 * mRadius;
        float cx = getPaddingLeft() + (contentWidth - rowWidth) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == current ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(cx + i * mSpacing, cy, mRadius, mPaint);
        }
    }
}
