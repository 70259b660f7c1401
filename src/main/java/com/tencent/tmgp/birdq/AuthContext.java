/*
 * Signs the user in with QQ or WeChat and stores the tokens the login returns. loginQQ and
 * getWXPaytoken register this object as the MSDK observer and start an MSDK login straight away.
 * loginWX first asks WeChat for authorisation, and onResp starts the MSDK WeChat login only when
 * that answer is ERR_OK. Every MSDK result lands in OnLoginNotify, which copies the tokens into
 * User and persists them. It then either hands the pay token to the Main that asked for it, or
 * moves LoginView on to Main. Failures are shown as a toast on the activity MyApplication holds as
 * current.
 */
package com.tencent.tmgp.birdq;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.tauth.Tencent;
import com.tencent.tmgp.birdq.utils.MyUtils;

/**
 * Sign-in: QQ through MSDK; WeChat authorises first, then MSDK. Also gets a fresh WeChat pay token
 * for Main.
 */
public class AuthContext implements IWXAPIEventHandler, WGPlatformObserver {
    private static final String TAG = "AuthContext";

    /**
     * Public and non-final, so it can be replaced; AppTestBase swaps in a fresh instance before
     * each test.
     */
    public static AuthContext me = new AuthContext();

    private Tencent tencent;
    /**
     * Set only by getWXPaytoken and cleared by the next OnLoginNotify, so a pending request is
     * answered at most once; plain logins leave it null.
     */
    private Main payTokenRequester;

    public static AuthContext getInstance() {
        return me;
    }

    public Tencent getTencent() {
        if (tencent == null) {
            // Created on the first call and reused by every later one.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.mContext);
        }
        return tencent;
    }

    public void loginQQ() {
        // The observer must be in place before the login starts, because the result arrives only
        // through OnLoginNotify.
        WGPlatform.WGSetObserver(this);
        WGPlatform.WGLogin(WeGame.QQPLATID);
    }

    /** WeChat answers through wxapi.WXEntryActivity, which hands the answer to onResp. */
    public void loginWX() {
        IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.mContext, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "birdq_login";
        api.sendReq(req);
    }

    public void getWXPaytoken(Main main) {
        payTokenRequester = main;
        WGPlatform.WGSetObserver(this);
        WGPlatform.WGLogin(WeGame.WXPLATID);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WGPlatform.WGSetObserver(this);
            WGPlatform.WGLogin(WeGame.WXPLATID);
        } else {
            Log.w(TAG, "WeChat auth refused: " + resp.errCode);
            tell("微信授权失败");
        }
    }

    @Override
    public void OnLoginNotify(LoginRet ret) {
        // Read and cleared before the flag is checked, so a failed login also drops the pending
        // pay-token request instead of leaving it for a later plain login.
        Main requester = payTokenRequester;
        payTokenRequester = null;
        if (ret.flag != 0) {
            Log.w(TAG, "login failed: " + ret.desc);
            tell("登录失败");
            return;
        }

        User user = User.getInstance();
        user.openid = ret.open_id;
        user.accessToken = ret.accessToken;
        user.payToken = ret.payToken;
        // Any platform other than WeChat is recorded as QQ.
        user.userLoginType = ret.platform == WeGame.WXPLATID ? UserLoginType.WX : UserLoginType.QQ;
        user.persist();

        // A pay-token request takes precedence: Main gets the token and no activity is started or
        // finished.
        if (requester != null) {
            requester.didGotWXPayToken(ret.payToken);
        } else if (LoginView.activity != null) {
            LoginView.activity.startActivity(new Intent(LoginView.activity, Main.class));
            LoginView.activity.finish();
        }
    }

    /**
     * Does nothing when no activity has reported itself as current yet.
     */
    private void tell(String message) {
        Activity activity = MyApplication.mContext.getCurrentActivity();
        if (activity != null) {
            MyUtils.toastMessage(activity, message);
        }
    }
}
