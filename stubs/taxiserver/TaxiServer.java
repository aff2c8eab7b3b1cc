/*
 * A stand-in for the taxi dispatch server (the WCF "MobileClientApiJson" service) that the app
 * talks to, described in SERVER.md. It serves all 23 methods under any prefix, such as
 * .../MobileClientApiJson.svc/<Method> or .../PNDMobileClientApiJson.svc/<Method>, and routes on
 * the last path segment. Every reply is HTTP 200 with {"Context","ErrorCode","ErrorMessage","Status"}.
 * It does the work itself and keeps its state in memory: it filters the directory (countries,
 * cities, services), checks phones with SMS codes that it prints on System.out (see smsCode), and
 * hashes the street and object dictionaries. It prices routes from tariffs (SPR + PRK per km, using
 * haversine between the route points), gives each order the nearest free car, moves an order one
 * status step per GetOrderStatus poll and frees the car at the end. It also answers chat, ratings,
 * nearest address and car positions. PerfPrice lists the free cars (TaxisId) with their prices for
 * an order, or with OrderId 0 for the client's last GetPerfPrice route.
 * Under .../maps/api/ it also stands in for Google's web services (GET, Google's JSON shapes), set
 * in the app by -Dgoogle.mapsApiUrl=<url>maps/api/ and answered from the same streets, objects and
 * cities: geocode/json by address text (names contained in the text, a number after a street name
 * is the house) or by latlng (the nearest street with its house, or object, within 20 km, as the
 * taxi methods do); place/details/json by placeid or reference; place/nearbysearch/json (location,
 * radius in metres, nearest first); place/autocomplete/json (predictions whose description holds
 * the input, a house number kept, types geocode/address/establishment/(cities)/(regions)). Place
 * ids are "street-<Id>[-<house>]", "object-<Id>" and "city-<I>", and serve as references too. An
 * object's name comes as its "route" component, since the app reads route and street_number to
 * fill StreetName and House. Place calls need a non-blank key (else REQUEST_DENIED), geocode none;
 * language and bounds are ignored. Icons are 16x16 PNGs under .../maps/api/icon/.
 * The data comes from one JSON file: -Dtaxiserver.data=<path>, or taxiserver/data.json on the
 * classpath. "${SERVER}" in that file becomes this server's url. It listens on 127.0.0.1 only.
 * Run: java taxiserver.TaxiServer [port] [data.json]  (or -Dtaxiserver.port; default 18000).
 */
package taxiserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

/**
 * Each HTTP request enters handle, which sends paths under /maps/api/ to google and every other
 * path to call by its last segment, then writes the JSON reply with send. Both call and googleCall
 * run inside synchronized(this), as do the public accessors, so the order, phone, code and car
 * state is touched by one request at a time. Cars live inside the loaded data tree itself: assign
 * and advance write their B, LAT and LONG there, so later GetTaxiCoordinates and PerfPrice replies
 * see the change. Orders are matched to a client by phone digits, or by ClientId when the phone is
 * empty.
 */
public class TaxiServer implements HttpHandler {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Pattern WCF_DATE = Pattern.compile("\\\\?/Date\\((-?\\d+)(?:[+-]\\d{4})?\\)\\\\?/");
    static final int NEW = 1, WENT = 2, WAITING = 3, INFORMED = 4, EXECUTED = 6, CANCELED = 7, ANY = 64;

    static final class Order {
        int id, type, status = NEW;
        boolean shown;  // a poll has reported this order with its car
        String phone, clientId;
        JsonObject info, car, rating;
        List<double[]> route = new ArrayList<>();
        double[] start;
        double price;
        long created = System.currentTimeMillis(), supply;
        List<JsonObject> chat = new ArrayList<>();
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final JsonObject data;
    private final String streetsHash, objectsHash;
    private final JsonArray streetList = new JsonArray(), objectList = new JsonArray();
    private final Map<String, String> names = new HashMap<>(), codes = new HashMap<>();
    private final Set<String> known = new HashSet<>(), blocked = new HashSet<>();
    private final Map<String, Integer> tries = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> cityChanges = new ArrayList<>();
    private final Map<String, JsonObject> priced = new HashMap<>();  // each phone's last GetPerfPrice
    private final Map<String, Integer> calls = new HashMap<>();  // how often each method was called
    private boolean priceButton;
    private final Random random = new Random();
    private int nextOrderId = 1001, nextMessageId = 1;

    // ---- public API ----

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("taxiserver.port", "18000"));
        TaxiServer s = start(port, args.length > 1 ? args[1] : System.getProperty("taxiserver.data"));
        System.out.println("[taxiserver] listening on " + s.url() + " known phones " + s.known + ", blocked " + s.blocked);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the default data. */
    public static TaxiServer start(int port) throws IOException {
        return start(port, System.getProperty("taxiserver.data"));
    }

