/*
 * Tests the catering merchant's choose tab, where catalogue items are switched on sale. The kind
 * tabs load from the server. Flipping a row's switch updates the server, and the change is checked
 * in the server's list. When the server refuses, because the saved token is no longer valid, a
 * failure toast appears and the switch goes back off.
 */
package com.galrevel.app.merchant;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.galrevel.R;
import com.galrevel.app.manager.ManagerMainActivity;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.JsonElement;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** M4: a catering merchant chooses which catalogue items it sells. */
public class CateTest extends MerchantTestSupport {

    @Test
    public void switchPutsAnItemOnSale() {
        ManagerMainActivity main = start(CATE);
        View choose = tab(main, 0).getView();
        TabLayout kinds = choose.findViewById(R.id.tab);
        // The kind tabs load asynchronously, so the test waits until both are there.
        await(() -> kinds.getTabCount() == 2);
        assertEquals("主食", kinds.getTabAt(0).getText());

        // The third row is 卤肉饭, which starts off sale.
        View row = row(choose, 2);
        assertEquals("卤肉饭", text(row, R.id.tvTitle));
        SwitchCompat onSale = row.findViewById(R.id.switchView);
        assertFalse(onSale.isChecked());
        onSale.performClick();
        awaitToast("操作成功");
        RecyclerView list = choose.findViewById(com.leo.baseui.R.id.mutiRecyclerView);
        // Forces a rebind, so the checked state shown comes from the adapter's data and not only
        // from the clicked view.
        list.getAdapter().notifyDataSetChanged();
        assertTrue(((SwitchCompat) row(choose, 2).findViewById(R.id.switchView)).isChecked());

        // Product 20005 of sub-type 21 must be on sale on the server too.
        for (JsonElement item : post("SellerProduct/GetFoodShopProductList", "access_token=" + token
                + "&typeId=21&pageIndex=1&pageSize=20").getAsJsonArray("prouctList")) {
            if ("20005".equals(item.getAsJsonObject().get("productId").getAsString())) {
                assertEquals(true, item.getAsJsonObject().get("saleStatus").getAsBoolean());
                return;
            }
        }
        throw new AssertionError("20005 not listed");
    }

    @Test
    public void aSwitchTheServerRefusesSaysSo() {
        ManagerMainActivity main = start(CATE);
        View choose = tab(main, 0).getView();
        View row = row(choose, 2);
        // Replaces the saved token with one the server rejects, so the switch request fails.
        UserPrefManager.saveToken("expired", main);

        row.findViewById(R.id.switchView).performClick();
        awaitToast("设置失败");
        // After the refusal the switch returns to unchecked.
        await(() -> !((SwitchCompat) row(choose, 2).findViewById(R.id.switchView)).isChecked());
    }
}
