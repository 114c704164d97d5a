/*
 * Declares the Retrofit endpoints for accounts, tokens, cart, products, addresses, orders,
 * payments, memberships and seller management, each returning an RxJava Observable of a response
 * model. Retrofit builds the implementation from the annotations. Methods marked FormUrlEncoded
 * send their Field values as a form body, and Query values go into the URL. A Body object is
 * serialized by the configured converter, and a Url argument replaces the base URL with the full
 * address passed in. Several endpoints are declared twice, once taking an access_token argument
 * and once without it, and these overloads are told apart only by parameter count and types.
 */
package com.galrevel.app.main.api;

import com.galrevel.app.address.model.DefaultSelectModel;
import com.galrevel.app.main.model.AddOrderModel;
import com.galrevel.app.main.model.BottomTabModel;
import com.galrevel.app.main.model.MainBannerModel;
import com.galrevel.app.main.model.MemberResultModel;
import com.galrevel.app.main.model.ShopStatusModel;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.address.AddressListModel;
import com.galrevel.app.main.model.cart.CartListModel;
import com.galrevel.app.main.model.cart.ShoppingNum;
import com.galrevel.app.main.model.market.MarketHead;
import com.galrevel.app.main.model.member.CouponModel;
import com.galrevel.app.main.model.member.MemberModel;
import com.galrevel.app.main.model.order.AddMyOrderModel;
import com.galrevel.app.main.model.order.AliPayModel;
import com.galrevel.app.main.model.order.AllShopModel;
import com.galrevel.app.main.model.order.AreaModel;
import com.galrevel.app.main.model.order.DefaultAreaModel;
import com.galrevel.app.main.model.order.MyOrderModel;
import com.galrevel.app.main.model.order.SessionModel;
import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.main.model.order.WeXinAssociatorModel;
import com.galrevel.app.main.model.order.WeXinPayModel;
import com.galrevel.app.main.model.user.BindModel;
import com.galrevel.app.main.model.user.BindTokenModel;
import com.galrevel.app.main.model.user.TokenModel;
import com.galrevel.app.main.model.user.UserModel;
import com.galrevel.app.main.model.user.VertificationModel;
import com.galrevel.app.main.model.user.WeiXinToken;
import com.galrevel.app.main.model.user.WeixinInfo;
import com.galrevel.app.manager.order.model.MoneyModel;
import com.galrevel.app.manager.order.model.OrderModel;
import com.galrevel.app.model.manager.ManagerCateProduce;
import com.galrevel.app.model.manager.ManagerSellerProduce;
import com.galrevel.app.model.manager.ManagerTypeList;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Paths are relative, so they resolve against the base URL given when the Retrofit instance is
 * built. Returning Observable needs an RxJava 2 call adapter on that instance, since Retrofit
 * alone does not support that return type.
 */
public interface ApiService {
    /**
     * Sends the phone number under the account field. The boolean goes through Retrofit's string
     * converter, which with the default converter writes true or false.
     */
    @FormUrlEncoded
    @POST("api/Register/Send_Register_Code")
    Observable<VertificationModel> getVertification(@Field("account") String phone, @Field("is_authorization") boolean isAuthorization);

    /**
     * Password login against the OAuth token endpoint. The three-String getBindToken and
     * getTokenVer post to this same path, so grant_type and the set of fields sent are what
     * separate the flows.
     */
    @FormUrlEncoded
    @POST("Oauth2/Access_token")
    Observable<TokenModel> getToken(@Field("grant_type") String grantType, @Field("account") String phone,
                                    @Field("password") String pwd);
    /**
     * Takes only the account. Unlike getVertification, it sends no is_authorization flag.
     */
    @FormUrlEncoded
    @POST("api/Register/Send_Forget_Code")
    Observable<VertificationModel> getForgetVertification(@Field("account") String phone);

    /**
     * Sends four form fields. Retrofit skips a null Field value, so a null argument leaves that
     * field out of the body instead of sending it empty.
     */
    @FormUrlEncoded
    @POST("api/Register/Register_Account")
    Observable<VertificationModel> requestRegister(@Field("account") String phone, @Field("code") String vertification,
                                                   @Field("password") String pwd, @Field("full_name") String name);

