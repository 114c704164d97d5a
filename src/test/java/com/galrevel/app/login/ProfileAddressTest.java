/*
 * Covers what a new account does after its first login. A server-side login stores a token, so the
 * launcher opens ConfirmUserActivity for account 13800000002, which has no default address.
 * SelectAddressActivity picks school, zone, building and room in that order, each through a list
 * screen. Confirming hands the full address back to the profile, and submitting the profile opens
 * the main screen. The server is then queried with the same token to check the saved name, gender
 * and dorm. The tests also check that changing the school clears lower levels and that each level
 * needs the ones before it.
 */
package com.galrevel.app.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galrevel.R;
import com.galrevel.app.AppTestSupport;
import com.galrevel.app.address.model.DefaultSelectModel;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.SelectAddressActivity;
import com.galrevel.app.main.WelcomeActivity;
import com.galrevel.app.user.ConfirmUserActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Completing the profile (CU1) and picking the address level by level (A1-A5), as a new account
 * does after its first login.
 */
public class ProfileAddressTest extends AppTestSupport {

    /**
     * Set by profileScreen and used afterwards to query the server directly as the same account.
     */
    private String token;

    /** The screen the launcher opens for a logged-in account without a default address. */
    private ConfirmUserActivity profileScreen() {
        // Must run before the launcher is built, so the launcher finds a token and goes to the
        // profile instead of the login screen.
        token = login("13800000002", "123456");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return launch(ConfirmUserActivity.class, awaitStarted(welcome, ConfirmUserActivity.class));
    }

    private static SelectAddressActivity addressPicker(ConfirmUserActivity profile) {
        click(profile, R.id.rlAddress);
        return launch(SelectAddressActivity.class, awaitStarted(profile, SelectAddressActivity.class));
    }

    /** Taps one level's row on the picker, then the named entry on the list screen it opens. */
    private static void pick(SelectAddressActivity select, int level, String entry) {
        // level is the row's view id, not an index; pickFromList then chooses the entry on the
        // list screen that click started.
        click(select, level);
        pickFromList(select, entry);
    }

    private static String shown(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void profileAndPickedAddressOpenTheMainScreenWithThatAddress() {
        ConfirmUserActivity profile = profileScreen();
        type(profile, R.id.etName, "李小四");
        click(profile, R.id.rlSex);
        // Accepts the sex dialog's positive button, which the server later reports as Gender true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SelectAddressActivity select = addressPicker(profile);
        pick(select, R.id.rlSchool, "南京大学");
        pick(select, R.id.rlZone, "仙林校区");
        pick(select, R.id.rlBuild, "2号楼");
        pick(select, R.id.rlAddress, "201");
        click(select, R.id.btConfirm);
        // Confirming closes the picker and writes the joined address into the profile's tvAddress.
        assertTrue(select.isFinishing());
        assertEquals("南京大学仙林校区2号楼201", shown(profile, R.id.tvAddress));

        // With name, sex and address filled, this click starts the main screen. With the name
        // empty it shows the nickname check instead, as eachStepNeedsTheOnesBeforeIt shows.
        click(profile, R.id.sdadas);
        Intent main = awaitStarted(profile, NewMainActivity.class);
        DefaultSelectModel.DefaultAddressBean area = new Gson().fromJson(main.getStringExtra(NewMainActivity.KEY_AREA),
                DefaultSelectModel.DefaultAddressBean.class);
        assertEquals("100", area.districtId);
        assertEquals("南京大学仙林校区2号楼201", area.contactAddress);
        JsonObject user = post("Account/GetAccountInfo", "access_token=" + token).getAsJsonObject("accountInfo");
        assertEquals("李小四", user.get("FullName").getAsString());
        assertTrue(user.get("Gender").getAsBoolean());
        JsonObject saved = post("Address/GetDefaultSelectedAddress", "access_token=" + token).getAsJsonObject("defaultAddress");
        // The saved dorm id is the one for room 201 of building 2 in the seed data.
        assertEquals("10011", saved.get("dormId").getAsString());
    }

    @Test
    public void anotherSchoolListsItsOwnBuildings() {
        SelectAddressActivity select = addressPicker(profileScreen());
        pick(select, R.id.rlSchool, "南京大学");
        pick(select, R.id.rlZone, "仙林校区");
        pick(select, R.id.rlBuild, "1号楼");
        // Switching school clears the building chosen under the previous school, so the old list
        // cannot leak into the new one.
        pick(select, R.id.rlSchool, "东南大学");
        assertEquals("", shown(select, R.id.tvBuild));
        pick(select, R.id.rlZone, "九龙湖校区");
        pick(select, R.id.rlBuild, "梅园1舍");
        assertEquals("梅园1舍", shown(select, R.id.tvBuild));
    }

    @Test
    public void eachStepNeedsTheOnesBeforeIt() {
        ConfirmUserActivity profile = profileScreen();
        // Submitting with nothing filled stops at the first check, the empty name.
        click(profile, R.id.sdadas);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        SelectAddressActivity select = addressPicker(profile);
        // Zone before school is refused with a toast, and no list screen opens.
        click(select, R.id.rlZone);
        assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());
        pick(select, R.id.rlSchool, "东南大学");
        click(select, R.id.rlBuild);
        assertEquals("请先选择学校和园区", ShadowToast.getTextOfLatestToast());
        // Confirm with only a school chosen is refused, and the picker stays open.
        click(select, R.id.btConfirm);
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
    }
}
