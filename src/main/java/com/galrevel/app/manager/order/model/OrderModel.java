/*
 * Response model for order lists. It holds the status inherited from BaseModel plus orderList, and
 * each order nests shop, account, address and cart lines with their product. FragmentOrderList
 * reads status and orderList. OrderListBeanProvider reads the dates, address, account, cart list
 * and orderId, and ContentAdapter reads each cart line's product name and quantity.
 */
package com.galrevel.app.manager.order.model;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class OrderModel extends BaseModel{
    /**
     * FragmentOrderList treats null and empty alike and shows the no-orders message.
     */
    public List<OrderListBean> orderList;

    public static class OrderListBean {

        public String orderId;
        public String orderCode;

        public int amount;
        /**
         * Seconds since the epoch, since the provider subtracts it from currentTimeMillis / 1000.
         */
        public long payDate;
        public int orderStatus;
        /**
         * Shown as-is in rows without the send button.
         */
        public String orderDate;
        public Object remark;

        public ShopBean shop;
        /**
         * Read only when address is non-null, for the contact line.
         */
        public AccountBean account;
        public AddressBean address;
        /**
         * Outside the business type, the first element's ShipOrderId is the id sent on delivery,
         * so the list must not be empty then.
         */
        public List<ShoppingCartListBean> shoppingCartList;

        public static class ShopBean {

            public int shopId;
            public String shopName;
            public String startTime;
            public String endTime;
            public Object ownerName;
            public Object ownerId;
        }

        public static class AccountBean {

            public Object AccountId;
            public String MobilePhone;
            public String UserName;
            public String CreateTime;
            public String UpdateTime;
            public int Status;
            public Object Email;
            public Object Password;
        }

        public static class AddressBean {

            public int id;
            public String contactAddress;
            public String contactMobile;
            public boolean isDefault;
            public Object accountId;
            public String dorm;
            public String districtName;
            public int districtId;
            public int schoolId;
            public String schoolName;
            public boolean gender;
            public Object contactName;
            public int status;
        }

        public static class ShoppingCartListBean {

            public Object OrderId;
            public Object AccountId;
            public Object ProductId;
            public int ShopId;
            public int Quantity;
            public String CreateTime;
            public String UpdateTime;
            public float Amount;
            public int VIPAmount;
            public String ShipOrderId;
            public Object CartId;

            public ProductBean Product;

            public static class ProductBean {

                public Object productId;
                public Object suppliersId;
                public Object productCode;
                public String productName;
                public Object productType;
                public Object productAttribute;
                public Object shortDescription;
                public Object description;
                public Object brand;
                public Object images;
                public int marketPrice;
                public Object unit;
                public int vipPrice;
                public String addedDate;
                public int saleStatus;
            }
        }
    }
}