    /**
     * Each value is sent under its annotated name, so confirmPassword and code are matched by name
     * on the server, not by the order of the Java parameters.
     */
    @FormUrlEncoded
    @POST("api/Register/Forget_Account")
    Observable<StatusModel> requestForget(@Field("account") String phone,@Field("password") String pwd
            ,@Field("confirmPassword")String confirmPwd,@Field("code")String vertification);


    /**
     * Posts seven form fields, with OtherType as an int and Gender as a boolean, and decodes into
     * BindTokenModel. The overload below with three Strings goes to a different path and returns
     * TokenModel instead.
     */
    @FormUrlEncoded
    @POST("api/Register/CreateOtherAccount")
    Observable<BindTokenModel> getBindToken(@Field("MobilePhone") String mobile,
                                            @Field("Code") String code, @Field("OtherAccount") String otherAccount,
                                            @Field("OtherType") int otherType, @Field("Avatar") String avatar,
                                            @Field("FullName") String fullName,
                                            @Field("Gender") boolean gender);


    /**
     * Shares its path with getToken and getTokenVer. Here other_type is a String, while
     * bindOtherAccount and the seven-argument overload send OtherType as an int, so callers
     * switching between them must format the number themselves.
     */
    @FormUrlEncoded
    @POST("Oauth2/Access_token")
    Observable<TokenModel> getBindToken(@Field("grant_type") String type,
                                        @Field("other_account") String otherAccount,
                                        @Field("other_type") String otherType);

    /**
     * Differs from getToken only in sending a code field where getToken sends password. Both
     * decode into TokenModel.
     */
    @FormUrlEncoded
    @POST("Oauth2/Access_token")
    Observable<TokenModel> getTokenVer(@Field("grant_type") String grantType, @Field("account") String phone,
                                       @Field("code") String code);

    /**
     * Has no access_token parameter, so the form body carries only OtherAccount and OtherType.
     */
    @FormUrlEncoded
    @POST("Account/BindOtherAccount")
    Observable<StatusModel> bindOtherAccount(@Field("OtherAccount") String other, @Field("OtherType") int otherType);

    /**
     * The token goes into the query string. A null token drops the access_token parameter rather
     * than sending an empty one.
     */
    @GET("Product/GetTitleTypeList")
    Observable<BottomTabModel> getBottomTab(@Query("access_token") String token);

    /**
     * Overloaded below: both forms hit the same path and decode into UserModel, and they differ
     * only in whether the access_token query parameter is sent.
     */
    @GET("Account/GetAccountInfo")
    Observable<UserModel> getUser(@Query("access_token") String token);

    /**
     * The URL built by this overload carries no access_token parameter at all.
     */
    @GET("Account/GetAccountInfo")
    Observable<UserModel> getUser();

    /**
     * Same pairing as getUser: this form puts the token in the query, and the next one omits it.
     */
    @GET("ShoppingCart/GetMyShoppingCartCount")
    Observable<ShoppingNum> getShopNum(@Query("access_token") String token);

    /**
     * Mirrors getShopNum(String) without the access_token query parameter, on the same path and
     * with the same ShoppingNum result.
     */
    @GET("ShoppingCart/GetMyShoppingCartCount")
    Observable<ShoppingNum> getShopNum();


    //获取搜索会话
    @GET("Product/GetTitleAttributeList")
    Observable<SessionModel> getSession(@Query("access_token") String token);

    // 获取商品分类标题
    @GET("Product/GetProductTypeTitleList")
    Observable<MarketHead> getMarketHead();

    // 获取首页banner
    @GET("Product/GetCarouselList")
    Observable<MainBannerModel> getBanner(@Query("access_token") String token);

    // 获取购物车列表
    @GET("ShoppingCart/GetMyShoppingCartList")
    Observable<CartListModel> getCartList(@Query("access_token") String token);

