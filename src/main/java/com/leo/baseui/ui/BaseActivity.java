/*
 * Base activity that fixes the order of setup steps for subclasses and provides toolbar and soft
 * keyboard helpers. onCreate runs preSuperOnCreate, then the parent onCreate, then sets the
 * subclass layout. It then looks up a GBToolbar with id navigationBar and wires its navigation
 * button to finish. Finally it calls preInit, init and afterInit in that order. Subclasses must
 * supply the layout id and init; the other hooks are empty by default.
 */
package com.leo.baseui.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.leo.baseui.R;
import com.leo.baseui.toolbar.GBToolbar;
import com.leo.utils.L;

/**
 * 所有 Activity 的基类，通过该类统一管理窗口显示效果
 */
public abstract class BaseActivity extends NoStatusBarActivity {
    /**
     * Null when the layout has no view with id navigationBar; it is assigned in onCreate before
     * init runs.
     */
    protected GBToolbar titleBar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Runs before the parent onCreate, so no content view has been set yet when it is called.
        preSuperOnCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        L.i(getClass().getSimpleName());
        int id = getLayoutId();
        // A layout id of 0 skips setContentView, so the content view must then be set some other
        // way, for example in init.
        if (id != 0) {
            setContentView(id);
        }
        //设置Title
        titleBar = (GBToolbar) findViewById(R.id.navigationBar);
        if (titleBar != null) {
            //设置默认返回点击事件
            titleBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
        }
        preInit(savedInstanceState);
        init();
        afterInit(savedInstanceState);
    }

    /** 重置标题返回按钮 */
    protected void createBackView() {
        // Requires titleBar to be non-null; it restores the finish-on-click behavior after a
        // subclass has replaced the listener.
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
    }

    public GBToolbar getToolbar() {
        return titleBar;
    }

    protected abstract int getLayoutId();

    /**
     * Activity 数据加载 及其他初始化工作
     */
    protected abstract void init();

    /** 在初始化数据时 做预处理 */
    private void preInit(Bundle savedInstanceState) {

    }

    /** 在初始化数据之后，做的事情 */
    protected void afterInit(Bundle savedInstanceState) {

    }

    /** 在调用super.onCreate方法之前，调用该方法 */
    protected void preSuperOnCreate(Bundle savedInstanceState) {

    }

    public final boolean isActivityDead() {
        boolean isDead = isFinishing();
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDead = isDead || isDestroyed();
        }
        return isDead;
    }

    protected void hideKeyBoard() {
        View focusView = getSoftKeyBoardView();
        // Without a focused view there is no window token to pass, so nothing happens.
        if (focusView != null) {
            InputMethodManager im =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * 打开输入法软键盘
     */
    public void showKeyBoard(View focusEditText) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusEditText, 0);
    }

    /**
     * 打开输入法软键盘
     */
    protected void showKeyBoard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the input method window instead of targeting a particular view, so it needs no
        // view argument.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 返回当前获得焦点的视图
     */
    protected View getSoftKeyBoardView() {
        return getCurrentFocus();
    }
}
