/*
 * Placeholder screen for the express-pickup entry: it uses the activity_express layout, shows a
 * no-data message in its loading view and sets the toolbar title.
 */
package com.galrevel.app.more.ui;

import android.content.Context;
import android.content.Intent;

import cn.sybemex.R;

import com.leo.baseui.ui.BaseActivity;
import com.leo.baseui.ui.LoadingDataTipsView;

public class ExpressActivity extends BaseActivity {
    /**
     * Starts the screen from the given context with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ExpressActivity.class);
        context.startActivity(starter);
    }

    private LoadingDataTipsView mLoadingDataTipsView;

    @Override
    protected void init() {
        mLoadingDataTipsView = (LoadingDataTipsView) findViewById(R.id.loading);
        mLoadingDataTipsView.showNoData("功能正在上线中");
        getToolbar().setTitle("代取快递");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_express;
    }
}
