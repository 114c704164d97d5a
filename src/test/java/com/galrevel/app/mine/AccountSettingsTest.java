/*
 * Exercises the screens reached from AccountSetActivity: setting or changing the six-digit pay
 * password, moving the login to another phone number with an SMS code, and changing the login
 * password. The success tests start from the mine tab through accountSettings, while the refusal
 * tests log in and build the screen directly. Each test ends by asking the server, through
 * payPasswordIs or passwordWorks, which secret it now accepts. Refusals are read from toasts, or
 * for UpdateAccountActivity from the latest dialog's tvTips text through tips.
 */
package com.galrevel.app.mine;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.pwd.UpdatePayPwdActivity;
import com.galrevel.app.user.AccountSetActivity;
import com.galrevel.app.user.UpdateAccountActivity;
import com.galrevel.app.user.UpdatePwdActivity;
import com.galrevel.app.utils.pref.UserPrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AccountSetActivity's rows: PP1/PP2 (pay password), UA1 (login phone), UP1 (login password). */
public class AccountSettingsTest extends MineTestSupport {

    /** 我的, then its 账号设置 row. */
    private AccountSetActivity accountSettings() {
        // signIn leaves the buyer on the main screen, and tab 3 is the mine tab holding the
        // account row.
        NewMainActivity main = signIn(BUYER, PASSWORD);
        tab(main, 3);
        click(main, R.id.rlAccountSet);
        return launch(AccountSetActivity.class, awaitStarted(main, AccountSetActivity.class));
    }

    /** Whether the server takes pay as the current pay password (it is changed to itself). */
    private boolean payPasswordIs(String pay) {
        // Changing the pay password to the same value returns status 0 only when PrePassword is
        // accepted, which turns the update call into a check. It logs in again to get a current
        // token.
        return post("Account/UpdateAccountPayPwd", "access_token=" + login(BUYER, PASSWORD)
                + "&PrePassword=" + pay + "&password=" + pay).get("status").getAsInt() == 0;
    }

