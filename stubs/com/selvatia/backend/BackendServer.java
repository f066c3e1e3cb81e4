// Replacement of the SDK's backend (/api/v1/...), kept in memory, for local runs and tests.
package com.selvatia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final String PREFIX = "/api/v1/";

    // Refusal codes
    public static final int BAD_REQUEST = 10400;     // body is not {"data":{...}}
    public static final int MISSING_FIELD = 10001;   // a required field is missing or empty
    public static final int BAD_SESSION = 10403;     // session not issued, or not for this user_id
    public static final int BAD_RECEIPT = 20400;     // receipt_data can't be read
    public static final int ALREADY_PAID = 20401;
    public static final int WRONG_PRODUCT = 20402;   // receipt productId differs from the order's
    public static final int UNKNOWN_ORDER = 20404;

    private final Gson gson = new Gson();
    private final Map<String, String> settings;
    private HttpServer server;
    private ExecutorService executor;

    // State, guarded by "this"
    private final Map<String, String> userIds = new HashMap<>();       // project_id + "/" + user_id -> user_data_id
    private final Map<String, String[]> sessions = new HashMap<>();    // session -> {user_id, user_data_id}
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private final List<Map<String, Object>> documents = new ArrayList<>();
    private Map<String, Object> lastInit;
    private long nextUser = 100000;
    private long nextOrder = 1;

    public BackendServer(Map<String, String> settings) {
        // kept as given, so its owner may change a setting while the server runs
        this.settings = settings;
    }

    public BackendServer start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // Uploaded documents, each {index, doc_type, source}
    public synchronized List<Map<String, Object>> getDocuments() {
        return new ArrayList<>(documents);
    }

    // Stored order (the submitted fields plus order_ser, user_data_id and paid), or null
    public synchronized Map<String, Object> getOrder(String orderSer) {
        Map<String, Object> order = orders.get(orderSer);
        return order == null ? null : new LinkedHashMap<>(order);
    }

    // The "data" of the last game/init request, or null
    public synchronized Map<String, Object> getLastInit() {
        return lastInit;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        if (!Arrays.asList("game/init", "user/login", "order/submit", "order/pay_verify", "order/price",
                "manager/db/client_upload_data").contains(name)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        Map<String, Object> answer;
        Map<String, Object> data = readData(exchange.getRequestBody());
        if (data == null) {
            answer = refuse(BAD_REQUEST, "body must be {\"data\":{...}}");
        } else {
            synchronized (this) {
                answer = handle(name, data);
            }
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readData(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        try {
            Map<String, Object> body = gson.fromJson(buf.toString("UTF-8"), Map.class);
            Object data = body == null ? null : body.get("data");
            return data instanceof Map ? (Map<String, Object>) data : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Map<String, Object> handle(String name, Map<String, Object> data) {
        if (name.equals("game/init")) {
            String missing = missing(data, "project_id", "app_id");
            if (missing != null) return refuse(MISSING_FIELD, "missing " + missing);
            lastInit = new LinkedHashMap<>(data);
            // Unset settings keep InitBean's defaults
            return ok("init success", map("pay_style", Integer.parseInt(setting("pay_style", "0")),
                    "lv_limit", setting("lv_limit", ""), "is_log", Boolean.parseBoolean(setting("is_log", "true")),
                    "request_country", setting("request_country", ""), "payview", setting("payview", ""),
                    "return_url", setting("return_url", "")));
        }
        if (name.equals("user/login")) {
            String missing = missing(data, "IDToken", "user_id", "project_id", "app_id");
            if (missing != null) return refuse(MISSING_FIELD, "missing " + missing);
            String userId = str(data, "user_id");
            String key = str(data, "project_id") + "/" + userId;
            String userDataId = userIds.get(key);
            if (userDataId == null) {
                userDataId = String.valueOf(++nextUser);
                userIds.put(key, userDataId);
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, new String[]{userId, userDataId});
            return ok("login success", map("session", session, "user_data_id", userDataId));
        }
        if (name.equals("manager/db/client_upload_data")) {
            documents.add(map("index", data.get("index"), "doc_type", data.get("doc_type"),
                    "source", data.get("source")));
            return ok("upload success", null);
        }
        // The order endpoints need an issued session; the app sends user_data_id as user_id
        String[] owner = sessions.get(str(data, "session"));
        String userId = str(data, "user_id");
        if (owner == null || !(userId.equals(owner[0]) || userId.equals(owner[1]))) {
            return refuse(BAD_SESSION, "session not valid for this user_id");
        }
        if (name.equals("order/submit")) {
            Map<String, Object> order = new LinkedHashMap<>(data);
            String orderSer = "ORD" + (System.currentTimeMillis() / 1000) + String.format("%06d", nextOrder++);
            order.put("order_ser", orderSer);
            order.put("user_data_id", owner[1]);
            order.put("paid", false);
            orders.put(orderSer, order);
            return ok("order created", map("order_ser", orderSer));
        }
        Map<String, Object> order = orders.get(str(data, "order_id"));
        if (order == null) return refuse(UNKNOWN_ORDER, "unknown order_id");
        if (name.equals("order/price")) {
            return ok("success", map("product_price", order.get("product_price")));
        }
        // order/pay_verify
        if (Boolean.TRUE.equals(order.get("paid"))) return refuse(ALREADY_PAID, "order already paid");
        String productId;
        try {
            JsonObject receipt = JsonParser.parseString(str(data, "receipt_data")).getAsJsonObject();
            JsonObject purchase = JsonParser.parseString(receipt.get("mOriginalJson").getAsString()).getAsJsonObject();
            productId = purchase.get("productId").getAsString();
        } catch (RuntimeException e) {
            return refuse(BAD_RECEIPT, "receipt_data not readable");
        }
        if (!productId.equals(str(order, "product_id"))) {
            return refuse(WRONG_PRODUCT, "receipt productId does not match the order");
        }
        order.put("paid", true);
        order.put("receipt_data", data.get("receipt_data"));
        return ok("verify success", map("order_id", order.get("order_ser"), "product_id", order.get("product_id")));
    }

    private String setting(String key, String def) {
        String value = settings.get(key);
        return value == null ? def : value;
    }

    // Text of a field, "" when absent
    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    // First of the keys that is absent or empty, or null
    private static String missing(Map<String, Object> data, String... keys) {
        for (String key : keys) {
            if (str(data, key).isEmpty()) return key;
        }
        return null;
    }

    // Map of key, value pairs, in order
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return map("code", 0, "msg", msg, "data", data);
    }

    private static Map<String, Object> refuse(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    // Args: host port key=value...
    public static void main(String[] args) throws IOException {
        Map<String, String> settings = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) settings.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        BackendServer server = new BackendServer(settings).start(args[0], Integer.parseInt(args[1]));
        System.out.println("http://" + args[0] + ":" + server.getPort() + PREFIX);
    }
}
