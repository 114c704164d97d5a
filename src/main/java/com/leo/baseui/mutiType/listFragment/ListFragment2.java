/*
 * Abstract Fragment base for multi-type list screens in which the subclass supplies its own
 * ListAdapter2 through getAdapter. It inflates one layout with a RecyclerView, a pull-to-refresh
 * frame, a tips view and a top RelativeLayout, then builds everything once in initViews: preInit,
 * fetch and check the adapter, set the layout manager, add a load-more footer only if the adapter
 * has no Foot provider yet, hook up refresh, attach the adapter, turn off item animations and
 * finally call onInit. Pull-to-refresh calls onRefresh, and the footer's more action calls
 * onLoadMore. The subclass answers with the setItems or addMoreItems methods, which also end the
 * refresh or load-more state.
 */
package com.leo.baseui.mutiType.listFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.leo.baseui.R;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.base.ProviderNotFoundException;
import com.leo.baseui.mutiType.list.YFootView;
import com.leo.baseui.mutiType.list.model.Foot;
import com.leo.baseui.mutiType.list.provider.FootProvider;
import com.leo.baseui.ptr.ChelunPtrRefresh;
import com.leo.baseui.ui.LoadingDataTipsView;
import com.leo.utils.CheckUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Des：多样式列表 ，这里的Fragment，可以使用自定义的 Adapter
 **/


public abstract class ListFragment2<A extends ListAdapter2> extends Fragment {

    public static final String sFIRST_PAGE = null;


