/*
 * Shows a load-more row under a ListView or RecyclerView and asks an OnMoreListener for more data
 * through getMore. A load starts when the list stops scrolling with its last row visible, or when
 * the user taps the row. Each trigger first calls refreshMore, which sets isRefreshing so that
 * further triggers are ignored. The caller ends the load with a refreshMoreOver variant, which
 * clears that flag and sets whether the next load starts by scroll, by tap, or both.
 * refreshMoreOverHideFoot stops both triggers and detaches or hides the row. Scroll loading starts
 * on and tap loading starts off.
 */
package com.leo.baseui.mutiType.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leo.baseui.R;

public class YFootView extends LinearLayout {

    private LinearLayout footView;
    private TextView footTipsTextView;
    private ProgressBar footProgressBar;
    private Context context;
    /**
     * These trigger flags are shared by the scroll listeners, the click listener and the refresh
     * methods. isFootViewHide records that refreshMoreOverHideFoot removed or hid the row, so the
     * row is restored only once.
     */
    private boolean isClickRefreshMore = false;
    private boolean isFootViewHide = false;
    private boolean isRefreshing = false;
    private boolean isAutoRefreshMore = true;
    private ListView mListView;
    private RecyclerView recyclerView;
    private OnMoreListener mOnMoreListener;

    /**
     * Inflates nothing, so the footer fields stay null; the refresh methods need one of the other
     * constructors.
     */
    public YFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * res is a background resource for the clui_bg view. The inner row is as wide as the screen in
     * pixels and starts GONE, so nothing shows until refreshMore or refreshMoreOver runs.
     */
    public YFootView(Context context, int res) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        footView = (LinearLayout) inflater.inflate(R.layout.ui_widget_list_y_foot_view, null);
        footView.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(footView);
        footView.setVisibility(GONE);
        footTipsTextView = (TextView) footView.findViewById(R.id.clui_moreTextView);
        footProgressBar = (ProgressBar) footView.findViewById(R.id.clui_moreProgress);
        footView.findViewById(R.id.clui_bg).setBackgroundResource(res);
        footView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps only load when the last refreshMoreOver allowed click loading and no load
                // is running. refreshMore runs before getMore, so isRefreshing is already true
                // when the listener runs.
                if (isClickRefreshMore && !isRefreshing) {
                    refreshMore();
                    if (mOnMoreListener != null)
                        mOnMoreListener.getMore();
                }
            }
        });
    }

    /**
     * 设置 ListView
     */
    public void setListView(ListView listView) {
        this.mListView = listView;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes header and footer views, so the second check needs at least
                // one data row. With one header, one footer and no data the count is 2, and no
                // load starts.
                if (isAutoRefreshMore && !isRefreshing && mListView.getLastVisiblePosition() == (mListView.getCount() - 1)
                        && mListView.getCount() > (mListView.getFooterViewsCount() + mListView.getHeaderViewsCount())
                        && scrollState == SCROLL_STATE_IDLE) {

                    refreshMore();
                    if (mOnMoreListener != null)
                        mOnMoreListener.getMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 设置 RecyclerView
     */
    public void setListView(RecyclerView listView) {
        this.recyclerView = listView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Compares the layout position of the last attached child with the last adapter
                // position, so the list must have an adapter set. Loading starts only once
                // scrolling has gone idle.
                if (isAutoRefreshMore && !isRefreshing
                        && recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1))
                        == recyclerView.getAdapter().getItemCount() - 1
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {

                    refreshMore();
                    if (mOnMoreListener != null)
                        mOnMoreListener.getMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    public YFootView(Context context, int res, ListView listView) {
        this(context, res);
        setListView(listView);
    }

    public YFootView(Context context, int res, RecyclerView recyclerView) {
        this(context, res);
        setListView(recyclerView);
    }

    public YFootView(Context context, int res, int color, ListView listView) {
        this(context, res);
        footTipsTextView.setTextColor(color);
        setListView(listView);
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        this.mOnMoreListener = onMoreListener;
    }

    /**
     * Each trigger calls this before getMore. isRefreshing stays true until a refreshMoreOver
     * variant or refreshMoreOverHideFoot clears it.
     */
    public void refreshMore() {

        isRefreshing = true;
        footTipsTextView.setText("正在加载更多");
        footProgressBar.setVisibility(View.VISIBLE);
        footView.setVisibility(View.VISIBLE);

        // 主动设置 foot 为显示
        if (isFootViewHide && mListView != null) {
            mListView.addFooterView(this);
            isFootViewHide = false;
        }

        // 主动设置 recyclerView
        if (isFootViewHide && recyclerView != null) {
            this.setVisibility(View.VISIBLE);
            isFootViewHide = false;
        }
    }

    /**
     * Scroll loading is set to the opposite of tap loading. Passing true enables taps and turns
     * scroll loading off; passing false does the reverse.
     */
    public void refreshMoreOver(String msg, boolean isClickRefreshMore) {
        refreshMoreOver(msg, isClickRefreshMore, !isClickRefreshMore);
    }

    public void refreshMoreOver(String msg, boolean isClickRefreshMore, boolean isAutoRefreshMore) {

        footTipsTextView.setText(msg);
        footProgressBar.setVisibility(View.GONE);
        footView.setVisibility(View.VISIBLE);

        if (isFootViewHide && mListView != null) {
            mListView.addFooterView(this);
            isFootViewHide = false;
        }

        // The row's enabled state follows tap loading, and the click listener also checks
        // isClickRefreshMore itself.
        if (!isClickRefreshMore)
            footView.setEnabled(false);
        else
            footView.setEnabled(true);

        this.isAutoRefreshMore = isAutoRefreshMore;
        this.isClickRefreshMore = isClickRefreshMore;
        isRefreshing = false;


        if (isFootViewHide && recyclerView != null) {
            footView.setVisibility(View.VISIBLE);
            isFootViewHide = false;
        }
    }

    /**
     * Default finish: shows 查看更多, enables tap loading and turns scroll loading off.
     */
    public void refreshMoreOver() {
        refreshMoreOver("查看更多", true);
    }

    public void refreshMoreOver(boolean isClickRefreshMore) {
        refreshMoreOver("查看更多", isClickRefreshMore);
    }

    /**
     * Clears all three trigger flags, so neither scrolling nor tapping starts a load until a
     * refreshMoreOver variant sets them again. The ListView branch sets isFootViewHide first, so
     * when both lists are set only the footer removal runs.
     */
    public void refreshMoreOverHideFoot() {
        isClickRefreshMore = false;
        isAutoRefreshMore = false;
        isRefreshing = false;

        if (!isFootViewHide && mListView != null) {
            mListView.removeFooterView(this);
            isFootViewHide = true;
        }

        if (!isFootViewHide && recyclerView != null) {
            footView.setVisibility(View.GONE);
            isFootViewHide = true;
        }

    }

    public boolean isHide() {
        return isFootViewHide;
    }

    /**
     * Implementations start fetching in getMore and must later call a refreshMoreOver variant.
     * Until then the footer stays in its loading state and ignores every trigger.
     */
    public interface OnMoreListener {

        public void getMore();
    }


}