    /** Starts a server with the data file at dataPath (null = taxiserver/data.json on the classpath). */
    public static TaxiServer start(int port, String dataPath) throws IOException {
        return new TaxiServer(port, dataPath);
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:port/": a value for the app's server address settings. */
    public String url() { return url; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The SMS gateway's outbox: the last code sent to this phone, or null. */
    public synchronized String smsCode(String phone) { return codes.get(digits(phone)); }

    public synchronized boolean isKnown(String phone) { return known.contains(digits(phone)); }

    public synchronized boolean isBlocked(String phone) { return blocked.contains(digits(phone)); }

    public synchronized String clientName(String phone) { return names.get(digits(phone)); }

    /** The current status id of an order, or null for an unknown order. */
    public synchronized Integer orderStatus(int orderId) { Order o = orders.get(orderId); return o == null ? null : o.status; }

    /** The SetRating request stored for an order, or null. */
    public synchronized JsonObject rating(int orderId) { Order o = orders.get(orderId); return o == null ? null : o.rating; }

    public synchronized List<JsonObject> cityChanges() { return new ArrayList<>(cityChanges); }

    /** How many times a method of the dispatch API was called. */
    public synchronized int calls(String method) { return calls.getOrDefault(method, 0); }

    /** Sets ClientInfo's PriceButton ("PB", false at start): the client then asks PerfPrice before ordering. */
    public synchronized void priceButton(boolean on) { priceButton = on; }

    /** Adds a chat message from the order's driver (or the dispatcher when no car is assigned). */
    public synchronized void postDriverMessage(int orderId, String text) {
        Order o = orders.get(orderId);
        if (o != null) o.chat.add(message(text, o.car != null ? s(o.car, "D") : "Диспетчер"));
    }

    // ---- set-up and HTTP ----

    private TaxiServer(int port, String dataPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + port() + "/";
        String text;
        if (dataPath != null) text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
        else try (InputStream in = TaxiServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new FileNotFoundException("taxiserver/data.json is not on the classpath");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        data = new JsonParser().parse(text.replace("${SERVER}", url)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("knownPhones").entrySet()) {
            known.add(digits(e.getKey()));
            names.put(digits(e.getKey()), e.getValue().getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("blockedPhones")) blocked.add(digits(e.getAsString()));
        for (JsonObject st : list("streets")) streetList.add(pick(st, "Id", "Name"));
        for (JsonObject ob : list("objects")) objectList.add(pick(ob, "Id", "Name"));
        streetsHash = md5(GSON.toJson(streetList));
        objectsHash = md5(GSON.toJson(objectList));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "taxiserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this);
        http.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.contains("/maps/api/")) { google(ex, path.substring(path.indexOf("/maps/api/") + 10)); return; }
        JsonObject reply;
        try {
            String method = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement req = body.isEmpty() ? null : new JsonParser().parse(body);
            JsonObject q = req != null && req.isJsonObject() ? req.getAsJsonObject() : new JsonObject();
            if (!"POST".equals(ex.getRequestMethod()) && !("GET".equals(ex.getRequestMethod()) && "GetAllCountries".equals(method)))
                reply = err(method + " takes POST", null);
            else synchronized (this) { calls.merge(method, 1, Integer::sum); reply = call(method, q); }
        } catch (Exception e) {
            reply = err("Bad request: " + e, null);
        }
        send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    // ---- the methods ----

    private JsonObject call(String m, JsonObject q) {
        String phone = digits(s(q, "PhoneNumber"));
        switch (m) {
            case "GetAllCountries": {
                JsonArray r = new JsonArray();
                for (JsonObject c : list("countries")) r.add(pick(c, "I", "N", "C"));
                return ok(r);
            }
            case "GetAllCitiesByCountry": return ok(filter("cities", "country", i(q, "I")));
            case "GetAllServicesConnectionByCity": return ok(filter("services", "city", i(q, "I")));
            case "ServiceIsActive": {
                for (JsonObject sv : list("services")) if (i(sv, "I") == i(q, "I")) return ok(b(sv, "active"));
                return ok(false);
            }
            case "ClientInfo": return ok(clientInfo(q, phone));
            case "GetStreetCity": case "GetObjectCity": {
                boolean streets = m.equals("GetStreetCity");
                JsonObject r = ok(b(q, "OnlyHash") ? new JsonArray() : streets ? streetList : objectList);
                r.addProperty("Md5Hash", streets ? streetsHash : objectsHash);
                return r;
            }
            case "MakeCall":
                if (isBlank(s(q, "PhonePerformer"))) return err("PhonePerformer is empty", null);
                System.out.println("[taxiserver] call " + phone + " -> " + s(q, "PhonePerformer"));
                return ok(null);
            case "CheckClient": return checkClient(phone, s(q, "Name"));
            case "CheckClientCode": return checkCode(phone, s(q, "SmsCode"));
            case "CreateOrder": return createOrder(q, phone);
            case "AddCityChangeStatistic": cityChanges.add(q); return ok(null);
            case "GetPerfPrice": {
                List<double[]> route = route(q.get("OrderRoutePoints"));
                if (route.isEmpty()) return err("No known route point", null);
                if (i(q, "TaxiType") != 0 && tariff(i(q, "TaxiType")) == null) return err("Unknown TaxiType", null);
                priced.put(phone, q);
                return ok(money(price(i(q, "TaxiType"), route)));
            }
            case "GetAddressByLocation": return ok(address(d(q, "Latitude"), d(q, "Longitude")));
            case "GetTaxiCoordinates": {
                int tt = i(q, "TT"), fl = i(q, "FL");
                JsonArray r = new JsonArray();
                for (JsonObject car : list("cars"))
                    if (fits(car, tt) && (fl == 0 || ((b(car, "B") ? 2 : 1) & fl) != 0))
                        r.add(pick(car, "TT", "TI", "LAT", "LONG", "B", "CM"));
                return ok(r);
            }
        }
        // the rest work on one order
        Order o = orders.get(i(q, m.equals("GetOrderStatus") || m.equals("ClientInformed") ? "OI" : "OrderId"));
        if (o == null && m.equals("PerfPrice") && i(q, "OrderId") == 0 && priced.containsKey(phone)) {
            o = new Order();  // OrderId 0: the order being formed, as last priced by GetPerfPrice
            o.type = i(priced.get(phone), "TaxiType");
            o.route = route(priced.get(phone).get("OrderRoutePoints"));
        }
        switch (m) {
            case "GetOrderStatus": case "GetStatusOrder": case "ClientInformed": case "CancelOrder":
            case "SetRating": case "SendChatMessage": case "PerfPrice":
                if (o == null) return err("Order not found", null);
        }
        switch (m) {
            case "GetOrderStatus": {
                assign(o);
                if (o.shown && o.status < EXECUTED) advance(o, o.status + 1);
                o.shown = o.car != null;
                return ok(orderStatus(o));
            }
            case "GetStatusOrder": return ok(statusOrder(o));
            case "ClientInformed":
                if (o.status == WAITING) advance(o, INFORMED);
                return ok(null);
            case "CancelOrder":
                if (o.status < EXECUTED) advance(o, CANCELED);
                return ok(null);
            case "SetRating": o.rating = q; return ok(null);
            case "GetChatMessage": {
                JsonArray r = new JsonArray();
                if (o != null) for (JsonObject msg : o.chat) if (i(msg, "Id") > i(q, "MessageId")) r.add(msg);
                return ok(r);
            }
            case "SendChatMessage":
                if (isBlank(s(q, "Message"))) return err("Message is empty", null);
                o.chat.add(message(s(q, "Message"), ""));
                return ok(null);
            case "PerfPrice": {
                JsonArray r = new JsonArray();
                int n = 0;
                for (JsonObject car : list("cars")) if (!b(car, "B") && fits(car, o.type)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("Id", ++n);
                    row.addProperty("TaxisId", i(car, "TI"));
                    row.addProperty("Name", s(car, "CM") + " " + s(car, "SN"));
                    row.addProperty("Price", price(o.type == ANY || o.type == 0 ? i(car, "TT") : o.type, o.route));
                    r.add(row);
                }
                return ok(r);
            }
        }
        return err("Unknown method " + m, null);
    }

    private JsonObject clientInfo(JsonObject q, String phone) {
        JsonObject ci = new JsonObject();
        ci.add("PL", data.get("performers"));
        ci.add("TTML", data.get("taxiTypes"));
        ci.add("CRN", data.get("currency"));
        ci.add("CNL", data.get("company"));
        JsonArray cities = new JsonArray();
        for (JsonObject c : list("cities")) {
            JsonObject cc = new JsonObject();
            cc.addProperty("Id", i(c, "I"));
            cc.addProperty("Name", s(c, "N"));
            cc.addProperty("Latitude", d(c, "lat"));
            cc.addProperty("Longitude", d(c, "lon"));
            cities.add(cc);
        }
        ci.add("CL", cities);
        ci.addProperty("B", 0);
        boolean banned = blocked.contains(phone);
        ci.addProperty("DB", banned);
        ci.addProperty("IB", (String) null);
        ci.addProperty("PB", priceButton);
        ci.addProperty("BD", banned ? s(data, "bannedText") : null);
        ci.add("SPC", data.get("servicePhone"));
        Order active = null;
        int canceled = 0, done = 0;
        for (Order o : orders.values()) if (mine(o, phone, s(q, "ClientId"))) {
            if (o.status == CANCELED) canceled++;
            else if (o.status == EXECUTED) done++;
            else active = o;
        }
        ci.add("OI", active == null ? null : active.info);
        ci.addProperty("OCC", canceled);
        ci.addProperty("OSC", done);
        ci.add("V", data.get("version"));
        ci.addProperty("TV", 0);
        return ci;
    }

    private JsonObject checkClient(String phone, String name) {
        if (!phone.matches(".*\\d{5,}.*")) return err("Invalid phone number", null);
        if (blocked.contains(phone)) return err("Phone " + phone + " is blocked", null);
        if (!isBlank(name)) names.put(phone, name);
        JsonObject auth = new JsonObject();
        auth.addProperty("IsAuth", known.contains(phone));
        auth.addProperty("SmsRemain", triesLeft(phone));
        if (!known.contains(phone)) {
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            System.out.println("[taxiserver] SMS to " + phone + ": code " + code);
        }
        return ok(auth);
    }

    private JsonObject checkCode(String phone, String code) {
        if (blocked.contains(phone)) return err("Phone " + phone + " is blocked", 0);
        if (known.contains(phone)) return ok(triesLeft(phone));
        String sent = codes.get(phone);
        if (sent != null && sent.equals(code == null ? null : code.trim())) {
            known.add(phone);
            tries.remove(phone);
            return ok(triesLeft(phone));
        }
        int left = Math.max(0, triesLeft(phone) - 1);
        tries.put(phone, left);
        if (left == 0) blocked.add(phone);
        return err(sent == null ? "No code was sent" : "Wrong code", left);
    }

    private int triesLeft(String phone) {
        Integer t = tries.get(phone);
        return t != null ? t : i(data, "smsTries");
    }

    private JsonObject createOrder(JsonObject q, String phone) {
        Order o = new Order();
        o.type = i(q, "TaxiType");
        if (o.type != 0 && tariff(o.type) == null) return err("Unknown TaxiType " + o.type, null);
        JsonElement points = q.get("OrderRoutePoints");
        if (points == null || !points.isJsonArray() || points.getAsJsonArray().size() == 0) return err("No route points", null);
        o.id = nextOrderId++;
        o.phone = phone;
        o.clientId = s(q, "ClientId");
        o.route = route(points);
        o.price = price(o.type, o.route);
        Long supply = date(s(q, "DateSupply"));
        o.supply = supply != null ? supply : o.created;
        o.info = GSON.fromJson(GSON.toJson(q), JsonObject.class);
        o.info.remove("ClientId");
        o.info.remove("PhoneNumber");
        o.info.addProperty("Id", o.id);
        o.info.addProperty("DateSupply", supply == null ? null : "/Date(" + supply + ")/");
        orders.put(o.id, o);
        assign(o);
        return ok(o.id);
    }

    /** Gives the order the asked free car or the nearest free car of its type; none = stays unassigned. */
    private void assign(Order o) {
        if (o.car != null || o.status != NEW) return;
        double[] pickup = pickup(o);
        JsonObject best = null;
        for (JsonObject car : list("cars")) {
            if (b(car, "B")) continue;
            if (s(o.info, "TaxiId") != null && i(car, "TI") == i(o.info, "TaxiId")) { best = car; break; }
            if (fits(car, o.type) && (best == null || km(pos(car), pickup) < km(pos(best), pickup))) best = car;
        }
        if (best == null) return;
        o.car = best;
        best.addProperty("B", true);
        o.start = pos(best);
        if (o.type == ANY || o.type == 0) o.price = price(i(best, "TT"), o.route);
        if (!b(o.info, "IsPreOrder"))  // arrival at 30 km/h, at least 3 minutes
            o.supply = System.currentTimeMillis() + (long) Math.max(3, km(o.start, pickup) * 2) * 60000;
    }

    private void advance(Order o, int status) {
        o.status = status;
        if (o.car == null) return;
        double[] p = pickup(o), at = status == WENT ? new double[]{(o.start[0] + p[0]) / 2, (o.start[1] + p[1]) / 2}
                : status == EXECUTED ? (o.route.isEmpty() ? p : o.route.get(o.route.size() - 1))
                : status == CANCELED ? pos(o.car) : p;
        o.car.addProperty("LAT", Math.round(at[0] * 1e6) / 1e6);
        o.car.addProperty("LONG", Math.round(at[1] * 1e6) / 1e6);
        if (status >= EXECUTED) o.car.addProperty("B", false);
    }

    private JsonObject orderStatus(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("CM", o.car == null ? "" : s(o.car, "CM"));
        r.addProperty("CLR", o.car == null ? "" : s(o.car, "CLR"));
        r.addProperty("SN", o.car == null ? "" : s(o.car, "SN"));
        r.addProperty("C", (float) o.price);
        r.addProperty("LN", o.car == null ? 0 : d(o.car, "LONG"));
        r.addProperty("LT", o.car == null ? 0 : d(o.car, "LAT"));
        r.addProperty("DS", "/Date(" + o.supply + ")/");
        r.addProperty("SC", o.status);
        r.addProperty("TT", o.type);
        return r;
    }

    private JsonObject statusOrder(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("Id", o.id);
        r.addProperty("Status", o.status);
        r.addProperty("PerformerId", o.car == null ? 0 : i(o.car, "TI"));
        r.addProperty("TaxisNumber", o.car == null ? null : s(o.car, "SN"));
        r.addProperty("PerformerName", o.car == null ? null : s(o.car, "D"));
        r.addProperty("PerformerPhone", o.car == null ? null : s(o.car, "P"));
        r.addProperty("DateComing", o.car == null ? null : String.format("%tR", new Date(o.supply)));
        r.addProperty("CloseMessage", o.status == CANCELED ? "Заказ отменён" : o.status == EXECUTED ? "Заказ выполнен" : null);
        r.addProperty("IsCanCanceled", o.status < WAITING);
        r.add("OrdersListId", new JsonArray());
        r.addProperty("LongitudeDriver", o.car == null ? 0 : d(o.car, "LONG"));
        r.addProperty("LatitudeDriver", o.car == null ? 0 : d(o.car, "LAT"));
        r.addProperty("TaxisModel", o.car == null ? null : s(o.car, "CM"));
        r.addProperty("Price", money(o.price));
        r.addProperty("DateSupply", "/Date(" + o.supply + ")/");
        r.addProperty("DateCreate", "/Date(" + o.created + ")/");
        r.addProperty("IsChat", o.car != null && o.status < EXECUTED);
        return r;
    }

    /** The nearest street (with the house number there) or object, within 20 km; else null. */
    private JsonObject address(double lat, double lon) {
        double[] p = {lat, lon};
        JsonObject best = null;
        double bestKm = 20;
        for (JsonObject st : list("streets")) {
            double[] near = along(st, lat, lon);
            if (near[1] < bestKm) {
                bestKm = near[1];
                best = routePoint(i(st, "Id"), null, s(st, "Name"), String.valueOf(1 + Math.round(near[0] * (i(st, "houses") - 1))));
            }
        }
        for (JsonObject ob : list("objects")) {
            double dist = km(p, pos(ob));
            if (dist < bestKm) { bestKm = dist; best = routePoint(null, i(ob, "Id"), s(ob, "Name"), null); }
        }
        return best;
    }

    // ---- Google web services ----

    private void google(HttpExchange ex, String api) throws IOException {
        if (api.startsWith("icon/")) { send(ex, "image/png", icon(api)); return; }
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            q.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        JsonObject reply;
        try { synchronized (this) { reply = googleCall(api, q); } }
        catch (Exception e) { reply = gReply("UNKNOWN_ERROR", null, null, e.toString()); }
        send(ex, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject googleCall(String api, Map<String, String> q) {
        String list = api.startsWith("place/details") ? null : api.startsWith("place/autocomplete") ? "predictions" : "results";
        // Only place/ paths check the key, so geocode/json answers without one. Google's Geocoding
        // API instead answers REQUEST_DENIED when the key is missing.
        if (api.startsWith("place/") && isBlank(q.get("key"))) return gReply("REQUEST_DENIED", list, null, "You must use an API key to authenticate each request.");
        JsonArray r = new JsonArray();
        switch (api) {
            case "geocode/json": {
                double[] p = latlng(q.get("latlng"));
                if (p != null) {
                    // Reverse geocoding gives at most one result here, the nearest street or
                    // object. Google returns several results for one latlng, down to coarser types
                    // such as route, locality and country.
                    JsonObject rp = address(p[0], p[1]);
                    if (rp != null) r.add(gPlace(s(rp, "StreetId") != null ? "street-" + s(rp, "StreetId") + "-" + s(rp, "House") : "object-" + s(rp, "ObjectId")));
                } else if (!isBlank(q.get("address"))) for (String id : geocode(q.get("address"))) r.add(gPlace(id));
                else return gReply("INVALID_REQUEST", list, null, "Give address or latlng");
                for (JsonElement e : r) for (String k : new String[]{"icon", "name", "reference", "vicinity"}) e.getAsJsonObject().remove(k);
                break;
            }
            case "place/details/json": {
                String id = q.containsKey("placeid") ? q.get("placeid") : q.get("reference");
                if (isBlank(id)) return gReply("INVALID_REQUEST", null, null, "Give placeid or reference");
                JsonObject g = gPlace(id);
                return g == null ? gReply("NOT_FOUND", null, null, null) : gReply("OK", null, g, null);
            }
            case "place/nearbysearch/json": {
                double[] p = latlng(q.get("location"));
                double radius = q.getOrDefault("radius", "").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(q.get("radius")) : 0;
                if (p == null || radius <= 0) return gReply("INVALID_REQUEST", list, null, "Give location and radius");
                List<Map.Entry<String, Double>> near = new ArrayList<>();
                for (JsonObject st : list("streets")) near.add(Map.entry("street-" + i(st, "Id"), along(st, p[0], p[1])[1]));
                for (JsonObject ob : list("objects")) near.add(Map.entry("object-" + i(ob, "Id"), km(pos(ob), p)));
                // Results are sorted nearest first, and every place within the radius comes back
                // in one reply. Google's Nearby Search ranks by prominence unless rankby=distance
                // is asked, and it returns at most 20 results per page with a next_page_token.
                near.sort(Map.Entry.comparingByValue());
                for (Map.Entry<String, Double> e : near) if (e.getValue() * 1000 <= radius) {
                    JsonObject g = gPlace(e.getKey());
                    g.remove("address_components");
                    g.remove("formatted_address");
                    r.add(g);
                }
                break;
            }
            case "place/autocomplete/json": {
                String input = q.get("input"), types = q.getOrDefault("types", "");
                if (isBlank(input)) return gReply("INVALID_REQUEST", list, null, "Give input");
                Matcher hm = Pattern.compile("\\d+[\\p{L}\\d/]*").matcher(input);
                String house = hm.find() ? hm.group() : null;
                String text = (house == null ? input : input.replace(house, " ")).replaceAll("^[\\s,]+|[\\s,]+$", "").toLowerCase(Locale.ROOT);
                List<String> ids = new ArrayList<>();
                if (types.isEmpty() || types.equals("geocode") || types.equals("address"))
                    for (JsonObject st : list("streets")) ids.add("street-" + i(st, "Id") + (house != null ? "-" + house : ""));
                if (types.isEmpty() || types.equals("establishment")) for (JsonObject ob : list("objects")) ids.add("object-" + i(ob, "Id"));
                if (types.isEmpty() || types.equals("geocode") || types.equals("(cities)") || types.equals("(regions)"))
                    for (JsonObject c : list("cities")) ids.add("city-" + i(c, "I"));
                List<JsonObject> found = new ArrayList<>();
                for (String id : ids) {
                    JsonObject g = gPlace(id), p = new JsonObject(), f = new JsonObject(), m = new JsonObject();
                    String desc = s(g, "formatted_address"), name = s(g, "name");
                    int at = desc.toLowerCase(Locale.ROOT).indexOf(text);
                    if (at < 0) continue;
                    p.addProperty("description", desc);
                    p.addProperty("place_id", id);
                    p.addProperty("reference", id);
                    p.add("types", g.get("types"));
                    m.addProperty("offset", at);
                    m.addProperty("length", text.length());
                    p.add("matched_substrings", new JsonArray());
                    p.getAsJsonArray("matched_substrings").add(m);
                    f.addProperty("main_text", name);
                    f.addProperty("secondary_text", desc.startsWith(name + ", ") ? desc.substring(name.length() + 2) : "");
                    p.add("structured_formatting", f);
                    found.add(p);
                }
                found.sort(Comparator.comparingInt(p -> p.getAsJsonArray("matched_substrings").get(0).getAsJsonObject().get("offset").getAsInt()));
                for (JsonObject p : found.subList(0, Math.min(5, found.size()))) r.add(p);
                break;
            }
            default: return gReply("INVALID_REQUEST", list, null, "Unknown API " + api);
        }
        return gReply(r.size() == 0 ? "ZERO_RESULTS" : "OK", list, r, null);
    }

    /** Street, object and city ids whose names the text holds (or that hold it); a number is a street's house. Cities only when nothing else matched. */
    private List<String> geocode(String text) {
        String t = text.toLowerCase(Locale.ROOT), w = t.replaceAll("[\\d,]+", " ").trim();
        List<String> r = new ArrayList<>();
        for (JsonObject st : list("streets")) {
            String core = s(st, "Name").toLowerCase(Locale.ROOT).replaceFirst("^\\S{1,4}\\.\\s*", "");
            if (!t.contains(core) && !(w.length() >= 3 && core.contains(w))) continue;
            Matcher m = Pattern.compile("\\d+[\\p{L}\\d/]*").matcher(t.replace(core, " "));
            r.add("street-" + i(st, "Id") + (m.find() ? "-" + m.group() : ""));
        }
        for (JsonObject ob : list("objects")) {
            String core = s(ob, "Name").toLowerCase(Locale.ROOT);
            if (t.contains(core) || (w.length() >= 3 && core.contains(w))) r.add("object-" + i(ob, "Id"));
        }
        if (r.isEmpty()) for (JsonObject c : list("cities")) if (t.contains(s(c, "N").toLowerCase(Locale.ROOT))) r.add("city-" + i(c, "I"));
        return r;
    }

    /** The full Google result for "street-<Id>[-<house>]", "object-<Id>" or "city-<I>"; null if unknown. */
    private JsonObject gPlace(String id) {
        Matcher m = Pattern.compile("(street|object|city)-(\\d+)(?:-([^-]+))?").matcher(id);
        if (!m.matches()) return null;
        String kind = m.group(1), house = m.group(3);
        boolean street = kind.equals("street"), city = kind.equals("city");
        JsonObject item = null;
        for (JsonObject o : list(city ? "cities" : kind + "s")) if (i(o, city ? "I" : "Id") == Integer.parseInt(m.group(2))) item = o;
        if (item == null || (house != null && !street)) return null;
        String name = city ? s(item, "N") : s(item, "Name");
        double[] at = street ? locate(routePoint(i(item, "Id"), null, name, house)) : pos(item);
        JsonObject town = item;
        if (!city) for (JsonObject c : list("cities")) if (town == item || km(pos(c), at) < km(pos(town), at)) town = c;
        String country = null;
        for (JsonObject c : list("countries")) if (i(c, "I") == i(town, "country")) country = s(c, "N");
        JsonArray parts = new JsonArray(), types = new JsonArray();
        if (house != null) parts.add(component(house, "street_number"));
        if (!city) parts.add(component(name, "route"));
        parts.add(component(s(town, "N"), "locality", "political"));
        parts.add(component(country, "country", "political"));
        if (item.has("types")) types.addAll(item.getAsJsonArray("types"));
        for (String t : street ? new String[]{house != null ? "street_address" : "route"} : city ? new String[]{"locality", "political"} : new String[]{"point_of_interest", "establishment"}) types.add(new JsonPrimitive(t));
        String title = house != null ? name + ", " + house : name;
        JsonObject g = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
        g.add("address_components", parts);
        g.addProperty("formatted_address", city ? name + ", " + country : title + ", " + s(town, "N") + ", " + country);
        location.addProperty("lat", Math.round(at[0] * 1e7) / 1e7);
        location.addProperty("lng", Math.round(at[1] * 1e7) / 1e7);
        geometry.add("location", location);
        geometry.addProperty("location_type", house != null ? "RANGE_INTERPOLATED" : street ? "GEOMETRIC_CENTER" : city ? "APPROXIMATE" : "ROOFTOP");
        g.add("geometry", geometry);
        g.addProperty("icon", url + "maps/api/icon/" + kind + ".png");
        g.addProperty("name", title);
        g.addProperty("place_id", id);
        g.addProperty("reference", id);
        g.add("types", types);
        g.addProperty("vicinity", city ? name : title + ", " + s(town, "N"));
        return g;
    }

    static JsonObject component(String name, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        JsonArray t = new JsonArray();
        for (String type : types) t.add(new JsonPrimitive(type));
        c.add("types", t);
        return c;
    }

    /** A Google answer: content under key (a list) or "result" (key null), an error_message if given, and the status. */
    static JsonObject gReply(String status, String key, JsonElement content, String error) {
        JsonObject r = new JsonObject();
        // No html_attributions array is added, although Google's Places details and nearby search
        // replies carry one.
        if (key != null) r.add(key, content != null ? content : new JsonArray());
        else if (content != null) r.add("result", content);
        if (error != null) r.addProperty("error_message", error);
        r.addProperty("status", status);
        return r;
    }

    /** {lat, lng} of "lat,lng", or null. */
    static double[] latlng(String v) {
        String[] p = v == null ? new String[0] : v.split(",");
        try { return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null; }
        catch (NumberFormatException e) { return null; }
    }

    /** A 16x16 PNG of one colour picked by the name. */
    static byte[] icon(String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int k = 0; k < 256; k++) img.setRGB(k % 16, k / 16, 0x404040 | (name.hashCode() & 0xbfbfbf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- geometry and prices ----

    /** The street's point nearest to lat,lon: {its fraction from "from" to "to", km away}. */
    private static double[] along(JsonObject st, double lat, double lon) {
        double[] a = point(st.get("from")), b = point(st.get("to"));
        double c = Math.cos(Math.toRadians(lat)), dx = (b[1] - a[1]) * c, dy = b[0] - a[0];
        double t = dx == 0 && dy == 0 ? 0 : ((lon - a[1]) * c * dx + (lat - a[0]) * dy) / (dx * dx + dy * dy);
        t = Math.max(0, Math.min(1, t));
        return new double[]{t, km(new double[]{lat, lon}, new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])})};
    }

    private List<double[]> route(JsonElement points) {
        List<double[]> r = new ArrayList<>();
        if (points != null && points.isJsonArray()) for (JsonElement e : points.getAsJsonArray()) {
            double[] p = e.isJsonObject() ? locate(e.getAsJsonObject()) : null;
            if (p != null) r.add(p);
        }
        return r;
    }

    /** A route point's coordinates: the object's, or the house's place along the street; null if unknown. */
    private double[] locate(JsonObject rp) {
        if (s(rp, "ObjectId") != null) for (JsonObject ob : list("objects")) if (i(ob, "Id") == i(rp, "ObjectId")) return pos(ob);
        if (s(rp, "StreetId") != null) for (JsonObject st : list("streets")) if (i(st, "Id") == i(rp, "StreetId")) {
            double[] a = point(st.get("from")), b = point(st.get("to"));
            Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(s(rp, "House")));
            int n = i(st, "houses");
            double t = m.find() && n > 1 ? Math.min(1, (Integer.parseInt(m.group()) - 1) / (double) (n - 1)) : 0.5;
            return new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
        }
        return null;
    }

    private double[] pickup(Order o) { return o.route.isEmpty() ? point(data.get("center")) : o.route.get(0); }

    private double price(int type, List<double[]> route) {
        JsonObject t = tariff(type == 0 ? ANY : type);
        double km = 0;
        for (int k = 1; k < route.size(); k++) km += km(route.get(k - 1), route.get(k));
        return Math.round((d(t, "SPR") + d(t, "PRK") * km) * 100) / 100.0;
    }

    private JsonObject tariff(int type) {
        for (JsonObject t : list("taxiTypes")) if (i(t, "M") == type) return t.getAsJsonObject("TI");
        return null;
    }

    static boolean fits(JsonObject car, int type) { return type == 0 || (type & ANY) != 0 || (i(car, "TT") & type) != 0; }

    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String money(double p) { return p == Math.rint(p) ? String.valueOf((long) p) : String.format(Locale.US, "%.2f", p); }

    // ---- JSON helpers ----

    private JsonObject message(String text, String name) {
        JsonObject msg = new JsonObject();
        msg.addProperty("Id", nextMessageId++);
        msg.addProperty("Message", text);
        msg.addProperty("DateMessage", "/Date(" + System.currentTimeMillis() + ")/");
        msg.addProperty("Name", name);
        return msg;
    }

    static JsonObject routePoint(Integer streetId, Integer objectId, String name, String house) {
        JsonObject r = new JsonObject();
        r.addProperty("StreetId", streetId);
        r.addProperty("HouseId", (Integer) null);
        r.addProperty("House", house);
        r.addProperty("ObjectId", objectId);
        r.addProperty("Porch", (String) null);
        r.addProperty("StreetName", name);
        return r;
    }

    private static boolean mine(Order o, String phone, String clientId) {
        return !phone.isEmpty() ? phone.equals(o.phone) : clientId != null && clientId.equals(o.clientId);
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) r.add(e.getAsJsonObject());
        return r;
    }

    private JsonArray filter(String key, String field, int id) {
        JsonArray r = new JsonArray();
        for (JsonObject o : list(key)) if (i(o, field) == id) r.add(pick(o, "I", "N", "C"));
        return r;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, o.has(k) ? o.get(k) : JsonNull.INSTANCE);
        return r;
    }

    static JsonObject ok(Object context) { return wrap(context, null); }

    static JsonObject err(String message, Object context) { return wrap(context, message); }

    static JsonObject wrap(Object context, String error) {
        JsonObject w = new JsonObject();
        w.add("Context", context instanceof JsonElement ? (JsonElement) context : GSON.toJsonTree(context));
        w.addProperty("ErrorCode", error == null ? 0 : 1);
        w.addProperty("ErrorMessage", error);
        w.addProperty("Status", error == null ? "OK" : "error");
        return w;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k).trim()); } catch (RuntimeException e) { return 0; }
    }

    static int i(JsonObject o, String k) { return (int) d(o, k); }

    static boolean b(JsonObject o, String k) { return "true".equalsIgnoreCase(s(o, k)); }

    static double[] point(JsonElement e) { JsonArray a = e.getAsJsonArray(); return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()}; }

    static double[] pos(JsonObject o) { return o.has("LAT") ? new double[]{d(o, "LAT"), d(o, "LONG")} : new double[]{d(o, "lat"), d(o, "lon")}; }

    static boolean isBlank(String v) { return v == null || v.trim().isEmpty(); }

    /** The digits of a phone number; a local 8XXXXXXXXXX becomes 7XXXXXXXXXX. */
    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() == 11 && d.startsWith("8") ? "7" + d.substring(1) : d;
    }

    /** Epoch ms of a WCF date "/Date(ms)/", "/Date(ms+hhmm)/" or "/Date(ms-hhmm)/"; null otherwise. */
    static Long date(String v) {
        Matcher m = v == null ? null : WCF_DATE.matcher(v.trim());
        return m != null && m.matches() ? Long.valueOf(m.group(1)) : null;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
