/*
 * Stand-in for the LeanCloud backend: a small HTTP server on loopback that answers only the REST
 * calls the SDK makes for the leaderboard jobs (sign-up, statistics update, leaderboard ranks), from
 * what it was sent, kept in memory.
 */
package cn.leancloud.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeanCloudServer {

    private static final Pattern RANKS = Pattern.compile("/1\\.1/leaderboard/leaderboards/user/([^/]+)/ranks");
    private static final Type MAP = new TypeToken<Map<String, Object>>() { }.getType();
    private static final Type LIST = new TypeToken<List<Map<String, Object>>>() { }.getType();

    private final Gson gson = new Gson();
    // objectId -> the user's fields
    private final Map<String, Map<String, Object>> users = new HashMap<>();
    // sessionToken -> objectId
    private final Map<String, String> sessions = new HashMap<>();
    // statisticName -> objectId -> value
    private final Map<String, Map<String, Double>> statistics = new HashMap<>();

    /** Listens on loopback at the given port until the returned server is stopped. */
    public static HttpServer start(int port) throws IOException {
        LeanCloudServer backend = new LeanCloudServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/1.1/", backend::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Matcher ranksPath = RANKS.matcher(path);
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            // Requests are served without checking the X-LC-Id and X-LC-Key or X-LC-Sign headers,
            // which the LeanCloud REST API requires on every call.
            if ("POST".equals(method) && "/1.1/users".equals(path)) {
                send(exchange, 201, signUp(gson.fromJson(body, MAP)));
            } else if ("POST".equals(method) && "/1.1/leaderboard/users/self/statistics".equals(path)) {
                String objectId = sessions.get(exchange.getRequestHeaders().getFirst("X-LC-Session"));
                if (objectId == null) {
                    send(exchange, 400, error(211, "Could not find user."));
                } else {
                    send(exchange, 200, updateStatistics(objectId, gson.fromJson(body, LIST)));
                }
            } else if ("GET".equals(method) && ranksPath.matches()) {
                send(exchange, 200, ranks(ranksPath.group(1), query(exchange.getRequestURI().getRawQuery())));
            } else {
                send(exchange, 404, error(404, "No such call: " + method + " " + path));
            }
        }
    }

    /**
     * A username already taken is accepted again here, where LeanCloud answers with error 202. The
     * answer also carries no createdAt, which LeanCloud's sign-up response includes.
     */
    private Map<String, Object> signUp(Map<String, Object> fields) {
        String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String sessionToken = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> user = new LinkedHashMap<>(fields);
        user.remove("password");
        user.put("objectId", objectId);
        users.put(objectId, user);
        sessions.put(sessionToken, objectId);
        Map<String, Object> answer = new LinkedHashMap<>(user);
        answer.put("sessionToken", sessionToken);
        return answer;
    }

    private Map<String, Object> updateStatistics(String objectId, List<Map<String, Object>> sent) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> statistic : sent) {
            String name = (String) statistic.get("statisticName");
            double value = ((Number) statistic.get("statisticValue")).doubleValue();
            // The higher value is always kept, whatever update strategy the leaderboard has;
            // LeanCloud leaderboards can also keep the last value or add the values up.
            Double kept = statistics.computeIfAbsent(name, key -> new HashMap<>()).merge(objectId, value, Math::max);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("statisticName", name);
            result.put("statisticValue", kept);
            result.put("version", 0);
            results.add(result);
        }
        return Collections.singletonMap("results", results);
    }

    private Map<String, Object> ranks(String statisticName, Map<String, String> query) {
        List<Map.Entry<String, Double>> entries =
                new ArrayList<>(statistics.getOrDefault(statisticName, Collections.emptyMap()).entrySet());
        entries.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        int max = Integer.parseInt(query.getOrDefault("maxResultsCount", "20"));
        List<String> selectKeys = new ArrayList<>();
        if (query.containsKey("selectKeys")) {
            Collections.addAll(selectKeys, query.get("selectKeys").split(","));
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (int rank = 0; rank < Math.min(max, entries.size()); rank++) {
            String objectId = entries.get(rank).getKey();
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("objectId", objectId);
            for (String key : selectKeys) {
                user.put(key, users.get(objectId).get(key));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("rank", rank);
            result.put("statisticValue", entries.get(rank).getValue());
            result.put("user", user);
            results.add(result);
        }
        return Collections.singletonMap("results", results);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("error", message);
        return error;
    }

    private void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
