/*
 * Binds one store product row: prices, name, a banner-sized image, stock count and an add button.
 * A tap on add takes one unit out of the product's stock and hands the product and the shared
 * StoreModel to the GoodsCallback. When stock is zero or below, a cover overlay is shown on the
 * row. isShow turns on a marker view that only the item second from last displays.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.widget.ProductCountView;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.imageloader.ImageConfig;
import com.leo.imageloader.ImageLoader;
import com.leo.utils.AndroidUtils;
import com.leo.utils.CheckUtils;
import com.leo.utils.DipUtils;

public class GoodsProvider extends ItemViewProvider<StoreModel.ShopProductListBean, GoodsProvider.ViewHolder> {


    private StoreModel mStoreModel;
    private GoodsCallback mCallback;
    private String mAttributeId;
    /**
     * When false, the marker view's visibility is never touched and keeps whatever the layout or a
     * recycled row left.
     */
    private boolean isShow;

    public GoodsProvider(boolean isShow, GoodsCallback callback) {
        mCallback = callback;
        this.isShow = isShow;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_goods, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final StoreModel.ShopProductListBean goods) {
        if (isShow) {
            // For example, with 10 items only position 8 shows the marker view.
            if (adapter.getItemCount() - 2 == holder.getAdapterPosition()) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.GONE);
            }
        }
        holder.tvPrice.setText("¥" + goods.marketPrice);
        holder.tvMemberPrice.setText("¥" + goods.vipPrice);
        holder.tvTitle.setText(goods.productName);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ivLogo.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Width is the display minus four 16dp margins, and the image height is a third of that.
        // On a 1080px screen at density 3 this is 1080 − 192 = 888, giving a height of 296.
        int totalWidth = AndroidUtils.getDisplayWidth(holder.itemView.getContext()) - (DipUtils.dip2px(16) * 4);
        layoutParams.height = (int) (totalWidth * 1.0f / 3.0f);
        holder.ivLogo.setLayoutParams(layoutParams);
        if (CheckUtils.isNotEmpty(goods.images)) {
            ImageLoader.displayImage(holder.itemView.getContext(), new ImageConfig.Builder().url(goods.images.get(0).imgPath).into(holder.ivLogo).build());
        }
        // The click lowers skuNum in the model itself before the callback runs, and only while
        // stock is above zero. The stock label is not refreshed here; it changes when the row
        // binds again. mStoreModel is null until setStoreModel is called.
        holder.ivAdd.setOnClickListener(view -> {
            if (goods.skuNum > 0) {
                goods.skuNum--;
                mCallback.performClick(holder.ivAdd, goods, mStoreModel);
            }
        });
        // A negative stock is shown as 0.
        if (goods.skuNum > 0) {
            holder.tvNum.setText("库存 " + goods.skuNum);
        } else {
            holder.tvNum.setText("库存 " + 0);
        }

        if (goods.skuNum <= 0) {
            // A listener that does nothing makes the cover clickable, so taps on it are taken by
            // the cover and don't reach the views under it.
            holder.rlCover.setOnClickListener(v -> {
            });
            holder.rlCover.setVisibility(View.VISIBLE);
        } else {
            // The listener is cleared so that a recycled row with stock no longer keeps the
            // cover's state.
            holder.rlCover.setOnClickListener(null);
            holder.rlCover.setVisibility(View.GONE);
        }

    }

    /**
     * This store is handed to every later add-button callback, from all rows.
     */
    public void setStoreModel(StoreModel storeModel) {
        mStoreModel = storeModel;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLogo;
        TextView tvTitle;
        TextView tvPrice;
        ProductCountView productCountView;
        ImageView ivAdd;
        TextView tvMemberPrice;
        RelativeLayout rlCover;
        TextView tvNum;
        View view;

        ViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            productCountView = (ProductCountView) itemView.findViewById(R.id.productView);
            ivAdd = (ImageView) itemView.findViewById(R.id.ivAdd);
            tvMemberPrice = (TextView) itemView.findViewById(R.id.tvMemberPrice);
            rlCover = (RelativeLayout) itemView.findViewById(R.id.rlCover);
            tvNum = (TextView) itemView.findViewById(R.id.tvNum);
            view = itemView.findViewById(R.id.view);
        }
    }

    /**
     * Called after skuNum has already been decremented, with the tapped add view.
     */
    public interface GoodsCallback {
        void performClick(View v, StoreModel.ShopProductListBean shopProductListBean, StoreModel storeModel);
    }
}
