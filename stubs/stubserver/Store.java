// Stand-in for the agent server's data and rules, for runs and tests on this machine: an in-memory
// store loaded from seed.json. StubServer calls it under one lock, one request at a time.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class Store {

    static final int LIMIT_EXCEEDED = 400007;
    static final int INVALID_AGENT = 400010;
    static final int NOT_FOUND = 400012;
    static final int DUPLICATE = 400013;
    static final int INVALID_REQUEST = 400014;
    static final int PENDING = 400015;

    /** The app compares this text with R.string.same_collection_within_24hrs. */
    static final String DUPLICATE_REASON = "Same collection within 24 hours is not allowed";
    static final String SUBSCRIPTION = "SUBSCRIPTION";
    static final String OUTSTANDING = "OUTSTANDING";
    static final int PAGE_SIZE = 15;
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class Agent {
        String agentid, agentname, contactno, password, agentcan, branchid, region, currency;
        double collectionlimit, totalamount;
        List<String> branchids;
    }

    static class ExpiryRow {
        String expiryid, subscriberid, planid, paymentstatus, expirydate;
        int day;
    }

    static class Collection {
        String collectionid, agentid, subscriberid, expiryid, status;
        double amount;
        long time;
    }

    static class Seed {
        JsonObject appconfig;
        List<Agent> agents;
        List<JsonObject> branches, subscribers, plans;
        List<ExpiryRow> expiries;
    }

    private final String baseUrl;
    private final JsonObject appConfig;
    private final Map<String, Agent> agents = new LinkedHashMap<>();
    private final Map<String, JsonObject> branches = new LinkedHashMap<>();
    private final Map<String, JsonObject> subscribers = new LinkedHashMap<>();
    private final Map<String, JsonObject> plans = new LinkedHashMap<>();
    private final Map<String, ExpiryRow> expiries = new LinkedHashMap<>();
    private final Map<String, Collection> collections = new LinkedHashMap<>();
    private final List<JsonObject> activations = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Messages are only appended here for tests to read; nothing is delivered to a phone as the
     * agent server would.
     */
    final List<Map<String, String>> sms = new ArrayList<>();
    final List<Map<String, String>> tamperEvents = new ArrayList<>();
    final List<Map<String, String>> retracks = new ArrayList<>();
    private int nextCollectionId = 700001;
    /** Whether each collection reply entry repeats its amount; a test may switch it off. */
    boolean entryAmounts = true;
    private int nextActivationId = 1;
    private int nextFile = 1;
    private int nextReset = 1;

    Store(Path seedFile, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        Seed seed = GSON.fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        appConfig = seed.appconfig;
        for (Agent a : seed.agents) agents.put(a.agentid, a);
        for (JsonObject b : seed.branches) branches.put(str(b, "branchid"), b);
        for (JsonObject s : seed.subscribers) subscribers.put(str(s, "subscriberid"), s);
        for (JsonObject p : seed.plans) plans.put(str(p, "planid"), p);
        LocalDate today = LocalDate.now();
        for (ExpiryRow e : seed.expiries) {
            // Expiry dates are not stored in the seed but set from each row's day offset counted
            // from the day the store loads. Date filters compare with the current date at query
            // time, so a run that passes midnight sees the rows shift by a day.
            e.expirydate = today.plusDays(e.day).toString();
            expiries.put(e.expiryid, e);
        }
    }

    // ---- sessions and agents ----

    Agent login(String contactNo, String password) {
        for (Agent a : agents.values())
            if (a.contactno.equals(contactNo) && a.password.equals(password)) return a;
        return null;
    }

    String newSession(Agent agent) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, agent.agentid);
        return id;
    }

    Agent agentForSession(String sessionId) {
        String agentId = sessionId == null ? null : sessions.get(sessionId);
        return agentId == null ? null : agents.get(agentId);
    }

    JsonObject logout(String sessionId, Agent agent) {
        sessions.remove(sessionId);
        JsonObject reply = status("LOGGED_OUT");
        reply.addProperty("agentid", agent.agentid);
        return reply;
    }

    void expireSessions() {
        sessions.clear();
    }

    JsonObject agentJson(Agent a) {
        JsonObject o = new JsonObject();
        o.addProperty("agentid", a.agentid);
        o.addProperty("agentname", a.agentname);
        o.addProperty("branchid", a.branchid);
        o.addProperty("branchname", str(branches.get(a.branchid), "branchname"));
        o.addProperty("region", a.region);
        o.addProperty("contactno", a.contactno);
        o.addProperty("collectionlimit", money(a.collectionlimit));
        o.addProperty("currency", a.currency);
        o.addProperty("totalamount", money(a.totalamount));
        o.addProperty("agentcan", a.agentcan);
        JsonArray headendIds = new JsonArray();
        JsonArray branchNames = new JsonArray();
        for (String id : a.branchids) {
            headendIds.add(str(branches.get(id), "headendid"));
            branchNames.add(str(branches.get(id), "branchname"));
        }
        o.add("headendids", headendIds);
        o.add("branchnames", branchNames);
        return o;
    }

    Object agentDetails(Agent agent) {
        JsonArray rows = new JsonArray();
        for (String id : agent.branchids) {
            JsonObject b = branches.get(id);
            JsonObject row = new JsonObject();
            row.addProperty("branchid", id);
            row.addProperty("branchname", str(b, "branchname"));
            row.addProperty("headendid", str(b, "headendid"));
            row.addProperty("outstanding", money(b.get("outstanding").getAsDouble()));
            row.addProperty("agentid", agent.agentid);
            row.addProperty("agentname", agent.agentname);
            row.addProperty("collectionlimit", money(agent.collectionlimit));
            rows.add(row);
        }
        return rows;
    }

    Object changePassword(Agent agent, String body) {
        JsonObject p = parseObject(body);
        if (p == null) return error(INVALID_REQUEST, "Invalid request body");
        if (!str(p, "oldpassword").equals(agent.password)) return error(INVALID_REQUEST, "Old password does not match");
        if (str(p, "newpassword").isEmpty()) return error(INVALID_REQUEST, "New password is required");
        agent.password = str(p, "newpassword");
        return status("SUCCESS");
    }

    /** Gives the agent a new password and sends it by SMS to the contact number (see sms). */
    Object resetPassword(String body) {
        JsonObject p = parseObject(body);
        String contactNo = p == null ? "" : str(p, "contactno");
        for (Agent a : agents.values()) {
            if (a.contactno.equals(contactNo)) {
                a.password = "reset" + nextReset++;
                sms.add(Map.of("kind", "RESETPASSWORD", "to", contactNo, "text", "Your new password is " + a.password));
                return status("SUCCESS");
            }
        }
        return error(INVALID_AGENT, "Unknown contact number");
    }

    Object tamper(Agent agent, String event) {
        if (event.isEmpty()) return error(INVALID_REQUEST, "event is required");
        tamperEvents.add(Map.of("agentid", agent.agentid, "event", event, "time", now()));
        JsonObject reply = status("RECORDED");
        reply.addProperty("event", event);
        return reply;
    }

    // ---- collections ----

    /**
     * Records each item of the list against the agent. Cash, cheque and card collections succeed
     * at once; payment-link (paymentmode EPOS) collections are answered 400015 and stay PENDING
     * until their customers pay (the gateway never reports a payment: a test's payLinks() does).
     */
    Object submitCollections(Agent agent, String listText) {
        JsonArray items = parseArray(listText);
        if (items == null) return error(INVALID_REQUEST, "collectionlist must be a JSON array");
        double sum = 0;
        for (JsonElement e : items) {
            double amount = e.isJsonObject() ? amount(str(e.getAsJsonObject(), "amount")) : 0;
            if (amount > 0) sum += amount;
        }
        if (agent.totalamount + sum > agent.collectionlimit) return error(LIMIT_EXCEEDED, "Collection limit exceeded");

        JsonArray entries = new JsonArray();
        for (JsonElement e : items) entries.add(collect(agent, e.isJsonObject() ? e.getAsJsonObject() : new JsonObject()));
        JsonObject reply = new JsonObject();
        reply.add("collectionlist", entries);
        reply.addProperty("collectionlimit", money(agent.collectionlimit));
        reply.addProperty("amount", money(agent.totalamount));
        return reply;
    }

    private JsonObject collect(Agent agent, JsonObject item) {
        String customerId = str(item, "customerid");
        String id = stripCan(customerId);
        JsonObject entry = new JsonObject();
        entry.addProperty("subscriberid", customerId);
        if (entryAmounts) entry.addProperty("amount", str(item, "amount"));

        JsonObject subscriber = subscribers.get(id);
        double amount = amount(str(item, "amount"));
        String type = str(item, "type");
        String expiryId = str(item, "expiryid");
        ExpiryRow expiry = expiries.get(expiryId);
        if (subscriber == null) return failed(entry, NOT_FOUND, "Subscriber not found");
        if (!(amount > 0)) return failed(entry, INVALID_REQUEST, "Invalid amount");
        if (!type.isEmpty() && !type.equals(SUBSCRIPTION) && !type.equals(OUTSTANDING))
            return failed(entry, INVALID_REQUEST, "Invalid collection type");
        if (!expiryId.isEmpty() && (expiry == null || !expiry.subscriberid.equals(id)))
            return failed(entry, INVALID_REQUEST, "Expiry not found");
        long now = System.currentTimeMillis();
        for (Collection c : collections.values())
            if (c.subscriberid.equals(id) && c.amount == amount && !c.status.equals("FAILURE") && now - c.time < DAY_MILLIS)
                return failed(entry, DUPLICATE, DUPLICATE_REASON);
        if (expiry != null && expiry.paymentstatus.equals("PAID")) return failed(entry, INVALID_REQUEST, "Expiry already paid");

        Collection c = new Collection();
        c.collectionid = String.valueOf(nextCollectionId++);
        c.agentid = agent.agentid;
        c.subscriberid = id;
        c.expiryid = expiryId;
        c.amount = amount;
        c.time = now;
        c.status = str(item, "paymentmode").equals("EPOS") ? "PENDING" : "SUCCESS";
        collections.put(c.collectionid, c);
        agent.totalamount += amount;
        JsonObject branch = branches.get(str(subscriber, "branchid"));
        branch.addProperty("outstanding", branch.get("outstanding").getAsDouble() + amount);
        if (c.status.equals("SUCCESS")) markPaid(c);

        entry.addProperty("collectionid", c.collectionid);
        if (c.status.equals("PENDING")) {
            entry.addProperty("errorcode", PENDING);
            entry.addProperty("status", "PENDING");
        }
        return entry;
    }

    Object collectionStatus(Agent agent, String listText) {
        JsonArray ids = parseArray(listText);
        if (ids == null) return error(INVALID_REQUEST, "collectionlist must be a JSON array");
        JsonArray rows = new JsonArray();
        for (JsonElement e : ids) {
            if (!e.isJsonPrimitive()) continue;
            Collection c = collections.get(e.getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("collectionid", e.getAsString());
            if (c == null || !c.agentid.equals(agent.agentid)) {
                row.addProperty("collectionstatus", "FAILURE");
                row.addProperty("reason", "Collection not found");
            } else {
                row.addProperty("collectionstatus", c.status);
                row.addProperty("customerid", "CAN" + c.subscriberid);
                row.addProperty("amount", money(c.amount));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Test hook: the customers pay their payment links; every pending collection is SUCCESS. */
    int payLinks() {
        int cleared = 0;
        for (Collection c : collections.values()) {
            if (c.status.equals("PENDING")) {
                c.status = "SUCCESS";
                markPaid(c);
                cleared++;
            }
        }
        return cleared;
    }

    private void markPaid(Collection c) {
        ExpiryRow row = expiries.get(c.expiryid);
        if (row != null) row.paymentstatus = "PAID";
    }

    /** Expiry rows of the agent's branches, filtered, sorted by date and id, in pages of 15. */
    Object expiries(Agent agent, Map<String, String> q) {
        int page;
        try {
            page = Integer.parseInt(q.getOrDefault("page", ""));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) return error(INVALID_REQUEST, "Invalid page");
        String customerId = stripCan(q.getOrDefault("customerid", ""));
        if (!customerId.isEmpty() && !subscribers.containsKey(customerId)) return error(NOT_FOUND, "Subscriber not found");
        String expiry = q.get("expiry");
        if (expiry != null && !List.of("TODAY", "LESS_THAN", "GREATER_THAN").contains(expiry))
            return error(INVALID_REQUEST, "Invalid expiry filter");
        String paymentStatus = q.getOrDefault("paymentstatus", "").toUpperCase(Locale.ROOT);
        String today = LocalDate.now().toString();

        List<ExpiryRow> matched = new ArrayList<>();
        for (ExpiryRow r : expiries.values()) {
            JsonObject s = subscribers.get(r.subscriberid);
            int cmp = r.expirydate.compareTo(today);
            if (!agent.branchids.contains(str(s, "branchid"))) continue;
            if (!customerId.isEmpty() && !customerId.equals(r.subscriberid)) continue;
            if ("TODAY".equals(expiry) && cmp != 0 || "LESS_THAN".equals(expiry) && cmp >= 0
                    || "GREATER_THAN".equals(expiry) && cmp <= 0) continue;
            if ((paymentStatus.equals("PAID") || paymentStatus.equals("UNPAID")) && !paymentStatus.equals(r.paymentstatus))
                continue;
            matched.add(r);
        }
        matched.sort(Comparator.comparing((ExpiryRow r) -> r.expirydate).thenComparing(r -> r.expiryid));

        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, matched.size()); i++) {
            ExpiryRow r = matched.get(i);
            JsonObject s = subscribers.get(r.subscriberid);
            JsonObject row = new JsonObject();
            row.addProperty("expiryid", r.expiryid);
            row.addProperty("customercan", "CAN" + r.subscriberid);
            row.addProperty("customername", str(s, "subscribername"));
            row.addProperty("mobileno", str(s, "mobileno"));
            row.addProperty("address", str(s, "addrline2").isEmpty() ? str(s, "addrline1") : str(s, "addrline1") + ", " + str(s, "addrline2"));
            row.addProperty("state", str(s, "state"));
            row.addProperty("planname", str(plans.get(r.planid), "planname"));
            row.addProperty("rate", money(plans.get(r.planid).get("mrptariff").getAsDouble()));
            row.addProperty("expirydate", r.expirydate);
            row.addProperty("paymentstatus", r.paymentstatus);
            rows.add(row);
        }
        return rows;
    }

    // ---- subscribers ----

    /** Null (an empty reply) when none of the ids is known. */
    Object subscriberList(String listText) {
        JsonArray ids = parseArray(listText);
        if (ids == null) return error(INVALID_REQUEST, "subscriberlist must be a JSON array");
        JsonArray found = new JsonArray();
        for (JsonElement e : ids) {
            JsonObject s = e.isJsonPrimitive() ? subscribers.get(stripCan(e.getAsString())) : null;
            if (s != null && !found.contains(s)) found.add(s.deepCopy());
        }
        return found.size() == 0 ? null : found;
    }

    Object subscriber(String id) {
        JsonObject s = subscribers.get(stripCan(id));
        return s == null ? error(NOT_FOUND, "Subscriber not found") : s.deepCopy();
    }

    Object updateProfile(String id, String body) {
        JsonObject s = subscribers.get(stripCan(id));
        if (s == null) return error(NOT_FOUND, "Subscriber not found");
        JsonObject p = parseObject(body);
        if (p == null) return error(INVALID_REQUEST, "Invalid request body");
        copy(p, "email", s, "email");
        copy(p, "contactno", s, "mobileno");
        copy(p, "contactno", s, "mobilephone");
        copy(p, "landline", s, "homephone");
        copy(p, "aadhar", s, "aadhar");
        copy(p, "fname", s, "fname");
        copy(p, "mname", s, "mname");
        copy(p, "lname", s, "lname");
        s.addProperty("subscribername", (str(s, "fname") + " " + str(s, "lname")).trim());
        JsonObject reply = status("SUCCESS");
        reply.addProperty("success", "CAN" + str(s, "subscriberid"));
        return reply;
    }

    /** POST needs both proofs; PUT replaces the ones given. Either way `update` becomes YES. */
    Object ekyc(boolean post, JsonObject p) {
        if (p == null) return error(INVALID_REQUEST, "Invalid request body");
        JsonObject s = subscribers.get(stripCan(str(p, "customerno")));
        if (s == null) return error(NOT_FOUND, "Subscriber not found");
        String idProof = str(p, "idproof");
        String addrProof = str(p, "addrproof");
        if (post && (idProof.isEmpty() || addrProof.isEmpty())) return error(INVALID_REQUEST, "idproof and addrproof are required");
        if (idProof.isEmpty() && addrProof.isEmpty()) return error(INVALID_REQUEST, "Nothing to update");
        for (String name : new String[] {idProof, addrProof})
            if (!name.isEmpty() && !files.containsKey(name)) return error(INVALID_REQUEST, "Unknown file " + name);
        if (!idProof.isEmpty()) setDocument(s, "IDPROOF", idProof);
        if (!addrProof.isEmpty()) setDocument(s, "ADDRESSPROOF", addrProof);
        s.addProperty("update", "YES");
        JsonObject reply = status("SUCCESS");
        reply.addProperty("customerno", "CAN" + str(s, "subscriberid"));
        return reply;
    }

    private void setDocument(JsonObject s, String fileType, String name) {
        JsonArray docs = s.getAsJsonArray("documents");
        for (int i = docs.size() - 1; i >= 0; i--)
            if (str(docs.get(i).getAsJsonObject(), "filetype").equals(fileType)) docs.remove(i);
        JsonObject doc = new JsonObject();
        doc.addProperty("filetype", fileType);
        doc.addProperty("url", baseUrl + "/files/" + name);
        docs.add(doc);
    }

    Object upload(String fileName, byte[] data) {
        if (data == null) return error(INVALID_REQUEST, "uploadfile is required");
        String ext = fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}")
                ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        String name = "doc" + nextFile++ + ext;
        files.put(name, data);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", name);
        return reply;
    }

    byte[] file(String name) {
        return files.get(name);
    }

    Object resendSms(Agent agent, String customerNo, String agentId) {
        JsonObject s = subscribers.get(stripCan(customerNo));
        if (s == null) return error(NOT_FOUND, "Subscriber not found");
        String to = str(s, "mobileno");
        sms.add(Map.of("kind", "RESENDSMS", "to", to, "customerno", customerNo, "agentid", agentId,
                "text", "Dear " + str(s, "subscribername") + ", account CAN" + str(s, "subscriberid")
                        + " has a balance of " + agent.currency + " " + str(s, "currentbalance") + "."));
        JsonObject reply = status("SENT");
        reply.addProperty("mobileno", to);
        return reply;
    }

    Object retrack(Agent agent, String deviceId) {
        JsonObject s = subscribers.get(stripCan(deviceId));
        if (s == null) return error(NOT_FOUND, "Subscriber not found");
        retracks.add(Map.of("customerno", "CAN" + str(s, "subscriberid"), "agentid", agent.agentid, "time", now()));
        JsonObject reply = status("SUCCESS");
        reply.addProperty("deviceid", deviceId);
        return reply;
    }

    // ---- plans and activations ----

    /** RENEW: the subscriber's own plans. NEW: active plans of the type the subscriber lacks. */
    Object plans(String customerId, String activationType, String planType) {
        JsonObject s = subscribers.get(stripCan(customerId));
        if (s == null) return error(NOT_FOUND, "Subscriber not found");
        List<String> held = heldPlans(s);
        JsonArray rows = new JsonArray();
        if (activationType.equals("RENEW")) {
            for (String id : held) rows.add(plans.get(id).deepCopy());
        } else if (activationType.equals("NEW") && (planType.equals("BASE") || planType.equals("PACKAGE"))) {
            for (JsonObject p : plans.values())
                if (str(p, "plantype").equals(planType) && str(p, "planstatus").equals("ACTIVE") && !held.contains(str(p, "planid")))
                    rows.add(p.deepCopy());
        } else {
            return error(INVALID_REQUEST, "Invalid activationtype or plantype");
        }
        return rows;
    }

    /**
     * One activation record per planid. The text reply is one line per record, each followed by
     * the literal "/r/n", then the {total, active, failed} summary.
     */
    Object activate(Agent agent, String customerId, String activationType, String planList) {
        JsonObject s = subscribers.get(stripCan(customerId));
        if (s == null) return GSON.toJson(error(NOT_FOUND, "Subscriber not found"));
        if (!activationType.equals("NEW") && !activationType.equals("RENEW"))
            return GSON.toJson(error(INVALID_REQUEST, "Invalid activationtype"));
        JsonArray ids = parseArray(planList);
        if (ids == null || ids.size() == 0) return GSON.toJson(error(INVALID_REQUEST, "planlist must be a non-empty JSON array"));

        StringBuilder text = new StringBuilder();
        int active = 0;
        JsonObject branch = branches.get(str(s, "branchid"));
        for (JsonElement e : ids) {
            String planId = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            JsonObject plan = plans.get(planId);
            boolean held = heldPlans(s).contains(planId);
            String reason = plan == null ? "Plan not found"
                    : activationType.equals("NEW") && held ? "Plan already active"
                    : activationType.equals("RENEW") && !held ? "Plan not subscribed" : "";
            String status = reason.isEmpty() ? "ACTIVE" : "FAILED";
            JsonObject a = new JsonObject();
            a.addProperty("activationid", String.valueOf(nextActivationId++));
            a.addProperty("customerid", str(s, "subscriberid"));
            a.addProperty("customertype", str(s, "customertype"));
            a.addProperty("planid", planId);
            a.addProperty("planname", str(plan, "planname"));
            a.addProperty("plantype", str(plan, "plantype"));
            a.addProperty("activationstatus", status);
            a.addProperty("contractno", "CT" + str(s, "subscriberid") + "-" + planId);
            a.addProperty("entitytype", "CUSTOMER");
            a.addProperty("initiatorid", agent.agentid);
            a.addProperty("activationtype", activationType);
            a.addProperty("errorcode", reason.isEmpty() ? "" : String.valueOf(INVALID_REQUEST));
            a.addProperty("reason", reason);
            a.addProperty("branchid", str(branch, "branchid"));
            a.addProperty("branchname", str(branch, "branchname"));
            a.addProperty("headendid", str(branch, "headendid"));
            a.addProperty("created", now());
            activations.add(a);
            if (reason.isEmpty()) {
                active++;
                if (activationType.equals("NEW")) s.getAsJsonArray("plans").add(planId);
            }
            text.append(str(a, "activationid")).append(' ').append(planId).append(' ').append(status).append("/r/n");
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("total", ids.size());
        summary.addProperty("active", active);
        summary.addProperty("failed", ids.size() - active);
        return text.append(GSON.toJson(summary)).toString();
    }

    /** The agent's activations, filtered by the given keys; null (an empty reply) when none match. */
    Object activations(Agent agent, Map<String, String> q) {
        JsonArray rows = new JsonArray();
        for (JsonObject a : activations) {
            boolean match = str(a, "initiatorid").equals(agent.agentid);
            for (String key : new String[] {"customerid", "activationtype", "customertype", "activationstatus"}) {
                String want = q.get(key);
                if (want != null && !str(a, key).equals(key.equals("customerid") ? stripCan(want) : want)) match = false;
            }
            if (match) rows.add(a.deepCopy());
        }
        return rows.size() == 0 ? null : rows;
    }

    JsonObject appConfig() {
        return appConfig.deepCopy();
    }

    // ---- helpers ----

    static JsonObject error(int code, String reason) {
        return failed(new JsonObject(), code, reason);
    }

    private static JsonObject failed(JsonObject entry, int code, String reason) {
        entry.addProperty("error", code);
        entry.addProperty("errorcode", code);
        entry.addProperty("reason", reason);
        return entry;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static List<String> heldPlans(JsonObject s) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : s.getAsJsonArray("plans")) ids.add(e.getAsString());
        return ids;
    }

    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        if (from.has(fromKey)) to.addProperty(toKey, str(from, fromKey));
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static String stripCan(String id) {
        String s = id == null ? "" : id.trim();
        return s.toUpperCase(Locale.ROOT).startsWith("CAN") ? s.substring(3) : s;
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JsonArray parseArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text);
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
