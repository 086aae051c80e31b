// Stand-in for the maker's cloud: request plumbing (routes, bodies, errors) and JSON helpers shared by
// the Guardian, Integrador and sign-in handlers of CloudServer. Written from the apps' Retrofit clients.
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Http {
    private Http() {
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Gson GSON_WITH_NULLS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** One incoming call: method, path, query and form fields, body, and the groups of the route. */
    static final class Req {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;
        final String baseUrl;
        String[] groups = new String[0];

        Req(HttpExchange exchange, String baseUrl) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.path = exchange.getRequestURI().getRawPath();
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            this.baseUrl = baseUrl;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String group(int i) {
            return groups[i - 1];
        }

        int intGroup(int i) {
            try {
                return Integer.parseInt(groups[i - 1]);
            } catch (NumberFormatException e) {
                throw new HttpError(404, Http.obj("message", "Not found"));
            }
        }

        /** Form fields of a url-encoded body, falling back to the query. */
        Map<String, String> form() {
            Map<String, String> fields = new LinkedHashMap<>(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                fields.putAll(parseForm(body));
            } else if (!body.isBlank() && body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : jsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) fields.put(e.getKey(), e.getValue().getAsString());
                }
            }
            return fields;
        }

        JsonElement json() {
            if (body.isBlank()) throw badRequest("Empty body");
            try {
                return JsonParser.parseString(body);
            } catch (JsonParseException e) {
                throw badRequest("Malformed JSON");
            }
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw badRequest("A JSON object is expected");
            return e.getAsJsonObject();
        }

        JsonArray jsonArray() {
            JsonElement e = json();
            if (!e.isJsonArray()) throw badRequest("A JSON array is expected");
            return e.getAsJsonArray();
        }

        int intQuery(String name, int fallback) {
            String v = query.get(name);
            if (v == null || v.isBlank()) return fallback;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw badRequest("Bad number: " + name);
            }
        }
    }

    /** What a handler answers: a status, a body (JSON or text) and extra headers. */
    static final class Res {
        final int status;
        final String body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Res json(int status, JsonElement body) {
            return new Res(status, GSON.toJson(body), "application/json; charset=utf-8");
        }

        static Res ok(JsonElement body) {
            return json(200, body);
        }

        static Res noContent() {
            return new Res(204, null, null);
        }

        static Res redirect(String location) {
            Res r = new Res(302, "<a href=\"" + location + "\">continue</a>", "text/html; charset=utf-8");
            r.headers.put("Location", location);
            return r;
        }

        void send(HttpExchange ex) throws IOException {
            headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            if (body == null) {
                ex.sendResponseHeaders(status, -1);
                ex.close();
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Thrown by handlers to answer with an error status and body. */
    static final class HttpError extends RuntimeException {
        final int status;
        final JsonObject body;

        HttpError(int status, JsonObject body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    interface Handler {
        Res handle(Req req);
    }

    /** Routes matched in order by method and a regular expression over the path. */
    static final class Router {
        private final List<Object[]> routes = new ArrayList<>();

        void add(String method, String regex, Handler handler) {
            routes.add(new Object[]{method, Pattern.compile(regex), handler});
        }

        /** Null when no route has this path; a 405 when the path exists with other methods. */
        Res dispatch(Req req) {
            boolean pathKnown = false;
            for (Object[] r : routes) {
                Matcher m = ((Pattern) r[1]).matcher(req.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!r[0].equals(req.method)) continue;
                req.groups = new String[m.groupCount()];
                for (int i = 0; i < m.groupCount(); i++) req.groups[i] = m.group(i + 1);
                return ((Handler) r[2]).handle(req);
            }
            if (pathKnown) return Res.json(405, obj("code", 405, "message", "Method not allowed", "error", "Method not allowed"));
            return null;
        }
    }

    public static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static JsonArray arrayOf(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o.deepCopy());
        return a;
    }

    /**
     * Copies the fields of {@code patch} into {@code target}, except "id". A null value removes the
     * field. Lists named in {@code lists} are merged item by item (see {@link #mergeList}); every
     * other value replaces the old one.
     */
    static void merge(JsonObject target, JsonObject patch, Map<String, String> lists, IntSupplier ids) {
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            if (key.equals("id")) continue;
            if (value == null || value.isJsonNull()) {
                target.remove(key);
            } else if (lists.containsKey(key) && value.isJsonArray()) {
                mergeList(array(target, key), value.getAsJsonArray(), lists.get(key), ids);
            } else {
                target.add(key, value.deepCopy());
            }
        }
    }

    /**
     * Merges incoming items into a stored list. An item is matched by {@code matchKey} when it carries
     * one, else by "id"; a match takes the item's fields, keeping its id. An item with no match is
     * added with a new id when it carries the match key, and ignored otherwise. Stored items that are
     * not sent stay as they are.
     */
    static void mergeList(JsonArray stored, JsonArray incoming, String matchKey, IntSupplier ids) {
        for (JsonElement el : incoming) {
            if (!el.isJsonObject()) continue;
            JsonObject item = el.getAsJsonObject();
            JsonObject match = null;
            JsonElement key = item.get(matchKey);
            Integer id = integer(item, "id");
            for (JsonElement s : stored) {
                JsonObject so = s.getAsJsonObject();
                if (key != null && !key.isJsonNull()) {
                    if (key.equals(so.get(matchKey))) match = so;
                } else if (id != null && id.equals(integer(so, "id"))) {
                    match = so;
                }
                if (match != null) break;
            }
            if (match != null) {
                merge(match, item, Map.of(), ids);
            } else if (key != null && !key.isJsonNull()) {
                stored.add(withId(item.deepCopy(), ids.getAsInt()));
            }
        }
    }

    /** A copy of {@code o} with "id" set to {@code id} as its first field. */
    static JsonObject withId(JsonObject o, int id) {
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().equals("id")) out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    /** A 400 in the shape both apps read: "code" (Integrador's screens), "message" and "error". */
    static HttpError badRequest(String message) {
        return new HttpError(400, obj("code", 4000, "message", message, "error", message));
    }

    /** Gives every object in a newly created list a new id; the server owns the ids. */
    static void assignIds(JsonArray list, IntSupplier ids) {
        for (JsonElement el : list) {
            if (el.isJsonObject()) {
                JsonObject o = el.getAsJsonObject();
                JsonObject copy = withId(o, ids.getAsInt());
                for (String k : new ArrayList<>(o.keySet())) o.remove(k);
                copy.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            }
        }
    }

    static JsonPrimitive prim(String s) {
        return new JsonPrimitive(s);
    }
}
