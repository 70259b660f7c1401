package com.tencent.tmgp.birdq;

import android.app.Activity;

import com.tencent.tmgp.birdq.utils.SoundManager;

/**
 * Keeps the activity in front and pauses the background music while the app is away.
 */
public class MyActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.mContext.setCurrentActivity(this);
        SoundManager.getInstance().resumeBackMusic();
    }

    @Override
    protected void onPause() {
        SoundManager.getInstance().pauseBackMusic();
        super.onPause();
    }
}
