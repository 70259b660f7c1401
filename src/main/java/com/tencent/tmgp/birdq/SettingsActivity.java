/*
 * Preference screen built from res/xml/settings; on resume it registers itself with MyApplication
 * as the current activity.
 */
package com.tencent.tmgp.birdq;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the settings screen, whose version row is utils.VersionPref.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.mContext.setCurrentActivity(this);
    }
}
