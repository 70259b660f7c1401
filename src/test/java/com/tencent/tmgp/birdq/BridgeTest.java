/*
 * Drives Main's WebView bridge as the page would: each native handler answers through its
 * callback, a call with no handler name gets a fixed greeting, and the WebView client's finish and
 * error events switch the loading, logo and retry views. Each test signs in with QQ and starts
 * Main before it touches the bridge.
 */
package com.tencent.tmgp.birdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The page's native calls through WebViewJavascriptBridge, and page finished / error. */
public class BridgeTest extends AppTestBase {

    @Test
    public void pageCallsGetAnswersInTheirCallbacks() throws Exception {
        signIn(UserLoginType.QQ);
        Main main = startMain(true);

        assertEquals("1", callFromPage(main, "getPlatform", null));
        String networkType = new JSONObject(callFromPage(main, "getConn", null)).getString("networkType");
        // Any of the three types passes, so the test holds whatever connectivity the environment
        // reports.
        assertTrue(networkType, networkType.matches("wifi|mobile|none"));
        assertEquals("Java said : init success!!!", callFromPage(main, null, "hello"));

        // An empty data string is answered as if no data had been sent.
        JSONObject gameBar = new JSONObject(callFromPage(main, "gameBar", ""));
        assertEquals(1, gameBar.getInt("code"));
        assertEquals("data is null", gameBar.getString("msg"));
    }

    @Test
    public void pageFinishHidesTheHudAndPageErrorShowsRetry() throws Exception {
        signIn(UserLoginType.QQ);
        Main main = startMain(true);
        WebView webView = webView(main);
        View spinner = main.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // The client Main registered is called directly, with no real load behind it; idle then
        // runs the work that call queued.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Constants.BASE_URL);
        idle();
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.logo).getVisibility());
        // Finishing the page also injects the bridge script into it.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));

        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net error", Constants.BASE_URL);
        idle();
        View loadError = main.findViewById(R.id.loadError);
        assertEquals(View.VISIBLE, loadError.getVisibility());

        // Loading a blank page first means the last loaded URL can only be BASE_URL if the retry
        // click reloaded it.
        webView.loadUrl("about:blank");
        loadError.performClick();
        assertEquals(View.GONE, loadError.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(Constants.BASE_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pauseAndResumeCallThePage() throws Exception {
        signIn(UserLoginType.QQ);
        // Built with a controller, not startMain, so the test can pause and resume the activity.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();

        controller.pause();
        idle();
        assertEquals("applicationDidPaused", lastMessageToPage(main).getString("handlerName"));
        controller.resume();
        idle();
        assertEquals("applicationDidResumed", lastMessageToPage(main).getString("handlerName"));
    }
}
