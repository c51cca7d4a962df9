// Stand-in for the app's servers: account, login, user center, event and pay APIs, kept in memory.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP server for all of the app's hosts. Replies are HTTP 200 with
 * {"statusCode", "msg", "data"}; an unknown path gets HTTP 404.
 */
public class SdkServer {
    public static final int SUCCESS = 1;
    public static final int DUPLICATE = -1;
    public static final int MISSING_PARAM = -2;
    public static final int BAD_PARAM = -3;
    public static final int PAY_ERROR = -9;
    public static final int AUTH_ERROR = -12;

    /** Key the billing stand-in signs purchases with (HmacSHA256, standard Base64). */
    public static final String BILLING_KEY = "billing-stand-in-key";
    public static final String PAY_PAGE_BASE = "https://api.paysdk.example/pay/";
    public static final int PAY_TYPE_GOOGLE = 10;

    /** Lifetime of new tokens in seconds; a negative value gives already-expired tokens. */
    public volatile long tokenSeconds = 7200;
    /** Every create-role, level-up and event report, as "path json". */
    public final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    private static final String[][] REGIONS = {
        {"KR", "82", "Korea"}, {"US", "1", "United States"}, {"JP", "81", "Japan"}, {"CN", "86", "China"}};

    private final SecureRandom random = new SecureRandom();
    private final byte[] tokenKey = new byte[32];
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> deviceAccounts = new HashMap<>();
    private final Map<String, String> tpAccounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Order> orderList = new ArrayList<>();
    private int nextAccount = 100001;
    private int nextOrder = 1;
    private HttpServer server;

    static final class Session {
        String deviceId, accountId;
    }

    static final class Account {
        String id, tpName = "", phone = "";
        int tpType;
    }

    static final class Order {
        String outTradeNo, accountId, amount, productId, paymentMethod;
        boolean paid;
    }

