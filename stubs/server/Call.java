// Stand-in for the app's servers: one request to the stand-in and the helpers its handlers share (see StandIn).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A request: its host and path as the app named them, its parameters (query, form, JSON or multipart body), and
 * the answer. Data files (JSON) are read from the store folder if a handler saved one there, else from the data
 * folder; in them "${files}" stands for this host's file address on the stand-in and "${server}" for the
 * stand-in's.
 */
public final class Call {
    private static final Gson GSON = new Gson();
    private final StandIn server;
    private final HttpExchange exchange;
    private final String host;
    private final String path;
    private final byte[] body;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject json;
    private boolean answered;

    Call(StandIn server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        String full = exchange.getRequestURI().getRawPath();
        int slash = full.indexOf('/', 1);
        host = slash < 0 ? full.substring(1) : full.substring(1, slash);
        path = slash < 0 ? "/" : full.substring(slash);
        body = exchange.getRequestBody().readAllBytes();
        form(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type") == null ? "" : header("Content-Type").toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(text);
        } else if (type.startsWith("multipart/")) {
            multipart(header("Content-Type").substring(type.indexOf("boundary=") + "boundary=".length()));
        } else if (text.trim().startsWith("{")) {
            try {
                json = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    params.putIfAbsent(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }

    public String host() {
        return host;
    }

    /** The path on the host, starting with "/". */
    public String path() {
        return path;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    /** The JSON object the body holds, or null. */
    public JsonObject json() {
        return json;
    }

    /** A parameter from the query, the form, the multipart fields or the JSON body's top level; null if none. */
    public String param(String name) {
        return params.get(name);
    }

    public int param(String name, int otherwise) {
        String value = params.get(name);
        try {
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The bytes of an uploaded multipart file, or null. */
    public byte[] upload(String name) {
        return files.get(name);
    }

    /** A JSON file of this host: the store's copy if saved, else the data folder's; null if neither. */
    public JsonElement load(String name) throws IOException {
        File file = new File(server.store(host), name);
        if (!file.isFile()) {
            file = new File(new File(server.data, host), name);
        }
        if (!file.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("${files}", fileUrl("").replaceAll("/$", ""))
                .replace("${server}", "http://" + server.address());
        return JsonParser.parseString(text);
    }

    /** A JSON file of this host as load reads it, or empty (a new JsonObject or JsonArray) where there is none yet. */
    public JsonElement load(String name, JsonElement empty) throws IOException {
        JsonElement kept = load(name);
        return kept == null ? empty : kept;
    }

    /** Keeps a JSON file in this host's store folder. */
    public void save(String name, JsonElement value) throws IOException {
        write(name, GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps a file in this host's store folder; it is served under fileUrl(name). */
    public void write(String name, byte[] bytes) throws IOException {
        File file = new File(server.store(host), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** The stand-in's address of a file of this host (data/HOST/files/PATH or the same path in the store). */
    public String fileUrl(String path) {
        return "http://" + server.address() + "/" + host + "/files/" + path;
    }

    /** The items of one page (index from 0), at most size items. */
    public static JsonArray page(JsonArray items, int index, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, index) * size; i < items.size() && page.size() < size; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** The items whose field holds the value (as text); all of them when the value is null or empty. */
    public static JsonArray where(JsonArray items, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (value == null || value.isEmpty() || (v != null && !v.isJsonNull() && value.equals(v.getAsString()))) {
                found.add(item);
            }
        }
        return found;
    }

    /** The items whose field contains the keyword. */
    public static JsonArray search(JsonArray items, String field, String keyword) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (keyword != null && v != null && !v.isJsonNull() && v.getAsString().contains(keyword)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The usual frame: {"code":code,"message":message,"data":data}. */
    public void result(int code, String message, Object data) throws IOException {
        JsonObject frame = new JsonObject();
        frame.addProperty("code", code);
        frame.addProperty("message", message);
        frame.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        reply(200, frame);
    }

    /** Answers the value as JSON (none for null). */
    public void reply(int status, Object value) throws IOException {
        if (answered) {
            return;
        }
        byte[] bytes = value == null ? new byte[0] : GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        send(status, "application/json; charset=utf-8", bytes);
    }

    /** Answers JSON text as it is. */
    public void replyText(int status, String json) throws IOException {
        if (!answered) {
            send(status, "application/json; charset=utf-8", json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Serves a file of this host: from the store folder, else data/HOST/files/PATH. */
    public void file(String path) throws IOException {
        File file = new File(server.store(host), path);
        if (!file.isFile()) {
            file = new File(new File(new File(server.data, host), "files"), path);
        }
        if (path.contains("..") || !file.isFile()) {
            reply(404, null);
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private void send(int status, String type, byte[] bytes) throws IOException {
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void multipart(String boundary) {
        // Parts are read as ISO-8859-1 text so that file bytes keep their values.
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : latin.split("--" + boundary.replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (end < 0 || nameAt < 0 || nameAt > end) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, end).contains("filename=")) {
                files.put(name, bytes);
            } else {
                params.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
