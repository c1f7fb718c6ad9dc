// Plain stand-in for the guardian's server (the real one is not available): answers the app's REST
// endpoints from memory so a local run gets past pairing. It does not rebuild the server: rules are
// empty, logs and heartbeats are counted, there is no Socket.IO and no self-update.
//
//   java stubs/GuardianServer.java [port]      (default 8080; binds 127.0.0.1)
//   mvn test -Dtest=AppStart -Dguardian.apiBaseUrl=http://127.0.0.1:8080/
//
// The guardian's side of pairing is a line typed on stdin: `<pairingCode> [childId]`.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuardianServer {
    static final class Device {
        final String id, pairingCode, installationCode;
        volatile String childId, accessToken, refreshToken;
        volatile String appearance = "{}";

        Device(String id, String pairingCode, String installationCode) {
            this.id = id;
            this.pairingCode = pairingCode;
            this.installationCode = installationCode;
        }
    }

    static final Map<String, Device> devices = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", GuardianServer::handle);
        server.start();
        System.out.println("guardian stand-in on http://127.0.0.1:" + port + "/ ; type '<pairingCode> [childId]' to pair");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+");
            Device device = devices.values().stream().filter(d -> d.pairingCode.equals(parts[0])).findFirst().orElse(null);
            if (device == null) {
                System.out.println("no device with code " + parts[0]);
                continue;
            }
            device.childId = parts.length > 1 ? parts[1] : "child-" + device.id;
            System.out.println("paired " + device.id + " to " + device.childId);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(method + " " + path);
        Matcher m;
        if (path.equals("/api/devices/pairing-code") && method.equals("POST")) {
            Device d = new Device(token(8), String.format("%06d", random.nextInt(1_000_000)), token(16));
            devices.put(d.id, d);
            reply(ex, 200, "{\"deviceId\":\"" + d.id + "\",\"pairingCode\":\"" + d.pairingCode + "\",\"installationCode\":\""
                    + d.installationCode + "\",\"expiresAt\":\"" + Instant.now().plusSeconds(600) + "\"}");
        } else if ((m = match("/api/devices/([^/]+)/status", path)) != null) {
            Device d = devices.get(m.group(1));
            if (d == null) { reply(ex, 404, "{}"); return; }
            reply(ex, 200, "{\"id\":\"" + d.id + "\",\"paired\":" + (d.childId != null) + ",\"childId\":"
                    + (d.childId == null ? "null" : "\"" + d.childId + "\"") + ",\"isActive\":true}");
        } else if ((m = match("/api/devices/([^/]+)/(device-token|refresh)", path)) != null) {
            Device d = devices.get(m.group(1));
            boolean proven = d != null && d.childId != null && (m.group(2).equals("refresh")
                    ? d.refreshToken != null && body.contains(d.refreshToken)
                    : d.installationCode.equals(ex.getRequestHeaders().getFirst("X-Installation-Code")));
            if (!proven) { reply(ex, 401, "{}"); return; }
            d.accessToken = token(24);
            d.refreshToken = token(24);
            reply(ex, 200, "{\"accessToken\":\"" + d.accessToken + "\",\"refreshToken\":\"" + d.refreshToken
                    + "\",\"childId\":\"" + d.childId + "\",\"deviceId\":\"" + d.id + "\"}");
        } else if (authorized(ex) == null) {
            reply(ex, 401, "{}");
        } else if ((m = match("/api/devices/([^/]+)/appearance", path)) != null) {
            Device d = authorized(ex);
            if (method.equals("PUT")) d.appearance = body;
            reply(ex, 200, d.appearance);
        } else if ((m = match("/api/children/[^/]+/(app-rules|screen-time-rules|excluded-packages|site-rules|install-window)", path)) != null) {
            switch (m.group(1)) {
                case "excluded-packages": reply(ex, 200, "{\"packages\":[]}"); break;
                case "site-rules": reply(ex, 200, "{\"blocked\":[],\"appDomains\":{}}"); break;
                case "install-window": reply(ex, 200, "{}"); break;
                default: reply(ex, 200, "[]");
            }
        } else if (match("/api/devices/[^/]+/block-status", path) != null) {
            reply(ex, 200, "{\"blocked\":false}");
        } else if (method.equals("POST") && (path.endsWith("/batch") || path.endsWith("/heartbeat") || path.endsWith("/app-requests"))) {
            reply(ex, 200, "{}");
        } else {
            reply(ex, 404, "{}");
        }
    }

    /** The device whose current access token the request carries as its bearer. */
    static Device authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String tokenHeader = ex.getRequestHeaders().getFirst("X-Device-Token");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : tokenHeader;
        if (token == null) return null;
        return devices.values().stream().filter(d -> token.equals(d.accessToken)).findFirst().orElse(null);
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
