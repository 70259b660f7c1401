/*
 * Static helpers for the current network type, PNG encoding of bitmaps, short toasts, and this
 * app's version name and code read from the package manager.
 */
package com.tencent.tmgp.birdq.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.tencent.tmgp.birdq.MyApplication;

import java.io.ByteArrayOutputStream;

public class MyUtils {

    /** "wifi", "mobile", or "none" when no network is connected. */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; that case and a
        // network that is not connected both count as "none".
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled only after compress is done with it; with needRecycle true, callers must
            // not touch the bitmap afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static void toastMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static String getCurrentVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getCurrentVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * Looks up this app's own package; the checked exception is rethrown unchecked so the version
     * getters need no throws clause.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return MyApplication.mContext.getPackageManager()
                    .getPackageInfo(MyApplication.mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
