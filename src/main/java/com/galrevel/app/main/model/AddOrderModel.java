/*
 * Request body for placing an order from cart ids, a remark, an address id and an order type; the
 * constructor stores the given list reference as is, so later changes to that list show up here.
 */
package com.galrevel.app.main.model;

import java.util.List;

public class AddOrderModel {

    /**
     * cartIds : ["501"]
     * remark :
     * addressId : 802
     */

    public List<String> cartIds;
    public String remark;
    public String addressId;
    public String orderType;

    public AddOrderModel(List<String> cartIds, String remark, String addressId, String orderType) {
        this.cartIds = cartIds;
        this.remark = remark;
        this.addressId = addressId;
        this.orderType = orderType;
    }
}
