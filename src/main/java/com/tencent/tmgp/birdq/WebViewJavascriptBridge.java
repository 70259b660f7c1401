/*
 * Two-way message channel between the page in Main's WebView and Java. The page calls
 * _handleMessageFromJs through the added interface. The bridge picks a handler, wraps the page's
 * callback id as a WVJBResponseCallback, and runs the handler on the UI thread. Replies and
 * callHandler messages both return as JSON through sendToPage, which evaluates
 * _handleMessageFromJava in the page. The bridge also owns the WebViewClient, which re-injects the
 * script after each page load and reports loads and errors to Main.
 */
package com.tencent.tmgp.birdq;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the page and Java. Its script (res/raw/webviewjavascriptbridge.js, injected when a page
 * finishes) gives the page window.WebViewJavascriptBridge; a message with a handler name goes to
 * that registered handler, one with none to the default handler. Handlers run on the UI thread.
 */
public class WebViewJavascriptBridge {
    private static final String TAG = "WebViewJavascriptBridge";

    public interface WVJBHandler {
        void handle(String data, WVJBResponseCallback jsCallback);
    }

    public interface WVJBResponseCallback {
        void callback(String data);
    }

    private final Main mActivity;
    private final WebView mWebView;
    private final WVJBHandler defaultHandler;
    /**
     * Keyed by handler name; registering the same name again replaces the earlier handler.
     */
    private final Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();

    public WebViewJavascriptBridge(Main activity, WebView webView, WVJBHandler handler) {
        mActivity = activity;
        mWebView = webView;
        defaultHandler = handler;
        // The page's script reaches this object under this name; only methods marked
        // @JavascriptInterface are callable from the page.
        mWebView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Injected again on every finished page, because navigating drops the previous
                // page's window object; Main is told only after the script is in place.
                view.evaluateJavascript(convertStreamToString(mActivity.getResources()
                        .openRawResource(R.raw.webviewjavascriptbridge)), null);
                mActivity.onPageFinished();
            }

            /** The default client calls this for the main page's errors only. */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.w(TAG, "page error " + errorCode + ": " + description);
                mActivity.onPageError();
            }
        });
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /** Calls the page's handler of that name. */
    public void callHandler(String handlerName) {
        JSONObject message = new JSONObject();
        try {
            // The message carries no data and no callback id, so the page has no way to answer it.
            message.put("handlerName", handlerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToPage(message);
    }

    /** Called by the page's script with a message, its callback's id and its handler's name. */
    @JavascriptInterface
    public void _handleMessageFromJs(final String data, final String callbackId, final String handlerName) {
        // A null name selects the default handler; an unknown name is logged and dropped, and the
        // page's callback for it never fires.
        final WVJBHandler handler = handlerName == null ? defaultHandler : messageHandlers.get(handlerName);
        if (handler == null) {
            Log.e(TAG, "no handler named " + handlerName);
            return;
        }
        // With no callback id the handler receives null, so handlers must check before replying; a
        // reply pairs the page's id with the data so the page can match it.
        final WVJBResponseCallback callback = callbackId == null ? null : new WVJBResponseCallback() {
            @Override
            public void callback(String responseData) {
                JSONObject message = new JSONObject();
                try {
                    message.put("responseId", callbackId);
                    message.put("responseData", responseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToPage(message);
            }
        };
        // JavascriptInterface methods run on a WebView background thread, not the UI thread, so
        // the handler is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.handle(data, callback);
            }
        });
    }

    private void sendToPage(final JSONObject message) {
        // evaluateJavascript must run on the UI thread; posting lets replies come from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JSONObject.toString produces an object literal, which is pasted in directly as
                // the call's argument.
                mWebView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromJava("
                        + message + ");", null);
            }
        });
    }

    public static String convertStreamToString(InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so next returns the whole stream
        // as one token; an empty stream gives "". Closing the scanner also closes the stream.
        try (Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