    /**
     * Identifies the cart line by cartId. The int num is written as decimal text under Quantity,
     * so 3 is sent as Quantity=3.
     */
    @FormUrlEncoded
    @POST("ShoppingCart/UpdateShoppingCartQuantity")
    Observable<StatusModel> updateShopongCar(@Field("access_token") String token, @Field("cartId") String id,
                                             @Field("Quantity") int num);
    /**
     * quantity and payType are sent as decimal text.
     */
    @FormUrlEncoded
    @POST("Associator/BuyAssociator")
    Observable<MemberResultModel> buyAssociator(@Field("kindId") String kindId, @Field("quantity") int num,@Field("payType")int payType);

    // 添加购物车商品
    @FormUrlEncoded
    @POST("ShoppingCart/AddShoppingCart")
    Observable<StatusModel> addToShopCart(@Field("access_token") String token, @Field("ProductId") String productId,
                                          @Field("Quantity") int num, @Field("ShopId") String shopId);
    /**
     * Same path as the four-argument addToShopCart but without an access_token field. Java picks
     * this overload when the call passes exactly three arguments.
     */
    @FormUrlEncoded
    @POST("ShoppingCart/AddShoppingCart")
    Observable<StatusModel> addToShopCart(@Field("ProductId") String productId, @Field("Quantity") int num, @Field("ShopId") String shopId);

    // 获取快餐商品
    @GET("Product/GetFoodShopProductList")
    Observable<StoreModel> getFoodProducts(@Query("shopId") String shopId, @Query("pageIndex") int index, @Query("pageSize") int size, @Query("districtId") String districtId);

    // 获取不同分类下商品
    @GET("Product/GetShopProductList")
    Observable<StoreModel> getProducts(@Query("access_token") String token, @Query("typeId") String typeId,
                                       @Query("pageIndex") int index, @Query("pageSize") int size, @Query("districtId") String districtId);

    // 获取商品预下单列表
    @FormUrlEncoded
    @POST("ShoppingCart/GetMyPreOrderList")
    Observable<com.galrevel.app.main.model.order.OrderModel> getOrderDetail(@Field("access_token") String token);


    /**
     * The result type is fully qualified because the simple name OrderModel is imported from
     * manager.order.model, which getOrder and getManagerOrder decode into. Changing that import
     * would change which class those seller calls produce.
     */
    @FormUrlEncoded
    @POST("ShoppingCart/GetMyShoppingCartListByOrderId")
    Observable<com.galrevel.app.main.model.order.OrderModel> getOrderDetailById(@Field("access_token") String token,
                                              @Field("orderId") String orderId);

    // 获取地址列表
    @GET("Address/GetAddressList")
    Observable<AddressListModel> getAllAddress(@Query("access_token") String token);


    // 删除地址
    @FormUrlEncoded
    @POST("Address/DelAddress")
    Observable<StatusModel> deleteAddress(@Field("access_token") String token, @Field("id") String id);

    // 添加地址
    @FormUrlEncoded
    @POST("Address/AddAccountAddress")
    Observable<StatusModel> addAddress(@Field("access_token") String token,
                                       @Field("contactName") String name,
                                       @Field("contactMobile") String phone,
                                       @Field("dorm") String dorm,
                                       @Field("districtId") String districtId,
                                       @Field("gender") boolean gender);

    // 更新地址
    @FormUrlEncoded
    @POST("Address/EditAccountAddress")
    Observable<StatusModel> updateAddress(@Field("id") String id, @Field("access_token") String token,
                                          @Field("contactName") String name,
                                          @Field("contactMobile") String phone,
                                          @Field("dormId") String dormId,
                                          @Field("gender") boolean gender,
                                          @Field("isDefault") boolean isDefault);

    // 提交订单
    @POST("Order/AddMyOrder")
    Observable<AddMyOrderModel> addMyOrder(@Body AddOrderModel addOrderModel,
                                           @Query("access_token") String token);

    // 查询订单
    @FormUrlEncoded
    @POST("Order/GetMyOrderList")
    Observable<MyOrderModel> getMyOrder(@Field("access_token") String token, @Field("orderDate") String orderDate);

