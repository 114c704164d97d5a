/*
 * Shows the second-level product types for one top-level type as tabs, with one FragmentBusineList
 * per tab. initData reads the type from the arguments, requests getManagerTypeList with it, then
 * on success adds a titled tab and a list fragment for each returned entry before showing the
 * first tab.
 */
package com.galrevel.app.manager.busine

import android.os.Bundle
import android.view.LayoutInflater

import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.R
import com.galrevel.app.FragmentTabs
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.model.manager.ManagerTypeList

class FragmentBusineAllList : FragmentTabs(){
    companion object {
        const  val KEY_TYPE="type"
        const val TYPE_TAKE=2
        fun newInstance(type:Int)= FragmentBusineAllList().apply {
            this.arguments = Bundle().apply {
                this.putInt(KEY_TYPE,type)
            }
        }

    }
    /**
     * Overwritten by getParams; Bundle.getInt gives 0 if the key is absent.
     */
    private var mType=TYPE_TAKE
    override fun initData(){
        getParams()

        RxHttpUtils.createApi(ApiService::class.java).getManagerTypeList(mType).
                compose(Transformer.switchSchedulers()).subscribe(object :AppObserver<ManagerTypeList>(){
            override fun onError(message: String?) {
            }

            override fun success(t: ManagerTypeList?) {
                // Returns while the fragment has no activity, since tab inflation below needs it.
                activity?:return
                t?:return
                t.productTypeList?.apply {
                    if (!isEmpty()){
                        t.productTypeList?.forEach {
                            mTagsTitles.add(it.typeName)
                        }
                        // Each pass adds tab i and a list built from mType and entry i's typeId,
                        // keeping tabs and mFragments in one order.
                        for (i in 0 until  mTagsTitles.size){
                            val tabView = LayoutInflater.from(activity).inflate(R.layout.item_tab_text, mTabLayout, false)
                            mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabView).setText(mTagsTitles[i]))
                            mFragments.add(FragmentBusineList.newInstance(mType,this[i].typeId))

                        }
                       replaceFragment(0)

          }
                }
            }
        })
    }

    private fun getParams(){
        arguments?.apply {
            mType = getInt(KEY_TYPE)
        }
    }
}
