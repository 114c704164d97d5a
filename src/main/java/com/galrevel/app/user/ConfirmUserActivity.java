/*
 * Collects the profile fields a user must complete (a name, the text under the gender or role
 * title, and an address) and submits them. initViews reads the launch flag, wires the views and
 * pre-fills them from the stored user and area. On submit, the three shown texts are checked and a
 * manager or regular update is sent. On success this chains into requestUser, which stores the
 * fresh user, and then into requestArea, which stores the default area, may open the main screen
 * and finishes. The address picker answers through an AddressEvent; the EventBus subscription is
 * made in init and dropped in onDestroy.
 */
package com.galrevel.app.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.address.model.DefaultSelectModel;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.event.AddressEvent;
import com.galrevel.app.main.SelectAddressActivity;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.user.UserModel;
import com.galrevel.app.utils.AppUtilsKt;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.Gson;
import com.leo.baseui.ui.BaseActivity;
import com.leo.utils.CheckUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConfirmUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra read by getIntentParams; when it is absent it counts as true.
     */
    private static final String KEY_START = "start";
    private RelativeLayout rlName;
    private RelativeLayout rlSchool;
    private RelativeLayout rlZone;
    private RelativeLayout rlSex;
    /**
     * Sent as the gender by uploadInfo; it comes from the stored user or from the dialog, and
     * stays false if neither sets it.
     */
    private boolean sex;
    private TextView tvSex;
    private RelativeLayout rlAddress;
    private EditText etName;
    private TextView etSchool;
    private TextView tvAddress;
    /**
     * Dorm id sent with both kinds of update; it is set from the stored area or from an
     * AddressEvent, and stays null if neither happened.
     */
    private String mDormId;
    private AlertDialog mAlertDialog;
    private Button btSubmit;
    private TextView tvId;
    /**
     * When true, a completed save also opens the main screen before finishing; the start overload
     * without the extra leaves this true.
     */
    private boolean mStart;


    @Override
    protected void init() {
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        getIntentParams();
        assignViews();
        getToolbar().setTitle("完善资料");
        UserModel user = UserPrefManager.getUser(this);
        // Pre-filling depends on a stored area: with none, the name, gender and address all start
        // empty even when a user is stored.
        DefaultSelectModel.DefaultAddressBean area = UserPrefManager.getArea(this);
        if (area != null) {
            if (CheckUtils.isNotEmpty(area.contactName)) {
                etName.setText(area.contactName);
            }
            // The gender comes from the stored user rather than from the area; true shows the
            // first label and false the second.
            if (CheckUtils.isNotEmpty(user.accountInfo.Gender)) {
                tvSex.setText(user.accountInfo.Gender ? "先生" : "女士");
                sex = user.accountInfo.Gender;
            }
            if (CheckUtils.isNotEmpty(area.contactAddress)) {
                tvAddress.setText(area.contactAddress);
                // mDormId is taken only when the address text is non-empty, so the shown address
                // and the id that gets sent stay in step.
                mDormId = area.dormId;
            }
        }
    }

    private void getIntentParams() {
        if (getIntent() != null) {
            mStart = getIntent().getBooleanExtra(KEY_START, true);
        }
    }

    private void assignViews() {
        tvSex = (TextView) findViewById(R.id.etSex);
        rlName = (RelativeLayout) findViewById(R.id.rlName);
        etName = (EditText) findViewById(R.id.etName);
        rlSchool = (RelativeLayout) findViewById(R.id.rlSchool);
        etSchool = (TextView) findViewById(R.id.etSchool);
        rlZone = (RelativeLayout) findViewById(R.id.rlZone);
        rlAddress = (RelativeLayout) findViewById(R.id.rlAddress);
        tvId = (TextView) findViewById(R.id.tvId);
        // Managers and regular users share one layout; only the row title differs, and the chosen
        // text still lives in tvSex.
        if (AppUtilsKt.isManager()) {
            tvId.setText("身份");
        } else {
            tvId.setText("性别");
        }
        rlSex = (RelativeLayout) findViewById(R.id.rlSex);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        btSubmit = (Button) findViewById(R.id.sdadas);
        // The submit button repeats the checks of the btConfirm case in onClick, so a change to
        // the validation has to be made in both places.
        btSubmit.setOnClickListener(v -> {
            String name = etName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(this, "昵称不能为空");
                return;
            }
            // The check reads the shown text, so a gender pre-filled from the stored user passes
            // without opening the dialog.
            if (TextUtils.isEmpty(tvSex.getText().toString())) {
                ToastUtils.showToast(this, "身份不能为空");
                return;
            }
            if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                ToastUtils.showToast(this, "地址不能为空");
                return;
            }
            // Managers go through uploadManagerInfo, which sends neither a token nor the gender;
            // everyone else goes through uploadInfo.
            if (AppUtilsKt.isManager()) {
                uploadManagerInfo(name);
            } else {
                uploadInfo(name);
            }
        });
        rlSex.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, ConfirmUserActivity.class);
        context.startActivity(starter);
    }

    public static void start(Context context, boolean start) {
        Intent starter = new Intent(context, ConfirmUserActivity.class);
        starter.putExtra(KEY_START, start);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_user;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btConfirm:
                String name = etName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "昵称不能为空");
                    return;
                }
                if (TextUtils.isEmpty(tvSex.getText().toString())) {
                    ToastUtils.showToast(this, "身份不能为空");
                    return;
                }
                if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                    ToastUtils.showToast(this, "地址不能为空");
                    return;
                }
                if (AppUtilsKt.isManager()) {
                    uploadManagerInfo(name);
                } else {
                    uploadInfo(name);
                }

                break;
            case R.id.rlAddress:
                // The stored area is passed as JSON so the picker can start from it, or null when
                // none is stored; the choice comes back through onEvent.
                SelectAddressActivity.start(this, UserPrefManager.getAreaWithOutId(this) == null ? null : new Gson().toJson(UserPrefManager.getAreaWithOutId(this)));
                break;
            case R.id.rlSex:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请选择性别？");
                builder.setPositiveButton("先生", (dialogInterface, i) -> {
                    tvSex.setText("先生");
                    mAlertDialog.dismiss();
                    // sex starts as the saved gender shown in tvSex. The submit check reads tvSex
                    // text, not this field.
                    sex = true;
                }).setNegativeButton("小姐", (dialogInterface, i) -> {
                    mAlertDialog.dismiss();
                    tvSex.setText("小姐");
                    sex = false;
                });
                // mAlertDialog is assigned before show, and the button lambdas read it only on a
                // click, so it is set by the time they dismiss it.
                mAlertDialog = builder.create();
                mAlertDialog.show();
                break;
        }
    }

    private void uploadManagerInfo(String name) {
        RxHttpUtils.createApi(ApiService.class).updateManagerAccount(name, 0, mDormId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void success(StatusModel statusModel) {
                        ToastUtils.showToast(ConfirmUserActivity.this, "更新成功");
                        // A successful update is followed by a reload, so the stored user is
                        // replaced with the server's current copy.
                        requestUser();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // On error the screen closes without saving anything locally.
                        finish();
                        ToastUtils.showToast(ConfirmUserActivity.this, "更新失败");
                    }
                });
    }

    private void uploadInfo(String name) {
        RxHttpUtils.createApi(ApiService.class).updateAccount(UserPrefManager.getToken(this), name, "", sex, 1, mDormId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void success(StatusModel statusModel) {
                        ToastUtils.showToast(ConfirmUserActivity.this, "更新成功");
                        requestUser();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        finish();
                        ToastUtils.showToast(ConfirmUserActivity.this, "更新失败");
                    }
                });
    }

    /**
     * Last step of a save: it stores the default area, then either opens the main screen with that
     * area as JSON and finishes, or only finishes, depending on mStart.
     */
    public void requestArea(Context context) {
        RxHttpUtils.createApi(ApiService.class).getDefaultSelectArea(UserPrefManager.getToken(context))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<DefaultSelectModel>() {
                    // Errors and failure codes are swallowed here, which leaves the screen open
                    // with the user already saved.
                    @Override
                    protected void onError(String errorMsg) {
                    }

                    @Override
                    protected void success(DefaultSelectModel defaultSelectModel) {
                        UserPrefManager.saveArea(ConfirmUserActivity.this, defaultSelectModel.defaultAddress);
                        if (mStart) {
                            AppUtilsKt.startMainActivity(context, new Gson().toJson(defaultSelectModel.defaultAddress));
                        }
                        finish();
                    }

                    @Override
                    protected void fail(int code) {
                    }
                });
    }

    private void requestUser() {
        RxHttpUtils.createApi(ApiService.class).getUser(UserPrefManager.getToken(this))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<UserModel>() {
                    @Override
                    protected void success(UserModel userModel) {
                        // A response without accountInfo neither saves nor moves on, so the screen
                        // stays open.
                        if (userModel.accountInfo != null) {
                            UserPrefManager.saveUser(ConfirmUserActivity.this, userModel);
                            requestArea(ConfirmUserActivity.this);
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        // A failure code closes the screen without making the follow-up area
                        // request.
                        finish();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        finish();
                        ToastUtils.showNetError(ConfirmUserActivity.this);
                    }
                });
    }

    @Subscribe
    public void onEvent(AddressEvent event) {
        // Updates both the shown address and the id that the next submit sends.
        tvAddress.setText(event.name);
        mDormId = event.addressId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
