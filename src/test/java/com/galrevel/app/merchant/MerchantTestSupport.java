package com.galrevel.app.merchant;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galrevel.R;
import com.galrevel.app.AppTestSupport;
import com.galrevel.app.main.WelcomeActivity;
import com.galrevel.app.manager.ManagerMainActivity;
import com.leo.baseui.mutiType.list.model.Foot;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * Reaches the merchant program's main screen the way it starts: a saved login, then the launcher,
 * which routes a merchant to ManagerMainActivity with its type.
 */
abstract class MerchantTestSupport extends AppTestSupport {

    static final String BUSINE = "13900000001";
    static final String CATE = "13900000002";
    static final String MARKET = "13900000003";

    /** The merchant's access token once start has logged in. */
    String token;

    ManagerMainActivity start(String phone) {
        token = login(phone, PASSWORD);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        return launch(ManagerMainActivity.class, awaitStarted(welcome, ManagerMainActivity.class));
    }

    /** The bottom tab bar (fragments hold other views with the same id). */
    static TabLayout mainTabs(Activity main) {
        ViewGroup root = (ViewGroup) main.findViewById(R.id.fragmentContainer).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.tab) return (TabLayout) root.getChildAt(i);
        }
        throw new AssertionError("no tab bar");
    }

    /** Taps a bottom tab and returns its fragment. */
    static Fragment tab(ManagerMainActivity main, int index) {
        TabLayout tabs = mainTabs(main);
        tabs.getTabAt(index).select();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getTabAt(index).getText().toString());
    }

    /** Lets frames and delayed posts run too (list layout, the badge's delayed count). */
    static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The row at a list position of the list shown under root, once the list has laid it out (never its footer). */
    static View row(View root, int position) {
        View[] row = new View[1];
        await(() -> {
            settle(50);
            RecyclerView list = root.findViewById(com.leo.baseui.R.id.mutiRecyclerView);
            RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
            boolean foot = holder != null && ((ListAdapter2) list.getAdapter()).getItem(position) instanceof Foot;
            row[0] = holder == null || foot ? null : holder.itemView;
            return row[0] != null;
        });
        return row[0];
    }
}
