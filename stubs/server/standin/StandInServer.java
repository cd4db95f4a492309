// Stand-in for the SDK's API server (api./apib./test./testb./pay.<domain>) and the oauth login server; no part of the app.
package standin;

import com.garnetix.utils.EncryptUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One local server on 127.0.0.1. The app reaches it only as its http/https proxy: plain requests arrive in absolute
 * form and are dispatched on the path (the host is ignored); CONNECT is accepted for login.example:443 only, and
 * that tunnel is answered here under the build-time certificate. Nothing is forwarded anywhere.
 * Every answer is computed from the state below; tests set and read that state through the public methods.
 */
public final class StandInServer {
    public static final String OAUTH_HOST = "login.example:443";
    private static final Pattern NAME = Pattern.compile("[0-9a-zA-Z]{5,30}"), PASS = Pattern.compile("[0-9a-zA-Z]{5,32}"),
            EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A user account (guest, Garnetix or third-party). */
    public static final class Account {
        public String userId, username = "", passwordMd5 = "", type, displayName, loginToken, email = "", udid = "",
                guestPassword = "", currency, region;
        public boolean loginBanned;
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
    private final Map<String, String> apps = new ConcurrentHashMap<String, String>(); // app_id -> app key
    private final Map<String, Account> users = new LinkedHashMap<String, Account>();
    private final Map<String, String> tpBound = new HashMap<String, String>(); // "tp_name/tp_uid" -> user_id
    private final Map<String, String[]> tpTokens = new HashMap<String, String[]>(); // access token -> name, uid, user name
    private final Map<String, List<String[]>> tpFriends = new HashMap<String, List<String[]>>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, String[]> resets = new LinkedHashMap<String, String[]>(); // reset token -> email, user_id
    private final Map<String, String> accessTokens = new HashMap<String, String>(); // oauth token -> user_id
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<String, List<JSONObject>>();
    private int nextUser = 100001, nextOrder = 5000001, refusedConnects;
    private boolean vacation, registrationClosed;
    private String maintainText = "", pidPrefix = "", defaultCurrency = "USD", defaultRegion = "US";
    private int versionCode = -1;
    private String versionName, versionDescription;
    private byte[] versionFile;
    private SSLContext tls;

    private StandInServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        loadAppConfig(Paths.get("src/main/assets/garnetix_config.xml").toString());
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket s = socket.accept();
                        Thread w = new Thread(new Runnable() {
                            public void run() {
                                serve(s, false);
                            }
                        }, "standin-conn");
                        w.setDaemon(true);
                        w.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "standin-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Starts on a free port and points the JVM's http and https proxies at it. */
    public static StandInServer start() {
        return start(0);
    }

    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            String p = String.valueOf(s.port());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", p);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", p);
            if (System.getProperty("javax.net.ssl.trustStore") == null && Files.exists(Paths.get(trustStorePath()))) {
                System.setProperty("javax.net.ssl.trustStore", trustStorePath());
                System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            }
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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

    public void setApp(String appId, String appKey) {
        apps.put(appId, appKey);
    }

    /** Reads appId/appKey from an SDK config file (attributes or elements), if the file exists. */
    public void loadAppConfig(String path) {
        try {
            String xml = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            Matcher id = Pattern.compile("\\bappId\\s*(?:=\\s*\"|>)([^\"<]*)").matcher(xml);
            Matcher key = Pattern.compile("\\bappKey\\s*(?:=\\s*\"|>)([^\"<]*)").matcher(xml);
            if (id.find() && key.find())
                setApp(id.group(1).trim(), key.group(1).trim());
        } catch (IOException e) {
            // no config there
        }
    }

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

    public synchronized void setPidPrefix(String prefix) {
        pidPrefix = prefix;
    }

    /** Currency and region given to accounts made from now on. */
    public synchronized void setDefaultRegion(String currency, String region) {
        defaultCurrency = currency;
        defaultRegion = region;
    }

