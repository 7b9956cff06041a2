/*
 * Stand-in for the app's template server (not to be had here): a small working replacement on the
 * JDK's own HTTP server. It serves the seed data folder stubs/server/data (catalogs.json, the card
 * JSON files in cards/, the images in images/, more-apps.json): guest login with session tokens,
 * the paged sample list, a card's JSON, the categories, the ids deleted since the app's last sync,
 * the more-apps list and the images. Every API call is a JSON POST to /api/..., answered as
 * {"code":200,"message":"OK","cause":"","data":{...}}; a missing, unknown or expired token gets 400.
 * Start it with: java stubs/server/src/templateserver/TemplateServer.java [port]
 * (port default: the system property businesscard.server.port, else 8080). Tests call start(0).
 */
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class TemplateServer implements HttpHandler {
    /** How long a guest session token is accepted. */
    private static final long TOKEN_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;

    private final File dataDir;
    /** Issued session tokens and when they expire. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    private TemplateServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("businesscard.server.port", 8080);
        System.out.println("Template server at " + start(port));
    }

    /**
     * Starts a server on the given port of this machine (0: a free one) serving the seed data
     * folder, and returns its base URL, http://localhost:PORT/.
     */
    public static String start(int port) throws IOException {
        File dataDir = new File("stubs/server/data");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new TemplateServer(dataDir));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "template-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(exchange, path.substring("/images/".length()));
                return;
            }
            Map<String, Object> request = readBody(exchange);
            String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("/api/guest-login")) {
                String token = "g-" + UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
                Map<String, Object> session = new LinkedHashMap<>();
                session.put("session_token", token);
                Map<String, Object> body = envelope(200, "OK");
                body.put("response", session);
                sendJson(exchange, 200, body);
                return;
            }
            if (!path.startsWith("/api/")) {
                sendJson(exchange, 404, envelope(404, "Not found"));
                return;
            }
            if (!hasValidToken(exchange)) {
                sendJson(exchange, 400, envelope(400, "Invalid session. Please log in again."));
                return;
            }
            Map<String, Object> data;
            switch (path) {
                case "/api/samples":
                    data = samples(request, baseUrl);
                    break;
                case "/api/sample-json":
                    Map<String, Object> card = readCard(intOf(request.get("json_id"), -1));
                    if (card == null) {
                        sendJson(exchange, 404, envelope(404, "No card with this id."));
                        return;
                    }
                    Map<String, Object> body = envelope(200, "OK");
                    body.put("data", card);
                    sendJson(exchange, 200, body);
                    return;
                case "/api/categories":
                    data = categories(request);
                    break;
                case "/api/deleted-jsons":
                    data = deletedJsons(request);
                    break;
                case "/api/deleted-catalogs":
                    data = deletedCatalogs(request);
                    break;
                case "/api/advertise-apps":
                    data = advertiseApps(baseUrl);
                    break;
                default:
                    sendJson(exchange, 404, envelope(404, "Not found"));
                    return;
            }
            Map<String, Object> body = envelope(200, "OK");
            body.put("data", data);
            sendJson(exchange, 200, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, envelope(500, String.valueOf(e.getMessage())));
        }
    }

    private boolean hasValidToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        String token = header.substring("Bearer ".length()).trim();
        Long expiry = tokens.get(token);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            tokens.remove(token);
            expiry = null;
        }
        return expiry != null;
    }

    /** The cards of one catalog (0: the featured cards of all), changed after lastSyncTime, one page. */
    private Map<String, Object> samples(Map<String, Object> request, String baseUrl) throws IOException {
        int catalogId = intOf(request.get("catalog_id"), 0);
        int page = Math.max(1, intOf(request.get("page"), 1));
        int itemCount = Math.max(1, intOf(request.get("item_count"), 20));
        String lastSyncTime = sinceOf(request.get("last_sync_time"));
        String newestTime = lastSyncTime;
        List<Map<String, Object>> items = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        for (Map<String, Object> catalog : catalogs(request)) {
            if (catalogId != 0 && intOf(catalog.get("catalog_id"), 0) != catalogId) {
                continue;
            }
            for (Object ref : (List<?>) catalog.get("cards")) {
                Map<?, ?> cardRef = (Map<?, ?>) ref;
                int jsonId = intOf(cardRef.get("json_id"), 0);
                String updatedTime = (String) cardRef.get("updated_time");
                Map<String, Object> card = readCard(jsonId);
                if (card == null || seen.contains(jsonId) || updatedTime.compareTo(lastSyncTime) <= 0
                        || (catalogId == 0 && intOf(card.get("is_featured"), 0) != 1)) {
                    continue;
                }
                seen.add(jsonId);
                card.put("sample_img", baseUrl + "images/" + card.get("sample_img"));
                card.put("catalog_id", catalog.get("catalog_id"));
                card.put("catalog_name", catalog.get("name"));
                card.put("updated_time", updatedTime);
                items.add(card);
                if (updatedTime.compareTo(newestTime) > 0) {
                    newestTime = updatedTime;
                }
            }
        }
        Collections.sort(items, Comparator.comparingInt(item -> intOf(item.get("json_id"), 0)));
        int from = Math.min(items.size(), (page - 1) * itemCount);
        int to = Math.min(items.size(), from + itemCount);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_next_page", to < items.size());
        data.put("last_sync_time", newestTime);
        data.put("sample_list", new ArrayList<>(items.subList(from, to)));
        return data;
    }

    /** The catalogs changed after lastSyncTime. */
    private Map<String, Object> categories(Map<String, Object> request) throws IOException {
        String lastSyncTime = sinceOf(request.get("last_sync_time"));
        String newestTime = lastSyncTime;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> catalog : catalogs(request)) {
            String updatedTime = (String) catalog.get("updated_time");
            if (updatedTime.compareTo(lastSyncTime) > 0) {
                Map<String, Object> category = new LinkedHashMap<>();
                category.put("catalog_id", catalog.get("catalog_id"));
                category.put("name", catalog.get("name"));
                category.put("is_featured", catalog.get("is_featured"));
                list.add(category);
                if (updatedTime.compareTo(newestTime) > 0) {
                    newestTime = updatedTime;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("category_list", list);
        data.put("last_sync_time", newestTime);
        return data;
    }

    /** Of the json ids the app holds, those no catalog holds any more. */
    private Map<String, Object> deletedJsons(Map<String, Object> request) throws IOException {
        List<Integer> known = new ArrayList<>();
        for (Map<String, Object> catalog : catalogs(request)) {
            for (Object ref : (List<?>) catalog.get("cards")) {
                int jsonId = intOf(((Map<?, ?>) ref).get("json_id"), 0);
                if (readCard(jsonId) != null) {
                    known.add(jsonId);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("delete_json_id_list", missing(request.get("json_id_list"), known));
        return data;
    }

    /** Of the catalog ids the app holds, those the server no longer has. */
    private Map<String, Object> deletedCatalogs(Map<String, Object> request) throws IOException {
        List<Integer> known = new ArrayList<>();
        for (Map<String, Object> catalog : catalogs(request)) {
            known.add(intOf(catalog.get("catalog_id"), 0));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("delete_catalog_id_list", missing(request.get("catalog_id_list"), known));
        return data;
    }

    private Map<String, Object> advertiseApps(String baseUrl) throws IOException {
        List<Object> apps = (List<Object>) Json.parse(read("more-apps.json"));
        for (Object app : apps) {
            Map<String, Object> map = (Map<String, Object>) app;
            map.put("logo_url", baseUrl + "images/" + map.get("logo_url"));
            map.put("banner_url", baseUrl + "images/" + map.get("banner_url"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("app_list", apps);
        return data;
    }

    /** The catalogs of the request's sub-category (all when it names none). */
    private List<Map<String, Object>> catalogs(Map<String, Object> request) throws IOException {
        int subCategoryId = intOf(request.get("sub_category_id"), -1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object catalog : (List<?>) Json.parse(read("catalogs.json"))) {
            Map<String, Object> map = (Map<String, Object>) catalog;
            if (subCategoryId == -1 || intOf(map.get("sub_category_id"), 0) == subCategoryId) {
                list.add(map);
            }
        }
        return list;
    }

    private Map<String, Object> readCard(int jsonId) throws IOException {
        File file = new File(dataDir, "cards/" + jsonId + ".json");
        return file.isFile() ? (Map<String, Object>) Json.parse(read("cards/" + jsonId + ".json")) : null;
    }

    private static List<Integer> missing(Object ids, List<Integer> known) {
        List<Integer> missing = new ArrayList<>();
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                if (!known.contains(intOf(id, 0))) {
                    missing.add(intOf(id, 0));
                }
            }
        }
        return missing;
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        File imagesDir = new File(dataDir, "images").getCanonicalFile();
        File file = new File(imagesDir, name).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(imagesDir.getPath() + File.separator)) {
            sendJson(exchange, 404, envelope(404, "Not found"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String body = out.toString("UTF-8").trim();
        Object json = body.isEmpty() ? null : Json.parse(body);
        return json instanceof Map ? (Map<String, Object>) json : new LinkedHashMap<String, Object>();
    }

    private static Map<String, Object> envelope(int code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("cause", "");
        return body;
    }

    private static void sendJson(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        send(exchange, status, Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static int intOf(Object value, int fallback) {
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /** A sync time from the app; "0" (or none) means from the start. */
    private static String sinceOf(Object value) {
        return value instanceof String && !((String) value).isEmpty() ? (String) value : "0";
    }

    /** Just enough JSON: objects, arrays, strings, numbers, true, false and null. */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.at != text.length()) {
                throw new IllegalArgumentException("Trailing text at " + json.at);
            }
            return value;
        }

        private Object value() {
            skipSpace();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                skipSpace();
                if (text.charAt(at) == '}') {
                    at++;
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (text.charAt(at++) == ',');
                check(text.charAt(at - 1) == '}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                skipSpace();
                if (text.charAt(at) == ']') {
                    at++;
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (text.charAt(at++) == ',');
                check(text.charAt(at - 1) == ']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            check(!number.isEmpty());
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = text.charAt(at++)) != '"') {
                if (c == '\\') {
                    c = text.charAt(at++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private void expect(char c) {
            check(text.charAt(at++) == c);
        }

        private void check(boolean ok) {
            if (!ok) {
                throw new IllegalArgumentException("Bad JSON at " + at);
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value instanceof Map) {
                sb.append('{');
                String separator = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(separator);
                    write(String.valueOf(entry.getKey()), sb);
                    sb.append(':');
                    write(entry.getValue(), sb);
                    separator = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String separator = "";
                for (Object item : (List<?>) value) {
                    sb.append(separator);
                    write(item, sb);
                    separator = ",";
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else {
                sb.append(value);
            }
        }
    }
}
