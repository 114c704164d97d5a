/*
 * Shows app settings. It displays the installed version name and an about row that offers to open
 * the dialer with a support number. It also has a sign-out entry that is visible only when
 * AppUtilsKt.isManager() returns true. Signing out saves a null token and opens LoginActivity.
 */
package com.galrevel.app.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.login.LoginActivity;
import com.galrevel.app.utils.AppUtilsKt;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.ui.BaseActivity;
import com.leo.utils.AndroidUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mVersion,mTvSignOut;
    private RelativeLayout mRlAbout;
    /**
     * Kept in a field so that the negative button's listener can dismiss the dialog. Each tap on
     * the about row replaces it with a newly built dialog.
     */
    private AlertDialog mAlertDialog;
    @Override
    protected void init() {
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        getToolbar().setTitle("更多设置");
    }

    private void initViews() {
        mTvSignOut = (TextView) findViewById(R.id.tvSignOut);
        // For non-managers the sign-out view is GONE, so its click case can only be reached by
        // managers.
        if(AppUtilsKt.isManager()){
            mTvSignOut.setVisibility(View.VISIBLE);
        }else{
            mTvSignOut.setVisibility(View.GONE);
        }
        mVersion = (TextView) findViewById(R.id.setting_version);
        mRlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
        mTvSignOut.setOnClickListener(this);
        mRlAbout.setOnClickListener(this);

        // The version name is read from the installed package through AndroidUtils.
        mVersion.setText(AndroidUtils.getAppVersionName(this));
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rlAbout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否拨打我们的客服联系方式和？");
                builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number; unlike ACTION_CALL it needs
                        // no CALL_PHONE permission granted at runtime.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10000000000"));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mAlertDialog is assigned from builder.create() before show(), so it is
                        // set by the time this button can be pressed.
                        mAlertDialog.dismiss();
                    }
                });
                mAlertDialog = builder.create();
                mAlertDialog.show();
                break;
            case R.id.tvSignOut:
                // Saving a null token is how sign-out drops the session. This screen does not call
                // finish itself after starting LoginActivity.
                UserPrefManager.saveToken(this,null);
                LoginActivity.start(this);
                break;
        }
    }
}
