// Stand-in for the Cashmatic cash machine's REST API that CashmaticTerminal logs in to:
// POST /api/user/login {"username":..,"password":..} -> 200 {"token":..} when the credentials match
// those the server was created with, else 401.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CashmaticServer {

    private final String username;
    private final String password;
    private HttpServer server;

    public CashmaticServer(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/user/login", exchange -> {
            int code = 401;
            JsonObject answer = new JsonObject();
            try {
                JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                if ("POST".equals(exchange.getRequestMethod())
                        && username.equals(body.get("username").getAsString()) && password.equals(body.get("password").getAsString())) {
                    code = 200;
                    answer.addProperty("token", UUID.randomUUID().toString());
                } else
                    answer.addProperty("error", "Invalid credentials");
            } catch (RuntimeException e) {
                code = 400;
                answer.addProperty("error", "Bad request");
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
