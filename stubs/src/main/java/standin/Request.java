/* Stand-in backend (see Backend): one call as it came in, with its query, form or JSON values. */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final String body;
    /** The body parsed as JSON when it is a JSON object, else an empty object. */
    public final JsonObject json;
    public final Map<String, List<String>> headers;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String target = exchange.getRequestURI().toString(); // as sent: a path that begins with "//" has no authority
        int mark = target.indexOf('?');
        path = normalise(URLDecoder.decode(mark < 0 ? target : target.substring(0, mark), StandardCharsets.UTF_8));
        query = parse(mark < 0 ? null : target.substring(mark + 1));
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        headers = exchange.getRequestHeaders();
        JsonObject parsed = new JsonObject();
        Map<String, String> fields = new HashMap<>();
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                parsed = JsonParser.parseString(trimmed).getAsJsonObject();
            } catch (RuntimeException e) {
                // not JSON after all: no values
            }
        } else if (!trimmed.isEmpty()) {
            fields = parse(trimmed);
        }
        json = parsed;
        form = fields;
    }

    /** A value by name, from the query, the form or the top level of the JSON body, or null. */
    public String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        JsonElement value = json.get(name);
        if (value == null || value.isJsonNull()) return null;
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public double number(String name, double otherwise) {
        try {
            return Double.parseDouble(param(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public String header(String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static String normalise(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) return values;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
