/*
 * Shows one level of a drill-down address picker as a pull-to-refresh list of SchoolModel rows
 * without paging. The factory methods store the level, and optionally a school id or a JSON list,
 * in the arguments; preInit copies them into fields, and requestData uses the level to load
 * schools or parks from ApiService or to parse the stored JSON. Every source ends in showList,
 * which stops the refresh and shows either the rows or a no-data message. Tapping a row stamps it
 * with the level, posts it on the default EventBus and finishes the host activity.
 */
package com.galrevel.app.main.order;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.order.AreaModel;
import com.galrevel.app.main.model.order.SchoolModel;
import com.galrevel.app.main.order.provider.SchoolProvider;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;
import com.leo.baseui.mutiType.listFragment.ListFragment2;
import com.leo.utils.CheckUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import io.reactivex.Observable;

/**
 * One level of the address picker, hosted by ContainerActivity. Type 1 lists the schools, type 2
 * the parks of a school, and types 3 and 4 the buildings or dorms passed in as JSON. A tap posts
 * the row (with mType set to the level) to SelectAddressActivity and closes the activity.
 */
public class FragmentSchool extends ListFragment2<ListAdapter2> {

    private static final String KEY_TYPE = "type";
    private static final String KEY_SCHOOL_ID = "school_id";
    private static final String KEY_DATA = "data_list";

    private int mType;
    private String mSchoolId;
    private String mData;

    /**
     * Used for levels that need neither a school id nor a stored list, such as the school level.
     */
    public static FragmentSchool newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        FragmentSchool fragment = new FragmentSchool();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The park level needs the school whose parks are loaded, so the level is fixed here and only
     * the id varies.
     */
    public static FragmentSchool newInstance(String schoolId) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, ContainerActivity.sTYPE_PARK);
        args.putString(KEY_SCHOOL_ID, schoolId);
        FragmentSchool fragment = new FragmentSchool();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The JSON must be a list of SchoolModel objects, because requestData parses it with exactly
     * that type.
     */
    public static FragmentSchool newDataInstance(String json, int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_DATA, json);
        FragmentSchool fragment = new FragmentSchool();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void preInit() {
        super.preInit();
        // Without arguments the fields keep their defaults: level 0 and a null id and data.
        if (getArguments() != null) {
            mType = getArguments().getInt(KEY_TYPE);
            mSchoolId = getArguments().getString(KEY_SCHOOL_ID);
            mData = getArguments().getString(KEY_DATA);
        }
    }

    @Override
    public ListAdapter2 getAdapter() {
        ListAdapter2 adapter = new ListAdapter2();
        adapter.register(SchoolModel.class, new SchoolProvider(school -> {
            // The level is written onto the tapped model before posting so the subscriber can tell
            // which level the row was picked from.
            school.mType = mType;
            EventBus.getDefault().post(school);
            getActivity().finish();
        }));
        return adapter;
    }

    @Override
    public void onInit(@Nullable Bundle savedInstanceState) {
        // Every level is one complete list.
        setHasLoadMore(false);
        requestData();
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void onLoadMore() {

    }

    private void requestData() {
        if (mType == ContainerActivity.sTYPE_SCHOOL) {
            request(RxHttpUtils.createApi(ApiService.class).getAllSchool(UserPrefManager.getToken(getActivity())));
        } else if (mType == ContainerActivity.sTYPE_PARK) {
            request(RxHttpUtils.createApi(ApiService.class).getSchoolDistrict(UserPrefManager.getToken(getActivity()), mSchoolId));
        } else {
            // Any level other than school and park reads mData locally, so a refresh just parses
            // the same JSON again without a network call.
            List<SchoolModel> list = new Gson().fromJson(mData, new TypeToken<List<SchoolModel>>() {
            }.getType());
            showList(list);
        }
    }

    private void request(Observable<AreaModel> observable) {
        observable.compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<AreaModel>() {
                    @Override
                    protected void success(AreaModel areaModel) {
                        showList(areaModel.regionData);
                    }

                    @Override
                    protected void fail(int code) {
                        // Both failure paths end the refresh first so the spinner stops before the
                        // error is shown.
                        setRefreshComplete();
                        handlerErrorMsg(true, "获取数据失败", "获取数据失败");
                    }

                    @Override
                    protected void onError(String msg) {
                        setRefreshComplete();
                        // An empty message shows the no-network state.
                        handlerErrorMsg(true, null, null);
                    }
                });
    }

    /**
     * Reached on success from every source; a null or empty list stops at the no-data message, so
     * items are only replaced by a non-empty list.
     */
    private void showList(List<SchoolModel> list) {
        setRefreshComplete();
        if (CheckUtils.isEmpty(list)) {
            handlerErrorMsg(true, "暂无数据", "暂无数据");
            return;
        }
        hideNoDataLoading();
        Items items = new Items();
        items.addAll(list);
        setItems(items);
    }
}
