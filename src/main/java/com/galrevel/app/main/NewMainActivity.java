/*
 * Builds the main screen's bottom tabs from a server list and swaps the content fragment when a
 * tab is picked. requestBottomTab fills three parallel lists (titles, icons, fragments), one entry
 * per server item. It then adds a tab for each entry that has a fragment and tags that tab with
 * the entry's list index. onTabSelected passes the index to replaceFragment, which detaches the
 * fragment at mLastTabIndex and adds or reattaches the new one, using the title as the fragment
 * tag. Back presses are caught so that two within two seconds close the screen.
 */
package com.galrevel.app.main;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.BottomTabModel;
import com.galrevel.app.main.order.FragmentMain;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.ui.BaseActivity;
import com.leo.utils.CheckUtils;
import com.loveplusplus.update.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

public class NewMainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Intent extra carrying the area string, which is handed to the home and shop fragments.
     */
    public static final String KEY_AREA = "area";
    private TabLayout mTabLayout;
    //列表
    private List<String> mTagsTitles = new ArrayList<>();
    //图标
    private ArrayList<Integer> mTagsIcons = new ArrayList<>();

    //fragment
    private List<Fragment> mFragments;

    private FragmentManager mFm;

    // 最后一个tab 保存
    private int mLastTabIndex;

    private final int mFragmentContainer = R.id.fragmentContainer;
    private String mAreaStr;

    public NewMainActivity() {

    }

    /**
     * The area extra is added only when non-empty, so getIntentParams otherwise reads null.
     */
    public static void start(Context context, String areaString) {
        Intent starter = new Intent(context, NewMainActivity.class);
        if (CheckUtils.isNotEmpty(areaString)) {
            starter.putExtra(KEY_AREA, areaString);
        }
        // Clears the task, so no login or sign-up screen is left behind the main screen.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }


    @Override
    protected void init() {
        // The area must be read before requestBottomTab, since the fragments built there take
        // mAreaStr.
        getIntentParams();
        mFragments = new ArrayList<>();
        requestBottomTab();
        checkForUpdate();
    }

    private void checkForUpdate() {
        UpdateChecker.checkForDialog(this);
    }

    //获取底部tab
    private void requestBottomTab() {
        mFragments.clear();
        mTagsTitles.clear();
        RxHttpUtils.createApi(ApiService.class).
                getBottomTab(UserPrefManager.getToken(this)).
                compose(Transformer.switchSchedulers()).
                subscribe(new AppObserver<BottomTabModel>() {
                    @Override
                    protected void onError(String message) {
                        ToastUtils.showNetError(NewMainActivity.this);
                    }

                    @Override
                    protected void success(BottomTabModel bottomTabModel) {
                        if (!CheckUtils.isEmpty(bottomTabModel.titleTypeList)) {
                            for (BottomTabModel.TitleTypeListBean titleTypeListBean : bottomTabModel.titleTypeList) {
                                // Titles also serve as fragment tags in replaceFragment, so each
                                // title picks out one fragment.
                                mTagsTitles.add(titleTypeListBean.typeName);
                                // Each known typePath picks an icon and a fragment; home and shop
                                // also take mAreaStr, and home takes the item's typeId.
                                if (TextUtils.equals(titleTypeListBean.typePath, "sybemex://main/open")) {
                                    mTagsIcons.add(R.drawable.selector_main_bt_home);
                                    //首页
                                    mFragments.add(FragmentMain.newInstance(mAreaStr, titleTypeListBean.typeId));
                                } else if (TextUtils.equals(titleTypeListBean.typePath, "sybemex://more/open")) {
                                    mTagsIcons.add(R.drawable.selector_main_bt_more);
                                    //分类
                                    mFragments.add(FragmentMore.newInstance());
                                } else if (TextUtils.equals(titleTypeListBean.typePath, "sybemex://mine/open")) {
                                    mTagsIcons.add(R.drawable.selector_main_bt_mine);
                                    //我的
                                    mFragments.add(FragmentMine.newInstance());
                                } else if (TextUtils.equals(titleTypeListBean.typePath, "sybemex://shop/open")) {
                                    mTagsIcons.add(R.drawable.selector_main_bt_market);
                                    //商圈
                                    mFragments.add(FragmentMarket.newInstance(mAreaStr));
                                } else {
                                    mTagsIcons.add(0);
                                    // A kind this app has no screen for keeps its place, but gets no tab.
                                    mFragments.add(null);
                                }

                            }

                            // The fragment manager and tab layout are fetched only once there is a
                            // non-empty list to show.
                            mFm = getSupportFragmentManager();
                            mTabLayout = (TabLayout) findViewById(R.id.tab);
                            // The listener is added before the tabs so that the selection made
                            // below reaches onTabSelected.
                            mTabLayout.addOnTabSelectedListener(NewMainActivity.this);

                            for (int i = 0; i < mTagsTitles.size(); i++) {
                                View tabView = LayoutInflater.from(NewMainActivity.this).inflate(R.layout.item_tab, mTabLayout, false);
                                if (mFragments.get(i) != null) {
                                    ((ImageView) tabView.findViewById(R.id.icon)).setImageResource(mTagsIcons.get(i));
                                    // The tag is the entry's index in the lists, which a left-out entry parts from the tab's position.
                                    mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabView).setText(mTagsTitles.get(i)).setTag(i));
                                }
                            }
                            // Selecting the first added tab shows its fragment through
                            // onTabSelected.
                            mTabLayout.getTabAt(0).select();

                        }
                    }
                });
    }

    // 通过参数获取
    private void getIntentParams() {
        if (getIntent() != null) {
            // Null when start was given an empty area.
            mAreaStr = getIntent().getStringExtra(KEY_AREA);
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_main;
    }

    /**
     * Detaching, unlike removing, keeps the old fragment in the manager under its title, so a
     * later findFragmentByTag finds it and attach rebuilds its view instead of creating a new one.
     * Example: going from entry 0 to entry 2 detaches fragment 0, then adds fragment 2 the first
     * time and reattaches it on later visits.
     */
    private void replaceFragment(int index) {
        // 开启一个事物
        FragmentTransaction transaction = mFm.beginTransaction();
        /**
         * 动态加载
         */
        // 1、得到上一个 TAB 对应的 Fragment
        Fragment lastFragment = mFm.findFragmentByTag(mTagsTitles.get(mLastTabIndex));
        // 不为空则隐藏
        if (lastFragment != null) {
            transaction.detach(lastFragment);
        }

        // 2、判断集合中切换后 tab 对应的 Fragment 是否已经创建.
        Fragment fragment = mFm.findFragmentByTag(mTagsTitles.get(index));
        // 不为空则显示
        if (fragment == null) {
            // 如果 Fragment 没有 创建 则进行创建
            fragment = mFragments.get(index);
            // 3、将切换后的 Fragment 添加到 Activity 中显示.
            transaction.add(mFragmentContainer, fragment, mTagsTitles.get(index));
        } else {
            // 如果 Fragment 已经创建，则显示 Fragment
            transaction.attach(fragment);
        }

        // 提交事务
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = (int) tab.getTag();
        replaceFragment(index);
        // Updated only after replaceFragment has used the old value to find the outgoing fragment.
        mLastTabIndex = index;

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    //上个时间
    private long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Every back key event is consumed, key-ups and repeats included, but only the first down
        // of a press calls exitApp, so holding back counts as one press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getRepeatCount() == 0) {
                exitApp();
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private void exitApp() {
        // Example: a press at 10000 ms stores that time and shows the toast; a second at 11500 ms
        // is 1500 ms later, within 2000, so the screen finishes; one at 12500 ms would show the
        // toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            //System.currentTimeMillis()无论何时调用，肯定大于2000
            exitTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }
}
