/*
 * Horizontal tab strip that builds one titled tab per string, keeps one tab selected, and keeps a
 * scroll position and an underline indicator in step with it. notifyDataChanged rebuilds the tabs
 * inside a ColumnHorizontalScrollView and selects one. Tab clicks, setCurrentPosition and an
 * attached ViewPager all route into changeTabBackground, which reports the selection, swaps the
 * checked TabsTextView, scrolls so the tab and a neighbor show, and animates the indicator.
 * currentPosition holds the shared selection, -1 meaning none, and indicatorWidth is measured from
 * the selected tab after layout.
 */
package com.leo.baseui.tabview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.leo.baseui.R;
import com.leo.utils.DipUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TabsView extends RelativeLayout {
    /**
     * Values of the gravity_mode attribute: fixed makes the tab row fill the width, scrollable
     * leaves it at content width.
     */
    private static final int GRAVITY_MODE_FIXED = 0;
    private static final int GRAVITY_MODE_SCROLLABLE = 1;
    private Context context;
    private LinearLayout tabContainer;
    private LinearLayout buttonContainer;
    private boolean canShowLine = false;
    private List<String> dataList = new ArrayList<>();
    /**
     * Visible width of the scroll view, cached the first time getScrollOffset sees it measured; 0
     * until then.
     */
    private int layoutWidth;
    private OnItemSelectListener listener;
    /**
     * Laid-out indicator width in pixels. It starts at 1 rather than 0 so the scale ratio is
     * finite before layout sets it to the selected tab's width.
     */
    private int indicatorWidth = 1;
    /**
     * Selected tab index. It is -1 after construction and after each rebuild, so the next
     * selection counts as a change.
     */
    private int currentPosition = -1;
    private int lineColor;
    private int selectColor;
    private int defaultColor;
    private int textSelectSize;
    private int textDefaultSize;
    private int titlePaddingLeft;
    private int titlePaddingRight;
    private int titlePaddingTop;
    private int titlePaddingBottom;
    private View indicatorView;
    private boolean textAnim;
    private boolean isCenter;
    private ColumnHorizontalScrollView horizontalScrollView;

    public TabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public TabsView(Context context) {
        this(context, null, 0);
    }

    public TabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Each attribute has a fallback: built-in colors, 16 dp selected and 14 dp default text,
        // 10 dp side and 5 dp vertical padding, no line, animation on, scrollable gravity.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabsView);
        selectColor = a.getColor(R.styleable.TabsView_item_select_color, 0xff2ea6f2);
        defaultColor = a.getColor(R.styleable.TabsView_item_default_color, 0xff717171);
        lineColor = a.getColor(R.styleable.TabsView_bottom_line_color, 0xff2ea6f2);

        textSelectSize = a.getDimensionPixelSize(R.styleable.TabsView_text_select_size, DipUtils.dip2px(16));
        textDefaultSize = a.getDimensionPixelSize(R.styleable.TabsView_text_default_size,DipUtils.dip2px(14));

        titlePaddingLeft = a.getDimensionPixelSize(R.styleable.TabsView_text_padding_left, DipUtils.dip2px(10));
        titlePaddingTop = a.getDimensionPixelSize(R.styleable.TabsView_text_padding_top, DipUtils.dip2px(5));
        titlePaddingRight = a.getDimensionPixelSize(R.styleable.TabsView_text_padding_right, DipUtils.dip2px(10));
        titlePaddingBottom = a.getDimensionPixelSize(R.styleable.TabsView_text_padding_bottom, DipUtils.dip2px(5));

        canShowLine = a.getBoolean(R.styleable.TabsView_show_line, false);
        textAnim = a.getBoolean(R.styleable.TabsView_text_animation, true);
        isCenter = a.getInt(R.styleable.TabsView_gravity_mode, GRAVITY_MODE_SCROLLABLE) == GRAVITY_MODE_FIXED;

        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.ui_tab_main, this, true);
        indicatorView = findViewById(R.id.clui_tab_view_bottom_line);

        indicatorView.setBackgroundColor(lineColor);
        if (canShowLine) {
            indicatorView.setVisibility(VISIBLE);
        } else {
            indicatorView.setVisibility(GONE);
        }
        tabContainer = (LinearLayout) findViewById(R.id.clui_tab_view_container);
        // Items get weight 1, so a full-width container in fixed mode shares spare width evenly
        // among tabs.
        if (isCenter) {
            tabContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        buttonContainer = (LinearLayout) findViewById(R.id.clui_tab_view_right_button);
        horizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.clui_tab_view_tabs);
    }

    /**
     * Every selection source ends here. The listener fires even for the already selected position,
     * but the tab swap, scroll and indicator move run only on a change. Positions past the end of
     * dataList are ignored.
     */
    private void changeTabBackground(int position) {
        if (position <= dataList.size() - 1) {
            if (listener != null) {
                listener.onSelect(position, dataList.get(position));
            }
            if (currentPosition != position) {
                // Read before currentPosition is replaced; from -1, any position counts as moving
                // right.
                boolean toRight = position > currentPosition;
                if (currentPosition != -1) {
                    final TabsTextView lastTab = (TabsTextView) tabContainer.getChildAt(currentPosition).findViewById(R.id.clui_tab_title);
                    if (lastTab != null) {
                        lastTab.setChecked(false);
                    }
                }
                // Falls back to the first tab when the position has no child view.
                if(position>tabContainer.getChildCount()-1){
                    position = 0;
                }
                currentPosition = position;
                //选中的tab
                final TabsTextView clickTab = (TabsTextView) tabContainer.getChildAt(position).findViewById(R.id.clui_tab_title);
                if (clickTab != null) {
                    clickTab.setChecked(true);
                    changeScrollBarStyle(position, toRight);

                    // Before the first layout the tab width is 0 and moveBottomLine skips; the
                    // layout listener in notifyDataChanged places the line then.
                    moveBottomLine(tabContainer.getChildAt(position).getWidth(), tabContainer.getChildAt(position).getLeft());
                    tabContainer.getChildAt(position).findViewById(R.id.clui_tab_badge).setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Scrolls by the selected tab's own overflow plus part of its neighbor in the direction of
     * travel, capped at that neighbor's width, so the next tab peeks into view. E.g. moving right,
     * a tab 20 px past the edge with an 80 px next tab overflowing by 100 px gives 20 + 80 = 100.
     */
    private void changeScrollBarStyle(int position, boolean toRight) {
        int offset = getScrollOffset(position);
        if (toRight) {
            int nextOffset = getScrollOffset(position + 1);
            View nextView = tabContainer.getChildAt(position + 1);
            if (nextOffset > 0 && nextView != null) {
                if (nextOffset < nextView.getWidth()) {
                    offset = offset + nextOffset;
                } else {
                    offset = offset + nextView.getWidth();
                }
            }
        } else {
            // Moving left uses the previous tab's negative offset: -30 with a 60 px tab adds -30,
            // and anything below -60 is capped at -60.
            int lastOffset = getScrollOffset(position - 1);
            View lastView = tabContainer.getChildAt(position - 1);
            if (lastView != null && lastOffset < 0) {
                if (lastOffset > -lastView.getWidth()) {
                    offset = offset + lastOffset;
                } else {
                    offset = offset - lastView.getWidth();
                }
            }

        }
        horizontalScrollView.smoothScrollBy(offset, 0);
    }


    /**
     * The indicator is laid out indicatorWidth pixels wide and scaled about its center, the default pivot,
     * so translationX needs half the growth added. E.g. indicator 100 px and tab 150 px give scale
     * 1.5, left 25 and translation viewLeft + 25. A tab width of 0, as before layout, is skipped.
     */
    private void moveBottomLine(int viewWidth, int viewLeft) {
        if (canShowLine && viewWidth!=0) {
            float scaleTo = (float)viewWidth/indicatorWidth;
            int left = (int) (indicatorView.getWidth() * (scaleTo - 1.0F)) / 2;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            // Each run starts from the indicator's current scale and translation, so the line
            // moves on from where it is.
            animatorSet.playTogether(ObjectAnimator.ofFloat(indicatorView, "scaleX", new float[]{indicatorView.getScaleX(), scaleTo})
                    , ObjectAnimator.ofFloat(indicatorView, "translationX", new float[]{indicatorView.getTranslationX(), viewLeft + left}));
            animatorSet.start();
        }
    }


    /**
     * Measures how far a tab lies outside the visible strip. A tab at or left of the strip start
     * returns its zero or negative left x, for scrolling left. Otherwise the result is how far its
     * right edge passes layoutWidth, or 0 when it fits. E.g. left 300 px, width 100, layoutWidth
     * 360 gives 40.
     */
    private int getScrollOffset(int position) {
        View checkedView = tabContainer.getChildAt(position);
        if (checkedView != null) {
            int[] location = new int[2];
            checkedView.getLocationInWindow(location);
            // Subtracting these left offsets turns the tab's window x into a position measured
            // from the start of the visible strip.
            int left = this.getLeft();
            left += horizontalScrollView.getLeft();
            left += tabContainer.getLeft();

            if (layoutWidth == 0 && horizontalScrollView.getWidth() > 0) {
                layoutWidth = horizontalScrollView.getWidth();
            }
            location[0] -= left;
            if (location[0] <= 0) {
                return location[0];
            }
            int overflow = location[0] + checkedView.getWidth() - layoutWidth;
            if (overflow > 0) {
                return overflow;
            } else {
                return 0;
            }
        }
        return 0;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty data leaves the current tabs untouched, and an out-of-range clickItemPosition
     * becomes 0. The row is rebuilt and currentPosition reset, so the closing changeTabBackground
     * selects and reports the chosen tab.
     */
    public void notifyDataChanged(List<String> data, final int clickItemPosition) {
        if (data != null && data.size() > 0) {
            int clickPosition = clickItemPosition;
            if (clickItemPosition >= data.size()) {
                clickPosition = 0;
            }
            dataList.clear();
            dataList.addAll(data);
            tabContainer.removeAllViews();
            currentPosition = -1;
            for (int i = 0; i < dataList.size(); i++) {
                String title = dataList.get(i);
                // Inflated against this parent without attaching, so the item's layout attributes
                // resolve; the params are replaced when it is added.
                View item = LayoutInflater.from(context).inflate(R.layout.ui_tab_item, this, false);
                TabsTextView tabTitle = (TabsTextView) item.findViewById(R.id.clui_tab_title);
                tabTitle.setStyle(selectColor, defaultColor, textDefaultSize, textSelectSize, titlePaddingLeft, titlePaddingRight,
                        titlePaddingTop, titlePaddingBottom, textAnim);
                tabTitle.setText(title);
                final int tabPosition = i;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeTabBackground(tabPosition);
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                tabContainer.addView(item, layoutParams);
                // Only the initially selected tab waits for layout, because its width sizes the
                // indicator and is 0 until the first layout pass.
                if (i == clickPosition) {
                    final ViewTreeObserver observer = item.getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (canShowLine) {
                                // Before an item is attached, getViewTreeObserver can return a
                                // temporary observer that is merged into the window's on attach
                                // and stops being alive. The listener is therefore removed from
                                // whichever of the captured and current observers is still alive.
                                if (observer != item.getViewTreeObserver()) {
                                    if (observer.isAlive()) {
                                        // removeOnGlobalLayoutListener exists from API 16 on;
                                        // older versions only have removeGlobalOnLayoutListener.
                                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                                            observer.removeOnGlobalLayoutListener(this);
                                        }else{
                                            observer.removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                    if(item.getViewTreeObserver().isAlive()){
                                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                                            item.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }else{
                                            item.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                } else {
                                    if(observer.isAlive()){
                                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                                            observer.removeOnGlobalLayoutListener(this);
                                        }else{
                                            observer.removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                }

                                // The indicator takes this tab's width and a 2 dp height, so
                                // moveBottomLine gets a scale of 1 and only translates to the
                                // tab's left edge.
                                indicatorWidth = item.getWidth();

                                LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
                                indicatorParams.width = indicatorWidth;
                                indicatorParams.height = DipUtils.dip2px(2);
                                indicatorView.setLayoutParams(indicatorParams);
                                moveBottomLine(indicatorWidth, item.getLeft());
                            }
                        }
                    });
                }
            }
            // Runs before layout, so widths are still 0 and the line waits for the listener above;
            // the item-select listener is still notified now.
            changeTabBackground(clickPosition);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Takes the same path as a click, so the item-select listener fires.
     */
    public void setCurrentPosition(int position) {
        changeTabBackground(position);
    }

    /**
     * Only toggles visibility; the indicator is sized in the layout listener, which does nothing
     * while the line is hidden.
     */
    public void setShowLine(boolean isShow) {
        canShowLine = isShow;
        if (canShowLine) {
            indicatorView.setVisibility(VISIBLE);
        } else {
            indicatorView.setVisibility(GONE);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }


    /**
     * Only pager selections drive the tabs here; a tab click moves the pager only if the
     * OnItemSelectListener does it.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this));
        }
    }


    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Weak, so the pager, which keeps its listeners, does not keep the TabsView alive; once
         * the view is collected, callbacks do nothing.
         */
        private final WeakReference<TabsView> mTabLayoutRef;
        private int mPreviousScrollState;
        private int mScrollState;

        public TabLayoutOnPageChangeListener(TabsView tabLayout) {
            mTabLayoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mPreviousScrollState = mScrollState;
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            final TabsView tabLayout = mTabLayoutRef.get();
            // Skipping the current position avoids a second listener callback when a tab click has
            // already selected it and the pager follows.
            if (tabLayout != null && tabLayout.getCurrentPosition() != position) {
                tabLayout.changeTabBackground(position);
            }
        }

        private void reset() {
            mPreviousScrollState = mScrollState = ViewPager.SCROLL_STATE_IDLE;
        }
    }

    public interface OnItemSelectListener {
        void onSelect(int position, String title);
    }

    //添加右侧按钮
    public void addRightButton(int imgResource, OnClickListener onClickListener) {
        // A resource id of 0 adds nothing; each button is a 30 dp square placed after any earlier
        // ones.
        if (imgResource != 0) {
            ImageView button = new ImageView(context);
            button.setBackgroundResource(imgResource);
            button.setOnClickListener(onClickListener);
            buttonContainer.addView(button, new LinearLayout.LayoutParams(DipUtils.dip2px(30), DipUtils.dip2px(30)));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
