/*
 * Stand-in for the app's backend server, which cannot be had: the records it keeps in memory and
 * the loader of its seed data (/backend/seed.json on the class path). Each load gives fresh records.
 */
package stub.backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {

    /** Region node. Levels: 0 city, 1 school, 2 district (园区), 3 building (楼栋), 4 dorm. */
    static class Node {
        String dataId, dataName;
        List<Node> childList;
        transient Node parent;
        transient int level;
    }

    /** userType is the role: 0 buyer, 1 busine, 2 cate, 3 market. Image fields hold names or URLs. */
    static class Account {
        String accountId, mobile, password, payPassword, fullName = "", avatar = "", weixin, qq, alipay, shopId;
        String createTime, updateTime;
        boolean gender;
        int userType, profileUserType;
        long associatorDate;
        double income, used;
    }

    /** A dorm node id, or free text in dorm with a district node id. */
    static class Address {
        String id, accountId, contactName, contactMobile, dormId, districtId, dorm;
        boolean gender, isDefault;
        int status;

        Address copy() {
            Address a = new Address();
            a.id = id; a.accountId = accountId; a.contactName = contactName; a.contactMobile = contactMobile;
            a.dormId = dormId; a.districtId = districtId; a.dorm = dorm; a.gender = gender; a.isDefault = isDefault;
            a.status = status;
            return a;
        }
    }

    static class Shop {
        String shopId, shopName, logo, ownerId, startTime, endTime, districtId, shopType;
        boolean open;
    }

    /** shopId "0" is the platform's wholesale stock; whole-yuan prices. */
    static class Product {
        String productId, shopId, typeId, productName, shortDescription, description, unit, productCode, suppliersId, addedDate;
        int brandId, mainType, secondType, marketPrice, vipPrice, purchasePrice, saleStatus, stock;
        List<String> images = new ArrayList<>();
    }

    static class Title {
        String typeId, typeName, typeLogo, typePath = "";
    }

    static class Kind {
        String KindId, Description;
        int Quantity, Unit;
        float Price;
        double DiscountValue;
    }

    static class ManagerType {
        int typeId;
        String typeName, typeLogo, typePath = "";
    }

    static class Banner {
        String ImagePath, Url;
        int DisplayIndex;
    }

    static class Brand {
        int brandId;
        String brandName, description;
    }

    static class Attribute {
        String attributeId, attributeName;
    }

    static class CartRow {
        String cartId, accountId, productId, shopId, createTime, updateTime;
        int quantity;
    }

    /** A cart row as ordered, with the unit prices of that moment. */
    static class OrderRow {
        CartRow row;
        int price, vipPrice;
        String shipOrderId;
    }

    /** One per shop in an order; status follows the order until the shop ships it. */
    static class Ship {
        String shipOrderId, shopId;
        int status;
    }

    static class Order {
        String orderId, orderCode, accountId, remark, orderType;
        Address address;
        List<OrderRow> rows = new ArrayList<>();
        Map<String, Ship> ships = new LinkedHashMap<>();
        int amount, status;
        long orderDate, payDate;
    }

    /** A membership purchase; status 0 pending, 1 paid, 2 failed. */
    static class Purchase {
        String associatorId, accountId, kindId;
        int quantity, payType, status;
    }

    static class Update {
        int versionCode;
        String versionName, url, updateMessage;
    }

    static class CashApply {
        String accountId, alipay;
        double money;
        long date;
    }

    /** Request body of Order/AddMyOrder. */
    static class AddOrder {
        List<String> cartIds;
        String remark, addressId, orderType;
    }

    static class Seed {
        List<Node> regions;
        List<Title> tabs, marketHeads;
        List<Attribute> attributes;
        List<Banner> banners;
        List<Brand> brands;
        Map<String, List<ManagerType>> managerKinds;
        Map<String, String> productTypes;
        List<Shop> shops;
        List<Product> products;
        List<Account> accounts;
        List<Address> addresses;
        List<Kind> memberKinds, couponKinds;
        Map<String, String> wechat, alipay;
        Map<String, Update> updates;
        int newProductStock;
    }

    static Seed load() {
        try (Reader in = new InputStreamReader(Data.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /backend/seed.json", e);
        }
    }

    private Data() {
    }
}
