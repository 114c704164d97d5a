/*
 * Manager-side main screen that builds a tab bar whose first tab depends on the type in the
 * launching intent, then swaps one fragment per tab into a shared container. getParam must run
 * before initViews, because the tab set is chosen from mType. mTags, mTagsTitles and mFragments
 * are all indexed by tab position, and titles double as fragment tags. The back key is
 * intercepted, so the app closes only on a second press within two seconds.
 */
package com.galrevel.app.manager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.Toast

import com.galrevel.R
import com.galrevel.app.manager.busine.FragmemtBusine
import com.galrevel.app.manager.market.FragmentManagerMarket
import com.galrevel.app.manager.order.FragmentManagerMine
import com.galrevel.app.manager.order.FragmentOrder
import com.leo.baseui.ui.BaseActivity
import com.loveplusplus.update.UpdateChecker

class ManagerMainActivity : BaseActivity(), TabLayout.OnTabSelectedListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_manager_main
    }

    override fun init() {
        getParam()
        initViews()
        UpdateChecker.checkForManageDialog(this)
    }

    private fun initViews() {
        mFragments = ArrayList()
        mTabLayout = findViewById(R.id.tab)
        mTabLayout.addOnTabSelectedListener(this)
        // Types 0, 1 and 2 put a goods or market tab first, which moves order and mine to indices
        // 1 and 2. Type -1 shows only order and mine.
        when (mType) {
            0 -> {
                mTagsTitles.add("商品")
                mTags[0] = mTagsHome[0]
                mFragments.add(FragmemtBusine.newInstance())
            }
            1 -> {
                mTagsTitles.add("选择")
                mTags[0] = mTagsHome[1]
                val market = FragmentManagerMarket.newInstance(1)
                mFragments.add(market)
            }
            2 -> {
                mTagsTitles.add("采购")
                mTags[0] = mTagsHome[2]
                val market = FragmentManagerMarket.newInstance(2)
                mFragments.add(market)
            }
            -1 -> {
                mTags[0] = R.drawable.selector_manager_bt_order
                mTags[1] = R.drawable.selector_main_bt_mine
            }
        }
        // Example for type 1: mTags ends as mTagsHome[1], order and mine, and the titles as 选择, 订单
        // and 个人中心, so each index lines up across all three lists.
        if (mType != -1) {
            mTags[1] = R.drawable.selector_manager_bt_order
            mTags[2] = R.drawable.selector_main_bt_mine
        }

        mTagsTitles.add("订单")
        mTagsTitles.add("个人中心")
        val order = FragmentOrder.newInstance()
        mFragments.add(order)
        val mine = FragmentManagerMine.newInstance()
        mFragments.add(mine)
        // Adding the first tab to an empty TabLayout selects it and fires onTabSelected, so both
        // lists are already complete at this point. Tab i takes title i and icon mTags[i].
        for (i in 0 until mTagsTitles.size) {
            val title = mTagsTitles[i]
            val tabView = LayoutInflater.from(this).inflate(R.layout.item_tab, mTabLayout, false)
            tabView.findViewById<ImageView>(R.id.icon).setImageResource(mTags[i])
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabView).setText(title))
        }
    }

    private lateinit var mTabLayout: TabLayout
    private var mTags = IntArray(3)
    private val mTagsTitles = arrayListOf<String>()
    private lateinit var mFragments: MutableList<Fragment>
    private var mLastTabIndex: Int = 0
    private val mFragmentContainer: Int = R.id.fragmentContainer
    private var mType: Int = 0


    // A recreated activity gets back the fragment of the tab last shown, still attached. Keeping
    // its index lets the first tab's selection detach it, so the two don't overlap.
    override fun preSuperOnCreate(savedInstanceState: Bundle?) {
        mLastTabIndex = savedInstanceState?.getInt(KEY_TAB) ?: 0
    }

    /**
     * Saves the index of the tab being shown, so preSuperOnCreate can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, mLastTabIndex)
    }

    private fun getParam() {
        intent?.let {
            // Without a type extra this defaults to 0, so the goods tab comes first.
            mType = it.getIntExtra(KEY_TYPE, 0)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }


    override fun onTabSelected(tab: TabLayout.Tab) {
        val index: Int = tab.position
        replaceFragment(index)
        mLastTabIndex = index
    }

    /**
     * A fragment found under its title tag is re-attached and keeps its state; only the first
     * visit adds the instance from mFragments. On the very first selection nothing carries the tag
     * yet, so nothing is detached.
     */
    private fun replaceFragment(index: Int) {
        val ft = supportFragmentManager.beginTransaction()
        val lastFragment = supportFragmentManager.findFragmentByTag(mTagsTitles[mLastTabIndex])
        if (lastFragment != null) {
            ft.detach(lastFragment)
        }
        var fragment = supportFragmentManager.findFragmentByTag(mTagsTitles[index])
        if (fragment == null) {
            fragment = mFragments[index]
            ft.add(mFragmentContainer, fragment, mTagsTitles[index])
        } else {
            ft.attach(fragment)
        }
        ft.commitAllowingStateLoss()
    }

    companion object {
        /**
         * Icons for the first tab, indexed by type 0, 1 and 2.
         */
        private var mTagsHome = intArrayOf(R.drawable.selector_manager_bt_busine, R.drawable.selector_manager_bt_cate, R.drawable.selector_manager_bt_market)
        const val KEY_TYPE = "type"
        private const val KEY_TAB = "tab"
        fun start(context: Context, type: Int) {
            val starter = Intent(context, ManagerMainActivity::class.java)
            starter.putExtra(KEY_TYPE, type)
            context.startActivity(starter)
        }
    }


    /**
     * Every back key event, down and up alike, is consumed, so the default finish never runs. Only
     * the first down of a press counts toward exiting, not repeats from holding the key.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                exitApp()
            }
            return true
        } else {
            return super.dispatchKeyEvent(event)
        }
    }

    private var exitTime: Long = 0

    /**
     * Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000. A second
     * press at 11500 ms is 1500 ms later, within 2000, so the activity finishes; a press at 12500
     * would only show the toast again.
     */
    private fun exitApp() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
        } else {
            finish()
        }
    }


}
