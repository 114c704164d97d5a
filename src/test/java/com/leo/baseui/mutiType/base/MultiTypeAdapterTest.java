/*
 * Robolectric tests of the adapter base behind CouponAdapter. An item's view type is the index its
 * class was registered under, and that class's provider creates and binds the holder. Registering
 * the same class again swaps the provider at the same index. An item of an unregistered class has
 * no view type at all.
 */
package com.leo.baseui.mutiType.base;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.member.adapter.CouponAdapter;
import com.galrevel.app.main.model.member.CouponModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    @Test
    public void routesEachItemToTheProviderRegisteredForItsClass() {
        CouponAdapter adapter = new CouponAdapter();
        // With setHasFoot(false) set before the items, position 0 is the coupon itself.
        adapter.setHasFoot(false);
        CouponModel.CouponsListBean coupon = new CouponModel.CouponsListBean();
        coupon.Description = "1个月优惠券";
        Items items = new Items();
        items.add(coupon);
        adapter.setItems(items);

        int type = adapter.getItemViewType(0);
        assertEquals(adapter.indexOf(CouponModel.CouponsListBean.class), type);
        // A plain FrameLayout is enough as the parent; binding then writes the coupon's
        // Description into tvTitle.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), type);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("1个月优惠券", ((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void registeringAClassAgainReplacesItsProvider() {
        CouponAdapter adapter = new CouponAdapter();
        int type = adapter.indexOf(CouponModel.CouponsListBean.class);
        ItemViewProvider replacement = new com.galrevel.app.main.member.provider.CouponProvider();
        // The new provider must take the old index and be given this adapter.
        adapter.register(CouponModel.CouponsListBean.class, replacement);

        assertEquals(type, adapter.indexOf(CouponModel.CouponsListBean.class));
        assertSame(replacement, adapter.delegate.getProviderByClass(CouponModel.CouponsListBean.class));
        assertSame(adapter, replacement.adapter);
    }

    @Test(expected = ProviderNotFoundException.class)
    public void anUnregisteredClassHasNoViewType() {
        CouponAdapter adapter = new CouponAdapter();
        adapter.setHasFoot(false);
        Items items = new Items();
        // A String was never registered, so asking its view type throws ProviderNotFoundException.
        items.add("not registered");
        adapter.setItems(items);
        adapter.getItemViewType(0);
    }
}
