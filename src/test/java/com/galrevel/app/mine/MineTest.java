/*
 * Checks the 我的 tab and the settings screen it opens, driving the real screens under Robolectric.
 * Each test signs in through the login screen with signIn and reads tab 3 of the main screen. Some
 * tests first change the account on the server with post calls, such as buying and ending a
 * membership or setting the gender, so the app reads the new state when it signs in. A click on a
 * row or menu item is followed by awaitStarted, which returns the started Intent. Where the next
 * screen must run, launch starts it from that Intent.
 */
package com.galrevel.app.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.galrevel.R;
import com.galrevel.app.address.NewUpdateAddressActivity;
import com.galrevel.app.main.FragmentMine;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.login.LoginActivity;
import com.galrevel.app.main.order.MyOrderActivity;
import com.galrevel.app.user.AccountBindActivity;
import com.galrevel.app.user.AccountSetActivity;
import com.galrevel.app.user.ConfirmUserActivity;
import com.galrevel.app.user.SettingActivity;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.JsonObject;
import com.leo.baseui.toolbar.GBToolbar;
import com.leo.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** U1–U3 (the 我的 tab) and ST1–ST3 (SettingActivity, opened from it). */
public class MineTest extends MineTestSupport {

    @Test
    public void mineTabShowsTheAccountOfANonMember() {
        // A fresh sign-in with no membership bought shows the phone as the user name and the
        // not-activated text.
        View mine = tab(signIn(BUYER, PASSWORD), 3).getView();
        assertEquals(BUYER, text(mine, R.id.tvUserName));
        assertEquals("您还未激活会员权益", text(mine, R.id.tvMember));
    }

    @Test
    public void mineTabShowsWhenAMembershipEnds() {
        String token = login(BUYER, PASSWORD);
        // The membership is bought through the server API with the buyer's own token, and the
        // reply's associatorId names it for the next call.
        String id = post("Associator/BuyAssociator", "access_token=" + token + "&kindId=CardKind00089&quantity=1&payType=0")
                .get("associatorId").getAsString();
        post("Associator/UpdateAssociatorStatus", "associatorId=" + id + "&status=1");
        // AssociatorDate is read from the server after the status change, so the expected text
        // uses the same value the app will receive. Formatting it with yyyy-MM-dd keeps the check
        // independent of the time of day.
        JsonObject info = post("Account/GetAccountInfo", "access_token=" + token).getAsJsonObject("accountInfo");

        // Signing in only after the server changes makes the tab load the updated account.
        View mine = tab(signIn(BUYER, PASSWORD), 3).getView();
        assertEquals("会员到期时间" + DateUtils.getTimeString(info.get("AssociatorDate").getAsLong(), "yyyy-MM-dd"),
                text(mine, R.id.tvMember));
    }

    @Test
    public void rowsOpenTheirScreens() {
        NewMainActivity main = signIn(BUYER, PASSWORD);
        View mine = tab(main, 3).getView();
        // Each pair is a row id and the activity its click must start.
        Object[][] rows = {
                {R.id.rlAccount, AccountBindActivity.class}, {R.id.rlOrder, MyOrderActivity.class},
                {R.id.rlAddress, NewUpdateAddressActivity.class}, {R.id.rlAccountSet, AccountSetActivity.class},
                {R.id.rlHead, ConfirmUserActivity.class}, {R.id.rlSet, SettingActivity.class}};
        for (Object[] row : rows) {
            // performClick returns true only when a click listener is set, so this also checks
            // that every row is wired.
            assertTrue(mine.findViewById((Integer) row[0]).performClick());
            awaitStarted(main, (Class<?>) row[1]);
        }
        // The balance and score rows lead nowhere.
        assertTrue(mine.findViewById(R.id.rlBalance).performClick());
        assertTrue(mine.findViewById(R.id.rlScore).performClick());
        // getNextStartedActivity takes the oldest queued start, so null means nothing is left
        // waiting, from the loop or from these two clicks.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editingTheProfileFromTheHeadRowReturnsToTheTab() {
        // Gender is set on the server before sign-in, so the profile screen opens with a saved
        // gender.
        post("Account/UpdateAccountFullInfo", "access_token=" + login(BUYER, PASSWORD) + "&Gender=true");
        NewMainActivity main = signIn(BUYER, PASSWORD);
        tab(main, 3);
        click(main, R.id.rlHead);
        // Robolectric records a started activity without running it, so the profile screen is
        // built from the Intent the head row started.
        ConfirmUserActivity profile = launch(ConfirmUserActivity.class, awaitStarted(main, ConfirmUserActivity.class));
        assertEquals("先生", text(profile.getWindow().getDecorView(), R.id.etSex));
        type(profile, R.id.etName, "张小三");
        // The click on sdadas submits the form, and the toast and the finishing screen confirm the
        // save.
        click(profile, R.id.sdadas);
        awaitToast("更新成功");
        await(profile::isFinishing);
        // Saving only finishes the screen, which leads back to the tab, so no new activity may be
        // queued.
        assertNull(Shadows.shadowOf(profile).getNextStartedActivity());
        assertEquals("张小三", UserPrefManager.getUser(profile).accountInfo.FullName);
        // The saved gender is sent unchanged when the gender dialog isn't opened.
        assertTrue(UserPrefManager.getUser(profile).accountInfo.Gender);
    }

    @Test
    public void logOutFromTheToolbarMenuForgetsTheAccountsAddress() {
        NewMainActivity main = signIn(BUYER, PASSWORD);
        // The default address saved at sign-in has area id 801, and logging out must remove it.
        assertEquals("801", UserPrefManager.getArea(main).id);
        FragmentMine mine = (FragmentMine) tab(main, 3);
        GBToolbar toolbar = mine.getView().findViewById(R.id.navigationBar);
        assertTrue(shows(toolbar, "个人中心"));
        // performIdentifierAction runs the menu item as if it had been picked from the toolbar's
        // menu.
        toolbar.getMenu().performIdentifierAction(R.id.menu_login_out, 0);
        Intent login = awaitStarted(main, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the whole task, so Back cannot
        // return to the signed-in screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", UserPrefManager.getToken(main));
        assertNull(UserPrefManager.getArea(main));
    }

    @Test
    public void settingsShowTheVersionAndCallCustomerService() {
        NewMainActivity main = signIn(BUYER, PASSWORD);
        tab(main, 3);
        click(main, R.id.rlSet);
        SettingActivity settings = launch(SettingActivity.class, awaitStarted(main, SettingActivity.class));
        assertEquals("1.0", text(settings.getWindow().getDecorView(), R.id.setting_version));
        // Signing out is the merchant program's (the buyer signs out from the 我的 menu).
        assertEquals(View.GONE, settings.findViewById(R.id.tvSignOut).getVisibility());

        click(settings, R.id.rlAbout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button only closes the dialog, and no activity is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !dialog.isShowing());
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());

        click(settings, R.id.rlAbout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the Intent queued, so the next line can still take it.
        await(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        Intent call = Shadows.shadowOf(settings).getNextStartedActivity();
        // CALL_PHONE is not granted here, as on a device where the user never granted it: the
        // dialer opens with the number instead of a call that needs that permission.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dialer gets the number as a tel: URI.
        assertEquals("tel:10000000000", call.getDataString());
    }
}
