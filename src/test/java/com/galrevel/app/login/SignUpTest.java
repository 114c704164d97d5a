/*
 * Covers phone sign-up, reached from the login screen's register link. A code is requested for the
 * phone, then the code, a fixed name and the password twice are submitted. A successful sign-up
 * logs the new account in and leads to the profile, and the new password then works on the server.
 * An existing phone or a wrong code is refused without creating the account. Passwords that differ
 * are stopped on the client before any request.
 */
package com.galrevel.app.login;

import com.galrevel.R;
import com.galrevel.app.AppTestSupport;
import com.galrevel.app.main.WelcomeActivity;
import com.galrevel.app.main.login.LoginActivity;
import com.galrevel.app.main.login.RegisterActivity;
import com.galrevel.app.user.ConfirmUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Signing up with a phone from the login screen (RegisterActivity with third false).
 */
public class SignUpTest extends AppTestSupport {

    /**
     * A phone that is not a seed account, so the server agrees to send it a code.
     */
    private static final String PHONE = "13800000007";

    private static RegisterActivity signUpScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LoginActivity login = launch(LoginActivity.class, awaitStarted(welcome, LoginActivity.class));
        click(login, R.id.tvRegister);
        return launch(RegisterActivity.class, awaitStarted(login, RegisterActivity.class));
    }

    /**
     * The name is fixed; only the code and the two passwords vary between tests.
     */
    private static void fill(RegisterActivity register, String code, String pwd, String again) {
        type(register, R.id.etRegisterCaptcha, code);
        type(register, R.id.etRegisterName, "王五");
        type(register, R.id.etRegisterPwd, pwd);
        type(register, R.id.etRegisterAgainPwd, again);
        click(register, R.id.btRegisterConfirm);
    }

    @Test
    public void signUpLogsTheNewAccountInAndLeadsToTheProfile() {
        RegisterActivity register = signUpScreen();
        type(register, R.id.etRegisterPhone, PHONE);
        click(register, R.id.tvRegisterSendCaptcha);
        awaitToast("发送成功");
        fill(register, server.lastSmsCode(PHONE), "abc123", "abc123");
        awaitStarted(register, ConfirmUserActivity.class);
        // The account exists on the server with the chosen password.
        assertTrue(passwordWorks(PHONE, "abc123"));
    }

    @Test
    public void anExistingAccountAndAWrongCodeAreRefused() {
        RegisterActivity register = signUpScreen();
        type(register, R.id.etRegisterPhone, "13800000001");
        click(register, R.id.tvRegisterSendCaptcha);
        // 13800000001 is a seed account, so requesting a code for it is refused.
        awaitToast("账号已存在");

        type(register, R.id.etRegisterPhone, PHONE);
        click(register, R.id.tvRegisterSendCaptcha);
        awaitToast("发送成功");
        fill(register, wrongSmsCode(PHONE), "abc123", "abc123");
        awaitToast("验证码错误");
        assertFalse(register.isFinishing());
        // The refused sign-up creates no account with that password.
        assertFalse(passwordWorks(PHONE, "abc123"));
    }

    @Test
    public void passwordsThatDifferAreStoppedBeforeSending() {
        RegisterActivity register = signUpScreen();
        type(register, R.id.etRegisterPhone, PHONE);
        // No code was requested; the mismatch must be caught before anything is sent.
        fill(register, "123456", "abc123", "abc124");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // Sending would show the loading dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
