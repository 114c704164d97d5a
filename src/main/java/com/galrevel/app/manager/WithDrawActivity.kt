/*
 * Withdraw screen that fetches the account finances, shows the withdrawable balance, and opens a
 * PriceDialog capped at that balance when the balance row is tapped. The balance is fetched again
 * whenever the dialog closes. Each successful fetch replaces model, which the tap handler reads.
 */
package com.galrevel.app.manager

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView

import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.R
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.manager.order.model.MoneyModel
import com.galrevel.app.utils.nail
import com.leo.baseui.ui.BaseActivity

class WithDrawActivity : BaseActivity() {

    /**
     * Created in init before initData runs, because initData registers the dismiss listener on it.
     */
    lateinit var mPriceDialog: PriceDialog
    override fun init() {
        mPriceDialog = PriceDialog(this)
        getToolbar().setTitle("提现")
        initData()
    }

    /**
     * Stays null until the first fetch succeeds, so taps on the balance row before then do
     * nothing.
     */
    private var model: MoneyModel? = null

    private fun initData() {
        RxHttpUtils
                .createApi(ApiService::class.java)
                .getMoney()
                .compose(Transformer.switchSchedulers())
                .subscribe(object : AppObserver<MoneyModel>() {
                    override fun success(result: MoneyModel) {
                        // The withdrawable balance is haveAmount minus useAmount, activeAmount and
                        // applyAmount, passed through nail(2). For 100, 20, 10 and 5 the raw value
                        // is 65.
                        findViewById<TextView>(R.id.tvMoney).text = ((result.finance.haveAmount - result.finance.useAmount- result.finance.activeAmount-result.finance.applyAmount).nail(2).toString())
                        model = result
                    }

                    override fun onError(message: String?) {
                        // On failure the old model is kept, so the dialog cap still comes from the
                        // last successful fetch.
                        findViewById<TextView>(R.id.tvMoney).text = "请求失败"
                    }
                })

        findViewById<RelativeLayout>(R.id.rlMoney).setOnClickListener {
            model?.let {
                // Uses the same formula as the displayed text, so the dialog cap matches the
                // balance shown from the same result.
                mPriceDialog.maxPrice = (it.finance.haveAmount - it.finance.useAmount- it.finance.activeAmount-it.finance.applyAmount).nail(2).toFloat()
                mPriceDialog.show()
            }

        }
        // Refresh the balance once the withdraw dialog closes
        mPriceDialog.setOnDismissListener {
            RxHttpUtils
                    .createApi(ApiService::class.java)
                    .getMoney()
                    .compose(Transformer.switchSchedulers())
                    .subscribe(object : AppObserver<MoneyModel>() {
                        override fun success(result: MoneyModel) {
                            findViewById<TextView>(R.id.tvMoney).text = (result.finance.haveAmount - result.finance.useAmount- result.finance.activeAmount-result.finance.applyAmount).nail(2)
                            model = result
                        }

                        override fun onError(message: String?) {
                            findViewById<TextView>(R.id.tvMoney).text = "请求失败"
                        }
                    })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_with_draw
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, WithDrawActivity::class.java)
            context.startActivity(starter)
        }
    }
}
