/*
 * Exercises login, logout, channel verification and the reservation query as the page and the game
 * reach them. Login passes UCGameSdk's session id to the platform's channel_login. It answers the
 * page with code, openid, a uname and a game_token that mirrors SdkLoginInfo. LoginViewModel
 * reports verification to both its listener and the given callback. Login, logout and query are
 * each dropped when repeated within 1.5 s, so letTimePass comes between actions that must both
 * run.
 */
package cn.evmevex.commsdk.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.evmevex.commsdk.base.YYXXCommSdk;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.uc.gamesdk.UCGameSdk;

import com.taltazo.fumo.AppTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void loginVerifiesTheUcSessionAndAnswersThePage() throws Exception {
        launchInitialised();
        JSONObject answer = new JSONObject(callAndWait("loginGame", "{}"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("0", answer.getString("openid"));
        // The uname is u followed by exactly 18 digits, and the page reads the same value back
        // through getItem with key uname.
        assertTrue(answer.getString("uname").matches("u\\d{18}"));
        assertEquals(answer.getString("uname"), call("getItem", "{\"key\":\"uname\"}").getString("data"));

        JSONObject sent = server.received("channel_login").get(0);
        // sdk_params is itself a JSON string, and its sid is the one UCGameSdk logged at login.
        String sid = new JSONObject(sent.getString("sdk_params")).getString("sid");
        assertTrue(logged("UCGameSdk", "login sid=" + sid));
        JSONObject token = new JSONObject(answer.getString("game_token"));
        assertEquals(SdkLoginInfo.getInstance().uname, token.getString("uname"));
        assertEquals(SdkLoginInfo.getInstance().channel_uid, token.getString("channel_uid"));
        assertFalse(SdkLoginInfo.getInstance().uname.isEmpty());

        // the page's uname is made once
        letTimePass();
        // letTimePass lifts the 1.5 s guard, so this login runs instead of being dropped.
        assertEquals(answer.getString("uname"), new JSONObject(callAndWait("loginGame", "{}")).getString("uname"));
    }

    @Test
    public void loginBeforeInitFailsWithTheSdksMessage() throws Exception {
        launch();
        int callId = call("loginGame", "{}").getInt("callId");
        assertEquals("YYXXCommSdk还未进行初始化", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(completion(callId));
    }

    @Test
    public void loginBeforeUcHasFinishedItsInitFailsWithTheChannelsMessage() throws Exception {
        launchInitialised();
        // UCGameSdk's private initialized flag is cleared by reflection and put back in finally,
        // since defaultSdk outlives this test in the sandbox.
        Field ucInitialized = UCGameSdk.class.getDeclaredField("initialized");
        ucInitialized.setAccessible(true);
        ucInitialized.set(UCGameSdk.defaultSdk(), false);
        try {
            call("loginGame", "{}");
            assertTrue(waitFor(() -> "渠道SDK未初始化完成，请稍后再登录".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            ucInitialized.set(UCGameSdk.defaultSdk(), true);
        }
    }

    @Test
    public void aSecondLoginWithinOneAndAHalfSecondsIsDropped() throws Exception {
        launchInitialised();
        callAndWait("loginGame", "{}");
        // Without letTimePass this login falls inside the 1.5 s window: it never completes and
        // sends no second channel_login.
        int callId = call("loginGame", "{}").getInt("callId");
        settle();
        assertNull(completion(callId));
        assertEquals(1, server.received("channel_login").size());
    }

    @Test
    public void logoutReachesUcAndThePage() throws Exception {
        launchInitialised();
        callAndWait("loginGame", "{}");
        letTimePass();
        call("logout", "{}");
        assertTrue(pageGot("onLogout"));
        assertTrue(waitFor(() -> logged("UCGameSdk", "logout sid=")));
    }

    @Test
    public void logoutRightAfterLoginIsDroppedBeforeTheChannel() throws Exception {
        launchInitialised();
        callAndWait("loginGame", "{}");
        // No letTimePass here, so the logout comes within 1.5 s of the login and never reaches
        // UCGameSdk.
        call("logout", "{}");
        settle();
        assertFalse(logged("UCGameSdk", "logout"));
    }

    @Test
    public void verificationSuccessFillsTheLoginAndTellsBothCallbacks() throws Exception {
        launchInitialised();
        List<String> told = new ArrayList<>();
        LoginViewModel model = new LoginViewModel((code, msg) -> told.add("listener " + code));
        // The listener is told first, then the callback with code 1 and a JSON body whose uname
        // matches SdkLoginInfo.
        model.verifyChannelInfo(activity, "{\"sid\":\"s-1\"}", (code, msg) -> told.add("callback " + code + " " + msg));
        assertTrue(waitFor(() -> told.size() == 2));
        assertEquals("listener 1", told.get(0));
        assertTrue(told.get(1).startsWith("callback 1 {"));
        assertEquals(new JSONObject(told.get(1).substring("callback 1 ".length())).getString("uname"), SdkLoginInfo.getInstance().uname);
    }

    @Test
    public void verificationRefusedTellsMinusOneAndKeepsNoUser() throws Exception {
        launchInitialised();
        List<String> told = new ArrayList<>();
        LoginViewModel model = new LoginViewModel((code, msg) -> told.add("listener " + code + " " + msg));
        // Empty channel info has no sid, so verification fails with -1 to both, and
        // SdkLoginInfo.uname stays empty as freshProcess left it.
        model.verifyChannelInfo(activity, "{}", (code, msg) -> told.add("callback " + code));
        assertTrue(waitFor(() -> told.size() == 2));
        assertEquals("listener -1 渠道登录验证失败", told.get(0));
        assertEquals("callback -1", told.get(1));
        assertEquals("", SdkLoginInfo.getInstance().uname);
    }

    @Test
    public void reservationQueryAnswersFromThePlatform() throws Exception {
        launchInitialised();
        List<String> told = new ArrayList<>();
        YYXXCommSdk.getInstance().queryIsReservationUser(activity, (code, msg) -> told.add(code + " " + msg));
        // Before login the answer comes back at once, so told.get(0) is read without waiting.
        assertEquals("-1 用户未登录，无法提供预约查询。", told.get(0));

        // right after the login it is answered; a repeat within 1.5 s is dropped
        letTimePass();
        callAndWait("loginGame", "{}");
        YYXXCommSdk.getInstance().queryIsReservationUser(activity, (code, msg) -> told.add(code + " " + msg));
        assertTrue(waitFor(() -> told.size() == 2));
        // Logged in without a booking, the answer is code -1 with message 0.
        assertEquals("-1 0", told.get(1));
        YYXXCommSdk.getInstance().queryIsReservationUser(activity, (code, msg) -> told.add(code + " " + msg));
        settle();
        assertEquals(2, told.size());

        // a query does not hold back the logout that follows it
        letTimePass();
        YYXXCommSdk.getInstance().queryIsReservationUser(activity, (code, msg) -> told.add(code + " " + msg));
        YYXXCommSdk.getInstance().logout();
        // The wait needs both the UCGameSdk logout and the third answer; a fresh login then
        // restores a user for the booking case.
        assertTrue(waitFor(() -> logged("UCGameSdk", "logout sid=") && told.size() == 3));
        callAndWait("loginGame", "{}");

        letTimePass();
        // Once the server holds a booking of 66 for this uname, the answer becomes code 1 with
        // that value.
        server.addAppointment(SdkLoginInfo.getInstance().uname, "66");
        YYXXCommSdk.getInstance().queryIsReservationUser(activity, (code, msg) -> told.add(code + " " + msg));
        assertTrue(waitFor(() -> told.size() == 4));
        assertEquals("1 66", told.get(3));

        // The server is stopped and set to null so the After hook skips it, and the query then
        // fails with 400.
        server.stop();
        server = null;
        letTimePass();
        YYXXCommSdk.getInstance().queryIsReservationUser(activity, (code, msg) -> told.add(code + " " + msg));
        assertTrue(waitFor(() -> told.size() == 5));
        assertEquals("400 查询失败", told.get(4));
    }
}
