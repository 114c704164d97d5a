/*
 * Shows a manager's account tab: user name, available and frozen balance, an on/off shop status
 * toggle shown only for market-type accounts, and four rows that open other screens. The root view
 * is inflated once and kept in mView, and onViewCreated then wires the listeners and fires the
 * money and shop-status requests, whose answers write into mView. The toggle and requestStatus
 * share the radio buttons: the user's changes send updateShopStatus, while requestStatus sets them
 * under mShowingStatus so that loading the stored state sends no update back.
 */
package com.galrevel.app.manager.order

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.R
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.main.model.ShopStatusModel
import com.galrevel.app.main.model.StatusModel
import com.galrevel.app.manager.ApplyActivity
import com.galrevel.app.manager.WithDrawActivity
import com.galrevel.app.manager.order.model.MoneyModel
import com.galrevel.app.user.AccountSetActivity
import com.galrevel.app.user.SettingActivity
import com.galrevel.app.utils.ToastUtils
import com.galrevel.app.utils.inflate
import com.galrevel.app.utils.isTypeMarket
import com.galrevel.app.utils.nail
import com.galrevel.app.utils.pref.UserPrefManager
import kotlinx.android.synthetic.main.fragment_manager_mine.*
import kotlinx.android.synthetic.main.fragment_manager_mine.view.*

class FragmentManagerMine : Fragment(),View.OnClickListener{


    companion object {
        /**
         * Builds the fragment with an empty arguments Bundle; nothing reads arguments.
         */
        fun newInstance() =
                FragmentManagerMine().apply {
                    arguments = Bundle().apply {

                    }
                }
    }

    private lateinit var mView: View
    // True while requestStatus shows the loaded state, so the radio listener sends no update then.
    private var mShowingStatus = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflation happens only on the first call with a container, so later calls return the
        // same view, and its texts and radio states survive the tab being detached and reattached;
        // initViews runs only at that first inflation.
        if (!this::mView.isInitialized && container != null) {
            mView = container.inflate(R.layout.fragment_manager_mine)
            initViews()
        }
        return mView
    }

    // Listeners and both requests are set up here, so they run again each time the view is
    // recreated, even though mView is reused. Answers write to mView, because the tab may be
    // detached (and the fragment's view gone) before they arrive.
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rlBalance.setOnClickListener(this)
        rlSet.setOnClickListener(this)
        rlAccountSet.setOnClickListener(this)
        rlApply.setOnClickListener(this)
        // Only the toggle's visibility depends on the account type; requestStatus below still runs
        // and sets the hidden radios.
        if(isTypeMarket()){
            llTitle.visibility=View.VISIBLE
        }else{
            llTitle.visibility=View.GONE
        }
        loading.hideLoadingView()
            // When there is no stored user or name, the safe-call chain yields null and toString()
            // puts the text "null" in the view.
            tvUserName.text= UserPrefManager.getUser(activity)?.accountInfo?.FullName.toString()
            tvMember.text= ""
        llTitle.setOnCheckedChangeListener { _, checkedId ->
            if (mShowingStatus) return@setOnCheckedChangeListener
            loading.showLoadingView()
            // Any checked id other than btOn, not just btOff, sends false.
            when (checkedId) {
                R.id.btOn -> {
                    RxHttpUtils
                            .createApi(ApiService::class.java)
                            .updateShopStatus(true)
                            .compose(Transformer.switchSchedulers())
                            .subscribe(object : AppObserver<StatusModel>() {
                                override fun success(t: StatusModel) {
                                    // The spinner shown before the request is hidden on both
                                    // success and error, so it never stays up.
                                    mView.loading.hideLoadingView()
                                    ToastUtils.showToast("切换成功")
                                }

                                // On failure the radio keeps the user's choice even though the
                                // server was not updated.
                                override fun onError(errorMsg: String?) {
                                    mView.loading.hideLoadingView()
                                }
                            })
                }
                else -> {
                    RxHttpUtils
                            .createApi(ApiService::class.java)
                            .updateShopStatus(false)
                            .compose(Transformer.switchSchedulers())
                            .subscribe(object : AppObserver<StatusModel>() {
                                override fun success(t: StatusModel) {
                                    mView.loading.hideLoadingView()
                                    ToastUtils.showToast("切换成功")
                                }

                                override fun onError(errorMsg: String?) {
                                    mView.loading.hideLoadingView()
                                }
                            })
                }
            }
        }
        // Both requests run on every view creation, so returning to the tab refreshes balance and
        // status.
        requestMoney()
        requestStatus()
    }

    private fun requestMoney() {

        RxHttpUtils.createApi(ApiService::class.java)
                .money.compose(Transformer.switchSchedulers())
                .subscribe(object : AppObserver<MoneyModel>() {
                    override fun success(t: MoneyModel) {

                        // When finance is null nothing is written and both money fields keep their
                        // previous text.
                        t.finance?.run {

                            mView.tvFreezeMoney.text = activeAmount.toString()
                            // available balance: total minus used, frozen and applied amounts
                            mView.tvMoney.text=(haveAmount-useAmount-activeAmount-applyAmount).nail(2)

                        }
                    }

                    override fun onError(errorMsg: String?) {

                        ToastUtils.showToast("请求金额失败")
                    }
                })
    }
    private fun requestStatus() {

        RxHttpUtils.createApi(ApiService::class.java)
                .getShopStatus(UserPrefManager.getToken(activity))
                .compose(Transformer.switchSchedulers())
                .subscribe(object : AppObserver<ShopStatusModel>() {
                    override fun success(t: ShopStatusModel) {
                            // The flag must be set before both isChecked calls and cleared after
                            // them, because each change can fire the radio group's listener
                            // synchronously and would otherwise send an update and show the
                            // spinner.
                            mShowingStatus = true
                            if(t.shopStatus){
                                mView.btOn.isChecked=true
                                mView.btOff.isChecked=false
                            }else{
                                mView.btOn.isChecked=false
                                mView.btOff.isChecked=true
                            }
                            mShowingStatus = false



                    }

                    // Errors are ignored: the radios keep whatever they showed, and mShowingStatus
                    // was never set, so it stays false.
                    override fun onError(errorMsg: String?) {
                    }

                })
    }

    private fun initViews() {

    }

    override fun onClick(v: View) {
        // Ids other than these four rows fall through and do nothing.
        when(v.id){
            R.id.rlBalance->WithDrawActivity.start(activity)
            R.id.rlSet->SettingActivity.start(activity)
            R.id.rlAccountSet->AccountSetActivity.start(activity)
            R.id.rlApply->ApplyActivity.start(activity)
        }

    }
}
