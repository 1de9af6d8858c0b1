/*
 * Covers charges from the page's createOrder through the platform's recharge_init, ending at
 * either UCGameSdk's pay or a WebPayDialog page. It also covers SdkOrderInfo's parsing of the
 * recharge reply. With server.webPay set, the charge opens the dialog instead of calling
 * UCGameSdk. Refusals are checked in order: init, login, empty field, bad amount and the 1.5 s
 * repeat guard.
 */
package cn.evmevex.commsdk.merge.channel.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.ui.dialog.WebPayDialog;

import com.taltazo.fumo.AppTest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTest {

    /**
     * One valid order, from which the refused cases are made with String.replace; amount counts
     * hundredths, so 1234 reaches UCGameSdk's pay as 12.34.
     */
    private static final String ORDER = "{\"server_no\":\"7\",\"server_name\":\"S7\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"level\":\"10\","
            + "\"balance\":\"0\",\"vip_level\":\"1\",\"cp_order_id\":\"cp-1\",\"order_name\":\"60 gems\",\"amount\":\"1234\","
            + "\"product_label\":\"gems60\",\"partyName\":\"p\",\"partyId\":\"1\",\"ext\":\"x\",\"roleCTime\":\"1700000000\"}";

    @Test
    public void orderIsMadeByThePlatformAndPaidThroughUc() throws Exception {
        launchLoggedIn();
        int callId = call("createOrder", ORDER).getInt("callId");
        assertTrue(waitFor(() -> logged("UCGameSdk", "pay ")));

        JSONObject sent = server.received("recharge_init").get(0);
        // Page keys map to the platform's: amount to money, server_no to server_id, level to
        // role_level, product_label to product_id and roleCTime to role_ctime; the uname comes
        // from SdkLoginInfo.
        assertEquals("cp-1 1234 7 S7 r1 Ann 10 x 60 gems gems60 1700000000", String.join(" ", sent.getString("cp_order_id"),
                sent.getString("money"), sent.getString("server_id"), sent.getString("server_name"), sent.getString("role_id"),
                sent.getString("role_name"), sent.getString("role_level"), sent.getString("ext"), sent.getString("order_name"),
                sent.getString("product_id"), sent.getString("role_ctime")));
        assertEquals(SdkLoginInfo.getInstance().uname, sent.getString("uname"));
        String pay = lastLog("UCGameSdk");
        assertTrue(pay, pay.contains("amount=12.34"));
        assertTrue(pay, pay.contains("accountId=" + sent.getString("channel_uid")));
        // The pay call carries an order id starting with YY, not the game's cp-1.
        assertTrue(pay, pay.contains("cpOrderId=YY"));
        assertTrue(pay, pay.contains("signType=MD5"));
        // The logged pay records the user leaving the payment, and the page call is then never
        // completed.
        assertTrue(pay, pay.contains("the user left the payment"));
        settle();
        assertNull(completion(callId));
    }

    @Test
    public void webPayOpensThePlatformsPageAndItsLinksCloseIt() throws Exception {
        launchLoggedIn();
        server.webPay = true;
        call("createOrder", ORDER);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebPayDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(id("wb_with_xd"));
        // The dialog loads the server's /pay page for the YY order on the server's local port.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:" + server.port() + "/pay?order_id=YY"));

        // a download that no app can view leaves the page open
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(page).getDownloadListener().onDownloadStart("https://pay.example/receipt.pdf", "", "", "application/pdf", 10);
        assertTrue(dialog.isShowing());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Ordinary https links load in the page, while yyrhsdk links are handled by the dialog:
        // pay_wait keeps it open and pay_success closes it.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://pay.example/cashier"));
        assertTrue(client.shouldOverrideUrlLoading(page, "yyrhsdk://pay_wait"));
        assertTrue(dialog.isShowing());
        assertTrue(client.shouldOverrideUrlLoading(page, "yyrhsdk://pay_success"));
        assertFalse(dialog.isShowing());

        // Each pass makes a new order and closes its dialog, either through the pay_close link or
        // through the iv_reback_close button.
        for (String close : new String[]{"yyrhsdk://pay_close", "button"}) {
            letTimePass();
            call("createOrder", ORDER);
            // Waits for a dialog other than the first, so the old closed one is not taken for the
            // new one.
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
            Dialog next = ShadowDialog.getLatestDialog();
            WebView nextPage = next.findViewById(id("wb_with_xd"));
            if (close.equals("button")) {
                next.findViewById(id("iv_reback_close")).performClick();
            } else {
                shadowOf(nextPage).getWebViewClient().shouldOverrideUrlLoading(nextPage, close);
            }
            assertFalse(close, next.isShowing());
        }
    }

    @Test
    public void refusedOrders() throws Exception {
        launch();
        // Before init, createOrder completes with a JSON error of code -1 instead of showing a
        // toast.
        assertEquals("{\"code\":\"-1\",\"message\":\"YYXXCommSdk还未进行初始化\"}", callAndWait("createOrder", ORDER));

        launchInitialised();
        call("createOrder", ORDER);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        callAndWait("loginGame", "{}");
        letTimePass();
        call("createOrder", ORDER.replace("\"role_name\":\"Ann\"", "\"role_name\":\"\""));
        assertTrue(logged("YYXXCommSdk", "下单参数有空值"));

        letTimePass();
        // An amount of 0 completes with code -1 and its message.
        JSONObject refused = new JSONObject(callAndWait("createOrder", ORDER.replace("\"amount\":\"1234\"", "\"amount\":\"0\"")));
        assertEquals("-1", refused.getString("code"));
        assertEquals("金额错误", refused.getString("message"));

        // a second charge within 1.5 s is dropped
        call("createOrder", ORDER);
        // The call just above comes within 1.5 s of the previous charge, so recharge_init has
        // still been reached only once.
        settle();
        assertEquals(1, server.received("recharge_init").size());
    }

    @Test
    public void orderInfoReadsTheRechargeReply() {
        SdkChargeInfo charge = new SdkChargeInfo();
        SdkOrderInfo order = new SdkOrderInfo();
        // An order_ext given as an object is kept as its JSON text, and pay_web_url defaults to
        // empty.
        order.initOrderInfo(charge, "{\"sdk_pay\":1,\"order_ext\":{\"sign\":\"s\"}}");
        assertEquals(charge, order.getSdkChargeInfo());
        assertEquals(1, order.getSdk_pay());
        assertEquals("{\"sign\":\"s\"}", order.getOrder_ext());
        assertEquals("", order.getPay_web_url());

        order = new SdkOrderInfo();
        order.initOrderInfo(charge, "{\"sdk_pay\":0,\"pay_web_url\":\"https://pay.example/o1\"}");
        assertEquals(0, order.getSdk_pay());
        assertEquals("https://pay.example/o1", order.getPay_web_url());

        order = new SdkOrderInfo();
        // A reply that is not JSON leaves sdk_pay at 0.
        order.initOrderInfo(charge, "not json");
        assertEquals(0, order.getSdk_pay());
    }

    @Test
    public void payAmountIsInYuanWithTwoDecimals() throws Exception {
        launchInitialised();
        ChannelBridgeImpl channel = new ChannelBridgeImpl(activity);
        SdkChargeInfo charge = new SdkChargeInfo();
        // A pay_money of 50 in hundredths reads as 0.50 in the pay call.
        charge.setPay_money("50");
        SdkOrderInfo order = new SdkOrderInfo();
        // Here order_ext is a JSON string holding sign, accountId, signType and cpOrderId, which
        // startPay reads for the UCGameSdk call.
        order.initOrderInfo(charge, "{\"sdk_pay\":1,\"order_ext\":\"{\\\"sign\\\":\\\"s\\\",\\\"accountId\\\":\\\"a\\\",\\\"signType\\\":\\\"MD5\\\",\\\"cpOrderId\\\":\\\"o\\\"}\"}");
        channel.startPay(activity, order, (code, msg) -> { });
        assertTrue(lastLog("UCGameSdk").contains("amount=0.50"));

        // a missing key leaves it and the keys read after it empty
        order.initOrderInfo(charge, "{\"sdk_pay\":1,\"order_ext\":\"{\\\"sign\\\":\\\"s\\\"}\"}");
        channel.startPay(activity, order, (code, msg) -> { });
        assertTrue(lastLog("UCGameSdk").contains("accountId=null"));
        // sign, which is present in the ext, is still passed through.
        assertTrue(lastLog("UCGameSdk").contains("sign=s"));
    }

    private int id(String name) {
        // Looks up a view id by its resource name in the app's package.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String lastLog(String tag) {
        // Returns the newest message logged under tag; it needs at least one, else get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }
}
