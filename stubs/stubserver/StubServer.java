// Stand-in for the agent server, the version file host and the payment gateway, for runs and
// tests on this machine. Plain JDK HTTP server; answers are computed from Store and Gateway.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final String SESSION_COOKIE = "SESSIONID";
    private static final String AGENT = "/agent/v1";
    /** What route answers when it has sent the reply itself. */
    private static final Object SENT = new Object();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;
    private final Gateway gateway = new Gateway();
    /** Replies set by replyOnce, by method and path. */
    private final Map<String, Map.Entry<Integer, String>> onceReplies = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(Paths.get("stubs/stubserver/seed.json"), "http://localhost:" + http.getAddress().getPort());
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on the given port (0 = any free port), loading stubs/stubserver/seed.json from the working directory. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Points the app at this server: the agent API, the SOAP gateway and the version file. */
    public void configureApp() {
        System.setProperty("agent.server.url", url());
        System.setProperty("gateway.url", url() + "/gateway");
        System.setProperty("version.url", url() + "/config/androidappcfg.json");
    }

    // ---- test hooks ----

    /** The customers pay their payment links, so collectionstatus reports them SUCCESS. Returns how many. */
    public int payLinks() {
        synchronized (store) {
            return store.payLinks();
        }
    }

    /** Ends every session: the next agent request gets 401. */
    public void expireSessions() {
        synchronized (store) {
            store.expireSessions();
        }
    }

    /** The next request such as "GET /agent/v1/plan" gets this status and JSON body ("" for none) instead of its answer. */
    public void replyOnce(String request, int status, String body) {
        synchronized (store) {
            onceReplies.put(request, Map.entry(status, body));
        }
    }

    /** The gateway refuses every later resend: ReSendNotificationByRequestID answers 0. */
    public void refuseResends() {
        synchronized (store) {
            gateway.refuseResends = true;
        }
    }

    /** Collection replies leave out each entry's amount. */
    public void leaveOutAmounts() {
        synchronized (store) {
            store.entryAmounts = false;
        }
    }

    /** SMS sent: kind RESENDSMS (to, customerno, agentid, text) and RESETPASSWORD (to, text). */
    public List<Map<String, String>> sms() {
        return snapshot(store.sms);
    }

    /** Tamper events reported: agentid, event, time. */
    public List<Map<String, String>> tamperEvents() {
        return snapshot(store.tamperEvents);
    }

    /** Retrack requests: customerno, agentid, time. */
    public List<Map<String, String>> retracks() {
        return snapshot(store.retracks);
    }

    /** ReSendNotificationByRequestID calls that reached the gateway: requestid, mobile, type, found. */
    public List<Map<String, String>> gatewayResends() {
        return snapshot(gateway.resends);
    }

    /** A copy taken under the lock the requests run under. */
    private List<Map<String, String>> snapshot(List<Map<String, String>> log) {
        synchronized (store) {
            return new ArrayList<>(log);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.configureApp();
        System.out.println("Stub server on " + server.url() + "; run the app with:");
        for (String key : new String[] {"agent.server.url", "gateway.url", "version.url"})
            System.out.println("  -D" + key + "=" + System.getProperty(key));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply;
            synchronized (store) {
                reply = route(ex, body);
            }
            if (reply == SENT) {
                return;
            } else if (reply instanceof JsonElement) {
                send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, null, new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Answers a JSON element, a text reply or null (an empty body), or SENT when it sent the reply itself. */
    private Object route(HttpExchange ex, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        Map.Entry<Integer, String> once = onceReplies.remove(method + " " + path);
        if (once != null) {
            send(ex, once.getKey(), "application/json; charset=utf-8", once.getValue().getBytes(StandardCharsets.UTF_8));
            return SENT;
        }

        if (method.equals("GET") && path.equals("/config/androidappcfg.json")) return store.appConfig();
        if (method.equals("GET") && path.startsWith("/files/")) {
            byte[] file = store.file(path.substring("/files/".length()));
            if (file == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "image/jpeg", file);
            return SENT;
        }
        if (method.equals("POST") && path.equals("/gateway")) {
            String[] reply = gateway.handle(body);
            send(ex, reply[0].equals("fault") ? 500 : 200, "text/xml; charset=utf-8", reply[1].getBytes(StandardCharsets.UTF_8));
            return SENT;
        }
        if (method.equals("GET") && path.equals(AGENT + "/login")) {
            Store.Agent agent = store.login(query.getOrDefault("contactno", ""), query.getOrDefault("password", ""));
            if (agent == null) return Store.error(Store.INVALID_AGENT, "Invalid contact number or password");
            ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + store.newSession(agent) + "; Path=/");
            return store.agentJson(agent);
        }
        if (method.equals("PUT") && path.equals(AGENT + "/resetpassword")) return store.resetPassword(putBody(body));

        if (!path.startsWith(AGENT + "/")) return notFound(ex);
        String sessionId = sessionId(ex);
        Store.Agent agent = store.agentForSession(sessionId);
        if (agent == null) {
            send(ex, 401, "text/plain; charset=utf-8", "Session expired".getBytes(StandardCharsets.UTF_8));
            return SENT;
        }
        Map<String, String> form = "POST".equals(method) && !isMultipart(ex) ? params(new String(body, StandardCharsets.UTF_8)) : Map.of();
        switch (method + " " + path.substring(AGENT.length())) {
            case "GET /logout":
                return store.logout(sessionId, agent);
            case "GET /agent/details":
                return store.agentDetails(agent);
            case "POST /agent/collection":
                return store.submitCollections(agent, form.get("collectionlist"));
            case "GET /agent/collectionstatus":
                return store.collectionStatus(agent, query.get("collectionlist"));
            case "GET /agent/tamper":
                return store.tamper(agent, query.getOrDefault("event", ""));
            case "PUT /agent":
                return store.changePassword(agent, putBody(body));
            case "GET /subscriber":
                return store.subscriberList(query.get("subscriberlist"));
            case "POST /subscriber/ekyc":
                JsonObject fields = new JsonObject();
                form.forEach(fields::addProperty);
                return store.ekyc(true, fields);
            case "PUT /subscriber/ekyc":
                return store.ekyc(false, Store.parseObject(putBody(body)));
            case "POST /subscriber/resendsms":
                return store.resendSms(agent, form.getOrDefault("customerno", ""), form.getOrDefault("agentid", ""));
            case "POST /fileupload":
                return upload(ex, body);
            case "GET /plan":
                return store.plans(query.getOrDefault("customerid", ""), query.getOrDefault("activationtype", ""), query.getOrDefault("plantype", ""));
            case "POST /plan":
                return store.activate(agent, form.getOrDefault("customerid", ""), form.getOrDefault("activationtype", ""), form.get("planlist"));
            case "GET /plan/activation":
                return store.activations(agent, query);
            case "GET /plan/expiry":
                return store.expiries(agent, query);
            case "POST /retrack":
                return store.retrack(agent, form.getOrDefault("deviceid", ""));
            default:
                if (path.startsWith(AGENT + "/subscriber/")) {
                    String id = path.substring((AGENT + "/subscriber/").length());
                    if (method.equals("GET")) return store.subscriber(id);
                    if (method.equals("PUT")) return store.updateProfile(id, putBody(body));
                }
                return notFound(ex);
        }
    }

    private Object notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        return SENT;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) return kv[1];
            }
        return null;
    }

    /** Query strings and form bodies: key=value pairs, URL-decoded once. */
    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /** The app's PUT bodies are JSON text, read as UTF-8. */
    private static String putBody(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static boolean isMultipart(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        return type != null && type.startsWith("multipart/form-data");
    }

    /** Stores the multipart part named uploadfile and answers its server name. */
    private Object upload(HttpExchange ex, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!isMultipart(ex) || !m.find()) return Store.error(Store.INVALID_REQUEST, "Expected multipart/form-data");
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, Math.max(0, headerEnd - partStart), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headerEnd >= 0 && headerEnd < next && name.find() && name.group(1).equals("uploadfile")) {
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                return store.upload(fileName.find() ? fileName.group(1) : null, Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            }
            start = next;
        }
        return store.upload(null, null);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