    public synchronized void setRegistrationClosed(boolean closed) {
        registrationClosed = closed;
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

    public synchronized void addThirdPartyFriend(String tpName, String tpUid, String friendTpUid, String friendName) {
        String k = tpName + "/" + tpUid;
        if (!tpFriends.containsKey(k))
            tpFriends.put(k, new ArrayList<String[]>());
        tpFriends.get(k).add(new String[] {friendTpUid, friendName});
    }

    /** The only way an order becomes paid (the billing side). */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null)
            return false;
        o.paid = true;
        return true;
    }

    /** Completes a reset from the outbox: the new password is set and the login token re-issued. */
    public synchronized boolean resetPassword(String resetToken, String newPassword) {
        String[] r = resets.remove(resetToken);
        Account a = r == null ? null : users.get(r[1]);
        if (a == null)
            return false;
        a.passwordMd5 = EncryptUtil.encryptString(newPassword);
        a.loginToken = rnd(16);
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

    public synchronized List<Account> users() {
        return new ArrayList<Account>(users.values());
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders.values());
    }

    /** The user an oauth access token was issued to, or null. */
    public synchronized String accessTokenUser(String token) {
        return accessTokens.get(token);
    }

    /** Requests received per endpoint (last path segment: "guest_login", "open", "rsdklogin", "select", ...). */
    public List<JSONObject> received(String endpoint) {
        List<JSONObject> l = received.get(endpoint);
        return l == null ? Collections.<JSONObject>emptyList() : new ArrayList<JSONObject>(l);
    }

    public int count(String endpoint) {
        return received(endpoint).size();
    }

    public synchronized int refusedConnects() {
        return refusedConnects;
    }

    // ---- transport --------------------------------------------------------------------------------------------

    private void serve(Socket s, boolean tunnelled) {
        try (Socket sock = s) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> h = new HashMap<String, String>();
            for (String l = readLine(in); !l.isEmpty(); l = readLine(in))
                if (l.indexOf(':') > 0)
                    h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(Locale.ROOT), l.substring(l.indexOf(':') + 1).trim());
            OutputStream out = sock.getOutputStream();
            if ("CONNECT".equals(line[0])) {
                if (tunnelled || !OAUTH_HOST.equalsIgnoreCase(line[1]) || tls() == null) {
                    synchronized (this) {
                        refusedConnects++;
                    }
                    out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(sock, "login.example", 443, true);
                ssl.setUseClientMode(false);
                serve(ssl, true);
                return;
            }
            String target = line[1], host = h.get("host");
            if (target.startsWith("http://")) {
                int p = target.indexOf('/', 7);
                host = target.substring(7, p < 0 ? target.length() : p);
                target = p < 0 ? "/" : target.substring(p);
            }
            int q = target.indexOf('?');
            String body = new String(readBody(in, h), StandardCharsets.UTF_8);
            Object[] r = handle(line[0], q < 0 ? target : target.substring(0, q), q < 0 ? "" : target.substring(q + 1), body, host);
            byte[] data = r[2] instanceof byte[] ? (byte[]) r[2] : String.valueOf(r[2]).getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + r[0] + "\r\nContent-Type: " + r[1] + "\r\nContent-Length: " + data.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(data);
            out.flush();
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

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                b.write(readN(in, n));
                readLine(in);
            }
            for (String l = readLine(in); !l.isEmpty(); l = readLine(in)) {
                // trailers
            }
            return b.toByteArray();
        }
        return readN(in, h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] d = new byte[n];
        for (int off = 0, k; off < n; off += k)
            if ((k = in.read(d, off, n - off)) < 0)
                throw new IOException("short body");
        return d;
    }

    private synchronized SSLContext tls() {
        if (tls == null) {
            try (FileInputStream f = new FileInputStream(keyStorePath())) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(f, "standin".toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "standin".toCharArray());
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
            } catch (Exception e) {
                return null;
            }
        }
        return tls;
    }

    /** Made at build time by the pom (keytool): the server's key pair and, beside it, the truststore the app JVM uses. */
    private static String keyStorePath() {
        return System.getProperty("standin.keystore", "target/standin.p12");
    }

    private static String trustStorePath() {
        return keyStorePath().replace("standin.p12", "standin-trust.p12");
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : s.split("&"))
            if (!kv.isEmpty())
                m.put(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"), kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");
        return m;
    }

    private void log(String endpoint, JSONObject what) {
        received.computeIfAbsent(endpoint, k -> new CopyOnWriteArrayList<JSONObject>()).add(what);
    }

    /** Returns {status line, content type, body (String or byte[])}. */
    private Object[] handle(String method, String path, String query, String body, String host) throws Exception {
        String ep = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> f = form("GET".equals(method) ? query : body);
        if (path.startsWith("/download/")) {
            log("download", o("file", ep, "host", host, "method", method));
            byte[] file = download(ep);
            return file == null ? new Object[] {"404 Not Found", "text/plain", "no such file"}
                    : new Object[] {"200 OK", "application/vnd.android.package-archive", file};
        }
        if (path.equals("/mobile/pay/select")) {
            log("select", o("sid", f.get("sid")));
            return new Object[] {"200 OK", "text/html; charset=utf-8", payPage(f.get("sid"))};
        }
        if (ep.equals("rsdklogin")) {
            JSONObject p = new JSONObject(f.containsKey("rsdk_param") ? f.get("rsdk_param") : "{}");
            log(ep, p);
            return new Object[] {"200 OK", "application/json", oauth(p).toString()};
        }
        JSONObject p = null, reply;
        try {
            p = decode(f.get("a"));
            log(ep, p);
            reply = o("ret", 0, "data", api(ep, p, host));
        } catch (Update e) {
            reply = o("ret", 1, "data", e.data);
        } catch (Fail e) {
            if (p == null)
                log(ep, o("undecoded", f.get("a")));
            reply = o("ret", e.code, "data", new JSONObject());
        }
        return new Object[] {"200 OK", "application/json", reply.toString()};
    }

    private static final class Fail extends Exception {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static final class Update extends Exception {
        final JSONObject data;

        Update(JSONObject data) {
            super(null, null, false, false);
            this.data = data;
        }
    }

    /** The envelope of UserSession.buildSignedParams / PingbackRequest: {sign, data}, AES + Base64 unless raw JSON. */
    private JSONObject decode(String a) throws Fail {
        JSONObject env, p;
        String signInput;
        try {
            String t = a.trim();
            env = new JSONObject(t.startsWith("{") ? t : EncryptUtil.decodeAES(Base64.getMimeDecoder().decode(t)));
            String data = env.getString("data");
            boolean raw = data.startsWith("{");
            signInput = raw ? URLEncoder.encode(data, "UTF-8") : data;
            p = new JSONObject(raw ? data : URLDecoder.decode(data, "UTF-8"));
        } catch (Exception e) {
            throw new Fail(-17);
        }
        String appId = str(p, "app_id");
        Collection<String> keys = appId.isEmpty() ? apps.values()
                : apps.containsKey(appId) ? Collections.singleton(apps.get(appId)) : null;
        if (keys == null)
            throw new Fail(-6);
        for (String k : keys)
            if (EncryptUtil.encryptString(signInput + k).equals(env.optString("sign")))
                return p;
        throw new Fail(-8);
    }

    // ---- endpoints --------------------------------------------------------------------------------------------

    private synchronized JSONObject api(String ep, JSONObject p, String host) throws Exception {
        Account u;
        switch (ep) {
        case "guest_login":
            u = null;
            for (Account a : users.values())
                if ("garnetix_guest".equals(a.type) && a.udid.equals(str(p, "udid")) && !a.udid.isEmpty())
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
            if (registrationClosed)
                throw new Fail(-50001);
            checkNew(str(p, "username"), str(p, "password"), str(p, "email"));
            u = newAccount("garnetix", str(p, "username"));
            u.username = str(p, "username");
            u.passwordMd5 = EncryptUtil.encryptString(str(p, "password"));
            u.email = str(p, "email");
            return o("user_id", u.userId);
        case "login":
            u = userByName(str(p, "username"));
            if (u == null)
                throw new Fail(-103);
            if (u.loginBanned)
                throw new Fail(-50002);
            if (!u.passwordMd5.equals(str(p, "password")))
                throw new Fail(-104);
            return session(u);
        case "login_with_token":
            return session(byToken(p, true));
        case "guest_upgrade":
            u = byToken(p, false);
            if (!"garnetix_guest".equals(u.type))
                throw new Fail(-8001);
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
                    throw new Fail(-103);
                if (!u.passwordMd5.equals(str(p, "password")))
                    throw new Fail(-104);
            }
            if (!EMAIL.matcher(str(p, "email")).matches())
                throw new Fail(-116);
            if (!u.email.isEmpty())
                throw new Fail(-120);
            if (byEmail(str(p, "email")) != null)
                throw new Fail(-117);
            u.email = str(p, "email");
            return new JSONObject();
        case "password_reset":
            if (!EMAIL.matcher(str(p, "email")).matches())
                throw new Fail(-116);
            u = byEmail(str(p, "email"));
            if (u == null)
                throw new Fail(-118);
            resets.put(rnd(8), new String[] {u.email, u.userId});
            return new JSONObject();
        case "logintp":
            return loginTp(p);
        case "friend_list":
            return friends(p);
        case "pre_login":
            JSONObject q = new JSONObject();
            for (Map.Entry<String, String> e : form(str(p, "query_string")).entrySet())
                q.put(e.getKey(), e.getValue());
            return o("type", str(p, "type"), "query", q);
        case "set_game_info":
            u = users.get(str(p, "user_id"));
            if (u == null)
                throw new Fail(-103);
            if (str(p, "game_server_id").isEmpty() || str(p, "game_user_id").isEmpty())
                throw new Fail(-5);
            u.roles.put(str(p, "game_server_id") + "/" + str(p, "game_user_id"), str(p, "game_user_name"));
            return new JSONObject();
        case "get_additional_userinfos":
            u = users.get(str(p, "user_id"));
            if (u == null)
                throw new Fail(-103);
            return o("currency", u.currency, "region", u.region);
        case "check_update":
            int code;
            try {
                code = Integer.parseInt(str(p, "version_code"));
            } catch (NumberFormatException e) {
                throw new Fail(-5);
            }
            if (versionCode < 0 || code >= versionCode)
                return new JSONObject();
            throw new Update(o("version_code", versionCode, "version_name", versionName, "description", versionDescription,
                    "size", versionFile == null ? 0 : versionFile.length,
                    "download_url", "http://" + host + "/download/update-" + versionCode + ".apk"));
        case "create_order":
            u = byToken(p, false);
            if (str(p, "product_id").isEmpty() || str(p, "amount").isEmpty())
                throw new Fail(-5);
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
                throw new Fail(-19032);
            int status = "1".equals(str(p, "status")) ? 1 : "2".equals(str(p, "status")) ? 2 : "3".equals(str(p, "status")) ? 3 : 0;
            if (status == 0)
                throw new Fail(-5);
            if (status == 3 && !ord.paid)
                throw new Fail(-19033);
            ord.status = status;
            return o("garnetix_order_id", ord.orderId, "status", status);
        case "open":
            return o("maintain", o("vacation", vacation ? 1 : 0, "text", maintainText));
        case "install_referrer":
        case "error_report":
            return new JSONObject();
        default:
            throw new Fail(-17);
        }
    }

    private JSONObject loginTp(JSONObject p) throws Exception {
        String[] tp = tpTokens.get(str(p, "access_token"));
        if (tp == null || !tp[0].equalsIgnoreCase(str(p, "tp_name")))
            throw new Fail(-28001);
        String key = tp[0] + "/" + tp[1];
        Account u;
        if (p.has("user_id") || p.has("login_token")) {
            u = byToken(p, false);
            if (tpBound.containsKey(key) && !tpBound.get(key).equals(u.userId))
                throw new Fail(-28003);
            if (u.bindings.containsKey(tp[0]) && !u.bindings.get(tp[0]).equals(tp[1]))
                throw new Fail(-30002);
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

    private JSONObject friends(JSONObject p) throws Exception {
        String[] tp = tpTokens.get(str(p, "access_token"));
        if (tp == null)
            throw new Fail(-28001);
        int page = Math.max(1, parse(str(p, "page"), 1)), size = Math.max(1, parse(str(p, "page_size"), 20));
        List<JSONObject> known = new ArrayList<JSONObject>();
        List<String[]> all = tpFriends.get(tp[0] + "/" + tp[1]);
        for (String[] fr : all == null ? Collections.<String[]>emptyList() : all)
            if (tpBound.containsKey(tp[0] + "/" + fr[0]))
                known.add(o("tp_user_id", fr[0], "tp_user_name", fr[1], "user_id", tpBound.get(tp[0] + "/" + fr[0])));
        return o("friends", new JSONArray(known.subList(Math.min(known.size(), (page - 1) * size), Math.min(known.size(), page * size))),
                "page", page, "page_size", size, "total", known.size());
    }

    private synchronized JSONObject oauth(JSONObject p) throws JSONException {
        Account u = users.get(str(p, "pid"));
        String token = str(p, "token");
        if (u == null || token.isEmpty() || !(token.equals(EncryptUtil.encryptString(u.loginToken)) || token.equals(u.loginToken)))
            return o("status", "fail", "msg", u == null ? "unknown pid" : "token invalid");
        String access = rnd(16);
        accessTokens.put(access, u.userId);
        return o("status", "ok", "data", o("pid", u.userId, "pid_prefix", pidPrefix,
                "user_type", str(p, "user_type").isEmpty() ? "1" : str(p, "user_type"), "token", access));
    }

    private synchronized String payPage(String sid) {
        Order o = sid == null ? null : orders.get(sid);
        String state = o == null ? "Unknown order." : o.paid ? "Payment received."
                : "Waiting for payment of " + o.params.optString("amount") + " " + o.params.optString("currency") + " for "
                        + o.params.optString("product_name") + ".";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + (o != null && o.paid ? "<meta http-equiv=\"refresh\" content=\"0;url=movgasdk://pay_success\">"
                        : o != null ? "<meta http-equiv=\"refresh\" content=\"5\">" : "")
                + "<title>Pay</title></head><body><p>" + state.replace("<", "&lt;") + "</p>"
                + (o != null && o.paid ? "<a href=\"movgasdk://pay_success\">Continue</a>"
                        : "<a href=\"movgasdk://back_to_app\">Back to game</a>")
                + "</body></html>";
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

    private void checkNew(String username, String password, String email) throws Fail {
        if (!NAME.matcher(username).matches())
            throw new Fail(-100);
        if (!PASS.matcher(password).matches())
            throw new Fail(-101);
        if (!email.isEmpty() && !EMAIL.matcher(email).matches())
            throw new Fail(-116);
        if (userByName(username) != null)
            throw new Fail(-107);
        if (!email.isEmpty() && byEmail(email) != null)
            throw new Fail(-117);
    }

    /** The user of user_id whose login_token matches (-16 otherwise; -103 for an unknown id when asked). */
    private Account byToken(JSONObject p, boolean unknownIs103) throws Fail {
        Account u = users.get(str(p, "user_id"));
        if (u == null && unknownIs103)
            throw new Fail(-103);
        if (u == null || !u.loginToken.equals(str(p, "login_token")))
            throw new Fail(-16);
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

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String rnd(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            b.append(String.format("%02x", RANDOM.nextInt(256)));
        return b.toString();
    }
}
