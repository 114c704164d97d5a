/*
 * Covers AccountBindActivity's bound-status rows and binding WeChat through WXEntryActivity.
 * accountBind signs in, opens the screen from the mine tab and waits for the WeChat status text.
 * The binding tests use SECOND. They first store a name and dorm for that account through the
 * server, then tap the WeChat row and let weChatAuthorizes answer with an error code and an auth
 * code. Results are checked on screen and through bound, which asks the server what the account
 * has bound.
 */
package com.galrevel.app.mine;

import com.galrevel.R;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.user.AccountBindActivity;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.sybemex.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** B1 (AccountBindActivity shows what is bound) and B2 (bind WeChat through WXEntryActivity). */
public class BindTest extends MineTestSupport {

    /** The seed's buyer without WeChat; the server is first given a default address for them. */
    private static final String SECOND = "13800000002";

    /** 我的, then its 账号绑定 row, once the statuses are in. */
    private AccountBindActivity accountBind(String phone) {
        NewMainActivity main = signIn(phone, PASSWORD);
        tab(main, 3);
        click(main, R.id.rlAccount);
        AccountBindActivity bind = launch(AccountBindActivity.class, awaitStarted(main, AccountBindActivity.class));
        // The WeChat status text stays empty until the bind statuses have loaded.
        await(() -> !"".equals(status(bind, R.id.tvWeChatStatus)));
        return bind;
    }

    private static String status(AccountBindActivity bind, int id) {
        return text(bind.getWindow().getDecorView(), id);
    }

    private AccountBindActivity secondBuyersAccountBind() {
        // Stores a full name and dorm 10001 for SECOND before signing in through the screens.
        post("Account/UpdateAccountFullInfo", "access_token=" + login(SECOND, PASSWORD) + "&FullName=李四&DormId=10001");
        return accountBind(SECOND);
    }

    /** Taps the WeChat row; WeChat gets the request and answers with errCode and code. */
    private static WXEntryActivity bindInWeChat(AccountBindActivity bind, int errCode, String code) {
        click(bind, R.id.rlWechat);
        return weChatAuthorizes(WXEntryActivity.class, errCode, code);
    }

    private JsonObject bound(String phone) {
        // Logs in again for a fresh token and returns the server's binding model for that phone.
        return post("Account/IsBindedOtherAccount", "access_token=" + login(phone, PASSWORD)).getAsJsonObject("model");
    }

    @Test
    public void accountBindShowsWhatIsBound() {
        AccountBindActivity bind = accountBind(BUYER);
        assertEquals("已绑定", status(bind, R.id.tvWeChatStatus));
        assertEquals("未绑定", status(bind, R.id.tvAliStatus));
        assertEquals("未绑定", status(bind, R.id.tvQQStatus));
        // A bound WeChat row is not clickable, so it cannot start a second bind.
        assertFalse(bind.findViewById(R.id.rlWechat).isClickable());
    }

    @Test
    public void bindWeChat() throws Exception {
        // WeChat is installed before the tap. Without it the screen only shows a toast, as the
        // refusals test shows.
        installWeChat();
        AccountBindActivity bind = secondBuyersAccountBind();
        assertEquals("未绑定", status(bind, R.id.tvWeChatStatus));

        WXEntryActivity entry = bindInWeChat(bind, BaseResp.ErrCode.ERR_OK, "li4");
        awaitToast("绑定成功");
        assertTrue(entry.isFinishing());
        await(() -> "已绑定".equals(status(bind, R.id.tvWeChatStatus)));
        assertFalse(bind.findViewById(R.id.rlWechat).isClickable());
        // The server records the binding as the auth code with a wx- prefix, so li4 becomes
        // wx-li4.
        assertEquals("wx-li4", bound(SECOND).get("bindedWeiXin").getAsString());
    }

    @Test
    public void bindWeChatRefusals() throws Exception {
        AccountBindActivity bind = secondBuyersAccountBind();
        click(bind, R.id.rlWechat);
        // Without WeChat installed, the tap shows the not-installed toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        installWeChat();
        // A cancelled authorization still finishes the entry activity and shows the failure toast.
        assertTrue(bindInWeChat(bind, BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // The server's code 2: that WeChat account is the seed buyer's already.
        bindInWeChat(bind, BaseResp.ErrCode.ERR_OK, "demo");
        awaitToast("绑定失败");
        // The server's code 1: the request carries no signed-in account.
        String token = UserPrefManager.getToken(bind);
        // The saved token is cleared so the bind goes out without a session. It is put back
        // afterwards so the screen is signed in again.
        UserPrefManager.saveToken(bind, null);
        bindInWeChat(bind, BaseResp.ErrCode.ERR_OK, "li4");
        awaitToast("绑定异常");
        UserPrefManager.saveToken(token, bind);

        assertEquals("未绑定", status(bind, R.id.tvWeChatStatus));
        // None of the refused attempts may have bound a WeChat account on the server.
        assertFalse(bound(SECOND).get("IsBindedWeiXin").getAsBoolean());
    }
}
