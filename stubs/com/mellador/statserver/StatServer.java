package com.mellador.statserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the stat server, which can't be had here: an in-process HTTP server on 127.0.0.1 at
 * a free port, with the paths the SDK's tasks use. /stat/uuid issues a new uuid per request,
 * /stat/sync acknowledges a sync, /stat/events keeps the events it receives. Answers use the
 * {"code":..,"msg":..,"data":..} envelope; a sync or upload without a uuid gets code 1.
 */
public class StatServer {
    private final HttpServer server;
    private final List<JsonObject> events = new ArrayList<JsonObject>();

    public StatServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/stat/uuid", exchange -> {
            JsonObject data = new JsonObject();
            data.addProperty("uuid", UUID.randomUUID().toString());
            answer(exchange, 0, "ok", data);
        });
        server.createContext("/stat/sync", exchange -> {
            Map<String, String> form = readForm(exchange);
            if (isEmpty(form.get("uuid"))) {
                answer(exchange, 1, "no uuid", null);
                return;
            }
            answer(exchange, 0, "synced", new JsonObject());
        });
        server.createContext("/stat/events", exchange -> {
            Map<String, String> form = readForm(exchange);
            if (isEmpty(form.get("uuid"))) {
                answer(exchange, 1, "no uuid", null);
                return;
            }
            JsonArray batch = JsonParser.parseString(form.get("events")).getAsJsonArray();
            synchronized (events) {
                for (JsonElement event : batch) {
                    events.add(event.getAsJsonObject());
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", batch.size());
            answer(exchange, 0, "received", data);
        });
        server.start();
    }

    /** The host to give OkHttp.setHost, e.g. http://127.0.0.1:40123 */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A copy of every event received so far, in arrival order. */
    public List<JsonObject> getEvents() {
        synchronized (events) {
            return new ArrayList<JsonObject>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String msg, JsonElement data)
            throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data);
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
