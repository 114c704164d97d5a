/*
 * Checks the merchant's personal-centre tab (index 2) and balance withdrawal against the test
 * server. The first tests read the balance and the shop open/closed switch, then follow each row
 * to its screen and sign out from settings. The withdrawal tests open WithDrawActivity's amount
 * dialog through openDialog, fill and confirm it with submit, and read the server's finance record
 * through finance to see what was applied for. openDialog first waits for the 50.00 balance, so
 * every withdrawal starts from that known amount.
 */
package com.galrevel.app.merchant;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galrevel.R;
import com.galrevel.app.main.login.LoginActivity;
import com.galrevel.app.manager.ApplyActivity;
import com.galrevel.app.manager.ManagerMainActivity;
import com.galrevel.app.manager.WithDrawActivity;
import com.galrevel.app.user.AccountSetActivity;
import com.galrevel.app.user.SettingActivity;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** M7 and M8: the personal centre and withdrawing the balance. */
public class MerchantMineTest extends MerchantTestSupport {

    @Test
    public void mineShowsTheBalanceAndSwitchesTheShop() {
        ManagerMainActivity main = start(MARKET);
        View mine = tab(main, 2).getView();
        // The balance shows two decimals, while the frozen amount appears as a plain double
        // string.
        await(() -> "50.00".equals(text(mine, R.id.tvMoney)));
        assertEquals("0.0", text(mine, R.id.tvFreezeMoney));
        RadioButton open = mine.findViewById(R.id.btOn);
        // btOn becomes checked once the shop status has loaded. settle then lets later posts run,
        // and no toast may come from that load alone.
        await(open::isChecked);
        settle(300);
        assertNull(ShadowToast.getTextOfLatestToast());

        mine.findViewById(R.id.btOff).performClick();
        awaitToast("切换成功");
        // The server's own shop status must now be false, which shows the switch reached the
        // server and not just the radio buttons.
        assertFalse(post("SellerShop/GetShopStatus", "access_token=" + token).get("shopStatus").getAsBoolean());
    }

    @Test
    public void mineRowsOpenTheirScreensAndSettingsSignsOut() {
        // A BUSINE merchant is used here, and its personal centre hides llTitle.
        ManagerMainActivity main = start(BUSINE);
        View mine = tab(main, 2).getView();
        assertEquals(View.GONE, mine.findViewById(R.id.llTitle).getVisibility());
        mine.findViewById(R.id.rlBalance).performClick();
        awaitStarted(main, WithDrawActivity.class);
        mine.findViewById(R.id.rlAccountSet).performClick();
        awaitStarted(main, AccountSetActivity.class);
        mine.findViewById(R.id.rlApply).performClick();
        awaitStarted(main, ApplyActivity.class);
        mine.findViewById(R.id.rlSet).performClick();
        // Only the settings screen is launched, because signing out needs its button. For the
        // other rows it is enough that their activity was started.
        SettingActivity setting = launch(SettingActivity.class, awaitStarted(main, SettingActivity.class));

        assertEquals(View.VISIBLE, setting.findViewById(R.id.tvSignOut).getVisibility());
        click(setting, R.id.tvSignOut);
        awaitStarted(setting, LoginActivity.class);
        // Signing out must also clear the saved token, not only open the login screen.
        assertTrue(TextUtils.isEmpty(UserPrefManager.getToken(setting)));
    }

    @Test
    public void withdrawalTakesFromTheBalance() {
        ManagerMainActivity main = start(MARKET);
        tab(main, 2).getView().findViewById(R.id.rlBalance).performClick();
        WithDrawActivity withdraw = launch(WithDrawActivity.class, awaitStarted(main, WithDrawActivity.class));
        Dialog dialog = openDialog(withdraw);
        // Withdraws 30 of the 50.00 balance. The screen should then show 20.00, and the server's
        // applyAmount should be 30.
        submit(dialog, "merchant@example.com", "30");
        awaitToast("提现成功");
        assertFalse(dialog.isShowing());
        await(() -> "20.00".equals(text(withdraw.getWindow().getDecorView(), R.id.tvMoney)));
        assertEquals(30.0, finance().get("applyAmount").getAsDouble(), 0.001);
    }

    @Test
    public void withdrawalNeedsAnAccountAndAnAmountTheServerTakes() {
        // Logs in without start, because this test builds WithDrawActivity directly and needs
        // token only for finance.
        token = login(MARKET, PASSWORD);
        Dialog dialog = openDialog(Robolectric.buildActivity(WithDrawActivity.class).setup().get());
        submit(dialog, "", "30");
        awaitToast("支付宝账号不能为空");
        // 60 is above the 50 balance, and the toast names 50.0 as the maximum.
        submit(dialog, "merchant@example.com", "60");
        awaitToast("最大提现金额为50.0");
        // An amount of 0 gives the failure toast. After it, the dialog's loading view must be
        // hidden and the dialog still open for another try.
        submit(dialog, "merchant@example.com", "0");
        awaitToast("提现失败");
        assertEquals(View.GONE, dialog.findViewById(com.leo.baseui.R.id.chelun_loading_view).getVisibility());
        assertTrue(dialog.isShowing());
        // None of the three refused attempts may show up in the server's applyAmount.
        assertEquals(0.0, finance().get("applyAmount").getAsDouble(), 0.001);
    }

    private static Dialog openDialog(WithDrawActivity withdraw) {
        // The balance must have loaded before the amount row is tapped.
        await(() -> "50.00".equals(text(withdraw.getWindow().getDecorView(), R.id.tvMoney)));
        click(withdraw, R.id.rlMoney);
        // The dialog is reached through Robolectric's record of the most recent dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog, String alipay, String amount) {
        ((EditText) dialog.findViewById(R.id.etInfo)).setText(alipay);
        ((EditText) dialog.findViewById(R.id.etPrice)).setText(amount);
        // Both fields are set before every confirm, so each call replaces whatever the previous
        // one left in the dialog.
        dialog.findViewById(R.id.tvConfirm).performClick();
    }

    private JsonObject finance() {
        // Reads the finance object the server keeps for the merchant of token. applyAmount is the
        // total applied for.
        return post("ShipOrder/GetSchoolLeadFinance", "access_token=" + token).getAsJsonObject("finance");
    }
}
