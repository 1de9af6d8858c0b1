/*
 * Drives role reports and event records through the page bridge and the public SDK, then checks
 * what reaches the platform server and the UCGameSdk log. Role calls from the page become
 * report_role_info requests with renamed fields, and they also reach UCGameSdk's submitRoleData; a
 * level-up reaches only UCGameSdk. Guards are checked in order: not initialised, not logged in, a
 * millisecond creation time, then an empty field.
 */
package cn.evmevex.commsdk.core.datapoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.evmevex.commsdk.base.YYXXCommSdk;

import com.taltazo.fumo.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RoleAndEventTest extends AppTest {

    /**
     * One complete role; the faulty cases are made from it with String.replace, so each replaced
     * fragment must stay in it word for word.
     */
    private static final String ROLE = "{\"role_id\":\"r1\",\"role_name\":\"Ann\",\"level\":\"10\",\"gender\":\"0\",\"server_no\":\"7\","
            + "\"server_name\":\"S7\",\"balance\":\"500\",\"vip_level\":\"3\",\"power\":\"9999\",\"partyId\":\"p1\",\"partyName\":\"Guild\","
            + "\"roleCTime\":\"1700000000\",\"career\":\"2\",\"recharge\":\"60\",\"ext\":\"x\"}";

    @Test
    public void roleReportsGoToThePlatformAndUc() throws Exception {
        launchLoggedIn();
        call("roleCreate", ROLE);
        assertTrue(waitFor(() -> server.received("report_role_info").size() == 1));
        JSONObject sent = server.received("report_role_info").get(0);
        // The page's keys map to the platform's: level to role_level, power to role_power, balance
        // to role_gold, roleCTime to role_ctime, recharge to role_charge, server_no to server_id,
        // and partyId and partyName to party_id and party_name; roleCreate reports as createRole.
        assertEquals("createRole r1 Ann 10 3 9999 500 1700000000 60 7 S7 p1 Guild", String.join(" ",
                sent.getString("report_role_type"), sent.getString("role_id"), sent.getString("role_name"), sent.getString("role_level"),
                sent.getString("vip_level"), sent.getString("role_power"), sent.getString("role_gold"), sent.getString("role_ctime"),
                sent.getString("role_charge"), sent.getString("server_id"), sent.getString("server_name"), sent.getString("party_id"),
                sent.getString("party_name")));
        assertTrue(logged("UCGameSdk", "submitRoleData"));
        assertTrue(logged("UCGameSdk", "roleCTime=1700000000"));

        call("roleLauncher", ROLE);
        assertTrue(waitFor(() -> server.received("report_role_info").size() == 2));
        assertEquals("enterGame", server.received("report_role_info").get(1).getString("report_role_type"));

        // A level-up reaches UCGameSdk with level 11 but sends no third report_role_info, and the
        // settle below gives one a second to appear.
        call("roleUpgrade", ROLE.replace("\"level\":\"10\"", "\"level\":\"11\""));
        assertTrue(logged("UCGameSdk", "roleLevel=11"));
        settle();
        assertEquals(2, server.received("report_role_info").size());
    }

    @Test
    public void roleChecks() throws Exception {
        launch();
        call("roleCreate", ROLE);
        // Before init the call is refused and only logged, and before login it shows a toast;
        // neither reaches the server.
        assertTrue(logged("YYXXCommSdk", "invoke uploadRoleInfo error ... YYXXCommSdk not initialized yet"));

        launchInitialised();
        call("roleCreate", ROLE);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        callAndWait("loginGame", "{}");
        // Appending three zeros turns the 10-digit seconds stamp 1700000000 into a 13-digit
        // milliseconds one, which is refused.
        call("roleCreate", ROLE.replace("1700000000", "1700000000000"));
        assertEquals("角色创建时间须为10位的秒级时间戳", ShadowToast.getTextOfLatestToast());
        call("roleCreate", ROLE.replace("\"power\":\"9999\"", "\"power\":\"\""));
        assertTrue(logged("YYXXCommSdk", "上报参数有空值"));
        settle();
        assertEquals(0, server.received("report_role_info").size());
    }

    @Test
    public void dataPointsReachTheEventRecordWithTheDeviceId() throws Exception {
        launchLoggedIn();
        call("roleCreate", ROLE);
        call("roleLauncher", ROLE);
        String oaid = YYXXCommSdk.getInstance().getOaid();
        List<String> names = new ArrayList<>();
        // Five records arrive in order: permission granted, login callback, login success, then
        // one for each role call; each holds one row carrying the OAID with ifa_source 4.
        assertTrue(waitFor(() -> server.received("event-record").size() == 5));
        for (JSONObject record : server.received("event-record")) {
            assertEquals(1, record.getInt("row"));
            JSONObject event = record.getJSONArray("data").getJSONObject(0);
            assertEquals(oaid, event.getString("ifa"));
            assertEquals(4, event.getInt("ifa_source"));
            names.add(event.getString("event"));
        }
        assertEquals("[app_granted_permission, app_login_callback, app_login_success, app_create_role, app_enter_game]", names.toString());
    }

    @Test
    public void gameEventsAreRecordedOnlyAfterInit() throws Exception {
        launch();
        YYXXCommSdk.getInstance().reportGameEvent(activity, "level_up", new JSONObject().put("level", 5));
        assertTrue(logged("YYXXCommSdk", "invoke reportGameEvent error ... YYXXCommSdk not initialized yet"));

        launchInitialised();
        // Records sent during init are counted first, so the new one is found at index before.
        int before = server.received("event-record").size();
        YYXXCommSdk.getInstance().reportGameEvent(activity, "level_up", new JSONObject().put("level", 5));
        assertTrue(waitFor(() -> server.received("event-record").size() == before + 1));
        JSONObject event = server.received("event-record").get(before).getJSONArray("data").getJSONObject(0);
        assertEquals("level_up", event.getString("event"));
        assertEquals(5, event.getJSONObject("params").getInt("level"));
    }
}
