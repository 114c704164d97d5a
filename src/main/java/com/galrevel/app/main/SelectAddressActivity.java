/*
 * Lets the user pick an address in four levels (school, zone, building and dorm), then saves it.
 * Taps on the rows open ContainerActivity lists. Picks come back as SchoolModel bus events, and
 * each one fills one level and clears the levels below it. Building and dorm lists come from a
 * per-school area model, which is read from UserPrefManager when cached and otherwise fetched and
 * cached. Confirm posts the result, stores it, sends an address update with the stored contact
 * data, then reloads the default area and closes the screen.
 */
package com.galrevel.app.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.address.model.DefaultSelectModel;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.event.AddressEvent;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.order.AreaModel;
import com.galrevel.app.main.model.order.SchoolModel;
import com.galrevel.app.main.order.ContainerActivity;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.galrevel.app.widget.TipsBaseDialog;
import com.google.gson.Gson;
import com.leo.baseui.ui.BaseActivity;
import com.leo.utils.CheckUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectAddressActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlSchool;
    private RelativeLayout rlZone;
    private RelativeLayout rlBuild;
    private RelativeLayout rlDorm;
    private TextView tvSchool;
    private TextView tvBuild;
    private TextView tvZone;
    private TextView tvDorm;
    private Button btConfirm;

    /**
     * A null id means that level has not been picked yet, and onClick uses these nulls to decide
     * which rows and the Confirm button may proceed.
     */
    private String schoolId, zoneId, buildId, dormId;//学校地址的id，类型1(学校)，2(园区),3(楼栋),4(寝室)

    /**
     * Reused for the confirmed name and cleared with setLength(0) before each build, so earlier
     * text never carries over.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Child list of the most recent zone or building pick, which requestAddress(int) serializes to
     * JSON for ContainerActivity.
     */
    private List<SchoolModel> mSchoolModels;

    /**
     * Raw JSON of the "area" extra, or null when the activity was started without one.
     */
    private String mAreaStr;
    /**
     * Address shown at start and rewritten on Confirm. It stays null when there was no extra, and
     * onClick then creates a new one.
     */
    private DefaultSelectModel.DefaultAddressBean mAreaModel;
    /**
     * Loading dialog shown before a building or dorm lookup; requestAddress(int) dismisses it on
     * every path it ends on.
     */
    private TipsBaseDialog mTipsBaseDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_address;
    }

    @Override
    protected void init() {
        mTipsBaseDialog = new TipsBaseDialog(this);
        // The intent must be parsed before initViews, which copies mAreaModel into the ids and
        // text views. Bus registration comes last and is undone in onDestroy.
        getIntentParams();
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        assignViews();
        getToolbar().setTitle("选择地址");
        // Without an extra all ids stay null, so only the school row can be opened at first.
        if (mAreaModel != null) {
            schoolId = mAreaModel.schoolId;
            zoneId = mAreaModel.districtId;
            buildId = mAreaModel.buildinglId;
            dormId = mAreaModel.dormId;
            tvSchool.setText(mAreaModel.schoolName);
            tvZone.setText(mAreaModel.districtName);
            tvDorm.setText(mAreaModel.dorm);
            tvBuild.setText(mAreaModel.buildingName);
        }
    }

    private void getIntentParams() {
        if (getIntent() != null) {
            mAreaStr = getIntent().getStringExtra("area");
            // Gson returns null for a null string, so a missing extra leaves mAreaModel null
            // instead of throwing.
            mAreaModel = new Gson().fromJson(mAreaStr, DefaultSelectModel.DefaultAddressBean.class);
        }
    }

    public static void start(Context context, String area) {
        Intent starter = new Intent(context, SelectAddressActivity.class);
        // An empty area is left out, so the new screen starts blank.
        if (CheckUtils.isNotEmpty(area)) {
            starter.putExtra("area", area);
        }
        context.startActivity(starter);
    }

    private void assignViews() {
        tvSchool = (TextView) findViewById(R.id.etSchool);
        tvZone = (TextView) findViewById(R.id.etZone);
        // The dorm row uses the tvAddress and rlAddress ids, and onClick matches R.id.rlAddress
        // for it.
        tvDorm = (TextView) findViewById(R.id.tvAddress);
        tvBuild = (TextView) findViewById(R.id.tvBuild);
        btConfirm = (Button) findViewById(R.id.btConfirm);
        rlZone = (RelativeLayout) findViewById(R.id.rlZone);
        rlSchool = (RelativeLayout) findViewById(R.id.rlSchool);
        rlBuild = (RelativeLayout) findViewById(R.id.rlBuild);
        rlDorm = (RelativeLayout) findViewById(R.id.rlAddress);
        rlZone.setOnClickListener(this);
        rlSchool.setOnClickListener(this);
        rlBuild.setOnClickListener(this);
        rlDorm.setOnClickListener(this);
        btConfirm.setOnClickListener(this);
    }

    /**
     * Receives each SchoolModel posted on the bus while this screen is registered. Picking the
     * same id again keeps everything, while a new id at one level clears every level below it.
     * Example: with school S1, zone Z1, building B1 and dorm D1, picking zone Z2 keeps S1, clears
     * B1 and D1, and Confirm then shows a toast until a building and a dorm are picked again.
     */
    @Subscribe
    public void onEvent(SchoolModel schoolModel) {
        if (schoolModel.mType == ContainerActivity.sTYPE_SCHOOL) {
            if (TextUtils.equals(schoolId, schoolModel.dataId)) {
                //同一个不改
            } else {
                schoolId = schoolModel.dataId;
                tvSchool.setText(schoolModel.dataName);
                tvZone.setText("");
                tvDorm.setText("");
                tvBuild.setText("");
                zoneId = null;
                buildId = null;
                dormId = null;
            }
        } else if (schoolModel.mType == ContainerActivity.sTYPE_PARK) {
            if (TextUtils.equals(zoneId, schoolModel.dataId)) {
                //同一个不改
            } else {
                // Holds the building list of the picked zone; requestAddress(int) sets this field
                // again before it opens a list.
                mSchoolModels = schoolModel.childList;
                zoneId = schoolModel.dataId;
                tvZone.setText(schoolModel.dataName);
                tvDorm.setText("");
                tvBuild.setText("");
                buildId = null;
                dormId = null;
            }
        } else if (schoolModel.mType == ContainerActivity.sTYPE_BUILD) {
            if (TextUtils.equals(buildId, schoolModel.dataId)) {
                //同一个不改
            } else {
                mSchoolModels = schoolModel.childList;
                buildId = schoolModel.dataId;
                tvBuild.setText(schoolModel.dataName);
                tvDorm.setText("");
                dormId = null;
            }
        } else if (schoolModel.mType == ContainerActivity.sTYPE_DORM) {
            // Dorm is the last level, so it is always replaced and there is nothing below it to
            // clear.
            tvDorm.setText(schoolModel.dataName);
            dormId = schoolModel.dataId;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btConfirm:
                // All four ids must be set before anything is posted, stored or sent, because a
                // cleared level has its id set to null.
                if (schoolId != null && zoneId != null && buildId != null && dormId != null) {
                    sb.setLength(0);
                    // The texts are joined with no separator, so "S", "Z", "B" and "101" give
                    // "SZB101".
                    sb.append(tvSchool.getText().toString()).append(tvZone.getText().toString())
                            .append(tvBuild.getText().toString()).append(tvDorm.getText().toString());
                    AddressEvent addressEvent = new AddressEvent(dormId);
                    addressEvent.name = sb.toString();
                    addressEvent.districtId = zoneId;
                    addressEvent.districtName = tvZone.getText().toString();
                    // Only the eight fields below are replaced, and any other values parsed from
                    // the extra stay as they were.
                    if (mAreaModel == null) {
                        mAreaModel = new DefaultSelectModel.DefaultAddressBean();
                    }
                    mAreaModel.districtId = zoneId;
                    mAreaModel.schoolId = schoolId;
                    mAreaModel.dormId = dormId;
                    mAreaModel.buildinglId = buildId;
                    mAreaModel.schoolName = tvSchool.getText().toString();
                    mAreaModel.buildingName = tvBuild.getText().toString();
                    mAreaModel.districtName = tvZone.getText().toString();
                    mAreaModel.dorm = tvDorm.getText().toString();
                    EventBus.getDefault().post(addressEvent);
                    EventBus.getDefault().post(mAreaModel);
                    // Saved before requestAddress, which reads the stored area back to build the
                    // update request.
                    UserPrefManager.saveArea(this, mAreaModel);
                    requestAddress();
                } else {
                    ToastUtils.showToast(this, "请完善信息");
                }
                break;
            case R.id.rlAddress:
                if (schoolId != null && zoneId != null && buildId != null) {
                    // The dialog is dismissed inside requestAddress(int) on both the cached path
                    // and the network path.
                    mTipsBaseDialog.show();
                    requestAddress(ContainerActivity.sTYPE_DORM);
                } else {
                    ToastUtils.showToast(this, "请先选择学校，园区和栋数");
                }
                break;
            case R.id.rlBuild:
                if (schoolId != null && zoneId != null) {
                    mTipsBaseDialog.show();
                    requestAddress(ContainerActivity.sTYPE_BUILD);
                } else {
                    ToastUtils.showToast(this, "请先选择学校和园区");
                }
                break;
            case R.id.rlSchool:
                // The school list needs no parent id, so it always opens.
                ContainerActivity.start(this, ContainerActivity.sTYPE_SCHOOL);
                break;
            case R.id.rlZone:
                if (schoolId == null) {
                    ToastUtils.showToast(this, "请先选择学校");
                } else {
                    // The zone list is scoped to the chosen school by passing schoolId.
                    ContainerActivity.start(this, ContainerActivity.sTYPE_PARK, schoolId);
                }
                break;
        }
    }

    private void requestAddress() {
        // With no stored area there is nothing to update, so the screen closes at once without a
        // network call.
        if (UserPrefManager.getArea(this) == null) {
            finish();
            return;
        }
        String id = UserPrefManager.getArea(this).id;
        // Id, contact name, mobile and gender come from the stored area; only dormId comes from
        // this screen's picks.
        RxHttpUtils.createApi(ApiService.class)
                .updateAddress(id, UserPrefManager.getToken(this), UserPrefManager.getArea(this).contactName,
                        UserPrefManager.getArea(this).contactMobile, dormId, UserPrefManager.getArea(this).gender, true)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void onError(String message) {
                        // On an error or failure a toast is shown and the screen stays open, so
                        // the user can press Confirm again.
                        ToastUtils.showToast(SelectAddressActivity.this, "网络不给力");
                    }

                    @Override
                    protected void success(StatusModel data) {
                        ToastUtils.showToast(SelectAddressActivity.this, "修改成功");
                        // The default area is reloaded only after a successful update, and
                        // requestArea is what closes the screen.
                        requestArea();
                    }

                    @Override
                    protected void fail(int code) {
                        ToastUtils.showToast(SelectAddressActivity.this, "修改失败");
                    }
                });
    }

    /**
     * Fetches the default address from the server, then saves it over the local copy and posts it
     * on the bus. Every outcome, including an error or a failure, ends with finish().
     */
    private void requestArea() {
        RxHttpUtils.createApi(ApiService.class).getDefaultSelectArea(UserPrefManager.getToken(this))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<DefaultSelectModel>() {
                    @Override
                    protected void onError(String message) {
                        finish();
                    }

                    @Override
                    protected void success(DefaultSelectModel data) {
                        UserPrefManager.saveArea(SelectAddressActivity.this, data.defaultAddress);
                        EventBus.getDefault().post(data.defaultAddress);
                        finish();
                    }

                    @Override
                    protected void fail(int code) {
                        finish();
                    }
                });
    }

    /**
     * type is 3 to list the buildings of zoneId, or 4 to list the dorms of buildId. Once this
     * school's area model has been cached, it is used with no network call. Only the first
     * successful match opens the list, and if nothing matches, nothing opens.
     */
    private void requestAddress(int type) {
        //存本地，有就走本地存的数据
        if (UserPrefManager.getAreaModel(schoolId) != null) {
            mTipsBaseDialog.dismiss();
            // An empty cached regionData opens nothing and shows no message, because the dialog is
            // already gone.
            if (!CheckUtils.isEmpty(UserPrefManager.getAreaModel(schoolId).regionData)) {
                for (SchoolModel schoolModel : UserPrefManager.getAreaModel(schoolId).regionData) {
                    // zoneId is non-null here because onClick requires it for both list types.
                    if (schoolModel.dataId.equals(zoneId)) {
                        List<SchoolModel> schoolModels = schoolModel.childList;
                        // A zone with no children shows a toast, and the loop moves on to the next
                        // entry.
                        if (CheckUtils.isEmpty(schoolModels)) {
                            ToastUtils.showToast(this, "地址选择失败");
                            continue;
                        }
                        if (type == ContainerActivity.sTYPE_BUILD) {
                            mSchoolModels = schoolModels;
                            ContainerActivity.startData(this, ContainerActivity.sTYPE_BUILD, new Gson().toJson(mSchoolModels));
                            break;
                        } else {
                            // For a dorm list, the zone's buildings are searched for buildId and
                            // that building's children are sent. The break ends only this inner
                            // loop.
                            for (SchoolModel model : schoolModels) {
                                if (model.dataId.equals(buildId)) {
                                    mSchoolModels = model.childList;
                                    ContainerActivity.startData(this, ContainerActivity.sTYPE_DORM, new Gson().toJson(mSchoolModels));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // No cache exists for this school, so its districts are fetched and the same zone and
            // building lookup runs on the response.
            RxHttpUtils.createApi(ApiService.class).getSchoolDistrict(UserPrefManager.getToken(this), schoolId)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<AreaModel>() {
                        @Override
                        protected void onError(String message) {
                            // Errors and failures only close the dialog; no list opens and no
                            // message is shown.
                            mTipsBaseDialog.dismiss();
                        }

                        @Override
                        protected void success(AreaModel data) {
                            mTipsBaseDialog.dismiss();
                            if (!CheckUtils.isEmpty(data.regionData)) {
                                // Only a non-empty response is cached, so an empty one is fetched
                                // again on the next tap.
                                UserPrefManager.saveAreaModel(data, schoolId);
                                for (SchoolModel schoolModel : data.regionData) {
                                    if (schoolModel.dataId.equals(zoneId)) {
                                        List<SchoolModel> schoolModels = schoolModel.childList;
                                        if (CheckUtils.isEmpty(schoolModels)) {
                                            ToastUtils.showToast(SelectAddressActivity.this, "地址选择失败");
                                            continue;
                                        }
                                        if (type == ContainerActivity.sTYPE_BUILD) {
                                            mSchoolModels = schoolModels;
                                            ContainerActivity.startData(SelectAddressActivity.this, ContainerActivity.sTYPE_BUILD, new Gson().toJson(mSchoolModels));
                                            break;
                                        } else {
                                            for (SchoolModel model : schoolModels) {
                                                if (model.dataId.equals(buildId)) {
                                                    mSchoolModels = model.childList;
                                                    ContainerActivity.startData(SelectAddressActivity.this, ContainerActivity.sTYPE_DORM, new Gson().toJson(mSchoolModels));
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        protected void fail(int code) {
                            mTipsBaseDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in init, so no bus events reach a destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
