// Stand-in for the app's dealer server (it can't be had): one request's path and parameters.
package server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one request: query string and form body merged into one map (the body wins).
 */
public final class Request {
    public final String method;
    public final String path;
    private final Map<String, String> params;
    /** The file parts of a multipart body: field name → content. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public Request(String method, String path, Map<String, String> params) {
        this.method = method;
        this.path = path;
        this.params = params;
    }

    /** The parameter, or null when absent. */
    public String get(String name) {
        return params.get(name);
    }

    /** The parameter, or {@code def} when absent or blank. */
    public String get(String name, String def) {
        String v = params.get(name);
        return v == null || v.trim().isEmpty() ? def : v;
    }

    /** The parameter; absent or blank ends the request with code 1 "参数错误". */
    public String require(String name) {
        String v = get(name, null);
        if (v == null) {
            throw Reply.halt(Reply.FAIL, "参数错误");
        }
        return v;
    }

    /** The integer parameter, or {@code def} when absent, blank or not a number. */
    public int getInt(String name, int def) {
        try {
            return Integer.parseInt(get(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Page number from {@code p} or {@code page} (the app uses both); pages start at 1. */
    public int page() {
        int p = getInt("p", getInt("page", 1));
        return p < 1 ? 1 : p;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }
}
