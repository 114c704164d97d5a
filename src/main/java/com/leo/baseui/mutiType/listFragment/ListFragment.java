/*
 * Abstract Fragment base for multi-type list screens that inflates one layout holding a
 * RecyclerView, a pull-to-refresh frame and a tips view, then wires them to a ListAdapter. Setup
 * runs once, in initViews, in a fixed order: read params, build the adapter, register the footer
 * provider, let the subclass register its own providers, attach the layout manager, footer and
 * refresh handler, set the adapter, and only then call onInit. Pull-to-refresh calls onRefresh and
 * the footer's more listener calls onLoadMore. The subclass answers with setItems or addMoreItems,
 * which also close the matching refresh or load-more state.
 */
package com.leo.baseui.mutiType.listFragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leo.baseui.R;
import com.leo.baseui.mutiType.base.Items;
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
 * Des：多样式列表
 **/


public abstract class ListFragment extends Fragment {

    public static final String sFIRST_PAGE = null;

    protected RecyclerView mRecyclerView;
    private ChelunPtrRefresh mPtrRefresh;
    private LoadingDataTipsView mLoadingView;
    protected ListAdapter mAdapter;
    /**
     * Built when the fragment is constructed and returned by the default getLayoutManager;
     * initViews then overwrites this field with whatever getLayoutManager returns, so an override
     * replaces it.
     */
    private RecyclerView.LayoutManager mDefaultManager = new LinearLayoutManager(getActivity());
    private YFootView mYFootView;
    private FootProvider mFootProvider;
    /**
     * Cached view tree; while it is non-null onCreateView returns it unchanged, so initViews runs
     * at most once per fragment instance even if the view is recreated.
     */
    private ViewGroup mRootView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            // Inflated with a null parent, so the layout's root layout params are not resolved
            // against the container.
            mRootView = (ViewGroup)inflater.inflate(R.layout.ui_fragment_list, null);
            initViews(savedInstanceState);
        }
        return mRootView;
    }

    /**
     * Every later step assumes the one before it: getParams must run before initAdapter and
     * addDelegate so subclass arguments are available, and onInit runs last because only then are
     * all view fields non-null.
     */
    private void initViews(@Nullable Bundle savedInstanceState) {
        //参数
        getParams();

        //创建适配器
        initAdapter();

        // Foot is registered before addDelegate, so the footer type is in the adapter before any
        // subclass provider.
        mFootProvider = new FootProvider();
        //注册 foot provider
        mAdapter.register(Foot.class, mFootProvider);

        //注册Provider
        addDelegate(mAdapter);

        mRecyclerView = (RecyclerView)mRootView.findViewById(R.id.mutiRecyclerView);

        mDefaultManager = getLayoutManager();

        mRecyclerView.setLayoutManager(mDefaultManager);


        //footProvider添加yFootView
        mYFootView = new YFootView(getActivity(), R.drawable.ui_selector_list_item_white_gray, mRecyclerView);
        // The footer's more action calls straight into the subclass's onLoadMore; the subclass is
        // expected to answer with addMoreItems or setItems so the footer state is closed.
        mYFootView.setOnMoreListener(new YFootView.OnMoreListener() {
            @Override
            public void getMore() {
                onLoadMore();
            }
        });
        mFootProvider.addFooter(mYFootView);

        mPtrRefresh = (ChelunPtrRefresh)mRootView.findViewById(R.id.clMulti_main_ptr_frame);
        mLoadingView = (LoadingDataTipsView)mRootView.findViewById(R.id.alertview);

        mPtrRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets the pull start only when PtrDefaultHandler finds that the list content can
                // be pulled down, which in practice means it is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                ListFragment.this.onRefresh();
            }
        });
        // Stops a horizontal swipe from being taken as a pull-down.
        mPtrRefresh.disableWhenHorizontalMove(true);

        // The adapter is attached only after all providers are registered, so the first bind
        // already knows every item type.
        mRecyclerView.setAdapter(mAdapter);
        onInit(savedInstanceState);
    }

    protected void initAdapter() {
        mAdapter = new ListAdapter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 设置数据（刷新列表的时候调用）
     *
     * @param items
     */
    public void setItems(Items items) {
        // A null list leaves the current items in place, but the refresh indicator is closed
        // either way, so a failed reload does not leave the spinner running.
        if (CheckUtils.isNotNull(items)) {
            mAdapter.setItems(items);
        }
        setRefreshComplete();
    }

    /**
     * 在指定位置插入一组数据
     *
     * @param items
     */
    public void insertRangeItems(Items items, int pos) {
        mAdapter.insertRangeItems(items,pos);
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
     * @param object
     * @param pos
     */
    public void insertItem(Object object,int pos) {
        mAdapter.insertItem(object,pos);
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
        mAdapter.removeRangeItemsInScope(positionStart,itemCount);
    }

    /**
     * 添加数据（加载更多的时候调用调）
     *
     * @param items
     */
    public void addMoreItems(Items items) {
        // As with setItems, null adds nothing, yet the footer is still returned to its idle state.
        if (CheckUtils.isNotNull(items)) {
            mAdapter.addMoreItems(items);
        }
        setLoadMoreComplete();
    }

    /**
     * 更换某个item的数据
     *
     * @param item
     */
    public void changeItem(Object item) {
        mAdapter.changeItem(item);
    }

    /**
     * 默认的设置数据(包括下拉刷新和上拉加载)
     * @param items
     * @param isFirstPage
     * @param limit
     */
    public void setItems(Items items,boolean isFirstPage, int limit){
        // Page size decides the footer: with limit 20, a page of 20 keeps the footer for more
        // loading, while a page of 12 hides it via setLoadMoreOver. Null only resets the footer.
        // This overload never calls setRefreshComplete, so callers end the pull-to-refresh
        // themselves.
        if (CheckUtils.isNotNull(items)) {
            if(isFirstPage){
                mAdapter.setItems(items);
            }else{
                mAdapter.addMoreItems(items);
            }

            if (limit > items.size()) {
                //去掉加载更多的脚
                setLoadMoreOver();
            }else{
                setLoadMoreRestore();
                setLoadMoreComplete();
            }
        }else{
            setLoadMoreComplete();
        }
    }

    /**
     * 获取参数
     */
    protected void getParams() {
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
    protected void hideNoDataLoading() {
        mLoadingView.hideTip();
    }

    /**
     * 显示listVie 空页面以及失败msg
     *
     * @param image
     * @param tips
     */
    protected void showNoDataErrorMsg(int image, String tips) {
        // Values of zero or less show nothing; the tips view keeps whatever it was showing.
        if(image > 0)
        mLoadingView.showNoData(tips, image);
    }

    /**
     * 显示提示信息
     * @param tips
     */
    protected void showTips(String tips){
        mLoadingView.showTip(tips);
    }

    /**
     * 显示listVie 空页面以及失败msg
     *
     * @param tips
     */
    protected void showNoDataErrorMsg(String tips) {
        // Empty or null text selects the no-network page; any other text is shown with the default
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
        // Routes a failure by what is on screen: an empty list gets a full-page message, a
        // non-empty list gets an error in the footer so the loaded rows stay visible.
        if (isDataEmpty) {
            showNoDataErrorMsg(emptyMsg);
        } else {
            showErrorMsg(msg);
        }
    }

    /**
     * 创建完毕时候调用
     */
    public abstract void onInit(@Nullable Bundle savedInstanceState);

    /**
     * 添加数据源和子项
     */
    public abstract void addDelegate(ListAdapter adapter);

    /**
     * 刷新时候调用的
     */
    public abstract void onRefresh();

    /**
     * 加载更多的时候调用
     */
    public abstract void onLoadMore();

    /**
     * 在下表位置插入数据
     *
     * @param pos
     * @param items
     */
    public void insertRangeItemsInFirst(Items items, int pos) {
        mAdapter.insertRangeItemsInFirst(items, pos);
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
        // Passes false to the footer, while showErrorMsg passes true for the error state.
        mYFootView.refreshMoreOver(false);
    }

    /**
     * 关闭加载更多,提示没有更多数据
     */
    public void setLoadMoreOver() {
        // Used when a page comes back shorter than the limit, which hides the load-more footer.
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
        // Turns the adapter's footer row on or off; with it off, the YFootView is not shown and
        // onLoadMore cannot be reached through it.
        mAdapter.setHasFootView(hasLoadMore);
    }

    /**
     * 显示加载更多错误
     */
    protected void showErrorMsg() {
        // Supplies the fixed retry prompt as the default footer error text.
        showErrorMsg("点击重新加载");
    }

    /**
     * 显示加载更多错误
     *
     * @param msg 显示错误msg
     */
    protected void showErrorMsg(String msg) {
        // Empty text falls back to the no-argument overload, which passes a non-empty default, so
        // this recursion stops after one hop.
        if (TextUtils.isEmpty(msg)) {
            showErrorMsg();
        } else {
            mYFootView.refreshMoreOver(msg, true);
        }
    }

    /**
     * 添加footView方法
     *
     * @param view
     */
    public void setFootView(View view) {
        // Further footers go to the same FootProvider that already holds the YFootView.
        mFootProvider.addFooter(view);
    }

    /**
     * 获取布局管理器，默认是LinearLayout
     *
     * @return
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        // Override to use another manager; initViews calls this once, before the adapter is
        // attached.
        return mDefaultManager;
    }

    /**
     * 设置背景色
     *
     * @param color
     */
    protected void setBackgroundBg(@ColorInt int color) {
        // Colors the cached root view, so it must run after onCreateView has inflated it.
        mRootView.setBackgroundColor(color);
    }

    public ViewGroup getRootView() {
        return mRootView;
    }
}
