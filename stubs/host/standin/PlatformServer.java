/*
 * Stand-in for the YYXX platform server, which is not to be had. It listens on 127.0.0.1, opens
 * each sealed request ({"p","ts"}: AES key from ts, as SdkDrive seals it) and answers its
 * route_path from what it was sent and what it issued before: activation tokens, users made at
 * channel login, orders. Replies are {"code","msg","data"}; a refusal is code -1 with its reason
 * as msg and data. With webPay set, orders are paid on its web page instead of the channel.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    private final HttpServer server;
    private final PrintStream log;
    private final List<JSONObject> received = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    // uname -> channel_uid
    private final Map<String, String> users = new HashMap<>();
    // uname -> invite amount of a reserved user
    private final Map<String, String> appointments = new HashMap<>();
    private int orders = 0;
    public volatile boolean webPay = false;

    /**
     * @param log where each opened request and its answer are printed, or null
     */
    public PlatformServer(int port, PrintStream log) throws IOException {
        this.log = log;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/sdk", exchange -> answer(exchange, false));
        server.createContext("/api/v1/event-record", exchange -> answer(exchange, true));
        server.createContext("/pay", exchange -> send(exchange, "text/html",
                "<html><body><a href=\"yyrhsdk://pay_success\">支付</a> <a href=\"yyrhsdk://pay_close\">关闭</a></body></html>"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The opened requests of a route ("event-record" for the data points), oldest first.
     */
    public synchronized List<JSONObject> received(String route) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject job : received) {
            if (route.equals(job.optString("route_path"))) {
                list.add(job);
            }
        }
        return list;
    }

    /**
     * Marks uname as a reserved user with the given invite amount.
     */
    public synchronized void addAppointment(String uname, String amount) {
        appointments.put(uname, amount);
    }

    private void answer(HttpExchange exchange, boolean eventRecord) throws IOException {
        JSONObject reply;
        try {
            JSONObject envelope = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject job = open(envelope.getString("p"), envelope.getString("ts"));
            if (eventRecord) {
                job.put("route_path", "event-record");
            }
            synchronized (this) {
                received.add(job);
                reply = route(job);
            }
            if (log != null) {
                log.println("server <- " + job + "\nserver -> " + reply);
            }
        } catch (Exception e) {
            reply = refuse("请求无法解析: " + e.getMessage());
        }
        send(exchange, "application/json", reply.toString());
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    static JSONObject open(String p, String ts) throws Exception {
        String aesKey = md5(ts + new StringBuilder(ts).reverse()).substring(8, 24);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(p)), StandardCharsets.UTF_8));
    }

    private JSONObject route(JSONObject job) throws JSONException {
        String route = job.optString("route_path");
        switch (route) {
            case "agreement_init":
                return job.optString("game_code").isEmpty() ? refuse("game_code错误") : ok(new JSONObject().put("game_code", job.getString("game_code")));
            case "activate":
                return activate(job);
            case "event-record":
                JSONArray events = job.optJSONArray("data");
                return events == null || events.length() != job.optInt("row", -1) ? refuse("打点数据错误") : ok(new JSONObject().put("row", events.length()));
        }
        if (!tokens.contains(job.optString("client_signature"))) {
            return refuse("设备未激活");
        }
        switch (route) {
            case "channel_login":
                return channelLogin(job);
            case "recharge_init":
                return rechargeInit(job);
            case "report_role_info":
                return !users.containsKey(job.optString("uname")) || job.optString("role_id").isEmpty()
                        ? refuse("角色信息错误") : ok(new JSONObject().put("role_id", job.getString("role_id")));
            case "appointment_query":
                String amount = appointments.get(job.optString("uname"));
                return ok(new JSONObject().put("is_appointment", amount != null ? 1 : 0).put("invite_amount", amount != null ? amount : "0"));
            default:
                return refuse("未知接口: " + route);
        }
    }

    private JSONObject activate(JSONObject job) throws JSONException {
        if (job.optString("game_code").isEmpty() || job.optString("ifa").isEmpty()) {
            return refuse("激活参数错误");
        }
        String token = md5(job.getString("ifa") + job.getString("game_code") + System.nanoTime());
        tokens.add(token);
        return ok(new JSONObject().put("access_token", token).put("sdk_login", 1).put("isEmulator", 0));
    }

    private JSONObject channelLogin(JSONObject job) throws JSONException {
        String sid;
        try {
            sid = new JSONObject(job.optString("sdk_params")).optString("sid");
        } catch (JSONException e) {
            sid = "";
        }
        if (sid.isEmpty()) {
            return refuse("渠道登录验证失败");
        }
        String channelUid = md5(sid).substring(0, 12);
        String uname = "yy" + md5(channelUid).substring(0, 10);
        users.put(uname, channelUid);
        return ok(new JSONObject().put("uname", uname).put("channel_uid", channelUid).put("token", md5(uname + sid)));
    }

    private JSONObject rechargeInit(JSONObject job) throws JSONException {
        String uname = job.optString("uname");
        if (!users.containsKey(uname)) {
            return refuse("用户未登录");
        }
        if (!job.optString("money").matches("[1-9][0-9]*")) {
            return refuse("金额错误");
        }
        if (job.optString("cp_order_id").isEmpty()) {
            return refuse("订单号错误");
        }
        String orderId = "YY" + System.currentTimeMillis() + (++orders);
        JSONObject data = new JSONObject().put("order_id", orderId);
        if (webPay) {
            data.put("sdk_pay", 0).put("pay_web_url", "http://127.0.0.1:" + port() + "/pay?order_id=" + orderId);
        } else {
            String accountId = users.get(uname);
            JSONObject ext = new JSONObject().put("accountId", accountId).put("cpOrderId", orderId)
                    .put("sign", md5(accountId + orderId + job.getString("money"))).put("signType", "MD5");
            data.put("sdk_pay", 1).put("order_ext", ext.toString());
        }
        return ok(data);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", "ok").put("data", data);
    }

    private static JSONObject refuse(String reason) {
        try {
            return new JSONObject().put("code", -1).put("msg", reason).put("data", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
