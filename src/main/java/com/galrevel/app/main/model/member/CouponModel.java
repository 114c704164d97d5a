/*
 * Coupon list reply read by FragmentCoupon; CouponProvider draws each CouponsListBean as one row.
 */
package com.galrevel.app.main.model.member;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class CouponModel extends BaseModel {

    /**
     * couponsList : [{"KindId":"CardKind109027","Description":"1个月优惠券","Quantity":1,"Unit":2,"Price":10,"DiscountValue":0.2},{"KindId":"CardKind106650","Description":"2个月优惠券","Quantity":2,"Unit":2,"Price":20,"DiscountValue":0.2},{"KindId":"CardKind03293","Description":"3个月优惠券","Quantity":3,"Unit":2,"Price":30,"DiscountValue":0.2}]
     */

    public List<CouponsListBean> couponsList;

    public static class CouponsListBean {
        /**
         * KindId : CardKind109027
         * Description : 1个月优惠券
         * Quantity : 1
         * Unit : 2
         * Price : 10
         * DiscountValue : 0.2
         */

        public String KindId;
        public String Description;
        /**
         * Quantity counts units of Unit; CouponProvider turns Unit 2 into month, 3 into year and
         * anything else into day.
         */
        public int Quantity;
        public int Unit;
        /**
         * Shown with a ¥ prefix as float text, so 10 reads as 10.0.
         */
        public float Price;
        public double DiscountValue;
    }
}
