/*
 * Builds a two-tab screen from the manager type list fetched with argument 0. The first two
 * product types become the titles of two radio buttons, and each gets its own
 * FragmentBusineAllList, which is swapped into flContent as the radio selection changes.
 * replaceFragment and onClick share mLastTabIndex, which records the tab currently shown. The
 * views and mFm are only assigned inside the success callback, so tab switching and the add button
 * work only after a response with at least two types.
 */
package com.galrevel.app.manager.busine

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.R
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.manager.AddGoodsActivity
import com.galrevel.app.model.manager.ManagerTypeList

class FragmemtBusine : Fragment(),View.OnClickListener {
    /**
     * Cached so that a re-created view returns the same tree and initViews, with its request, runs
     * only once per instance.
     */
    private var mainView: View? = null
    /**
     * Filled in the same order as mTagsTitles, so index i of both refers to the same tab.
     */
    private var mFragments: MutableList<Fragment> = mutableListOf()

    private val mTagsTitles = ArrayList<String>()
    /**
     * Starts at 0 to match the initial replaceFragment(0).
     */
    private var mLastTabIndex = 0
    private lateinit var mFm: FragmentManager
    companion object {
        fun newInstance() = FragmemtBusine().apply {
            this.arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mainView == null) {
            mainView = LayoutInflater.from(container?.context)
                    .inflate(R.layout.fragment_busine, container, false)
            mainView?.apply {
                initViews(this)
            }
        }
        return mainView
    }

    private fun initViews(mainView: View) {

        RxHttpUtils.createApi(ApiService::class.java).getManagerTypeList(0).
                compose(Transformer.switchSchedulers()).
                subscribe(object :AppObserver<ManagerTypeList>(){
                    override fun success(t: ManagerTypeList) {
                        var product =t.productTypeList
                        // Elvis binds tighter than >=, so a null list counts as 0 and nothing is
                        // wired; a list of five uses only its first two entries.
                        if (product?.size?:0>=2){
                            product?.subList(0,2)?.forEach {
                                mTagsTitles.add(it.typeName)
                                mFragments.add(FragmentBusineAllList.newInstance(it.typeId))

                            }

                            // Must be set before replaceFragment(0) below, which reads it.
                            mFm = childFragmentManager
                            btTake = mainView.findViewById(R.id.btTake)
                            btMarket = mainView.findViewById(R.id.btMarket)

                            btTake.setText(mTagsTitles[0])
                            btMarket.setText(mTagsTitles[1])
                            btGroup = mainView.findViewById(R.id.llTitle)
                            tvAdd = mainView.findViewById(R.id.tvAdd)
                            // Any checked id other than btMarket, including btTake, selects tab 0.
                            btGroup.setOnCheckedChangeListener { group, checkedId ->
                                when(checkedId){
                                    R.id.btMarket -> replaceFragment(1)
                                    else -> replaceFragment(0)
                                }
                            }
                            tvAdd.setOnClickListener(this@FragmemtBusine)
                            replaceFragment(0)
                        }

                    }

                    override fun onError(message: String?) {
                    }

                })

    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tvAdd ->{
                // Tab 0 passes 2 and tab 1 passes 1.
                AddGoodsActivity.start(activity,if(mLastTabIndex==0) 2 else 1 )
            }
        }
    }

    /**
     * Children are tagged by their title, so findFragmentByTag finds a tab only after its first
     * add. For example, going from 0 to 1 and back detaches tab 0, adds tab 1, then detaches tab 1
     * and reattaches tab 0.
     */
    protected fun replaceFragment(index: Int) {
        val ft = mFm.beginTransaction()
        val lastFragment = mFm.findFragmentByTag(mTagsTitles[mLastTabIndex])
        if (lastFragment != null) {
            ft.detach(lastFragment)
        }
        var fragment = mFm.findFragmentByTag(mTagsTitles[index])
        if (fragment == null) {
            fragment = mFragments[index]
            ft.add(R.id.flContent, fragment, mTagsTitles[index])
        } else {
            ft.attach(fragment)
        }
        // Lets the commit go through even after state has been saved, at the cost of possibly
        // losing this change on restore.
        ft.commitAllowingStateLoss()
        // Updated after the commit, so the next call detaches this fragment.
        mLastTabIndex = index
    }

    private lateinit  var btGroup:RadioGroup
    private lateinit var btTake:Button
    private lateinit var btMarket:Button
    private lateinit var tvAdd:TextView
}
