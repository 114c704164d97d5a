/*
 * Drives the address book for the seed buyer, who starts with two addresses: 801, the default, in
 * row 0 and 802 in row 1. Each change is made on screen and then checked three ways: in the rows,
 * through the app's ApiService, and in the area stored by UserPrefManager. openBook launches the
 * screen and waits for the rows. row and serverAddresses then read the screen side and the server
 * side. Every test logs in first, because token is set only by loginBuyer and every api() call
 * sends it.
 */
package com.galrevel.app.cart;

import android.content.Intent;
import android.view.View;

import com.galrevel.R;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.address.NewUpdateAddressActivity;
import com.galrevel.app.main.model.address.AddressListModel;
import com.galrevel.app.utils.pref.UserPrefManager;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The address book (NewUpdateAddressActivity, from the mine tab and the checkout dialog): list, add, edit, delete, make default. */
public class AddressBookTest extends CartTestSupport {

    /**
     * The wait is on getChildCount, the rows laid out on screen rather than the adapter's items. A
     * count larger than fits on screen would therefore never match.
     */
    private NewUpdateAddressActivity openBook(int rows) {
        NewUpdateAddressActivity book = launch(NewUpdateAddressActivity.class,
                new Intent(CustomApplication.getAppContext(), NewUpdateAddressActivity.class));
        await(() -> rows(book, R.id.rvAddress).getChildCount() == rows);
        return book;
    }

    /**
     * Indexes laid-out children, which match adapter positions only while the list sits at its
     * top.
     */
    private View row(NewUpdateAddressActivity book, int i) {
        return rows(book, R.id.rvAddress).getChildAt(i);
    }

    /**
     * blockingFirst runs the request on the test's thread. The answer therefore reflects any
     * change the screen has already confirmed with its toast.
     */
    private List<AddressListModel.AddressListBean> serverAddresses() {
        return api().getAllAddress(token).blockingFirst().addressList;
    }

    /**
     * Making row 1 the default must move the default badge to row 1, make 802 the server's default
     * and update the stored area to 802.
     */
    @Test
    public void theDefaultAddressIsMarkedAndMakingAnotherDefaultMovesTheMark() {
        loginBuyer();
        NewUpdateAddressActivity book = openBook(2);
        assertEquals(View.VISIBLE, row(book, 0).findViewById(R.id.tvAddressDefault).getVisibility());
        assertEquals(View.GONE, row(book, 1).findViewById(R.id.tvAddressDefault).getVisibility());

        row(book, 1).findViewById(R.id.btAddressDefault).performClick();
        awaitToast("设置成功");

        await(() -> row(book, 1).findViewById(R.id.tvAddressDefault).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(book, 0).findViewById(R.id.tvAddressDefault).getVisibility());
        assertEquals("802", api().getDefaultSelectArea(token).blockingFirst().defaultAddress.id);
        // The stored area may change after the toast, so it is polled rather than asserted at
        // once.
        await(() -> UserPrefManager.getArea(book) != null && "802".equals(UserPrefManager.getArea(book).id));
    }

    @Test
    public void anAddedAddressIsListedInThePickedSchoolAndPark() {
        loginBuyer();
        NewUpdateAddressActivity book = openBook(2);

        // Picking a district takes two successive list choices, school then campus. The field
        // shows them joined with no separator.
        click(book, R.id.btAddressAdd);
        type(book, R.id.etAddressName, "张三");
        type(book, R.id.etAddressMobile, "13800000009");
        type(book, R.id.etAddressDorm, "北区2舍305");
        click(book, R.id.tvAddressDistrict);
        pickFromList(book, "江南大学");
        pickFromList(book, "蠡湖校区");
        assertEquals("江南大学蠡湖校区", text(book.getWindow().getDecorView(), R.id.tvAddressDistrict));
        click(book, R.id.btAddressSave);
        awaitToast("添加成功");

        // The new address is at adapter position 2 and may lie below the visible rows. The test
        // therefore waits on the adapter count, scrolls to that position and waits for its holder
        // before reading it. Its tvAddressText joins district and dorm.
        await(() -> rows(book, R.id.rvAddress).getAdapter().getItemCount() == 3);
        rows(book, R.id.rvAddress).scrollToPosition(2);
        await(() -> rows(book, R.id.rvAddress).findViewHolderForAdapterPosition(2) != null);
        assertEquals("江南大学蠡湖校区北区2舍305",
                text(rows(book, R.id.rvAddress).findViewHolderForAdapterPosition(2).itemView, R.id.tvAddressText));
        // Index 2 is the new address, as the test expects the server to list addresses in the
        // order they were added.
        assertEquals("13800000009", serverAddresses().get(2).contactMobile);
    }

    @Test
    public void anEditedAddressShowsItsNewContactAndDorm() {
        loginBuyer();
        NewUpdateAddressActivity book = openBook(2);

        // The edit form opens filled with the saved contact, which is checked before the new
        // values are typed over it.
        row(book, 0).findViewById(R.id.btAddressEdit).performClick();
        assertEquals("张三", ((android.widget.TextView) book.findViewById(R.id.etAddressName)).getText().toString());
        type(book, R.id.etAddressName, "张三丰");
        type(book, R.id.etAddressDorm, "10002");
        click(book, R.id.btAddressSave);
        awaitToast("修改成功");

        // An edit of the default address keeps 801 as the default, and the stored area's
        // contactAddress must take the new text.
        await(() -> text(row(book, 0), R.id.tvAddressText).equals("南京大学仙林校区1号楼102"));
        assertTrue(text(row(book, 0), R.id.tvAddressContact).startsWith("张三丰"));
        assertEquals("801", api().getDefaultSelectArea(token).blockingFirst().defaultAddress.id);
        await(() -> UserPrefManager.getArea(book) != null
                && "南京大学仙林校区1号楼102".equals(UserPrefManager.getArea(book).contactAddress));
    }

    @Test
    public void aDeletedAddressLeavesTheList() {
        loginBuyer();
        NewUpdateAddressActivity book = openBook(2);

        // Row 1 is 802, the address that is not the default. Deleting it leaves only 801 on the
        // server.
        row(book, 1).findViewById(R.id.btAddressDelete).performClick();
        awaitToast("删除成功");

        await(() -> rows(book, R.id.rvAddress).getChildCount() == 1);
        assertEquals(1, serverAddresses().size());
        assertEquals("801", serverAddresses().get(0).id);
    }

    /**
     * Deleting 801, the default in row 0, must pass the default role to 802, both on the server
     * and in the stored area.
     */
    @Test
    public void deletingTheDefaultMakesTheOtherAddressTheOneShownAndOrderedTo() {
        loginBuyer();
        NewUpdateAddressActivity book = openBook(2);

        row(book, 0).findViewById(R.id.btAddressDelete).performClick();
        awaitToast("删除成功");

        await(() -> UserPrefManager.getArea(book) != null && "802".equals(UserPrefManager.getArea(book).id));
        assertEquals("802", api().getDefaultSelectArea(token).blockingFirst().defaultAddress.id);
    }
}
