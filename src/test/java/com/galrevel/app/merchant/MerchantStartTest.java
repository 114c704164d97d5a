/*
 * Covers the merchant program's start: the package name and WeChat entry resolution, login through
 * the welcome and login screens, and routing to ManagerMainActivity with a type that decides its
 * bottom tabs. A MARKET login must arrive with type 2, while tabsFollowTheType launches the main
 * screen directly with types -1, 0 and 1. One test recreates the main screen on the personal
 * centre and collects RxJava errors to show that none escape. The last test fills in the profile
 * screen, then reads the name and dormitory back from the server.
 */
package com.galrevel.app.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrevel.R;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.event.AddressEvent;
import com.galrevel.app.main.WelcomeActivity;
import com.galrevel.app.main.login.LoginActivity;
import com.galrevel.app.manager.ManagerMainActivity;
import com.galrevel.app.user.ConfirmUserActivity;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** M1-M3: the merchant program's start, login and routing by type, and the profile update. */
public class MerchantStartTest extends MerchantTestSupport {

    @Test
    public void loginRoutesAMarketMerchantToItsTabs() {
        // WeChat addresses its callback activity as the package name plus .wxapi.WXEntryActivity,
        // so the package and that class must resolve together.
        String pkg = CustomApplication.getAppContext().getPackageName();
        assertEquals("cn.sybemex.manager", pkg);
        ResolveInfo wx = CustomApplication.getAppContext().getPackageManager()
                .resolveActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity"), 0);
        assertNotNull(wx);
        assertEquals(cn.sybemex.manager.wxapi.WXEntryActivity.class.getName(), wx.activityInfo.name);

        // This test logs in through the screens, starting from the welcome screen, which must lead
        // to LoginActivity.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LoginActivity login = launch(LoginActivity.class, awaitStarted(welcome, LoginActivity.class));
        type(login, R.id.etLoginPhone, MARKET);
        type(login, R.id.etLoginPwd, PASSWORD);
        click(login, R.id.btLogin);
        Intent next = awaitStarted(login, ManagerMainActivity.class);
        // -9 is not one of the types used here, so a missing extra fails the check.
        assertEquals(2, next.getIntExtra(ManagerMainActivity.KEY_TYPE, -9));

        ManagerMainActivity main = launch(ManagerMainActivity.class, next);
        assertEquals(Arrays.asList("采购", "订单", "个人中心"), titles(mainTabs(main)));
        // The update dialog appears asynchronously, so the test waits for it before reading its
        // message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本：商家端修复若干问题", Shadows.shadowOf(update).getMessage().toString());
    }

    @Test
    public void tabsFollowTheType() {
        // One intent is reused. putExtra overwrites KEY_TYPE each time, so each launch sees only
        // its own type.
        Intent intent = new Intent(CustomApplication.getAppContext(), ManagerMainActivity.class);
        TabLayout tabs = mainTabs(launch(ManagerMainActivity.class, intent.putExtra(ManagerMainActivity.KEY_TYPE, -1)));
        assertEquals(Arrays.asList("订单", "个人中心"), titles(tabs));
        tabs = mainTabs(launch(ManagerMainActivity.class, intent.putExtra(ManagerMainActivity.KEY_TYPE, 0)));
        assertEquals(Arrays.asList("商品", "订单", "个人中心"), titles(tabs));
        ImageView icon = tabs.getTabAt(0).getCustomView().findViewById(R.id.icon);
        // The type-0 first tab must use the busine selector, checked through the resource id its
        // drawable was created from.
        assertEquals(R.drawable.selector_manager_bt_busine, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        tabs = mainTabs(launch(ManagerMainActivity.class, intent.putExtra(ManagerMainActivity.KEY_TYPE, 1)));
        assertEquals(Arrays.asList("选择", "订单", "个人中心"), titles(tabs));
    }

    /** Recreated (e.g. turned) on the personal centre while its answers are on their way. */
    @Test
    public void aRecreatedMainScreenShowsOneTab() {
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver are collected in crashes instead of being thrown. reset
        // puts the default handler back before the assertions.
        RxJavaPlugins.setErrorHandler(crashes::add);
        login(CATE, PASSWORD);
        Intent intent = new Intent(CustomApplication.getAppContext(), ManagerMainActivity.class).putExtra(ManagerMainActivity.KEY_TYPE, 1);
        ActivityController<ManagerMainActivity> controller = Robolectric.buildActivity(ManagerMainActivity.class, intent).setup();
        // Selecting the personal centre starts its requests before the screen is recreated.
        tab(controller.get(), 2);
        ManagerMainActivity main = controller.recreate().get();
        // Running pending transactions and settling let the restored fragments attach and the late
        // answers arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        settle(500);
        RxJavaPlugins.reset();
        // Exactly one fragment view may sit in the container. Two would mean a restored fragment
        // and a newly added one both show.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragmentContainer)).getChildCount());
        // The list must be empty: no error from answers reaching the old screen may have gone to
        // RxJava's handler.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void profileGoesThroughTheMerchantUpdate() {
        // login saves the session the screen uses, and its returned token serves the server checks
        // at the end.
        String token = login(CATE, PASSWORD);
        ConfirmUserActivity confirm = Robolectric.buildActivity(ConfirmUserActivity.class).setup().get();
        assertEquals("身份", text(confirm.getWindow().getDecorView(), R.id.tvId));
        type(confirm, cn.sybemex.R.id.etName, "赵老板");
        click(confirm, R.id.rlSex);
        // The positive button of the sex dialog picks the value that etSex must then show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "先生".equals(text(confirm.getWindow().getDecorView(), R.id.etSex)));
        // The address choice reaches the screen as an AddressEvent on the default EventBus,
        // carrying dorm id 10002 and its name.
        AddressEvent picked = new AddressEvent("10002");
        picked.name = "南京大学仙林校区1号楼102";
        EventBus.getDefault().post(picked);
        click(confirm, R.id.sdadas);

        // For a CATE account, submitting must open ManagerMainActivity with type 1. The server
        // must then hold the new name and dorm id 10002.
        assertEquals(1, awaitStarted(confirm, ManagerMainActivity.class).getIntExtra(ManagerMainActivity.KEY_TYPE, -9));
        JsonObject user = post("Account/GetAccountInfo", "access_token=" + token);
        assertEquals("赵老板", user.getAsJsonObject("accountInfo").get("FullName").getAsString());
        JsonObject area = post("Address/GetDefaultSelectedAddress", "access_token=" + token);
        assertEquals("10002", area.getAsJsonObject("defaultAddress").get("dormId").getAsString());
    }

    /**
     * Collects each tab's text in order. String.valueOf turns a null text into "null" instead of
     * throwing.
     */
    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }
}
