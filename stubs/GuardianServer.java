// Plain stand-in for the guardian's server (the real one is not available here). It does not rebuild the
// server: it keeps, in memory, what the parents' side types on its input and what devices send, and answers
// the app's REST endpoints, its Socket.IO session and its self-update files from that state.
// Written from the app's own callers (PairingApi, MonitoringConfigApi, BlockStatusApi, AppearanceApi, DeviceApi,
// the log and heartbeat APIs, DeviceTokenRefresher, GuardianSocket, SelfUpdateRunner).
//
//   mvn -q -f stubs/pom.xml exec:exec       (HTTPS and Socket.IO on https://127.0.0.1:8443/; see README.md)
//
// It serves HTTPS only (self-update refuses http), with a self-signed certificate for 127.0.0.1 that it makes
// with keytool on first start in stubs/target/guardian-standin.p12 (password "standin"); a run trusts it through
// -Djavax.net.ssl.trustStore=stubs/target/guardian-standin.p12 -Djavax.net.ssl.trustStorePassword=standin.
//
// The parents' side, one line each on standard input (<json> is one line of JSON, in the shapes the app parses):
//   pair <pairingCode> [childId]          pair the device showing that code to a child (default child-<deviceId>)
//   rules <childId> <kind> <json>         kind: app-rules | screen-time-rules | excluded-packages | site-rules |
//                                         install-window (e.g. rules child-d1 app-rules [{"packageName":"a.b","status":"BLOCKED"}])
//   block <deviceId> [<json>]             block the device; the JSON adds control-state fields (reason, message,
//                                         unlockExpiresAt, blockUntilTaskIds, blockUntilTaskMode, releaseRequestId)
//   unblock <deviceId> [<json>]           lift the block (the JSON may set e.g. unlockExpiresAt)
//   appearance <deviceId> <json>          set the launcher appearance the device reads
//   approve <requestId> | deny <requestId>   answer an app request
//   version <guardian|kids> <versionCode> <versionName> <apkFile>   offer an update, served from that file
//   push <deviceId> <event> [<kind>|<json>]  send a Socket.IO event to the connected device (an eventId is added):
//                                         sync:request (kind: control, rules, install, appearance or none for all),
//                                         device:block, device:unlock, device:rules-updated
//   show                                  print the state kept
import com.corundumstudio.socketio.AuthTokenResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuardianServer {
    static final ObjectMapper json = new ObjectMapper();
    static final SecureRandom random = new SecureRandom();
    static final String KEYSTORE = "stubs/target/guardian-standin.p12", PASSWORD = "standin";
    static final List<String> RULE_KINDS =
            List.of("app-rules", "screen-time-rules", "excluded-packages", "site-rules", "install-window");

    static final class Device {
        final String id, pairingCode, installationCode;
        final JsonNode registration;
        String childId, accessToken, refreshToken;
        JsonNode appearance = json.createObjectNode(), lastHeartbeat;
        ObjectNode block = unblocked();
        SocketIOClient socket;

        Device(String id, String pairingCode, String installationCode, JsonNode registration) {
            this.id = id;
            this.pairingCode = pairingCode;
            this.installationCode = installationCode;
            this.registration = registration;
        }
    }

    /** A child's rule sets (by kind) and the logs its devices sent. */
    static final class Child {
        final Map<String, JsonNode> rules = new LinkedHashMap<>();
        final List<JsonNode> activityLogs = new ArrayList<>(), browsingLogs = new ArrayList<>();

        Child() {
            rules.put("app-rules", json.createArrayNode());
            rules.put("screen-time-rules", json.createArrayNode());
            rules.put("excluded-packages", json.createObjectNode().set("packages", json.createArrayNode()));
            rules.put("site-rules", json.createObjectNode().<ObjectNode>set("blocked", json.createArrayNode())
                    .set("appDomains", json.createObjectNode()));
            rules.put("install-window", json.createObjectNode().putNull("until"));
        }
    }

    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final Map<String, Child> children = new LinkedHashMap<>();
    static final Map<String, ObjectNode> appRequests = new LinkedHashMap<>();
    /** Offered updates by app ("guardian", "kids"): the version entry and the file served for it. */
    static final Map<String, ObjectNode> versions = new LinkedHashMap<>();
    static final Map<String, Path> apkFiles = new LinkedHashMap<>();
    static int lastDevice, lastRequest, lastEvent;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        if (!new File(KEYSTORE).exists()) makeCertificate();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new FileInputStream(KEYSTORE));
        config.setKeyStorePassword(PASSWORD);
        config.setMaxHttpContentLength(16 * 1024 * 1024);
        config.setAllowCustomRequests(true);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        // The REST endpoints and the update files share the Socket.IO port, as they share the app's base URL.
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "guardianApi", new ApiHandler());
            }
        });
        // The handshake's auth.token must be the device's current access token; a stale one gets a connect error.
        server.getNamespace("").addAuthTokenListener((auth, client) -> {
            Object token = auth instanceof Map<?, ?> map ? map.get("token") : null;
            synchronized (GuardianServer.class) {
                Device d = devices.values().stream().filter(x -> x.accessToken != null && x.accessToken.equals(token))
                        .findFirst().orElse(null);
                if (d == null) {
                    System.out.println("socket refused: token is not a device's current access token");
                    return new AuthTokenResult(false, Map.of("message", "invalid token"));
                }
                client.set("deviceId", d.id);
                d.socket = client;
                System.out.println("socket connected: device " + d.id);
                return AuthTokenResult.AuthTokenResultSuccess;
            }
        });
        server.addDisconnectListener(client -> {
            synchronized (GuardianServer.class) {
                Device d = devices.get((String) client.get("deviceId"));
                if (d == null || d.socket != client) return;
                d.socket = null;
                System.out.println("socket disconnected: device " + d.id);
            }
        });
        try {
            server.startAsync().syncUninterruptibly();
        } catch (Exception e) {
            System.out.println("cannot start on port " + port + ": " + e);
            System.exit(1);
        }
        System.out.println("guardian stand-in on https://127.0.0.1:" + port + "/ (Socket.IO at /socket.io/); "
                + "commands: pair, rules, block, unblock, appearance, approve, deny, version, push, show");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                synchronized (GuardianServer.class) {
                    command(line.trim().split("\\s+", 3));
                }
            } catch (Exception e) {
                System.out.println("? " + line + ": " + e.getMessage());
            }
        }
        server.stop();
    }

    /** One line of the parents' side. */
    static void command(String[] w) throws Exception {
        String rest = w.length > 2 ? w[2] : null;
        switch (w[0]) {
            case "pair" -> {
                Device d = devices.values().stream().filter(x -> x.pairingCode.equals(w[1])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no device with code " + w[1]));
                d.childId = rest != null ? rest : "child-" + d.id;
                child(d.childId);
                System.out.println("paired device " + d.id + " to " + d.childId);
            }
            case "rules" -> {
                String[] kv = rest.split("\\s+", 2);
                if (!RULE_KINDS.contains(kv[0])) throw new IllegalArgumentException("kind is one of " + RULE_KINDS);
                child(w[1]).rules.put(kv[0], json.readTree(kv[1]));
                System.out.println(w[1] + " " + kv[0] + " = " + child(w[1]).rules.get(kv[0]));
            }
            case "block", "unblock" -> {
                Device d = device(w[1]);
                ObjectNode block = unblocked();
                if (rest != null) block.setAll((ObjectNode) json.readTree(rest));
                boolean blocked = w[0].equals("block");
                block.put("blocked", blocked).put("isBlockedNow", blocked);
                d.block = block;
                System.out.println("device " + d.id + " block status = " + block);
            }
            case "appearance" -> {
                device(w[1]).appearance = json.readTree(rest);
                System.out.println("device " + w[1] + " appearance = " + rest);
            }
            case "approve", "deny" -> {
                ObjectNode request = appRequests.get(w[1]);
                if (request == null) throw new IllegalArgumentException("no app request " + w[1]);
                request.put("status", w[0].equals("approve") ? "APPROVED" : "DENIED");
                System.out.println("app request " + request);
            }
            case "version" -> {
                String[] v = rest.split("\\s+", 3);
                if (!w[1].equals("guardian") && !w[1].equals("kids")) throw new IllegalArgumentException("guardian or kids");
                Path file = Path.of(v[2]);
                String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
                ObjectNode entry = json.createObjectNode().put("versionCode", Long.parseLong(v[0]))
                        .put("versionName", v[1]).put("downloadUrl", "api/apps/" + w[1] + "/apk").put("sha256", sha256);
                versions.put(w[1], entry);
                apkFiles.put(w[1], file);
                System.out.println("version " + w[1] + " = " + entry);
            }
            case "push" -> {
                Device d = device(w[1]);
                String[] ev = rest.split("\\s+", 2);
                ObjectNode payload = ev.length < 2 ? json.createObjectNode()
                        : ev[1].startsWith("{") ? (ObjectNode) json.readTree(ev[1]) : json.createObjectNode().put("kind", ev[1]);
                if (!payload.has("eventId")) payload.put("eventId", "evt-" + (++lastEvent));
                if (d.socket == null || !d.socket.isChannelOpen()) throw new IllegalStateException("device " + d.id + " has no socket");
                d.socket.sendEvent(ev[0], json.convertValue(payload, Map.class));
                System.out.println("pushed " + ev[0] + " " + payload + " to device " + d.id);
            }
            case "show" -> {
                for (Device d : devices.values())
                    System.out.println("device " + d.id + " code " + d.pairingCode + " child " + d.childId + " socket "
                            + (d.socket != null) + " block " + d.block + " appearance " + d.appearance
                            + " heartbeat " + d.lastHeartbeat + " registration " + d.registration);
                children.forEach((id, c) -> System.out.println("child " + id + " rules " + c.rules + " activity logs "
                        + c.activityLogs.size() + " browsing logs " + c.browsingLogs.size()));
                appRequests.values().forEach(r -> System.out.println("app request " + r));
                versions.forEach((app, v) -> System.out.println("version " + app + " " + v + " from " + apkFiles.get(app)));
            }
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    static Device device(String id) {
        Device d = devices.get(id);
        if (d == null) throw new IllegalArgumentException("no device " + id);
        return d;
    }

    static Child child(String id) {
        return children.computeIfAbsent(id, k -> new Child());
    }

    static ObjectNode unblocked() {
        ObjectNode block = json.createObjectNode().put("blocked", false).put("isBlockedNow", false);
        block.set("blockUntilTaskIds", json.createArrayNode());
        return block;
    }

    /** A reply: status, JSON or bytes. */
    record Reply(int status, byte[] body, String type) {
        static Reply of(int status, JsonNode node) {
            return new Reply(status, node.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    static final class ApiHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (!(msg instanceof FullHttpRequest req) || !new QueryStringDecoder(req.uri()).path().startsWith("/api/")) {
                ctx.fireChannelRead(msg);
                return;
            }
            Reply reply;
            try {
                synchronized (GuardianServer.class) {
                    reply = handle(req.method().name(), new QueryStringDecoder(req.uri()).path(),
                            req.headers().get(HttpHeaderNames.AUTHORIZATION), req.headers().get("X-Device-Token"),
                            req.headers().get("X-Installation-Code"), req.content().toString(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                System.out.println("  error: " + e);
                reply = Reply.of(400, json.createObjectNode().put("message", String.valueOf(e.getMessage())));
            }
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            req.release();
            DefaultFullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(reply.status()), Unpooled.wrappedBuffer(reply.body()));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.type());
            HttpUtil.setContentLength(res, reply.body().length);
            HttpUtil.setKeepAlive(res, keepAlive);
            var future = ctx.writeAndFlush(res);
            if (!keepAlive) future.addListener(ChannelFutureListener.CLOSE);
        }
    }

    static Reply handle(String method, String path, String authorization, String deviceToken, String installationCode,
                        String body) throws Exception {
        System.out.println(method + " " + path);
        Matcher m;
        if (path.equals("/api/devices/pairing-code") && method.equals("POST")) {
            Device d = new Device("d" + (++lastDevice), String.format("%06d", random.nextInt(1_000_000)), token(16),
                    json.readTree(body.isEmpty() ? "{}" : body));
            devices.put(d.id, d);
            System.out.println("  new device " + d.id + " with code " + d.pairingCode + ": " + d.registration);
            return Reply.of(200, json.createObjectNode().put("deviceId", d.id).put("pairingCode", d.pairingCode)
                    .put("installationCode", d.installationCode).put("expiresAt", Instant.now().plusSeconds(600).toString()));
        }
        if ((m = match("/api/devices/([^/]+)/status", path)) != null) {
            Device d = devices.get(m.group(1));
            if (d == null) return Reply.of(404, json.createObjectNode());
            return Reply.of(200, json.createObjectNode().put("id", d.id).put("paired", d.childId != null)
                    .put("childId", d.childId).put("isActive", true));
        }
        if ((m = match("/api/devices/([^/]+)/(device-token|refresh)", path)) != null && method.equals("POST")) {
            Device d = devices.get(m.group(1));
            if (d == null) return Reply.of(404, json.createObjectNode());
            boolean proven = d.childId != null && (m.group(2).equals("refresh")
                    ? d.refreshToken != null && d.refreshToken.equals(json.readTree(body).path("refreshToken").asText(null))
                    : d.installationCode.equals(installationCode));
            if (!proven) return Reply.of(401, json.createObjectNode());
            d.accessToken = token(24);
            d.refreshToken = token(24);
            return Reply.of(200, json.createObjectNode().put("accessToken", d.accessToken).put("refreshToken", d.refreshToken)
                    .put("childId", d.childId).put("deviceId", d.id));
        }
        if ((m = match("/api/apps/(version|(guardian|kids)/apk)", path)) != null && method.equals("GET")) {
            if (m.group(2) == null) {
                ObjectNode all = json.createObjectNode();
                versions.forEach(all::set);
                return Reply.of(200, all);
            }
            Path file = apkFiles.get(m.group(2));
            if (file == null) return Reply.of(404, json.createObjectNode());
            return new Reply(200, Files.readAllBytes(file), "application/vnd.android.package-archive");
        }
        // Everything else is the device's own: its current access token, as bearer or X-Device-Token.
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : deviceToken;
        Device d = devices.values().stream().filter(x -> x.accessToken != null && x.accessToken.equals(token))
                .findFirst().orElse(null);
        if (d == null) return Reply.of(401, json.createObjectNode());
        if (match("/api/devices/[^/]+/appearance", path) != null) {
            if (method.equals("PUT")) {
                d.appearance = json.readTree(body);
                System.out.println("  device " + d.id + " appearance: " + d.appearance);
            }
            return Reply.of(200, d.appearance);
        }
        if ((m = match("/api/children/([^/]+)/(" + String.join("|", RULE_KINDS) + ")", path)) != null) {
            return Reply.of(200, child(m.group(1)).rules.get(m.group(2)));
        }
        if (match("/api/devices/[^/]+/block-status", path) != null) {
            return Reply.of(200, d.block);
        }
        if ((m = match("/api/children/([^/]+)/(activity|browsing)-logs/batch", path)) != null && method.equals("POST")) {
            JsonNode batch = json.readTree(body);
            Child c = child(m.group(1));
            (m.group(2).equals("activity") ? c.activityLogs : c.browsingLogs).add(batch);
            System.out.println("  " + m.group(2) + " log batch of " + batch.size() + " from child " + m.group(1) + ": " + batch);
            return Reply.of(200, json.createObjectNode());
        }
        if (path.equals("/api/devices/heartbeat") && method.equals("POST")) {
            d.lastHeartbeat = json.readTree(body);
            System.out.println("  heartbeat from device " + d.id + ": " + d.lastHeartbeat);
            return Reply.of(200, json.createObjectNode());
        }
        if ((m = match("/api/devices/[^/]+/app-requests(?:/([^/]+))?", path)) != null) {
            if (method.equals("POST") && m.group(1) == null) {
                ObjectNode request = ((ObjectNode) json.readTree(body)).put("id", "r" + (++lastRequest))
                        .put("deviceId", d.id).put("status", "CREATED");
                appRequests.put(request.get("id").asText(), request);
                System.out.println("  app request from device " + d.id + ": " + request);
                return Reply.of(200, request);
            }
            if (m.group(1) != null) {
                ObjectNode request = appRequests.get(m.group(1));
                return request == null ? Reply.of(404, json.createObjectNode()) : Reply.of(200, request);
            }
            ArrayNode mine = json.createArrayNode();
            appRequests.values().stream().filter(r -> r.path("deviceId").asText().equals(d.id)).forEach(mine::add);
            return Reply.of(200, mine);
        }
        return Reply.of(404, json.createObjectNode());
    }

    /** A self-signed certificate for 127.0.0.1, made with the JDK's keytool. */
    static void makeCertificate() throws Exception {
        new File(KEYSTORE).getParentFile().mkdirs();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "guardian-standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", KEYSTORE, "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        System.out.println("made " + KEYSTORE);
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
