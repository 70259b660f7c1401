/*
 * Handles the app's update notice in two separate steps. checkVersion downloads the version JSON
 * on a background thread and stores the raw text in preferences under KEY_NEW_VERSION. showDialog
 * takes an already parsed update object and shows it. Nothing in this class links the two:
 * checkVersion never calls showDialog and never compares versions.
 */
package com.tencent.tmgp.birdq.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tencent.tmgp.birdq.Constants;
import com.tencent.tmgp.birdq.MyAppPreference;
import com.tencent.tmgp.birdq.WebViewJavascriptBridge;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches the update notice from Constants.VERSION_URL and shows an update's dialog.
 */
public class WVersionManager {
    private static final String TAG = "WVersionManager";

    private final Activity activity;

    public WVersionManager(Activity activity) {
        this.activity = activity;
    }

    /** Shows the update's versionName and content; its update button opens the update's url. */
    public void showDialog(final JSONObject update, boolean cancelable) {
        // optString returns "" for a missing key, so a missing versionName or content leaves the
        // title suffix or message empty instead of throwing.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + update.optString("versionName"))
                .setMessage(update.optString("content"))
                .setCancelable(cancelable)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(update.optString("url"))));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Stores the update JSON under KEY_NEW_VERSION, off the main thread; a failed fetch stores nothing. */
    public void checkVersion() {
        // Android refuses network I/O on the main thread, so the fetch runs on a plain thread with
        // no callback to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Constants.VERSION_URL)
                            .openConnection();
                    try {
                        String body = WebViewJavascriptBridge.convertStreamToString(conn.getInputStream());
                        // The result is discarded; parsing only validates, so malformed text
                        // throws, is caught below, and leaves the stored value unchanged.
                        new JSONObject(body);
                        // commit runs on this background thread, off the UI.
                        MyAppPreference.getInstance().getmPreferences().edit()
                                .putString(Constants.KEY_NEW_VERSION, body).commit();
                    } finally {
                        // Runs even when reading or parsing fails.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // Every failure, including an HTTP error status that makes getInputStream
                    // throw, is only logged.
                    Log.w(TAG, "version check failed", e);
                }
            }
        }).start();
    }
}