    /** A failed check: becomes a reply with this status code and message. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.random.nextBytes(s.tokenKey);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to this phone and not yet used, or null: the phone's inbox. */
    public synchronized String smsCode(String region, String phone) {
        return smsCodes.get(region + " " + phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/pay/")) {
                String page = payPage(path.substring("/pay/".length()));
                send(ex, page == null ? 404 : 200, page == null ? "not found" : page, "text/html; charset=utf-8");
                return;
            }
            JSONObject reply;
            try {
                synchronized (this) {
                    reply = route(ex.getRequestMethod(), path, params(ex), ex.getRequestHeaders().getFirst("td"));
                }
            } catch (Refusal r) {
                reply = reply(r.code, r.getMessage(), new JSONObject());
            }
            if (reply == null) {
                send(ex, 404, "no such path: " + path, "text/plain; charset=utf-8");
            } else {
                send(ex, 200, reply.toString(), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e), "text/plain; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    /** Returns the whole reply, or null for an unknown path. */
    private JSONObject route(String method, String path, JSONObject p, String td) throws Exception {
        boolean get = "GET".equals(method), post = "POST".equals(method), put = "PUT".equals(method);
        if (post && path.equals("/account/init-install")) {
            return initInstall(p);
        } else if (put && path.equals("/account/token")) {
            return refreshToken(p);
        } else if (post && path.equals("/account/login")) {
            return login(p, td);
        } else if (get && path.equals("/account/info")) {
            return info(td);
        } else if (get && path.startsWith("/static/info/region/")) {
            return regions(path.substring("/static/info/region/".length()));
        } else if (get && path.equals("/sms")) {
            return sms(p, td);
        } else if (put && path.equals("/account/bind-phone")) {
            return bindPhone(p, td);
        } else if (put && path.equals("/account/bind-tp")) {
            return bindTp(p, td);
        } else if (post && path.equals("/account/recharge")) {
            return recharge(p, td);
        } else if (post && path.startsWith("/account/recharge/verify-res/")) {
            return verify(path.substring("/account/recharge/verify-res/".length()), p, td);
        } else if (get && path.equals("/account/recharges")) {
            return recharges(p, td);
        } else if (post && (path.equals("/account/create-role") || path.equals("/account/level-up")
                || path.equals("/account/event"))) {
            String line = path + " " + p;
            records.add(line);
            System.out.println("event: " + line);
            return reply(SUCCESS, "success", new JSONObject());
        }
        return null;
    }

    private JSONObject initInstall(JSONObject p) throws Exception {
        String deviceId = required(p, "deviceId");
        required(p, "appId");
        Session s = new Session();
        s.deviceId = deviceId;
        String token = newToken(s);
        return reply(SUCCESS, "success", new JSONObject().put("token", token));
    }

    private JSONObject refreshToken(JSONObject p) throws Exception {
        String old = required(p, "token");
        Session s = sessions.remove(old);
        check(s != null, AUTH_ERROR, "unknown token");
        return reply(SUCCESS, "success", new JSONObject().put("token", newToken(s)));
    }

    private JSONObject login(JSONObject p, String td) throws Exception {
        Session s = session(td);
        Integer loginMethod = intParam(p, "loginMethod");
        Account a;
        if (loginMethod == 5) {
            String id = deviceAccounts.get(s.deviceId);
            a = id != null ? accounts.get(id) : newAccount();
            deviceAccounts.put(s.deviceId, a.id);
        } else if (loginMethod == 4) {
            int tpType = intParam(p, "tpType");
            String tpId = tpId(p);
            String id = tpAccounts.get(tpType + ":" + tpId);
            if (id != null) {
                a = accounts.get(id);
            } else {
                a = newAccount();
                bind(a, tpType, tpId);
            }
        } else if (loginMethod == 3) {
            check(s.accountId != null, AUTH_ERROR, "not logged in");
            a = accounts.get(s.accountId);
        } else {
            throw new Refusal(BAD_PARAM, "unknown loginMethod " + loginMethod);
        }
        // the token sent stays valid until it expires, as a JWT does; the new one is tied to the account
        s.accountId = a.id;
        JSONObject data = new JSONObject().put("token", newToken(s)).put("accountId", a.id).put("tpName", a.tpName);
        return reply(SUCCESS, "login success", data);
    }

    private JSONObject info(String td) throws Exception {
        Account a = account(td);
        JSONObject data = new JSONObject().put("accountId", a.id).put("tpName", a.tpName).put("tpType", a.tpType)
                .put("phone", a.phone).put("bindRewardMsg", "Bind your account to get a reward");
        return reply(SUCCESS, "success", data);
    }

    private JSONObject bindTp(JSONObject p, String td) throws Exception {
        Account a = account(td);
        int tpType = intParam(p, "tpType");
        String tpId = tpId(p);
        String owner = tpAccounts.get(tpType + ":" + tpId);
        check(owner == null || owner.equals(a.id), DUPLICATE, "this third-party id is bound to another account");
        check(owner != null || a.tpType == 0, DUPLICATE, "this account is already bound to a third-party account");
        bind(a, tpType, tpId);
        return reply(SUCCESS, "bind success", new JSONObject().put("tpName", a.tpName));
    }

    /** The third-party user id: openid, or the token when no openid is sent (Naver). */
    private String tpId(JSONObject p) throws Refusal {
        check(intParam(p, "tpType") > 0, BAD_PARAM, "bad tpType");
        String id = str(p, "openid");
        if (id.isEmpty()) {
            id = str(p, "token");
        }
        check(!id.isEmpty(), MISSING_PARAM, "missing openid or token");
        return id;
    }

    private void bind(Account a, int tpType, String tpId) {
        a.tpType = tpType;
        a.tpName = "user-" + tpId.substring(0, Math.min(8, tpId.length()));
        tpAccounts.put(tpType + ":" + tpId, a.id);
    }

    private Account newAccount() {
        Account a = new Account();
        a.id = Integer.toString(nextAccount++);
        accounts.put(a.id, a);
        return a;
    }

    private Session session(String td) throws Refusal {
        Session s = td == null ? null : sessions.get(td);
        check(s != null, AUTH_ERROR, "invalid token");
        return s;
    }

    private Account account(String td) throws Refusal {
        Session s = session(td);
        check(s.accountId != null, AUTH_ERROR, "not logged in");
        return accounts.get(s.accountId);
    }

    /** A JWT signed with HmacSHA256; its parts are padded with spaces so no '=' is needed. */
    private String newToken(Session s) throws Exception {
        JSONObject header = new JSONObject().put("alg", "HS256").put("typ", "JWT");
        JSONObject payload = new JSONObject().put("jti", UUID.randomUUID().toString())
                .put("sub", s.deviceId).put("exp", System.currentTimeMillis() / 1000 + tokenSeconds);
        String body = b64url(header.toString()) + "." + b64url(payload.toString());
        String token = body + "." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(hmac(tokenKey, body.getBytes(StandardCharsets.UTF_8)));
        sessions.put(token, s);
        return token;
    }

    private static String b64url(String json) {
        StringBuilder sb = new StringBuilder(json);
        // JWT (RFC 7515) drops the '=' from base64url and leaves the JSON as it is, but this stub
        // appends spaces to the JSON instead. It adds zero to two spaces until the UTF-8 length is
        // a multiple of 3, then uses the padded encoder. For example, 28 bytes of JSON get 2
        // spaces, giving 30 bytes and 40 characters with no '='. A decoded header or payload may
        // therefore end in up to two spaces.
        while (sb.toString().getBytes(StandardCharsets.UTF_8).length % 3 != 0) {
            sb.append(' ');
        }
        return Base64.getUrlEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private JSONObject regions(String appId) throws Exception {
        check(!appId.isEmpty(), MISSING_PARAM, "missing appId");
        JSONArray list = new JSONArray();
        for (String[] r : REGIONS) {
            list.put(new JSONObject().put("code", r[0]).put("num", r[1]).put("name", r[2]));
        }
        return reply(SUCCESS, "success", list);
    }

    private JSONObject sms(JSONObject p, String td) throws Exception {
        account(td);
        String phone = required(p, "phone");
        String region = str(p, "region");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(region + " " + phone, code);
        System.out.println("SMS to " + region + " " + phone + ": " + code);
        return reply(SUCCESS, "verification code sent", new JSONObject());
    }

    private JSONObject bindPhone(JSONObject p, String td) throws Exception {
        Account a = account(td);
        String phone = required(p, "phone");
        String vcode = required(p, "vcode");
        String region = str(p, "region");
        String key = region + " " + phone;
        check(vcode.equals(smsCodes.get(key)), BAD_PARAM, "wrong verification code");
        smsCodes.remove(key);
        a.phone = phone;
        return reply(SUCCESS, "bind success", new JSONObject());
    }

    private JSONObject recharge(JSONObject p, String td) throws Exception {
        Account a = account(td);
        String amountText = required(p, "amount");
        String amount;
        try {
            BigDecimal value = new BigDecimal(amountText);
            if (value.signum() <= 0) {
                throw new ArithmeticException();
            }
            amount = value.toBigIntegerExact().toString();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Refusal(BAD_PARAM, "amount must be a positive whole number");
        }
        String productId = required(p, "productId");
        int payType = str(p, "payType").isEmpty() ? 0 : intParam(p, "payType");
        Order o = new Order();
        o.outTradeNo = "MC" + (nextOrder++);
        o.accountId = a.id;
        o.amount = amount;
        o.productId = productId;
        o.paymentMethod = method(payType);
        orders.put(o.outTradeNo, o);
        orderList.add(o);
        String lk = payType == PAY_TYPE_GOOGLE ? "" : PAY_PAGE_BASE + o.outTradeNo;
        return reply(SUCCESS, "success", new JSONObject().put("outTradeNo", o.outTradeNo).put("lk", lk));
    }

    private JSONObject verify(String payTypeText, JSONObject p, String td) throws Exception {
        Account a = account(td);
        Integer payType = intOf(payTypeText);
        check(payType != null, BAD_PARAM, "bad payType " + payTypeText);
        String resData = required(p, "resData");
        String orderNum = required(p, "orderNum");
        int dot = resData.indexOf('.');
        check(dot >= 0, PAY_ERROR, "resData has no signature");
        byte[] json;
        try {
            json = Base64.getMimeDecoder().decode(resData.substring(0, dot).trim());
        } catch (IllegalArgumentException e) {
            throw new Refusal(PAY_ERROR, "resData is not Base64");
        }
        String signature = resData.substring(dot + 1).replaceAll("\\s", "");
        // The expected signature is an HmacSHA256 of the decoded purchase JSON under BILLING_KEY,
        // written as standard Base64 and compared with the sent signature once its whitespace is
        // removed. Google Play instead signs purchase data with the app's RSA key (SHA1withRSA),
        // so a purchase signed by Google Play fails this check.
        String expected = Base64.getEncoder().encodeToString(hmac(BILLING_KEY.getBytes(StandardCharsets.UTF_8), json));
        boolean signed = MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8));
        check(signed, PAY_ERROR, "bad purchase signature");
        JSONObject purchase;
        try {
            purchase = new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new Refusal(PAY_ERROR, "purchase data is not JSON");
        }
        check(orderNum.equals(purchase.optString("developerPayload")), PAY_ERROR, "purchase is for another order");
        Order o = orders.get(orderNum);
        check(o != null && o.accountId.equals(a.id), PAY_ERROR, "no such order for this account");
        check(o.productId.equals(purchase.optString("productId")), PAY_ERROR, "purchase is for another product");
        check(purchase.optInt("purchaseState", -1) == 0, PAY_ERROR, "purchase is not completed");
        check(!o.paid, DUPLICATE, "order already paid");
        o.paid = true;
        o.paymentMethod = method(payType);
        return reply(SUCCESS, "success", new JSONObject().put("orderNum", o.outTradeNo));
    }

    private static String method(int payType) {
        return payType == PAY_TYPE_GOOGLE ? "Google Play" : "Web";
    }

    private JSONObject recharges(JSONObject p, String td) throws Exception {
        Account a = account(td);
        int offset = str(p, "offset").isEmpty() ? 0 : intParam(p, "offset");
        int limit = str(p, "limit").isEmpty() ? 20 : intParam(p, "limit");
        check(offset >= 0 && limit >= 0, BAD_PARAM, "bad offset or limit");
        List<Order> mine = new ArrayList<>();
        for (Order o : orderList) {
            if (o.accountId.equals(a.id)) {
                mine.add(o);
            }
        }
        JSONArray rows = new JSONArray();
        for (int i = offset; i < mine.size() && i < (long) offset + limit; i++) {
            Order o = mine.get(i);
            rows.put(new JSONObject().put("orderNum", o.outTradeNo).put("paymentMethod", o.paymentMethod)
                    .put("paymentStatus", o.paid ? "paid" : "unpaid").put("rechargeAmount", o.amount));
        }
        return reply(SUCCESS, "success", new JSONObject().put("count", mine.size()).put("rows", rows));
    }

    private synchronized String payPage(String outTradeNo) {
        Order o = orders.get(outTradeNo);
        if (o == null) {
            return null;
        }
        return "<html><head><title>Pay order " + o.outTradeNo + "</title></head><body>"
                + "<p>Order " + o.outTradeNo + ", amount " + o.amount + "</p>"
                + "<p><a href=\"" + PAY_PAGE_BASE + "result?1\">Pay</a></p>"
                + "<p><a href=\"" + PAY_PAGE_BASE + "result?0\">Cancel</a></p></body></html>";
    }

    private static JSONObject reply(int code, String msg, Object data) throws JSONException {
        return new JSONObject().put("statusCode", code).put("msg", msg).put("data", data);
    }

    /** Query parameters (but "lang", which every URL carries), then the body: JSON, or form fields. */
    private static JSONObject params(HttpExchange ex) throws IOException, Refusal {
        try {
            return parse(ex);
        } catch (JSONException | IllegalArgumentException e) {
            throw new Refusal(BAD_PARAM, "bad request body: " + e.getMessage());
        }
    }

    private static JSONObject parse(HttpExchange ex) throws IOException, JSONException {
        JSONObject p = new JSONObject();
        addForm(p, ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, json.get(k));
            }
        } else {
            addForm(p, body);
        }
        return p;
    }

    private static void addForm(JSONObject p, String form) throws IOException, JSONException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!k.equals("lang")) {
                p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void check(boolean ok, int code, String msg) throws Refusal {
        if (!ok) {
            throw new Refusal(code, msg);
        }
    }

    private static String str(JSONObject p, String key) {
        Object v = p.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    private static String required(JSONObject p, String key) throws Refusal {
        String v = str(p, key);
        check(!v.isEmpty(), MISSING_PARAM, "missing " + key);
        return v;
    }

    private static Integer intParam(JSONObject p, String key) throws Refusal {
        Integer v = intOf(required(p, key));
        check(v != null, BAD_PARAM, "bad " + key);
        return v;
    }

    private static Integer intOf(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
