/*
 * Draws one product row per ProuctListItem with name, purchase price, market price and an image
 * whose height follows the screen width. onBindViewHolder fills the views on every bind. A tap on
 * the add icon is passed, with the bound product, to the GoodsCallback given to the constructor.
 */
package com.galrevel.app.manager.market.provider

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galrevel.R
import com.galrevel.app.model.manager.ProuctListItem
import com.leo.baseui.mutiType.base.ItemViewProvider
import com.leo.imageloader.ImageConfig
import com.leo.imageloader.ImageLoader
import com.leo.utils.AndroidUtils
import com.leo.utils.DipUtils

class ManagerProvider(private val callback: GoodsCallback) : ItemViewProvider<ProuctListItem, ManagerProvider.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        var root = inflater.inflate(R.layout.row_goods, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, goods: ProuctListItem) {
        // The row layout is shared, so both price labels are set here: tvPrice holds the purchase
        // price and tvMemberPrice the market price.
        holder.tvMemberTitle.text = "售价"
        holder.tvPriceTitle.text = "进价"
        holder.tvPrice.text = "¥ ${goods.purchasePrice}"
        holder.tvMemberPrice.text = "¥ ${goods.marketPrice}"


        holder.tvTitle.text = goods.productName

        /**
         * 动态设置图片大小
         */
        val params: RelativeLayout.LayoutParams = holder.ivLogo.layoutParams as RelativeLayout.LayoutParams
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT
        // Height is a third of the screen width minus four 16dp gaps, so a 1080px-wide screen
        // where 16dp is 48px gives (1080 - 4 × 48) / 3 = 296px.
        params.height = ((AndroidUtils.getDisplayWidth(holder.itemView.context) - DipUtils.dip2px(16f) * 4) * 1.0f / 3).toInt()

        holder.ivLogo.layoutParams = params
        val url = goods.imagePath
        ImageLoader.displayImage(holder.ivLogo.context, ImageConfig.Builder()
                .url(url)
                .into(holder.ivLogo)
                .build()
        )

        // The listener is replaced on each bind so a recycled row reports the product it now
        // shows.
        holder.ivAdd.setOnClickListener { view ->
            callback.performClick(view, goods)
        }

        // Both views are hidden on every bind, so this row never shows a count or cover, even
        // after recycling.
        holder.tvNum.visibility = View.GONE
        holder.rlCover.visibility = View.GONE
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvPriceTitle: TextView = itemView.findViewById(R.id.tvPriceTitle)
        var tvMemberTitle: TextView = itemView.findViewById(R.id.tvMemberTitle)
        var ivLogo: ImageView = itemView.findViewById(R.id.ivLogo)
        var tvTitle: TextView = itemView.findViewById(R.id.tvName)
        var tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        var ivAdd: ImageView = itemView.findViewById(R.id.ivAdd)
        var tvMemberPrice: TextView = itemView.findViewById(R.id.tvMemberPrice)
        var rlCover: RelativeLayout = itemView.findViewById(R.id.rlCover)
        var tvNum: TextView = itemView.findViewById(R.id.tvNum)
        var view: View = itemView.findViewById(R.id.view)

    }

    /**
     * Receives the tapped add icon view and the product bound to that row.
     */
    interface GoodsCallback {
        fun performClick(view: View, product: ProuctListItem)
    }
}
