// Stand-in for the SDK's access, charge, BI and pay-notify socket servers and the game's stats server,
// which can't be had. Reached through the JVM's HTTP proxy setting: routes by host + path of the absolute URI.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    private static final String RAW_QUERY = "\0rawQuery";
    private final HttpServer http;
    private final List<String> requests = new ArrayList<>();
    private final List<Map<String, String>> statsReports = new ArrayList<>();

    private StandInServer(int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static StandInServer start(int httpPort) throws IOException {
        StandInServer server = new StandInServer(httpPort);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("HTTP (proxy) port " + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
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

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : "\n" + body));
        }
        Map<String, String> params = parseQuery(uri.getRawQuery());
        params.put(RAW_QUERY, String.valueOf(uri.getRawQuery()));
        if (ex.getRequestHeaders().getFirst("Content-Type") == null
                || ex.getRequestHeaders().getFirst("Content-Type").contains("urlencoded")) {
            params.putAll(parseQuery(body));
        }
        String reply;
        try {
            reply = route(host + uri.getPath(), params, body);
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

    private String route(String route, Map<String, String> p, String body) {
        switch (route) {
            case "stats.example/validation/report":
                synchronized (statsReports) { // the Base64 data keeps its '+'
                    statsReports.add(parseQuery(p.get(RAW_QUERY).replace("+", "%2B")));
                }
                return "OK";
            default:
                return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
