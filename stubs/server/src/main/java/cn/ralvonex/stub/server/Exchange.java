/*
 * Stand-in for the app's server (see README): not the real service. One request as the
 * endpoints see it: its path, its parameters (query and form together) and who sent it.
 */
package cn.ralvonex.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters: the query first, then an application/x-www-form-urlencoded body, whose fields
 * replace query fields of the same name. The app appends many values unencoded, so a query may
 * hold raw UTF-8 bytes; they are read back as UTF-8.
 */
public final class Exchange {

    private final State state;
    private final String method;
    private final String path;
    private final Map<String, String> params;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    Exchange(State state, HttpExchange http, String path) throws IOException {
        this.state = state;
        this.method = http.getRequestMethod();
        this.path = path;
        this.headers = http.getRequestHeaders();
        this.body = readAll(http.getRequestBody());
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(http.getRequestURI().getRawQuery(), p);
        String type = http.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            decodeForm(new String(body, StandardCharsets.ISO_8859_1), p);
        }
        this.params = Collections.unmodifiableMap(p);
    }

    public State state() {
        return state;
    }

    public String method() {
        return method;
    }

    /** The normalised path without its leading slash, e.g. "forumStand/list". */
    public String path() {
        return path;
    }

    public Map<String, String> params() {
        return params;
    }

    public byte[] body() {
        return body;
    }

    /** The parameter, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter trimmed, or def when absent or blank. */
    public String param(String name, String def) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        return v.trim();
    }

    /** The parameter as an int, or def when absent or not a number. */
    public int intParam(String name, int def) {
        String v = params.get(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * The logged-in user who sent this request, or null. The app sends its login cookie as the
     * Cookie header, and on POSTs also as the form fields "Cookie" and "loginip"; some helpers send
     * only "Cookie: __test89=true" as the header and the real cookie in the form. The first
     * of these that names a live session wins.
     */
    public UserStore.User user() {
        String[] candidates = {param("Cookie"), param("loginip"), param("cookie"), header("Cookie")};
        for (String c : candidates) {
            UserStore.User u = state.users().userOfCookie(c);
            if (u != null) {
                return u;
            }
        }
        return null;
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

    /**
     * Decodes "a=1&b=%E4%B8%AD" into the map. The text is taken as ISO-8859-1 (one char per
     * byte, as the JDK server reads the request line), percent escapes and '+' are turned into
     * bytes, and the bytes are read as UTF-8.
     */
    static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
