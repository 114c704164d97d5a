/*
 * Stores the user's session and profile in several SharedPreferences files. The tokens go in
 * "userinfo", profile fields in "user" and the saved address in "area". Separate files hold the
 * login account, the third-party login, the manager type and a JSON cache of an AreaModel that
 * lasts one hour. Each method resolves its context through getContext, so null falls back to the
 * application context. Saving an empty token model also clears the "user" and "area" files.
 */
package com.galrevel.app.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrevel.app.CustomApplication;
import com.galrevel.app.address.model.DefaultSelectModel;
import com.galrevel.app.main.model.order.AreaModel;
import com.galrevel.app.main.model.user.ThirdModel;
import com.galrevel.app.main.model.user.TokenModel;
import com.galrevel.app.main.model.user.UserModel;
import com.google.gson.Gson;
import com.leo.utils.CheckUtils;

/**
 * 这里是app用户相关的存储
 */

public class UserPrefManager {
    private static String TOKEN_PREFS = "userinfo";
    private static String USER_PREFS = "user";
    private static String AREA_PREFS = "area";

    public static void saveToken(Context context, TokenModel tokenModel) {
        // The context is resolved once here because this method may write three preference files.
        Context resolvedContext = getContext(context);
        SharedPreferences pref = resolvedContext.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // SharedPreferences treats a null value passed to putString as removing the key, so an
        // empty model deletes all three token entries and getToken then returns "".
        edit.putString(ACCESS_TOKEN, CheckUtils.isEmpty(tokenModel) ? null : tokenModel.Access_Token);
        edit.putString(ACCESS_TOKEN_EXPIRES, CheckUtils.isEmpty(tokenModel) ? null : tokenModel.Access_Token_Expires);
        edit.putString(REFRESH_TOKEN, !CheckUtils.isEmpty(tokenModel) ? tokenModel.Refresh_Token : null);
        // commit writes synchronously, so the tokens are gone before the other files are cleared.
        edit.commit();
        // Ending the session (logging out) also forgets the saved user and address, so the next
        // account starts clean.
        if (CheckUtils.isEmpty(tokenModel)) {
            resolvedContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
            resolvedContext.getSharedPreferences(AREA_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * This overload replaces only the access token; the expiry and refresh token are left as they
     * were.
     */
    public static void saveToken(String accessToken, Context context) {
        SharedPreferences pref = getContext(context).getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(ACCESS_TOKEN, accessToken);
        edit.commit();
    }

    public static void saveUser(Context context, UserModel userModel) {
        // userModel and its accountInfo must be non-null, because every field is read from
        // accountInfo.
        context = getContext(context);
        SharedPreferences pref = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(USER_AVATAER, userModel.accountInfo.Avatar);
        edit.putString(USER_FULLNAME, userModel.accountInfo.FullName);
        edit.putBoolean(USER_GENDER, userModel.accountInfo.Gender);
        edit.putBoolean(USER_IS_MEMBER, userModel.accountInfo.IsAssociator);
        // The date is stored as a long under the key "gender_date"; getUser reads it back with the
        // same key.
        edit.putLong(USER_MEMBER_DATE, userModel.accountInfo.AssociatorDate);
        edit.commit();
    }

    public static void saveAccount(Context context, String account) {
        // The same constant serves as both the file name and the key.
        SharedPreferences pref = getContext(context).getSharedPreferences(USER_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(USER_ACCOUNT, account);
        edit.commit();
    }

    public static void saveThirdAccount(Context context, String opeanId, String name, String head, boolean sex, int type) {
        SharedPreferences pref = getContext(context).getSharedPreferences(USER_THIRD_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(USER_THIRD_OPEN_ID, opeanId);
        edit.putString(USER_THIRD_NAME, name);
        edit.putString(USER_THIRD_HEAD, head);
        edit.putBoolean(USER_THIRD_SEX, sex);
        edit.putInt(USER_THIRD_TYPE, type);
        edit.commit();
    }

    /**
     * 获取第三方账号信息
     */
    public static ThirdModel getThirdAccount(Context context) {
        SharedPreferences pref = getContext(context).getSharedPreferences(USER_THIRD_ACCOUNT, Context.MODE_PRIVATE);
        // When nothing is saved the strings come back as "", sex as true and type as 0.
        ThirdModel model = new ThirdModel();
        model.opeanId = pref.getString(USER_THIRD_OPEN_ID, "");
        model.head = pref.getString(USER_THIRD_HEAD, "");
        model.name = pref.getString(USER_THIRD_NAME, "");
        model.sex = pref.getBoolean(USER_THIRD_SEX, true);
        model.type = pref.getInt(USER_THIRD_TYPE, 0);
        return model;
    }

    public static String getAccount(Context context) {
        SharedPreferences pref = getContext(context).getSharedPreferences(USER_ACCOUNT, Context.MODE_PRIVATE);
        return pref.getString(USER_ACCOUNT, "");
    }

    public static UserModel getUser(Context context) {
        SharedPreferences pref = getContext(context).getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // This never returns null. Fields that were never saved or were cleared come back as "",
        // false or 0.
        UserModel userModel = new UserModel();
        userModel.accountInfo = new UserModel.AccountInfoBean();
        userModel.accountInfo.Avatar = pref.getString(USER_AVATAER, "");
        userModel.accountInfo.FullName = pref.getString(USER_FULLNAME, "");
        userModel.accountInfo.Gender = pref.getBoolean(USER_GENDER, false);
        userModel.accountInfo.AssociatorDate = pref.getLong(USER_MEMBER_DATE, 0L);
        userModel.accountInfo.IsAssociator = pref.getBoolean(USER_IS_MEMBER, false);
        return userModel;
    }

    public static String getToken(Context context) {
        SharedPreferences pref = getContext(context).getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE);
        return pref.getString(ACCESS_TOKEN, "");
    }

    //Area
    private static final String AREA_ID = "area_id";
    private static final String AREA_DORM_ID = "area_dorm_id";
    private static final String AREA_ZONE_ID = "area_zone_id";
    private static final String AREA_SCHOOL_ID = "area_school_id";
    private static final String AREA_NAME = "area_name";
    private static final String AREA_DORM_NAME = "area_dorm_name";
    private static final String AREA_ZONE_NAME = "area_zone_name";
    private static final String AREA_SCHOOL_NAME = "area_school_name";
    private static final String AREA_BUILD_ID = "area_build_id";
    private static final String AREA_BUILD_NAME = "area_build_name";
    private static final String AREA_USER_NAME = "area_user_name";
    private static final String AREA_USER_MOBILE = "area_mobile_name";
    private static final String AREA_USER_GENDER = "area_mobile_gender";

    /**
     * areaModel must be non-null; all the fields are written in one commit.
     */
    public static void saveArea(Context context, DefaultSelectModel.DefaultAddressBean areaModel) {
        SharedPreferences pref = getContext(context).getSharedPreferences(AREA_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString(AREA_ID, areaModel.id);
        edit.putString(AREA_NAME, areaModel.contactAddress);
        edit.putString(AREA_DORM_ID, areaModel.dormId);
        edit.putString(AREA_DORM_NAME, areaModel.dorm);
        edit.putString(AREA_ZONE_ID, areaModel.districtId);
        edit.putString(AREA_BUILD_ID, areaModel.buildinglId);
        edit.putString(AREA_BUILD_NAME, areaModel.buildingName);
        edit.putString(AREA_ZONE_NAME, areaModel.districtName);
        edit.putString(AREA_SCHOOL_ID, areaModel.schoolId);
        edit.putString(AREA_SCHOOL_NAME, areaModel.schoolName);
        edit.putString(AREA_USER_NAME, areaModel.contactName);
        edit.putBoolean(AREA_USER_GENDER, areaModel.gender);
        edit.putString(AREA_USER_MOBILE, areaModel.contactMobile);
        edit.commit();
    }

    /**
     * 获取本地保存的地址
     */
    public static DefaultSelectModel.DefaultAddressBean getArea(Context context) {
        DefaultSelectModel.DefaultAddressBean addressBean = new DefaultSelectModel.DefaultAddressBean();
        SharedPreferences pref = getContext(context).getSharedPreferences(AREA_PREFS, Context.MODE_PRIVATE);

        String id = pref.getString(AREA_ID, "");
        // A saved address counts only when its id is non-empty; otherwise the caller gets null
        // rather than a bean full of "".
        if (CheckUtils.isEmpty(id)) {
            return null;
        }

        addressBean.contactAddress = pref.getString(AREA_NAME, "");
        addressBean.id = pref.getString(AREA_ID, "");
        addressBean.dormId = pref.getString(AREA_DORM_ID, "");
        addressBean.dorm = pref.getString(AREA_DORM_NAME, "");
        addressBean.districtId = pref.getString(AREA_ZONE_ID, "");
        addressBean.districtName = pref.getString(AREA_ZONE_NAME, "");
        addressBean.schoolId = pref.getString(AREA_SCHOOL_ID, "");
        addressBean.schoolName = pref.getString(AREA_SCHOOL_NAME, "");
        addressBean.buildinglId = pref.getString(AREA_BUILD_ID, "");
        addressBean.buildingName = pref.getString(AREA_BUILD_NAME, "");
        addressBean.contactMobile = pref.getString(AREA_USER_MOBILE, "");
        addressBean.contactName = pref.getString(AREA_USER_NAME, "");
        // The gender default here is true, while getUser defaults its gender to false.
        addressBean.gender = pref.getBoolean(AREA_USER_GENDER, true);
        return addressBean;
    }

    /**
     * Same fields as getArea, with id possibly "". Null when no dorm was saved, so the picker
     * does not take "" for picked levels.
     */
    public static DefaultSelectModel.DefaultAddressBean getAreaWithOutId(Context context) {
        DefaultSelectModel.DefaultAddressBean addressBean = new DefaultSelectModel.DefaultAddressBean();
        SharedPreferences pref = getContext(context).getSharedPreferences(AREA_PREFS, Context.MODE_PRIVATE);
        // This method tests the dorm id instead of the address id, so an address picked but not
        // yet given an id is still returned.
        if (CheckUtils.isEmpty(pref.getString(AREA_DORM_ID, ""))) {
            return null;
        }

        addressBean.contactAddress = pref.getString(AREA_NAME, "");
        addressBean.id = pref.getString(AREA_ID, "");
        addressBean.dormId = pref.getString(AREA_DORM_ID, "");
        addressBean.dorm = pref.getString(AREA_DORM_NAME, "");
        addressBean.districtId = pref.getString(AREA_ZONE_ID, "");
        addressBean.districtName = pref.getString(AREA_ZONE_NAME, "");
        addressBean.schoolId = pref.getString(AREA_SCHOOL_ID, "");
        addressBean.schoolName = pref.getString(AREA_SCHOOL_NAME, "");
        addressBean.buildinglId = pref.getString(AREA_BUILD_ID, "");
        addressBean.buildingName = pref.getString(AREA_BUILD_NAME, "");
        addressBean.contactMobile = pref.getString(AREA_USER_MOBILE, "");
        addressBean.contactName = pref.getString(AREA_USER_NAME, "");
        addressBean.gender = pref.getBoolean(AREA_USER_GENDER, true);
        return addressBean;
    }

    /**
     * The cached AreaModel lives in its own file, "areaPref". The key "area" matches AREA_PREFS'
     * file name, but the two do not clash.
     */
    private static final String AREA_PREF = "areaPref";
    private static final String AREA_MODEL = "area";
    private static final String AREA_TIME = "areaTime";
    private static final String AREA_MODEL_SCHOOL = "areaSchool";

    public static void saveAreaModel(AreaModel areaModel, String schoolId) {
        SharedPreferences pref = getContext(null).getSharedPreferences(AREA_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // The whole model is stored as one Gson JSON string, together with the school it belongs
        // to.
        String areaJson = new Gson().toJson(areaModel);
        edit.putString(AREA_MODEL, areaJson);
        edit.putString(AREA_MODEL_SCHOOL, schoolId);
        // The time is saved in seconds since the epoch, the same unit getAreaModel uses to check
        // it.
        edit.putLong(AREA_TIME, System.currentTimeMillis() / 1000);
        edit.commit();
    }

    /**
     * 缓存超过一小时视为失效; it holds one school's parks, so another school gets null.
     */
    public static AreaModel getAreaModel(String schoolId) {
        // Passing null to getContext always uses the application context.
        SharedPreferences pref = getContext(null).getSharedPreferences(AREA_PREF, Context.MODE_PRIVATE);
        String areaJson = pref.getString(AREA_MODEL, "");
        long time = pref.getLong(AREA_TIME, 0L);
        // For example, data saved at 1000s and read at 4600s is 3600s old and still valid; read at
        // 4601s it returns null. schoolId must be non-null, because equals is called on it.
        if (CheckUtils.isEmpty(areaJson) || ((System.currentTimeMillis() / 1000 - time) > 3600)
                || !schoolId.equals(pref.getString(AREA_MODEL_SCHOOL, ""))) {
            return null;
        }
        return new Gson().fromJson(areaJson, AreaModel.class);
    }

    private static final String MANAGER_TYPE = "managerType";
    private static final String USER_TYPE = "userType";
    private static final String REFRESH_TOKEN = "Refresh_Token";
    private static final String ACCESS_TOKEN_EXPIRES = "Access_Token_Expires";
    private static final String ACCESS_TOKEN = "Access_Token";

    public static int getManagerType(Context context) {
        // This returns 0 when nothing has been saved.
        return getContext(context).getSharedPreferences(MANAGER_TYPE, Context.MODE_PRIVATE).getInt(USER_TYPE, 0);
    }

    public static void saveManagerType(Context context, int type) {
        SharedPreferences pref = getContext(context).getSharedPreferences(MANAGER_TYPE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        int storedType;
        // Inputs 1, 2 and 3 are stored as 0, 1 and 2, and 0 or any other input is stored as -1. A
        // stored 0 therefore looks the same as the unsaved default in getManagerType.
        if (type == 0) {
            storedType = -1;
        } else if (type == 1) {
            storedType = 0;
        } else if (type == 2) {
            storedType = 1;
        } else if (type == 3) {
            storedType = 2;
        } else {
            storedType = -1;
        }
        edit.putInt(USER_TYPE, storedType);
        // Unlike the other writers, apply saves in the background, so an immediate read in this
        // process still sees the new value in memory.
        edit.apply();
    }

    private static final String USER_THIRD_HEAD = "third_head";
    private static final String USER_THIRD_SEX = "third_sex";
    private static final String USER_THIRD_TYPE = "third_type";
    private static final String USER_IS_MEMBER = "is_member";
    private static final String USER_MEMBER_DATE = "gender_date";
    private static final String USER_THIRD_ACCOUNT = "third_account";
    private static final String USER_THIRD_NAME = "third_name";
    /**
     * This value is used as both a file name and a key in saveAccount and getAccount.
     */
    private static final String USER_ACCOUNT = "opeanId";
    private static final String USER_THIRD_OPEN_ID = "third_open_id";
    private static final String USER_GENDER = "gender";
    private static final String USER_FULLNAME = "FullName";
    private static final String USER_AVATAER = "avatar";

    /**
     * 统一添加context判断
     */
    private static Context getContext(Context context) {
        // A non-null context is returned unchanged; null falls back to CustomApplication's
        // application context.
        if (context != null) {
            return context;
        } else {
            return CustomApplication.getAppContext();
        }
    }
}
