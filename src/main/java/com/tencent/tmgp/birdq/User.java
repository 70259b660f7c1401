/*
 * Holds the signed-in user's openid, tokens and login type as a lazily created singleton. The
 * first getInstance loads the fields from MyAppPreference, AuthContext sets them directly after a
 * login, and persist writes them back.
 */
package com.tencent.tmgp.birdq;

import android.content.SharedPreferences;

/**
 * The signed-in user, kept in MyAppPreference.
 */
public class User {
    private static User instance;

    public String openid;
    public String accessToken;
    public String payToken;
    public UserLoginType userLoginType;

    public static User getInstance() {
        if (instance == null) {
            SharedPreferences prefs = MyAppPreference.getInstance().getmPreferences();
            instance = new User();
            instance.openid = prefs.getString("openid", null);
            instance.accessToken = prefs.getString("accessToken", null);
            instance.payToken = prefs.getString("payToken", null);
            String type = prefs.getString("userLoginType", null);
            // A stored name that matches no UserLoginType constant makes valueOf throw
            // IllegalArgumentException.
            instance.userLoginType = type == null ? null : UserLoginType.valueOf(type);
        }
        return instance;
    }

    public boolean isLogin() {
        // The pay token is not required; a user counts as signed in when openid, access token and
        // login type are all set.
        return openid != null && accessToken != null && userLoginType != null;
    }

    /** The session the login gave: its access token. */
    public String getSessionId() {
        return accessToken;
    }

    public void persist() {
        // putString with a null value removes the key, so a null field reads back as null; commit
        // writes synchronously.
        MyAppPreference.getInstance().getmPreferences().edit()
                .putString("openid", openid)
                .putString("accessToken", accessToken)
                .putString("payToken", payToken)
                .putString("userLoginType", userLoginType == null ? null : userLoginType.name())
                .commit();
    }
}
