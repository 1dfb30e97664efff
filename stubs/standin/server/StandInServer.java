// Stand-in for the SDK's access, charge, BI and pay-notify socket servers and the game's stats server,
// which can't be had. Reached through the JVM's HTTP proxy setting: routes by host + path of the absolute URI.
// Users, tokens, orders and selected servers live in memory; users, init config and
// server list come from the JSON files beside this class.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StandInServer {
    private final HttpServer http;
    private final ServerSocket notifyServer;
    private final List<String> requests = new ArrayList<>();
    private final List<Map<String, String>> statsReports = new ArrayList<>();
    private final JSONObject channels = load("init-config.json", JSONObject.class);
    private final JSONArray serverList = load("server-list.json", JSONArray.class);
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();      // userName -> user
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();     // accessToken -> user
    private final Map<Long, List<String>> selectedServers = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();     // orderId -> order
    private final List<String> paid = new CopyOnWriteArrayList<>();               // order ids
    private final List<String> delivered = new CopyOnWriteArrayList<>();          // pushed order ids
    private final Map<Long, List<PrintWriter>> notifyClients = new ConcurrentHashMap<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final AtomicLong orderSeq = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);
    private volatile String maintenance;

    private StandInServer(int httpPort) throws IOException {
        for (Object o : load("users.json", JSONArray.class)) {
            users.put(((JSONObject) o).getString("userName"), (JSONObject) o);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "standin-http")));
        notifyServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public static StandInServer start(int httpPort) throws IOException {
        StandInServer server = new StandInServer(httpPort);
        server.http.start();
        daemon(server::acceptNotifyClients, "standin-notify").start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("HTTP (proxy) port " + server.getPort() + ", pay-notify socket port " + server.getSocketPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getSocketPort() {
        return notifyServer.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        close(notifyServer);
        for (Socket s : sockets) close(s);
    }

    /** Also for https, so that nothing leaves loopback: a CONNECT gets 404 (the client fails at once). */
    public void useAsHttpProxy() {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(getPort()));
        }
    }

    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Map<String, String>> getStatsReports() {
        synchronized (statsReports) {
            return new ArrayList<>(statsReports);
        }
    }

    /** Puts the access server into maintenance (the init config answers MAINTAINING); null ends it. */
    public void setMaintenance(String notice) {
        maintenance = notice;
    }

    /** Closes a channel: its init config request then fails with CHANNEL_NOT_EXIST. */
    public void closeChannel(int channelId) {
        channels.remove(String.valueOf(channelId));
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : "\n" + body));
        }
        Map<String, String> p = parseQuery(uri.getRawQuery(), false);
        p.putAll(parseQuery(body, false));
        p.put("remoteIp", ex.getRemoteAddress().getAddress().getHostAddress());
        String reply;
        try {
            reply = route(host + uri.getPath(), p, uri.getRawQuery());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = null;
        }
        byte[] out = (reply == null ? "Not Found" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String route(String route, Map<String, String> p, String rawQuery) {
        String access = "access.example/access_open_api", charge = "access.example/charge_open_api";
        if (route.equals("stats.example/validation/report")) {
            Map<String, String> report = new LinkedHashMap<>(p);
            report.put("data", parseQuery(rawQuery, true).get("data")); // the Base64 data keeps its '+'
            synchronized (statsReports) {
                statsReports.add(report);
            }
            return "OK";
        } else if (route.equals("bi-tracking.example/tracking/")) {
            String json = p.get("jsonString");
            if (json != null && !json.startsWith("{")) json = decode(json, false); // encoded once more by the client
            if (isEmpty(p.get("metric")) || isEmpty(p.get("gameid")) || !isJsonObject(json)) {
                return rv("PARAM_ERROR", "metric, gameid and a JSON object jsonString are required", null);
            }
            return rv("SUCCESS", "received " + p.get("metric"), null);
        } else if (route.startsWith(access + "/")) {
            return access(route.substring(access.length()), p);
        } else if (route.startsWith(charge + "/")) {
            return charge(route.substring(charge.length()), p);
        }
        return null;
    }

    private String access(String path, Map<String, String> p) {
        if (maintenance != null && path.equals("/login/getInitConfig.hl")) {
            return rv("MAINTAINING", maintenance, null);
        }
        JSONObject me = tokenUser(p);
        if (me == null && path.matches("/login/saveGameInfo.hl|/server/(getServerList|selectServer).hl")) {
            return rv("TOKEN_INVALID", "accessToken not valid", null);
        }
        switch (path) {
            case "/login/getInitConfig.hl": {
                JSONObject config = channels.getJSONObject(p.get("channelId"));
                if (config == null) return rv("CHANNEL_NOT_EXIST", "channel " + p.get("channelId") + " not exist", null);
                config = config.clone();
                config.put("clientIp", p.get("remoteIp"));
                config.put("clientNotifyServer", "127.0.0.1:" + getSocketPort());
                return rv("SUCCESS", null, config);
            }
            case "/login/login.hl": {
                JSONObject user = users.get(String.valueOf(p.get("userName")));
                if (user == null) return rv("USER_NOT_EXIST", "user " + p.get("userName") + " not exist", null);
                if (!user.getString("password").equals(p.get("password"))) return rv("PASSWORD_ERROR", "wrong password", null);
                return rv("SUCCESS", null, loginValue(user, p));
            }
            case "/login/saveGameInfo.hl":
                return required(p, "roleId", "zoneId");
            case "/login/sendEquipment.hl":
                return required(p, "action");
            case "/server/getServerList.hl": {
                JSONArray mine = new JSONArray();
                for (String id : selectedServers.getOrDefault(me.getLong("uid"), new ArrayList<>())) mine.add(server(id));
                JSONObject value = new JSONObject();
                value.put("serverList", serverList);
                value.put("userServerList", mine);
                return rv("SUCCESS", null, value);
            }
            case "/server/selectServer.hl": {
                String id = p.get("serverId");
                if (server(id) == null) return rv("SERVER_NOT_EXIST", "serverId not exist", null);
                List<String> mine = selectedServers.computeIfAbsent(me.getLong("uid"), k -> new CopyOnWriteArrayList<>());
                mine.remove(id);
                mine.add(0, id);
                return rv("SUCCESS", null, null);
            }
            case "/test/saveClientRealRequestTime.hl":
                return required(p, "useTime");
            case "/test/testInvokeMethod.hl":
                return required(p, "name");
            default:
                return null;
        }
    }

    private String charge(String path, Map<String, String> p) {
        switch (path) {
            case "/validate_belrevex.hl": { // creates the order: "ok||<orderId>"
                // callBackInfo = uid|channelId|itemName|serverId|test|gameServerId|||<game's callbackInfo>
                String info = String.valueOf(p.get("callBackInfo"));
                int cut = info.indexOf("|||");
                if (amount(p) == null || isEmpty(p.get("itemName")) || cut < 0 || !info.split("\\|")[0].matches("\\d+")) {
                    return "failed||amount, itemName and callBackInfo must be valid";
                }
                String orderId = String.valueOf(orderSeq.incrementAndGet());
                putOrder(orderId, info.split("\\|")[0], p, info);
                return "ok||" + orderId;
            }
            case "/validate_fastaccess.hl": { // the channel's pay notification: marks the order paid
                JSONObject order = orders.get(String.valueOf(p.get("orderId")));
                if (order == null || !order.getInteger("amount").equals(amount(p))) return "failed";
                synchronized (order) {
                    if (paid.contains(order.getString("orderId"))) return "failed";
                    paid.add(order.getString("orderId"));
                }
                pushPaidOrders(order.getLong("uid"));
                return "ok";
            }
            default:
                return null;
        }
    }

    /** Keeps order id of uid with the request's amount and itemName; callbackInfo is the game's part of info (after "|||"). */
    private void putOrder(String id, String uid, Map<String, String> p, String info) {
        JSONObject order = new JSONObject(true);
        order.put("orderId", id);
        order.put("uid", Long.parseLong(uid));
        order.put("amount", amount(p));
        order.put("itemName", p.get("itemName"));
        order.put("callbackInfo", info.substring(info.indexOf("|||") + 3));
        orders.put(id, order);
    }

    private JSONObject loginValue(JSONObject user, Map<String, String> p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        JSONObject value = new JSONObject(true);
        value.put("uid", user.getLong("uid"));
        value.put("accessToken", token);
        value.put("channel", p.getOrDefault("channel", "fastaccess"));
        value.put("channelUid", user.getString("uid"));
        value.put("nickName", user.getString("userName"));
        value.put("extendInfo", "");
        return value;
    }

    /** The user of a live accessToken, when the request's uid (if any) is that user's. */
    private JSONObject tokenUser(Map<String, String> p) {
        JSONObject user = tokens.get(String.valueOf(p.get("accessToken")));
        return user == null || (p.get("uid") != null && !user.getString("uid").equals(p.get("uid"))) ? null : user;
    }

    private JSONObject server(String id) {
        for (Object o : serverList) if (((JSONObject) o).getString("serverId").equals(id)) return (JSONObject) o;
        return null;
    }

    private static Integer amount(Map<String, String> p) {
        String a = p.get("amount");
        return a != null && a.matches("\\d{1,9}") && Integer.parseInt(a) > 0 ? Integer.valueOf(a) : null;
    }

    // ---- pay-notify socket: one JSON object per line ----
    // client -> {"type":"login","uid":..,"accessToken":..,"channel":..,"channelUid":..,"productId":..}
    // server -> {"type":"login","code":"SUCCESS"|"TOKEN_INVALID"} (closed after a failure),
    //           then {"type":"order","order":{orderId,uid,amount,itemName,callbackInfo}} per paid order.

    private void acceptNotifyClients() {
        while (!notifyServer.isClosed()) {
            try {
                Socket s = notifyServer.accept();
                sockets.add(s);
                daemon(() -> serveNotifyClient(s), "standin-notify-client").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serveNotifyClient(Socket s) {
        Long uid = null;
        PrintWriter out = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject msg = JSON.parseObject(line);
                if (uid == null && "login".equals(msg.getString("type"))) {
                    JSONObject user = tokens.get(String.valueOf(msg.getString("accessToken")));
                    boolean ok = user != null && user.getString("uid").equals(msg.getString("uid"));
                    send(out, "{\"type\":\"login\",\"code\":\"" + (ok ? "SUCCESS" : "TOKEN_INVALID") + "\"}");
                    if (!ok) break;
                    uid = user.getLong("uid");
                    notifyClients.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(out);
                    pushPaidOrders(uid);
                }
            }
        } catch (Exception e) {
            // connection dropped or bad line
        } finally {
            if (uid != null) notifyClients.get(uid).remove(out);
            sockets.remove(s);
            close(s);
        }
    }

    /** Sends each paid, not yet delivered order of the user to the user's live connections. */
    private synchronized void pushPaidOrders(long uid) {
        List<PrintWriter> outs = notifyClients.getOrDefault(uid, new ArrayList<>());
        for (String id : paid) {
            JSONObject order = orders.get(id);
            if (order.getLong("uid") != uid || delivered.contains(id) || outs.isEmpty()) continue;
            for (PrintWriter out : outs) send(out, "{\"type\":\"order\",\"order\":" + order.toJSONString() + "}");
            delivered.add(id);
        }
    }

    private static void send(PrintWriter out, String line) {
        synchronized (out) {
            out.println(line);
        }
    }

    // ---- helpers ----

    private static String rv(String code, String desc, Object value) {
        JSONObject rv = new JSONObject(true);
        rv.put("code", code);
        rv.put("group", code);
        rv.put("desc", desc);
        rv.put("value", value);
        return JSON.toJSONString(rv, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static <T> T load(String name, Class<T> type) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("cannot read " + name + " beside StandInServer", e);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** SUCCESS, or PARAM_ERROR when one of the named params is missing. */
    private static String required(Map<String, String> p, String... names) {
        for (String name : names) {
            if (isEmpty(p.get(name))) return rv("PARAM_ERROR", String.join(", ", names) + " required", null);
        }
        return rv("SUCCESS", null, null);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isJsonObject(String s) {
        try {
            return JSON.parse(s) instanceof JSONObject;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static Map<String, String> parseQuery(String query, boolean keepPlus) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq), keepPlus), eq < 0 ? "" : decode(pair.substring(eq + 1), keepPlus));
        }
        return map;
    }

    private static String decode(String s, boolean keepPlus) {
        try {
            return URLDecoder.decode(keepPlus ? s.replace("+", "%2B") : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
