package com.galrevel.app.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.more.ui.ExpressActivity;
import com.galrevel.app.more.ui.NewMemberActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** O1 (the 更多 tab: banner and two cells) and E1 (ExpressActivity). */
public class MoreTest extends MineTestSupport {

    /** The grid's cells, in order. */
    static List<View> cells(RecyclerView list) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tvTitle) != null) cells.add(list.getChildAt(i));
        }
        return cells;
    }

    @Test
    public void moreTabCellsOpenTheMembershipAndTheExpressService() {
        NewMainActivity main = signIn(BUYER, PASSWORD);
        View more = tab(main, 2).getView();
        assertTrue(shows(more, "更多分类"));
        RecyclerView list = more.findViewById(R.id.mutiRecyclerView);
        await(() -> list.getChildCount() == 4 && more.findViewById(R.id.viewpager) != null);

        // Rows can be bound again at any time (recycling, a change of data): after the banner came
        // in ahead of the cells, each cell still shows and opens its own service.
        list.getAdapter().notifyDataSetChanged();
        await(() -> !list.isLayoutRequested());
        List<View> cells = cells(list);
        assertEquals(Arrays.asList("会员中心", "代取快递"), Arrays.asList(
                ((TextView) cells.get(0).findViewById(R.id.tvTitle)).getText().toString(),
                ((TextView) cells.get(1).findViewById(R.id.tvTitle)).getText().toString()));

        assertTrue(cells.get(0).performClick());
        awaitStarted(main, NewMemberActivity.class);
        assertTrue(cells.get(1).performClick());
        ExpressActivity express = launch(ExpressActivity.class, awaitStarted(main, ExpressActivity.class));
        assertTrue(shows(express.getWindow().getDecorView(), "代取快递"));
        assertTrue(shows(express.getWindow().getDecorView(), "功能正在上线中"));
    }
}
