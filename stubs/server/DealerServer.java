// Stand-in for the app's dealer server (it can't be had): an in-memory HTTP server on 127.0.0.1.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The dealer server the app talks to (ApiUrls paths), served from memory.
 *
 * <p>One handler at "/" looks the path up among the registered endpoints (unknown path: HTTP
 * 404), merges query string and form body into one parameter map (the body wins), runs the
 * endpoint holding the Store's lock and answers {"code","msg","data"} as JSON (a reply whose data
 * is a {@link Content} is sent as that content: web pages, images). Prefixes registered with
 * {@link #registerPrefix} serve every path under them.
 *
 * <p>Areas register their paths in {@link #registerAreas()}: {@code new XxxApi(store).register(this)}.
 */
public class DealerServer {
    private Store store;
    private final Map<String, Api> routes = new ConcurrentHashMap<String, Api>();
    /** prefix ("/page/") → endpoint for every path under it (web pages, images) */
    private final Map<String, Api> prefixRoutes = new ConcurrentHashMap<String, Api>();
    /** path → how many requests to it were answered since the start or the last reset */
    private final Map<String, Integer> answered = new ConcurrentHashMap<String, Integer>();
    private final Gson dataGson = new Gson();
    private final Gson envelopeGson = new GsonBuilder().serializeNulls().create();
    private HttpServer http;

    public DealerServer(Store store) {
        this.store = store;
        registerAreas();
    }

    private void registerAreas() {
        new AccountApi(store).register(this);
        new PayApi(store).register(this);
        new IouApi(store).register(this);
        new SchedulingApi(store).register(this);
        new OrderApi(store).register(this);
        new HomeApi(store).register(this);
        new ContentApi(store).register(this);
        new ReturnApi(store).register(this);
        new MeApi(store).register(this);
        new CartApi(store).register(this);
    }

    /** Back to the data files: every change made through the endpoints is dropped (for tests). */
    public synchronized void reset() {
        routes.clear();
        prefixRoutes.clear();
        answered.clear();
        store = new Store(Store.defaultDataDir());
        registerAreas();
    }

    /** Starts on an ephemeral port with the data of {@link Store#defaultDataDir()}. */
    public static DealerServer start() {
        return start(0);
    }

    public static DealerServer start(int port) {
        DealerServer server = new DealerServer(new Store(Store.defaultDataDir()));
        server.listen(port);
        return server;
    }

    /** Runs the server alone: {@code java server.DealerServer [port]} (default 8080). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        DealerServer server = start(port);
        System.out.println("Dealer server at " + server.baseUrl());
    }

    public void listen(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on 127.0.0.1:" + port, e);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    /** How many requests to this path were answered (sent in full) since the start or the last reset (for tests). */
    public int answered(String path) {
        Integer n = answered.get(normalize(path));
        return n == null ? 0 : n;
    }

    /** The last SMS code sent to the mobile (for tests), or null. */
    public String lastCode(String mobile) {
        return store.lastCode(mobile);
    }

    /** Registers an endpoint under its path (e.g. "/user/login"); a path may be taken only once. */
    public void register(String path, Api api) {
        if (routes.putIfAbsent(normalize(path), api) != null) {
            throw new IllegalStateException("Path registered twice: " + path);
        }
    }

    /** Puts another endpoint in place of the one under this path until the next reset (for tests: failures, late answers). */
    public void replace(String path, Api api) {
        routes.put(normalize(path), api);
    }

    /**
     * Registers an endpoint for every path that starts with {@code prefix} (which ends in "/"),
     * e.g. the web pages the app opens with "/uid/&lt;uid&gt;/key/&lt;key&gt;" appended. Exact paths win.
     */
    public void registerPrefix(String prefix, Api api) {
        if (prefixRoutes.putIfAbsent(prefix, api) != null) {
            throw new IllegalStateException("Prefix registered twice: " + prefix);
        }
    }

    private Api prefixRoute(String path) {
        for (Map.Entry<String, Api> e : prefixRoutes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Trailing slashes are ignored ("/storeinfo/customerservice/" is such a path). */
    private static String normalize(String path) {
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getPath());
        try {
            Api api = routes.get(path);
            if (api == null) {
                api = prefixRoute(path);
            }
            if (api == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
                return;
            }
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            Request request = new Request(exchange.getRequestMethod(), path, parseParams(exchange, files));
            request.files.putAll(files);
            Reply reply;
            try {
                synchronized (store) {
                    reply = api.handle(request);
                }
            } catch (Reply.Halt halt) {
                reply = halt.reply;
            }
            if (reply.data instanceof Content) {
                Content content = (Content) reply.data;
                send(exchange, 200, content.type, content.bytes);
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", toJson(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
            answered.merge(path, 1, Integer::sum);
        }
    }

    private String toJson(Reply reply) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", reply.code);
        envelope.addProperty("msg", reply.msg);
        JsonElement data = reply.data == null ? JsonNull.INSTANCE : dataGson.toJsonTree(reply.data);
        envelope.add("data", data);
        return envelopeGson.toJson(envelope);
    }

    /** Query string, then the body's parameters over it; a multipart body's files go into {@code files}. */
    private Map<String, String> parseParams(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            // 文件上传（头像 /storeinfo/updateavatar）：text parts go into params, file parts into files
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (boundary.find()) {
                parseMultipart(body, boundary.group(1), params, files);
            }
        } else if (body.length > 0) {
            // application/x-www-form-urlencoded (also taken when no Content-Type is sent)
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    /** Each part: headers, a blank line, the content and CRLF; a part with a filename is a file. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        // ISO-8859-1 maps every byte to one char and back, so file contents survive the split
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue; // the preamble and the closing "--"
            }
            String headers = part.substring(0, headersEnd);
            Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
