/*
 * Hands Weixin callback intents to an AuthContext handler through a newly built IWXAPI, but only
 * while User.getInstance() reports no login; onCreate covers the first delivery and onNewIntent
 * later ones, and each finishes the activity after handling.
 */
package com.tencent.tmgp.birdq.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.msdk.weixin.BaseWXEntryActivity;
import com.tencent.tmgp.birdq.AuthContext;
import com.tencent.tmgp.birdq.LoginView;
import com.tencent.tmgp.birdq.Main;
import com.tencent.tmgp.birdq.User;

public class WXEntryActivity extends BaseWXEntryActivity {
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the user is already logged in, the intent is not handled, and the activity finishes
        // only if Main.activity is set.
        if(User.getInstance().isLogin()){
            if(Main.activity != null)
                finish();
        }else{
            api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
            api.handleIntent(getIntent(), AuthContext.me);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this intent rather than the one that
        // launched the activity.
        setIntent(intent);
        if(!User.getInstance().isLogin()) {
            if(LoginView.activity != null) {
                api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
                api.handleIntent(intent, AuthContext.getInstance());
                finish();
            }
        }
    }
}
