/*
 * Order creation reply carrying the new orderId plus the shared status fields.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;

public class AddMyOrderModel extends BaseModel {

    /**
     * orderId : ORD1610221334038420962809
     */

    public String orderId;
}
