/*
 * Binds a MainBannerModel to an auto-scrolling image pager with an infinite icon indicator. The
 * pager adapter is built once per holder, the first time it binds, and the model's list is handed
 * to it on each bind. After that, auto-scroll is stopped while the indicator refreshes, then
 * started again.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevel.R;
import com.galrevel.app.main.model.MainBannerModel;
import com.galrevel.app.main.order.adapter.MyViewPagerAdapter;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.baseui.viewpager.AutoViewPager;
import com.leo.utils.AndroidUtils;
import com.leo.viewpagerindicator.InfiniteIconPageIndicator;

public class MainBannerProvider extends ItemViewProvider<MainBannerModel, MainBannerProvider.BannerHolder> {

    @NonNull
    @Override
    protected BannerHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The layout is inflated with no parent, so the layout_ attributes on its root are not
        // applied.
        View banner = View.inflate(parent.getContext(), R.layout.item_main_banner, null);
        return new BannerHolder(banner);
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerHolder holder, @NonNull MainBannerModel model) {
        MyViewPagerAdapter myViewPagerAdapter = (MyViewPagerAdapter) holder.viewPager.getAdapter();
        // Only a fresh holder has no adapter. It gets its height set to half the display width
        // (1080px gives 540) and a new adapter. A recycled holder keeps both.
        if (myViewPagerAdapter == null) {
            int displayWidth = AndroidUtils.getDisplayWidth(holder.itemView.getContext());
            ViewGroup.LayoutParams layoutParams = holder.viewPager.getLayoutParams();
            layoutParams.height = (int) ((displayWidth) * 1.0f / 2);
            holder.viewPager.setLayoutParams(layoutParams);
            myViewPagerAdapter = new MyViewPagerAdapter(holder.itemView.getContext());
            holder.viewPager.setAdapter(myViewPagerAdapter);
        }
        myViewPagerAdapter.addList(model.list);
        holder.viewPager.setScrollDurationFactor(2d);
        holder.indicator.setViewPager(holder.viewPager);
        // Stopping before the indicator refresh and starting again after it restarts the scroll
        // cycle over the list just added.
        holder.viewPager.stopAutoScroll();
        holder.indicator.notifyDataSetChanged();
        holder.viewPager.startAutoScroll();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        public AutoViewPager viewPager;
        public InfiniteIconPageIndicator indicator;

        BannerHolder(View itemView) {
            super(itemView);
            viewPager = (AutoViewPager) itemView.findViewById(R.id.viewpager);
            indicator = (InfiniteIconPageIndicator) itemView.findViewById(R.id.icon_indicator);
        }
    }
}
