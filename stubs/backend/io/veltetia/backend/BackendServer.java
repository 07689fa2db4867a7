/*
 * A stand-in for the company backend, which can't be reached here: a small HTTP server for the
 * tests and for the README's start. It answers every request that io.veltetia.Network.HttpHelper
 * builds, from the data file (stubs/backend/backend-data.json) and from what the app posts, all
 * kept in memory. Uses the JDK's com.sun.net.httpserver and Android's own (lenient) org.json,
 * which reads the unquoted keys that the app's getJsonString() methods write.
 *
 * Naming on the wire, as the app has it:
 *  - login hands out one auth per user; each login moves that auth to the logging-in deviceid,
 *    and any other call whose auth is unknown or whose deviceid is not the user's latest is
 *    answered "logout" (JSON calls: success false, error "logout"; text calls: the text "logout").
 *  - addconformities keeps the firmid, clientid and branchid that NonConfirmity.getJsonString()
 *    sends. Stored non-conformities (and /api/conformities) use the names that
 *    NonConfirmity.parseFromJsonObject reads: firmid, clientid, branchid, departmentid, ... and
 *    "clientname" holds the branch's name (NonConformityListActivity compares it with a work
 *    order's branch name).
 *
 * Run alone: java -cp <classes>:<android-all jar> io.veltetia.backend.BackendServer PORT [DATAFILE]
 */
