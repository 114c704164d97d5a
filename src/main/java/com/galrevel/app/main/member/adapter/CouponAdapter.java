/*
 * Maps each CouponModel.CouponsListBean in the list to CouponProvider rows; FragmentCoupon fills
 * the list with those beans.
 */
package com.galrevel.app.main.member.adapter;

import com.galrevel.app.main.member.provider.CouponProvider;
import com.galrevel.app.main.model.member.CouponModel;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

public class CouponAdapter extends ListAdapter2 {
    public CouponAdapter() {
        register(CouponModel.CouponsListBean.class, new CouponProvider());
    }
}
