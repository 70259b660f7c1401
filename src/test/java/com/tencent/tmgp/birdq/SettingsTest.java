/*
 * Checks the update check Main runs at start and the settings screen's version row. A newer
 * version from /version.json is stored verbatim under KEY_NEW_VERSION. SettingsActivity then shows
 * a red dot and, on click, a dialog whose positive button opens the download URL. A failed check
 * stores nothing, and a stored version that isn't newer shows neither the dot nor the dialog.
 */
package com.tencent.tmgp.birdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check, and the settings screen's version row. */
public class SettingsTest extends AppTestBase {

    private static View versionRow(SettingsActivity settings) {
        View row = settings.getListView().getChildAt(0);
        // The installed version is 1.0: a stored versionCode 2 counts as newer, versionCode 1 does
        // not.
        assertEquals("1.0", ((TextView) row.findViewById(R.id.version)).getText().toString());
        return row;
    }

    private static String storedUpdate() {
        return MyAppPreference.getInstance().getmPreferences().getString(Constants.KEY_NEW_VERSION, null);
    }

    @Test
    public void newerUpdateShowsRedDotAndItsDialog() throws Exception {
        String update = "{\"versionCode\":2,\"versionName\":\"1.1\",\"content\":\"新关卡\","
                + "\"url\":\"https://example.org/birdq.apk\"}";
        serve("/version.json", 200, update.getBytes(StandardCharsets.UTF_8));
        signIn(UserLoginType.QQ);
        startMain(true);
        // The check finishes after startMain returns, so the test polls until something is stored.
        waitUntil(() -> storedUpdate() != null);
        assertEquals(update, storedUpdate());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = versionRow(settings);
        assertEquals(View.VISIBLE, row.findViewById(R.id.redDot).getVisibility());

        row.findViewById(R.id.versionLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新关卡", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/birdq.apk", browser.getDataString());
    }

    @Test
    public void failedCheckStoresNothingAndOlderUpdateShowsNoDot() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        // Counts each request and answers 500 with no body; a length of -1 tells HttpServer to
        // send none.
        server.createContext("/version.json", exchange -> {
            checks.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        signIn(UserLoginType.QQ);
        startMain(true);
        waitUntil(() -> checks.get() == 1);
        // Seeing the request is not enough: the short sleep gives the app time to handle the
        // failed answer before the store is checked.
        Thread.sleep(200);
        assertNull(storedUpdate());

        // Stores by hand an update that is not newer.
        MyAppPreference.getInstance().getmPreferences().edit()
                .putString(Constants.KEY_NEW_VERSION, "{\"versionCode\":1,\"versionName\":\"1.0\"}").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = versionRow(settings);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.redDot).getVisibility());
        row.findViewById(R.id.versionLayout).performClick();
        // With no newer update, clicking the row opens no dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
