// Stand-in for the app's backend behind api.php (not to be had here): an HTTP server on 127.0.0.1
// that keeps its users and tokens in memory and answers register, login and the token check.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer implements HttpHandler {

    public static final String PORTAL = "https://portal.example/en/feed";

    private final HttpServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The user as last sent by register or login, or null. */
    public synchronized JsonObject user(String username) {
        return users.get(username);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject in = new JsonParser().parse(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String name = in.has("username") ? in.get("username").getAsString() : null;
        JsonObject user = users.get(name);
        JsonObject out;
        switch (String.valueOf(exchange.getRequestURI().getQuery())) {
            case "t=register":
                if (name == null || user != null) {
                    out = refuse("El nombre de usuario ya existe");
                } else {
                    users.put(name, in);
                    out = grant(name);
                }
                break;
            case "t=login":
                JsonElement password = in.get("password");
                if (user == null || !user.get("password").equals(password)) {
                    out = refuse("Usuario o contraseña incorrectos");
                } else {
                    user.add("gcm_id", in.get("gcm_id"));
                    out = grant(name);
                }
                break;
            case "t=check_token":
                JsonElement token = in.get("api_token");
                if (token == null || !tokens.containsKey(token.getAsString())) {
                    out = refuse("La sesión ha caducado");
                } else {
                    out = new JsonObject();
                    out.addProperty("error", "false");
                    out.addProperty("redirectTo", PORTAL);
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonObject grant(String name) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, name);
        JsonObject out = new JsonObject();
        out.addProperty("error", "false");
        out.addProperty("token", token);
        out.addProperty("redirectTo", PORTAL);
        return out;
    }

    private static JsonObject refuse(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", "true");
        out.addProperty("message", message);
        return out;
    }
}
