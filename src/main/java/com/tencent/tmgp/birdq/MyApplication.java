/*
 * Application subclass that publishes itself in the static mContext when created, makes the shared
 * DownloadManager, and keeps whichever activity last reported itself through setCurrentActivity.
 */
package com.tencent.tmgp.birdq;

import android.app.Activity;
import android.app.Application;

import com.talrodex.download.DownloadManager;

public class MyApplication extends Application {
    public static MyApplication mContext;
    public static DownloadManager downloadMgr;
    public static boolean isShareing = false;

    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        downloadMgr = new DownloadManager(this);
    }

    /** The activity in front. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
