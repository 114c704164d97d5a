/*
 * Tests buying memberships and viewing coupons. openMembership reaches NewMemberActivity from the
 * more tab's first grid cell and waits for its three plans. tapMoreBanner taps a banner page that
 * opens MemberActivity or CouponActivity. Alipay purchases rely on ShadowPaidPayTask being
 * configured. WeChat purchases read the request sent to WeChat and answer it with a PayResp.
 * Success is checked on PayResultActivity, and assertMemberUntil then compares the server's
 * membership end date with the expected number of months from now.
 */
package com.galrevel.app.mine;

import com.galrevel.app.ShadowPaidPayTask;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.galrevel.R;
import com.galrevel.app.main.CouponActivity;
import com.galrevel.app.main.MemberActivity;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.order.PayResultActivity;
import com.galrevel.app.more.ui.NewMemberActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import cn.sybemex.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * V1–V3 (buy a membership in NewMemberActivity's FragmentVip), the same through MemberActivity,
 * and Q1 (coupons, in NewMemberActivity's tab and in CouponActivity, which the banner opens).
 */
public class MemberTest extends MineTestSupport {

    /** The 更多 tab's 会员中心 cell, then the plans it shows. */
    private NewMemberActivity openMembership(NewMainActivity main) {
        RecyclerView grid = tab(main, 2).getView().findViewById(R.id.mutiRecyclerView);
        // The grid is ready once it has four cells, and the first cell opens the membership
        // screen.
        await(() -> grid.getChildCount() == 4);
        assertTrue(MoreTest.cells(grid).get(0).performClick());
        NewMemberActivity member = launch(NewMemberActivity.class, awaitStarted(main, NewMemberActivity.class));
        RecyclerView plans = member.findViewById(R.id.recyclerContent);
        // Waits for all three plans to be laid out.
        await(() -> plans.getChildCount() == 3);
        return member;
    }

    /** The 更多 tab's banner page that opens a screen through WebHelper.handleSchema. */
    private static void tapMoreBanner(NewMainActivity main, int page) {
        View more = tab(main, 2).getView();
        await(() -> more.findViewById(R.id.viewpager) != null);
        ViewPager pager = more.findViewById(R.id.viewpager);
        await(() -> pager.getAdapter().getCount() == 3);
        // Jumps to the page without animation, then waits for layout so the child positions are
        // final.
        pager.setCurrentItem(page, false);
        await(() -> !pager.isLayoutRequested());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The visible page is the child whose left edge equals the pager's scroll offset, and
            // only that child is clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) assertTrue(pager.getChildAt(i).performClick());
        }
    }

    /** Epoch seconds, months from now. */
    private static long monthsFromNow(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        // Dividing by 1000 turns Calendar's milliseconds into the epoch seconds the server
        // reports.
        return c.getTimeInMillis() / 1000;
    }

    private void assertMemberUntil(long seconds) {
        await(() -> accountInfo(BUYER, PASSWORD).get("IsAssociator").getAsBoolean());
        // The end date may differ by up to 60 seconds, which covers the time between the purchase
        // and this calculation.
        assertEquals(seconds, accountInfo(BUYER, PASSWORD).get("AssociatorDate").getAsLong(), 60);
    }

    @Test
    @Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void buyTheChosenPlanWithAlipay() {
        NewMemberActivity member = openMembership(signIn(BUYER, PASSWORD));
        View root = member.getWindow().getDecorView();
        assertTrue(shows(root, "1个月会员") && shows(root, "3个月会员") && shows(root, "1年会员"));
        assertEquals("¥10.0", text(root, R.id.tvPrice));
        // Alipay is preselected and the first plan costs 10.0. Tapping the second plan changes the
        // price to 25.0 and the membership to three months.
        assertTrue(((CheckBox) member.findViewById(R.id.cbAli)).isChecked());

        RecyclerView plans = member.findViewById(R.id.recyclerContent);
        assertTrue(plans.getChildAt(1).performClick());
        assertEquals("¥25.0", text(root, R.id.tvPrice));
        click(member, R.id.tvPay);

        PayResultActivity result = launch(PayResultActivity.class, awaitStarted(member, PayResultActivity.class));
        assertEquals("支付成功", text(result.getWindow().getDecorView(), R.id.tvPayResult));
        assertMemberUntil(monthsFromNow(3));
    }

    @Test
    public void anUnpaidAlipayPaymentLeavesNoMembership() {
        NewMemberActivity member = openMembership(signIn(BUYER, PASSWORD));
        click(member, R.id.tvPay);
        PayResultActivity result = launch(PayResultActivity.class, awaitStarted(member, PayResultActivity.class));
        // This test has no ShadowPaidPayTask configured, and the same Alipay path ends in the
        // failure result with no membership.
        assertEquals("支付失败", text(result.getWindow().getDecorView(), R.id.tvPayResult));
        assertFalse(accountInfo(BUYER, PASSWORD).get("IsAssociator").getAsBoolean());
    }

    @Test
    public void buyWithWeChat() throws Exception {
        installWeChat();
        NewMemberActivity member = openMembership(signIn(BUYER, PASSWORD));
        click(member, R.id.rlWechat);
        assertFalse(((CheckBox) member.findViewById(R.id.cbAli)).isChecked());
        click(member, R.id.tvPay);

        // WeChat gets a signed PayReq for the purchase, with a prepay id from WeChat's pay service.
        Bundle toWeChat = weChatReceives();
        PayReq req = new PayReq();
        req.fromBundle(toWeChat);
        assertTrue(req.prepayId.startsWith("wx"));
        assertTrue(req.extData.startsWith("ASS"));

        // The answer carries the request's prepay id and extData back to the entry activity.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        WXPayEntryActivity entry = weChatAnswers(WXPayEntryActivity.class, resp);
        PayResultActivity result = launch(PayResultActivity.class, awaitStarted(entry, PayResultActivity.class));
        assertEquals("支付成功", text(result.getWindow().getDecorView(), R.id.tvPayResult));
        // The plan is left at the first one, so the membership lasts one month.
        assertMemberUntil(monthsFromNow(1));
    }

    @Test
    @Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void memberActivityFromTheBannerBuysTheChosenPlanAndCount() {
        NewMainActivity main = signIn(BUYER, PASSWORD);
        tapMoreBanner(main, 1);
        MemberActivity member = launch(MemberActivity.class, awaitStarted(main, MemberActivity.class));
        RadioGroup plans = member.findViewById(R.id.rgGroup);
        await(() -> plans.getChildCount() == 3);
        // RadioGroup.check selects by view id, so this picks the plan button whose id is 1.
        plans.check(1);                                   // 3个月会员
        // 99999 is more than the stock, so the count goes back to one and the toast appears. One
        // tap on add then makes two three-month plans, which gives six months.
        typeCount(member.getWindow().getDecorView(), "99999");
        awaitToast("超出最大库存");                          // turned back to one in the dialog
        click(member, R.id.tv_add);                       // two of them
        click(member, R.id.btConfirm);
        PayResultActivity result = launch(PayResultActivity.class, awaitStarted(member, PayResultActivity.class));
        assertEquals("支付成功", text(result.getWindow().getDecorView(), R.id.tvPayResult));
        assertMemberUntil(monthsFromNow(6));
    }

    @Test
    public void couponsShowInTheMembershipTabAndFromTheBanner() {
        NewMainActivity main = signIn(BUYER, PASSWORD);
        NewMemberActivity member = openMembership(main);
        ((TabLayout) member.findViewById(R.id.tab)).getTabAt(1).select();
        member.getSupportFragmentManager().executePendingTransactions();
        View tab = member.getSupportFragmentManager().findFragmentByTag("代金券").getView();
        await(() -> shows(tab, "3个月优惠券"));
        assertTrue(shows(tab, "1个月优惠券") && shows(tab, "有效期2月") && shows(tab, "¥30.0"));

        // Banner page 0 opens CouponActivity, while page 1 opened MemberActivity in the earlier
        // test.
        tapMoreBanner(main, 0);
        CouponActivity coupons = launch(CouponActivity.class, awaitStarted(main, CouponActivity.class));
        View root = coupons.getWindow().getDecorView();
        assertTrue(shows(root, "购物优惠券"));
        await(() -> shows(root, "2个月优惠券"));
    }
}
