/*
 * Order history reply: each order holds its id, status code, code, date, amount, remark and a list
 * of products with price, unit and images.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class MyOrderModel extends BaseModel {

    public List<OrderListBean> orderList;

    public static class OrderListBean {
        /**
         * orderId : ORD1610302006599714653638
         * orderStatus : 1
         * orderCode : 131460345951825
         * orderDate : 1477936019000
         * amount : 1.2
         * remark :
         */


        public String orderId;
        public int orderStatus; //0:未付款 1:待确认 2:已接单（待出售）3:已出售(待配送) 4:已配送(配送中) 5:已签收(已完成) 6:取消（失败）7:已完成
        /**
         * orderCode and remark are typed Object, so callers must check or convert them before
         * treating them as text.
         */
        public Object orderCode;
        /**
         * orderDate is a long and amount a double, unlike the float amounts in the cart and
         * pre-order models.
         */
        public long orderDate;
        public double amount;
        public Object remark;
        public List<ProductListBean> productList;

        public static class ProductListBean {
            /**
             * saleStatus : 1
             * suppliersId :
             * description : null
             * marketPrice : 0.15
             * productCode : 20010
             * images : [{"imgPath":"Portal/b6501634897b4d788ba5ac482079f16a.png","postion":5},{"imgPath":"Portal/c48894f7e.jpg","postion":4}]
             * brand :
             * productType :
             * addedDate : 2016-06-07 10:42:13
             * productId : V3ad1040d44041719f746
             * productName : 无印良品 优越蛇皮贺礼
             * shortDescription : 优越蛇皮贺礼
             * unit : 盒
             * vipPrice : 0
             * productAttribute :
             */

            public int saleStatus;
            public String suppliersId;
            public Object description;
            public double marketPrice;
            public String productCode;
            /**
             * Reuses StoreModel's ImagesBean class, so any change to that class also changes what
             * order products carry.
             */
            public List<StoreModel.ShopProductListBean.ImagesBean> images;
            public Object brand;
            public Object productType;
            public String addedDate;
            public String productId;
            public String productName;
            public Object shortDescription;
            public String unit;
            /**
             * vipPrice is an int here but a float in StoreModel.ShopProductListBean.
             */
            public int vipPrice;
            public Object productAttribute;
        }
    }
}
