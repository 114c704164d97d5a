package com.galrevel.app.manager.order

import com.galrevel.app.FragmentTabs

/**
 * Two order tabs: 0 lists orders still to deliver, 1 lists finished ones.
 */
class FragmentOrder : FragmentTabs() {
    companion object {
        fun newInstance() = FragmentOrder()
    }

    override fun initData() {
        mTagsTitles.addAll(listOf("待配送", "历史订单"))
        mFragments.addAll(listOf(FragmentOrderList.newInstance(0), FragmentOrderList.newInstance(1)))
        // The first addTab selects tab 0, which shows its list.
        mTagsTitles.forEach { mTabLayout.addTab(mTabLayout.newTab().setText(it)) }
    }
}
