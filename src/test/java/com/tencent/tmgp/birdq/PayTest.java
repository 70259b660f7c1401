/*
 * Calls the page's pay handler for a QQ user and a WeChat user and checks Main's answer. Unless
 * UnipayPlugAPI is told to treat the next purchase as paid, the answer is code 1 and carries the
 * user's login type, token, openid and pay parameters.
 */
package com.tencent.tmgp.birdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import org.json.JSONObject;
import org.junit.Test;

/** The page's pay call, through Unipay, back to the page. */
public class PayTest extends AppTestBase {

    @Test
    public void qqPayIsAnsweredUnpaidUnlessPaid() throws Exception {
        AuthContext.getInstance().loginQQ();
        idle();
        Main main = startMain(true);

        JSONObject unpaid = new JSONObject(callFromPage(main, "pay", "{\"totalPrice\":6}"));
        assertEquals(1, unpaid.getInt("code"));
        // QQ users are answered with loginType 2; the WeChat test expects 1.
        assertEquals(2, unpaid.getInt("loginType"));
        assertEquals(User.getInstance().accessToken, unpaid.getString("accessToken"));
        assertEquals(User.getInstance().openid, unpaid.getString("openid"));
        // JSONObject.get throws when a key is absent, so the loop fails unless all four keys are
        // present.
        for (String key : new String[] {"totalPrice", "appid", "pf", "pfKey"}) {
            unpaid.get(key);
        }

        UnipayPlugAPI.answerNextPurchaseAsPaidForTest();
        JSONObject paid = new JSONObject(callFromPage(main, "pay", "{\"totalPrice\":6}"));
        assertEquals(0, paid.getInt("code"));
        // The price comes back as the string "6", though it was sent as a number.
        assertEquals("6", paid.getString("totalPrice"));

        JSONObject empty = new JSONObject(callFromPage(main, "pay", ""));
        assertEquals(1, empty.getInt("code"));
        assertEquals("data is null", empty.getString("msg"));
    }

    @Test
    public void weChatPayWithoutLoginRecordGetsAPayTokenFirst() throws Exception {
        signIn(UserLoginType.WX);
        Main main = startMain(true);

        JSONObject answer = new JSONObject(callFromPage(main, "pay", "{\"totalPrice\":6}"));
        String payToken = User.getInstance().payToken;
        // The pay call fetched a new payToken, stored it in preferences and sent it as the access
        // token.
        assertNotEquals("pay-WX", payToken);
        assertEquals(payToken, MyAppPreference.getInstance().getmPreferences().getString("payToken", null));
        assertEquals(1, answer.getInt("loginType"));
        assertEquals(payToken, answer.getString("accessToken"));

        UnipayPlugAPI.answerNextPurchaseAsPaidForTest();
        JSONObject paid = new JSONObject(callFromPage(main, "pay", "{\"totalPrice\":6}"));
        assertEquals(0, paid.getInt("code"));
        // A second pay reuses that token.
        assertEquals(payToken, User.getInstance().payToken);
    }
}
