/*
 * Checks the banners of the home and 商圈 tabs: that their pictures load, that the home banner turns
 * by itself, and that a tap opens the right screen. page finds the page in view by matching a
 * child's left edge with the pager's scroll offset. homeBanner waits until the home pager exists
 * and its adapter holds three pages. Time is moved forward with later, and the started screen is
 * then run with launch.
 */
package com.galrevel.app.shop;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galrevel.R;
import com.galrevel.app.main.CouponActivity;
import com.galrevel.app.main.FragmentMarket;
import com.galrevel.app.main.MemberActivity;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.order.FragmentMain;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The banners of the home and 商圈 tabs: their pictures, turning by themselves, and a tap that opens a screen. */
public class BannerTest extends ShopTestSupport {

    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        // ViewPager lays its pages out side by side and scrolls between them, so the page in view
        // is the child whose left edge equals scrollX.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // No child lines up while the pager is between pages.
        return null;
    }

    /** The home tab's banner, once its three pages are there. */
    private static ViewPager homeBanner(FragmentMain home) {
        // The pager is added to the fragment's root after the fragment starts, so it is first
        // awaited to exist and then to have an adapter with 3 pages.
        await(() -> home.mRootView.findViewById(R.id.viewpager) != null);
        ViewPager pager = home.mRootView.findViewById(R.id.viewpager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        return pager;
    }

    @Test
    public void homeBannerTurnsByItselfAndOpensTheCoupons() {
        NewMainActivity main = openMain();
        FragmentMain home = (FragmentMain) main.getSupportFragmentManager().findFragmentByTag("首页");
        ViewPager pager = homeBanner(home);
        // The first picture must be loaded before timing starts, so the turn is measured from a
        // shown banner.
        await(() -> ((ImageView) page(pager)).getDrawable() != null);
        assertEquals(0, pager.getCurrentItem());
        // Moving time 3000 ms forward is expected to turn the banner exactly once, from item 0 to
        // item 1.
        later(3000);
        assertEquals(1, pager.getCurrentItem());

        // Each bind hands the adapter the whole list again; the pages stay three.
        home.getAdapter().notifyDataSetChanged();
        // The short wait lets the rebind run. A count still at 3 shows the list was replaced, not
        // appended to.
        later(100);
        assertEquals(3, pager.getAdapter().getCount());

        // Jumping without animation puts page 0 at scrollX at once, so page() finds it after the
        // short wait.
        pager.setCurrentItem(0, false);
        later(100);
        assertTrue(page(pager).performClick());
        CouponActivity coupons = launch(CouponActivity.class, awaitStarted(main, CouponActivity.class));
        assertTrue(find(root(coupons), "购物优惠券") != null);
    }

    @Test
    public void aSidewaysDragOverTheHomeBannerIsNotTakenForAPull() {
        NewMainActivity main = openMain();
        FragmentMain home = (FragmentMain) main.getSupportFragmentManager().findFragmentByTag("首页");
        ViewPager pager = homeBanner(home);
        PtrFrameLayout refresh = home.mRootView.findViewById(com.leo.baseui.R.id.clMulti_main_ptr_frame);
        int[] at = new int[2];
        pager.getLocationInWindow(at);                    // the refresh frame lies below the area bar
        // The point is the pager's horizontal centre and 2 px below its top edge, in window
        // coordinates, since the event goes in through the activity.
        float x = at[0] + pager.getWidth() / 2f, y = at[1] + 2;
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // more sideways than down, and too short for the frame's own sideways check
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 10, y + 6, 0));
        // A content top still at 0 means the refresh frame did not move the list as for a pull.
        assertEquals(0, refresh.getContentView().getTop());
    }

    @Test
    public void marketBannerOpensTheMembership() {
        NewMainActivity main = openMain();
        // Tab 1 holds FragmentMarket.
        FragmentMarket market = (FragmentMarket) tab(main, 1);
        await(() -> market.viewPager.getAdapter() != null && market.viewPager.getAdapter().getCount() == 3);
        // Page index 1 is the banner that leads to the membership screen.
        market.viewPager.setCurrentItem(1, false);
        later(100);
        await(() -> ((ImageView) page(market.viewPager)).getDrawable() != null);
        assertTrue(page(market.viewPager).performClick());
        MemberActivity member = launch(MemberActivity.class, awaitStarted(main, MemberActivity.class));
        assertTrue(find(root(member), "购物会员") != null);
    }
}
