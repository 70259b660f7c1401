/*
 * Launcher activity. When User already holds a login, it forwards to Main and closes itself;
 * otherwise it shows QQ and WeChat buttons that hand off to AuthContext. It publishes itself in
 * the static activity field so that AuthContext.OnLoginNotify can open Main and finish it once a
 * login succeeds.
 */
package com.tencent.tmgp.birdq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: signed in, it goes straight to Main; signed out, it offers QQ and WeChat.
 */
public class LoginView extends Activity {
    public static LoginView activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        if (User.getInstance().isLogin()) {
            startActivity(new Intent(this, Main.class));
            finish();
            // Returning here skips setContentView, so on the forward path no buttons are ever
            // created.
            return;
        }

        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthContext.getInstance().loginQQ();
            }
        });
        findViewById(R.id.btn_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthContext.getInstance().loginWX();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets AuthContext find this activity when it needs to show a toast.
        MyApplication.mContext.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the field still points at this instance, so destroying an older
        // LoginView does not wipe a newer one.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
