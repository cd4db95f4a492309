// Stand-in for the SDK's API server (api./apib./test./testb./pay.<domain>) and the oauth login server; no part of the app.
package standin;

import com.garnetix.utils.EncryptUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One local server on 127.0.0.1. The app reaches it only as its http/https proxy: plain requests arrive in absolute
 * form and are dispatched on the path (the host is ignored); CONNECT is accepted for login.example:443 and the
 * SDK's hosts (*.garnetix.com:443) only, and that tunnel is answered here under the build-time certificate.
 * Nothing is forwarded anywhere.
 * Every answer is computed from the state below; tests set and read that state through the public methods.
 */
public final class StandInServer {
    private static final Pattern TLS_HOSTS = Pattern.compile("(login\\.example|[a-z]+\\.garnetix\\.com):443");
    private static final Pattern NAME = Pattern.compile("[0-9a-zA-Z]{5,30}"), PASS = Pattern.compile("[0-9a-zA-Z]{5,32}"),
            EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A user account (guest, Garnetix or third-party). */
    public static final class Account {
        public String userId, username = "", passwordMd5 = "", type, displayName, loginToken, email = "", udid = "",
                guestPassword = "", currency, region;
        public final Map<String, String> bindings = new LinkedHashMap<String, String>(); // tp_name -> tp_uid
        public final Map<String, String> roles = new LinkedHashMap<String, String>(); // "server_id/game_user_id" -> name
    }

    /** An order made by create_order; status is the last update_order status (0 = none yet). */
    public static final class Order {
        public String orderId, userId;
        public JSONObject params;
        public int status;
        public boolean paid;
    }

    private final ServerSocket socket;
    private final SSLContext tls;
    private final String appId, appKey; // of the app's shipped config
    private final Map<String, Account> users = new LinkedHashMap<String, Account>();
    private final Map<String, String> tpBound = new HashMap<String, String>(); // "tp_name/tp_uid" -> user_id
    private final Map<String, String[]> tpTokens = new HashMap<String, String[]>(); // access token -> name, uid, user name
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, String[]> resets = new LinkedHashMap<String, String[]>(); // reset token -> email, user_id
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<String, List<JSONObject>>();
    private int nextUser = 100001, nextOrder = 5000001;
    private boolean vacation;
    private String maintainText = "", pidPrefix = "", defaultCurrency = "USD", defaultRegion = "US";
    private int versionCode = -1;
    private String versionName, versionDescription;
    private byte[] versionFile;
    private volatile boolean downloadCut;

