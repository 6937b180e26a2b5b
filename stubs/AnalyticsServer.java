/*
 * Stand-in for the analytics server that Sender talks to, which cannot be had here: it serves the
 * account's config from a JSON file and appends posted events to a JSON-lines file, on 127.0.0.1
 * only. Not the real service. Run it with org.json on the classpath (the README's command does).
 *
 * Usage: AnalyticsServer PORT ACCOUNT DATASET CONFIG.json EVENTS.jsonl
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String account = args[1];
        String dataset = args[2];
        Path config = Path.of(args[3]);
        Path events = Path.of(args[4]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, account, dataset, config, events);
            } catch (Exception ex) {
                send(exchange, 500, "text/plain", ex.toString());
            }
        });
        server.start();
        System.out.println("Analytics stand-in on http://127.0.0.1:" + port + "/ for account " + account
                + ", dataset " + dataset);
    }

    private static void handle(HttpExchange exchange, String account, String dataset, Path config, Path events)
            throws Exception {
        List<String> path = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getPath().split("/")));
        path.removeIf(String::isEmpty);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        String method = exchange.getRequestMethod();
        boolean configRequest = "GET".equals(method) && path.size() >= 4
                && path.get(0).equals("api") && path.get(1).equals("dataset") && path.get(3).equals("appConfig");
        boolean eventsRequest = "POST".equals(method) && path.size() == 3
                && path.get(0).equals("mr") && path.get(1).equals("dataset");
        if (!configRequest && !eventsRequest) {
            send(exchange, 404, "text/plain", "No endpoint for " + method + " " + exchange.getRequestURI().getPath());
        } else if (!account.equals(query.get("_ak"))) {
            send(exchange, 403, "text/plain", "Unknown account key");
        } else if (!dataset.equals(path.get(2))) {
            send(exchange, 404, "text/plain", "Unknown dataset " + path.get(2));
        } else if (configRequest) {
            sendConfig(exchange, config, path.subList(4, path.size()));
        } else {
            receiveEvents(exchange, events, query);
        }
    }

    private static void sendConfig(HttpExchange exchange, Path config, List<String> segments) throws Exception {
        String ifSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        // HTTP dates hold whole seconds
        long modified = Files.getLastModifiedTime(config).toMillis() / 1000 * 1000;
        if (ifSince != null
                && ZonedDateTime.parse(ifSince, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= modified) {
            send(exchange, 204, null, "");
            return;
        }
        JSONObject selected = new JSONObject(Files.readString(config));
        for (String segment : segments) {
            selected = selected.optJSONObject(segment);
            if (selected == null) {
                send(exchange, 404, "text/plain", "No config at " + String.join("/", segments));
                return;
            }
        }
        send(exchange, 200, "application/json", selected.toString());
    }

    private static void receiveEvents(HttpExchange exchange, Path events, Map<String, String> query)
            throws Exception {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        List<String> lines = new ArrayList<>();
        try {
            JSONArray batch = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < batch.length(); i++) {
                JSONObject event = batch.getJSONObject(i);
                event.put("clientSendTimestamp", query.get("clientSendTimestamp"));
                event.put("clientTimeZone", query.get("clientTimeZone"));
                lines.add(event.toString());
            }
        } catch (JSONException ex) {
            send(exchange, 400, "text/plain", ex.getMessage());
            return;
        }
        JSONArray lineNumbers = new JSONArray();
        synchronized (AnalyticsServer.class) {
            long first = Files.exists(events) ? Files.readAllLines(events).size() + 1 : 1;
            Files.write(events, lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            for (int i = 0; i < lines.size(); i++) {
                lineNumbers.put(first + i);
            }
        }
        send(exchange, 200, "application/json", lineNumbers.toString());
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
