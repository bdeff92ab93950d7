package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, https://backend.example/server/..., which can't be had here: an
 * HTTPS server on 127.0.0.1:443. Its key store is the JVM's trust store (javax.net.ssl.trustStore),
 * and the JVM's hosts file maps backend.example to this machine. It answers:
 * new/init.php?phone=P&code=C with OK after "calling" P with code C (logged: the call is a
 * telephony device's), register.php with 200 for a named user whose phone was called, game.php
 * with games.json, and the games' pages and image that the list points at.
 */
public class Backend {
    private static final Path FILES = Path.of("stubs", "backend");
    private final Map<String, String> calls = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private HttpsServer server;

    public void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // Under Robolectric, Conscrypt is the first provider and a client of it fails with SunJSSE.
        SSLContext ssl = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/server/new/init.php", exchange -> {
            Map<String, String> query = query(exchange);
            String phone = query.getOrDefault("phone", ""), code = query.getOrDefault("code", "");
            boolean ok = phone.matches("\\d{10,15}") && code.matches("\\d{4}");
            if (ok) {
                calls.put(phone, code);
                System.out.println("Backend: calling +" + phone + " from a number ending in " + code);
            }
            send(exchange, 200, ok ? "OK" : "ERROR", "text/plain");
        });
        server.createContext("/server/register.php", exchange -> {
            Map<String, String> query = query(exchange);
            boolean ok = !query.getOrDefault("name", "").isEmpty() && calls.containsKey(query.getOrDefault("phone", ""));
            if (ok) users.put(query.get("phone"), query);
            send(exchange, ok ? 200 : 403, ok ? "OK" : "ERROR", "text/plain");
        });
        server.createContext("/server/game.php", exchange ->
                send(exchange, 200, Files.readString(FILES.resolve("games.json")), "application/json"));
        server.createContext("/server/games/", exchange -> send(exchange, 200,
                "<html><body>" + exchange.getRequestURI().getPath() + "</body></html>", "text/html"));
        server.createContext("/server/game.png", exchange ->
                send(exchange, 200, Files.readAllBytes(FILES.resolve("game.png")), "image/png"));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