    /** The message UpdateAccountActivity shows in its TipsBaseDialog. */
    private static String tips() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog has been shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tvTips)).getText().toString();
    }

    @Test
    public void setThePayPasswordOfSixDigits() {
        AccountSetActivity settings = accountSettings();
        click(settings, R.id.rlPayPwd);
        UpdatePayPwdActivity pay = launch(UpdatePayPwdActivity.class, awaitStarted(settings, UpdatePayPwdActivity.class));
        assertTrue(shows(pay.getWindow().getDecorView(), "设置支付密码"));

        // Five digits are refused on the device with a toast, and the screen stays open. Only six
        // digits reach the server.
        type(pay, R.id.payText, "13579");
        click(pay, R.id.btConfirm);
        assertEquals("密码输入不完全", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        type(pay, R.id.payText, "135790");
        click(pay, R.id.btConfirm);
        awaitToast("修改密码成功");
        assertTrue(pay.isFinishing());
        // The server must now accept 135790 as the current pay password.
        assertTrue(payPasswordIs("135790"));
    }

    @Test
    public void changeThePayPasswordFromTheCurrentOne() {
        login(BUYER, PASSWORD);
        // Built directly, the screen asks for the current pay password first. Once that is
        // entered, a second UpdatePayPwdActivity asks for the new one.
        UpdatePayPwdActivity current = Robolectric.buildActivity(UpdatePayPwdActivity.class).setup().get();
        assertTrue(shows(current.getWindow().getDecorView(), "请输入原始的支付密码"));
        type(current, R.id.payText, "888888");
        click(current, R.id.btConfirm);
        UpdatePayPwdActivity next = launch(UpdatePayPwdActivity.class, awaitStarted(current, UpdatePayPwdActivity.class));
        assertTrue(shows(next.getWindow().getDecorView(), "请输入新的支付密码"));

        type(next, R.id.payText, "24680");
        click(next, R.id.btConfirm);
        // The new password's length is checked locally too: five digits are refused.
        assertEquals("密码输入不完全", ShadowToast.getTextOfLatestToast());
        type(next, R.id.payText, "246801");
        click(next, R.id.btConfirm);
        awaitToast("修改密码成功");
        // Success must finish both the second screen and the first one that opened it.
        assertTrue(next.isFinishing() && current.isFinishing());
        assertTrue(payPasswordIs("246801"));
    }

    @Test
    public void changeTheLoginPhoneWithAnSmsCode() {
        AccountSetActivity settings = accountSettings();
        click(settings, R.id.rlUpdateAccount);
        UpdateAccountActivity account = launch(UpdateAccountActivity.class, awaitStarted(settings, UpdateAccountActivity.class));
        assertEquals("当前账号： " + BUYER, text(account.getWindow().getDecorView(), R.id.tvTitle));

        type(account, R.id.etPhone, "13800000009");
        // Asking for a code disables the send button. The code the test server recorded for this
        // number is then typed back.
        click(account, R.id.textview_send_captcha);
        awaitToast("发送成功");
        assertFalse(account.findViewById(R.id.textview_send_captcha).isEnabled());
        type(account, R.id.edittext_captcha, server.lastSmsCode("13800000009"));
        click(account, R.id.btConfirm);
        await(account::isFinishing);
        assertEquals("账号修改成功", tips());
        // The saved account and the server must both move to the new number, and the old number
        // must stop accepting the password.
        assertEquals("13800000009", UserPrefManager.getAccount(account));
        assertTrue(passwordWorks("13800000009", PASSWORD));
        assertFalse(passwordWorks(BUYER, PASSWORD));
    }

    @Test
    public void changeTheLoginPhoneRefusals() {
        login(BUYER, PASSWORD);
        UpdateAccountActivity account = Robolectric.buildActivity(UpdateAccountActivity.class).setup().get();
        // The local checks run in order: the empty code is reported first, then the empty number.
        // Sending a code checks the number alone.
        click(account, R.id.btConfirm);
        assertEquals("验证码不能为空", tips());
        type(account, R.id.edittext_captcha, "123456");
        click(account, R.id.btConfirm);
        assertEquals("更新账号不能为空", tips());
        click(account, R.id.textview_send_captcha);
        assertEquals("更新账号不能为空", tips());
        type(account, R.id.etPhone, "138abc");
        click(account, R.id.textview_send_captcha);
        assertEquals("手机号码不合法，请重新输入", tips());

        // The server's codes: 3 a bad number, 2 the same number, 6 a number in use, 4 a wrong code.
        String[][] cases = {{"1380000", "手机号不合法"}, {BUYER, "修改失败"}, {"13800000002", "账号已存在"}, {"13800000009", "验证码错误"}};
        // Every number goes with the same typed code 123456. The earlier cases are refused for the
        // number, and only the last reaches the code check.
        for (String[] c : cases) {
            type(account, R.id.etPhone, c[0]);
            click(account, R.id.btConfirm);
            // These refusals come back from the server, so unlike the local checks above they are
            // awaited.
            await(() -> c[1].equals(tips()));
        }
        assertFalse(account.isFinishing());
        // After all the refusals the screen is still open and the old number still signs in.
        assertTrue(passwordWorks(BUYER, PASSWORD));
    }

    @Test
    public void changeTheLoginPassword() {
        AccountSetActivity settings = accountSettings();
        click(settings, R.id.rlUpdatePwd);
        UpdatePwdActivity pwd = launch(UpdatePwdActivity.class, awaitStarted(settings, UpdatePwdActivity.class));
        // All three fields are filled correctly, so the change reaches the server.
        type(pwd, R.id.etCurrentPwd, PASSWORD);
        type(pwd, R.id.etPwd, "abc789");
        type(pwd, R.id.etAgainPwd, "abc789");
        click(pwd, R.id.btConfirm);
        awaitToast("修改密码成功");
        assertTrue(pwd.isFinishing());
        assertTrue(passwordWorks(BUYER, "abc789"));
    }

    @Test
    public void changeTheLoginPasswordRefusals() {
        login(BUYER, PASSWORD);
        UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        // Each step fills one more field and expects the next local refusal. This shows the check
        // order: new password, repeat, current password, then whether the two new entries match.
        // The ids are stored as strings to fit the String table and parsed back.
        String[][] steps = {{R.id.etPwd + "", "abc789", "再次输入新密码不能为空"}, {R.id.etAgainPwd + "", "abc780", "当前密码不为空"},
                {R.id.etCurrentPwd + "", PASSWORD, "两次输入密码不一致"}};
        click(pwd, R.id.btConfirm);
        // With every field empty, the missing new password is reported first.
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        for (String[] step : steps) {
            type(pwd, Integer.parseInt(step[0]), step[1]);
            click(pwd, R.id.btConfirm);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // The server's code 3: the current password is wrong.
        type(pwd, R.id.etAgainPwd, "abc789");
        type(pwd, R.id.etCurrentPwd, "654321");
        click(pwd, R.id.btConfirm);
        awaitToast("当前密码错误");
        assertFalse(pwd.isFinishing());
        // The refused change must leave the old login password working.
        assertTrue(passwordWorks(BUYER, PASSWORD));
    }
}
