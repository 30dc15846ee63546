/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement that answers
 * the app's HTTP GET requests ("acode" actions, JSON replies) in the shapes the app reads, login,
 * add_lead and ticket_view among them. It binds to the loopback address only.
 * Its state lives in memory and is seeded at each start from stubserver/seed.json (a resource of
 * stubs/src/main/resources), so every start begins from the same data; nothing is written to disk.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in backend. {@link #start(int)} binds 127.0.0.1 (port 0 = any free port) and answers on any
 * path: the query's {@code acode} picks the handler (one method per acode below).
 *
 * <p>Conventions: the query is read last-occurrence-wins, empty values and the
 * text "null" count as absent, {@code key} is ignored. Replies are a JSON array whose [0] carries "status";
 * the notification_* acodes reply with a top-level object. Every scalar is a JSON string. Errors carry
 * "error_code": 200 unknown acode, 201 no data, 202 session not issued by this server, 203 bad input or an
 * unexpected failure. Error replies also carry the inner keys the client parses first.
 *
 * <p>The JDK server reads a request target only up to its first raw space (the rest of the request line is
 * taken as the protocol version and dropped), so parameters after a raw space never arrive; the server
 * answers with what did arrive. Encoded spaces ({@code %20}, {@code +}) are decoded as usual.
 */
public final class StubServer {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

    private final HttpServer http;

    // the in-memory state, each a list of records whose values are strings (see seed.json)
    private final JSONArray employees, plans, subplans, users, invoices, payments, pickups, comments, leads,
            complaintTypes, complaintSubtypes, tickets, nodes, pops, switches, notifications;
    private final Map<String, JSONObject> sessions = new HashMap<>();   // psessid -> employee
    private final Map<String, String> viewedLead = new HashMap<>();     // psessid -> last lead_view's lead_no
    private final JSONArray leadActions = new JSONArray();               // each lead_action's lead_no, type, comment, date, mobile

    /** An error reply with this error_code. */
    private static final class Fail extends Exception {
        final String code;
        Fail(String code) { super(code); this.code = code; }
    }

    private StubServer(JSONObject seed, int port) throws Exception {
        employees = seed.getJSONArray("employees");
        plans = seed.getJSONArray("plans");
        subplans = seed.getJSONArray("subplans");
        users = seed.getJSONArray("users");
        invoices = seed.getJSONArray("invoices");
        payments = new JSONArray();
        pickups = seed.getJSONArray("pickups");
        comments = new JSONArray();
        leads = seed.getJSONArray("leads");
        complaintTypes = seed.getJSONArray("complaint_types");
        complaintSubtypes = seed.getJSONArray("complaint_subtypes");
        tickets = seed.getJSONArray("tickets");
        nodes = seed.getJSONArray("nodes");
        pops = seed.getJSONArray("pops");
        switches = seed.getJSONArray("switches");
        notifications = seed.getJSONArray("notifications");
        for (JSONObject inv : each(invoices)) computeAmounts(inv);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with a fresh copy of the seed on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("stubserver/seed.json is not on the classpath");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            Object seed = resolveDates(new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8)));
            return new StubServer((JSONObject) seed, port);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** A copy of the payments taken so far (what a cheque or EDC payment recorded is seen nowhere else). */
    public synchronized JSONArray payments() throws Exception { return new JSONArray(payments.toString()); }

    /** A copy of the collection comments stored so far (add_comment's reply is ignored and no screen lists them). */
    public synchronized JSONArray comments() throws Exception { return new JSONArray(comments.toString()); }

    /** A copy of the lead actions taken so far (lead_action's reply is ignored; its comment, date and mobile show nowhere). */
    public synchronized JSONArray leadActions() throws Exception { return new JSONArray(leadActions.toString()); }

    /** A copy of the tickets (a ticket's comment shows on no screen). */
    public synchronized JSONArray tickets() throws Exception { return new JSONArray(tickets.toString()); }

    // ------------------------------------------------------------------ transport and envelope

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            body = reply(q.getOrDefault("acode", ""), q);
        } catch (Exception e) {
            body = "[{\"status\":\"error\",\"error_code\":\"203\"}]";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private String reply(String acode, Map<String, String> q) throws Exception {
        JSONObject r;
        try {
            r = dispatch(acode, q);
        } catch (Fail f) {
            r = errorBody(acode, f.code);
        } catch (Exception e) {   // a slip in a handler: "Technical error. Please try again."
            r = errorBody(acode, "203");
        }
        return acode.startsWith("notification_") ? r.toString() : new JSONArray().put(r).toString();
    }

    private JSONObject dispatch(String acode, Map<String, String> q) throws Exception {
        switch (acode) {
            case "login":                  return login(q);
            case "search_user":            return searchUser(q, emp(q));
            case "search_view":            return searchView(q, emp(q));
            case "add_comment":            return addComment(q, emp(q));
            case "renew_user":             return renewUser(q, emp(q));
            case "sub_plan":
            case "sub_type":               return subPlans(q, emp(q));
            case "invoice_info":           return invoiceInfo(q, emp(q));
            case "renew_bill":             return renewBill(q, emp(q));
            case "unpaid_invoice":         return unpaidInvoice(q, emp(q));
            case "unpaid_view":            return unpaidView(q, emp(q));
            case "unpaid_renew":           return unpaidRenew(q, emp(q));
            case "my_invoice":             return myInvoice(q, emp(q));
            case "invoice_object":         return invoiceObject(q, emp(q));
            case "pay_pickup":             return payPickup(q, emp(q));
            case "notification_list":      return notificationList(q, emp(q));
            case "notification_service":   return notificationService(q, emp(q));
            case "notification_mark_read": return notificationMarkRead(q, emp(q));
            case "my_leads":
            case "call_back":
            case "feasability":
            case "closed_leads":           return leadList(acode, emp(q));
            case "lead_view":              return leadView(q, emp(q));
            case "lead_pack":              return leadPack(q, emp(q));
            case "lead_action":            return leadAction(q, emp(q));
            case "add_lead":               return addLead(q, emp(q));
            case "add_complaint_userview": return complaintTypes(q, emp(q));
            case "complaint_subtype_plan": return complaintSubtypes(q, emp(q));
            case "save_complaint":         return saveComplaint(q, emp(q));
            case "my_tickets":             return myTickets(q, emp(q));
            case "ticket_view":            return ticketView(q, emp(q));
            case "nodelist":               return nodeList(q, emp(q));
            case "poplist":                return popList(q, emp(q));
            case "switchlist":             return switchList(q, emp(q));
            case "save_location":          return saveLocation(q, emp(q));
            case "track_location":         return trackLocation(q, emp(q));
            default:                       throw new Fail("200");
        }
    }

    /** The error reply, with the inner keys that the client parses before it looks at "status". */
    private static JSONObject errorBody(String acode, String code) throws Exception {
        JSONObject e = obj("status", "error", "error_code", code);
        switch (acode) {
            case "search_view": case "renew_user": case "lead_pack": case "ticket_view":
                return e.put("user_object", new JSONObject());
            case "renew_bill":     return e.put("user_info", new JSONObject()).put("inv_info", new JSONObject());
            case "unpaid_view":    return e.put("unapid_invoice_list", new JSONObject());
            case "unpaid_renew":   return e.put("my_invoice", new JSONObject());
            case "invoice_object": return e.put("invoice_list", new JSONObject());
            case "lead_view":      return e.put("lead_obj", new JSONObject());
            case "track_location": return e.put("list", new JSONObject());
            // Renew and AddComplaintUserviews read the error's status and code from inside my_invoice
            case "invoice_info":   return e.put("my_invoice", obj("status", "error", "error_code", code, "gst", "0"));
            default:               return e;
        }
    }

    /** The employee of the request's session; a psessid this server never issued is error 202. */
    private JSONObject emp(Map<String, String> q) throws Fail {
        JSONObject e = sessions.get(q.get("psessid"));
        if (e == null) throw new Fail("202");
        return e;
    }

    // ------------------------------------------------------------------ login

    /** Wrong credentials and a missing username or password are both 201 (the login screen shows "Invalid Username or Password"). */
    private JSONObject login(Map<String, String> q) throws Exception {
        String uname = q.get("uname"), pwd = q.get("pwd");
        if (uname == null || pwd == null) throw new Fail("201");
        JSONObject e = find(employees, "username", uname);
        if (e == null || !e.optString("password").equals(pwd)) throw new Fail("201");
        String sessid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessid, e);
        return ok().put("psessid", sessid).put("username", e.optString("username"))
                .put("empid", e.optString("empid")).put("cid", e.optString("cid"))
                .put("is_track_enable", e.optString("is_track_enable"))
                .put("pay_later", e.optString("pay_later")).put("updateloc", e.optString("updateloc"));
    }

    // ------------------------------------------------------------------ subscribers

    private JSONObject searchUser(Map<String, String> q, JSONObject emp) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject u : each(users)) {
            if (textMatch(q, u, "uname", "username", "mobile", "mobile", "acno", "id")
                    && inRange(u.optString("expiration"), q.get("expfrom"), q.get("expto"))) {
                rows.put(pick(u, "username", "mobile", "id", "sts").put("exp", u.optString("expiration")));
            }
        }
        return list("users_list", rows);
    }

    private JSONObject searchView(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject u = need(find(users, "username", q.get("uname")));
        JSONObject p = find(pickups, "id", q.get("pickupid"));
        boolean open = p != null && p.optString("status").equals("Pending") && p.optString("uname").equals(u.optString("username"));
        JSONObject o = pick(u, "id", "name", "sts", "conntype", "ipadr", "expiration", "lastrenew", "mobile", "email",
                "branch", "area", "colony", "inst_addr");
        o.put("pid", open ? p.optString("id") : "0").put("pkgname", planName(u)).put("subpkg", subplanName(u))
                .put("discount", u.optString("spl_discount", "0"));
        return ok().put("user_object", o);
    }

    private JSONObject addComment(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject u = need(find(users, "username", q.get("uname")));
        comments.put(obj("uname", u.optString("username"), "resn", q.getOrDefault("resn", ""),
                "notes", q.getOrDefault("notes", ""), "empid", emp.optString("empid"), "time", now()));
        return ok();
    }

    // ------------------------------------------------------------------ renewal

    private JSONObject renewUser(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject u = need(find(users, "username", q.get("uname")));
        JSONObject o = pick(u, "id", "name", "ac_status", "conn_status", "ipadr", "expiration", "lastrenew");
        o.put("pkgname", planName(u)).put("subpkg", subplanName(u))
                .put("spl_discount", u.optString("spl_discount", "0")).put("add_charges", u.optString("add_charges", "0"));
        return ok().put("user_object", o).put("main_plan_list", planList());
    }

    /** sub_plan (Renew) and sub_type (LeadView): the sub-plans of plan p_name. */
    private JSONObject subPlans(Map<String, String> q, JSONObject emp) throws Exception {
        return list("subplan_list", idsAndNames(subplans, "plan_id", q.get("p_name")));
    }

    /** The quote for one unit of sub-plan s_id (id, or as a fallback a name) for subscriber uname. */
    private JSONObject invoiceInfo(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject u = need(find(users, "username", q.get("uname")));
        JSONObject s = find(subplans, "id", q.get("s_id"));
        if (s == null) {
            JSONObject plan = find(plans, "id", q.get("p_name"));
            if (plan == null) plan = find(plans, "sname", q.get("p_name"));
            for (JSONObject c : each(subplans)) {
                if (plan != null && c.optString("plan_id").equals(plan.optString("id")) && c.optString("name").equals(q.get("s_id"))) s = c;
            }
        }
        JSONObject a = computeAmounts(draftInvoice(u, need(s), 1));
        JSONObject mi = obj("gst", "1", "final_amt", a.optString("finalamount"), "prev_bal", a.optString("previous_balance"),
                "prev_payments", a.optString("previous_payments"), "pkg_amt", a.optString("pkg_amt"), "gnrl_disc", "0.00",
                "spl_disc", a.optString("discount"), "add_chrgs", a.optString("add_chrgs"), "spladdchrg", a.optString("add_chrgs"),
                "total_service_tax", a.optString("servicetax"), "inst_chrgs", "0.00", "cgst", a.optString("cgst"), "sgst", a.optString("sgst"));
        return ok().put("my_invoice", mi);
    }

    /**
     * Renews: the subscriber gets the plan and sub-plan, expiration moves on by nounits x the sub-plan's days
     * (counted from the current expiration date), lastrenew becomes today, sts Active; a new invoice is made and, unless
     * renewtype is "2" (pay later), a payment of paid_amount is recorded on it; the pickup pickupid is closed.
     */
    private JSONObject renewBill(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject u = need(find(users, "username", q.get("uname")));
        JSONObject s = need(find(subplans, "id", q.get("sub_plan_id")));
        if (q.containsKey("plan_id") && !q.get("plan_id").equals(s.optString("plan_id"))) throw new Fail("201");
        int units = Math.max(1, (int) num(q.get("nounits")));
        String lastpaid = u.optString("lastpaid", "0");

        JSONObject inv = draftInvoice(u, s, units);   // before the subscriber changes: it takes its balance
        LocalDate from = parseDate(u.optString("expiration"));
        String expiration = (from != null ? from : LocalDate.now()).plusDays(units * (long) num(s.optString("days"))).toString();
        u.put("plan_id", s.optString("plan_id")).put("subplan_id", s.optString("id"))
                .put("expiration", expiration).put("lastrenew", today()).put("sts", "Active")
                .put("balance", "0");   // the balance moves into the invoice
        inv.put("invno", nextId(invoices, "invno", "INV")).put("exp_date", expiration).put("empid", emp.optString("empid"));
        invoices.put(computeAmounts(inv));
        String paid = "0.00";
        if (!"2".equals(q.get("renewtype"))) paid = pay(inv, q.containsKey("paid_amount") ? num(q.get("paid_amount")) : num(inv.optString("current_bal")), q, emp);
        closePickup(q.get("pickupid"), emp);

        JSONObject userInfo = pick(u, "id", "name", "expiration", "lastrenew");
        userInfo.put("receipt_no", inv.optString("ref_no")).put("pkgname", planName(u)).put("subpkg", subplanName(u))
                .put("renewed_service", planName(u) + " - " + subplanName(u)).put("current_balance", inv.optString("current_bal"))
                .put("package_amout", inv.optString("pkg_amt")).put("previous_balance", inv.optString("previous_balance"))
                .put("special_discount", inv.optString("discount"));
        JSONObject invInfo = obj("nextexpirationdate", expiration, "lastpaid", lastpaid, "servicetax", inv.optString("servicetax"),
                "finalamount", inv.optString("finalamount"), "paidamount", paid, "current_balance", inv.optString("current_bal"));
        return ok().put("inv_no", inv.optString("invno")).put("print_format", receipt(inv, paid))
                .put("user_info", userInfo).put("inv_info", invInfo);
    }

    // ------------------------------------------------------------------ invoices

    /** Invoices with a balance left, filtered by atype/qsearch and inv_date in [datefrom, dateto]. */
    private JSONObject unpaidInvoice(Map<String, String> q, JSONObject emp) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject inv : each(invoices)) {
            if (num(inv.optString("current_bal")) > 0 && textMatch(q, inv, "uname", "uname", "invno", "invno", "acno", "acno")
                    && inRange(inv.optString("inv_date"), q.get("datefrom"), q.get("dateto"))) {
                rows.put(pick(inv, "inv_date", "invno", "finalamount", "sts").put("username", inv.optString("uname")));
            }
        }
        return list("user_list", rows);
    }

    private JSONObject unpaidView(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject inv = need(find(invoices, "invno", q.get("invno")));
        JSONObject u = find(users, "username", inv.optString("uname"));
        JSONObject o = pick(inv, "uname", "acno", "renew_date", "previous_balance", "exp_date", "previous_payments", "discount", "current_bal");
        o.put("invid", inv.optString("invno")).put("name", u == null ? "" : u.optString("name"))
                .put("billing_addr", u == null ? "" : u.optString("inst_addr")).put("pkgname", planName(inv)).put("subpkg", subplanName(inv))
                .put("servicetax_total", inv.optString("servicetax")).put("paidamt", inv.optString("paidamount"))
                .put("pkgamnt", inv.optString("pkg_amt"));
        return ok().put("unapid_invoice_list", o);
    }

    /** Pays paid_amount (default: the whole balance) on invoice invno; a settled invoice is Paid. */
    private JSONObject unpaidRenew(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject inv = need(find(invoices, "invno", q.get("invno")));
        if (num(inv.optString("current_bal")) <= 0) throw new Fail("201");
        String before = inv.optString("paidamount");
        String paid = pay(inv, q.containsKey("paid_amount") ? num(q.get("paid_amount")) : num(inv.optString("current_bal")), q, emp);
        closePickup(q.get("pickupid"), emp);
        if (num(inv.optString("current_bal")) <= 0) {   // a settled invoice needs no pickup any more
            for (JSONObject p : each(pickups)) if (p.optString("invno").equals(inv.optString("invno"))) closePickup(p.optString("id"), emp);
        }
        JSONObject u = find(users, "username", inv.optString("uname"));
        JSONObject o = pick(inv, "acno", "previous_balance", "servicetax", "discount");
        o.put("username", inv.optString("uname")).put("name", u == null ? "" : u.optString("name")).put("invid", inv.optString("invno"))
                .put("pkgid", planName(inv)).put("subplanname", subplanName(inv)).put("expiration", u == null ? "" : u.optString("expiration"))
                .put("current_balance", inv.optString("current_bal")).put("pkg_amnt", inv.optString("pkg_amt"))
                .put("previous_payments", before).put("paidamount", paid).put("lastrenew", u == null ? "" : u.optString("lastrenew"));
        return ok().put("print_format", receipt(inv, paid)).put("my_invoice", o);
    }

    /** Invoices this employee made or took a payment on, filtered by atype/qsearch and inv_date. */
    private JSONObject myInvoice(Map<String, String> q, JSONObject emp) throws Exception {
        String me = emp.optString("empid");
        JSONArray rows = new JSONArray();
        for (JSONObject inv : each(invoices)) {
            boolean mine = inv.optString("empid").equals(me);
            for (JSONObject p : each(payments)) mine |= p.optString("invno").equals(inv.optString("invno")) && p.optString("empid").equals(me);
            if (mine && textMatch(q, inv, "uname", "uname", "invno", "invno")
                    && inRange(inv.optString("inv_date"), q.get("datefrom"), q.get("dateto"))) {
                rows.put(pick(inv, "uname", "current_bal", "inv_date").put("invid", inv.optString("invno")).put("paid_amt", inv.optString("paidamount")));
            }
        }
        return list("my_invoice", rows);
    }

    private JSONObject invoiceObject(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject inv = need(find(invoices, "invno", q.get("invno")));
        JSONObject u = find(users, "username", inv.optString("uname"));
        JSONObject o = pick(inv, "acno", "invno", "ref_no", "finalamount", "previous_balance", "previous_payments", "servicetax", "current_bal");
        o.put("username", inv.optString("uname")).put("name", u == null ? "" : u.optString("name")).put("pkgid", planName(inv))
                .put("subplanname", subplanName(inv)).put("nextexpirationdate", inv.optString("exp_date"))
                .put("current_balance", inv.optString("current_bal")).put("special_disc", inv.optString("discount"))
                .put("lastrenew", inv.optString("inv_date"));
        return ok().put("print_obj", receipt(inv, inv.optString("paidamount"))).put("invoice_list", o);
    }

    /** Open pickup requests of this employee with pickup_date in [datefrom, dateto]. */
    private JSONObject payPickup(Map<String, String> q, JSONObject emp) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject p : each(pickups)) {
            if (!p.optString("status").equals("Pending") || !p.optString("empid").equals(emp.optString("empid"))
                    || !inRange(p.optString("pickup_date"), q.get("datefrom"), q.get("dateto"))) continue;
            JSONObject u = find(users, "username", p.optString("uname"));
            if (u == null) continue;
            JSONObject inv = find(invoices, "invno", p.optString("invno"));
            JSONObject s = find(subplans, "id", u.optString("subplan_id"));
            String amount = p.optString("pickup_type").equals("2")
                    ? (inv == null ? "0.00" : inv.optString("current_bal"))               // the invoice's balance
                    : (s == null ? "0.00" : computeAmounts(draftInvoice(u, s, 1)).optString("finalamount")); // a renewal
            rows.put(pick(p, "uname", "pickup_type", "status", "pickup_date", "id", "invno")
                    .put("name", u.optString("name")).put("amount", amount).put("bil_addr", u.optString("inst_addr")).put("mbl", u.optString("mobile")));
        }
        return list("user_object", rows);
    }

    // ------------------------------------------------------------------ notifications (top-level objects)

    /** The employee's notifications added on ndate (all dates when ndate is absent), read or not. */
    private JSONObject notificationList(Map<String, String> q, JSONObject emp) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject n : each(notifications)) {
            if (n.optString("empid").equals(emp.optString("empid")) && (!q.containsKey("ndate") || n.optString("date_added").startsWith(q.get("ndate")))) {
                rows.put(notificationRow(n));
            }
        }
        return list("msgs", rows);
    }

    /** The employee's unread notifications; "msgs" is "" when there are none (the client's no-news value). */
    private JSONObject notificationService(Map<String, String> q, JSONObject emp) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject n : each(notifications)) {
            if (n.optString("empid").equals(emp.optString("empid")) && !n.optString("read").equals("1")) rows.put(notificationRow(n));
        }
        return rows.length() == 0 ? ok().put("msgs", "") : ok().put("msgs", rows);
    }

    private static JSONObject notificationRow(JSONObject n) throws Exception {
        return pick(n, "id", "type", "message", "date_added", "userid", "uname", "navigateid");
    }

    private JSONObject notificationMarkRead(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject n = need(find(notifications, "id", q.get("notify_id")));
        if (!n.optString("empid").equals(emp.optString("empid"))) throw new Fail("201");
        n.put("read", "1");
        return ok();
    }

    // ------------------------------------------------------------------ leads

    /**
     * The employee's leads: my_leads all of them, call_back status 3, feasability 5 or 6 (caf confirm,
     * nc pending), closed_leads status 0.
     */
    private JSONObject leadList(String acode, JSONObject emp) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject l : each(leads)) {
            String sts = l.optString("sts");
            boolean wanted = acode.equals("my_leads") || (acode.equals("call_back") && sts.equals("3"))
                    || (acode.equals("feasability") && (sts.equals("5") || sts.equals("6"))) || (acode.equals("closed_leads") && sts.equals("0"));
            if (wanted && l.optString("empid").equals(emp.optString("empid"))) {
                rows.put(pick(l, "customername", "area", "mobile", "lead_no", "address"));
            }
        }
        return list("lead_obj", rows);
    }

    private JSONObject leadView(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject l = need(find(leads, "lead_no", q.get("lead_no")));
        viewedLead.put(q.get("psessid"), l.optString("lead_no"));
        return ok().put("lead_obj", pick(l, "lead_no", "customername", "sts", "creation_time", "pkgname", "subpkg", "mobile",
                "email", "branch", "area", "colony", "address", "dad"));
    }

    /** The plans, with the package of the lead this session last viewed (lead_pack names no lead). */
    private JSONObject leadPack(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject l = find(leads, "lead_no", viewedLead.get(q.get("psessid")));
        return ok().put("user_object", obj("pkgname", l == null ? "" : l.optString("pkgname"))).put("main_plan_list", planList());
    }

    /**
     * type 1 confirm (sts 4), 2 call back (3), 3 assign (2), 4 close (0); an absent type changes nothing.
     * Each action is recorded with its comment, call-back date and mobile.
     */
    private JSONObject leadAction(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject l = need(find(leads, "lead_no", q.get("lead_no")));
        leadActions.put(obj("lead_no", l.optString("lead_no"), "type", q.getOrDefault("type", ""), "comment", q.getOrDefault("comment", ""),
                "date", q.getOrDefault("date", ""), "mobile", q.getOrDefault("mobile", "")));
        if (!q.containsKey("type")) return ok();
        int i = java.util.Arrays.asList("1", "2", "3", "4").indexOf(q.get("type"));
        if (i < 0) throw new Fail("203");
        l.put("sts", new String[] {"4", "3", "2", "0"}[i]);
        return ok();
    }

    /** A new open lead (sts 1) of this employee. */
    private JSONObject addLead(Map<String, String> q, JSONObject emp) throws Exception {
        if (!q.containsKey("customername") || !q.containsKey("mobile")) throw new Fail("201");
        JSONObject l = obj("lead_no", nextId(leads, "lead_no", "L"), "sts", "1", "creation_time", now(), "empid", emp.optString("empid"));
        for (String k : new String[] {"customername", "mobile", "area", "address", "email", "branch", "colony", "pkgname", "subpkg", "dad"}) {
            l.put(k, q.getOrDefault(k, ""));
        }
        leads.put(l);
        return ok().put("lead_no", l.optString("lead_no"));
    }

    // ------------------------------------------------------------------ complaints and tickets

    private JSONObject complaintTypes(Map<String, String> q, JSONObject emp) throws Exception {
        return list("cat_obj", idsAndNames(complaintTypes, null, null));
    }

    private JSONObject complaintSubtypes(Map<String, String> q, JSONObject emp) throws Exception {
        return list("subplan_list", idsAndNames(complaintSubtypes, "cat_id", q.get("p_name")));
    }

    /** A new open ticket for subscriber uname (or account uid), created by this employee, not yet assigned. */
    private JSONObject saveComplaint(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject u = find(users, "username", q.get("uname"));
        if (u == null) u = need(find(users, "id", q.get("uid")));
        if (find(complaintTypes, "id", q.get("plan_id")) == null) throw new Fail("203");
        JSONObject s = find(complaintSubtypes, "id", q.get("sub_plan_id"));
        if (s != null && !s.optString("cat_id").equals(q.get("plan_id"))) throw new Fail("203");
        JSONObject t = obj("complaint_no", nextId(tickets, "complaint_no", "C"), "username", u.optString("username"),
                "plan_id", q.get("plan_id"), "sub_plan_id", s == null ? "" : s.optString("id"),
                "priority", q.getOrDefault("priority", "1"), "comment", q.getOrDefault("comment", ""),
                "smsmobile", q.getOrDefault("smsmobile", u.optString("mobile")),
                "created_by", emp.optString("empid"), "assigned_to", "", "status", "Open", "date", now());
        tickets.put(t);
        return ok().put("complaint_no", t.optString("complaint_no"));
    }

    /**
     * tickettype "1" (my tickets): the tickets this employee created; "2" (assigned): the tickets assigned
     * to this employee; any other value: both. atype (the username) is not needed: the session names the employee.
     */
    private JSONObject myTickets(Map<String, String> q, JSONObject emp) throws Exception {
        String me = emp.optString("empid"), type = q.getOrDefault("tickettype", "");
        JSONArray rows = new JSONArray();
        for (JSONObject t : each(tickets)) {
            boolean created = t.optString("created_by").equals(me), assigned = t.optString("assigned_to").equals(me);
            if (type.equals("1") ? created : type.equals("2") ? assigned : created || assigned) {
                JSONObject u = find(users, "username", t.optString("username"));
                rows.put(pick(t, "username", "complaint_no")
                        .put("branch", u == null ? "" : u.optString("branch")).put("email", u == null ? "" : u.optString("email")));
            }
        }
        return list("user_object", rows);
    }

    private JSONObject ticketView(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject t = need(find(tickets, "complaint_no", q.get("ticketid")));
        JSONObject u = need(find(users, "username", t.optString("username")));
        return ok().put("user_object", obj("username", u.optString("username"), "ip_address", u.optString("ipadr"), "emailid", u.optString("email")));
    }

    // ------------------------------------------------------------------ network locations

    private JSONObject nodeList(Map<String, String> q, JSONObject emp) throws Exception {
        return list("node_obj", idsAndNames(nodes, null, null));
    }

    private JSONObject popList(Map<String, String> q, JSONObject emp) throws Exception {
        return list("pop_obj", idsAndNames(pops, "node_id", q.get("nodeid")));
    }

    /** The switches of popid (nodeid, a comma list of every node shown, is not needed). */
    private JSONObject switchList(Map<String, String> q, JSONObject emp) throws Exception {
        return list("switch_obj", idsAndNames(switches, "pop_id", q.get("popid")));
    }

    /** Stores lat/lon on a node (type 1), POP (2), switch (3) or subscriber (4): saveid, or save_id. */
    private JSONObject saveLocation(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject o = need(located(q.get("type"), q.getOrDefault("saveid", q.get("save_id"))));
        String lat = q.get("lat"), lon = q.get("lon");
        if (lat == null || lon == null) throw new Fail("203");
        try {
            Double.parseDouble(lat);
            Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            throw new Fail("203");
        }
        o.put("lat", lat).put("long", lon);
        return ok();
    }

    private JSONObject trackLocation(Map<String, String> q, JSONObject emp) throws Exception {
        JSONObject o = need(located(q.get("type"), q.get("track_id")));
        if (!o.has("lat") || !o.has("long")) throw new Fail("201");
        return ok().put("list", obj("lat", o.optString("lat"), "long", o.optString("long")));
    }

    private JSONObject located(String type, String id) {
        JSONArray in = "1".equals(type) ? nodes : "2".equals(type) ? pops : "3".equals(type) ? switches : "4".equals(type) ? users : null;
        return in == null ? null : find(in, "id", id);
    }

    // ------------------------------------------------------------------ amounts, payments, receipts

    /** An unsaved invoice for nounits of sub-plan s for subscriber u, at today's date. */
    private JSONObject draftInvoice(JSONObject u, JSONObject s, int units) throws Exception {
        return obj("uname", u.optString("username"), "acno", u.optString("id"), "plan_id", s.optString("plan_id"),
                "subplan_id", s.optString("id"), "nounits", String.valueOf(units), "pkg_amt", money(units * num(s.optString("price"))),
                "discount", u.optString("spl_discount", "0"), "add_chrgs", u.optString("add_charges", "0"),
                "previous_balance", u.optString("balance", "0"), "previous_payments", u.optString("lastpaid", "0"),
                "paidamount", "0", "inv_date", today(), "renew_date", now(), "ref_no", "");
    }

    /**
     * Fills an invoice's amounts: taxable = pkg_amt - discount + add_chrgs; GST 18% split into cgst and
     * sgst (9% each); finalamount = previous_balance + taxable + GST; current_bal = finalamount - paidamount;
     * sts "Paid" once nothing is left, else "Unpaid". Also fills acno from the subscriber.
     */
    private JSONObject computeAmounts(JSONObject inv) throws Exception {
        double taxable = Math.max(0, num(inv.optString("pkg_amt")) - num(inv.optString("discount")) + num(inv.optString("add_chrgs")));
        double half = round(taxable * 0.09);
        double fin = round(num(inv.optString("previous_balance")) + taxable + 2 * half);
        double bal = round(fin - num(inv.optString("paidamount")));
        JSONObject u = find(users, "username", inv.optString("uname"));
        if (u != null) inv.put("acno", u.optString("id"));
        for (String k : new String[] {"pkg_amt", "discount", "add_chrgs", "previous_balance", "previous_payments", "paidamount"}) {
            inv.put(k, money(num(inv.optString(k))));
        }
        return inv.put("cgst", money(half)).put("sgst", money(half)).put("servicetax", money(2 * half))
                .put("finalamount", money(fin)).put("current_bal", money(Math.max(0, bal))).put("sts", bal > 0 ? "Unpaid" : "Paid");
    }

    /** Records a payment of amount on inv (its type, cheque and reference fields from the query); returns it. */
    private String pay(JSONObject inv, double amount, Map<String, String> q, JSONObject emp) throws Exception {
        String receiptNo = q.getOrDefault("receipt_no", nextId(payments, "receipt_no", "RC"));
        JSONObject p = obj("id", nextId(payments, "id", ""), "invno", inv.optString("invno"), "amount", money(amount),
                "receipt_no", receiptNo, "empid", emp.optString("empid"), "date", now());
        for (String k : new String[] {"payment_type", "cheque_bank_name", "cheque_date", "cheque_no", "refno", "bank_name",
                "transaction_id", "smsmobile", "comment"}) {
            if (q.containsKey(k)) p.put(k, q.get(k));
        }
        payments.put(p);
        inv.put("paidamount", money(num(inv.optString("paidamount")) + amount)).put("ref_no", receiptNo);
        computeAmounts(inv);
        JSONObject u = find(users, "username", inv.optString("uname"));
        if (u != null) u.put("lastpaid", money(amount));
        return money(amount);
    }

    private void closePickup(String id, JSONObject emp) throws Exception {
        JSONObject p = find(pickups, "id", id);
        if (p != null && p.optString("status").equals("Pending")) p.put("status", "Done").put("closed_by", emp.optString("empid")).put("closed_date", now());
    }

    /** The plain-text receipt of an invoice, one field a line. */
    private String receipt(JSONObject inv, String paidNow) {
        JSONObject u = find(users, "username", inv.optString("uname"));
        String[][] lines = {
                {"Invoice No", inv.optString("invno")}, {"Date", inv.optString("inv_date")}, {"Receipt No", inv.optString("ref_no")},
                {"Account No", inv.optString("acno")}, {"Username", inv.optString("uname")}, {"Name", u == null ? "" : u.optString("name")},
                {"Plan", planName(inv) + " / " + subplanName(inv) + " x " + inv.optString("nounits", "1")},
                {"Valid till", inv.optString("exp_date")}, {"Package", inv.optString("pkg_amt")}, {"Discount", inv.optString("discount")},
                {"Add. charges", inv.optString("add_chrgs")}, {"CGST 9%", inv.optString("cgst")}, {"SGST 9%", inv.optString("sgst")},
                {"Prev. balance", inv.optString("previous_balance")}, {"Total", inv.optString("finalamount")}, {"Paid", paidNow},
                {"Balance", inv.optString("current_bal")}};
        StringBuilder b = new StringBuilder("ICONRADIUS PAYMENT RECEIPT\n");
        for (String[] l : lines) b.append(String.format(Locale.US, "%-13s: %s", l[0], l[1])).append('\n');
        return b.append("Thank you!").toString();
    }

    // ------------------------------------------------------------------ small helpers

    private String planName(JSONObject o) {
        JSONObject p = find(plans, "id", o.optString("plan_id"));
        return p == null ? "" : p.optString("sname");
    }

    private String subplanName(JSONObject o) {
        JSONObject s = find(subplans, "id", o.optString("subplan_id"));
        return s == null ? "" : s.optString("name");
    }

    private JSONArray planList() throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject p : each(plans)) rows.put(pick(p, "id", "sname"));
        return rows;
    }

    /** Success with the rows under key, or error 201 when there are none. */
    private static JSONObject list(String key, JSONArray rows) throws Exception {
        if (rows.length() == 0) throw new Fail("201");
        return ok().put(key, rows);
    }

    private static JSONObject ok() throws Exception { return obj("status", "success"); }

    private static <T> T need(T found) throws Fail {
        if (found == null) throw new Fail("201");
        return found;
    }

    private static JSONObject obj(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    /** The id and name of each record of a list, or of those whose field equals value (all when field is null). */
    private static JSONArray idsAndNames(JSONArray all, String field, String value) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject o : each(all)) if (field == null || o.optString(field).equals(value)) rows.put(pick(o, "id", "name"));
        return rows;
    }

    /** A copy of the named fields of a record (missing ones as ""). */
    private static JSONObject pick(JSONObject src, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.optString(k));
        return o;
    }

    private static List<JSONObject> each(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        if (value == null) return null;
        for (JSONObject o : each(a)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    /** The next id after the largest numeric part of key among the records (prefix + number). */
    private static String nextId(JSONArray a, String key, String prefix) {
        long max = 0;
        for (JSONObject o : each(a)) {
            String digits = o.optString(key).replaceAll("\\D", "");
            if (!digits.isEmpty() && digits.length() < 18) max = Math.max(max, Long.parseLong(digits));
        }
        return prefix + (max + 1);
    }

    /**
     * The qsearch filter: atype names the field (pairs of atype, record field); "all", an unknown or an
     * absent atype matches qsearch on any of those fields; no qsearch matches everything. Case-insensitive
     * substring match.
     */
    private static boolean textMatch(Map<String, String> q, JSONObject row, String... atypeField) {
        String qs = q.get("qsearch");
        if (qs == null) return true;
        qs = qs.toLowerCase(Locale.ROOT);
        boolean any = false;
        for (int i = 0; i < atypeField.length; i += 2) {
            boolean hit = row.optString(atypeField[i + 1]).toLowerCase(Locale.ROOT).contains(qs);
            if (atypeField[i].equals(q.get("atype"))) return hit;
            any |= hit;
        }
        return any;
    }

    /** from <= date <= to, each bound optional (yyyy-MM-dd, or dd/MM/yyyy); an unreadable bound is ignored. */
    private static boolean inRange(String date, String from, String to) {
        LocalDate d = parseDate(date), f = parseDate(from), t = parseDate(to);
        if (d == null) return f == null && t == null;
        return (f == null || !d.isBefore(f)) && (t == null || !d.isAfter(t));
    }

    private static LocalDate parseDate(String s) {
        if (s == null) return null;
        s = s.trim();
        try {
            if (s.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
                String[] p = s.split("/");
                return LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]));
            }
            return s.length() >= 10 ? LocalDate.parse(s.substring(0, 10)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String today() { return LocalDate.now().toString(); }

    private static String now() { return LocalDateTime.now().format(STAMP); }

    private static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    private static String money(double v) { return String.format(Locale.US, "%.2f", round(v)); }

    /**
     * The query, last occurrence wins; empty values and the text "null" are skipped, so an earlier real
     * value survives a later empty or "null" one. '+' and %XX are decoded as UTF-8 (a malformed % stays).
     */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq)).trim();
            String v = eq < 0 ? "" : decode(part.substring(eq + 1)).trim();
            if (!k.isEmpty() && !v.isEmpty() && !v.equals("null")) m.put(k, v);
        }
        return m;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hex = c == '%' && i + 2 < s.length() ? hexByte(s.charAt(i + 1), s.charAt(i + 2)) : -1;
            if (hex >= 0) {
                out.write(hex);
                i += 2;
            } else {
                byte[] b = (c == '+' ? " " : String.valueOf(c)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hexByte(char a, char b) {
        int hi = Character.digit(a, 16), lo = Character.digit(b, 16);
        return hi < 0 || lo < 0 ? -1 : hi * 16 + lo;
    }

    /** Replaces {today}, {today+N} and {today-N} in every string of the seed with a yyyy-MM-dd date. */
    private static Object resolveDates(Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                o.put(k, resolveDates(o.get(k)));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) a.put(i, resolveDates(a.get(i)));
        } else if (v instanceof String) {
            Matcher m = TODAY.matcher((String) v);
            StringBuffer b = new StringBuffer();
            while (m.find()) {
                long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
                m.appendReplacement(b, LocalDate.now().plusDays(days).toString());
            }
            return m.appendTail(b).toString();
        }
        return v;
    }
}
