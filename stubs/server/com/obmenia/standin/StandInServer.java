// Stand-in of the SDK's server (a game's sign-in and billing server): plain JDK HTTP on loopback, state in memory.
package com.obmenia.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.function.Function;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    static final String APP_ID = "1001", APP_KEY = "a1b2c3d4e5f6g7h8i9j0k1l2", IV = "1163079112928998";
    // Salts the client code carries as placeholders; the stand-in checks the same values.
    static final String SIGN_KEY = "YOUR_SIGN_KEY", LOGIN_SALT = "LOGIN_SIGN_SALT_PLACEHOLDER";
    private static final String RSA_PRIVATE = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC6TZXSJ3GPBCXX/MTGBsB4lTj847M4Nnk/KLjvbB63s2JnKB2dCQ3s/m913TATtN2AZRsUEtVOrjcU8nOfYJFb2AhpCQZzrcQuzAHcXEPfECEY8beHmQ5UPXsqJtLNV6hVLbNB843HQIq+lUL0qVjrbWZ75y2EDR7fAoRat532k+IB8QF1bSiT1KpVB1T5MISQ1XL6FRL/ydvpRuixmAZ+H48kb9P5TJXXUaImzLBBf0WQu0d2lZw4XrB2WZ4RdmN05JkfRaC3+L14spFIiiQTx0rfvpb+XDd4BuDtzf/0ZjkJRFktddHMky5JJofAMmohgWEKGyC9rw7ZMCkNNRBHAgMBAAECggEABGXjJcNXuLc/6B8rdgMR5zibCSDVLV/fYxekV8YjapyJ7NEMSQdozTGrkpi6IWCE/2/VXSVIOgrTsvGPLaOO2SAzjxHgznJJeKhzy66ZBj4ldIqgQEuqdgqi2M8A7aAJ5wqksuemUoHWqDSrLNxNPYUY9rLxgzz4f9F2D0xnQx7dmxNuBrWPFxHi33hx4aSFxKl+GI0FAb6umNQCl1/y9MEgokX0KhlXkg2Y+MiqLKHwgGydNmiJoFYI3UMnv5kUBQfPdt65BnhJLroF2YkncSdg6//HYeWsmwNFPWn+uLzSTRnDdCXLpdUJEux2bVb/eohy3gJpcw7jjcsj4O2CAQKBgQDQShVS1daoOjUlpaIM0U1kJba2AnVr7YSdHveqYd0xQNvSayWVS3XuIP8y2Nxg0xYyl2bLGfEgfDkKqmBSRe55RXd67t9H7Aml3s+yQhAyr5MU3t/lSM0DX8LyuiiYgzDC1HcjuPd8+oSiI34d3wgM6zZPfNmUtfWBz0KhUlnOwQKBgQDk+j4L0KK0rnnpNpr26gIcnm18kvGda9KcMjv/dhDuygKks35G6DPG/n6AMVqtbI2VfNv5QEKFAPcLQQyw5q2hsQkXpDwBArn6kXygOEg2ujkD816KA2mmj0bnZWni1b4wPmzG5jQWceXWzJCVQ+rV3KhPEUXm59M55Zfx1wOpBwKBgQCcGal5d0F0uoryN/wG1yXFFG6mYZlW1Z85kefTDZ0UOKOGQz7bcL5lRN19YgFnn0tXhxhGxp5r1i15zM57WmWrBWDSBQvZfxCL+zx1QAWbtvHoBlCOKc1b5fzYpKOgCVIV8d2ILCtuwuF8ElWGVYxXAkCluc/nH6drLcWl2W3tAQKBgHD926hQ6Dlo79fZjlbR2wDsXPLgQEKCdoeFcn35cRmkrfFAccvjwcksxJfVwv1ZV/SwjIxO3YRsmXwAOZcB/iSQDACSltmY0tWG/YzCuT/oXUJJ0hkg3f3HLiH5tWquNw/vfhYYexOoWNbKU36U6Ulnfdamm2v6cg1b8sLwa2n5AoGARmjQ9/EtHy5gIdBTFbVIvQr2ls5CPvqnqk0LYFdeAbKQuGVrDau67IZjh96bJk6NTwnITJTvP5X2XRxUNz3z563C85aB6wf1+G6QRr+dWeJPQ7IgNh9X2KipQbS/CzvTMZHaTLJqKQrMbDmjlwMf6oR5sG2bgQKLS/mp1AhscS8=";
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final Random rnd = new Random();

    static class Acc { String uname, pwd, uid, phone; int fcm, adult; boolean pending, reset, upgradable; }
    static class Sess { String id, uname, cuname, phone, code, purpose; boolean oldOk, pwdOk; }

    private HttpServer server;
    private final Map<String, List<Map<String, Object>>> rec = new HashMap<>();
    private final Map<String, Acc> accs = new LinkedHashMap<>();
    private final Map<String, Sess> sess = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), claims = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final Map<String, Boolean> orders = new LinkedHashMap<>();
    private final Map<String, Function<Map<String, Object>, Map<String, Object>>> r = new HashMap<>();
    private String lastOrder, loginPlatform = "0";
    private boolean refuseExtLogin, noLoginFlag;
    private String newUrl, newVersion;
    private int uidSeq = 10000, showXy, useHeart;
    private boolean newsShow;
    private boolean refuseOrders;
    private String payPlatform = "1", discountLabel, discountMoney;
    private String garbled;
    private List<String> faces = new ArrayList<>();

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", ex -> s.handle(ex));
        s.server.start();
        return s;
    }

    public void stop() { server.stop(0); }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public synchronized List<Map<String, Object>> received(String routeKey) {
        return new ArrayList<>(rec.getOrDefault(routeKey, List.of()));
    }

    public synchronized String lastCode(String phone) { return codes.get(phone); }
    public synchronized void markPaid(String orderId) { orders.put(orderId, true); }
    public synchronized String lastOrderId() { return lastOrder; }
    public synchronized void setNewsShow(boolean show) { newsShow = show; }
    public synchronized void setShowXy(int tcState) { showXy = tcState; }
    public synchronized void setUseHeart(int use) { useHeart = use; }
    /** The route key (e.g. "api:version_check") answered with a page the SDK can't read; null = none. */
    public synchronized void garble(String routeKey) { garbled = routeKey; }
    public synchronized void setFaceDomains(List<String> list) { faces = new ArrayList<>(list); }
    public synchronized void setLoginPlatform(String platform) { loginPlatform = platform; }
    /** get_oi refuses orders with the real-name prompt, as the heart route does. */
    public synchronized void setRefuseOrders(boolean refuse) { refuseOrders = refuse; }
    /** The pay platform the login URL's `pay` answers: "1" the SDK's cashier, else the channel's pay. */
    public synchronized void setPayPlatform(String platform) { payPlatform = platform; }
    /** The discount get_oi offers on new orders; a null label offers none. */
    public synchronized void setDiscount(String label, String afterMoney) { discountLabel = label; discountMoney = afterMoney; }
    public synchronized void setRefuseExtLogin(boolean refuse) { refuseExtLogin = refuse; }
    /** Logins answer without the ys_wz_0001 flag object, as an older server does. */
    public synchronized void setNoLoginFlag(boolean none) { noLoginFlag = none; }
    /** A newer build the version check offers; null url = none. */
    public synchronized void setNewVersion(String url, String version) { newUrl = url; newVersion = version; }

    /** An account as if registered earlier; phone may be null. */
    public synchronized void addAccount(String uname, String pwd, String phone) { newAcc(uname, pwd).phone = phone; }
    /** Lets the account be upgraded (accountUp type 1 answers state 1), as accounts made by a phone login are. */
    public synchronized void setUpgradable(String uname) { accs.get(uname).upgradable = true; }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] out;
        int code = 200;
        if (path.startsWith("/html/") && path.endsWith(".html")) {
            String name = path.substring(6, path.length() - 5).replaceAll("[^\\w-]", "");
            out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                    + "</h1><p>Stand-in page.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("/qr/")) {
            Map<String, Object> q = new HashMap<>(); // the query as a server reads it: split on &, then decoded
            for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                q.put(kv.substring(0, Math.max(kv.indexOf('='), 0)), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
            }
            rec.computeIfAbsent("qr", k -> new ArrayList<>()).add(q);
            out = PNG;
            type = "image/png";
        } else if (path.startsWith("/sdk/")) {
            Map<String, Object> reply;
            try {
                reply = api(path.substring(5), ex);
            } catch (Exception e) {
                reply = err("bad request: " + e);
            }
            out = (reply == null ? "<html>502 Bad Gateway</html>" : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        } else {
            out = "not found".getBytes(StandardCharsets.UTF_8);
            code = 404;
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Map<String, Object> api(String tail, HttpExchange ex) throws Exception {
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(APP_KEY.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        String json = new String(c.doFinal(Base64.getDecoder().decode(URLDecoder.decode(raw, "UTF-8"))), StandardCharsets.UTF_8);
        Map<String, Object> p = gson.fromJson(json, MAP);
        String a = s(p, "pay".equals(tail) ? "op" : "do"), key = a == null ? tail : tail + ":" + a;
        if (s(p, "des_data") != null && !s(p, "des_data").isEmpty()) p.put("des_data_plain", rsa(s(p, "des_data")));
        rec.computeIfAbsent(key, k -> new ArrayList<>()).add(p);
        if (key.equals(garbled)) return null;
        String time = s(p, "time");
        // Activation and role report sign with the game id and a key; the emulator report with its own prefix.
        String sign = tail.equals("activate") || tail.equals("report") ? md5(APP_ID + time + SIGN_KEY)
                : tail.equals("emulator") ? md5("buer#" + APP_ID + time) : md5(APP_KEY + time);
        if (!md5(APP_ID + APP_KEY + raw).equals(ex.getRequestHeaders().getFirst("x-be-appToken")) || !sign.equals(s(p, "sign"))) {
            return err("sign error");
        }
        Function<Map<String, Object>, Map<String, Object>> f = r.get(key);
        if (f == null && tail.equals("pay")) f = this::payOp;
        return f == null ? err("unknown route " + key) : f.apply(p);
    }

    private static String rsa(String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE))));
            return new String(c.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String s(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v == null ? null : String.valueOf(v);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> x = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) x.put((String) kv[i], kv[i + 1]);
        return x;
    }

    static Map<String, Object> ok(Object info) { return m("ret", 1, "msg", "ok", "info", info); }
    static Map<String, Object> err(String msg) { return m("ret", 0, "msg", msg); }

    private Acc newAcc(String uname, String pwd) {
        Acc a = new Acc();
        a.uname = uname;
        a.pwd = pwd;
        a.uid = String.valueOf(++uidSeq);
        accs.put(uname, a);
        return a;
    }

    private Acc byPhone(String phone) {
        for (Acc a : accs.values()) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    /** The player a request is about: named by a parameter, else by its session. */
    private Acc acct(Map<String, Object> p) {
        for (String k : new String[]{"uname", "user_name", "urN"}) if (accs.get(s(p, k)) != null) return accs.get(s(p, k));
        Sess x = sess.get(s(p, "phpsessid"));
        if (x != null && x.uname != null) return accs.get(x.uname);
        for (String k : new String[]{"uid", "user_id", "uri", "userid"}) if (byUid(s(p, k)) != null) return byUid(s(p, k));
        return null;
    }

    private Acc byUid(String uid) {
        for (Acc a : accs.values()) if (a.uid.equals(uid)) return a;
        return null;
    }

    private Sess session(Map<String, Object> p) {
        Sess x = sess.get(s(p, "phpsessid"));
        if (x == null) {
            x = new Sess();
            x.id = UUID.randomUUID().toString().replace("-", "");
            sess.put(x.id, x);
        }
        return x;
    }

    private String rand(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append((char) ('a' + rnd.nextInt(26)));
        return b.toString();
    }

    private Map<String, Object> sendCode(Map<String, Object> p, String phone, String uname, String purpose) {
        if (phone == null || phone.isEmpty()) return err("请输入手机号");
        Sess x = session(p);
        x.code = String.format("%06d", rnd.nextInt(1000000));
        x.phone = phone;
        x.cuname = uname;
        x.purpose = purpose;
        codes.put(phone, x.code);
        return m("ret", 1, "msg", "验证码已发送", "sessionId", x.id);
    }

    private boolean checkCode(Map<String, Object> p, String purpose) {
        Sess x = sess.get(s(p, "phpsessid"));
        if (x == null || x.code == null || !x.code.equals(s(p, "code") != null ? s(p, "code") : s(p, "phone_code")) || !purpose.equals(x.purpose)) return false;
        x.code = null;
        return true;
    }

    private Map<String, Object> loginReply(Acc a, Map<String, Object> p) {
        Sess x = session(p);
        x.uname = a.uname;
        if (s(p, "uuid") != null) devices.computeIfAbsent(s(p, "uuid"), k -> new LinkedHashSet<>()).add(a.uname);
        if (a.pending) {
            a.pending = false;
            a.reset = true;
        }
        // bindPhone: 1 bound, -1 none (as AccountDialog reads it).
        return m("ret", 1, "msg", "登录成功", "sessionId", x.id, "info", m("uid", a.uid, "uname", a.uname, "p", md5(a.pwd), "fcm", a.fcm,
                "bindPhone", a.phone == null ? -1 : 1, "adult", a.adult, "ys_wz_0001", noLoginFlag ? null : m("prompt", 0, "login", 0), "is_sm_pop", 0));
    }

    private Map<String, Object> kf() {
        return m("contactURL", baseUrl() + "/html/kf.html", "kft", "4000000000", "kfq", "100000",
                "kfq_url", baseUrl() + "/html/kfq.html", "pyq_url", baseUrl() + "/html/pyq.html");
    }

    private Map<String, Object> payOp(Map<String, Object> p) {
        if (!orders.containsKey(s(p, "oi"))) return err("订单不存在");
        return ok(m("mll", baseUrl() + "/html/pay.html?oi=" + s(p, "oi") + "&op=" + s(p, "op"), "now", System.currentTimeMillis() / 1000,
                "sU", baseUrl() + "/html/paid.html"));
    }

    private static final long[] GIFTS = {101, 102, 103};
    private static final String[] GIFT_NAMES = {"新手礼包", "每日礼包", "等级礼包"};

    {
        r.put("api:update", p -> ok(m("tc_state", showXy, "agreement_url", baseUrl() + "/html/xieyi.html", "tc_url", baseUrl() + "/html/privacy.html",
                "kf_info", kf(), "heart_time", 60, "use_heart", useHeart, "whole_domain_list",
                m("face", faces, "adnotify", List.of(), "bloc", List.of(), "image", List.of(), "poster", List.of()))));
        r.put("api:version_check", p -> ok(newUrl == null ? m("has_update", 0, "url", "", "version", "")
                : m("has_update", 1, "url", newUrl, "version", newVersion)));
        r.put("api:kf", p -> ok(kf()));
        r.put("api:news", p -> ok(m("show", newsShow ? 1 : 0, "url", baseUrl() + "/html/notice.html")));
        r.put("api:pmd", p -> ok(m("title", "欢迎来到游戏")));
        r.put("api:get_gg", p -> m("ret", 1, "msg", "ok", "nums", 0));
        r.put("api:loginInitConfig", p -> m("ret", 1, "msg", "ok", "data", m("internal_imeis", List.of())));
        r.put("api:login", p -> {
            Acc a = accs.get(s(p, "uname"));
            String pwd = s(p, "pwd");
            if (a == null || pwd == null || !pwd.equals("2".equals(s(p, "type")) ? md5(a.pwd) : a.pwd)) return err("账号或密码错误");
            return loginReply(a, p);
        });
        r.put("api:reg", p -> {
            String u = s(p, "uname"), pwd = s(p, "pwd");
            if (u == null || u.isEmpty() || pwd == null || pwd.isEmpty()) return err("请输入账号和密码");
            if (accs.containsKey(u)) return err("账号已存在");
            newAcc(u, pwd);
            Sess x = session(p);
            x.uname = u;
            if (s(p, "uuid") != null) devices.computeIfAbsent(s(p, "uuid"), k -> new LinkedHashSet<>()).add(u);
            return m("ret", 1, "msg", "注册成功", "sessionId", x.id, "info", m("uname", u));
        });
        Function<Map<String, Object>, Map<String, Object>> quick = p -> {
            String u;
            do u = "bu" + String.format("%06d", rnd.nextInt(1000000)); while (accs.containsKey(u));
            return ok(m("uname", u, "pwd", rand(8)));
        };
        r.put("api:get_reg_user", quick);
        r.put("api:fastreg", quick);
        r.put("api:getuuid", p -> {
            List<Object> l = new ArrayList<>();
            for (String u : devices.getOrDefault(s(p, "uuid"), Set.of())) if (accs.containsKey(u)) l.add(m("u", u, "p", md5(accs.get(u).pwd), "is_yyb", 0));
            return m("ret", 1, "msg", "ok", "lists", l);
        });
        r.put("api:get_login_phone_code", p -> sendCode(p, s(p, "phone"), null, "login"));
        r.put("api:check_login_phone_code", p -> {
            if (!checkCode(p, "login")) return err("验证码错误");
            String phone = sess.get(s(p, "phpsessid")).phone;
            Acc a = byPhone(phone);
            if (a == null) {
                a = newAcc("m" + phone, rand(8));
                a.phone = phone;
                a.upgradable = true;
            }
            return loginReply(a, p);
        });
        r.put("api:once_login", p -> {
            String u = "ol" + md5(String.valueOf(s(p, "token"))).substring(0, 8);
            Acc a = accs.get(u);
            return loginReply(a != null ? a : newAcc(u, rand(8)), p);
        });
        r.put("api:extLogin", p -> {
            Map<String, Object> e;
            try {
                e = gson.fromJson(URLDecoder.decode(s(p, "extension"), "UTF-8"), MAP);
            } catch (Exception ex) {
                return err("extension error");
            }
            if (e == null || s(e, "uid") == null) return err("extension error");
            if (refuseExtLogin) return err("渠道账号校验失败");
            String u = "ch" + s(p, "mtype") + "_" + s(e, "uid");
            Acc a = accs.containsKey(u) ? accs.get(u) : newAcc(u, rand(8));
            Sess x = session(p);
            x.uname = u;
            return m("ret", 1, "msg", "ok", "sessionId", x.id, "info", m("userID", a.uid, "username", a.uname, "fcm", a.fcm,
                    "bindPhone", a.phone == null ? 0 : 1, "sessionId", x.id, "token", x.id));
        });
        r.put("thirdlogin", p -> {
            String id = s(p, "openId"), t = s(p, "loginType");
            if (!md5(md5(id + t) + LOGIN_SALT).equals(s(p, "loginSign"))) return err("sign error");
            String u = t + "_" + id;
            return loginReply(accs.containsKey(u) ? accs.get(u) : newAcc(u, rand(8)), p);
        });
        r.put("login:login", p -> ok(m("platform", loginPlatform)));
        r.put("login:pay", p -> ok(m("platform", payPlatform)));
        r.put("api:unlogin", p -> {
            Sess x = sess.get(s(p, "phpsessid"));
            if (x != null) x.uname = null;
            return m("ret", 1, "msg", "注销成功");
        });
        r.put("api:checkAccount", p -> {
            Acc a = acct(p);
            boolean reset = a != null && a.reset;
            if (reset) a.reset = false;
            return m("ret", 1, "msg", "ok", "cancel_but_msg", "注销后账号数据将无法恢复，确定注销吗？", "cancel_reset_login", reset ? 1 : 0,
                    "cancel_reset_msg", "您的账号注销申请已撤销");
        });
        r.put("api:destroyAccount", p -> {
            Acc a = acct(p);
            if (a == null) return err("账号不存在");
            a.pending = true;
            return m("ret", 1, "msg", "注销申请已提交，期间登录将撤销申请");
        });
        r.put("api:setFcm", p -> {
            Acc a = acct(p);
            String id = s(p, "idcard"), name = s(p, "truename");
            if (a == null) return err("账号不存在");
            if (id == null || id.length() != 18 || name == null || name.isEmpty()) return err("身份信息有误");
            a.fcm = 1;
            a.adult = 1;
            int age = 0;
            try {
                age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(id.substring(6, 10));
            } catch (NumberFormatException e) {
            }
            return ok(m("adult", 1, "age", age, "sex", 0));
        });
        r.put("heart", p -> {
            Acc a = acct(p);
            if (a != null && a.fcm == 0) {
                return m("ret", 100002, "msg", "未实名认证", "info", m("use_heart", useHeart, "is_sm_pop", 1,
                        "sm_message", "根据国家规定，游戏用户需进行实名认证", "sm_buttons", List.of("btn_autonym", "btn_wait_autonym")));
            }
            return ok(m("use_heart", useHeart, "is_sm_pop", 0, "sm_message", "", "sm_buttons", List.of()));
        });
        r.put("api:bind_phone_code", p -> {
            if (byPhone(s(p, "phone")) != null) return err("该手机号已绑定其他账号");
            Acc a = acct(p);
            return a == null ? err("请先登录") : sendCode(p, s(p, "phone"), a.uname, "bind");
        });
        r.put("api:bind_phone", p -> {
            Sess x = sess.get(s(p, "phpsessid"));
            if (!checkCode(p, "bind")) return err("验证码错误");
            Acc a = accs.get(x.cuname);
            if (a == null || (a.phone != null && !x.oldOk)) return err("请先验证原手机");
            a.phone = x.phone;
            x.oldOk = false;
            return m("ret", 1, "msg", "绑定成功");
        });
        r.put("api:checkBindPhones", p -> {
            Acc a = acct(p);
            return a == null ? err("账号不存在") : ok(m("bindPhone", a.phone == null ? "" : a.phone));
        });
        r.put("api:chg_bind_ph_code_chk", p -> {
            Acc a = acct(p);
            if (a == null || a.phone == null || !a.phone.equals(s(p, "phone"))) return err("手机号与绑定手机不一致");
            return sendCode(p, a.phone, a.uname, "old");
        });
        r.put("api:chg_bind_ph_chk", p -> {
            if (!checkCode(p, "old")) return err("验证码错误");
            sess.get(s(p, "phpsessid")).oldOk = true;
            return m("ret", 1, "msg", "验证成功");
        });
        r.put("api:chg_bind_ph_code", p -> {
            Sess x = sess.get(s(p, "phpsessid"));
            Acc a = acct(p);
            if (x == null || !x.oldOk || a == null) return err("请先验证原手机");
            if (byPhone(s(p, "phone")) != null) return err("该手机号已绑定其他账号");
            return sendCode(p, s(p, "phone"), a.uname, "bind");
        });
        r.put("api:password", p -> {
            Acc a = acct(p);
            String old = s(p, "pwd"), nw = s(p, "newpwd");
            if (a == null || !(a.pwd.equals(old) || md5(a.pwd).equals(old))) return err("原密码错误");
            if (nw == null || nw.isEmpty()) return err("请输入新密码");
            a.pwd = nw;
            return m("ret", 1, "msg", "密码修改成功");
        });
        r.put("api:getpwd_mobile_code", p -> {
            Acc a = accs.get(s(p, "uname"));
            if (a == null || a.phone == null || !a.phone.equals(s(p, "phone"))) return err("账号与手机号不匹配");
            return sendCode(p, a.phone, a.uname, "pwd");
        });
        r.put("api:getpwd_mobile_check", p -> {
            if (!checkCode(p, "pwd")) return err("验证码错误");
            Sess x = sess.get(s(p, "phpsessid"));
            x.pwdOk = true;
            return m("ret", 1, "msg", "验证成功", "sessionId", x.id);
        });
        r.put("api:getpwd_mobile_reset", p -> {
            Sess x = sess.get(s(p, "phpsessid"));
            Acc a = accs.get(s(p, "uname"));
            String nw = s(p, "newpwd");
            if (x == null || !x.pwdOk || a == null || !a.uname.equals(x.cuname)) return err("请先验证手机");
            if (nw == null || nw.isEmpty()) return err("请输入新密码");
            a.pwd = nw;
            x.pwdOk = false;
            return m("ret", 1, "msg", "密码重置成功");
        });
        r.put("api:accountUpCode", p -> {
            Acc a = acct(p);
            return a == null || a.phone == null ? err("账号未绑定手机") : sendCode(p, a.phone, a.uname, "up");
        });
        r.put("api:accountUp", p -> {
            // uname names the new account in type 2, so the player comes from the uid.
            Acc a = byUid(s(p, "uid"));
            if (a == null) return err("账号不存在");
            if (!"2".equals(s(p, "type"))) return ok(m("state", a.upgradable ? 1 : 0));
            String u = s(p, "uname"), pwd = s(p, "pwd");
            if (!checkCode(p, "up")) return err("验证码错误");
            if (u == null || u.isEmpty() || pwd == null || pwd.isEmpty()) return err("请输入账号和密码");
            if (accs.containsKey(u) && accs.get(u) != a) return err("账号已存在");
            accs.remove(a.uname);
            for (Sess x : sess.values()) if (a.uname.equals(x.uname)) x.uname = u;
            a.uname = u;
            a.pwd = pwd;
            a.upgradable = false;
            accs.put(u, a);
            return m("ret", 1, "msg", "账号升级成功");
        });
        r.put("api:gamecode", p -> {
            Acc a = acct(p);
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < GIFTS.length; i++) {
                String code = a == null ? null : claims.get(a.uname + ":" + GIFTS[i]);
                l.add(m("game_id", APP_ID, "id", i + 1, "name", GIFT_NAMES[i], "content", "金币x100", "usage", "在游戏设置中输入兑换码",
                        "code", code, "s_date", "2024-01-01", "e_date", "2099-12-31", "total", 100, "num", 100, "hd", GIFTS[i],
                        "had", code == null ? 0 : 1, "reachable", 1, "img", ""));
            }
            return m("ret", 1, "msg", "ok", "data", l);
        });
        r.put("api:get_gamecode", p -> {
            Acc a = acct(p);
            if (a == null) return err("请先登录");
            String id = s(p, "giftbag_id");
            if (Arrays.stream(GIFTS).noneMatch(g -> String.valueOf(g).equals(id))) return err("礼包不存在");
            if (claims.containsKey(a.uname + ":" + id)) return err("已领取过该礼包");
            String code = "G" + id + rand(8).toUpperCase();
            claims.put(a.uname + ":" + id, code);
            return ok(m("code", code));
        });
        r.put("pay:get_oi", p -> {
            if (acct(p) == null) return err("请先登录");
            if (refuseOrders) {
                return m("ret", 100002, "msg", "未实名认证", "info", m("is_sm_pop", 1, "sm_message", "根据国家规定，游戏用户需实名认证后才能充值",
                        "sm_buttons", List.of("btn_autonym", "btn_wait_autonym")));
            }
            lastOrder = "BE" + System.currentTimeMillis() + (orders.size() + 1);
            orders.put(lastOrder, false);
            return ok(m("oi", lastOrder, "ntfUrl", baseUrl() + "/sdk/notify", "is_sm_pop", 0,
                    "discount", m("has_discount", discountLabel == null ? 0 : 1, "discount_label", discountLabel, "after_discount_money", discountMoney)));
        });
        r.put("pay:Payquery", p -> {
            Boolean paid = orders.get(s(p, "oi"));
            return paid == null ? err("订单不存在") : ok(m("success", paid ? "1" : "0"));
        });
        r.put("paychange:wx_switch", p -> ok(m("pay_do", "w_htm", "pay_do_code", "wx_qrcode")));
        r.put("paychange:ali_switch", p -> ok(m("pay_do", "AliAppOfficial", "pay_do_code", "w_ym")));
        r.put("activate", p -> ok(m("success", 1)));
        r.put("report", p -> ok(m("success", 1)));
        for (String k : new String[]{"emulator", "errorLog", "sdkErrorLog"}) r.put(k, p -> m("ret", 1, "msg", "ok"));
    }
}