    //返校订单
    @FormUrlEncoded
    @POST("Order/GetSchoolLeadTradeList")
    Observable<MyOrderModel> getMyOrder(@Field("access_token") String token,@Field("pageIndex")int index,@Field("pageSize")int size);

    // 设置支付密码
    @FormUrlEncoded
    @POST("Account/SetAccountPayPwd")
    Observable<StatusModel> setAccountPayPwd(@Field("password") String pwd,
                                             @Field("ConfirmPassword") String confirmPwd);

    // 更新用户信息
    @FormUrlEncoded
    @POST("Account/UpdateAccountFullInfo")
    Observable<StatusModel> updateAccount(
            @Field("access_token") String token,
            @Field("FullName") String fullName,
            @Field("Avatar") String avatar,
            @Field("Gender") boolean gender,
            @Field("UserType") int userType,
            @Field("DormId") String dormId);

    // 更新用户信息
    @FormUrlEncoded
    @POST("AccountID/UpdateAccountIDInfo")
    Observable<StatusModel> updateManagerAccount(
            @Field("FullName") String fullName,
            @Field("UserType") int userType,
            @Field("DormId") String dormId);

    // 更新账户
    @FormUrlEncoded
    @POST("Account/UpdateAccountMobile")
    Observable<StatusModel> updateAccount(@Field("account") String phone, @Field("code") String code);

    // 更新登录密码
    @FormUrlEncoded
    @POST("Account/UpdateAccountLoginPwd")
    Observable<StatusModel> updateLoginPwd(@Field("PrePassword") String originPwd,
                                           @Field("Password") String newPwd,
                                           @Field("ConfirmPassword") String confirmPwd);

    // 更新支付密码
    @FormUrlEncoded
    @POST("Account/UpdateAccountPayPwd")
    Observable<StatusModel> updatePayPwd(@Field("password") String newPwd,
                                         @Field("PrePassword") String originPwd);

    // 订单相关逻辑
    @FormUrlEncoded
    @POST("Order/UpdateOrderStatus")
    Observable<StatusModel> updateOrder(@Field("access_token") String token,
                                        @Field("orderId") String orderId,
                                        @Field("orderStatus") String status);

    /**
     * Declares the same path, form fields and response type as updateOrder, so both names build
     * identical requests.
     */
    @FormUrlEncoded
    @POST("Order/UpdateOrderStatus")
    Observable<StatusModel> updateManagerUpStatus(@Field("access_token") String token,
                                                  @Field("orderId") String orderId,
                                                  @Field("orderStatus") String status);

    /**
     * Posts the order id with the token and decodes into AliPayModel. getAliPayInfoManager and
     * getMemberPayInfo return the same model from other paths.
     */
    @FormUrlEncoded
    @POST("Account/GetAlipayStr")
    Observable<AliPayModel> getAliPayInfo(@Field("access_token") String token, @Field("orderId") String orderId);


    //buyer api

    //获取所有位置
    @GET("Address/GetRegionDataList")
    Observable<AreaModel> getAllArea(@Query("access_token") String token);

    //获取所有学校
    @GET("Address/GetAllSchoolList")
    Observable<AreaModel> getAllSchool(@Query("access_token") String token);

    //获取下级区域
    @GET("Address/GetChildRegionDataList")
    Observable<AreaModel> getPark(@Query("access_token") String token, @Query("parentDataId") String parentDataId);

    //获取学校校区
    @GET("Address/GetSchoolDistrictList")
    Observable<AreaModel> getSchoolDistrict(@Query("access_token") String token, @Query("dataId") String dataId);


    //获取默认位置
    @GET("Address/GetDefaultRegionData")
    Observable<DefaultAreaModel> getDefaultArea(@Query("access_token") String token);


    //获取默认选中城市
    @GET("Address/GetDefaultSelectedAddress")
    Observable<DefaultSelectModel> getDefaultSelectArea(@Query("access_token") String token);


    //获取所有店铺
    @GET("Product/GetAllShopList")
    Observable<AllShopModel> getAllShop(@Query("access_token") String token,
                                        @Query("pageIndex") int index,
                                        @Query("pageSize") int size,
                                        @Query("districtId") String areaId,
                                        @Query("shopType") String shopType
    );