    private StandInServer() throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/garnetix_config.xml")), StandardCharsets.UTF_8);
        appId = attribute(config, "appId");
        appKey = attribute(config, "appKey");
        tls = tls();
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = socket.accept();
                        daemon(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        });
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        });
    }

    /** Starts on a free port and points the JVM's http and https proxies at it. */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            for (String scheme : new String[] {"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(s.port()));
            }
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the port. The proxy properties stay, so later requests fail instead of going anywhere else. */
    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    // ---- state for tests -------------------------------------------------------------------------------------

    public synchronized void setMaintenance(boolean on, String text) {
        vacation = on;
        maintainText = text == null ? "" : text;
    }

    /** The version check_update offers; the update file is served from /download/. */
    public synchronized void setLatestVersion(int code, String name, String description, byte[] file) {
        versionCode = code;
        versionName = name;
        versionDescription = description;
        versionFile = file;
    }

    public synchronized void clearLatestVersion() {
        versionCode = -1;
    }

    /** While on, a download sends half the file and then the connection drops. */
    public void setDownloadCut(boolean on) {
        downloadCut = on;
    }

    public synchronized void setPidPrefix(String prefix) {
        pidPrefix = prefix;
    }

    /** Currency and region given to accounts made from now on. */
    public synchronized void setDefaultRegion(String currency, String region) {
        defaultCurrency = currency;
        defaultRegion = region;
    }

    /** Adds a Garnetix account as if it had registered (the password is kept as md5). */
    public synchronized Account addUser(String username, String password, String email) {
        Account a = newAccount("garnetix", username);
        a.username = username;
        a.passwordMd5 = EncryptUtil.encryptString(password);
        a.email = email == null ? "" : email;
        return a;
    }

    /** What the third-party provider would vouch for: an access token of a provider user. */
    public synchronized void addThirdPartyToken(String tpName, String accessToken, String tpUid, String tpUserName) {
        tpTokens.put(accessToken, new String[] {tpName, tpUid, tpUserName});
    }

    /** The only way an order becomes paid (the billing side). */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null)
            return false;
        o.paid = true;
        return true;
    }

    /** Password-reset mails sent: reset token -> {email, user_id}. */
    public synchronized Map<String, String[]> resetMails() {
        return new LinkedHashMap<String, String[]>(resets);
    }

    public synchronized Account user(String userId) {
        return users.get(userId);
    }

    public synchronized Account userByName(String username) {
        for (Account a : users.values())
            if (a.username.equals(username))
                return a;
        return null;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders.values());
    }

    /** Requests received per endpoint (last path segment: "guest_login", "open", "rsdklogin", "select", ...). */
    public List<JSONObject> received(String endpoint) {
        List<JSONObject> l = received.get(endpoint);
        return l == null ? Collections.<JSONObject>emptyList() : new ArrayList<JSONObject>(l);
    }

    public int count(String endpoint) {
        return received(endpoint).size();
    }

    // ---- transport --------------------------------------------------------------------------------------------

    /** One request per connection. A CONNECT to the oauth or an SDK host goes on as TLS over this same socket. */
    private void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> h = new HashMap<String, String>();
            for (String l = readLine(in); !l.isEmpty(); l = readLine(in))
                if (l.indexOf(':') > 0)
                    h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(Locale.ROOT), l.substring(l.indexOf(':') + 1).trim());
            if ("CONNECT".equals(line[0])) {
                if (!TLS_HOSTS.matcher(line[1].toLowerCase(Locale.ROOT)).matches()) {
                    respond(out, "403 Forbidden", "text/plain", new byte[0]);
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(sock, "login.example", 443, true);
                ssl.setUseClientMode(false);
                serve(ssl);
                return;
            }
            URI target = URI.create(line[1]); // absolute form from a proxy client, else origin form with a Host header
            String host = target.getRawAuthority() != null ? target.getRawAuthority() : h.get("host");
            int length = h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0;
            handle(out, line[0], target.getRawPath(), target.getRawQuery(), new String(readN(in, length), StandardCharsets.UTF_8), host);
        } catch (Exception e) {
            // the client went away or sent no request
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                throw new IOException("closed");
            if (c != '\r')
                b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] d = new byte[n];
        for (int off = 0, k; off < n; off += k)
            if ((k = in.read(d, off, n - off)) < 0)
                throw new IOException("short body");
        return d;
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** The oauth and SDK hosts' key pair, made at build time by the pom (keytool); the app JVM trusts its certificate. */
    private static SSLContext tls() throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream f = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            ks.load(f, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : s == null ? new String[0] : s.split("&"))
            if (!kv.isEmpty())
                m.put(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"), kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");
        return m;
    }

    private void log(String endpoint, JSONObject what) {
        received.computeIfAbsent(endpoint, k -> new CopyOnWriteArrayList<JSONObject>()).add(what);
    }

    private void handle(OutputStream out, String method, String path, String query, String body, String host) throws Exception {
        String ep = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> f = form("GET".equals(method) ? query : body);
        if (path.startsWith("/download/")) {
            log("download", o("file", ep, "host", host, "method", method));
            byte[] file = download(ep);
            if (file == null)
                respond(out, "404 Not Found", "text/plain", new byte[0]);
            else if (downloadCut)
                out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(file.length) + "\r\n"
                        + new String(file, 0, file.length / 2, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
            else
                respond(out, "200 OK", "application/vnd.android.package-archive", file);
        } else if (path.equals("/mobile/pay/select")) {
            log("select", o("sid", f.get("sid")));
            respond(out, "200 OK", "text/html; charset=utf-8", payPage(f.get("sid")).getBytes(StandardCharsets.UTF_8));
        } else {
            JSONObject reply;
            if (ep.equals("rsdklogin")) {
                JSONObject p = new JSONObject(f.containsKey("rsdk_param") ? f.get("rsdk_param") : "{}");
                log(ep, p);
                reply = oauth(p);
            } else {
                reply = api(ep, f.get("a"), host);
            }
            respond(out, "200 OK", "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A reply with a ret other than 0 (an error code, or 1 with the newer version from check_update). */
    private static final class Ret extends Exception {
        final int code;
        final JSONObject data;

        Ret(int code) {
            this(code, new JSONObject());
        }

        Ret(int code, JSONObject data) {
            super(null, null, false, false);
            this.code = code;
            this.data = data;
        }
    }

    /** The SDK API: {"ret":..,"data":{..}} for the envelope a (HTTP 200 even for errors). */
    private JSONObject api(String ep, String a, String host) throws JSONException {
        JSONObject p;
        try {
            p = decode(a);
        } catch (Ret e) {
            log(ep, o("undecoded", a));
            return o("ret", e.code, "data", e.data);
        }
        log(ep, p);
        try {
            return o("ret", 0, "data", answer(ep, p, host));
        } catch (Ret e) {
            return o("ret", e.code, "data", e.data);
        }
    }

    /** The inverse of EncryptUtil.nativeAES: its key, the IV in the first 16 bytes, then the cipher text. */
    private static String decodeAES(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("garnetix-payload".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    /** The envelope of UserSession.buildSignedParams / PingbackRequest: {sign, data}, AES + Base64 unless raw JSON. */
    private JSONObject decode(String a) throws Ret {
        JSONObject env, p;
        String signInput;
        try {
            String t = a.trim();
            env = new JSONObject(t.startsWith("{") ? t : decodeAES(Base64.getMimeDecoder().decode(t)));
            String data = env.getString("data");
            boolean raw = data.startsWith("{");
            signInput = raw ? URLEncoder.encode(data, "UTF-8") : data;
            p = new JSONObject(raw ? data : URLDecoder.decode(data, "UTF-8"));
        } catch (Exception e) {
            throw new Ret(-17);
        }
        if (!str(p, "app_id").isEmpty() && !str(p, "app_id").equals(appId))
            throw new Ret(-6);
        if (!EncryptUtil.encryptString(signInput + appKey).equals(env.optString("sign")))
            throw new Ret(-8);
        return p;
    }

    // ---- endpoints --------------------------------------------------------------------------------------------

    private synchronized JSONObject answer(String ep, JSONObject p, String host) throws JSONException, Ret {
        Account u;
        switch (ep) {
        case "guest_login":
            u = null;
            for (Account a : users.values())
                if (!a.udid.isEmpty() && a.udid.equals(str(p, "udid"))) // only a guest has a udid
                    u = a;
            if (u == null) {
                u = newAccount("garnetix_guest", null);
                u.username = "guest" + u.userId;
                u.displayName = u.username;
                u.guestPassword = rnd(6);
                u.passwordMd5 = EncryptUtil.encryptString(u.guestPassword);
                u.udid = str(p, "udid");
            }
            return o("user_id", u.userId, "display_name", u.displayName, "login_token", u.loginToken, "username", u.username,
                    "password", u.guestPassword, "extra_data", new JSONObject());
        case "register":
            checkNew(str(p, "username"), str(p, "password"), str(p, "email"));
            u = newAccount("garnetix", str(p, "username"));
            u.username = str(p, "username");
            u.passwordMd5 = EncryptUtil.encryptString(str(p, "password"));
            u.email = str(p, "email");
            return o("user_id", u.userId);
        case "login":
            u = userByName(str(p, "username"));
            if (u == null)
                throw new Ret(-103);
            if (!u.passwordMd5.equals(str(p, "password")))
                throw new Ret(-104);
            return session(u);
        case "login_with_token":
            return session(byToken(p, true));
        case "guest_upgrade":
            u = byToken(p, false);
            if (!"garnetix_guest".equals(u.type))
                throw new Ret(-8001);
            checkNew(str(p, "username"), str(p, "password"), str(p, "email"));
            u.type = "garnetix";
            u.username = u.displayName = str(p, "username");
            u.passwordMd5 = EncryptUtil.encryptString(str(p, "password"));
            u.email = str(p, "email");
            u.udid = u.guestPassword = "";
            return o("user_id", u.userId, "display_name", u.displayName, "login_token", u.loginToken,
                    "extra_data", o("email_binding", !u.email.isEmpty()), "binding_arr", bindings(u));
        case "bind_email":
            if (p.has("user_id")) {
                u = byToken(p, false);
            } else {
                u = userByName(str(p, "username"));
                if (u == null)
                    throw new Ret(-103);
                if (!u.passwordMd5.equals(str(p, "password")))
                    throw new Ret(-104);
            }
            if (!EMAIL.matcher(str(p, "email")).matches())
                throw new Ret(-116);
            if (!u.email.isEmpty())
                throw new Ret(-120);
            if (byEmail(str(p, "email")) != null)
                throw new Ret(-117);
            u.email = str(p, "email");
            return new JSONObject();
        case "password_reset":
            if (!EMAIL.matcher(str(p, "email")).matches())
                throw new Ret(-116);
            u = byEmail(str(p, "email"));
            if (u == null)
                throw new Ret(-118);
            resets.put(rnd(8), new String[] {u.email, u.userId});
            return new JSONObject();
        case "logintp":
            return loginTp(p);
        case "set_game_info":
            u = users.get(str(p, "user_id"));
            if (u == null)
                throw new Ret(-103);
            if (str(p, "game_server_id").isEmpty() || str(p, "game_user_id").isEmpty())
                throw new Ret(-5);
            u.roles.put(str(p, "game_server_id") + "/" + str(p, "game_user_id"), str(p, "game_user_name"));
            return new JSONObject();
        case "get_additional_userinfos":
            u = users.get(str(p, "user_id"));
            if (u == null)
                throw new Ret(-103);
            return o("currency", u.currency, "region", u.region);
        case "check_update":
            int code;
            try {
                code = Integer.parseInt(str(p, "version_code"));
            } catch (NumberFormatException e) {
                throw new Ret(-5);
            }
            if (versionCode < 0 || code >= versionCode)
                return new JSONObject();
            throw new Ret(1, o("version_code", versionCode, "version_name", versionName, "description", versionDescription,
                    "size", versionFile == null ? 0 : versionFile.length,
                    "download_url", "http://" + host + "/download/update-" + versionCode + ".apk"));
        case "create_order":
            u = byToken(p, false);
            if (str(p, "product_id").isEmpty() || str(p, "amount").isEmpty())
                throw new Ret(-5);
            Order order = new Order();
            order.orderId = "GX" + nextOrder++;
            order.userId = u.userId;
            order.params = p;
            orders.put(order.orderId, order);
            JSONObject extra = new JSONObject(str(p, "extra_data").startsWith("{") ? str(p, "extra_data") : "{}");
            return o("garnetix_order_id", order.orderId, "extra_data", extra);
        case "update_order":
            Order ord = orders.get(str(p, "garnetix_order_id"));
            if (ord == null || !ord.userId.equals(str(p, "user_id")))
                throw new Ret(-19032);
            int status = "1".equals(str(p, "status")) ? 1 : "2".equals(str(p, "status")) ? 2 : "3".equals(str(p, "status")) ? 3 : 0;
            if (status == 0)
                throw new Ret(-5);
            if (status == 3 && !ord.paid)
                throw new Ret(-19033);
            ord.status = status;
            return o("garnetix_order_id", ord.orderId, "status", status);
        case "open":
            return o("maintain", o("vacation", vacation ? 1 : 0, "text", maintainText));
        case "install_referrer":
        case "error_report":
            return new JSONObject();
        default:
            throw new Ret(-17);
        }
    }

    private JSONObject loginTp(JSONObject p) throws JSONException, Ret {
        String[] tp = tpTokens.get(str(p, "access_token"));
        if (tp == null || !tp[0].equalsIgnoreCase(str(p, "tp_name")))
            throw new Ret(-28001);
        String key = tp[0] + "/" + tp[1];
        Account u;
        if (p.has("user_id") || p.has("login_token")) {
            u = byToken(p, false);
            if (tpBound.containsKey(key) && !tpBound.get(key).equals(u.userId))
                throw new Ret(-28003);
            if (u.bindings.containsKey(tp[0]) && !u.bindings.get(tp[0]).equals(tp[1]))
                throw new Ret(-30002);
        } else if (tpBound.containsKey(key)) {
            u = users.get(tpBound.get(key));
        } else {
            u = newAccount(tp[0], tp[2]);
        }
        u.bindings.put(tp[0], tp[1]);
        tpBound.put(key, u.userId);
        return o("user_id", u.userId, "display_name", u.displayName, "login_token", u.loginToken,
                "binding_arr", bindings(u), "extra_data", o("tp_name", tp[0], "tp_uid", tp[1]));
    }

    /** The oauth exchange: pid is the user id, token the md5 of its login token (User.getToken()). */
    private synchronized JSONObject oauth(JSONObject p) throws JSONException {
        Account u = users.get(str(p, "pid"));
        if (u == null || !str(p, "token").equals(EncryptUtil.encryptString(u.loginToken)))
            return o("status", "fail", "msg", u == null ? "unknown pid" : "token invalid");
        return o("status", "ok", "data", o("pid", u.userId, "pid_prefix", pidPrefix, "user_type", str(p, "user_type"),
                "token", rnd(16)));
    }

    /** The billing page: it tells the order's state and links back to the app; it never makes an order paid. */
    private synchronized String payPage(String sid) {
        Order o = orders.get(sid);
        String state = o == null ? "Unknown order." : o.paid ? "Payment received."
                : "Waiting for payment of " + o.params.optString("amount") + " " + o.params.optString("currency") + " for "
                        + o.params.optString("product_name") + ".";
        String link = o != null && o.paid ? "<a href=\"movgasdk://pay_success\">Continue</a>"
                : "<a href=\"movgasdk://back_to_app\">Back to game</a>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pay</title></head><body><p>"
                + state.replace("<", "&lt;") + "</p>" + link + "</body></html>";
    }

    private synchronized byte[] download(String name) {
        return versionCode >= 0 && versionFile != null && name.equals("update-" + versionCode + ".apk") ? versionFile : null;
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    private Account newAccount(String type, String displayName) {
        Account a = new Account();
        a.userId = String.valueOf(nextUser++);
        a.type = type;
        a.displayName = displayName == null ? "" : displayName;
        a.loginToken = rnd(16);
        a.currency = defaultCurrency;
        a.region = defaultRegion;
        users.put(a.userId, a);
        return a;
    }

    private void checkNew(String username, String password, String email) throws Ret {
        if (!NAME.matcher(username).matches())
            throw new Ret(-100);
        if (!PASS.matcher(password).matches())
            throw new Ret(-101);
        if (!email.isEmpty() && !EMAIL.matcher(email).matches())
            throw new Ret(-116);
        if (userByName(username) != null)
            throw new Ret(-107);
        if (!email.isEmpty() && byEmail(email) != null)
            throw new Ret(-117);
    }

    /** The user of user_id whose login_token matches (-16 otherwise; -103 for an unknown id when asked). */
    private Account byToken(JSONObject p, boolean unknownIs103) throws Ret {
        Account u = users.get(str(p, "user_id"));
        if (u == null && unknownIs103)
            throw new Ret(-103);
        if (u == null || !u.loginToken.equals(str(p, "login_token")))
            throw new Ret(-16);
        return u;
    }

    private Account byEmail(String email) {
        for (Account a : users.values())
            if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email))
                return a;
        return null;
    }

    private JSONObject session(Account u) throws JSONException {
        JSONObject extra = new JSONObject();
        for (Map.Entry<String, String> b : u.bindings.entrySet()) {
            extra.put("tp_name", b.getKey());
            extra.put("tp_uid", b.getValue());
        }
        if (!u.email.isEmpty())
            extra.put("email", u.email);
        return o("user_id", u.userId, "display_name", u.displayName, "login_token", u.loginToken, "user_type", u.type,
                "binding_arr", bindings(u), "extra_data", extra);
    }

    private static JSONArray bindings(Account u) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, String> b : u.bindings.entrySet())
            arr.put(o("tp_name", b.getKey(), "tp_uid", b.getValue()));
        return arr;
    }

    /** A JSON object from key/value pairs; null values are left out (the client reads JSON null as "null"). */
    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    private static String str(JSONObject p, String k) {
        return p.isNull(k) ? "" : p.optString(k);
    }

    /** The value of the attribute name="..." in the config text ("" if absent). */
    private static String attribute(String xml, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        t.start();
    }

    private static String rnd(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            b.append(String.format("%02x", RANDOM.nextInt(256)));
        return b.toString();
    }
}
