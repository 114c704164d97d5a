/*
 * Maps in-app scheme strings to screens. Only COUPONS and MEMBER start an activity in
 * handleSchema. Any other string, including the other constants declared here, makes it return
 * false, so the caller can handle it another way.
 */
package com.galrevel.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galrevel.app.main.CouponActivity;
import com.galrevel.app.main.MemberActivity;

public class WebHelper {
    /**
     * scheme协议定义
     */
    public static final String MAIN = "sybemex://main/open";
    public static final String MINE = "sybemex://mine/open";
    public static final String SHOP = "sybemex://shop/open";
    public static final String MORE = "sybemex://more/open";
    public static final String MEMBER = "sybemex://member/open";
    public static final String COUPONS = "sybemex://coupons/open";

    /**
     * 处理scheme协议
     *
     * @param context 上下文
     * @param scheme  地址
     * @return 是否已处理
     */
    public static boolean handleSchema(Context context, String scheme) {
        boolean result = true;
        // TextUtils.equals accepts null, so a null scheme falls through to the false branch
        // instead of throwing.
        if (TextUtils.equals(scheme, COUPONS)) {
            //跳到优惠券列表
            CouponActivity.start(context);
        } else if (TextUtils.equals(scheme, MEMBER)) {
            //跳到会员中心
            MemberActivity.start(context);
        } else {
            result = false;
        }
        return result;
    }
}
