/*
 * Hosts one list fragment for picking a school, park, building or dorm, chosen by the type extra.
 * The static start methods put the type plus either a school id or a data string into the intent
 * and launch for a result with REQUEST_CODE. init then reads the extras, sets the matching toolbar
 * title and puts the matching fragment into the content frame.
 */
package com.galrevel.app.main.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.galrevel.R;
import com.leo.baseui.ui.BaseActivity;
import com.leo.baseui.ui.LoadingDataTipsView;
import com.leo.utils.CheckUtils;

/**
 * @Description: 容器Activity
 */
public class ContainerActivity extends BaseActivity {

    /**
     * Type values passed as the type extra; they select both the toolbar title and the fragment
     * factory.
     */
    public final static int sTYPE_SCHOOL = 1;//学校
    public final static int sTYPE_PARK = 2;//园区
    public final static int sTYPE_BUILD = 3;//楼栋
    public final static int sTYPE_DORM = 4;//宿舍
    private final static String KEY_TYPE = "type";
    /**
     * Request code shared by every start method, so the caller can match the returned result.
     */
    public final static int REQUEST_CODE = 1001;
    private LoadingDataTipsView mLoadingDataTipsView;
    private int mType;
    private String mSchoolId;
    private String mDataString;


    @Override
    protected void init() {
        // getIntentParams must run first, since both the title and the fragment branch on mType.
        getIntentParams();
        initToolbar();
        initViews();
    }

    private void initViews() {
        mLoadingDataTipsView = (LoadingDataTipsView) findViewById(R.id.loadingView);
        // The loading view is hidden straight away; the fragment fills the content frame instead.
        mLoadingDataTipsView.hideLoadingView();

        // Type 1 builds the fragment from the type alone and type 2 from the school id. Every
        // other value, including a missing type (0), uses the data string and the type.
        Fragment baseFragment;
        if (mType == sTYPE_SCHOOL) {
            baseFragment = FragmentSchool.newInstance(sTYPE_SCHOOL);
        } else if (mType == sTYPE_PARK) {
            baseFragment = FragmentSchool.newInstance(mSchoolId);
        }else {
            baseFragment = FragmentSchool.newDataInstance(mDataString,mType);
        }

        // replace drops any fragment already in flContent, so only one list is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, baseFragment).commit();
    }

    private void getIntentParams() {
        if (getIntent() != null) {
            // Missing extras leave the type at 0 and both strings null.
            mType = getIntent().getIntExtra(KEY_TYPE, 0);
            mSchoolId = getIntent().getStringExtra("school_id");
            mDataString = getIntent().getStringExtra("data_list");
        }
    }

    public static void start(Activity context, int type) {
        Intent starter = new Intent(context, ContainerActivity.class);
        starter.putExtra(KEY_TYPE, type);
        context.startActivityForResult(starter, REQUEST_CODE);
    }
    public static void start(Activity context, int type,String schoolId) {
        Intent starter = new Intent(context, ContainerActivity.class);
        starter.putExtra(KEY_TYPE, type);
        starter.putExtra("school_id", schoolId);
        context.startActivityForResult(starter, REQUEST_CODE);
    }
    /**
     * Pairs with the else branch of initViews: the data string reaches newDataInstance when the
     * type is neither 1 nor 2.
     */
    public static void startData(Activity context, int type,String data) {
        Intent starter = new Intent(context, ContainerActivity.class);
        starter.putExtra(KEY_TYPE, type);
        starter.putExtra("data_list", data);
        context.startActivityForResult(starter, REQUEST_CODE);
    }

    private void initToolbar() {
        String title = null;
        if (mType == sTYPE_SCHOOL) {
            title = "选择学校";
        } else if (mType == sTYPE_PARK) {
            title = "选择园区";
        }else if (mType == sTYPE_BUILD) {
            title = "选择栋数";
        }else if (mType == sTYPE_DORM) {
            title = "选择宿舍";
        }

        // A type outside 1–4 leaves the title null, so the toolbar keeps its existing title.
        if (CheckUtils.isNotEmpty(title)) {
            getToolbar().setTitle(title);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }
}
