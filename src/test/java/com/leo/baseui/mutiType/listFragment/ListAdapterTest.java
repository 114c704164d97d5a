/*
 * Robolectric tests of ListAdapter, ListAdapter2 and the YFootView footer. watch records each
 * insert, remove and change notification as "kind start+count", so the first two tests can check
 * the reported rows against the item list left at the end. The third counts calls to the footer's
 * more-listener. Notifications beyond those asserted are not checked.
 */
package com.leo.baseui.mutiType.listFragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.leo.baseui.R;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.list.YFootView;
import com.leo.baseui.mutiType.list.model.Head;
import com.leo.baseui.mutiType.list.provider.HeadProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The list screens' adapters tell their RecyclerView the rows that really changed, and their load-more footer asks once per load. */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    @Test
    public void rowsAddedAndRemovedAheadOfTheFooterAreReportedWhereTheyAre() {
        ListAdapter adapter = new ListAdapter();
        adapter.setItems(items("a", "b"));
        List<String> told = watch(adapter);

        // From [a, b], adding c reports row 2 and inserting d reports row 3. The range from 1 with
        // an end of 10 removes only the 3 rows present (b, c, d) in one removal from row 1, which
        // leaves [a].
        adapter.addMoreItems(items("c"));
        adapter.insertItem("d");
        adapter.removeRangeItemsInScope(1, 10);

        assertEquals(Arrays.asList("a"), adapter.getItems());
        assertEquals(Arrays.asList("insert 2+1", "insert 3+1", "remove 1+3"), told.subList(0, 3));
    }

    @Test
    public void rowsBehindAHeadAreReportedOneFurtherOn() {
        ListAdapter2 adapter = new ListAdapter2();
        // The head takes row 0, so each item is reported one row past its index in the items.
        adapter.register(Head.class, new HeadProvider());
        adapter.addHead(new View(RuntimeEnvironment.getApplication()));
        adapter.setItems(items("a", "b"));
        List<String> told = watch(adapter);

        // Behind the head, c is reported at row 3 and d at row 4. Removing item 0 reports row 1
        // and leaves [b, c, d]. The range from 1 then removes c and d at rows 2 and 3, which is
        // the fifth record; the fourth record is not checked.
        adapter.addMoreItems(items("c"));
        adapter.insertItem("d");
        adapter.removeItem(0);
        adapter.removeRangeItemsInScope(1, 10);

        assertEquals(Arrays.asList("b"), adapter.getItems());
        assertEquals(Arrays.asList("insert 3+1", "insert 4+1", "remove 1+1"), told.subList(0, 3));
        assertEquals("remove 2+2", told.get(4));
    }

    @Test
    public void aSecondTapOnTheRetryFooterWhileItLoadsAsksForNoMorePages() {
        Context context = RuntimeEnvironment.getApplication();
        YFootView foot = new YFootView(context, R.drawable.ui_selector_list_item_white_gray, new RecyclerView(context));
        int[] asked = {0};
        foot.setOnMoreListener(() -> asked[0]++);
        // The footer starts in its retry state; the first tap asks for a page and starts loading,
        // so the second tap must not ask again.
        foot.refreshMoreOver("点击重新加载", true);      // as ListFragment shows a failed page

        foot.getChildAt(0).performClick();
        foot.getChildAt(0).performClick();
        assertEquals(1, asked[0]);
    }

    private static Items items(String... names) {
        Items items = new Items();
        items.addAll(Arrays.asList(names));
        return items;
    }

    /** What the adapter tells its list, as "insert 2+1" (from row 2, one row). */
    private static List<String> watch(RecyclerView.Adapter<?> adapter) {
        List<String> told = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add("insert " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told.add("remove " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                told.add("change " + start + "+" + count);
            }
        });
        return told;
    }
}
