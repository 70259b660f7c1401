/*
 * Robolectric base class for the app's tests. Before each test it resets static singletons by
 * reflection so that no state carries over between tests. It also starts an HttpServer on loopback
 * at a free port, points the mutable Constants addresses at it, and binds a real MusicService so
 * bindService returns its binder. After each test it stops the server and restores the saved
 * addresses. Its helpers sign a user in, start Main with a chosen intro flag, drive the JavaScript
 * bridge from the page's side, read the last message sent to the page, and run the main looper.
 */
package com.tencent.tmgp.birdq;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.birdq.utils.MusicService;
import com.tencent.tmgp.birdq.utils.SoundManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Resets the app's singletons, binds MusicService as Android would, and points the game's
 * addresses at a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HttpServer server;
    protected MusicService musicService;
    private final String[] shippedUrls = {Constants.BASE_URL, Constants.DOMAIN, Constants.VERSION_URL};

    @Before
    public void setUpApp() throws Exception {
        // User.instance is private, hence reflection; clearing it makes the next getInstance
        // reload from preferences.
        setStatic(User.class, "instance", null);
        setStatic(WGPlatform.class, "record", null);
        setStatic(SoundManager.class, "instance", null);
        setStatic(Main.class, "json", null);
        Main.activity = null;
        Main.isIntroducing = false;
        LoginView.activity = null;
        // A new AuthContext drops any pay-token requester an earlier test left behind.
        AuthContext.me = new AuthContext();

        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Constants.BASE_URL = base + "/game/index.html";
        Constants.DOMAIN = "127.0.0.1";
        Constants.VERSION_URL = base + "/version.json";

        // Built through Robolectric so onCreate runs; registering its binder for the component
        // makes the app's bindService receive this very instance.
        musicService = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                musicService.onBind(new Intent()));
    }

    @After
    public void tearDownApp() {
        server.stop(0);
        Constants.BASE_URL = shippedUrls[0];
        Constants.DOMAIN = shippedUrls[1];
        Constants.VERSION_URL = shippedUrls[2];
    }

    /** Serves body at path on the test's server. */
    protected void serve(String path, final int status, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // For HttpExchange, -1 means no body while 0 would mean chunked, so an empty body must
            // be sent as -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            // Closing the response body completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Writes straight into the singleton and persists it, so isLogin becomes true; for QQ the
     * openid is "openid-QQ".
     */
    protected static void signIn(UserLoginType type) {
        User user = User.getInstance();
        user.openid = "openid-" + type;
        user.accessToken = "access-" + type;
        user.payToken = "pay-" + type;
        user.userLoginType = type;
        user.persist();
    }

    protected static Main startMain(boolean introduced) {
        // Written before the activity is built so the flag is already in place when Main starts.
        MyAppPreference.getInstance().getmPreferences().edit()
                .putBoolean(Constants.KEY_IS_USER_INTRODUCED, introduced).commit();
        // setup drives create, start and resume; focus is then delivered as in a real launch, and
        // idle runs what those steps posted.
        Main main = Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true).get();
        idle();
        return main;
    }

    protected static WebView webView(Main main) {
        return main.findViewById(R.id.webView);
    }

    /** Sends a message from the page to a handler (null: the default one) and returns the reply. */
    protected static String callFromPage(Main main, String handlerName, String data) throws Exception {
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(webView(main))
                .getJavascriptInterface("_WebViewJavascriptBridge");
        // nanoTime makes each id unique, so an earlier call's reply cannot match.
        String callbackId = "cb_" + System.nanoTime();
        // Called directly, as the page would; the handler is only posted to the main looper, so
        // the idle must come before reading the reply.
        bridge._handleMessageFromJs(data, callbackId, handlerName);
        idle();
        JSONObject message = lastMessageToPage(main);
        // Gives null when the last evaluated script is not the reply to this id, for example when
        // the handler never replied.
        return callbackId.equals(message.optString("responseId")) ? message.getString("responseData") : null;
    }

    protected static JSONObject lastMessageToPage(Main main) throws Exception {
        String js = shadowOf(webView(main)).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromJava(";
        if (js == null || !js.startsWith(prefix)) {
            return new JSONObject();
        }
        // Strips the prefix and the trailing ");" (two characters), leaving the JSON object that
        // sendToPage wrote.
        return new JSONObject(js.substring(prefix.length(), js.length() - 2));
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the clock so that delayed tasks and animations falling due within that time
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms; when time runs out it returns without failing, so callers must
        // assert the condition themselves.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class; the null target works
        // because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