package io.veltetia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private static final File ERROR_LOG = new File("target/backend-errors.log");

    private final HttpServer server;
    private final JSONObject data;                                        // users, firms, meds, types
    private final Map<Long, JSONObject[]> branches = new HashMap<>();     // branch id -> {firm, client, branch}
    private final Map<Long, JSONObject> workOrders = new LinkedHashMap<>();
    private final Map<Long, JSONObject> nonConformities = new LinkedHashMap<>();
    private final Map<String, JSONObject> userByAuth = new HashMap<>();
    private final Map<Long, String> authByUser = new HashMap<>();
    private final Map<Long, String> deviceByUser = new HashMap<>();
    private final List<String> errorReports = new ArrayList<>();

    private BackendServer(int port, File dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            load();
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        BackendServer backend = new BackendServer(port, dataFile);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = new File(args.length > 1 ? args[1] : "stubs/backend/backend-data.json");
        System.out.println(start(port, file).getUrl());
    }

    // ---- read accessors for tests (copies) ----

    /** Every body posted to /api/Errors, in order. */
    public synchronized List<String> getErrorReports() {
        return new ArrayList<>(errorReports);
    }

    /** A work order as stored now (status, times, monitors, customer_service_report...), or null. */
    public synchronized JSONObject getWorkOrder(long id) {
        return copy(workOrders.get(id));
    }

    /** A non-conformity as stored now (open or closed, with closecomment/followupdate), or null. */
    public synchronized JSONObject getNonConformity(long id) {
        return copy(nonConformities.get(id));
    }

    /** All stored non-conformities, open and closed. */
    public synchronized List<JSONObject> getNonConformities() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject nc : nonConformities.values()) list.add(copy(nc));
        return list;
    }

    // ---- data ----

    private void load() throws JSONException {
        JSONArray firms = data.getJSONArray("firms");
        for (int f = 0; f < firms.length(); f++) {
            JSONObject firm = firms.getJSONObject(f);
            JSONArray clients = firm.getJSONArray("clients");
            for (int c = 0; c < clients.length(); c++) {
                JSONObject client = clients.getJSONObject(c);
                client.put("firmid", firm.getLong("id"));
                JSONArray bs = client.getJSONArray("clientsbranchs");
                for (int b = 0; b < bs.length(); b++)
                    branches.put(bs.getJSONObject(b).getLong("id"), new JSONObject[]{firm, client, bs.getJSONObject(b)});
            }
        }
        JSONArray wos = data.getJSONArray("workorders");
        for (int i = 0; i < wos.length(); i++) {
            JSONObject wo = wos.getJSONObject(i);
            JSONObject[] fcb = branches.get(wo.getLong("branchid"));
            if (fcb == null) throw new JSONException("work order " + wo.get("id") + ": unknown branchid");
            wo.put("clientname", fcb[1].getString("name"));
            wo.put("branchname", fcb[2].getString("name"));
            for (String k : new String[]{"start_time", "finish_time", "cant_scan_comment"}) wo.put(k, wo.optString(k));
            wo.put("service_report_ok", wo.optBoolean("service_report_ok"));
            JSONArray ms = wo.getJSONArray("workordermonitors");
            for (int m = 0; m < ms.length(); m++) {
                JSONObject mon = ms.getJSONObject(m);
                mon.put("checkdate", mon.optLong("checkdate"));
                mon.put("monitorStatus", mon.optInt("monitorStatus"));
                JSONArray ds = mon.getJSONArray("monitorData");
                for (int d = 0; d < ds.length(); d++) ds.getJSONObject(d).put("value", ds.getJSONObject(d).optInt("value", -1));
            }
            workOrders.put(wo.getLong("id"), wo);
        }
        JSONArray ncs = data.getJSONArray("nonconformities");
        for (int i = 0; i < ncs.length(); i++) {
            JSONObject nc = ncs.getJSONObject(i);
            describe(nc);
            nonConformities.put(nc.getLong("id"), nc);
        }
    }

    /** Fills firm/client ids and the names from the non-conformity's branchid, department ids. */
    private void describe(JSONObject nc) throws JSONException {
        JSONObject[] fcb = branches.get(nc.optLong("branchid"));
        Object dept = JSONObject.NULL, sub = JSONObject.NULL;
        if (fcb != null) {
            nc.put("firmid", fcb[0].getLong("id"));
            nc.put("clientid", fcb[1].getLong("id"));
            nc.put("clientname", fcb[2].getString("name"));
            nc.put("branchname", fcb[2].getString("name"));
            JSONObject d = byId(fcb[2].optJSONArray("departments"), nc.optLong("departmentid"));
            if (d != null) {
                dept = d.getString("name");
                JSONObject s = byId(d.optJSONArray("subdepartments"), nc.optLong("subdepartmentid"));
                if (s != null) sub = s.getString("name");
            }
        } else {
            nc.put("firmid", 0);
            nc.put("clientid", 0);
            nc.put("clientname", JSONObject.NULL);
            nc.put("branchname", JSONObject.NULL);
        }
        nc.put("departmentname", dept);
        nc.put("subdepartmentname", sub);
    }

    private List<JSONObject> firmsOf(JSONObject user) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray firms = data.getJSONArray("firms");
        for (int i = 0; i < firms.length(); i++) {
            JSONObject firm = firms.getJSONObject(i);
            if (seesFirm(user, firm.getLong("id"))) list.add(firm);
        }
        return list;
    }

    private static boolean seesFirm(JSONObject user, long firmId) {
        return "admin".equals(user.optString("type")) || user.optLong("firmid") == firmId;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String want = method(path);
            if (want == null) {
                send(ex, 404, "text/plain", "not found: " + path);
                return;
            }
            if (!want.equals(method)) {
                send(ex, 405, "text/plain", method + " not allowed on " + path);
                return;
            }
            if (path.equals("/api/login")) {
                login(ex, q);
                return;
            }
            JSONObject user = userOf(ex, q);
            switch (path) {
                case "/api/Insectrampackage1": packageOne(ex, user); break;
                case "/api/Package3": packageThree(ex, user, body); break;
                case "/api/conformities": conformities(ex, user); break;
                case "/api/addconformities": addConformities(ex, user, body); break;
                case "/api/closeconformities": closeConformities(ex, user, body); break;
                case "/api/Nonconformitytypes": listFromData(ex, user, "nonconformitytypes"); break;
                case "/api/Getmeds": listFromData(ex, user, "meds"); break;
                case "/api/Errors": errors(ex, user, q, body); break;
                default: send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", "bad json: " + e.getMessage());
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static String method(String path) {
        switch (path) {
            case "/api/login": case "/api/conformities": return "GET";
            case "/api/Insectrampackage1": case "/api/Package3": case "/api/addconformities":
            case "/api/closeconformities": case "/api/Nonconformitytypes": case "/api/Getmeds":
            case "/api/Errors": return "POST";
            default: return null;
        }
    }

    /** The user whose auth this is, if the request comes from the device that user logged in on last. */
    private JSONObject userOf(HttpExchange ex, Map<String, String> q) {
        String auth = ex.getRequestHeaders().getFirst("AUTHORIZATION");
        JSONObject user = auth == null ? null : userByAuth.get(auth);
        if (user == null) return null;
        String device = q.get("deviceid");
        return device != null && device.equals(deviceByUser.get(user.optLong("id"))) ? user : null;
    }

    private void login(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
        String name = q.get("u"), password = q.get("p");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (!u.getString("name").equals(name)) continue;
            if (!u.getString("password").equals(password)) break;
            long id = u.getLong("id");
            String auth = authByUser.get(id);
            if (auth == null) {
                auth = UUID.randomUUID().toString().replace("-", "");
                authByUser.put(id, auth);
                userByAuth.put(auth, u);
            }
            deviceByUser.put(id, q.containsKey("deviceid") ? q.get("deviceid") : "");
            JSONObject out = new JSONObject().put("id", id).put("namesurname", u.getString("namesurname"))
                    .put("auth", auth).put("type", u.getString("type"));
            json(ex, true, "", out);
            return;
        }
        String error = "tr".equals(q.get("lang")) ? "Kullanıcı adı veya şifre hatalı" : "Wrong user name or password";
        json(ex, false, error, new JSONObject());
    }

    private void packageOne(HttpExchange ex, JSONObject user) throws IOException, JSONException {
        if (user == null) {
            json(ex, false, "logout", new JSONObject());
            return;
        }
        JSONArray firms = new JSONArray();
        for (JSONObject firm : firmsOf(user)) firms.put(firm);
        JSONArray list = new JSONArray();
        for (JSONObject wo : workOrders.values()) {
            if (wo.getLong("userid") != user.getLong("id") || wo.getInt("status") == 3) continue;
            list.put(wo);
        }
        json(ex, true, "", new JSONObject().put("Firms", firms).put("Workorders", list));
    }

    private void packageThree(HttpExchange ex, JSONObject user, String body) throws IOException, JSONException {
        if (user == null) {
            send(ex, 200, "text/plain", "logout");
            return;
        }
        JSONObject in = new JSONObject(body);
        JSONArray posted = in.optJSONArray("Workorders");
        List<Long> unknown = new ArrayList<>();
        for (int i = 0; posted != null && i < posted.length(); i++) {
            JSONObject p = posted.getJSONObject(i);
            JSONObject wo = workOrders.get(p.getLong("id"));
            if (wo == null || wo.getLong("userid") != user.getLong("id")) {
                unknown.add(p.getLong("id"));
                continue;
            }
            wo.put("status", p.optInt("status", wo.getInt("status")));
            for (String k : new String[]{"start_time", "finish_time", "cant_scan_comment"}) {
                String v = text(p, k);
                if (v != null) wo.put(k, v);
            }
            JSONObject report = p.optJSONObject("customer_service_report");
            if (report != null) wo.put("customer_service_report", report);
            boolean done = p.optBoolean("service_report_ok") || report != null;
            wo.put("service_report_ok", done);
            if (done) wo.put("status", 3);
            JSONArray pms = p.optJSONArray("workordermonitors");
            for (int m = 0; pms != null && m < pms.length(); m++) {
                JSONObject pm = pms.getJSONObject(m);
                JSONObject mon = byId(wo.getJSONArray("workordermonitors"), pm.optLong("id"));
                if (mon == null) continue;
                mon.put("checkdate", pm.isNull("checkdate") ? 0 : pm.optLong("checkdate"));
                mon.put("monitorStatus", pm.optInt("monitorStatus"));
                String barcode = text(pm, "new_barcode_value");
                if (barcode != null && !barcode.isEmpty()) {
                    mon.put("new_barcode_value", barcode);
                    mon.put("barcodeno", barcode);
                }
                JSONArray pds = pm.optJSONArray("monitorData");
                for (int d = 0; pds != null && d < pds.length(); d++) {
                    JSONObject md = byId(mon.getJSONArray("monitorData"), pds.getJSONObject(d).optLong("id"));
                    if (md != null) md.put("value", pds.getJSONObject(d).optInt("value", -1));
                }
            }
        }
        send(ex, 200, "text/plain", unknown.isEmpty() ? "true" : "false: unknown work orders " + unknown);
    }

    private void conformities(HttpExchange ex, JSONObject user) throws IOException, JSONException {
        if (user == null) {
            json(ex, false, "logout", new JSONArray());
            return;
        }
        JSONArray list = new JSONArray();
        for (JSONObject nc : nonConformities.values()) {
            int status = nc.optInt("status");
            if ((status == 3 || status == 4) && seesFirm(user, nc.optLong("firmid"))) {
                JSONObject out = copy(nc);
                out.remove("picture");
                list.put(out);
            }
        }
        json(ex, true, "", list);
    }

    private void addConformities(HttpExchange ex, JSONObject user, String body) throws IOException, JSONException {
        if (user == null) {
            send(ex, 200, "text/plain", "logout");
            return;
        }
        JSONArray posted = new JSONArray(body);
        long next = 1;
        for (long id : nonConformities.keySet()) next = Math.max(next, id + 1);
        for (int i = 0; i < posted.length(); i++, next++) {
            JSONObject p = posted.getJSONObject(i);
            JSONObject nc = new JSONObject();
            nc.put("id", next);
            nc.put("numberid", String.format("UYG-%04d", next));
            nc.put("branchid", p.optLong("branchid"));
            nc.put("departmentid", p.optLong("departmentid"));
            nc.put("subdepartmentid", p.optLong("subdepartmentid"));
            nc.put("type", p.optLong("type"));
            nc.put("priority", p.optInt("priority"));
            nc.put("status", 4);
            nc.put("date", orEmpty(text(p, "date")));
            nc.put("definition", orEmpty(text(p, "definition")));
            nc.put("suggestion", orEmpty(text(p, "suggestion")));
            nc.put("picture", orEmpty(text(p, "picture")));
            nc.put("userid", user.getLong("id"));
            describe(nc);
            nc.put("firmid", p.optLong("firmid"));
            nc.put("clientid", p.optLong("clientid"));
            nonConformities.put(next, nc);
        }
        send(ex, 200, "text/plain", posted.length() + " uygunsuzluk Eklendi");
    }

    private void closeConformities(HttpExchange ex, JSONObject user, String body) throws IOException, JSONException {
        if (user == null) {
            send(ex, 200, "text/plain", "logout");
            return;
        }
        JSONArray posted = new JSONArray(body);
        List<Long> unknown = new ArrayList<>();
        for (int i = 0; i < posted.length(); i++) {
            JSONObject p = posted.getJSONObject(i);
            JSONObject nc = nonConformities.get(p.optLong("id"));
            if (nc == null || !seesFirm(user, nc.optLong("firmid"))) {
                unknown.add(p.optLong("id"));
                continue;
            }
            nc.put("status", p.optInt("status", nc.optInt("status")));
            String date = text(p, "date"), comment = text(p, "comment");
            if (date != null) nc.put("followupdate", date);
            if (comment != null) nc.put("closecomment", comment);
        }
        send(ex, 200, "text/plain", unknown.isEmpty() ? posted.length() + " kayit Eklendi" : "Bulunamadi: " + unknown);
    }

    private void listFromData(HttpExchange ex, JSONObject user, String key) throws IOException, JSONException {
        if (user == null) json(ex, false, "logout", new JSONArray());
        else json(ex, true, "", data.getJSONArray(key));
    }

    private void errors(HttpExchange ex, JSONObject user, Map<String, String> q, String body) throws IOException {
        errorReports.add(body);   // kept even from a device that was logged out: it is still a report
        ERROR_LOG.getParentFile().mkdirs();
        try (Writer w = new FileWriter(ERROR_LOG, StandardCharsets.UTF_8, true)) {
            w.write("--- " + new Date() + " user=" + (user == null ? "?" : user.optString("name"))
                    + " deviceid=" + q.get("deviceid") + "\n" + body + "\n");
        }
        send(ex, 200, "text/plain", user == null ? "logout" : "Kaydedildi");
    }

    // ---- helpers ----

    private static void json(HttpExchange ex, boolean success, String error, Object data) throws IOException {
        try {
            JSONObject out = new JSONObject().put("success", success).put("error", error).put("data", data);
            send(ex, 200, "application/json; charset=utf-8", out.toString());
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.getMessage());
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type.startsWith("text/") ? type + "; charset=utf-8" : type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A string field, or null when missing, JSON null or the text "null" (the app writes "null" for unset strings). */
    private static String text(JSONObject o, String key) {
        if (o.isNull(key)) return null;
        String s = o.optString(key);
        return "null".equals(s) ? null : s;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static JSONObject byId(JSONArray array, long id) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optLong("id") == id) return o;
        }
        return null;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return o == null ? null : new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
