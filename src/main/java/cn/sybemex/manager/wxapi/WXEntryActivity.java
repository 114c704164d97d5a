/*
 * Runs the WeChat sign-in callback. The SDK hands its response intent to this activity, which
 * trades the returned one-time code for an access token, fetches the WeChat profile, stores it
 * locally, and then either logs in with the openid or binds it to the current account. The field
 * mType decides between login and bind. It can be set by a posted WXEvent or by a matching auth
 * state string, and it is read only once the profile has arrived. Every result or error path below
 * the profile step ends by calling finish().
 */
package cn.sybemex.manager.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.common.Constant;
import com.galrevel.app.event.WXEvent;
import com.galrevel.app.event.WXResultEvent;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.login.RegisterActivity;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.user.TokenModel;
import com.galrevel.app.main.model.user.WeiXinToken;
import com.galrevel.app.main.model.user.WeixinInfo;
import com.galrevel.app.utils.LoginHelperKt;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * These are compared with resp.getType(), the command type the SDK reports: auth responses
     * report 1 and share responses report 2.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享

    /**
     * Read only in getWeiXinUserInfo. A value of 1 leads to requestLogin, and any other value,
     * including the default 0, leads to requestBind.
     */
    private int mType;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be paired with the unregister in onDestroy, otherwise the bus keeps a reference to
        // the finished activity.
        EventBus.getDefault().register(this);
        // handleIntent parses the SDK intent and calls back onReq or onResp on this handler.
        CustomApplication.api.handleIntent(getIntent(),this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(WXEvent event) {
        // Lets whoever posts a WXEvent choose login or bind before the profile request completes.
        mType = event.type;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new response, so a reused instance handles the
        // fresh callback and not the one it was created with.
        setIntent(intent);
        CustomApplication.api.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq req) {

    }


    @Override
    public void onResp(BaseResp resp) {

        // This forces login mode even when no WXEvent arrived. For example, state
        // "cn.sybemex_login" sets mType to 1, and the profile step then calls requestLogin.
        if (resp instanceof SendAuth.Resp && ((SendAuth.Resp) resp).state.equals("cn.sybemex_login")) {
            mType = RETURN_MSG_TYPE_LOGIN;
        }

        // Only denial, cancel and success are handled; other error codes take no branch.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A failed share shows the share message; any other type, including auth, shows
                // the login failure.
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    ToastUtils.showToast("分享失败");
                } else {
                    ToastUtils.showToast("登录失败");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //拿到了微信返回的code,立马再去请求access_token
                        String code = ((SendAuth.Resp) resp).code;
                        getAccessToken(code);
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        // A successful share needs no follow-up request here.
                        break;
                }
                break;
        }
    }


    /**
     * Calls the WeChat OAuth endpoint directly with the app id, app secret and code. A reply with
     * errcode 0 carries access_token and openid and moves on to getWeiXinUserInfo. A nonzero
     * errcode shows the server's errmsg, and a transport failure shows the login failure; both
     * then close the activity.
     */
    public void getAccessToken(String code) {
        String url = Constant.WECHAT_API_URL + "sns/oauth2/access_token?appid="
                + Constant.WECHAT_APPID + "&secret="
                + Constant.WECHAT_SECRET + "&code="
                + code + "&grant_type=authorization_code";

        RxHttpUtils.createApi(ApiService.class)
                .getWeiXinToken(url)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<WeiXinToken>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast("登录失败");
                        finish();
                    }

                    @Override
                    protected void onSuccess(WeiXinToken token) {
                        if (token.errcode == 0) {//返回成功
                            getWeiXinUserInfo(token);
                        } else {
                            ToastUtils.showToast(token.errmsg);
                            finish();
                        }
                    }
                });
    }


    /**
     * Fetches the profile for the token's openid. It saves the profile as the third-party account
     * (sex 1 is stored as true, any other value as false) and saves the nickname as the account
     * name. It then dispatches on mType: 1 calls requestLogin with type "1", and anything else
     * calls requestBind.
     */
    public void getWeiXinUserInfo(WeiXinToken token) {
        String url = Constant.WECHAT_API_URL + "sns/userinfo?access_token="
                + token.access_token
                + "&openid="
                + token.openid;
        RxHttpUtils.createApi(ApiService.class)
                .getWeiXinInfo(url)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<WeixinInfo>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast("登录失败");
                        finish();
                    }

                    @Override
                    protected void onSuccess(WeixinInfo info) {

                        UserPrefManager.saveThirdAccount(WXEntryActivity.this, info.openid, info.nickname, info.headimgurl, info.sex == 1, 1);
                        UserPrefManager.saveAccount(WXEntryActivity.this, info.nickname);
                        if (mType == RETURN_MSG_TYPE_LOGIN) {
                            requestLogin(info.openid, "1");
                        } else {
                            requestBind(info.openid);
                        }

                    }
                });
    }

    /**
     * Binds the WeChat openid to the signed-in account through the app server. On success it posts
     * WXResultEvent so subscribers elsewhere can react, then closes.
     */
    private void requestBind(String open_id) {
        RxHttpUtils.createApi(ApiService.class)
                .bindOtherAccount(open_id,1)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {

                    @Override
                    protected void success(StatusModel data) {
                        EventBus.getDefault().post(new WXResultEvent());
                        ToastUtils.showToast("绑定成功");
                        finish();
                    }

                    @Override
                    protected void fail(int code) {
                        super.fail(code);
                        // Codes 1 and 2 get distinct messages; any other code gets only the base
                        // fail handling. Every path still finishes.
                        if (code == 1){
                            ToastUtils.showToast("绑定异常");
                        }else if (code == 2){
                            ToastUtils.showToast("绑定失败");
                        }
                        finish();
                    }

                    @Override
                    protected void onError(String errMsg) {
                        ToastUtils.showToast("绑定失败");
                        finish();
                    }
                });
    }

    /**
     * Asks the app server for a token for this openid under the kind "other_account", passing
     * other_type through unchanged.
     */
    private void requestLogin(String open_id, String other_type) {
        RxHttpUtils.createApi(ApiService.class)
                .getBindToken("other_account", open_id, other_type)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<TokenModel>() {

                    @Override
                    protected void success(TokenModel data) {
                        // When Success is true, it stores the token and user type, then calls
                        // requestUser. When it is false, it opens RegisterActivity instead. Both
                        // branches close this activity.
                        if (data.Success) {
                            UserPrefManager.saveToken(WXEntryActivity.this, data);
                            UserPrefManager.saveManagerType(WXEntryActivity.this,data.UserType);
                            LoginHelperKt.requestUser(WXEntryActivity.this);
                            finish();
                        } else {
                            RegisterActivity.start(WXEntryActivity.this, true);
                            finish();
                        }
                    }

                    // Only transport errors are overridden here; fail codes fall to the inherited
                    // AppObserver handler.
                    @Override
                    protected void onError(String errMsg) {
                        ToastUtils.showToast("登录失败");
                        finish();
                    }
                });
    }
}
