/*
 * Stand-in for the app's backend server, which cannot be had: every ApiService endpoint, plus the
 * WeChat sign-in and pay services and the update feed the app reaches through its settings, each
 * working on in-memory state that starts from /backend/seed.json. Success is status:0,error_code:0
 * (code:1 where a StatusModel/VertificationModel is read); failure is status:N,error_code:N,code:N.
 * No payment ever completes here: only the app's own Order/UpdateOrderStatus and
 * Associator/UpdateAssociatorStatus calls mark something paid.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.BackendServer.Req;
import stub.backend.Data.*;

final class Api {

    interface Handler {
        Object handle(Req r);
    }

    /** A non-JSON answer (XML, PNG). */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern XML_TAG = Pattern.compile("<(?!xml>)(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</\\1>", Pattern.DOTALL);

    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    private final String base;
    private final Seed seed;
    private final Map<String, Node> nodes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final Map<String, Shop> shops = new LinkedHashMap<>();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<Integer, Brand> brands = new HashMap<>();
    private final List<CartRow> cart = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private final List<CashApply> cashApplies = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();      // access token -> accountId
    private final Map<String, String[]> codes = new HashMap<>();     // purpose:account -> {code, expiry ms}
    private final Map<String, String> wxTokens = new HashMap<>();    // WeChat access_token -> openid
    private final Set<String> wxCodes = new HashSet<>();
    private final Map<String, String> prepays = new HashMap<>();     // prepay_id -> out_trade_no
    private final Random random = new Random();
    private long seq = 5000;

    Api(String base) {
        this.base = base;
        seed = Data.load();
        for (Node n : seed.regions) index(n, null, 0);
        for (Account a : seed.accounts) accounts.put(a.accountId, a);
        addresses.addAll(seed.addresses);
        for (Shop s : seed.shops) shops.put(s.shopId, s);
        for (Product p : seed.products) products.put(p.productId, p);
        for (Brand b : seed.brands) brands.put(b.brandId, b);

        routes.put("api/Register/Send_Register_Code", this::sendRegisterCode);
        routes.put("api/Register/Send_Forget_Code", this::sendForgetCode);
        routes.put("api/Register/Register_Account", this::registerAccount);
        routes.put("api/Register/Forget_Account", this::forgetAccount);
        routes.put("api/Register/CreateOtherAccount", this::createOtherAccount);
        routes.put("Oauth2/Access_token", this::accessToken);
        routes.put("Account/BindOtherAccount", this::bindOtherAccount);
        routes.put("Account/GetAccountInfo", this::accountInfo);
        routes.put("Account/SetAccountPayPwd", this::setPayPwd);
        routes.put("Account/UpdateAccountFullInfo", r -> profile(r, true));
        routes.put("AccountID/UpdateAccountIDInfo", r -> profile(r, false));
        routes.put("Account/UpdateAccountMobile", this::updateMobile);
        routes.put("Account/UpdateAccountLoginPwd", this::updateLoginPwd);
        routes.put("Account/UpdateAccountPayPwd", this::updatePayPwd);
        routes.put("Account/IsBindedOtherAccount", this::isBinded);

        routes.put("Address/GetRegionDataList", this::regionList);
        routes.put("Address/GetAllSchoolList", this::schoolList);
        routes.put("Address/GetChildRegionDataList", this::childRegions);
        routes.put("Address/GetSchoolDistrictList", this::schoolDistricts);
        routes.put("Address/GetDefaultRegionData", this::defaultRegion);
        routes.put("Address/GetDefaultSelectedAddress", this::defaultAddress);
        routes.put("Address/GetAddressList", this::addressList);
        routes.put("Address/DelAddress", this::delAddress);
        routes.put("Address/AddAccountAddress", this::addAddress);
        routes.put("Address/EditAccountAddress", this::editAddress);
        routes.put("Address/UpdateAddressStatus", this::addressStatus);

        routes.put("Product/GetTitleTypeList", r -> ok("titleTypeList", titles(seed.tabs)));
        routes.put("Product/GetTitleAttributeList", r -> ok("selectPos", 0, "attributeList", seed.attributes));
        routes.put("Product/GetProductTypeTitleList", r -> ok("titleTypeList", titles(seed.marketHeads)));
        routes.put("Product/GetAllShopList", this::allShops);
        routes.put("Product/GetFoodShopProductList", this::shopProducts);
        routes.put("Product/GetCarouselList", this::banners);
        routes.put("Product/GetShopProductList", this::typeProducts);

        routes.put("ShoppingCart/GetMyShoppingCartCount", this::cartCount);
        routes.put("ShoppingCart/AddShoppingCart", this::addCart);
        routes.put("ShoppingCart/GetMyShoppingCartList", this::cartList);
        routes.put("ShoppingCart/UpdateShoppingCartQuantity", this::cartQuantity);
        routes.put("ShoppingCart/GetMyPreOrderList", this::preOrder);
        routes.put("ShoppingCart/GetMyShoppingCartListByOrderId", this::orderRows);
        routes.put("Order/AddMyOrder", this::addOrder);
        routes.put("Order/GetMyOrderList", this::myOrders);
        routes.put("Order/GetSchoolLeadTradeList", this::leadTrades);
        routes.put("Order/UpdateOrderStatus", this::updateOrder);
        routes.put("Account/GetAlipayStr", this::orderAlipay);
        routes.put("Account/GetAlipayManageStr", this::orderAlipay);
        routes.put("WXPay/GetWXPrePay", this::orderWxPay);
        routes.put("WXPay/GetWXManagePrePay", this::orderWxPay);

        routes.put("Associator/GetAssociatorKindList", this::memberKinds);
        routes.put("Associator/GetCouponsKindList", r -> ok("couponsList", seed.couponKinds));
        routes.put("Associator/BuyAssociator", this::buyAssociator);
        routes.put("Associator/GetAssociatorAlipayStr", this::associatorAlipay);
        routes.put("Associator/GetAssociatorWxPayStr", this::associatorWxPay);
        routes.put("Associator/UpdateAssociatorStatus", this::associatorStatus);

        routes.put("SellerShop/GetShopStatus", this::shopStatus);
        routes.put("SellerShop/UpdateOpenShopStatus", this::openShop);
        routes.put("SellerProduct/GetAllProductTypeList", this::productTypeList);
        routes.put("SellerProduct/GetMarketProduct", this::wholesale);
        routes.put("SellerProduct/GetFoodShopProductList", r -> ownProducts(r, true));
        routes.put("SellerProduct/GetSellerMarketProduct", r -> ownProducts(r, false));
        routes.put("SellerProduct/GetSellerFoodShopProductList", r -> ownProducts(r, false));
        routes.put("SellerProduct/UpdateProductSaleStatus", this::saleStatus);
        routes.put("SellerProduct/AddProduct", this::addProduct);
        routes.put("ShipOrder/GetSchoolLeadList", this::shipOrders);
        routes.put("ShipOrder/GetShipOrderList", this::shipOrders);
        routes.put("ShipOrder/UpdateShippingOrder", this::shipByShipId);
        routes.put("ShipOrder/UpdateShipOrderStatus", this::shipByOrderId);
        routes.put("ShipOrder/GetSchoolLeadFinance", this::finance);
        routes.put("Order/AddCashApply", this::addCash);

        routes.put("sns/oauth2/access_token", this::wxAccessToken);
        routes.put("sns/userinfo", this::wxUserInfo);
        routes.put("pay/unifiedorder", this::unifiedOrder);
        routes.put("update/buyer.json", r -> update("buyer"));
        routes.put("update/merchant.json", r -> update("merchant"));
    }

    // ---- answers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> x = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) x.put((String) kv[i], kv[i + 1]);
        return x;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> x = m("status", 0, "error_code", 0);
        x.putAll(m(kv));
        return x;
    }

    static Map<String, Object> done() {
        return ok("code", 1, "error_msg", "");
    }

    static Map<String, Object> fail(int n, String msg) {
        return m("status", n, "error_code", n, "code", n, "error_msg", msg);
    }

    private static Map<String, Object> notLoggedIn() {
        return fail(1, "请先登录");
    }

    // ---- helpers ----

    private void index(Node n, Node parent, int level) {
        n.parent = parent;
        n.level = level;
        nodes.put(n.dataId, n);
        if (n.childList != null) for (Node c : n.childList) index(c, n, level + 1);
    }

    private Node node(String id, int level) {
        Node n = id == null ? null : nodes.get(id);
        return n != null && n.level == level ? n : null;
    }

    private String pic(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        return base + "img/" + name + ".png";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String fmt(long sec, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(sec * 1000));
    }

    private static String stamp(long sec) {
        return fmt(sec, "yyyy-MM-dd'T'HH:mm:ss");
    }

    private static Integer num(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String newId(String prefix) {
        return prefix + fmt(now(), "yyyyMMddHHmmss") + (++seq);
    }

    private static <T> List<T> page(List<T> all, Req r) {
        long size = r.i("pageSize", 20) <= 0 ? 20 : r.i("pageSize", 20);
        long from = (Math.max(1, r.i("pageIndex", 1)) - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String nonce() {
        return md5(String.valueOf(random.nextLong())).substring(0, 32);
    }

    private Account me(Req r) {
        String t = r.token();
        String id = t == null ? null : tokens.get(t);
        return id == null ? null : accounts.get(id);
    }

    private Account merchant(Req r) {
        Account a = me(r);
        return a != null && a.shopId != null && shops.containsKey(a.shopId) ? a : null;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (a.mobile != null && a.mobile.equals(mobile)) return a;
        return null;
    }

    private Account newAccount(String mobile) {
        Account a = new Account();
        a.accountId = String.valueOf(++seq);
        a.mobile = mobile;
        a.createTime = a.updateTime = stamp(now());
        accounts.put(a.accountId, a);
        return a;
    }

    private String issue(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, a.accountId);
        return t;
    }

    private static boolean validPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private String sendCode(String account, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + account, new String[]{code, String.valueOf(System.currentTimeMillis() + 600_000)});
        lastCodes.put(account, code);
        System.out.println("SMS code for " + account + ": " + code);
        return code;
    }

    /** Single use: a right code is spent, a wrong one is refused. */
    private boolean takeCode(String account, String purpose, String code) {
        String[] c = codes.get(purpose + ":" + account);
        if (c == null || code == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) return false;
        codes.remove(purpose + ":" + account);
        return true;
    }

    private static String other(Account a, int type) {
        return type == 1 ? a.weixin : type == 2 ? a.qq : type == 3 ? a.alipay : null;
    }

    private static boolean link(Account a, int type, String id) {
        if (type == 1) a.weixin = id;
        else if (type == 2) a.qq = id;
        else if (type == 3) a.alipay = id;
        else return false;
        return true;
    }

    private Account byOther(int type, String id) {
        for (Account a : accounts.values()) if (id != null && id.equals(other(a, type))) return a;
        return null;
    }

    private List<Address> addressesOf(Account a) {
        List<Address> l = new ArrayList<>();
        for (Address x : addresses) if (x.accountId.equals(a.accountId)) l.add(x);
        return l;
    }

    private Address addressOf(Account a, String id) {
        for (Address x : addressesOf(a)) if (x.id.equals(id)) return x;
        return null;
    }

    private Address defaultOf(Account a) {
        for (Address x : addressesOf(a)) if (x.isDefault) return x;
        return null;
    }

    private void makeDefault(Account a, Address ad) {
        for (Address x : addressesOf(a)) x.isDefault = x == ad;
    }

    /** One map with the keys of AddressListBean, DefaultAddressBean and the merchant AddressBean. */
    private Map<String, Object> addr(Address a) {
        Node dorm = node(a.dormId, 4);
        Node building = dorm == null ? null : dorm.parent;
        Node district = building != null ? building.parent : node(a.districtId, 2);
        Node school = district == null ? null : district.parent;
        String dormName = dorm != null ? dorm.dataName : a.dorm == null ? "" : a.dorm;
        StringBuilder where = new StringBuilder();
        for (Node n : new Node[]{school, district, building}) if (n != null) where.append(n.dataName);
        where.append(dormName);
        return m("id", a.id, "accountId", a.accountId, "contactName", a.contactName, "contactMobile", a.contactMobile,
                "gender", a.gender, "status", a.isDefault ? 1 : 0, "isDefault", a.isDefault, "contactAddress", where.toString(),
                "schoolId", school == null ? null : school.dataId, "schoolName", school == null ? "" : school.dataName,
                "districtId", district == null ? null : district.dataId, "districtName", district == null ? "" : district.dataName,
                "buildinglId", building == null ? null : building.dataId, "buildingName", building == null ? "" : building.dataName,
                "dormId", a.dormId, "dorm", dormName);
    }

    private Map<String, Object> region(Node n, int depth) {
        List<Object> kids = null;
        if (depth > 0 && n.childList != null) {
            kids = new ArrayList<>();
            for (Node c : n.childList) kids.add(region(c, depth - 1));
        }
        return ok("mType", 0, "dataId", n.dataId, "dataName", n.dataName,
                "parentDataId", n.parent == null ? "0" : n.parent.dataId, "childList", kids);
    }

    private List<Object> titles(List<Title> l) {
        List<Object> out = new ArrayList<>();
        for (Title t : l) out.add(m("typeId", t.typeId, "typeName", t.typeName, "typePath", t.typePath, "typeLogo", pic(t.typeLogo)));
        return out;
    }

    /** What a unit costs the buyer: wholesale stock (shop "0") is bought at its purchase price. */
    private static int unit(Product p) {
        return "0".equals(p.shopId) ? p.purchasePrice : p.marketPrice;
    }

    /** One map with the product keys of StoreModel, MyOrderModel and the order/cart Product beans. */
    private Map<String, Object> prod(Product p) {
        List<Object> imgs = new ArrayList<>();
        for (int i = 0; i < p.images.size(); i++) imgs.add(m("imgPath", pic(p.images.get(i)), "postion", i, "id", i + 1));
        Brand b = brands.get(p.brandId);
        return m("productId", p.productId, "shopId", p.shopId, "productName", p.productName,
                "shortDescription", p.shortDescription, "description", p.description,
                "productType", m("typeId", num(p.typeId), "typeName", seed.productTypes.getOrDefault(p.typeId, "")),
                "suppliersId", p.suppliersId, "productCode", p.productCode, "unit", p.unit, "addedDate", p.addedDate,
                "marketPrice", unit(p), "vipPrice", p.vipPrice, "productAttribute", null, "saleStatus", p.saleStatus,
                "brand", b == null ? null : m("companyUrl", null, "brandId", b.brandId, "description", b.description, "brandName", b.brandName, "logo", null),
                "images", imgs, "skuNum", p.stock);
    }

    private String firstImage(Product p) {
        return p.images.isEmpty() ? "" : pic(p.images.get(0));
    }

    private Map<String, Object> row(CartRow c, int price, int vipPrice, Object orderId, String shipOrderId) {
        Map<String, Object> p = prod(products.get(c.productId));
        p.put("marketPrice", price);
        return m("CartId", c.cartId, "OrderId", orderId, "AccountId", c.accountId, "ProductId", c.productId,
                "ShopId", num(c.shopId), "Quantity", c.quantity, "CreateTime", c.createTime, "UpdateTime", c.updateTime,
                "Amount", price * c.quantity, "VIPAmount", vipPrice * c.quantity, "ShipOrderId", shipOrderId, "Product", p);
    }

    private List<CartRow> cartOf(Account a) {
        List<CartRow> l = new ArrayList<>();
        for (CartRow c : cart) if (c.accountId.equals(a.accountId)) l.add(c);
        return l;
    }

    private List<Order> newestFirst() {
        List<Order> l = new ArrayList<>(orders.values());
        Collections.reverse(l);
        return l;
    }

    private Map<String, Object> buyerOrder(Order o) {
        List<Object> l = new ArrayList<>();
        for (OrderRow x : o.rows) {
            Map<String, Object> p = prod(products.get(x.row.productId));
            p.put("marketPrice", x.price);
            p.put("vipPrice", x.vipPrice);
            l.add(p);
        }
        return m("orderId", o.orderId, "orderStatus", o.status, "orderCode", o.orderCode, "orderDate", o.orderDate,
                "amount", o.amount, "remark", o.remark, "orderType", o.orderType, "productList", l);
    }

    private int shipAmount(Order o, String shopId) {
        int sum = 0;
        for (OrderRow x : o.rows) if (x.row.shopId.equals(shopId)) sum += x.price * x.row.quantity;
        return sum;
    }

    /** The merchant's part of an order: its own rows only. */
    private Map<String, Object> merchantOrder(Order o, Ship s) {
        List<Object> rows = new ArrayList<>();
        for (OrderRow x : o.rows) if (x.row.shopId.equals(s.shopId)) rows.add(row(x.row, x.price, x.vipPrice, o.orderId, x.shipOrderId));
        Shop shop = shops.get(s.shopId);
        Account owner = shop.ownerId == null ? null : accounts.get(shop.ownerId);
        Account buyer = accounts.get(o.accountId);
        return m("orderId", o.orderId, "orderCode", o.orderCode, "amount", shipAmount(o, s.shopId), "payDate", o.payDate,
                "orderStatus", s.status, "orderDate", fmt(o.orderDate, "yyyy-MM-dd HH:mm"), "remark", o.remark,
                "shop", m("shopId", num(shop.shopId), "shopName", shop.shopName, "startTime", shop.startTime, "endTime", shop.endTime,
                        "ownerName", owner == null ? null : owner.fullName, "ownerId", shop.ownerId),
                "account", m("AccountId", buyer.accountId, "MobilePhone", buyer.mobile, "UserName", buyer.fullName,
                        "CreateTime", buyer.createTime, "UpdateTime", buyer.updateTime, "Status", 0, "Email", null, "Password", null),
                "address", addr(o.address), "shoppingCartList", rows);
    }

    private String alipay(String tradeNo, double yuan, String subject) {
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", seed.alipay.get("app_id"));
        p.put("biz_content", GSON.toJson(m("out_trade_no", tradeNo, "total_amount", String.format("%.2f", yuan),
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY")));
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("notify_url", base + "Alipay/Notify");
        p.put("sign_type", "RSA2");
        p.put("timestamp", fmt(now(), "yyyy-MM-dd HH:mm:ss"));
        p.put("version", "1.0");
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : p.entrySet()) sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The sign is an uppercase MD5 of the encoded pairs, trailing '&' included, although
        // sign_type says RSA2; Alipay reads RSA2 as an RSA signature over SHA-256 with the
        // merchant's private key, so it would reject this string.
        return sb.append("sign=").append(md5(sb.toString())).toString();
    }

    private String wxSign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign") && !empty(e.getValue())) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(sb.append("key=").append(seed.wechat.get("key")).toString());
    }

    /** The fields the app turns into the unifiedorder XML (WeXinPayModel.result / WeXinAssociatorModel.payStr). */
    private Map<String, Object> wxParams(String tradeNo, double yuan) {
        Map<String, String> p = new TreeMap<>();
        p.put("appid", seed.wechat.get("appid"));
        p.put("body", seed.wechat.get("body"));
        p.put("fee_type", "CNY");
        p.put("mch_id", seed.wechat.get("mch_id"));
        p.put("nonce_str", nonce());
        p.put("notify_url", base + seed.wechat.get("notify"));
        p.put("out_trade_no", tradeNo);
        p.put("spbill_create_ip", "127.0.0.1");
        p.put("total_fee", String.valueOf(Math.round(yuan * 100)));
        p.put("trade_type", "APP");
        p.put("sign", wxSign(p));
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.put("prepayId", "");
        out.put("timeStamp", String.valueOf(now()));
        return out;
    }

    // ---- register, codes, tokens, account ----

    private Object sendRegisterCode(Req r) {
        String account = r.s("account");
        if (!validPhone(account)) return fail(3, "手机号不合法");
        if (!r.b("is_authorization") && byMobile(account) != null) return fail(2, "账号已存在");
        sendCode(account, "reg");
        return ok("code", 1, "error_msg", "发送成功", "access_token", null);
    }

    private Object sendForgetCode(Req r) {
        String account = r.s("account");
        if (byMobile(account) == null) return fail(2, "账号不存在");
        sendCode(account, "forget");
        return ok("code", 1, "error_msg", "发送成功", "access_token", null);
    }

    private Object registerAccount(Req r) {
        String account = r.s("account");
        if (!validPhone(account)) return fail(3, "手机号不合法");
        if (byMobile(account) != null) return fail(2, "账号已存在");
        if (empty(r.s("password"))) return fail(5, "密码不能为空");
        if (!takeCode(account, "reg", r.s("code"))) return fail(4, "验证码错误");
        Account a = newAccount(account);
        a.password = r.s("password");
        a.fullName = r.s("full_name") == null ? "" : r.s("full_name");
        return ok("code", 1, "error_msg", "", "access_token", issue(a));
    }

    private Object forgetAccount(Req r) {
        Account a = byMobile(r.s("account"));
        if (a == null) return fail(2, "账号不存在");
        if (empty(r.s("password")) || !r.s("password").equals(r.s("confirmPassword"))) return fail(3, "两次密码不一致");
        if (!takeCode(a.mobile, "forget", r.s("code"))) return fail(4, "验证码错误");
        a.password = r.s("password");
        a.updateTime = stamp(now());
        return done();
    }

    private Object createOtherAccount(Req r) {
        String mobile = r.s("MobilePhone"), other = r.s("OtherAccount");
        int type = r.i("OtherType", 0);
        if (!validPhone(mobile)) return fail(3, "手机号不合法");
        if (empty(other) || type < 1 || type > 3) return fail(5, "第三方账号不正确");
        if (byOther(type, other) != null) return fail(2, "该第三方账号已绑定");
        if (!takeCode(mobile, "reg", r.s("Code"))) return fail(4, "验证码错误");
        Account a = byMobile(mobile);
        if (a == null) {
            a = newAccount(mobile);
            a.fullName = r.s("FullName") == null ? "" : r.s("FullName");
            a.avatar = r.s("Avatar") == null ? "" : r.s("Avatar");
            a.gender = r.b("Gender");
        }
        link(a, type, other);
        return ok("code", 1, "error_msg", "", "access_token", issue(a));
    }

    private Object accessToken(Req r) {
        String grant = r.s("grant_type");
        Account a;
        if ("password".equals(grant)) {
            a = byMobile(r.s("account"));
            if (a == null || a.password == null || !a.password.equals(r.s("password"))) return m("Success", false, "error_msg", "账号或密码错误");
        } else if ("authorization_code".equals(grant)) {
            String account = r.s("account");
            if (!takeCode(account, "reg", r.s("code"))) return m("Success", false, "error_msg", "验证码错误");
            a = byMobile(account);
            if (a == null) a = newAccount(account);   // a new mobile signs up by code
        } else if ("other_account".equals(grant)) {
            a = byOther(r.i("other_type", 0), r.s("other_account"));
            if (a == null) return m("Success", false, "error_msg", "该账号未绑定");
        } else {
            return m("Success", false, "error_msg", "不支持的授权方式");
        }
        return m("Access_Token", issue(a), "Success", true, "Access_Token_Expires", stamp(now() + 30L * 86400),
                "Refresh_Token", UUID.randomUUID().toString().replace("-", ""), "error_msg", "", "UserType", a.userType);
    }

    private Object bindOtherAccount(Req r) {
        Account a = me(r);
        int type = r.i("OtherType", 0);
        String other = r.s("OtherAccount");
        if (a == null || empty(other)) return fail(1, "绑定异常");
        Account owner = byOther(type, other);
        if (owner != null && owner != a) return fail(2, "绑定失败");
        if (!link(a, type, other)) return fail(2, "绑定失败");
        return done();
    }

    private Object accountInfo(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        return ok("accountInfo", m("FullName", a.fullName, "Gender", a.gender, "Avatar", pic(a.avatar),
                "IsAssociator", a.associatorDate > now(), "AssociatorDate", a.associatorDate));
    }

    private Object setPayPwd(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        if (empty(r.s("password")) || !r.s("password").equals(r.s("ConfirmPassword"))) return fail(2, "两次密码不一致");
        a.payPassword = r.s("password");
        return done();
    }

    /** UpdateAccountFullInfo (full) and UpdateAccountIDInfo: DormId becomes the default address. */
    private Object profile(Req r, boolean full) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Node dorm = null;
        if (!empty(r.s("DormId"))) {
            dorm = node(r.s("DormId"), 4);
            if (dorm == null) return fail(2, "宿舍不存在");
        }
        if (r.s("FullName") != null) a.fullName = r.s("FullName");
        if (full && !empty(r.s("Avatar"))) a.avatar = r.s("Avatar");
        if (full && r.s("Gender") != null) a.gender = r.b("Gender");
        a.profileUserType = r.i("UserType", a.profileUserType);
        a.updateTime = stamp(now());
        if (dorm != null) {
            Address ad = defaultOf(a);
            if (ad == null) {
                ad = new Address();
                ad.id = String.valueOf(++seq);
                ad.accountId = a.accountId;
                ad.contactName = a.fullName;
                ad.contactMobile = a.mobile;
                ad.gender = a.gender;
                addresses.add(ad);
            }
            ad.dormId = dorm.dataId;
            ad.districtId = null;
            ad.dorm = null;
            makeDefault(a, ad);
        }
        return done();
    }

    private Object updateMobile(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        String mobile = r.s("account");
        if (!validPhone(mobile)) return fail(3, "手机号不合法");
        if (mobile.equals(a.mobile)) return fail(2, "修改失败");
        if (byMobile(mobile) != null) return fail(6, "账号已存在");
        if (!takeCode(mobile, "reg", r.s("code"))) return fail(4, "验证码错误");
        a.mobile = mobile;
        a.updateTime = stamp(now());
        return done();
    }

    private Object updateLoginPwd(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        if (a.password == null || !a.password.equals(r.s("PrePassword"))) return fail(3, "当前密码错误");
        if (empty(r.s("Password")) || !r.s("Password").equals(r.s("ConfirmPassword"))) return fail(2, "修改密码失败");
        a.password = r.s("Password");
        return done();
    }

    /** "PrePassword" is the current pay password and "password" the new one, as ApiService names them. */
    private Object updatePayPwd(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        if (a.payPassword == null || !a.payPassword.equals(r.s("PrePassword"))) return fail(3, "当前支付密码错误");
        if (empty(r.s("password"))) return fail(2, "修改支付密码失败");
        a.payPassword = r.s("password");
        return done();
    }

    private Object isBinded(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        return ok("model", m("bindedAliPay", a.alipay, "bindedQQ", a.qq, "bindedWeiXin", a.weixin,
                "IsBindedWeiXin", a.weixin != null, "IsBindedAliPay", a.alipay != null, "IsBindedQQ", a.qq != null));
    }

    // ---- regions and addresses ----

    private Object regionList(Req r) {
        List<Object> l = new ArrayList<>();
        for (Node city : seed.regions) l.add(region(city, 1));
        return ok("regionData", l);
    }

    private Object schoolList(Req r) {
        List<Object> l = new ArrayList<>();
        for (Node city : seed.regions) if (city.childList != null) for (Node s : city.childList) l.add(region(s, 0));
        return ok("regionData", l);
    }

    private Object childRegions(Req r) {
        Node p = nodes.get(r.s("parentDataId") == null ? "" : r.s("parentDataId"));
        List<Node> kids = p == null ? seed.regions : p.childList == null ? Collections.<Node>emptyList() : p.childList;
        List<Object> l = new ArrayList<>();
        for (Node n : kids) l.add(region(n, 0));
        return ok("regionData", l);
    }

    /** Districts of a school, each with its buildings, each with its dorms. */
    private Object schoolDistricts(Req r) {
        Node s = node(r.s("dataId"), 1);
        List<Object> l = new ArrayList<>();
        if (s != null && s.childList != null) for (Node d : s.childList) l.add(region(d, 2));
        return ok("regionData", l);
    }

    /** The district (园区) node of the default address, or no region when there is none. */
    private Object defaultRegion(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Address ad = defaultOf(a);
        Node dorm = ad == null ? null : node(ad.dormId, 4);
        Node district = dorm != null ? dorm.parent.parent : ad == null ? null : node(ad.districtId, 2);
        return ok("regionData", district == null ? null : region(district, 0));
    }

    private Object defaultAddress(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Address ad = defaultOf(a);
        return ok("defaultAddress", ad == null ? null : addr(ad));
    }

    private Object addressList(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        List<Object> l = new ArrayList<>();
        for (Address x : addressesOf(a)) l.add(addr(x));
        return ok("addressList", l);
    }

    private Object delAddress(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Address ad = addressOf(a, r.s("id"));
        if (ad == null) return fail(2, "地址不存在");
        addresses.remove(ad);
        // A server that keeps one default moves it to another address when the default goes.
        if (ad.isDefault && !addressesOf(a).isEmpty()) makeDefault(a, addressesOf(a).get(0));
        return done();
    }

    /** dorm is a dorm id, or free text inside the district districtId. */
    private Object addAddress(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Address ad = new Address();
        Node dorm = node(r.s("dorm"), 4);
        if (dorm != null) {
            ad.dormId = dorm.dataId;
        } else {
            Node district = node(r.s("districtId"), 2);
            if (district == null) return fail(2, "区域不存在");
            ad.districtId = district.dataId;
            ad.dorm = r.s("dorm");
        }
        ad.id = String.valueOf(++seq);
        ad.accountId = a.accountId;
        ad.contactName = r.s("contactName");
        ad.contactMobile = r.s("contactMobile");
        ad.gender = r.b("gender");
        ad.isDefault = defaultOf(a) == null;
        addresses.add(ad);
        return done();
    }

    private Object editAddress(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Address ad = addressOf(a, r.s("id"));
        if (ad == null) return fail(2, "地址不存在");
        if (r.s("dormId") != null) {
            Node dorm = node(r.s("dormId"), 4);
            if (dorm == null) return fail(3, "宿舍不存在");
            ad.dormId = dorm.dataId;
            ad.districtId = null;
            ad.dorm = null;
        }
        if (r.s("contactName") != null) ad.contactName = r.s("contactName");
        if (r.s("contactMobile") != null) ad.contactMobile = r.s("contactMobile");
        if (r.s("gender") != null) ad.gender = r.b("gender");
        if (r.b("isDefault")) makeDefault(a, ad);
        return done();
    }

    /** status 1 makes the address the default one (an address's status reads 1 when it is the default). */
    private Object addressStatus(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Address ad = addressOf(a, r.s("id"));
        if (ad == null) return fail(2, "地址不存在");
        if (r.i("status", 0) == 1) makeDefault(a, ad);
        return done();
    }

    // ---- catalogue ----

    private Object allShops(Req r) {
        String district = r.s("districtId"), type = r.s("shopType");
        List<Object> l = new ArrayList<>();
        for (Shop s : shops.values()) {
            if (!s.open || (!empty(district) && !district.equals(s.districtId)) || (!empty(type) && !type.equals(s.shopType))) continue;
            Account owner = s.ownerId == null ? null : accounts.get(s.ownerId);
            l.add(m("shopId", s.shopId, "shopName", s.shopName, "shopLogo", pic(s.logo), "startTime", s.startTime,
                    "endTime", s.endTime, "ownerId", s.ownerId, "ownerName", owner == null ? null : owner.fullName));
        }
        return ok("total", l.size(), "shopList", page(l, r));
    }

    private Object shopProducts(Req r) {
        List<Object> l = new ArrayList<>();
        for (Product p : products.values()) if (p.shopId.equals(r.s("shopId")) && p.saleStatus == 1) l.add(prod(p));
        return ok("districtId", r.s("districtId"), "shopId", r.s("shopId"), "attribute", "", "shopProductList", page(l, r));
    }

    private Object banners(Req r) {
        List<Object> l = new ArrayList<>();
        for (Banner b : seed.banners) l.add(m("ImagePath", pic(b.ImagePath), "Url", b.Url, "DisplayIndex", b.DisplayIndex));
        return ok("list", l);
    }

    /** Products of one category on sale in the open shops of the district. */
    private Object typeProducts(Req r) {
        String district = r.s("districtId");
        List<Object> l = new ArrayList<>();
        for (Product p : products.values()) {
            Shop s = shops.get(p.shopId);
            if (s == null || !s.open || p.saleStatus != 1 || !p.typeId.equals(r.s("typeId"))) continue;
            if (!empty(district) && !district.equals(s.districtId)) continue;
            l.add(prod(p));
        }
        return ok("districtId", district, "shopId", "", "attribute", "", "shopProductList", page(l, r));
    }

    // ---- cart and orders ----

    private Object cartCount(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        int n = 0;
        for (CartRow c : cartOf(a)) n += c.quantity;
        return ok("shoppingcartCount", n);
    }

    /** The same product adds to its row; never beyond stock. */
    private Object addCart(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Product p = products.get(r.s("ProductId"));
        int q = r.i("Quantity", 1);
        if (p == null || p.saleStatus != 1) return fail(2, "商品已下架");
        if (q <= 0) return fail(2, "数量不正确");
        CartRow row = null;
        for (CartRow c : cartOf(a)) if (c.productId.equals(p.productId)) row = c;
        if ((row == null ? 0 : row.quantity) + q > p.stock) return fail(3, "库存不足");
        if (row == null) {
            row = new CartRow();
            row.cartId = String.valueOf(++seq);
            row.accountId = a.accountId;
            row.productId = p.productId;
            row.shopId = p.shopId;
            row.createTime = stamp(now());
            cart.add(row);
        }
        row.quantity += q;
        row.updateTime = stamp(now());
        return done();
    }

    @SuppressWarnings("unchecked")
    private Object cartList(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        List<Object> l = new ArrayList<>();
        for (CartRow c : cartOf(a)) {
            Product p = products.get(c.productId);
            Map<String, Object> x = row(c, unit(p), p.vipPrice, null, null);
            ((Map<String, Object>) x.get("Product")).put("images", firstImage(p));
            l.add(x);
        }
        return ok("shoppingcartList", l);
    }

    /** Quantity 0 removes the row. */
    private Object cartQuantity(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        CartRow row = null;
        for (CartRow c : cartOf(a)) if (c.cartId.equals(r.s("cartId"))) row = c;
        if (row == null) return fail(2, "购物车记录不存在");
        int q = r.i("Quantity", -1);
        if (q < 0) return fail(2, "数量不正确");
        if (q == 0) {
            cart.remove(row);
            return done();
        }
        if (q > products.get(row.productId).stock) return fail(3, "库存不足");
        row.quantity = q;
        row.updateTime = stamp(now());
        return done();
    }

    private Object preOrder(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        List<Object> l = new ArrayList<>();
        int total = 0;
        for (CartRow c : cartOf(a)) {
            Product p = products.get(c.productId);
            l.add(row(c, unit(p), p.vipPrice, null, null));
            total += unit(p) * c.quantity;
        }
        Address ad = defaultOf(a);
        if (ad == null && !addressesOf(a).isEmpty()) ad = addressesOf(a).get(0);
        if (ad == null && !l.isEmpty()) return fail(3, "请先设置收货地址");
        return ok("preOrder", m("shoppingCartList", l, "amoutTotal", total, "defaultAddress", ad == null ? null : addr(ad)));
    }

    private Object orderRows(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Order o = orders.get(r.s("orderId"));
        if (o == null || !o.accountId.equals(a.accountId)) return fail(2, "订单不存在");
        List<Object> l = new ArrayList<>();
        for (OrderRow x : o.rows) l.add(row(x.row, x.price, x.vipPrice, o.orderId, x.shipOrderId));
        return ok("preOrder", m("shoppingCartList", l, "amoutTotal", o.amount, "defaultAddress", addr(o.address)));
    }

    /** Orders the named cart rows (ids no longer in the cart are skipped), takes stock, empties them. */
    private Object addOrder(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        AddOrder body;
        try {
            body = GSON.fromJson(r.body, AddOrder.class);
        } catch (JsonSyntaxException e) {
            body = null;
        }
        if (body == null || body.cartIds == null) return fail(2, "购物车为空");
        if (new HashSet<>(body.cartIds).size() < body.cartIds.size()) return fail(2, "购物车记录重复");
        List<CartRow> rows = new ArrayList<>();
        for (CartRow c : cartOf(a)) if (body.cartIds.contains(c.cartId)) rows.add(c);
        if (rows.isEmpty()) return fail(2, "购物车为空");
        Address ad = empty(body.addressId) ? defaultOf(a) : addressOf(a, body.addressId);
        if (ad == null) return fail(3, "收货地址不存在");
        for (CartRow c : rows) {
            Product p = products.get(c.productId);
            if (p.saleStatus != 1) return fail(4, p.productName + " 已下架");
            if (c.quantity > p.stock) return fail(5, p.productName + " 库存不足");
        }
        Order o = new Order();
        o.orderId = newId("ORD");
        o.orderCode = fmt(now(), "yyyyMMddHHmmss") + seq;
        o.accountId = a.accountId;
        o.remark = body.remark == null ? "" : body.remark;
        o.orderType = body.orderType == null ? "0" : body.orderType;
        o.address = ad.copy();
        o.status = 1;
        o.orderDate = now();
        for (CartRow c : rows) {
            Product p = products.get(c.productId);
            p.stock -= c.quantity;
            Ship s = o.ships.get(c.shopId);
            if (s == null) {
                s = new Ship();
                s.shipOrderId = "SHP" + (++seq);
                s.shopId = c.shopId;
                s.status = 1;
                o.ships.put(c.shopId, s);
            }
            OrderRow x = new OrderRow();
            x.row = c;
            x.price = unit(p);
            x.vipPrice = p.vipPrice;
            x.shipOrderId = s.shipOrderId;
            o.rows.add(x);
            o.amount += x.price * c.quantity;
            cart.remove(c);
        }
        orders.put(o.orderId, o);
        return ok("orderId", o.orderId);
    }

    void setOrderDate(String orderId, long seconds) {
        orders.get(orderId).orderDate = seconds;
    }

    void addFirstTab(String typeName, String typePath) {
        Data.Title tab = new Data.Title();
        tab.typeId = "0";
        tab.typeName = typeName;
        tab.typePath = typePath;
        seed.tabs.add(0, tab);
    }

    /** The caller's orders dated up to the end of orderDate (yyyy-MM-dd), newest first. */
    private Object myOrders(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        long until = Long.MAX_VALUE;
        try {
            if (!empty(r.s("orderDate"))) until = new SimpleDateFormat("yyyy-MM-dd").parse(r.s("orderDate")).getTime() / 1000 + 86400;
        } catch (ParseException ignored) {
            // an unreadable date lists everything
        }
        List<Object> l = new ArrayList<>();
        for (Order o : newestFirst()) if (o.accountId.equals(a.accountId) && o.orderDate < until) l.add(buyerOrder(o));
        return ok("orderList", l);
    }

    /** The caller's own orders and, for a merchant, the orders holding its shop's rows; paged. */
    private Object leadTrades(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Account shop = merchant(r);
        List<Object> l = new ArrayList<>();
        for (Order o : newestFirst()) {
            if (o.accountId.equals(a.accountId) || (shop != null && o.ships.containsKey(shop.shopId))) l.add(buyerOrder(o));
        }
        return ok("orderList", page(l, r));
    }

    /** "2" pays an unpaid order (the app reports this itself); "4" closes it and returns the stock. */
    private Object updateOrder(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        Order o = orders.get(r.s("orderId"));
        if (o == null || !o.accountId.equals(a.accountId)) return fail(2, "订单不存在");
        String to = r.s("orderStatus");
        if (o.status != 1 || !("2".equals(to) || "4".equals(to))) return fail(3, "订单状态不允许");
        if ("2".equals(to)) {
            o.payDate = now();
        } else {
            for (OrderRow x : o.rows) products.get(x.row.productId).stock += x.row.quantity;
        }
        o.status = Integer.parseInt(to);
        for (Ship s : o.ships.values()) s.status = o.status;
        return done();
    }

    private Object orderAlipay(Req r) {
        Account a = me(r);
        Order o = orders.get(r.s("orderId"));
        if (a == null || o == null || !o.accountId.equals(a.accountId) || o.status != 1) return m("payStr", "", "status", 2);
        return m("payStr", alipay(o.orderId, o.amount, seed.alipay.get("subject")), "status", 0);
    }

    private Object orderWxPay(Req r) {
        Order o = orders.get(r.s("orderId"));
        if (o == null || o.status != 1) return m("msg", "订单不存在或已支付", "status", 2, "result", null);
        return m("msg", "", "status", 0, "result", wxParams(o.orderId, o.amount));
    }

    // ---- membership ----

    private Kind kind(String id) {
        for (Kind k : seed.memberKinds) if (k.KindId.equals(id)) return k;
        return null;
    }

    private Object memberKinds(Req r) {
        List<Object> l = new ArrayList<>();
        for (Kind k : seed.memberKinds) {
            l.add(m("KindId", k.KindId, "Description", k.Description, "Quantity", k.Quantity, "Unit", k.Unit,
                    "Price", k.Price, "DiscountValue", k.DiscountValue, "isSelect", false));
        }
        return ok("associatorList", l);
    }

    private Object buyAssociator(Req r) {
        Account a = me(r);
        if (a == null) return notLoggedIn();
        if (kind(r.s("kindId")) == null) return fail(2, "会员类型不存在");
        if (r.i("quantity", 1) < 1) return fail(3, "数量不正确");
        Purchase p = new Purchase();
        p.associatorId = newId("ASS");
        p.accountId = a.accountId;
        p.kindId = r.s("kindId");
        p.quantity = r.i("quantity", 1);
        p.payType = r.i("payType", 1);
        purchases.put(p.associatorId, p);
        return ok("associatorId", p.associatorId);
    }

    private double price(Purchase p) {
        return kind(p.kindId).Price * p.quantity;
    }

    /** payType 1 is WeChat (0 Alipay, 2 balance): a purchase made for WeChat gets no Alipay string, and the reverse. */
    private Object associatorAlipay(Req r) {
        Account a = me(r);
        Purchase p = purchases.get(r.s("associatorId"));
        if (a == null || p == null || !p.accountId.equals(a.accountId) || p.status != 0 || p.payType == 1) return m("payStr", "", "status", 2);
        return m("payStr", alipay(p.associatorId, price(p), kind(p.kindId).Description), "status", 0);
    }

    private Object associatorWxPay(Req r) {
        Purchase p = purchases.get(r.s("associatorId"));
        if (p == null || p.status != 0) return fail(2, "记录不存在");
        if (p.payType != 1) return fail(3, "支付方式不符");
        return ok("payStr", wxParams(p.associatorId, price(p)));
    }

    /** 1 = paid: membership runs from max(now, current end) for quantity x kind period; 2 = failed. */
    private Object associatorStatus(Req r) {
        Purchase p = purchases.get(r.s("associatorId"));
        if (p == null) return fail(2, "记录不存在");
        int to = r.i("status", 0);
        if (p.status != 0 || (to != 1 && to != 2)) return fail(3, "状态不允许");
        p.status = to;
        if (to == 1) {
            Account a = accounts.get(p.accountId);
            Kind k = kind(p.kindId);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(now(), a.associatorDate) * 1000);
            c.add(k.Unit == 2 ? Calendar.MONTH : k.Unit == 3 ? Calendar.YEAR : Calendar.DAY_OF_YEAR, p.quantity * k.Quantity);
            a.associatorDate = c.getTimeInMillis() / 1000;
        }
        return done();
    }

    // ---- merchants ----

    private Object shopStatus(Req r) {
        Account a = merchant(r);
        if (a == null) return notLoggedIn();
        return ok("shopStatus", shops.get(a.shopId).open);
    }

    private Object openShop(Req r) {
        Account a = merchant(r);
        if (a == null) return notLoggedIn();
        shops.get(a.shopId).open = r.b("status");
        return done();
    }

    private Object productTypeList(Req r) {
        List<ManagerType> kinds = seed.managerKinds.get(String.valueOf(r.i("kind", 0)));
        List<Object> l = new ArrayList<>();
        if (kinds != null) for (ManagerType t : kinds) l.add(m("typePath", t.typePath, "typeName", t.typeName, "typeLogo", pic(t.typeLogo), "typeId", t.typeId));
        return m("productTypeList", l, "status", 0);
    }

    /** ProuctListItem (double prices, with type) or, for cate lists, CateListItem (int prices). */
    private Map<String, Object> sellerItem(Product p, boolean cate) {
        Shop s = shops.get(p.shopId);
        Map<String, Object> x = m("accountId", s == null || s.ownerId == null ? "" : s.ownerId, "productId", p.productId,
                "imagePath", firstImage(p), "mainType", p.mainType, "secondType", p.secondType, "productName", p.productName,
                "saleStatus", p.saleStatus == 1);
        if (cate) {
            x.put("marketPrice", p.marketPrice);
            x.put("purchasePrice", p.purchasePrice);
        } else {
            x.put("marketPrice", (double) p.marketPrice);
            x.put("purchasePrice", (double) p.purchasePrice);
            x.put("type", 2);
        }
        return x;
    }

    /** Wholesale stock (shop "0") on sale in a sub-category. */
    private Object wholesale(Req r) {
        List<Object> l = new ArrayList<>();
        for (Product p : products.values()) {
            if ("0".equals(p.shopId) && p.saleStatus == 1 && p.secondType == r.i("typeId", -1)) l.add(sellerItem(p, false));
        }
        return m("prouctList", page(l, r), "status", 0);
    }

    /** The merchant's own products of a sub-category, on sale or not. */
    private Object ownProducts(Req r, boolean cate) {
        Account a = merchant(r);
        if (a == null) return m("prouctList", null, "status", 1);
        List<Object> l = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.shopId.equals(a.shopId) && p.secondType == r.i("typeId", -1)) l.add(sellerItem(p, cate));
        }
        return m("prouctList", page(l, r), "status", 0);
    }

    private Object saleStatus(Req r) {
        Account a = merchant(r);
        if (a == null) return notLoggedIn();
        Product p = products.get(r.s("productId"));
        if (p == null || !p.shopId.equals(a.shopId)) return fail(2, "商品不存在");
        p.saleStatus = r.i("status", 0) == 1 ? 1 : 0;
        return done();
    }

    private Object addProduct(Req r) {
        Account a = merchant(r);
        if (a == null) return m("prouctList", null, "status", 1);
        Product p = new Product();
        try {
            p.purchasePrice = (int) Math.round(Double.parseDouble(r.s("purchasePrice")));
            p.marketPrice = (int) Math.round(Double.parseDouble(r.s("marketPrice")));
        } catch (NumberFormatException | NullPointerException e) {
            return m("prouctList", null, "status", 2);
        }
        if (empty(r.s("productName"))) return m("prouctList", null, "status", 2);
        // The call carries no product id: a name the shop already has edits that product.
        for (Product old : products.values()) {
            if (old.shopId.equals(a.shopId) && old.productName.equals(r.s("productName"))) {
                old.purchasePrice = p.purchasePrice;
                old.marketPrice = old.vipPrice = p.marketPrice;
                old.mainType = r.i("mainType", 0);
                old.secondType = r.i("secondType", 0);
                if (!empty(r.s("imagePath"))) old.images = new ArrayList<>(Collections.singletonList(r.s("imagePath")));
                return m("prouctList", Collections.singletonList(sellerItem(old, false)), "status", 0);
            }
        }
        p.productId = "N" + (++seq);
        p.shopId = a.shopId;
        p.typeId = "0";
        p.mainType = r.i("mainType", 0);
        p.secondType = r.i("secondType", 0);
        p.productName = r.s("productName");
        p.shortDescription = p.description = p.unit = p.suppliersId = "";
        p.productCode = p.productId;
        p.addedDate = stamp(now());
        p.vipPrice = p.marketPrice;
        p.saleStatus = 1;
        p.stock = seed.newProductStock;
        if (!empty(r.s("imagePath"))) p.images.add(r.s("imagePath"));
        products.put(p.productId, p);
        return m("prouctList", Collections.singletonList(sellerItem(p, false)), "status", 0);
    }

    /** Orders holding the merchant's rows whose part has orderStatus ("2" to send, "5" done). */
    private Object shipOrders(Req r) {
        Account a = merchant(r);
        if (a == null) return notLoggedIn();
        int status = r.i("orderStatus", 2);
        List<Object> l = new ArrayList<>();
        for (Order o : newestFirst()) {
            Ship s = o.ships.get(a.shopId);
            if (s != null && s.status == status) l.add(merchantOrder(o, s));
        }
        return ok("orderList", l);
    }

    /** A paid part moves to "5"; when every part is done the order is done. */
    private Object ship(Order o, Ship s, String to) {
        if (s == null) return fail(2, "订单不存在");
        if (s.status != 2 || !"5".equals(to)) return fail(3, "订单状态不允许");
        s.status = 5;
        boolean all = true;
        for (Ship x : o.ships.values()) all &= x.status == 5;
        if (all) o.status = 5;
        return done();
    }

    private Object shipByShipId(Req r) {
        Account a = merchant(r);
        if (a == null) return notLoggedIn();
        for (Order o : orders.values()) {
            Ship s = o.ships.get(a.shopId);
            if (s != null && s.shipOrderId.equals(r.s("shippingOrderId"))) return ship(o, s, r.s("orderStatus"));
        }
        return fail(2, "订单不存在");
    }

    private Object shipByOrderId(Req r) {
        Account a = merchant(r);
        if (a == null) return notLoggedIn();
        Order o = orders.get(r.s("orderId"));
        return o == null ? fail(2, "订单不存在") : ship(o, o.ships.get(a.shopId), r.s("orderStatus"));
    }

    /** have = seed income + paid and done parts; active = paid, not yet done; apply = cash asked for. */
    private double[] money(Account a) {
        double active = 0, have = a.income, apply = 0;
        for (Order o : orders.values()) {
            Ship s = o.ships.get(a.shopId);
            if (s != null && (s.status == 2 || s.status == 5)) have += shipAmount(o, a.shopId);
            if (s != null && s.status == 2) active += shipAmount(o, a.shopId);
        }
        for (CashApply c : cashApplies) if (c.accountId.equals(a.accountId)) apply += c.money;
        return new double[]{have, active, apply, a.used};
    }

    private Object finance(Req r) {
        Account a = merchant(r);
        if (a == null) return notLoggedIn();
        double[] x = money(a);
        return ok("finance", m("accountId", a.accountId, "activeAmount", x[1], "applyAmount", x[2], "haveAmount", x[0], "useAmount", x[3]));
    }

    private Object addCash(Req r) {
        Account a = merchant(r);
        if (a == null) return notLoggedIn();
        double money;
        try {
            money = Double.parseDouble(r.s("money"));
        } catch (NumberFormatException | NullPointerException e) {
            return fail(3, "金额不正确");
        }
        double[] x = money(a);
        if (empty(r.s("alipay")) || money <= 0) return fail(3, "金额不正确");
        if (money > x[0] - x[3] - x[1] - x[2] + 1e-9) return fail(2, "余额不足");
        CashApply c = new CashApply();
        c.accountId = a.accountId;
        c.alipay = r.s("alipay");
        c.money = money;
        c.date = now();
        cashApplies.add(c);
        return done();
    }

    // ---- WeChat sign-in and pay stand-ins, update feed ----

    /** Any non-empty code is accepted once and stands for the openid "wx-" + code. */
    private Object wxAccessToken(Req r) {
        String code = r.s("code");
        // Only code is read here; WeChat's endpoint also takes the app's appid and secret, and it
        // only redeems codes it issued to that app within a short time.
        if (empty(code) || !wxCodes.add(code)) return m("errcode", 40029, "errmsg", "invalid code");
        String openid = "wx-" + code, t = "wxat" + UUID.randomUUID().toString().replace("-", "");
        wxTokens.put(t, openid);
        // expires_in goes out as the string "7200" here, where WeChat sends a number.
        return m("access_token", t, "expires_in", "7200", "refresh_token", "wxrt" + UUID.randomUUID().toString().replace("-", ""),
                "openid", openid, "scope", "snsapi_userinfo", "unionid", "un-" + openid, "errcode", 0, "errmsg", "ok");
    }

    private Object wxUserInfo(Req r) {
        String openid = wxTokens.get(r.s("access_token") == null ? "" : r.s("access_token"));
        if (openid == null || !openid.equals(r.s("openid"))) return m("errcode", 40001, "errmsg", "invalid access_token");
        // The profile is made up from the openid: code "abc" gives openid "wx-abc" and nickname
        // 微信用户abc, sex is always 1 and the avatar is the server's wx-avatar image. WeChat instead
        // returns the signed-in user's own nickname, sex and avatar.
        return m("openid", openid, "nickname", "微信用户" + openid.substring(3), "sex", 1, "headimgurl", pic("wx-avatar"), "errcode", 0);
    }

    /** Hands out a prepay_id for an unpaid order or membership purchase; nothing is ever paid here. */
    private Object unifiedOrder(Req r) {
        Map<String, String> in = new HashMap<>();
        Matcher mt = XML_TAG.matcher(r.body);
        while (mt.find()) in.put(mt.group(1), mt.group(2));
        String no = in.get("out_trade_no");
        Order o = no == null ? null : orders.get(no);
        Purchase p = no == null ? null : purchases.get(no);
        Map<String, String> out = new TreeMap<>();
        // Only out_trade_no decides the answer here; the request's sign, appid, mch_id and
        // total_fee are never checked, while WeChat Pay refuses a request whose signature does not
        // verify with the merchant key.
        if ((o == null || o.status != 1) && (p == null || p.status != 0)) {
            out.put("return_code", "FAIL");
            out.put("return_msg", "ORDERNOTEXIST");
        } else {
            String prepay = newId("wx");
            prepays.put(prepay, no);
            out.put("return_code", "SUCCESS");
            out.put("return_msg", "OK");
            out.put("appid", in.get("appid"));
            out.put("mch_id", in.get("mch_id"));
            out.put("nonce_str", nonce());
            out.put("prepay_id", prepay);
            out.put("result_code", "SUCCESS");
            out.put("trade_type", in.getOrDefault("trade_type", "APP"));
            out.put("sign", wxSign(out));
        }
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : out.entrySet()) {
            sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        }
        return new Raw("text/xml; charset=utf-8", sb.append("</xml>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object update(String which) {
        Update u = seed.updates.get(which);
        return m("versionCode", u.versionCode, "versionName", u.versionName,
                "url", u.url.startsWith("http") ? u.url : base + u.url, "updateMessage", u.updateMessage);
    }
}
