/*
 * Tests Main after sign-in: the draggable floating menu button and its popup, the hashURL start
 * extra, and the share sheet opened from the menu or by the page. Touches are synthesised and
 * dispatched straight to the menu button. The looper is run for fixed spans so movement and popups
 * settle, and each popup is read back as the latest one Robolectric recorded. Share targets are
 * judged by the intents Main starts, and WeChat counts as installed only after its package is
 * added to the shadow PackageManager.
 */
package com.tencent.tmgp.birdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Main's start, the floating menu and the share sheet. */
public class MainScreenTest extends AppTestBase {

    /**
     * Builds a single-pointer event at view-local coordinates and dispatches it to the view with
     * no window involved; recycle returns the event to MotionEvent's pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * A down and an up at one point make a tap, which opens the menu; a move between them would
     * drag the button instead.
     */
    private static PopupWindow openMenu(View arcMenu) {
        touch(arcMenu, MotionEvent.ACTION_DOWN, 10, 10);
        touch(arcMenu, MotionEvent.ACTION_UP, 10, 10);
        idleFor(500);
        return latestPopup();
    }

    private static void clickMenuItem(PopupWindow menu, int id) {
        menu.getContentView().findViewById(id).performClick();
        idleFor(1000);
    }

    @Test
    public void menuButtonDragsWithoutMenuAndTapOpensMenu() throws Exception {
        signIn(UserLoginType.QQ);
        Main main = startMain(true);
        assertEquals(View.GONE, main.findViewById(R.id.introImageView).getVisibility());
        assertEquals(Constants.BASE_URL, shadowOf(webView(main)).getLastLoadedUrl());

        View arcMenu = main.findViewById(R.id.arc_menu);
        // The button's position before the drag; after a 100 px drag and release it must be more
        // than 1 px away from it.
        float startY = arcMenu.getY();
        touch(arcMenu, MotionEvent.ACTION_DOWN, 10, 10);
        touch(arcMenu, MotionEvent.ACTION_MOVE, 10, 110);
        touch(arcMenu, MotionEvent.ACTION_UP, 10, 110);
        idleFor(500);
        assertNull(latestPopup());
        float snappedY = arcMenu.getY();
        assertNotEquals(startY, snappedY, 1);

        PopupWindow menu = openMenu(arcMenu);
        assertTrue(menu.isShowing());
        // Opening the menu by a tap leaves the button where the drag put it.
        assertEquals(snappedY, arcMenu.getY(), 1);

        // The shadow has no history unless told otherwise; with some, the back item's goBack shows
        // in the invocation count.
        shadowOf(webView(main)).setCanGoBack(true);
        clickMenuItem(menu, R.id.btn_back);
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertFalse(menu.isShowing());

        // A blank page goes first, so the last loaded URL shows that refresh loaded BASE_URL
        // again.
        webView(main).loadUrl("about:blank");
        clickMenuItem(openMenu(arcMenu), R.id.btn_refresh);
        assertEquals(Constants.BASE_URL, shadowOf(webView(main)).getLastLoadedUrl());

        clickMenuItem(openMenu(arcMenu), R.id.btn_setting);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Snapped to the bottom edge, the menu opens above the button, lifted by its own height and more.
        touch(arcMenu, MotionEvent.ACTION_DOWN, 10, 10);
        // A 10000 px move goes past any screen, so the release lands at the lowest spot the button
        // can take.
        touch(arcMenu, MotionEvent.ACTION_MOVE, 10, 10000);
        touch(arcMenu, MotionEvent.ACTION_UP, 10, 10000);
        idleFor(500);
        PopupWindow above = openMenu(arcMenu);
        int[] button = new int[2];
        arcMenu.getLocationOnScreen(button);
        View popup = above.getContentView();
        // The popup's top is the y its window was laid out at; the gap down to the button's top
        // must hold the popup plus one button height. For example, a button at screen y 1800 that
        // is 150 high, with a 400 high popup, needs a top of 1250 or less.
        int top = ((WindowManager.LayoutParams) popup.getRootView().getLayoutParams()).y;
        assertTrue(button[1] - top >= popup.getHeight() + arcMenu.getHeight());
    }

