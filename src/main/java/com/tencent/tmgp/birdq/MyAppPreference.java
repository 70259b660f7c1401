/*
 * Hands out the app's single SharedPreferences file, "birdq", in private mode, opened through
 * MyApplication.mContext on each call; User, the version check and the intro flag all use it, so
 * it needs MyApplication.onCreate to have run.
 */
package com.tencent.tmgp.birdq;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences.
 */
public class MyAppPreference {
    private static final String NAME = "birdq";
    private static final MyAppPreference instance = new MyAppPreference();

    public static MyAppPreference getInstance() {
        return instance;
    }

    public SharedPreferences getmPreferences() {
        return MyApplication.mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
