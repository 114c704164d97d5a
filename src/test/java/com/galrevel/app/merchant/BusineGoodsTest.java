/*
 * Tests the goods tab of the busine merchant's ManagerMainActivity. Each row shows prices and an
 * on/off-sale button, and taking goods off sale updates the server. New goods are added through
 * AddGoodsActivity with type 2 and edited with type 1. Scrolling to the end loads the next page.
 * The goods helper waits until both kind buttons are shown, product reads a merchant list back
 * from the server, and products collects the list's ids and fails on duplicates.
 */
package com.galrevel.app.merchant;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.galrevel.R;
import com.galrevel.app.manager.AddGoodsActivity;
import com.galrevel.app.manager.ManagerMainActivity;
import com.galrevel.app.model.manager.ProuctListItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** M9: a busine merchant manages its goods from its leading tab. */
public class BusineGoodsTest extends MerchantTestSupport {

    @Test
    public void goodsGoOffSaleFromTheList() {
        View goods = goods(start(BUSINE));
        View row = row(goods, 0);
        assertEquals("鸡腿饭", text(row, R.id.tvTitle));
        assertEquals("进价 ¥8.0", text(row, R.id.tvInPrice));
        assertEquals("售价 ¥14.0", text(row, R.id.tvOutPrice));
        assertEquals("下架", text(row, R.id.btUp));

        // While the goods are on sale the button reads 下架, so this click takes them off sale.
        row.findViewById(R.id.btUp).performClick();
        awaitToast("下架成功");
        // row is fetched again because the list rebinds after the change and the old row view may
        // no longer show the current state.
        await(() -> "上架".equals(text(row(goods, 0), R.id.btUp)));
        // Product 20011 of sub-type 21 is now off sale on the server.
        assertEquals(false, product("SellerProduct/GetSellerMarketProduct", 21, "20011").get("saleStatus").getAsBoolean());
    }

    @Test
    public void goodsAreAddedAndEdited() {
        ManagerMainActivity main = start(BUSINE);
        View goods = goods(main);
        goods.findViewById(R.id.tvAdd).performClick();
        Intent add = awaitStarted(main, AddGoodsActivity.class);
        // The add button starts the form with type 2; the edit button uses type 1.
        assertEquals(2, add.getIntExtra("type", 0));
        fill(launch(AddGoodsActivity.class, add), "香菇滑鸡饭", "16");
        awaitToast("提交成功");
        // A null id takes the last entry of the list, which this test expects to be the product
        // just added.
        assertEquals(16.0, product("SellerProduct/GetSellerMarketProduct", 21, null).get("marketPrice").getAsDouble(), 0.001);

        // Switches the tab to the supermarket kind, whose first row is then edited.
        goods.findViewById(R.id.btMarket).performClick();
        await(() -> "可口可乐 330ml".equals(text(row(goods, 0), R.id.tvTitle)));
        row(goods, 0).findViewById(R.id.btEdit).performClick();
        Intent edit = awaitStarted(main, AddGoodsActivity.class);
        assertEquals(1, edit.getIntExtra("type", 0));
        // A null name leaves the loaded name and purchase price untouched, so only the market
        // price changes.
        fill(launch(AddGoodsActivity.class, edit), null, "4");
        // The edit reaches the server asynchronously, so the food-shop list for sub-type 11 is
        // polled until the price reads 4.
        await(() -> product("SellerProduct/GetSellerFoodShopProductList", 11, "20012").get("marketPrice").getAsDouble() == 4.0);
    }

    @Test
    public void loadMoreAppendsTheNextPage() {
        String owner = login(BUSINE, PASSWORD);
        // Adds 20 products on the server before the screen opens. With the seed product that makes
        // 21, one more than the page size of 20.
        for (int i = 0; i < 20; i++) {
            post("SellerProduct/AddProduct", "access_token=" + owner + "&mainType=2&secondType=21&productName=盒饭" + i
                    + "&imagePath=&purchasePrice=5&marketPrice=10");
        }
        View goods = goods(start(BUSINE));
        // Waits for the first row to be bound, so the list has loaded before it is measured.
        row(goods, 0);
        RecyclerView list = goods.findViewById(com.leo.baseui.R.id.mutiRecyclerView);
        await(() -> products(list).size() == 20);
        // Scrolling to the last item triggers loading the next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> {
            // Each poll lets queued work run for a while, so the next page can arrive.
            settle(100);
            return products(list).size() > 20;
        });
        // A further pause lets any second, duplicate load arrive before the final count.
        settle(500);
        // The first page of 20 plus the one product on page two.
        assertEquals(21, products(list).size());
    }

    /** The goods tab, once its two kinds are shown. */
    private static View goods(ManagerMainActivity main) {
        View goods = tab(main, 0).getView();
        await(() -> "外卖".equals(text(goods, R.id.btTake)) && "超市".equals(text(goods, R.id.btMarket)));
        return goods;
    }

    private static void fill(AddGoodsActivity screen, String name, String price) {
        Spinner types = screen.findViewById(R.id.spType);
        // The type spinner fills from the server; the form is only typed into once it holds both
        // kinds.
        await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        if (name != null) {
            type(screen, R.id.etName, name);
            // New goods always get purchase price 9; only the market price comes from the caller.
            type(screen, R.id.etPurchasePrice, "9");
        }
        type(screen, R.id.etMarketPrice, price);
        click(screen, R.id.btConfirm);
    }

    /** The product ids the list holds (each shown once). */
    private static Set<String> products(RecyclerView list) {
        // The set is compared with the row count, so a product shown twice, for example from a
        // page appended twice, fails the test.
        Set<String> ids = new HashSet<>();
        int rows = 0;
        for (Object item : ((ListAdapter2) list.getAdapter()).getItems()) {
            // Items that are not products are skipped.
            if (item instanceof ProuctListItem) {
                ids.add(((ProuctListItem) item).getProductId());
                rows++;
            }
        }
        assertEquals(rows, ids.size());
        return ids;
    }

    /** A product of the merchant's list of that sub-type, by id, or the newest when id is null. */
    private JsonObject product(String path, int typeId, String productId) {
        JsonObject found = null;
        // Only the first page of 20 is read, so the product looked for must be among those.
        for (JsonElement item : post(path, "access_token=" + token + "&typeId=" + typeId + "&pageIndex=1&pageSize=20")
                .getAsJsonArray("prouctList")) {
            // The loop keeps the last match, which for a null id is the last entry listed.
            if (productId == null || productId.equals(item.getAsJsonObject().get("productId").getAsString())) {
                found = item.getAsJsonObject();
            }
        }
        // Fails the test when the id, or any product at all for a null id, is missing.
        if (found == null) throw new AssertionError(productId + " not listed");
        return found;
    }
}
