// Stand-in for the MSDK sign-in service (com.tencent.msdk), which no registry serves: a plain
// stand-in that signs in on this device instead of asking the platform's servers.
package com.tencent.msdk.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.WeGame;

import java.util.UUID;

/**
 * Logs in on the device with an open id and tokens made here, keeps the last login as the login
 * record and hands it to the observer on the main looper.
 */
public class WGPlatform {
    private static WGPlatformObserver observer;
    private static LoginRet record;

    public static void WGSetObserver(WGPlatformObserver platformObserver) {
        observer = platformObserver;
    }

    public static void WGLogin(int platform) {
        final LoginRet ret = new LoginRet();
        ret.flag = 0;
        ret.desc = "success";
        ret.platform = platform;
        ret.open_id = newToken();
        ret.accessToken = newToken();
        ret.payToken = newToken();
        ret.pf = (platform == WeGame.WXPLATID ? "wechat" : "qq") + "_m-android";
        ret.pf_key = newToken();
        record = ret;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.OnLoginNotify(ret);
                }
            }
        });
    }

    /** Copies the last login into ret; with none, ret.flag stays non-zero. */
    public static void WGGetLoginRecord(LoginRet ret) {
        if (record != null) {
            record.copyTo(ret);
        } else {
            ret.flag = -1;
            ret.desc = "no login record";
        }
    }

    public static String WGGetPf(String gameCustomInfo) {
        return record == null ? "" : record.pf + gameCustomInfo;
    }

    public static String WGGetPfKey() {
        return record == null ? "" : record.pf_key;
    }

    /** Only the platforms' halls start the game with a login in the intent; none does here. */
    public static boolean wakeUpFromHall(Intent intent) {
        return false;
    }

    /** Logins finish on the device, so no platform's answer comes back through an intent. */
    public static void handleCallback(Intent intent) {
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
