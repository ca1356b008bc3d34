/*
 * Stand-in for the app's backend, which cannot be had here: a small working server on the JDK's own
 * HTTP server. It speaks the app's envelope (network/SignedRequest, network/base/JsonResolver):
 *   request  POST /route/controller.json  {data:{action,...}, system:{controller, session_id, token_id, uid, ...}}
 *   reply    {result, res_info, system:{session_id, token_id, uid, time_stamp, need_login}, data:{result, res_info, ...}}
 * and serves the upload endpoint (POST /upload) and the files under its data folder (GET /files/...).
 * Each action is registered under "controller/action" by the *Actions classes beside this one; they work
 * on the state kept here (sessions, users) and on the data files under stubs/server/data.
 * Run alone (from the project root): java -cp <test classpath> standin.StandInServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    /** An action's failure: a non-zero result and the message the app shows. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Action {
        /** Returns the payload of data (result and res_info are added). */
        JSONObject run(Call call) throws Exception;
    }

    public interface Page {
        /** The HTML of a page the server builds from its data, for the query's parameters; null when there is none (404). */
        String html(Map<String, String> query) throws Exception;
    }

    public static class User {
        public String uid, mobile, passwdMd5, payPwdMd5, agent;
        public final Map<String, Object> state = new ConcurrentHashMap<>();
    }

    public static class Session {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public User user;
        public String token = "";
        public final Map<String, Object> state = new ConcurrentHashMap<>();
    }

    /** One request: its data, system, cookies and session. */
    public static class Call {
        public JSONObject data, system;
        public String cookie;
        public Session session;
        public final StandInServer server;

        Call(StandInServer server) {
            this.server = server;
        }

        public String param(String key) {
            return data.optString(key, "");
        }

        public User requireUser() throws Failure {
            if (session.user == null) {
                throw new Failure(2, "请先登录");
            }
            return session.user;
        }
    }

    public final File dataDir;
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<String, User> usersByMobile = new ConcurrentHashMap<>();
    /** Server-wide state of the actions (e.g. the release offered by the update check). */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Boolean> loginActions = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private HttpServer http;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        CommonActions.install(this);
        HomeActions.install(this);
        WebActions.install(this);
        AccountActions.install(this);
        WalletActions.install(this);
        ContentActions.install(this);
    }

    public void register(String controllerAction, boolean needLogin, Action action) {
        actions.put(controllerAction, action);
        loginActions.put(controllerAction, needLogin);
    }

    /** A page under /files/ that the server builds (path as after /files/, e.g. "pages/shopping.html"). */
    public void page(String path, Page page) {
        pages.put(path, page);
    }

    /** A data value as HTML text. */
    public static String escape(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/route/controller.json", this::handleController);
        http.createContext("/upload", this::handleUpload);
        http.createContext("/files/", this::handleFile);
        http.createContext("/pic_code", ex -> AccountActions.picCode(this, ex));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String controllerUrl() {
        return baseUrl() + "/route/controller.json";
    }

    public String uploadUrl() {
        return baseUrl() + "/upload";
    }

    /** A data file's text with {base} replaced by this server's address. */
    public String readData(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        // Before start (an Actions class reading its data at install) there is no address yet.
        return http == null ? text : text.replace("{base}", baseUrl());
    }

    public JSONObject readJson(String name) throws IOException, JSONException {
        return new JSONObject(readData(name));
    }

    private void handleController(HttpExchange ex) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            Call call = new Call(this);
            call.data = body.optJSONObject("data") == null ? new JSONObject() : body.getJSONObject("data");
            call.system = body.optJSONObject("system") == null ? new JSONObject() : body.getJSONObject("system");
            call.cookie = ex.getRequestHeaders().getFirst("cookie");
            call.session = session(call.system.optString("session_id"));
            String name = call.system.optString("controller") + "/" + call.param("action");
            Action action = actions.get(name);
            JSONObject data;
            int needLogin = 0;
            try {
                if (action == null) {
                    throw new Failure(404, "未知的接口：" + name);
                }
                if (loginActions.get(name) && call.session.user == null) {
                    needLogin = 1;
                    throw new Failure(2, "请先登录");
                }
                data = action.run(call);
                if (data == null) {
                    data = new JSONObject();
                }
                data.put("result", 0);
                if (!data.has("res_info")) {
                    data.put("res_info", "成功");
                }
            } catch (Failure f) {
                data = new JSONObject().put("result", f.code).put("res_info", f.getMessage());
            }
            Session s = call.session;
            reply.put("result", data.getInt("result"));
            reply.put("res_info", data.getString("res_info"));
            reply.put("system", new JSONObject().put("session_id", s.id).put("token_id", s.token)
                    .put("uid", s.user == null ? "" : s.user.uid)
                    .put("time_stamp", System.currentTimeMillis() / 1000).put("need_login", needLogin));
            reply.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Session session(String id) {
        Session s = id == null ? null : sessions.get(id);
        if (s == null) {
            s = new Session();
            sessions.put(s.id, s);
        }
        return s;
    }

    /** Multipart upload (network/upload/FileUploader): stores the file part and answers its address. */
    private void handleUpload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        JSONObject reply = new JSONObject();
        try {
            int b = type == null ? -1 : type.indexOf("boundary=");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int name = text.indexOf("filename=\"");
            if (b < 0 || name < 0) {
                reply.put("retcode", 1).put("retmsg", "没有文件").put("domain", "").put("src", "");
            } else {
                String boundary = "--" + type.substring(b + 9).trim();
                String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
                int start = text.indexOf("\r\n\r\n", name) + 4;
                int end = text.indexOf("\r\n" + boundary, start);
                File dir = uploadsDir();
                dir.mkdirs();
                String stored = System.currentTimeMillis() + "_" + new File(fileName).getName();
                Files.write(new File(dir, stored).toPath(), java.util.Arrays.copyOfRange(body, start, end));
                reply.put("retcode", 0).put("retmsg", "ok").put("domain", baseUrl())
                        .put("src", baseUrl() + "/files/uploads/" + stored);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded files are kept outside the tree, in the temp folder. */
    static File uploadsDir() {
        return new File(System.getProperty("java.io.tmpdir"), "standin-uploads");
    }

    /** GET /files/<path>: a page the server builds, or a file of the data folder (uploads/ are kept beside it). */
    private void handleFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/files/".length());
        if (pages.containsKey(path)) {
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String html;
            try {
                html = pages.get(path).html(query);
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (html == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        File file = path.startsWith("uploads/") ? new File(uploadsDir(), path.substring(8)) : new File(new File(dataDir, "files"), path);
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".html")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        type = type == null ? "application/octet-stream" : type;
        // A Range of "bytes=N-" (a resumed download) gets 206 and the rest, or 416 past the end.
        String range = ex.getRequestHeaders().getFirst("Range");
        java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m != null && m.matches()) {
            long from = Long.parseLong(m.group(1));
            if (from >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, "text/plain", "range not satisfiable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            send(ex, 206, type, java.util.Arrays.copyOfRange(bytes, (int) from, bytes.length));
            return;
        }
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static StandInServer shared;

    /** The one server of this class loader (the start and the tests), started on a free port. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer(new File("stubs/server/data")).start(0);
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("stubs/server/data"))
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server: " + server.controllerUrl());
    }
}
