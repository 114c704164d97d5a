/*
 * Covers every way into the app from the launcher and where each login leads. Password login of an
 * account with a default address opens NewMainActivity, which carries the area as JSON under
 * KEY_AREA and also saves it in preferences. An account without an address goes to
 * ConfirmUserActivity with its token saved. Failures keep the user on the login screen and save
 * nothing. SMS login and WeChat login, the latter through a simulated authorisation, are driven
 * the same way through each screen's views.
 */
package com.galrevel.app.login;

import android.app.Activity;
import android.content.Intent;

import com.galrevel.R;
import com.galrevel.app.AppTestSupport;
import com.galrevel.app.address.model.DefaultSelectModel;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.WelcomeActivity;
import com.galrevel.app.main.login.LoginActivity;
import com.galrevel.app.main.login.RegisterActivity;
import com.galrevel.app.main.login.VerificationActivity;
import com.galrevel.app.user.ConfirmUserActivity;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sybemex.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Logging in from the launcher: password, SMS code and WeChat, and where each login leads (W1).
 */
public class LoginTest extends AppTestSupport {

    /** The launcher with no saved token, and the login screen it opens. */
    private static LoginActivity loginScreen() {
        // awaitStarted fails unless the launcher itself starts LoginActivity, which is what the
        // first test asserts.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return launch(LoginActivity.class, awaitStarted(welcome, LoginActivity.class));
    }

    private static DefaultSelectModel.DefaultAddressBean area(Intent main) {
        // The area travels as a JSON string extra, so it is decoded with Gson into the same bean
        // type the app uses.
        return new Gson().fromJson(main.getStringExtra(NewMainActivity.KEY_AREA), DefaultSelectModel.DefaultAddressBean.class);
    }

    private static void passwordLogin(LoginActivity login, String phone, String pwd) {
        type(login, R.id.etLoginPhone, phone);
        type(login, R.id.etLoginPwd, pwd);
        click(login, R.id.btLogin);
    }

    private boolean grantsToken(String form) {
        // Asks the server directly for a token with the given form, bypassing the UI; Success
        // shows whether those credentials are accepted.
        return post("Oauth2/Access_token", form).get("Success").getAsBoolean();
    }

    @Test
    public void withoutSavedTokenTheStartShowsTheLoginScreen() {
        LoginActivity login = loginScreen();
        // isShown is true only if the view and all its ancestors are visible, so this proves the
        // login form is on screen.
        assertTrue(login.findViewById(R.id.etLoginPhone).isShown());
        assertTrue(login.findViewById(R.id.btLogin).isShown());
    }

    @Test
    public void passwordLoginOfAnAccountWithAddressOpensTheMainScreenWithIt() {
        LoginActivity login = loginScreen();
        passwordLogin(login, "13800000001", "123456");
        Intent main = awaitStarted(login, NewMainActivity.class);
        // Seed account 13800000001 has a default address in district 100.
        assertEquals("100", area(main).districtId);
        // The address is saved to preferences as well as passed in the intent.
        assertEquals("南京大学仙林校区1号楼101", UserPrefManager.getArea(login).contactAddress);
    }

    @Test
    public void passwordLoginOfAnAccountWithoutAddressLeavesForTheProfile() {
        LoginActivity login = loginScreen();
        passwordLogin(login, "13800000002", "123456");
        awaitStarted(login, ConfirmUserActivity.class);
        // The token is saved before leaving for the profile, so the profile screen can call the
        // server.
        assertFalse(UserPrefManager.getToken(login).isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = loginScreen();
        passwordLogin(login, "13800000002", "654321");
        // The toast shows the server's own message for the refused login.
        awaitToast("账号或密码错误");
        assertFalse(login.isFinishing());
        // A failed login saves no token.
        assertTrue(UserPrefManager.getToken(login).isEmpty());
    }

    @Test
    public void emptyPhoneShowsTheCheckAndSendsNothing() {
        LoginActivity login = loginScreen();
        passwordLogin(login, "", "123456");
        // The empty-phone check runs synchronously on the click, so the latest toast is read
        // directly without awaitToast.
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // The request would show the loading dialog as it is sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void smsLoginOpensTheMainScreenWithTheDefaultAddressAndNothingBehindIt() {
        LoginActivity login = loginScreen();
        click(login, R.id.tvVerification);
        VerificationActivity sms = launch(VerificationActivity.class, awaitStarted(login, VerificationActivity.class));
        type(sms, R.id.edittext_phone, "13800000001");
        click(sms, R.id.textview_send_captcha);
        awaitToast("发送成功");
        type(sms, R.id.edittext_captcha, server.lastSmsCode("13800000001"));
        click(sms, R.id.btRegister);
        Intent main = awaitStarted(sms, NewMainActivity.class);
        assertEquals("100", area(main).districtId);
        assertEquals("10001", area(main).dormId);
        // FLAG_ACTIVITY_CLEAR_TASK removes the login and verification screens, so back from main
        // does not return to them.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void smsLoginRefusesAWrongCodeAndLeadsBackToPasswordLogin() {
        // The verification screen is built directly, since this test only needs it and its link
        // back to password login.
        VerificationActivity sms = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        type(sms, R.id.edittext_phone, "13800000001");
        click(sms, R.id.textview_send_captcha);
        awaitToast("发送成功");
        type(sms, R.id.edittext_captcha, wrongSmsCode("13800000001"));
        click(sms, R.id.btRegister);
        awaitToast("验证码错误");
        assertFalse(sms.isFinishing());
        click(sms, R.id.tvLogin);
        awaitStarted(sms, LoginActivity.class);
    }

    // ---- WeChat (WX1) ----

    @Test
    public void weChatLoginOfALinkedAccountOpensTheMainScreen() throws Exception {
        // WeChat must be installed before the click, so the app finds a client to send the
        // authorisation to.
        installWeChat();
        LoginActivity login = loginScreen();
        click(login, R.id.tvWechat);
        // Simulates WeChat answering WXEntryActivity with ERR_OK and the code "demo", then returns
        // that entry activity.
        Activity entry = weChatAuthorizes(WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "demo");
        Intent main = awaitStarted(entry, NewMainActivity.class);
        assertEquals("100", area(main).districtId);
        // The account saved for the linked account includes the code it authorised with.
        assertEquals("微信用户demo", UserPrefManager.getAccount(entry));
    }

    @Test
    public void weChatLoginOfANewAccountSignsUpWithAPhone() throws Exception {
        installWeChat();
        LoginActivity login = loginScreen();
        click(login, R.id.tvWechat);
        // The code "fresh" belongs to no linked account, so the entry screen sends the user to
        // RegisterActivity to sign up with a phone.
        Activity entry = weChatAuthorizes(WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, "fresh");
        RegisterActivity register = launch(RegisterActivity.class, awaitStarted(entry, RegisterActivity.class));
        type(register, R.id.etRegisterPhone, "13800000009");
        click(register, R.id.tvRegisterSendCaptcha);
        awaitToast("发送成功");
        type(register, R.id.etRegisterCaptcha, server.lastSmsCode("13800000009"));
        click(register, R.id.btRegisterConfirm);
        awaitStarted(register, ConfirmUserActivity.class);
        // After sign-up, the WeChat identity wx-fresh alone is granted a token, so the new phone
        // account is linked to it.
        assertTrue(grantsToken("grant_type=other_account&other_account=wx-fresh&other_type=1"));
    }
}
