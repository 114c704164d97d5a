/*
 * Robolectric tests of the buyer's main screen, which reach NewMainActivity through openMain
 * against the backend in the inherited server field. One test changes that backend's tabs, and
 * another stops it, before the activity is built, so the screen meets the changed or failing tab
 * request while it starts. The other tests check the tab titles and which fragment each tab
 * attaches, the update dialog and its download link, and leaving on a second back press.
 */
package com.galrevel.app.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;

import com.galrevel.R;
import com.galrevel.app.main.FragmentMarket;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.order.FragmentMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** N1–N3: the main screen's tabs from the server (or word that they could not be had), the update offer, and leaving with back twice. */
public class MainTabsTest extends ShopTestSupport {

    @Test
    public void tabsComeFromTheServerAndSwitchScreens() {
        NewMainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tab);
        String[] titles = {"首页", "商圈", "更多", "我的"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        // The fragment tag is the tab's title, so the home screen is looked up as 首页.
        FragmentMain home = (FragmentMain) main.getSupportFragmentManager().findFragmentByTag("首页");
        assertTrue(home.isAdded() && !home.isDetached());

        // After switching to tab 1 the home fragment is detached rather than removed: the same
        // instance is still held.
        FragmentMarket market = (FragmentMarket) tab(main, 1);
        assertTrue(market.isAdded() && !market.isDetached());
        assertTrue(home.isDetached());
    }

    @Test
    public void aTabOfAnUnknownKindIsLeftOutAndTheOthersOpenTheirOwnScreens() {
        // The extra tab goes first, ahead of 首页, with a path the screen does not know; the checks
        // below show it is dropped, so 首页 stays at position 0 and tab 1 still opens 商圈.
        server.addFirstTab("活动", "sybemex://event/open");
        NewMainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals("首页", tabs.getTabAt(0).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("首页") instanceof FragmentMain);
        assertTrue(tab(main, 1) instanceof FragmentMarket);
    }

    @Test
    public void tabsThatCannotBeFetchedAreReported() {
        // openMain is not used because it waits for the tabs to be built; signing in first and
        // then stopping the server leaves the app a token but no answer to its tab request.
        token = login(BUYER, PASSWORD);
        server.stop();
        Robolectric.buildActivity(NewMainActivity.class).setup();
        awaitToast("网络不给力");
    }

    @Test
    public void newerVersionIsOffered() {
        NewMainActivity main = openMain();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        // performClick returns true only when the button has a click listener, which the download
        // needs.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "update/buyer.apk", download.getDataString());
    }

    @Test
    public void backTwiceLeaves() {
        NewMainActivity main = openMain();
        // The first press only shows the hint toast and keeps the activity; the second finishes
        // it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