    /**
     * With Url as the only argument, Retrofit uses the caller's full address in place of the base
     * URL, so the request can target any host. Any query must already be written into that string,
     * since no Query parameters are declared.
     */
    @GET
    Observable<WeixinInfo> getWeiXinInfo(@Url String url);

    /**
     * Sends only orderId, with no access_token field. getWeXinPayManagerInfo posts the same field
     * to a different path and decodes into the same WeXinPayModel.
     */
    @FormUrlEncoded
    @POST("WXPay/GetWXPrePay")
    Observable<WeXinPayModel> getWeXinPayInfo(@Field("orderId") String orderId);

    /**
     * Manager-side counterpart of getWeXinPayInfo: same single orderId field and same result type.
     */
    @FormUrlEncoded
    @POST("WXPay/GetWXManagePrePay")
    Observable<WeXinPayModel> getWeXinPayManagerInfo(@Field("orderId") String orderId);


    
     /**
      * Both the target address and the raw body come from the caller. Retrofit's built-in
      * converters handle neither a String request body nor a String response, so the instance
      * needs converters that can write and read plain strings.
      */
     @POST
     Observable<String> getWeixinPayResult(@Url String url,@Body String body);


    //商家

    //获取店铺状态
    @FormUrlEncoded
    @POST("SellerShop/GetShopStatus")
    Observable<ShopStatusModel> getShopStatus(@Field("access_token") String token);

    //设置店铺状态
    @FormUrlEncoded
    @POST("SellerShop/UpdateOpenShopStatus")
    Observable<StatusModel> updateShopStatus(@Field("status") boolean status);


    //商家进货列表
    @FormUrlEncoded
    @POST("SellerProduct/GetMarketProduct")
    Observable<ManagerSellerProduce> getMarketProduct(@Field("typeId") String typeId,
                                                      @Field("pageIndex") int pageIndex,
                                                      @Field("pageSize") int pageSize);

    //更新商品的出售状态
    @FormUrlEncoded
    @POST("SellerProduct/UpdateProductSaleStatus")
    Observable<StatusModel> updateManagerStatus(@Field("productId") @NotNull String productId,
                                                @Field("status") int status);

    /**
     * Posts form fields to the seller-side GetFoodShopProductList path. getFoodProducts instead
     * sends a GET with query parameters and a districtId to the Product path of the same name.
     */
    @FormUrlEncoded
    @POST("SellerProduct/GetFoodShopProductList")
    Observable<ManagerCateProduce> getManagerCateProduct(@Field("typeId") String typeId,
                                                         @Field("pageIndex") int pageIndex,
                                                         @Field("pageSize") int pageSize);

    //获取商品的分类
    @FormUrlEncoded
    @POST("SellerProduct/GetAllProductTypeList")
    Observable<ManagerTypeList> getManagerTypeList(@Field("kind") @NotNull int kind);

    //获取商家的订单
    @FormUrlEncoded
    @POST("ShipOrder/GetSchoolLeadList")
    Observable<OrderModel> getOrder(@Field("access_token") String token, @Field("orderStatus") String orderStatus,
                                    @Field("orderType") String type);


    /**
     * typeId is an int here and in getShopProduct, whereas getMarketProduct sends a String. An int
     * is always sent as decimal text, so 0 goes out as typeId=0 rather than being omitted the way
     * a null String would be.
     */
    @FormUrlEncoded
    @POST("SellerProduct/GetSellerMarketProduct")
    Observable<ManagerSellerProduce> getBusniessProduct(@Field("typeId") int typeId,
                                                        @Field("pageIndex") int pageIndex,
                                                        @Field("pageSize") int pageSize);

    /**
     * Takes the same three form fields as getBusniessProduct but posts to a different seller path.
     * Both decode into ManagerSellerProduce.
     */
    @FormUrlEncoded
    @POST("SellerProduct/GetSellerFoodShopProductList")
    Observable<ManagerSellerProduce> getShopProduct(@Field("typeId") int typeId,
                                                    @Field("pageIndex") int pageIndex,
                                                    @Field("pageSize") int pageSize);


