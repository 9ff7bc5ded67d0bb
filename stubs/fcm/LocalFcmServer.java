// Stand-in for FCM's legacy send endpoint (https://fcm.googleapis.com/fcm/send): a local HTTP server that records what it gets.
package fcm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class LocalFcmServer {
    private final Gson gson = new Gson();
    private final List<JsonObject> received = new ArrayList<>();
    private final HttpServer server;

    private LocalFcmServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static LocalFcmServer start() {
        try {
            return new LocalFcmServer();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the local FCM server", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<JsonObject> received() {
        synchronized (received) {
            return List.copyOf(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // No Authorization header is checked, where FCM answers 401 to a request without a
            // valid server key.
            if (!exchange.getRequestURI().getPath().equals("/fcm/send")) {
                reply(exchange, 404, "text/plain", "Not found");
            } else {
                JsonObject body = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (body == null) {
                    reply(exchange, 400, "text/plain", "The request body is not a JSON object");
                    return;
                }
                synchronized (received) {
                    received.add(body);
                }
                reply(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer(body)));
            }
        }
    }

    private JsonObject parse(String text) {
        try {
            JsonElement e = gson.fromJson(text, JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static JsonObject answer(JsonObject body) {
        JsonElement to = body.get("to");
        String target = to != null && to.isJsonPrimitive() ? to.getAsString() : "";
        JsonObject out = new JsonObject();
        if (target.startsWith("/topics/")) {
            out.addProperty("message_id", ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
            return out;
        }
        // Any non-blank token counts as delivered, and only "to" is read, so a registration_ids
        // list gets one InvalidRegistration result instead of one result per token as FCM gives.
        boolean ok = !target.isBlank();
        JsonObject result = new JsonObject();
        if (ok) result.addProperty("message_id", "0:" + System.currentTimeMillis());
        else result.addProperty("error", "InvalidRegistration");
        JsonArray results = new JsonArray();
        results.add(result);
        out.addProperty("multicast_id", ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
        out.addProperty("success", ok ? 1 : 0);
        out.addProperty("failure", ok ? 0 : 1);
        out.addProperty("canonical_ids", 0);
        out.add("results", results);
        return out;
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
