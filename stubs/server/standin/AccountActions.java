/*
 * Stand-in server actions of the account screens (see StandInServer): password login with a picture code
 * after repeated failures, SMS codes (no gateway: each code is written to stdout and kept in the session's
 * state under "sms_code" and "sms_text"), register, set password, agent codes (account_config.json),
 * anti-fraud reports, push receipts and the update check (account_update.json; its link's host is one the app
 * accepts, and the APK is served under /files/ to a device that reaches that host through this server as
 * its HTTP proxy). Data files are read once into server.state, keyed by file name.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

class AccountActions {

    /** Wrong passwords of an account before the server asks for a picture code. */
    static final int PIC_CODE_AFTER = 2;
    /** An SMS code is valid this long (ms). */
    static final long SMS_VALID_MS = 10 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void install(StandInServer server) {
        loadUsers(server);
        Map<String, Integer> failures = new ConcurrentHashMap<>();

        server.register("account/loginV1_6_4", false, call -> {
            String uin = call.param("uin");
            Map<String, Object> st = call.session.state;
            if (failures.getOrDefault(uin, 0) >= PIC_CODE_AFTER) {
                if (call.param("img_code").isEmpty()) {
                    return rows(1, "请输入图片验证码");
                }
                Object expected = st.remove("pic_code");
                if (expected == null || !expected.toString().equalsIgnoreCase(call.param("img_code"))) {
                    throw new StandInServer.Failure(1, "图片验证码错误，请刷新后重试");
                }
            }
            StandInServer.User user = server.usersByMobile.get(uin);
            if (user == null || user.passwdMd5 == null || !user.passwdMd5.equalsIgnoreCase(call.param("passwd"))) {
                failures.merge(uin, 1, Integer::sum);
                throw new StandInServer.Failure(1, "账号或密码错误");
            }
            failures.remove(uin);
            login(call.session, user);
            return rows(0, "登录成功");
        });

        server.register("account/userSmsSend", false, call -> {
            String mobile = call.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new StandInServer.Failure(1, "手机号码格式有误");
            }
            boolean registered = server.usersByMobile.containsKey(mobile);
            // Login codes go only to registered numbers, register codes only to new ones.
            if (registered == "14".equals(call.param("send_type"))) {
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                Map<String, Object> st = call.session.state;
                st.put("sms_mobile", mobile);
                st.put("sms_code", code);
                st.put("sms_time", System.currentTimeMillis());
                st.put("sms_text", "【示例贷】您的验证码为" + code + "，10分钟内有效，请勿泄露给他人。");
                System.out.println("[stand-in SMS] to " + mobile + ": " + st.get("sms_text"));
            }
            return new JSONObject().put("is_register", registered ? 1 : 0);
        });

        server.register("account/userSmsVerify", false, call -> {
            Map<String, Object> st = call.session.state;
            Object code = st.get("sms_code");
            if (code == null) {
                throw new StandInServer.Failure(1, "请先获取短信验证码");
            }
            if (System.currentTimeMillis() - (Long) st.get("sms_time") > SMS_VALID_MS) {
                throw new StandInServer.Failure(1, "验证码已过期，请重新获取");
            }
            if (!code.equals(call.param("sms_code"))) {
                throw new StandInServer.Failure(1, "验证码错误");
            }
            st.remove("sms_code");
            String mobile = (String) st.get("sms_mobile");
            StandInServer.User user = server.usersByMobile.computeIfAbsent(mobile, m -> newUser(server, m));
            login(call.session, user);
            return new JSONObject().put("need_set_passwd", user.passwdMd5 == null ? 1 : 0);
        });

        server.register("account/userMobileRegisterSetPwd", true, call -> {
            StandInServer.User user = call.requireUser();
            String passwd = call.param("passwd"), payPwd = call.param("pay_pwd"), agent = call.param("agent");
            if (!passwd.matches("[0-9a-fA-F]{32}") || !payPwd.matches("[0-9a-fA-F]{32}")) {
                throw new StandInServer.Failure(1, "密码格式有误");
            }
            if (passwd.equalsIgnoreCase(payPwd)) {
                throw new StandInServer.Failure(1, "交易密码不能与登录密码相同");
            }
            if (!agent.isEmpty() && !agentExists(server, agent)) {
                throw new StandInServer.Failure(1, "推荐码不存在");
            }
            user.passwdMd5 = passwd.toLowerCase();
            user.payPwdMd5 = payPwd.toLowerCase();
            if (!agent.isEmpty()) {
                user.agent = agent;
            }
            return null;
        });

        server.register("other/getAgentCodeConfig", false, call -> {
            JSONObject agent = data(server, "account_config.json").getJSONObject("agent_code");
            return new JSONObject().put("is_show_agent_code", agent.getInt("show"))
                    .put("is_agent_code_necessary", agent.getInt("necessary"));
        });

        server.register("account/isAgentCodeExist", false, call -> {
            if (!agentExists(server, call.param("agent"))) {
                throw new StandInServer.Failure(1, "推荐码不存在");
            }
            return null;
        });

        server.register("other/getAntiFraudConfig", false, call -> new JSONObject()
                .put("report_interval", data(server, "account_config.json").getJSONObject("anti_fraud").getLong("report_interval")));

        server.register("other/reportAntiData", false, call -> {
            String type = call.param("type");
            if (!type.matches("[123]")) {
                throw new StandInServer.Failure(1, "未知的数据类型");
            }
            String content = call.param("content");
            try {
                if ("1".equals(call.param("is_encode"))) {
                    content = new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8);
                }
                records(call, "anti_data").add(new JSONObject().put("type", type).put("data", new JSONObject(content)));
            } catch (IllegalArgumentException | org.json.JSONException e) {
                throw new StandInServer.Failure(1, "数据格式错误");
            }
            return null;
        });

        server.register("other/reportSmsLog", false, call -> {
            records(call, "sms_logs").add(new JSONObject().put("sms_type", call.param("sms_type"))
                    .put("mobile", call.session.state.getOrDefault("sms_mobile", "")));
            return null;
        });

        server.register("other/pushReceiveSuc", false, call -> {
            if (call.param("push_token").isEmpty()) {
                throw new StandInServer.Failure(1, "push_token 为空");
            }
            records(call, "push_received").add(new JSONObject().put("send_token", call.param("push_token"))
                    .put("target", call.param("push_target")));
            return null;
        });

        server.register("other/updateWorkPushInfo", false, call -> {
            String id = call.param("index"), type = call.param("msg_type");
            JSONArray messages = server.readJson("messages.json").getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                String to = m.optString("to", "*"), uid = call.session.user == null ? null : call.session.user.uid;
                if (String.valueOf(m.get("id")).equals(id) && m.getString("type").equals(type) && ("*".equals(to) || to.equals(uid))) {
                    if ("1".equals(call.param("read_flag"))) {
                        HomeActions.readSet(call, type).add(m.get("id"));
                    }
                    return null;
                }
            }
            throw new StandInServer.Failure(1, "消息不存在");
        });

        server.register("other/updateTips", false, call -> {
            JSONObject release = data(server, "account_update.json");
            String client = call.system.optString("new_version");
            String link = release.getString("link");
            File apk = new File(new File(server.dataDir, "files"), URI.create(link).getPath().substring("/files/".length()));
            JSONObject rows = new JSONObject()
                    .put("is_need_update", compareVersions(client, release.getString("version_name")) < 0 ? 1 : 0)
                    .put("is_force_update", compareVersions(client, release.getString("min_version")) < 0 ? 1 : 0)
                    .put("update_content", release.getString("content")).put("update_link", link)
                    .put("update_title", release.getString("version_name"))
                    .put("update_version_code", release.getString("version_code"))
                    .put("update_md5", md5(Files.readAllBytes(apk.toPath()))).put("remark", release.optString("remark"))
                    .put("channel_code", release.optString("channel_code")).put("system_code", call.param("system_code"));
            return new JSONObject().put("result_rows", rows);
        });
    }

    /** A data file, read once into the server's state (where a test may change what the server offers). */
    static JSONObject data(StandInServer server, String name) throws Exception {
        synchronized (server.state) {
            if (!server.state.containsKey(name)) {
                server.state.put(name, server.readJson(name));
            }
            return (JSONObject) server.state.get(name);
        }
    }

    /** GET of the url manifest's login_pic_code: a new picture code for the session named by the cookie session=. */
    static void picCode(StandInServer server, HttpExchange ex) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("cookie");
        String id = cookie == null ? "" : cookie.replaceAll("(?s).*\\bsession=([^;\\s]*).*", "$1");
        StandInServer.Session session = cookie != null && cookie.contains("session=") ? server.sessions.get(id) : null;
        if (session == null) {
            session = new StandInServer.Session();
            server.sessions.put(session.id, session);
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        session.state.put("pic_code", code);
        byte[] png = drawCode(code);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.getResponseHeaders().add("Set-Cookie", "session=" + session.id + "; Path=/");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    /** Digits of a 3x5 font, a row of 3 bits each, top row first. */
    private static final int[] FONT = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};

    private static byte[] drawCode(String code) throws IOException {
        int scale = 6, w = code.length() * 4 * scale + scale, h = 7 * scale;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int col = x / scale - 1, row = y / scale - 1, digit = col / 4, bit = col % 4;
                boolean on = col >= 0 && row >= 0 && row < 5 && digit < code.length() && bit < 3
                        && (FONT[code.charAt(digit) - '0'] >> ((4 - row) * 3 + 2 - bit) & 1) == 1;
                img.setRGB(x, y, on ? 0x1E3A8A : (RANDOM.nextInt(8) == 0 ? 0xBBBBBB : 0xF2F2F2));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JSONObject rows(int flag, String info) throws Exception {
        return new JSONObject().put("result_rows", new JSONObject().put("flag", flag).put("info", info).put("code", 0));
    }

    private static void login(StandInServer.Session session, StandInServer.User user) {
        session.user = user;
        session.token = UUID.randomUUID().toString().replace("-", "");
    }

    /** The records of a kind kept for the caller: the user's when logged in, else the session's. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> records(StandInServer.Call call, String kind) {
        Map<String, Object> st = call.session.user == null ? call.session.state : call.session.user.state;
        return (List<JSONObject>) st.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<JSONObject>());
    }

    private static boolean agentExists(StandInServer server, String agent) throws Exception {
        JSONArray codes = data(server, "account_config.json").getJSONObject("agent_code").getJSONArray("codes");
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getString(i).equalsIgnoreCase(agent)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized StandInServer.User newUser(StandInServer server, String mobile) {
        int uid = 10000;
        for (StandInServer.User u : server.usersByMobile.values()) {
            uid = Math.max(uid, Integer.parseInt(u.uid));
        }
        StandInServer.User user = new StandInServer.User();
        user.uid = String.valueOf(uid + 1);
        user.mobile = mobile;
        return user;
    }

    private static void loadUsers(StandInServer server) {
        try {
            JSONArray users = server.readJson("users.json").getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                StandInServer.User user = new StandInServer.User();
                user.uid = u.getString("uid");
                user.mobile = u.getString("mobile");
                user.passwdMd5 = u.optString("passwd_md5", null);
                user.payPwdMd5 = u.optString("pay_pwd_md5", null);
                user.agent = u.optString("agent", null);
                server.usersByMobile.put(user.mobile, user);
            }
        } catch (Exception e) {
            throw new IllegalStateException("users.json", e);
        }
    }

    /** Compares dotted versions by their numbers: "1.0.4" < "1.0.10". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
