/*
 * One store section for the market list: district and shop ids, an attribute label, the shop's
 * ShopListBean and its products; FragmentMarketAdapter draws each StoreModel with StoreProvider.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class StoreModel extends BaseModel {

    public String districtId;
    public String shopId; //10000001
    public String attribute; //荷塘月色
    /**
     * Reuses AllShopModel's shop entry, so it carries the shop's owner, logo and time strings.
     */
    public AllShopModel.ShopListBean model;
    public List<ShopProductListBean> shopProductList;

    /**
     * Full product record with type, brand and image list; MyOrderModel also reuses its
     * ImagesBean.
     */
    public static class ShopProductListBean {
        /**
         * addedDate : 2016-06-07 16:11:40
         * productId : V4433ffd87b7406aabc8
         * shopId : 10000001
         * productName : 益达无糖口香糖
         * shortDescription : 35*7.5
         * productType : {"typeId":11,"typeName":"个人卫生"}
         * suppliersId : Suppliers000001
         * description : 35*7.5
         * marketPrice : 6
         * brand : {"companyUrl":null,"brandId":34,"description":"益达是美国士芬司箭国际有限公司的口香糖品牌。益达以“食不忘齿，洁齿不忘益达”的广告词深入人心，旗下包括益达、黄箭、无糖及青柠等不同系列。","brandName":"益达","logo":null}
         * images : [{"imgPath":"Portal/5d013e4b04e54469a5709d2da6c89450.png","postion":0},{"imgPath":"Portal/f6af03e965ff42c8adefef0f0b3fef7e.png","postion":1},{"imgPath":"Portal/2d343fd59f5a466899e0fa7ad2cb0c39.png","postion":2},{"imgPath":"Portal/6d48312e126c441abf85651bb71c0c34.png","postion":3},{"imgPath":"Portal/1f1132bc147e4551bc0401b3d14405c1.png","postion":4},{"imgPath":"Portal/4d36a784a1434f779925da19f3bfbba6.png","postion":5},{"imgPath":"Portal/70794d3453404f189b53e9888f58158a.png","postion":6},{"imgPath":"Portal/f69f03e088064a1da3d8a46451f6bafc.png","postion":7},{"imgPath":"Portal/a9500cdf86d94d4d8937fb3bb7437eb2.png","postion":8},{"imgPath":"Portal/8894087015e74c389dfca5bf6336b6bb.png","postion":9}]
         * productAttribute :
         * productCode : 100009
         */

        public String addedDate;
        public String productId;
        public String shopId;
        public String productName;
        public String shortDescription;
        /**
         * productType comes as an object with typeId and typeName rather than as a plain string.
         */
        public ProductTypeBean productType;
        public String suppliersId;
        public String description;
        public float marketPrice;
        /**
         * Not in the sample reply; as a float field it starts at 0.
         */
        public float vipPrice;
        public BrandBean brand;
        public Object productAttribute;
        public String productCode;
        public int saleStatus;
        public String unit;

        public List<ImagesBean> images;

        /**
         * Starts at -1, which no item count can equal, so it can be told apart from a real
         * quantity, zero included.
         */
        public int skuNum = -1;//专门给购物车用的

        public static class ProductTypeBean {
            /**
             * typeId : 11
             * typeName : 个人卫生
             */

            public int typeId;
            /**
             * typeId is an int here but a String in MarketHead, so matching the two needs a
             * conversion.
             */
            public String typeName;
        }

        public static class BrandBean {
            /**
             * companyUrl : null
             * brandId : 34
             * description : 益达是美国士芬司箭国际有限公司的口香糖品牌。益达以“食不忘齿，洁齿不忘益达”的广告词深入人心，旗下包括益达、黄箭、无糖及青柠等不同系列。
             * brandName : 益达
             * logo : null
             */

            public Object companyUrl;
            /**
             * companyUrl and logo are typed Object, matching the null values in the sample.
             */
            public int brandId;
            public String description;
            public String brandName;
            public Object logo;
        }

        public static class ImagesBean {
            /**
             * imgPath : Portal/5d013e4b04e54469a5709d2da6c89450.png
             * postion : 0
             */

            public String imgPath;
            /**
             * postion keeps the sample key's spelling; id is not in the sample and starts at 0.
             */
            public int postion;
            public int id;
        }
    }
}
