/*
 * Tab page for more categories. It shows a toolbar titled 更多分类 with no navigation icon, above a
 * FragmentMoreMain placed in flContent by the child fragment manager.
 */
package com.galrevel.app.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevel.R;
import com.leo.baseui.toolbar.GBToolbar;

/**
 * 更多分类
 */

public class FragmentMore extends Fragment {


    private View mView;
    private GBToolbar mToolbar;


    public static FragmentMore newInstance() {

        Bundle args = new Bundle();

        FragmentMore fragment = new FragmentMore();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached view: init, and with it the child fragment transaction, runs only once per
        // fragment instance.
        if (null == mView) {
            mView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_more, container, false);
            init();
        }
        return mView;
    }

    private void init() {
        mToolbar = (GBToolbar) mView.findViewById(R.id.navigationBar);
        mToolbar.setMiddleTitle("更多分类");
        mToolbar.setNavigationIcon(null);
        // The child fragment manager keeps FragmentMoreMain scoped to this fragment rather than to
        // the activity.
        getChildFragmentManager().beginTransaction().replace(R.id.flContent, FragmentMoreMain.newInstance()).commit();
    }
}