    protected RecyclerView mRecyclerView;
    private ChelunPtrRefresh mPtrRefresh;
    private LoadingDataTipsView mLoadingView;
    private A mAdapter;
    /**
     * Built at construction and returned by the default getLayoutManager; initViews replaces it
     * with whatever getLayoutManager returns.
     */
    private RecyclerView.LayoutManager mDefaultManager = new LinearLayoutManager(getActivity());
    private YFootView mYFootView;
    private FootProvider mFootProvider;
    /**
     * Cached view tree; onCreateView inflates only while it is null, so initViews runs at most
     * once per fragment instance.
     */
    public ViewGroup mRootView;
    protected RelativeLayout mRlTop;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.ui_fragment_list, null);
            // Looked up before initViews, so preInit and onInit can already use the top container.
            mRlTop = (RelativeLayout) mRootView.findViewById(R.id.rlTop);
            initViews(savedInstanceState);
        }
        return mRootView;
    }

    private void initViews(@Nullable Bundle savedInstanceState) {

        // Runs before getAdapter, so a subclass can prepare state the adapter needs.
        preInit();
        //创建适配器
        mAdapter = getAdapter();
        // A null adapter stops setup here, before any view is wired.
        if (mAdapter == null) {
            throw new NullPointerException("the adapter can not be null");
        }


        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.mutiRecyclerView);

        mDefaultManager = getLayoutManager();

        mRecyclerView.setLayoutManager(mDefaultManager);

        // indexOf throws ProviderNotFoundException when the adapter has no Foot provider; only
        // then are the default provider and YFootView created. If the subclass adapter already
        // registers Foot, mYFootView and mFootProvider stay null, and the footer helpers below,
        // which all call mYFootView, need this default registration.
        try {
            mAdapter.indexOf(Foot.class);
        } catch (ProviderNotFoundException e) {
            mFootProvider = new FootProvider();
            mAdapter.register(Foot.class, mFootProvider);

            //footProvider添加yFootView
            mYFootView = new YFootView(getActivity(), R.drawable.ui_selector_list_item_white_gray, mRecyclerView);
            mYFootView.setOnMoreListener(new YFootView.OnMoreListener() {
                @Override
                public void getMore() {
                    // The footer's more action forwards to the subclass's onLoadMore.
                    onLoadMore();
                }
            });
            mFootProvider.addFooter(mYFootView);
        }

        mPtrRefresh = (ChelunPtrRefresh) mRootView.findViewById(R.id.clMulti_main_ptr_frame);
        mLoadingView = (LoadingDataTipsView) mRootView.findViewById(R.id.alertview);

        mPtrRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull may start only when PtrDefaultHandler reports the content can be pulled
                // down, that is, when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                ListFragment2.this.onRefresh();
            }
        });
        // Keeps horizontal swipes from starting a pull-to-refresh.
        mPtrRefresh.disableWhenHorizontalMove(true);

        mRecyclerView.setAdapter(mAdapter);

        //关闭动画
        closeDefaultAnimator();
        onInit(savedInstanceState);
    }

    /**
     * 创建UI之前的预处理方法
     */
    protected void preInit() {

    }


    /**
     * 关闭刷新
     */
    public void setRefreshComplete() {
        mPtrRefresh.refreshComplete();
    }

    /**
     * 关闭加载更多，显示完成，点击可以重新加载
     */
    public void setLoadMoreComplete() {
        mYFootView.refreshMoreOver(false);
    }

    /**
     * 关闭加载更多,提示没有更多数据
     */
    public void setLoadMoreOver() {
        mYFootView.refreshMoreOverHideFoot();
    }

    /**
     * 关闭加载更多,显示正在加载
     */
    public void setLoadMoreRestore() {
        mYFootView.refreshMoreOver(false);
    }

    /**
     * 开启加载更多功能
     *
     * @param hasLoadMore 是否开启
     */
    public void setHasLoadMore(boolean hasLoadMore) {
        // Shows or hides the adapter's footer row; while it is hidden, onLoadMore cannot be
        // reached through the footer.
        mAdapter.setHasFoot(hasLoadMore);
    }


    /**
     * 设置数据（刷新列表的时候调用）
     *
     * @param items
     */
    public void setItems(Items items) {
        // Null keeps the current items, but the refresh indicator is closed anyway, so a failed
        // reload does not leave the spinner running.
        if (CheckUtils.isNotNull(items)) {
            mAdapter.setItems(items);
        }
        setRefreshComplete();
    }

    /**
     * 默认的设置数据(包括下拉刷新和上拉加载)
     *
     * @param items
     * @param isFirstPage
     * @param limit
     */
    public void setItems(Items items, boolean isFirstPage, int limit) {
        // The limit is the page size: with limit 20, a page of 20 keeps the footer for another
        // load, while 7 items hides it through setLoadMoreOver. Null only resets the footer. This
        // overload does not call setRefreshComplete, so callers end the pull-to-refresh
        // themselves.
        if (CheckUtils.isNotNull(items)) {
            if (isFirstPage) {
                mAdapter.setItems(items);
            } else {
                mAdapter.addMoreItems(items);
            }

            if (limit > items.size()) {
                //去掉加载更多的脚
                setLoadMoreOver();
            } else {
                setLoadMoreRestore();
                setLoadMoreComplete();
            }
        } else {
            setLoadMoreComplete();
        }
    }

    /**
     * 在指定位置插入一组数据
     */
    public void insertRangeItems(Items items, int pos) {
        mAdapter.insertRangeItems(items, pos);
    }

    public void insertRangeItemsInFirst(Items items, int pos) {
        mAdapter.insertRangeItemsInFirst(items, pos);
    }

    /**
     * 插入数据
     *
     * @param object
     */
    public void insertItem(Object object) {
        mAdapter.insertItem(object);
    }

    /**
     * 插入到指定的位置
     *
     * @param object
     * @param pos
     */
    public void insertItem(Object object, int pos) {
        mAdapter.insertItem(object, pos);
    }

    /**
     * 移除数据
     *
     * @param object
     */
    public void removeItem(Object object) {
        mAdapter.removeItem(object);
    }

    /**
     * 在指定范围内移除数据
     *
     * @param positionStart
     * @param itemCount
     */
    public void removeRangeItemsInScope(int positionStart, int itemCount) {
        mAdapter.removeRangeItemsInScope(positionStart, itemCount);
    }

    /**
     * 添加数据（加载更多的时候调用调）
     *
     * @param items
     */
    public void addMoreItems(Items items) {
        // Null appends nothing, but the footer is still returned to its idle state.
        if (CheckUtils.isNotNull(items)) {
            mAdapter.addMoreItems(items);
        }
        setLoadMoreComplete();
    }

    //------------------------上面的属性是数据绑定的-------------

    /**
     * 获取布局管理器，默认是LinearLayout
     *
     * @return
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Called once from initViews, before the adapter is attached; override it to use a
        // different manager.
        return mDefaultManager;
    }

    /**
     * 显示listView 首屏加载动画
     */
    protected void showNoDataLoading() {
        mLoadingView.showLoadingView();
    }

    /**
     * 隐藏listView 首屏加载动画
     */
    public void hideNoDataLoading() {
        mLoadingView.hideTip();
    }

    /**
     * 显示listVie 空页面以及失败msg
     *
     * @param image
     * @param tips
     */
    protected void showNoDataErrorMsg(int image, String tips) {
        // A value of zero or less shows nothing, and the tips view keeps its current state.
        if (image > 0)
            mLoadingView.showNoData(tips, image);
    }

    /**
     * 显示提示信息
     *
     * @param tips
     */
    protected void showTips(String tips) {
        mLoadingView.showTip(tips);
    }


    /**
     * 显示listVie 空页面以及失败msg
     *
     * @param tips
     */
    protected void showNoDataErrorMsg(String tips) {
        // Empty or null text shows the no-network page; any other text is shown with the default
        // no-content image.
        if (TextUtils.isEmpty(tips)) {
            mLoadingView.showNoNet();
        } else {
            showNoDataErrorMsg(R.drawable.ui_alert_no_content, tips);
        }
    }

    /**
     * 处理请求数据失败的情况
     *
     * @param isDataEmpty 数据是否为空
     * @param msg         日常错误提示
     * @param emptyMsg    空页面提示
     */
    protected void handlerErrorMsg(boolean isDataEmpty, String msg, String emptyMsg) {
        // An empty list gets a full-page message, while a list with rows gets the error in its
        // footer so loaded items stay visible.
        if (isDataEmpty) {
            showNoDataErrorMsg(emptyMsg);
        } else {
            showErrorMsg(msg);
        }
    }

    /**
     * 显示加载更多错误
     *
     * @param msg 显示错误msg
     */
    protected void showErrorMsg(String msg) {
        // Empty text falls back to the no-argument overload, which passes a non-empty default, so
        // the recursion ends after one hop; the true flag marks the footer's error state, where
        // setLoadMoreComplete passes false.
        if (TextUtils.isEmpty(msg)) {
            showErrorMsg();
        } else {
            mYFootView.refreshMoreOver(msg, true);
        }
    }

    /**
     * 打开动画
     */
    public void openDefaultAnimator() {
        // Durations are in milliseconds: 120 for add and remove, 250 for change and move, and
        // change animations are switched back on. The cast assumes the current animator is a
        // SimpleItemAnimator.
        mRecyclerView.getItemAnimator().setAddDuration(120);
        mRecyclerView.getItemAnimator().setChangeDuration(250);
        mRecyclerView.getItemAnimator().setMoveDuration(250);
        mRecyclerView.getItemAnimator().setRemoveDuration(120);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
    }

    /**
     * 关闭动画
     */
    public void closeDefaultAnimator() {
        // Zero durations, with change animations off, make inserts, removals and item changes
        // apply at once without the default fade or move.
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.getItemAnimator().setMoveDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * 显示加载更多错误
     */
    protected void showErrorMsg() {
        // Supplies the fixed retry prompt as the default footer error text.
        showErrorMsg("点击重新加载");
    }

    //------------------------------------抽象类-------------------

    /**
     * 创建完毕时候调用
     */
    public abstract void onInit(@Nullable Bundle savedInstanceState);

    /**
     * 刷新时候调用的
     */
    public abstract void onRefresh();

    /**
     * 加载更多的时候调用
     */
    public abstract void onLoadMore();

    /**
     * 获取抽象adapter
     *
     * @return
     */
    public abstract A getAdapter();


}
