/*
 * Runs the sign-in screen, which offers WeChat or QQ login once the privacy box is ticked and
 * opens the two agreement pages. For QQ, loginWithQq starts the Tencent login with this activity
 * as listener, and the result comes back through onActivityResult into onComplete, which hands the
 * openid and access token to loginWithToken. For WeChat, loginWithWx sends an auth request, and
 * the code comes back as a SendAuth.Resp on the event bus into receiveWxAuthCode, then
 * loginWithWxCode. Both server replies meet in onLoginSuccess, which saves the session in
 * LocalData, posts LOGIN and closes the screen.
 */
package com.solvalin.wordsaying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import app.account.LoginData;
import app.account.LoginDataResult;
import app.account.OpenIdLoginBody;

import utils.AppInstallUtils;
import app.util.Logger;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.web.WebPageActivity;
import com.dalmeren.web.WebPageArgument;
import com.solvalin.wordsaying.request.RequestClient;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import constants.AgreementUrls;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.Subscribe;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class LoginActivity extends BaseActivity implements IUiListener, View.OnClickListener {

    /**
     * Both login buttons read this box before any SDK call is made; the agreement links ignore it.
     */
    CheckBox privacyCheckBox;
    /**
     * Created on the first WeChat tap and kept for later taps, so registerApp runs once per
     * screen.
     */
    private IWXAPI wxApi;
    /**
     * Created on the first QQ tap and kept, so its session state carries over to later taps.
     */
    private Tencent qqApi;

    /**
     * The boolean is stored under the extra key "needLogin". A non-Activity context has no task to
     * join, so FLAG_ACTIVITY_NEW_TASK is added in that case only.
     */
    public static void start(Context activity, boolean needClearTop) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("needLogin", needClearTop);

        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        activity.startActivity(intent);
    }

    @Override
    protected boolean showInStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        privacyCheckBox = findViewById(R.id.privacyCbox);
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.serviceText).setOnClickListener(this);
        findViewById(R.id.privacyText).setOnClickListener(this);

    }

    /**
     * 登陆成功
     */
    public void onLoginSuccess(LoginData loginData) {
        // Reached from both server paths. The user and token are stored before the LOGIN event, so
        // subscribers that read LocalData see the new session. Then the screen finishes.
        Logger.d("devuser", "登录成功");
        UserInfo userInfo = loginData.getFolk();
        LocalData.get().setUserInfo(userInfo);
        LocalData.get().setToken(loginData.getToken());

        sendEvent(MessageEvent.LOGIN);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request code 10 with RESULT_OK closes this screen instead of reaching the QQ SDK. Every
        // other result must go to Tencent, or the QQ callbacks (onComplete, onCancel, onError)
        // never fire.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            finish();
            return;
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onCancel() {
        // QQ login was cancelled by the user; no server call follows.
        showToast("取消登录");
    }

    @Override
    public void onComplete(Object o) {
        try {
            // The SDK result is parsed from its string form. If either key is missing, getString
            // throws and the catch only prints it, so no login is tried and no toast is shown.
            JSONObject jsonObject = new JSONObject(o.toString());
            String openId = jsonObject.getString("openid");
            String accessToken = jsonObject.getString("access_token");
            // Both values must be non-empty; otherwise the callback ends silently.
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                loginWithToken(accessToken, openId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {
        // Shows the raw QQ SDK error fields, including the code, message and detail.
        showToast("onError: code:" + uiError.errorCode + ", msg:"
                + uiError.errorMessage + ", detail:" + uiError.errorDetail);
    }

    @Override
    public void onClick(View v) {
        // Only the two login buttons need the privacy box; a tap without it shows the same prompt
        // for both.
        switch (v.getId()) {
            case R.id.wx:
                if (privacyCheckBox.isChecked()) {
                    loginWithWx();
                } else {
                    showToast("请先确认并同意用户「隐私协议」后进行授权登录");
                }
                break;

            case R.id.qq:
                if (privacyCheckBox.isChecked()) {
                    loginWithQq();
                } else {
                    showToast("请先确认并同意用户「隐私协议」后进行授权登录");
                }
                break;

            case R.id.serviceText:
                WebPageActivity.start(activity, new WebPageArgument("用户协议", AgreementUrls.userAgreement));
                break;

            case R.id.privacyText:
                WebPageActivity.start(activity, new WebPageArgument("隐私协议", AgreementUrls.privacyAgreement));
                break;
        }
    }

    private void loginWithQq() {
        // The install check comes first, so no Tencent instance is created when QQ is absent.
        boolean isInstall = AppInstallUtils.isAppInstalled(this, "com.tencent.mobileqq");
        if (!isInstall) {
            showToast("你还没有安装QQ，请选择其他方式登录或者安装QQ");
            return;
        }

        if (qqApi == null) {
            qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        // When the held session is still valid, login is not started, so this tap leads to no
        // callback and no server call.
        if (qqApi != null && !qqApi.isSessionValid()) {
            qqApi.login(this, "all", this);
        }
    }


    private void loginWithWx() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
        // This check needs wxApi, so it runs after creation, unlike the QQ path.
        boolean isInstall = wxApi.isWXAppInstalled();
        if (!isInstall) {
            showToast("你还没有安装微信，请选择其他方式登录或者安装微信！");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // Asks for user-info scope. The state is a fixed string that is sent along with the
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "sample_wx_login";
        wxApi.sendReq(req);
    }


    /**
     * 使用qq认证token登录
     */
    private void loginWithToken(String accessToken, String openId) {
        // Exchanges the QQ token and openid for an app session. A reply with null data shows a
        // failure toast. On a failed request the error is printed and the progress dialog is
        // dismissed.
        ObservableDecorator.decorateRx2(RequestClient.getInstance().loginQq(new OpenIdLoginBody(accessToken, openId))).subscribe(new ApiObserver<LoginDataResult>() {
            @Override
            public void onResult(LoginDataResult loginDataResult) {
                LoginData loginData = loginDataResult.getData();
                if (loginData != null) {
                    onLoginSuccess(loginData);
                } else {
                    showToast("认证登录失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        });
    }

    private void loginWithWxCode(String code) {
        // Exchanges the WeChat auth code for an app session. Here the progress dialog is dismissed
        // in onComplete, and an error is only printed.
        ObservableDecorator.decorateRx2(RequestClient.getInstance().loginWechat(code)).subscribe(new ApiObserver<LoginDataResult>() {
            @Override
            public void onResult(LoginDataResult loginDataResult) {
                LoginData loginData = loginDataResult.getData();
                if (loginData != null) {
                    onLoginSuccess(loginData);
                } else {
                    showToast("认证登录失败");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWxAuthCode(SendAuth.Resp respMsg) {
        // A response with an empty code is dropped, so no server login is attempted.
        if (!TextUtils.isEmpty(respMsg.code)) {
            loginWithWxCode(respMsg.code);
        }
    }
}
