package com.galrevel.app.main.order.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrevel.app.main.model.MainBannerModel;
import com.galrevel.app.utils.WebHelper;
import com.leo.imageloader.ImageConfig;
import com.leo.imageloader.ImageLoader;
import com.leo.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages: one image per entry, loaded from ImagePath. A tap hands the entry's Url to
 * WebHelper.handleSchema. One page per entry, so the real count equals getCount().
 */
public class MyViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private Context mContext;
    private List<MainBannerModel.ListBean> mList = new ArrayList<>();

    public MyViewPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the pages. Callers pass the full list on every bind and every answer, so adding
     * would show each banner again.
     */
    public void addList(List<MainBannerModel.ListBean> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getRealCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MainBannerModel.ListBean bean = mList.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.displayImage(mContext, new ImageConfig.Builder()
                .url(bean.ImagePath)
                .into(imageView)
                .build());
        imageView.setOnClickListener(view -> WebHelper.handleSchema(mContext, bean.Url));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * After addList every page is rebuilt, so a replaced list never keeps old images.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
