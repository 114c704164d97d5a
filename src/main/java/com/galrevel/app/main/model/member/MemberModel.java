/*
 * Membership plan list reply; each plan has the same fields as a coupon bean plus a selection
 * flag.
 */
package com.galrevel.app.main.model.member;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class MemberModel extends BaseModel {
    /**
     * associatorList : [{"KindId":"CardKind00089","Description":"1个月优惠体验","Quantity":1,"Unit":2,"Price":10,"DiscountValue":0.1}]
     */

    public List<AssociatorListBean> associatorList;

    /**
     * A separate class from CouponModel.CouponsListBean even though the fields match, so the two
     * are not interchangeable.
     */
    public static class AssociatorListBean {
        /**
         * KindId : CardKind00089
         * Description : 1个月优惠体验
         * Quantity : 1
         * Unit : 2
         * Price : 10
         * DiscountValue : 0.1
         */

        public String KindId;
        public String Description;
        public int Quantity;
        public int Unit;
        public float Price;
        public double DiscountValue;
        /**
         * Absent from the sample reply and starts false.
         */
        public boolean isSelect = false;
    }
}