    //查询商家订单
    @FormUrlEncoded
    @POST("ShipOrder/GetShipOrderList")
    Observable<OrderModel> getManagerOrder(@Field("access_token") String token, @Field("orderStatus") String orderStatus,
                                           @Field("orderType") String type);


    // 更新地址状态
    @FormUrlEncoded
    @POST("Address/UpdateAddressStatus")
    Observable<StatusModel> updateAreaStatus(@Field("access_token") String token,
                                             @Field("id") String id, @Field("status") int status);


    //更新送货订单的列表
    @FormUrlEncoded
    @POST("ShipOrder/UpdateShippingOrder")
    Observable<StatusModel> updateShipUpStatus(@Field("access_token") String token,
                                               @Field("shippingOrderId") String id,
                                               @Field("orderStatus") String orderStatus);

    /**
     * Differs from updateShipUpStatus in its path and in sending the id as orderId instead of
     * shippingOrderId. The same String argument therefore reaches the server under a different
     * field name.
     */
    @FormUrlEncoded
    @POST("ShipOrder/UpdateShipOrderStatus")
    Observable<StatusModel> updateManagerShipUpStatus(@Field("access_token") String token,
                                                      @Field("orderId") String id,
                                                      @Field("orderStatus") String orderStatus);


    //商家上传商铺产品
    @FormUrlEncoded
    @POST("SellerProduct/AddProduct")
    Observable<ManagerSellerProduce> uploadShopProduct(@Field("mainType") int mainType,
                                                       @Field("secondType") int secondType,
                                                       @Field("productName") String name,
                                                       @Field("imagePath") String image,
                                                       @Field("purchasePrice") String purchasePrice,
                                                       @Field("marketPrice") String marketPrice);


    //获取我们的钱
    @GET("ShipOrder/GetSchoolLeadFinance")
    Observable<MoneyModel> getMoney();

    //申请提现
    @FormUrlEncoded
    @POST("Order/AddCashApply")
    Observable<StatusModel> addCash(@Field("access_token") String token, @Field("alipay") String alipay,
                                    @Field("money") String money);


    // 获取会员类型列表
    @GET("Associator/GetAssociatorKindList")
    Observable<MemberModel> getMember();

    // 获取优惠券类型列表
    @GET("Associator/GetCouponsKindList")
    Observable<CouponModel> getCoupon(@Query("access_token") String token);

    /**
     * Posts associatorId and an int status written as decimal text, and decodes only into a
     * StatusModel.
     */
    @FormUrlEncoded
    @POST("Associator/UpdateAssociatorStatus")
    Observable<StatusModel> getUpdateMember(@Field("associatorId") String id, @Field("status") int status);





    //获取微信的token
    @GET
    Observable<WeiXinToken> getWeiXinToken(@Url String url);


    /**
     * Same two form fields and AliPayModel result as getAliPayInfo, posted to the manager path.
     */
    @FormUrlEncoded
    @POST("Account/GetAlipayManageStr")
    Observable<AliPayModel> getAliPayInfoManager(@Field("access_token") String token, @Field("orderId") String orderId);

    /**
     * Sends associatorId where the order payment calls send orderId, but decodes into the same
     * AliPayModel.
     */
    @FormUrlEncoded
    @POST("Associator/GetAssociatorAlipayStr")
    Observable<AliPayModel> getMemberPayInfo(@Field("access_token") String token, @Field("associatorId") String associatorId);

    /**
     * Counterpart of getMemberPayInfo on the GetAssociatorWxPayStr path. It sends only
     * associatorId, without an access_token, and decodes into WeXinAssociatorModel.
     */
    @FormUrlEncoded
    @POST("Associator/GetAssociatorWxPayStr")
    Observable<WeXinAssociatorModel> getWeixinAssociator(@Field("associatorId") String associatorId);


    /**
     * Has no parameters, so it is a plain GET of the fixed path, and the response decodes into
     * BindModel.
     */
    @GET("Account/IsBindedOtherAccount")
    Observable<BindModel> getBindModel();




}
