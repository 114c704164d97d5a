/*
 * Renders one store as a list row: a header with logo, name and delivery hours, plus a nested
 * two-column grid of up to four of its products. The products go to a per-holder GoodsAdapter that
 * shares the provider's GoodsCallback. Both the header and the "more" row open GoodsActivity for
 * that store.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.main.order.GoodsActivity;
import com.galrevel.app.main.order.adapter.GoodsAdapter;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.baseui.mutiType.base.Items;
import com.leo.imageloader.ImageConfig;
import com.leo.imageloader.ImageLoader;
import com.leo.utils.CheckUtils;

import java.util.List;

public class StoreProvider extends ItemViewProvider<StoreModel, StoreProvider.ViewHolder> {

    private GoodsProvider.GoodsCallback mGoodsCallback;

    public StoreProvider(GoodsProvider.GoodsCallback goodsCallback) {
        mGoodsCallback = goodsCallback;

    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_store, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final StoreModel store) {
        // Rows lacking a store, products or the store model are skipped, since the steps below
        // read shopProductList and model fields.
        if (store == null || CheckUtils.isEmpty(store.shopProductList) || store.model == null)
            return;

        holder.rlMore.setVisibility(View.VISIBLE);
        // show at most four products per store
        List<?> modelList = store.shopProductList.subList(0, Math.min(store.shopProductList.size(), 4));

        Items items = new Items();
        items.addAll(modelList);
        holder.goodAdapter.setItems(items);
        holder.goodAdapter.setStoreModel(store);
        holder.tvTitle.setText(store.model.shopName);

        // The header and the "more" row pass the same store attribute, shop id, district id and
        // shop name to GoodsActivity.
        holder.rlStore.setOnClickListener(view -> GoodsActivity.start(holder.itemView.getContext(), store.attribute, store.model.shopId, store.districtId, store.model.shopName));

        holder.rlMore.setOnClickListener(v -> GoodsActivity.start(holder.itemView.getContext(), store.attribute, store.model.shopId, store.districtId, store.model.shopName));

        // Shows the delivery window as the start and end times joined by a dash after a fixed
        // label.
        holder.tvTime.setText("配送时间  " + store.model.startTime + "——" + store.model.endTime);

        ImageLoader.displayImage(holder.itemView.getContext(), new ImageConfig.Builder()
                .url(store.model.shopLogo)
                .into(holder.ivLogoTitle)
                .build());
    }

    /**
     * Declared non-static because its constructor reads the enclosing provider's mGoodsCallback.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerContent;
        GoodsAdapter goodAdapter;
        RelativeLayout rlMore;
        TextView tvTitle;
        RelativeLayout rlStore;
        TextView tvTime;
        ImageView ivLogoTitle;

        ViewHolder(View itemView) {
            super(itemView);

            recyclerContent = (RecyclerView) itemView.findViewById(R.id.recyclerContent);
            recyclerContent.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));

            // The inner adapter is created once per holder and reused across binds; only its items
            // and store are swapped in onBindViewHolder, and its footer is turned off.
            goodAdapter = new GoodsAdapter(false, mGoodsCallback);
            goodAdapter.setHasFoot(false);
            recyclerContent.setAdapter(goodAdapter);

            rlMore = (RelativeLayout) itemView.findViewById(R.id.llMore);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            rlStore = (RelativeLayout) itemView.findViewById(R.id.rlStore);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            ivLogoTitle = (ImageView) itemView.findViewById(R.id.ivLogoTitle);
        }
    }
}
