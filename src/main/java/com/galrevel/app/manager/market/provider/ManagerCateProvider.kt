/*
 * Draws one row per CateListItem with its image, name and market price, plus a switch that turns
 * the product's sale status on or off on the server. onBindViewHolder fills the row and sets up
 * the switch again on every bind. A toggle sends the product id with 1 or 0 through
 * updateManagerStatus. The item's saleStatus is the shared state: it changes only when the request
 * succeeds, and a failure rebinds the row from it.
 */
package com.galrevel.app.manager.market.provider

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.R
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.main.model.StatusModel
import com.galrevel.app.model.manager.CateListItem
import com.galrevel.app.utils.ToastUtils
import com.leo.baseui.mutiType.base.ItemViewProvider
import com.leo.imageloader.ImageConfig
import com.leo.imageloader.ImageLoader

class ManagerCateProvider : ItemViewProvider<CateListItem, ManagerCateProvider.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        var root = inflater.inflate(R.layout.row_manager_cate, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, goods: CateListItem) {
        // The raw marketPrice value is shown after a yuan sign, with no formatting or rounding.
        holder.tvPrice.text = "¥ ${goods.marketPrice}"
        holder.tvTitle.text = goods.productName
        val url = goods.imagePath
        ImageLoader.displayImage(holder.ivLogo.context, ImageConfig.Builder()
                .url(url)
                .into(holder.ivLogo)
                .build()
        )

        // Detach the listener of a recycled row so restoring the state doesn't update another product
        holder.switchView.setOnCheckedChangeListener(null)
        holder.switchView.isChecked = goods.saleStatus

        // The listener holds this bind's goods and holder, so it must be set again on every bind;
        // checked sends status 1, unchecked sends 0.
        holder.switchView.setOnCheckedChangeListener { buttonView, check->
            RxHttpUtils.createApi(ApiService::class.java)
                    .updateManagerStatus(goods.productId,if (check) 1 else 0)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(object :AppObserver<StatusModel>(){
                        override fun success(t: StatusModel) {
                            // saleStatus is written only here, after the server accepts the
                            // change, so a later rebind shows the confirmed status rather than the
                            // switch's unconfirmed position.
                            goods.saleStatus = check
                            ToastUtils.showToast("操作成功")
                        }

                        // A refused toggle rebinds the row, which puts the switch back to the
                        // model's status without sending a request.
                        override fun fail(code: Int) {
                            ToastUtils.showToast("设置失败")
                            adapter.notifyItemChanged(holder.adapterPosition)
                        }

                        // An error takes the same path as a refused request: a failure toast and a
                        // rebind that puts the switch back to saleStatus.
                        override fun onError(message: String?) {
                            ToastUtils.showToast("设置失败")
                            adapter.notifyItemChanged(holder.adapterPosition)
                        }
                    })
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivLogo: ImageView = itemView.findViewById(R.id.ivLogo)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        var switchView: SwitchCompat = itemView.findViewById(R.id.switchView)
    }
}
