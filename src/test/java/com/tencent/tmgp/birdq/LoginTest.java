/*
 * Follows sign-in from LoginView to Main: the QQ and WeChat buttons, a refused and then accepted
 * WeChat answer, a failed login notice, and a stored user who skips the login screen. Results are
 * read from the User singleton and the app's preferences, and each screen change from the intent
 * Robolectric records as next started. WeChat's answer is replayed by building WXEntryActivity
 * with that intent. The first test prints what each screen shows along the way.
 */
package com.tencent.tmgp.birdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;

import com.tencent.msdk.api.LoginRet;
import com.tencent.tmgp.birdq.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start and sign in. The README's start command runs the first test and prints what it shows. */
public class LoginTest extends AppTestBase {

    @Test
    public void qqSignInOpensMainWhichLoadsTheGame() throws Exception {
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        System.out.println("LoginView shows: " + ((Button) login.findViewById(R.id.btn_qq)).getText()
                + " | " + ((Button) login.findViewById(R.id.btn_wx)).getText());

        // The click signs in; idle runs the queued main-thread work so the sign-in has finished
        // before the next screen is read.
        login.findViewById(R.id.btn_qq).performClick();
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(UserLoginType.QQ, User.getInstance().userLoginType);
        // The openid is persisted in preferences as well as held in User.
        assertEquals(User.getInstance().openid,
                MyAppPreference.getInstance().getmPreferences().getString("openid", null));
        System.out.println("signed in as " + User.getInstance().userLoginType + " " + User.getInstance().openid);

        // Main is started with the very intent LoginView sent, so any extras it carries arrive.
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        idle();
        View intro = main.findViewById(R.id.introImageView);
        System.out.println("Main shows the intro: " + (intro.getVisibility() == View.VISIBLE));
        // While the intro shows, nothing has been loaded: the game waits for the intro to be
        // dismissed.
        assertNull(shadowOf(webView(main)).getLastLoadedUrl());

        // Dismissing the intro records KEY_IS_USER_INTRODUCED, then loads BASE_URL with the
        // session id set as its S_ID cookie.
        intro.performClick();
        assertTrue(MyAppPreference.getInstance().getmPreferences()
                .getBoolean(Constants.KEY_IS_USER_INTRODUCED, false));
        assertEquals(Constants.BASE_URL, shadowOf(webView(main)).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(Constants.BASE_URL);
        assertTrue(cookie, cookie.contains("S_ID=" + User.getInstance().getSessionId()));
        System.out.println("Main loads " + shadowOf(webView(main)).getLastLoadedUrl()
                + " with the loading HUD shown: "
                + (main.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE));
    }

    /** WeChat authorises through WXEntryActivity, then MSDK signs in. */
    private Intent answerOfWeChat(LoginView login) {
        // The returned intent plays the part of WeChat's answer; the tests hand it to
        // WXEntryActivity themselves.
        login.findViewById(R.id.btn_wx).performClick();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return answer;
    }

    @Test
    public void weChatSignInGoesThroughWXEntryActivity() {
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        // Setting up WXEntryActivity with the answer delivers it; idle lets the sign-in it
        // triggers finish.
        Robolectric.buildActivity(WXEntryActivity.class, answerOfWeChat(login)).setup();
        idle();

        assertEquals(Main.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(UserLoginType.WX, User.getInstance().userLoginType);
        assertTrue(User.getInstance().isLogin());
    }

    @Test
    public void refusedWeChatAnswerStaysSignedOutUntilTheNextAnswer() {
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        // An error code in the answer makes WXEntryActivity treat it as refused.
        Intent answer = answerOfWeChat(login).putExtra("_wxapi_baseresp_errcode", -4);
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        idle();

        assertFalse(User.getInstance().isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The toast says the WeChat authorisation failed.
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());

        // The next answer, authorised, reaches the running WXEntryActivity as a new intent.
        entry.newIntent(answerOfWeChat(login));
        idle();
        assertTrue(User.getInstance().isLogin());
        assertEquals(Main.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoginTellsTheUserAndChangesNothing() {
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        // A LoginRet with nothing set is handed straight to the login callback, which must treat
        // it as a failure.
        AuthContext.getInstance().OnLoginNotify(new LoginRet());

        assertFalse(User.getInstance().isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedUserGoesStraightToMain() throws Exception {
        signIn(UserLoginType.QQ);
        // Clearing the singleton makes LoginView work from what signIn stored, as on a fresh app
        // start, and not from the User object left in memory.
        setStatic(User.class, "instance", null);

        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();

        assertTrue(login.isFinishing());
        // No login buttons exist: LoginView finishes without laying out its screen.
        assertNull(login.findViewById(R.id.btn_qq));
        assertNotNull(shadowOf(login).getNextStartedActivity());
    }
}
