/*
 * Binds one product row: image, name, purchase and market price, and a sale-toggle button labelled
 * from saleStatus. The edit button opens AddGoodsActivity with the item serialized to JSON. The
 * toggle button calls updateManagerStatus with the opposite status, shows a toast with the outcome
 * and, on success, posts the item on the default EventBus. Both listeners are set again on every
 * bind, so a recycled holder acts on the item it currently shows.
 */
package com.galrevel.app.manager.busine.provider

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.R
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.main.model.StatusModel
import com.galrevel.app.manager.AddGoodsActivity
import com.galrevel.app.model.manager.ProuctListItem
import com.galrevel.app.utils.ToastUtils
import com.galrevel.app.utils.context
import com.galrevel.app.utils.img
import com.google.gson.Gson
import com.leo.baseui.mutiType.base.ItemViewProvider
import org.greenrobot.eventbus.EventBus

class ManagerSellerProvider : ItemViewProvider<ProuctListItem, ManagerSellerProvider.ViewHolder>() {

    private var type: Int = 2

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.row_manager_seller, parent, false)
        return ViewHolder(root)
    }

    fun updateType(typ: Int) {
        type = typ
    }

    override fun onBindViewHolder(holder: ViewHolder, managerSeller: ProuctListItem) {

        img(holder.context(), managerSeller.imagePath, holder.ivLogo)

        holder.tvTitle.text = managerSeller.productName
        holder.tvInPrice.text = String.format("进价 ¥%s", managerSeller.purchasePrice)
        holder.tvOutPrice.text = String.format("售价 ¥%s", managerSeller.marketPrice)

        // The label names the action rather than the state: an item on sale (saleStatus true) gets
        // the take-down label, any other item gets the put-up label.
        holder.btUp.text = if (managerSeller.saleStatus) "下架" else "上架"

        // Looked up from itemView on each bind because the holder's btEdit field is private.
        holder.itemView.findViewById<Button>(R.id.btEdit).setOnClickListener {
            AddGoodsActivity.start(holder.context(), Gson().toJson(managerSeller), managerSeller.type)
        }

        // Sends 0 for an item on sale and 1 otherwise; saleStatus is not changed locally, so every
        // check below still sees the pre-request value.
        holder.btUp.setOnClickListener {
            RxHttpUtils
                .createApi(ApiService::class.java)
                .updateManagerStatus(managerSeller.productId, if (managerSeller.saleStatus) 0 else 1)
                .compose(Transformer.switchSchedulers())
                .subscribe(object : AppObserver<StatusModel>() {
                    override fun success(statusModel: StatusModel) {
                        // True here means the item was on sale before the request, so it has just
                        // been taken down.
                        if (managerSeller.saleStatus) {
                            ToastUtils.showToast("下架成功")
                        } else {
                            ToastUtils.showToast("上架成功")
                        }
                        // Posts the same item object, whose saleStatus still holds the old value.
                        EventBus.getDefault().post(managerSeller)

                    }

                    override fun onError(errorMsg: String) {
                        ToastUtils.showToast("操作失败")
                    }

                })
        }


    }

    /**
     * Resolves each child view once per inflated row, so binds reuse the references instead of
     * searching again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivLogo = itemView.findViewById(R.id.ivLogo) as ImageView
        val tvTitle = itemView.findViewById(R.id.tvTitle) as TextView
        val tvInPrice = itemView.findViewById(R.id.tvInPrice) as TextView
        val tvOutPrice = itemView.findViewById(R.id.tvOutPrice) as TextView
        val btUp = itemView.findViewById(R.id.btUp) as Button
        private val btEdit = itemView.findViewById(cn.sybemex.R.id.btEdit) as Button
    }
}
