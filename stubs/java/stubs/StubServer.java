/*
 * Stand-in for the app's servers, which can't be had here: the API (api.tracking.example), the
 * OpenID token server (auth.identity.example) and the Google auth function (auth-function.example),
 * served over HTTPS on 127.0.0.1:443 by a JVM of its own (Robolectric's crypto provider, which is
 * global in its JVM, breaks the JDK's TLS server). Runs point those names at this machine with the
 * settings in pom.xml (stubs/hosts and the trust store that this class writes); the app's URLs stay
 * as they are. Its accounts, locks and authorized Google tokens are in stubs/server-data.json; the
 * logs that it is sent are kept in target/stub-server-logs.txt, a batch a line.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String PASSWORD = "changeit";
    private static final Pattern UNLOCKABLE = Pattern.compile("/api/v2/devices/([^/]+)/unlockable");
    private static final Pattern LOGS = Pattern.compile("/api/v1/devices/([^/]+/smartlock-logs|event)");

    public static final Path KEPT_LOGS = Path.of("target/stub-server-logs.txt");
    private static final Map<String, String> userOfToken = new ConcurrentHashMap<>();
    private static Data data;
    private static Process process;

    static final class Account {
        String username;
        String password;
        List<String> locks;
    }

    static final class Lock {
        String id;
        int passcode;
        double lat;
        double lng;
        double radius;
    }

    static final class Data {
        List<Account> accounts;
        List<Lock> locks;
        List<String> googleTokens;
    }

    public static void main(String[] args) throws Exception {
        data = new Gson().fromJson(Files.readString(Path.of("stubs/server-data.json")), Data.class);
        Path keys = Path.of("target/stub-server.p12");
        if (!Files.exists(keys)) writeCertificate(keys);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys.toFile())) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(store, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StubServer::handle);
        server.start();
    }

    /** Starts the server unless it is up already; it ends with this JVM. */
    static synchronized void launch() throws Exception {
        if (listening()) return;
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), StubServer.class.getName())
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !listening() && process.isAlive(); i++) Thread.sleep(100);
        if (!listening()) throw new IllegalStateException("stub server did not start");
    }

    /** Takes the server away, as when the network is down; the next run starts it again. */
    public static synchronized void stop() throws InterruptedException {
        if (process == null) return;
        process.destroy();
        process.waitFor();
        process = null;
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A self-signed certificate for the names in stubs/hosts, and a trust store holding it. */
    private static void writeCertificate(Path keys) throws Exception {
        List<String> names = new ArrayList<>(Arrays.asList(Files.readString(Path.of("stubs/hosts")).trim().split("\\s+")));
        names.remove(0);
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Files.createDirectories(keys.getParent());
        keytool(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + names.get(0), "-ext", "SAN=dns:" + String.join(",dns:", names),
                "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool(keytool, "-exportcert", "-alias", "stub", "-keystore", keys.toString(), "-storepass", PASSWORD,
                "-file", "target/stub-server.cer");
        keytool(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", "target/stub-server.cer",
                "-keystore", "target/stub-trust.p12", "-storetype", "PKCS12", "-storepass", PASSWORD);
    }

    private static void keytool(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("keytool failed: " + String.join(" ", command));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String user = authorization != null && authorization.startsWith("Bearer ")
                ? userOfToken.get(authorization.substring("Bearer ".length())) : null;
        Matcher unlockable = UNLOCKABLE.matcher(path);
        if (path.equals("/auth/realms/app/protocol/openid-connect/token")) {
            token(exchange, parse(body));
        } else if (path.equals("/login")) {
            boolean authorized = data.googleTokens.contains(authorization);
            reply(exchange, authorized ? 200 : 403, authorized ? "\"authorized\"" : "{}");
        } else if (user == null) {
            // The 401 reply here carries no WWW-Authenticate header, which HTTP requires on every
            // 401.
            reply(exchange, 401, "{\"error\":\"unauthorized\"}");
        } else if (unlockable.matches()) {
            unlockable(exchange, user, unlockable.group(1), parse(exchange.getRequestURI().getRawQuery()));
        } else if (LOGS.matcher(path).matches()) {
            Files.writeString(KEPT_LOGS, body.replace("\n", " ") + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply(exchange, 200, "{}");
        } else {
            reply(exchange, 404, "{}");
        }
    }

    private static void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (!"password".equals(form.get("grant_type"))) {
            reply(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        Account account = account(form.get("username"));
        if (account == null || !account.password.equals(form.get("password"))) {
            // Wrong credentials get a 401 here, whereas an OAuth 2.0 token endpoint answers
            // invalid_grant with a 400.
            reply(exchange, 401, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        userOfToken.put(token, account.username);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "Bearer");
        reply(exchange, 200, reply.toString());
    }

    /** The lock's passcode; unlockable when the user may open it and the position lies within its radius. */
    private static void unlockable(HttpExchange exchange, String user, String lockId, Map<String, String> query)
            throws IOException {
        JsonArray results = new JsonArray();
        for (Lock lock : data.locks) {
            if (!lock.id.equals(lockId)) continue;
            Double lat = number(query.get("lat"));
            Double lng = number(query.get("long"));
            boolean near = lat != null && lng != null && metres(lat, lng, lock.lat, lock.lng) <= lock.radius;
            JsonObject result = new JsonObject();
            result.addProperty("unlockable", near && account(user).locks.contains(lock.id));
            result.addProperty("passcode", lock.passcode);
            results.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        reply(exchange, 200, reply.toString());
    }

    private static Account account(String username) {
        for (Account account : data.accounts) {
            if (account.username.equals(username)) return account;
        }
        return null;
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Form or query text as a map. */
    private static Map<String, String> parse(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
