/*
 * Shows one screen in two modes, a list panel and a form panel, switched by showForm and hideForm;
 * onBackPressed closes the form before it leaves the screen. Every server change (add, edit, set
 * default, delete) goes through submit, whose success handler reloads the list with requestData
 * and the default address with requestDefaultArea. The park for a new address arrives as
 * SchoolModel events on EventBus, registered in init and unregistered in onDestroy. It is held in
 * mSchoolName and mDistrictId until save reads it. mEditBean decides whether save calls addAddress
 * or updateAddress.
 */
package com.galrevel.app.address;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.address.model.DefaultSelectModel;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.address.AddressListModel;
import com.galrevel.app.main.model.order.SchoolModel;
import com.galrevel.app.main.order.ContainerActivity;
import com.galrevel.app.utils.InputMsgCheckManager;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;
import com.leo.baseui.ui.BaseActivity;
import com.leo.utils.CheckUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;

/**
 * Address book: lists the account's addresses, each with set-default, edit and delete, and a form
 * to add or edit one. After every change the list and the saved default address are reloaded.
 * A new address's park is picked as school, then park, on ContainerActivity's lists.
 */
public class NewUpdateAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * status value of the default address, as sent to updateAreaStatus.
     */
    private static final int STATUS_DEFAULT = 1;

    /**
     * showForm and hideForm switch these two together, so one is shown while the other is gone.
     */
    private View mLlList, mSvForm;
    private RecyclerView mRvAddress;
    private TextView mTvEmpty;
    private EditText mEtName, mEtMobile, mEtDorm;
    private TextView mTvDistrict;
    /**
     * The picked school's name, and the picked park's id; null until picked.
     */
    private String mSchoolName, mDistrictId;
    private RadioButton mRbMale, mRbFemale;
    /**
     * Holds the rows that AddressProvider draws; requestData replaces all of its items on every
     * reload.
     */
    private ListAdapter2 mAdapter;
    /**
     * The address being edited; null while adding a new one.
     */
    private AddressListModel.AddressListBean mEditBean;

    public static void start(Context context) {
        Intent starter = new Intent(context, NewUpdateAddressActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_update_address;
    }

    @Override
    protected void init() {
        getToolbar().setTitle("收货地址");
        mLlList = findViewById(R.id.llAddressList);
        mSvForm = findViewById(R.id.svAddressForm);
        mRvAddress = (RecyclerView) findViewById(R.id.rvAddress);
        mTvEmpty = (TextView) findViewById(R.id.tvAddressEmpty);
        mEtName = (EditText) findViewById(R.id.etAddressName);
        mEtMobile = (EditText) findViewById(R.id.etAddressMobile);
        mEtDorm = (EditText) findViewById(R.id.etAddressDorm);
        mTvDistrict = (TextView) findViewById(R.id.tvAddressDistrict);
        mTvDistrict.setOnClickListener(this);
        mRbMale = (RadioButton) findViewById(R.id.rbAddressMale);
        mRbFemale = (RadioButton) findViewById(R.id.rbAddressFemale);
        findViewById(R.id.btAddressAdd).setOnClickListener(this);
        findViewById(R.id.btAddressSave).setOnClickListener(this);
        findViewById(R.id.btAddressCancel).setOnClickListener(this);

        mAdapter = new ListAdapter2();
        mAdapter.setHasFoot(false);
        mAdapter.register(AddressListModel.AddressListBean.class, new AddressProvider());
        mRvAddress.setLayoutManager(new LinearLayoutManager(this));
        mRvAddress.setAdapter(mAdapter);
        requestData();
        // Pairs with the unregister in onDestroy; while registered, every SchoolModel posted on
        // the default bus reaches onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A picked school opens its parks; a picked park is the new address's district.
     */
    @Subscribe
    public void onEvent(SchoolModel schoolModel) {
        // The pick has two steps. A school event saves its name and opens the park list for that
        // school's id. The later park event joins the saved school name with the park name for
        // display, e.g. school "A" and park "B" show "AB".
        if (schoolModel.mType == ContainerActivity.sTYPE_SCHOOL) {
            mSchoolName = schoolModel.dataName;
            ContainerActivity.start(this, ContainerActivity.sTYPE_PARK, schoolModel.dataId);
        } else if (schoolModel.mType == ContainerActivity.sTYPE_PARK) {
            // mDistrictId is what save sends as the district; the joined text is for display only.
            mDistrictId = schoolModel.dataId;
            mTvDistrict.setText(mSchoolName + schoolModel.dataName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btAddressAdd:
                showForm(null);
                break;
            case R.id.btAddressCancel:
                hideForm();
                break;
            case R.id.btAddressSave:
                save();
                break;
            case R.id.tvAddressDistrict:
                // Starts the first step of the pick; the results come back through onEvent, not
                // through an activity result.
                ContainerActivity.start(this, ContainerActivity.sTYPE_SCHOOL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the form is open, Back returns to the list instead of closing the screen. Typed
        // input stays in the fields until the next showForm resets them.
        if (mSvForm.getVisibility() == View.VISIBLE) {
            hideForm();
        } else {
            super.onBackPressed();
        }
    }

    private void showForm(AddressListModel.AddressListBean bean) {
        // save checks this field to choose between add and update, so it is set on every open of
        // the form.
        mEditBean = bean;
        getToolbar().setTitle(bean == null ? "新增地址" : "编辑地址");
        mEtName.setText(bean == null ? "" : bean.contactName);
        mEtMobile.setText(bean == null ? "" : bean.contactMobile);
        // true is 先生, as on the profile screen.
        if (bean == null || bean.gender) {
            mRbMale.setChecked(true);
        } else {
            mRbFemale.setChecked(true);
        }
        // The dorm field starts empty even for an edit; save sends an empty edit value as null.
        mEtDorm.setText("");
        // Adding takes the dorm (its id, or its name inside the district). Editing takes a dorm id,
        // and an empty one keeps the current dorm.
        mEtDorm.setHint(bean == null ? "宿舍" : "宿舍编号（不修改可不填）");
        // The district pick is cleared on every open, so a park picked for an earlier add is not
        // reused; when editing, the picker is hidden and no district is sent.
        mDistrictId = null;
        mTvDistrict.setText("");
        mTvDistrict.setVisibility(bean == null ? View.VISIBLE : View.GONE);
        mLlList.setVisibility(View.GONE);
        mSvForm.setVisibility(View.VISIBLE);
    }

    private void hideForm() {
        hideKeyBoard();
        getToolbar().setTitle("收货地址");
        mSvForm.setVisibility(View.GONE);
        mLlList.setVisibility(View.VISIBLE);
    }

    private void save() {
        String name = mEtName.getText().toString().trim();
        String mobile = mEtMobile.getText().toString().trim();
        String dorm = mEtDorm.getText().toString().trim();
        String district = mDistrictId;
        // gender is true exactly when the male button is checked.
        boolean gender = mRbMale.isChecked();
        // Checks run in order and stop at the first failure.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, "联系人不能为空");
        } else if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(this, "手机号码不能为空");
        } else if (!InputMsgCheckManager.checkPhoneNum(mobile)) {
            ToastUtils.showToast(this, "手机号码不合法，请重新输入");
        } else if (mEditBean == null && TextUtils.isEmpty(dorm)) {
            ToastUtils.showToast(this, "宿舍不能为空");
        } else if (mEditBean == null && TextUtils.isEmpty(district)) {
            ToastUtils.showToast(this, "园区不能为空");
        } else if (mEditBean == null) {
            submit(RxHttpUtils.createApi(ApiService.class)
                    .addAddress(UserPrefManager.getToken(this), name, mobile, dorm, district, gender), "添加成功", "添加失败", true);
        } else {
            // The edit keeps the address's default flag by sending whether its status equals
            // STATUS_DEFAULT, e.g. an address with status 1 is sent as true.
            submit(RxHttpUtils.createApi(ApiService.class)
                    .updateAddress(mEditBean.id, UserPrefManager.getToken(this), name, mobile,
                            TextUtils.isEmpty(dorm) ? null : dorm, gender,
                            mEditBean.status == STATUS_DEFAULT), "修改成功", "修改失败", true);
        }
    }

    /**
     * Sends one change. On success the form closes (when closeForm) and the list and the saved
     * default address are reloaded.
     */
    private void submit(Observable<StatusModel> observable, String okMsg, String failMsg, boolean closeForm) {
        observable.compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void success(StatusModel statusModel) {
                        ToastUtils.showToast(NewUpdateAddressActivity.this, okMsg);
                        // closeForm is true only for save from the form; the row buttons (set
                        // default, delete) pass false because the list is already showing.
                        if (closeForm) {
                            hideForm();
                        }
                        // Both reloads run after every successful change: the list, so rows and
                        // default badges match the server, and the default, so prefs and
                        // subscribers follow a set-default, an edit or a delete.
                        requestData();
                        requestDefaultArea();
                    }

                    @Override
                    protected void fail(int code) {
                        // code is the nonzero status passed on by AppObserver; only failMsg is
                        // shown, not the code.
                        ToastUtils.showToast(NewUpdateAddressActivity.this, failMsg);
                    }

                    @Override
                    protected void onError(String msg) {
                        ToastUtils.showNetError(NewUpdateAddressActivity.this);
                    }
                });
    }

    private void requestData() {
        RxHttpUtils.createApi(ApiService.class)
                .getAllAddress(UserPrefManager.getToken(this))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<AddressListModel>() {
                    @Override
                    protected void success(AddressListModel model) {
                        // ListAdapter2.setItems ignores an empty list, so the items are replaced
                        // here directly; otherwise the last deleted row would stay.
                        mAdapter.getItems().clear();
                        // A null or empty addressList leaves the adapter empty, which shows the
                        // empty-state text below.
                        if (!CheckUtils.isEmpty(model.addressList)) {
                            mAdapter.getItems().addAll(model.addressList);
                        }
                        mAdapter.notifyDataSetChanged();
                        mTvEmpty.setVisibility(mAdapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected void fail(int code) {
                        ToastUtils.showToast(NewUpdateAddressActivity.this, "获取地址失败");
                    }

                    @Override
                    protected void onError(String msg) {
                        ToastUtils.showNetError(NewUpdateAddressActivity.this);
                    }
                });
    }

    /**
     * Reloads the default address into prefs and subscribers, as SelectAddressActivity does after
     * a change, so the home screen and the order dialog show the current one.
     */
    private void requestDefaultArea() {
        RxHttpUtils.createApi(ApiService.class)
                .getDefaultSelectArea(UserPrefManager.getToken(this))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<DefaultSelectModel>() {
                    @Override
                    protected void success(DefaultSelectModel data) {
                        // "0" means no default address, as in LoginHelper.
                        if (!CheckUtils.isNull(data.defaultAddress) && !TextUtils.equals(data.defaultAddress.id, "0")) {
                            // Only a real default is saved and posted; with none, whatever area is
                            // already saved stays in prefs.
                            UserPrefManager.saveArea(NewUpdateAddressActivity.this, data.defaultAddress);
                            // Posts the bean itself, so subscribers receive a DefaultAddressBean
                            // event.
                            EventBus.getDefault().post(data.defaultAddress);
                        }
                    }

                    @Override
                    protected void onError(String msg) {

                    }
                });
    }

    /**
     * One address row with its set-default, edit and delete buttons.
     */
    private class AddressProvider extends ItemViewProvider<AddressListModel.AddressListBean, AddressHolder> {

        @NonNull
        @Override
        protected AddressHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new AddressHolder(inflater.inflate(R.layout.row_address_book, parent, false));
        }

        @Override
        protected void onBindViewHolder(@NonNull AddressHolder holder, @NonNull AddressListModel.AddressListBean bean) {
            // Status sets how the row looks: a default row shows its badge and hides the
            // set-default button, and any other row does the reverse.
            boolean isDefault = bean.status == STATUS_DEFAULT;
            // Produces "name 先生  mobile" or "name 女士  mobile": one space before the title, two
            // before the number.
            holder.tvContact.setText(String.format("%s %s  %s", bean.contactName, bean.gender ? "先生" : "女士", bean.contactMobile));
            holder.tvAddress.setText(bean.contactAddress);
            holder.tvDefault.setVisibility(isDefault ? View.VISIBLE : View.GONE);
            holder.btDefault.setVisibility(isDefault ? View.GONE : View.VISIBLE);
            // Listeners are set again on every bind, so a recycled holder acts on the bean now
            // bound to it, not on an earlier one.
            holder.btDefault.setOnClickListener(v -> submit(RxHttpUtils.createApi(ApiService.class)
                    .updateAreaStatus(UserPrefManager.getToken(NewUpdateAddressActivity.this), bean.id, STATUS_DEFAULT), "设置成功", "设置失败", false));
            holder.btEdit.setOnClickListener(v -> showForm(bean));
            // The reload that follows a successful delete is what removes the row from the list.
            holder.btDelete.setOnClickListener(v -> submit(RxHttpUtils.createApi(ApiService.class)
                    .deleteAddress(UserPrefManager.getToken(NewUpdateAddressActivity.this), bean.id), "删除成功", "删除失败", false));
        }
    }

    /**
     * Looks the row's views up once per inflated row, so each bind only sets values.
     */
    static class AddressHolder extends RecyclerView.ViewHolder {

        TextView tvContact, tvAddress, tvDefault;
        Button btDefault, btEdit, btDelete;

        AddressHolder(View itemView) {
            super(itemView);
            tvContact = (TextView) itemView.findViewById(R.id.tvAddressContact);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddressText);
            tvDefault = (TextView) itemView.findViewById(R.id.tvAddressDefault);
            btDefault = (Button) itemView.findViewById(R.id.btAddressDefault);
            btEdit = (Button) itemView.findViewById(R.id.btAddressEdit);
            btDelete = (Button) itemView.findViewById(R.id.btAddressDelete);
        }
    }
}
