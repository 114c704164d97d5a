/*
 * Drives the forgotten-password flow with Robolectric against the test server of AppTestSupport,
 * starting from the launcher. The forget link on the login screen opens ForgetPwdActivity, where a
 * code is requested for a phone and then entered with the new password twice. The tests check
 * three cases. A correct code changes the password on the server. An unknown account or a wrong
 * code changes nothing. Local checks show their warning in a tips dialog rather than a toast.
 */
package com.galrevel.app.login;

import android.app.Dialog;

import com.galrevel.R;
import com.galrevel.app.AppTestSupport;
import com.galrevel.app.main.WelcomeActivity;
import com.galrevel.app.main.login.LoginActivity;
import com.galrevel.app.user.ForgetPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Resetting a forgotten password from the login screen (FP1, FP2).
 */
public class ForgetPwdTest extends AppTestSupport {

    /**
     * A seed account whose password starts as 123456, as the later passwordWorks checks assume.
     */
    private static final String PHONE = "13800000002";

    /**
     * Follows the real navigation. awaitStarted returns the Intent the current screen started, and
     * launch builds the next activity from it.
     */
    private static ForgetPwdActivity forgetScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LoginActivity login = launch(LoginActivity.class, awaitStarted(welcome, LoginActivity.class));
        click(login, R.id.tvForget);
        return launch(ForgetPwdActivity.class, awaitStarted(login, ForgetPwdActivity.class));
    }

    /**
     * Fills the code field and both password fields before the confirm click; each test types the
     * phone separately.
     */
    private static void reset(ForgetPwdActivity forget, String code, String pwd, String again) {
        type(forget, R.id.edittext_captcha, code);
        type(forget, R.id.password_et, pwd);
        type(forget, R.id.etPwd, again);
        click(forget, R.id.btConfirm);
    }

    @Test
    public void aCodeSentToThePhoneResetsThePassword() {
        ForgetPwdActivity forget = forgetScreen();
        type(forget, R.id.etName, PHONE);
        click(forget, R.id.textview_send_captcha);
        awaitToast("发送成功");
        // lastSmsCode reads the code the server recorded for this phone, so it only exists once
        // the send toast has appeared.
        reset(forget, server.lastSmsCode(PHONE), "654321", "654321");
        awaitToast("修改成功");
        assertTrue(forget.isFinishing());
        assertTrue(passwordWorks(PHONE, "654321"));
        // The old password must stop working, not just the new one start working.
        assertFalse(passwordWorks(PHONE, "123456"));
    }

    @Test
    public void anUnknownAccountAndAWrongCodeAreRefused() {
        ForgetPwdActivity forget = forgetScreen();
        // A phone that is not a seed account, so the server refuses to send a code.
        type(forget, R.id.etName, "13800000008");
        click(forget, R.id.textview_send_captcha);
        awaitToast("账号不存在");

        type(forget, R.id.etName, PHONE);
        click(forget, R.id.textview_send_captcha);
        awaitToast("发送成功");
        // wrongSmsCode gives a code that differs from the one just sent.
        reset(forget, wrongSmsCode(PHONE), "654321", "654321");
        awaitToast("验证码错误");
        assertFalse(forget.isFinishing());
        // The refused reset leaves the original password in place.
        assertTrue(passwordWorks(PHONE, "123456"));
    }

    @Test
    public void anEmptyCodeAndPasswordsThatDifferAreWarnedOf() {
        ForgetPwdActivity forget = forgetScreen();
        type(forget, R.id.etName, PHONE);
        // No code is requested here; the empty code is caught on the client and shown in a dialog.
        reset(forget, "", "654321", "654321");
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("验证码不能为空", text(tips.getWindow().getDecorView(), R.id.tvTips));
        // The dialog captured earlier is read again, so the second warning is expected to update
        // that same dialog's text.
        reset(forget, "123456", "654321", "654322");
        assertEquals("两次输入密码不一致", text(tips.getWindow().getDecorView(), R.id.tvTips));
    }
}
