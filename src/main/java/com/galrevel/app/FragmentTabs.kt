/*
 * Hosts a tab strip whose selection swaps child fragments in and out of one container, for
 * subclasses that supply the tabs. The view is inflated once and cached, so initViews and initData
 * run only on the first onCreateView. initData must fill mTagsTitles and mFragments in the same
 * order, because a tab's position indexes both lists and its title doubles as that fragment's tag.
 * On each selection, replaceFragment detaches the fragment at mLastTabIndex, and then
 * onTabSelected records the new index.
 */
package com.galrevel.app

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galrevel.R

abstract class FragmentTabs : Fragment(), TabLayout.OnTabSelectedListener {

    private var mLastTabIndex: Int = 0
    /**
     * Kept across onCreateView calls, so later calls return the same view without rebuilding the
     * tabs or re-running initData.
     */
    private var mView: View? = null
    protected lateinit var mTabLayout: TabLayout
    /**
     * This is the child fragment manager, so the tab fragments belong to this fragment and not to
     * the activity.
     */
    private lateinit var mFm: FragmentManager
    private val mFragmentContainer: Int = R.id.flContent
    /**
     * Titles are looked up as fragment tags, so each title must be distinct or findFragmentByTag
     * would return another tab's fragment.
     */
    protected val mTagsTitles = java.util.ArrayList<String>()
    protected var mFragments: MutableList<Fragment> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mView == null) {
            mView = LayoutInflater.from(container?.context).inflate(R.layout.fragment_tabs, container, false)
            mView?.let { initViews(it) }
            initData()
        }
        return mView
    }

    private fun initViews(view: View) {
        mFm = childFragmentManager

        mTabLayout = view.findViewById(R.id.flTabs)
        mTabLayout.addOnTabSelectedListener(this)
    }

    abstract fun initData()

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.position?.let {
            replaceFragment(it)
            mLastTabIndex = it
        }
    }

    // Detaches the previous tab's fragment, then re-attaches or adds the fragment for the selected tab.
    protected fun replaceFragment(index: Int) {
        val ft: FragmentTransaction? = mFm.beginTransaction()
        val lastFragment: Fragment? = mFm.findFragmentByTag(mTagsTitles[mLastTabIndex])
        // If no fragments have been supplied, the call changes nothing.
        if (mFragments.size > 0) {
            ft?.let {
                if (lastFragment != null) {
                    ft.detach(lastFragment)
                }
                var fragment: Fragment? = mFm.findFragmentByTag(mTagsTitles[index])
                if (fragment == null) {
                    mFragments[index].let {
                        ft.add(mFragmentContainer, mFragments[index], mTagsTitles[index])
                    }
                } else {
                    ft.attach(fragment)
                }
                ft.commitAllowingStateLoss()
            }
        }
    }


}
