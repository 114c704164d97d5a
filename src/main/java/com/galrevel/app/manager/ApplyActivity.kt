/*
 * Placeholder screen whose loading view only shows a no-data tip saying the feature is not open
 * yet; start launches it from any context with no extras.
 */
package com.galrevel.app.manager

import android.content.Context
import android.content.Intent

import com.galrevel.R
import com.leo.baseui.ui.BaseActivity
import com.leo.baseui.ui.LoadingDataTipsView

class ApplyActivity : BaseActivity() {
    override fun init() {
        findViewById<LoadingDataTipsView>(R.id.loading).showNoData("暂未开放")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_apply
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, ApplyActivity::class.java)
            context.startActivity(starter)
        }
    }
}
