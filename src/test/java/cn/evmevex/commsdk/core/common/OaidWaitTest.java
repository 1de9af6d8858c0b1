/*
 * Checks the SDK's init when the device ids are not yet read. With oaidReady cleared, initWithOaid
 * either goes on once setOaid supplies an id or goes on without one after its tries run out. Both
 * tests set CommonOperationManager's fields directly and rely on AppTest having cleared its
 * singleton first.
 */
package cn.evmevex.commsdk.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltazo.fumo.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OaidWaitTest extends AppTest {

    @Test
    public void initWaitsForTheIdsAndGoesOnOnceTheyAreRead() throws Exception {
        launchInitialised();
        CommonOperationManager manager = CommonOperationManager.getInstance();
        // Clearing oaidReady puts initWithOaid on its waiting path even though launch has already
        // gathered ids.
        manager.oaidReady = false;
        List<Integer> codes = new ArrayList<>();
        manager.initWithOaid(activity, null, (code, msg) -> codes.add(code));
        settle();
        // Only the launch's own activate has arrived, so the new init is still holding its request
        // back.
        assertEquals(1, server.received("activate").size());

        manager.setOaid("oaid-read-late");
        assertTrue(waitFor(() -> !codes.isEmpty()));
        assertEquals(Integer.valueOf(1), codes.get(0));
        assertEquals("oaid-read-late", server.received("activate").get(1).getString("ifa"));
    }

    @Test
    public void initGoesOnWithoutIdsAfterFiveTries() throws Exception {
        launchInitialised();
        CommonOperationManager manager = CommonOperationManager.getInstance();
        manager.oaidReady = false;
        // An empty oaid leaves nothing to find, so the init must give up after its tries.
        manager.oaid = "";
        List<Integer> codes = new ArrayList<>();
        manager.initWithOaid(activity, null, (code, msg) -> codes.add(code));
        assertTrue(waitFor(() -> !codes.isEmpty()));
        // no OAID: the Android ID, or else the kept simulated id, stands in
        String ifaType = server.received("activate").get(1).getString("ifa_type");
        assertTrue(ifaType.equals("3") || ifaType.equals("0"));
    }
}