    @Test
    public void startLoadsOnlyASameOriginHashUrl() {
        signIn(UserLoginType.QQ);
        // Marks the intro as seen, so Main loads a URL at once instead of waiting on the intro.
        MyAppPreference.getInstance().getmPreferences().edit()
                .putBoolean(Constants.KEY_IS_USER_INTRODUCED, true).commit();
        // Each case is the hashURL extra and the URL expected to load: an address built by url()
        // loads as given, while one on another host falls back to BASE_URL.
        String[][] cases = {
                {url("/game/index.html#/level/3"), url("/game/index.html#/level/3")},
                {"https://example.org/game/index.html#/level/3", Constants.BASE_URL}};
        for (String[] c : cases) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("hashURL", c[0]);
            Main main = Robolectric.buildActivity(Main.class, start).setup().get();
            assertEquals(c[1], shadowOf(webView(main)).getLastLoadedUrl());
        }
    }

    @Test
    public void shareSheetSharesDefaultEntriesToQq() throws Exception {
        signIn(UserLoginType.QQ);
        Main main = startMain(true);
        clickMenuItem(openMenu(main.findViewById(R.id.arc_menu)), R.id.btn_share);
        PopupWindow sheet = latestPopup();
        assertTrue(sheet.isShowing());

        // Reads the raw default share content to learn the titles and URLs the sheet may pick
        // from.
        JSONObject defaults = new JSONObject(WebViewJavascriptBridge.convertStreamToString(
                main.getResources().openRawResource(R.raw.default_share_content)));
        List<String> titles = Arrays.asList(Main.getStringArray(defaults.getJSONArray("title")));
        List<String> urls = Arrays.asList(Main.getStringArray(defaults.getJSONArray("shareURL")));

        sheet.getContentView().findViewById(R.id.relativeLayout).performClick();
        Intent qq = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("shareToQQ", qq.getStringExtra("action"));
        assertTrue(titles.contains(qq.getStringExtra("title")));
        assertTrue(urls.contains(qq.getStringExtra("targetUrl")));
        // Choosing a target closes the sheet, but the next click still reaches its content view.
        assertFalse(sheet.isShowing());

        sheet.getContentView().findViewById(R.id.share_to_wx_rl).performClick();
        Intent qzone = shadowOf(main).getNextStartedActivity();
        assertEquals("shareToQzone", qzone.getStringExtra("action"));
        assertTrue(titles.contains(qzone.getStringExtra("title")));
    }

    @Test
    public void pageShareGoesToWeChatOnlyWhenInstalled() throws Exception {
        // An 8×8 PNG served by the test server gives the share a real image to fetch.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        serve("/share.png", 200, png.toByteArray());
        // Each field has five entries; the moments share below carries the fifth, "title 4" with
        // URL /4.
        JSONArray images = new JSONArray(), titles = new JSONArray(), urls = new JSONArray();
        for (int i = 0; i < 5; i++) {
            images.put(url("/share.png"));
            titles.put("title " + i);
            urls.put("https://example.org/" + i);
        }
        JSONObject share = new JSONObject().put("type", "share").put("image", images).put("title", titles)
                .put("summary", titles).put("shareURL", urls);

        signIn(UserLoginType.WX);
        Main main = startMain(true);
        // With share data, gameBar answers nothing at once and opens the share sheet instead.
        assertNull(callFromPage(main, "gameBar", share.toString()));
        PopupWindow sheet = latestPopup();
        assertTrue(sheet.isShowing());

        sheet.getContentView().findViewById(R.id.relativeLayout2).performClick();
        // The toast may come later than the click, so the test polls for it.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Adding com.tencent.mm to the shadow package manager makes WeChat count as installed.
        shadowOf(main.getPackageManager()).installPackage(weChat);
        sheet.getContentView().findViewById(R.id.relativeLayout3).performClick();
        // The page is answered with code 0 right after the click; the WeChat intent itself is
        // started later, so the test waits for it.
        assertEquals(0, new JSONObject(lastMessageToPage(main).getString("responseData")).getInt("code"));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent moments = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm", moments.getPackage());
        assertEquals(1, moments.getIntExtra("scene", -1));
        assertEquals("title 4", moments.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("https://example.org/4", moments.getStringExtra("webpageUrl"));

        assertNull(callFromPage(main, "gameBar", share.toString()));
        // Another share call opens a new sheet, and its cancel button closes it.
        latestPopup().getContentView().findViewById(R.id.button_cancel).performClick();
        assertFalse(latestPopup().isShowing());
    }
}
