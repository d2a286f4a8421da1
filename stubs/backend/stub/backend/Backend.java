// Stand-in for the servers the app talks to: the aiche API (IchebaoServer.BASE_URL), the insurance
// API (InsuranceServer.BASE_URL), the healthlink ecall service (EcallServer), the version service
// (VersionServer), the pay prepay actions of the web pages (KyxPay) and AMap's reverse-geocoding
// REST call (GPSLoader). One HTTP server on 127.0.0.1 keeps users, vehicles, bindings, flows,
// orders and cases in memory and answers from the data files under /backend/ (BackendData).
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.BackendData.City;
import stub.backend.BackendData.Coverage;
import stub.backend.BackendData.Device;
import stub.backend.BackendData.Model;
import stub.backend.BackendData.Place;
import stub.backend.BackendData.Trip;

/**
 * Serves every path from one HttpServer, where exchange parses the query, form body and cookies,
 * then route picks the handler by path prefix while holding the instance lock, so all in-memory
 * users, vehicles, flows, orders and cases change one request at a time. Tokens from user/login,
 * kept as the "token" cookie, gate most aiche calls and the pages. The insurance calls have to
 * come in order: entry, flows, quote, orders, then pay. Setting failing makes matching paths
 * answer HTTP 500.
 */
public class Backend {
    /** The app id and partner the WeChat prepay answers carry, as the app's Constant has them. */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_PARTNER = "YOUR_WX_PARTNER_ID";
    private static final String JSON = "application/json;charset=utf-8", HTML = "text/html;charset=utf-8";
    private static final String TOKEN_MSG = "登录凭证过期,请重新登录";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PLATE = Pattern.compile("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}");
    private static final Pattern ECALL = Pattern.compile("healthlink-ichebao/vehicles/([^/]+)(/cases)?");
    private static final Pattern CASE_STATUS = Pattern.compile("healthlink-ichebao/cases/([^/]+)/status");
    private static final Pattern DETAILS = Pattern.compile("api/trans-gates/za/requests/([^/]+)/details");
    private static final String[] CASE_STEPS = {"已受理", "已派车", "救援车辆已到达", "救援完成"};
    private static final String[] CAR_STATES = {null, "前往现场", "已到达现场", "已返回"};

    private static class User { String id, mobile; }
    private static class Veh {
        String vehicle_id, kyx_vehicle_id, user_id, model_id, vin, plate_num, engine_num, reg_num,
                purchase_date, create_time, insurance;
        boolean isDefault;
        Device device;
    }
    private static class Flow {
        String id, plate, owner;
        Model model;
        Double biz, compel, tax, total;
        LocalDate bizDate;
    }
    private static class Order {
        String id, jq, sy;
        Flow flow;
        double money;
        boolean paid;
        Date created, expire;
    }
    private static class Case {
        String id, vehicle;
        Map<String, Object> accident;
        List<LocalDateTime> steps = new ArrayList<>();
    }
    private static class QuoteReq { String flow_id, dt_compel_effective, dt_biz_effective; List<QuoteItem> coverages; }
    private static class QuoteItem { String code, glass_type; Double amount; }
    private static class OrderReq { String flow_id; Map<String, String> applicant, insurant, owner, consignee; }

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").disableHtmlEscaping().create();
    private final LocalDate today = LocalDate.now();
    private final BackendData data = new BackendData(today);
    private final Random random = new Random();
    private final Map<String, String> sms = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    private final List<Veh> vehicles = new ArrayList<>();
    private final Map<String, Flow> flows = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> requests = new HashMap<>();
    private final Map<String, Map<String, String>> healthlink = new HashMap<>();
    private final Map<String, Case> cases = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private int seq = 1000;
    private String latestVersion = "1.0.0", latestDesc = "";
    private File apk;
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(executor = Executors.newFixedThreadPool(4));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL to set for each of the app's settings: "iche" (IchebaoServer.BASE_URL),
     * "insurance" (InsuranceServer.BASE_URL), "ecall" (EcallServer's base), "version" (the
     * VersionServer base, like BuildConfig.URL_BASE_VERSION), "amap" (Constant.AMAP_GPS_URL, ends
     * with "location="), "pay" (the KyxPay actions) and "web" (the pages).
     */
    public String url(String api) {
        switch (api) {
            case "iche": return base + "api/aiche/";
            case "insurance": return base + "ins/";
            case "ecall": return base + "ecall/";
            case "version": return base + "version/api/app/16/";
            // The key in this URL is never read: regeo answers any key, while AMap's web service
            // answers an unknown key with status "0" and an error info instead of an address.
            case "amap": return base + "amap/v3/geocode/regeo?key=stand-in&s=rsv3&location=";
            case "pay": return base + "pay/";
            case "web": return base;
            default: throw new IllegalArgumentException(api);
        }
    }

    /** The last login code "sent by SMS" to the mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return sms.get(mobile);
    }

    /** The version checkLatestVersion offers, its notes and the APK its download streams. */
    public synchronized void setLatestVersion(String version, String desc, File apkFile) {
        latestVersion = version;
        latestDesc = desc;
        apk = apkFile;
    }

    /** Ends every login, so the next call with an old token gets the token-error code. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** The pay platform's notice that an insurance order is paid; false for an unknown order. */
    public synchronized boolean paid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) o.paid = true;
        return o != null;
    }

    /** The requests served so far, as "METHOD /path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    /** A request whose path ends with this is answered HTTP 500, as by a failing server; null for none. */
    public volatile String failing;

    // ---------------------------------------------------------------- plumbing

    private static class Req {
        String method, path, body;
        Map<String, String> params = new HashMap<>(), cookies = new HashMap<>();
    }

    private static class Out {
        int status = 200;
        String type = JSON, cookie;
        byte[] body;
        File file;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Out out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().substring(1);
            r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(r.body, r.params);
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList()))
                for (String c : header.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            synchronized (this) {
                log.add(r.method + " /" + r.path);
                out = route(r);
            }
        } catch (Exception e) {
            out = new Out();
            out.status = 500;
            out.type = "text/plain;charset=utf-8";
            out.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        if (out.cookie != null) ex.getResponseHeaders().add("Set-Cookie", out.cookie);
        try (OutputStream os = ex.getResponseBody()) {
            if (out.file != null) {
                ex.sendResponseHeaders(out.status, out.file.length());
                try (InputStream in = new FileInputStream(out.file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            } else {
                ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
                os.write(out.body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private Out json(Object body) {
        return json(200, body);
    }

    private Out json(int status, Object body) {
        Out out = new Out();
        out.status = status;
        out.body = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        return out;
    }

    private Out html(String title, CharSequence body) {
        Out out = new Out();
        out.type = HTML;
        out.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return out;
    }

    private Out notFound() {
        return json(404, kyxFail("404", "not found"));
    }

    /** A map of the given key/value pairs, leaving out null values. */
    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** The aiche envelope (IchebaoHttpResult): errorCode 1 is success. */
    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = m(kv);
        map.put("errorCode", 1);
        return map;
    }

    private static Map<String, Object> fail(String msg) {
        return m("errorCode", 0, "errMsg", msg);
    }

    /** The kyx envelope (KyxHttpResult): no code is success. */
    private static Map<String, Object> kyx(Object data) {
        return m("data", data);
    }

    private static Map<String, Object> kyxFail(String code, String msg) {
        return m("code", code, "msg", msg);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static LocalDate day(String s) {
        try {
            return LocalDate.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Date date(LocalDateTime t) {
        return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Names the app URL-encodes itself before Retrofit encodes them again. */
    private static String twice(String s) throws IOException {
        return s != null && s.contains("%") ? URLDecoder.decode(s, "UTF-8") : s;
    }

    private Out route(Req r) throws IOException {
        String p = r.path;
        if (failing != null && p.endsWith(failing)) throw new IOException("server error");
        if (p.startsWith("api/aiche/")) {
            Object o = iche(r, p.substring(10));
            return o instanceof Out ? (Out) o : json(o);
        }
        if (p.startsWith("ins/")) return insurance(r, p.substring(4));
        if (p.startsWith("ecall/")) return ecall(r, p.substring(6));
        if (p.startsWith("version/")) return version(r, p.substring(8));
        if (p.startsWith("pay/")) return json(pay(r.params.get("order_id"), p.substring(4)));
        if (p.endsWith("v3/geocode/regeo")) return json(regeo(r.params.get("location")));
        if (p.startsWith("img/")) {
            InputStream in = Backend.class.getResourceAsStream("/backend/" + p);
            if (in == null) return notFound();
            Out out = new Out();
            out.type = "image/png";
            try (InputStream i = in) {
                out.body = readAll(i);
            }
            return out;
        }
        if (p.endsWith(".html")) return page(r, p.substring(0, p.length() - 5));
        return notFound();
    }

    // ---------------------------------------------------------------- aiche API

    private Object iche(Req r, String path) throws IOException {
        Map<String, String> q = r.params;
        switch (path) {
            case "user/getLoginCode": {
                String mobile = q.get("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(mobile, code);
                codes.put(mobile, code);
                codeTimes.put(mobile, System.currentTimeMillis());
                return ok();
            }
            case "user/login":
                return login(q);
            case "sysConfig":
                return ok("urls", urls());
            case "user/currCity": {
                City c = data.nearestCity(num(q.get("longitude")), num(q.get("latitude")));
                return ok("cityId", String.valueOf(c.code), "cityName", c.name);
            }
            case "area/list": {
                List<Object> list = new ArrayList<>();
                for (BackendData.Province p : data.areas.provinces) {
                    if (empty(q.get("areaId"))) list.add(m("id", "" + p.code, "name", p.name, "type", 1, "parentId", "0"));
                    else if (q.get("areaId").equals("" + p.code))
                        for (City c : p.cities) list.add(m("id", "" + c.code, "name", c.name, "type", 2, "parentId", "" + p.code));
                }
                return ok("list", list);
            }
            case "hdx/getModelBrands": {
                List<Object> list = new ArrayList<>();
                for (BackendData.Brand b : data.brands)
                    list.add(m("brand_py", b.py, "brand_name", b.name, "brand_img", base + "img/" + b.img));
                return kyx(list);
            }
            case "hdx/getModelBrand": {
                BackendData.Brand b = data.brand(twice(q.get("brand")));
                if (b == null) return kyxFail("404", "品牌不存在");
                List<Object> list = new ArrayList<>();
                for (BackendData.Factory f : b.factories) {
                    List<String> series = new ArrayList<>();
                    for (BackendData.Series s : f.series) series.add(s.name);
                    list.add(m(f.name, series));
                }
                return kyx(list);
            }
            case "hdx/getBrandFactorySeries": {
                String brand = twice(q.get("brand")), factory = twice(q.get("factory")), series = twice(q.get("series"));
                Map<String, List<Object>> byDisplacement = new LinkedHashMap<>();
                Map<String, Map<String, String>> yearsBySaleName = new HashMap<>();
                for (Model md : data.models) {
                    if (!md.brand.name.equals(brand) || !md.factory.name.equals(factory) || !md.series.name.equals(series)) continue;
                    Map<String, String> years = yearsBySaleName.get(md.sale);
                    if (years == null) {
                        yearsBySaleName.put(md.sale, years = new LinkedHashMap<>());
                        byDisplacement.computeIfAbsent(md.disp, x -> new ArrayList<>())
                                .add(m("sale_name", md.sale, "model_name", md.model, "market_year", years));
                    }
                    years.put(md.year, md.id);
                }
                return byDisplacement.isEmpty() ? kyxFail("404", "车系不存在") : kyx(byDisplacement);
            }
            case "hdx/getModelByIds": {
                List<Object> list = new ArrayList<>();
                for (String id : String.valueOf(q.get("model_ids")).split(",")) {
                    Model md = data.model(id.trim());
                    if (md != null) list.add(modelJson(md));
                }
                return kyx(list);
            }
            case "hdx/getCode": {
                String code = String.valueOf(q.get("code")).toUpperCase();
                BackendData.Fault f = data.faults.get(code);
                return kyx(f == null ? Collections.emptyList() : Collections.singletonList(
                        m("code_id", code, "dtc", code, "summary_cn", f.summary, "back_knowledge", f.knowledge)));
            }
            case "hdx/getWeather": {
                String[] lnglat = String.valueOf(q.get("lnglat")).split(",");
                if (lnglat.length != 2) return kyxFail("400", "坐标格式不正确");
                BackendData.Weather w = data.nearestCity(num(lnglat[0]), num(lnglat[1])).weather;
                return kyx(m("weather", m("weather", w.weather, "description", w.description, "weather_day", w.day, "index_xc_flag", w.xc)));
            }
        }

        String token = r.cookies.get("token");
        User u = token == null ? null : tokens.get(token);
        if (u == null) return m("errorCode", -3, "errMsg", TOKEN_MSG, "code", "-3", "msg", TOKEN_MSG);
        switch (path) {
            case "user/logout":
                tokens.remove(token);
                return ok();
            case "userVehicle/addUserVehicle":
                return saveVehicle(u, null, q);
            case "userVehicle/updateUserVehicle":
            case "userVehicle/findUserVehicle": {
                Veh v = vehicle(u, q.get("vehicle_id"));
                if (v == null) return fail("车辆不存在");
                return path.endsWith("findUserVehicle") ? ok("userVehicle", vehicleJson(v)) : saveVehicle(u, v, q);
            }
            case "hdx/bindVehicle":
                return bind(u, q);
            case "hdx/unbindVehicle":
                for (Veh v : vehiclesOf(u))
                    if (v.device != null && v.device.sn.equals(q.get("sn"))) {
                        Device d = v.device;
                        v.device = null;
                        return ok("data", deviceJson(d), "userVehicle", vehicleJson(v));
                    }
                return fail("未找到绑定该设备的车辆");
            case "hdx/getTrafficfines": {
                String plate = q.get("plate_num");
                if (empty(plate)) return fail("请输入车牌号");
                plate = plate.toUpperCase();
                List<Object> records = new ArrayList<>();
                for (BackendData.Violation v : violations(plate))
                    records.add(m("record_id", v.record_id, "code", v.code, "province", v.province, "city", v.city,
                            "area", v.area, "reason", v.reason, "money", v.money, "points", v.points, "kind_name", v.kind_name,
                            "kind_desc", v.kind_desc, "happen_time", today.plusDays(v.day) + "T" + v.time, "cleaned", v.cleaned));
                Veh v = null;
                for (Veh x : vehiclesOf(u)) if (plate.equals(x.plate_num)) v = x;
                return ok("data", m("records", records, "plate_num", plate, "vin", q.get("vin"),
                        "engine_num", q.get("engine_num"), "reg_num", v == null ? null : v.reg_num));
            }
            case "business/findByGps": {
                final double lat = num(q.get("latitude")), lng = num(q.get("longitude"));
                int pn = Math.max(1, (int) num(q.get("pn")));
                List<Place> places = businesses(lng, lat);
                List<Object> list = new ArrayList<>();
                for (Place p : places.subList(Math.min(places.size(), (pn - 1) * 10), Math.min(places.size(), pn * 10)))
                    list.add(m("id", p.id, "name", p.name, "latitude", p.lat, "longitude", p.lng, "star", p.star,
                            "openingtime", p.open, "closingtime", p.close));
                return ok("list", list, "hasNext", places.size() > pn * 10);
            }
            case "insurance/insuranceBuyUrl": {
                Map<String, Object> entry = entry(q);
                if (entry.containsKey("errMsg")) return entry;
                entry.put("errorCode", 1);
                return entry;
            }
            case "hdx/getTripsInfoByTripId":
                for (Veh v : vehiclesOf(u))
                    if (v.device != null)
                        for (Trip t : v.device.trips) if (t.id.equals(q.get("trip_id"))) return ok("data", tripJson(t));
                return fail("行程不存在");
        }

        Veh v = vehicle(u, q.containsKey("vehicleId") ? q.get("vehicleId") : q.get("vehicle_id"));
        boolean kyxEnvelope = path.matches("hdx/(getState|getLocation|getVoltage|getWaterTemperature|getFaultCode)");
        if (v == null) return kyxEnvelope ? kyxFail("404", "车辆不存在") : fail("车辆不存在");
        switch (path) {
            case "hdx/findInsuranceByVehicleId": {
                String order = insuranceOrder(v);
                return ok("insuranceOrder", order == null ? null : m("insuranceorderid", order));
            }
            case "hdx/getInsuranceEffectDate": {
                LocalDate from = insuredFrom(v);
                return from == null ? ok() : ok("data", m("insuranceEffectiveDate", from.atStartOfDay().format(TIME),
                        "insuranceExpiryDate", from.plusYears(1).atStartOfDay().minusSeconds(1).format(TIME)));
            }
        }
        Device d = v.device;
        if (d == null) return kyxEnvelope ? kyxFail("404", "车辆未绑定设备") : fail("车辆未绑定设备");
        switch (path) {
            case "hdx/getState":
            case "hdx/getLocation":
                return kyx(state(d));
            case "hdx/getVoltage":
                return kyx(m("voltage", d.voltage, "created_at", new Date()));
            case "hdx/getWaterTemperature":
                return kyx(m("temperature", d.water_temp, "created_at", new Date()));
            case "hdx/getFaultCode": {
                List<Object> list = new ArrayList<>();
                for (BackendData.DeviceFault f : d.faults)
                    list.add(m("dtc", f.dtc, "cleaned", f.cleaned, "time_created", date(today.plusDays(f.day).atTime(12, 0))));
                return kyx(list);
            }
            case "hdx/getRecentTrips": {
                List<Trip> trips = trips(d, LocalDate.MIN, LocalDate.MAX);
                Collections.reverse(trips);
                return ok("data", tripsJson(trips.subList(0, Math.min(10, trips.size()))));
            }
            case "hdx/getTrips":
            case "hdx/getTripsSummary": {
                LocalDate from = day(q.get("start_date")), to = day(q.get("end_date"));
                if (from == null || to == null || to.isBefore(from) || ChronoUnit.DAYS.between(from, to) > 92)
                    return fail("日期格式不正确");
                if (path.endsWith("getTrips")) return ok("data", tripsJson(trips(d, from, to)));
                List<Object> days = new ArrayList<>();
                for (LocalDate x = from; !x.isAfter(to); x = x.plusDays(1)) {
                    int fines = 0;
                    for (BackendData.Violation vi : violations(v.plate_num)) if (today.plusDays(vi.day).equals(x)) fines++;
                    days.add(m("date", x.toString(), "mileage", sum(trips(d, x, x)), "trafficfines", fines));
                }
                return ok("data", days);
            }
            case "hdx/getTripsSummaryRoute": {
                List<Object> stats = new ArrayList<>();
                List<Trip> all = new ArrayList<>();
                if ("monthly".equals(q.get("type"))) {
                    YearMonth from, to;
                    try {
                        from = YearMonth.parse(q.get("start_month"));
                        to = YearMonth.parse(q.get("end_month"));
                    } catch (Exception e) {
                        return fail("月份格式不正确");
                    }
                    for (YearMonth x = from; !x.isAfter(to) && stats.size() < 24; x = x.plusMonths(1)) {
                        List<Trip> trips = trips(d, x.atDay(1), x.atEndOfMonth());
                        stats.add(stat(trips));
                        all.addAll(trips);
                    }
                } else {
                    LocalDate from = day(q.get("start_date")), to = day(q.get("end_date"));
                    if (from == null || to == null) return fail("日期格式不正确");
                    for (LocalDate x = from; !x.isAfter(to) && stats.size() < 93; x = x.plusDays(1)) {
                        List<Trip> trips = trips(d, x, x);
                        stats.add(stat(trips));
                        all.addAll(trips);
                    }
                }
                return scores(stats, all);
            }
            case "hdx/getTripsSummaryRouteWeekly": {
                LocalDate x = day(q.get("date"));
                if (x == null) return fail("日期格式不正确");
                LocalDate monday = x.minusDays(x.getDayOfWeek().getValue() - 1);
                List<Trip> trips = trips(d, monday, monday.plusDays(6));
                return scores(stat(trips), trips);
            }
            case "hdx/getTripsTrack":
                for (Trip t : d.trips)
                    if (t.id.equals(q.get("trip_id"))) {
                        List<Object> detail = new ArrayList<>(), behaviour = new ArrayList<>();
                        for (double[] p : t.points) {
                            detail.add(point(p, 0));
                            int type = p.length > 3 ? (int) p[3] : 0;
                            if (type != 0) behaviour.add(point(p, type));
                        }
                        List<Object> startStop = new ArrayList<>();
                        startStop.add(point(t.points[0], 0));
                        startStop.add(point(t.points[t.points.length - 1], 1));
                        return ok("data", m("trip_id", t.id, "start_stop", startStop, "points_detail", detail,
                                "simple_behavior", behaviour));
                    }
                return fail("行程不存在");
        }
        return notFound();
    }

    private Object login(Map<String, String> q) {
        String mobile = q.get("mobile"), code = codes.get(mobile);
        if (code == null || !code.equals(q.get("code"))) return fail("验证码错误");
        codes.remove(mobile);
        if (System.currentTimeMillis() - codeTimes.get(mobile) > 5 * 60 * 1000) return fail("验证码已过期，请重新获取");
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(++seq);
            u.mobile = mobile;
            users.put(mobile, u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        City c = data.nearestCity(num(q.get("longitude")), num(q.get("latitude")));
        List<Object> list = new ArrayList<>();
        String plate = null;
        for (Veh v : vehiclesOf(u)) {
            list.add(vehicleJson(v));
            if (v.isDefault) plate = v.plate_num;
        }
        Out out = json(ok("token", token, "mobilePhone", mobile, "cityId", String.valueOf(c.code), "cityName", c.name,
                "urls", urls(), "userVehicleList", list, "plate", plate));
        out.cookie = "token=" + token + "; Path=/";
        return out;
    }

    private Map<String, Object> urls() {
        return m("mainUrl", base + "main.html", "greengoUrl", base + "greengo.html", "vipUrl", base + "vip.html",
                "insuranceUrl", base + "insurance.html", "myQrCodeUrl", base + "qrcode.html",
                "carCleanUrl", base + "carclean.html?from=app", "carUpkeepUrl", base + "upkeep.html");
    }

    private List<Veh> vehiclesOf(User u) {
        List<Veh> list = new ArrayList<>();
        for (Veh v : vehicles) if (v.user_id.equals(u.id)) list.add(v);
        return list;
    }

    /** The user's vehicle by its aiche id or its kyx (device platform) id. */
    private Veh vehicle(User u, String id) {
        for (Veh v : vehiclesOf(u)) if (v.vehicle_id.equals(id) || v.kyx_vehicle_id.equals(id)) return v;
        return null;
    }

    private Veh vehicleByKyxId(String id) {
        for (Veh v : vehicles) if (v.kyx_vehicle_id.equals(id)) return v;
        return null;
    }

    private Object saveVehicle(User u, Veh v, Map<String, String> q) {
        String plate = empty(q.get("plate_num")) ? null : q.get("plate_num").trim().toUpperCase();
        String modelId = q.get("model_id");
        if ((v == null || plate != null) && (plate == null || !PLATE.matcher(plate).matches())) return fail("车牌号格式不正确");
        if ((v == null || !empty(modelId)) && data.model(modelId) == null) return fail("请选择车型");
        for (Veh x : vehiclesOf(u)) if (x != v && x.plate_num.equals(plate)) return fail("该车牌号已添加");
        if (v == null) {
            v = new Veh();
            v.vehicle_id = String.valueOf(++seq);
            v.kyx_vehicle_id = "K" + v.vehicle_id;
            v.user_id = u.id;
            v.create_time = LocalDateTime.now().format(TIME);
            v.isDefault = vehiclesOf(u).isEmpty();
            vehicles.add(v);
        }
        if (plate != null) v.plate_num = plate;
        if (!empty(modelId)) v.model_id = modelId;
        if (!empty(q.get("vin"))) v.vin = q.get("vin").trim().toUpperCase();
        if (!empty(q.get("engine_num"))) v.engine_num = q.get("engine_num").trim().toUpperCase();
        if (!empty(q.get("reg_num"))) v.reg_num = q.get("reg_num");
        if (!empty(q.get("purchase_date"))) v.purchase_date = q.get("purchase_date");
        return ok("userVehicle", vehicleJson(v));
    }

    private Object bind(User u, Map<String, String> q) {
        Veh v = vehicle(u, q.get("vehicle_id"));
        if (v == null) return fail("车辆不存在");
        Device d = data.device(q.get("sn"));
        if (d == null) return fail("设备号不存在");
        if (!empty(q.get("hw_id")) && !q.get("hw_id").equalsIgnoreCase(d.hw_id)) return fail("设备校验码不正确");
        for (Veh x : vehicles) if (x != v && x.device == d) return fail("该设备已绑定其他车辆");
        v.device = d;
        if (!empty(q.get("order_id"))) v.insurance = q.get("order_id");
        return ok("data", deviceJson(d), "userVehicle", vehicleJson(v));
    }

    private Map<String, Object> vehicleJson(Veh v) {
        Model md = data.model(v.model_id);
        String order = insuranceOrder(v);
        return m("vehicle_id", v.vehicle_id, "user_id", v.user_id, "model_id", v.model_id, "vin", v.vin,
                "create_time", v.create_time, "plate_num", v.plate_num, "engine_num", v.engine_num, "reg_num", v.reg_num,
                "purchase_date", v.purchase_date, "isDefault", v.isDefault,
                "modelName", md == null ? null : md.brand.name + " " + md.series.name + " " + md.sale,
                "vehicleModel", md == null ? null : modelJson(md), "device", v.device == null ? null : deviceJson(v.device),
                "kyx_vehicle_id", v.kyx_vehicle_id, "channel_id", 11,
                "insurance", order == null ? null : m("insuranceorderid", order));
    }

    private Map<String, Object> modelJson(Model md) {
        return m("model_id", md.id, "brand_name", md.brand.name, "factory_name", md.factory.name,
                "series_name", md.series.name, "model_name", md.model, "sale_name", md.sale,
                "year_type", md.year.replace("款", ""), "market_year", md.year, "fuel_label", md.label,
                "fuel_type", md.fuel, "fuel_cost", md.cost, "max_house_power", md.power, "displacement", md.disp,
                "brand_img", base + "img/" + md.brand.img);
    }

    private static Map<String, Object> deviceJson(Device d) {
        return m("sn", d.sn, "hw_id", d.hw_id, "device_type", d.type);
    }

    /** The insurance order of the vehicle: given at binding, else bought here, else the device's. */
    private String insuranceOrder(Veh v) {
        if (v.insurance != null) return v.insurance;
        Order o = latestOrder(v.plate_num);
        if (o != null) return o.id;
        return v.device == null ? null : v.device.insurance_order;
    }

    /** The start of the vehicle's insured year: of its latest paid order, else the device's. */
    private LocalDate insuredFrom(Veh v) {
        Order paid = null;
        for (Order o : orders.values()) if (o.paid && o.flow.plate.equalsIgnoreCase(v.plate_num)) paid = o;
        if (paid != null) return paid.flow.bizDate;
        return v.device == null || v.device.insured_from_day == null ? null : today.plusDays(v.device.insured_from_day);
    }

    private Order latestOrder(String plate) {
        Order last = null;
        for (Order o : orders.values()) if (o.flow.plate.equalsIgnoreCase(plate)) last = o;
        return last;
    }

    private List<BackendData.Violation> violations(String plate) {
        List<BackendData.Violation> list = plate == null ? null : data.violations.get(plate);
        return list == null ? Collections.<BackendData.Violation>emptyList() : list;
    }

    /** The device's trips that begin on the given days, oldest first. */
    private static List<Trip> trips(Device d, LocalDate from, LocalDate to) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : d.trips) {
            LocalDate x = t.begin.toLocalDate();
            if (!x.isBefore(from) && !x.isAfter(to)) list.add(t);
        }
        list.sort(Comparator.comparing((Trip t) -> t.begin));
        return list;
    }

    private static int sum(List<Trip> trips) {
        int meters = 0;
        for (Trip t : trips) meters += t.mileage;
        return meters;
    }

    private List<Object> tripsJson(List<Trip> trips) {
        List<Object> list = new ArrayList<>();
        for (Trip t : trips) list.add(tripJson(t));
        return list;
    }

    private Map<String, Object> tripJson(Trip t) {
        double[] a = t.points[0], b = t.points[t.points.length - 1];
        return m("trip_id", t.id, "mileage", t.mileage, "total_fuel_economy", t.fuel,
                "average_fuel_economy", t.mileage == 0 ? 0 : round2(t.fuel / (t.mileage / 1000.0) * 100),
                "average_speed", t.duration == 0 ? 0 : (int) Math.round(t.mileage * 3.6 / t.duration),
                "driving_duration", t.driving, "trip_duration", t.duration, "highest_speed", t.top,
                "sudden_acceleration_count", t.accelerations, "sudden_brake_count", t.brakes,
                "sudden_turning_count", t.turns, "overspeed_count", t.overspeeds,
                "time_trip_begin", date(t.begin), "time_trip_end", date(t.stop),
                "point_trip_begin", a[0] + "," + a[1], "point_trip_end", b[0] + "," + b[1],
                "fuel_fee", round2(t.fuel * data.devices.fuel_price));
    }

    private Map<String, Object> stat(List<Trip> trips) {
        double fuel = 0;
        for (Trip t : trips) fuel += t.fuel;
        return m("mileage", sum(trips), "total_fuel_economy", round2(fuel), "fuel_fee", round2(fuel * data.devices.fuel_price));
    }

    /** Driving score: 100 less 3 per sudden event and 5 per overspeed; green score: from L/100 km. */
    private static Map<String, Object> scores(Object stats, List<Trip> trips) {
        int events = 0, meters = sum(trips);
        double fuel = 0;
        for (Trip t : trips) {
            events += 3 * (t.accelerations + t.brakes + t.turns) + 5 * t.overspeeds;
            fuel += t.fuel;
        }
        int driving = trips.isEmpty() ? 0 : Math.max(0, 100 - events);
        int green = meters == 0 ? 0 : (int) Math.max(0, Math.min(100, 100 - (fuel / (meters / 1000.0) * 100 - 6) * 8));
        return ok("data", stats, "drivingScore", driving, "greenScore", green);
    }

    private static Map<String, Object> point(double[] p, int type) {
        return m("lat", p[1], "lng", p[0], "speed", (int) p[2], "type", type);
    }

    private Map<String, Object> state(Device d) {
        Trip last = null;
        for (Trip t : d.trips) if (last == null || t.begin.isAfter(last.begin)) last = t;
        double[] at = last != null ? last.points[last.points.length - 1] : d.parked;
        double[] before = last != null && last.points.length > 1 ? last.points[last.points.length - 2] : at;
        Map<String, Object> gps = at == null ? null : m("lat", at[1], "lng", at[0],
                "speed", "running".equals(d.state) ? at[2] : 0,
                "direction", (Math.toDegrees(Math.atan2(at[0] - before[0], at[1] - before[1])) + 360) % 360);
        return m("state", d.state, "lat", at == null ? null : at[1], "lng", at == null ? null : at[0], "latest_gps", gps,
                "created_at", last == null ? new Date() : date(last.stop));
    }

    /** The places of business, nearest first; with a location only those within 50 km. */
    private List<Place> businesses(final double lng, final double lat) {
        List<Place> list = new ArrayList<>();
        for (Place p : data.areas.places)
            if (p.business && (lng == 0 && lat == 0 || BackendData.distance(lng, lat, p.lng, p.lat) <= 50000)) list.add(p);
        list.sort(Comparator.comparingDouble((Place p) -> BackendData.distance(lng, lat, p.lng, p.lat)));
        return list;
    }

    // ---------------------------------------------------------------- insurance API

    private Out insurance(Req r, String path) throws IOException {
        Map<String, String> q = r.params;
        if (path.startsWith("clauses/") && path.endsWith(".html"))
            for (BackendData.Clause c : data.insurance.clauses)
                if (path.equals("clauses/" + c.kind + ".html")) return html(c.name, "<p>" + esc(c.text) + "</p>");
        if (path.startsWith("za/") && path.endsWith(".html")) return buyPage(path.substring(3, path.length() - 5));
        Matcher details = DETAILS.matcher(path);
        if (details.matches()) {
            Map<String, String> request = requests.get(details.group(1));
            if (request == null) return json(404, kyxFail("404", "请求不存在"));
            request.put("detail", r.body);
            return json(kyx(m("request_id", details.group(1))));
        }
        switch (path) {
            case "api/trans-gates/za/entry": {
                Map<String, Object> entry = entry(q);
                return json(entry.containsKey("errMsg") ? kyxFail("400", (String) entry.get("errMsg")) : kyx(entry));
            }
            case "api/auto/areas/codes": {
                List<Object> list = new ArrayList<>();
                for (BackendData.Province p : data.areas.provinces) {
                    List<Object> cities = new ArrayList<>();
                    for (City c : p.cities)
                        if (c.insurable || !"true".equals(q.get("only_insurable")))
                            cities.add(m("code", c.code, "name", c.name, "pinyin", c.py, "provinceName", p.name, "provinceCode", p.code));
                    if (!cities.isEmpty()) list.add(m("code", p.code, "name", p.name, "pinyin", p.py, "cities", cities));
                }
                return json(kyx(list));
            }
            case "api/auto/vehicles/models/search": {
                String[] words = String.valueOf(q.containsKey("query") ? q.get("query") : "").trim().toLowerCase().split("\\s+");
                List<Model> found = new ArrayList<>();
                for (Model md : data.models) {
                    String text = (md.id + md.brand.name + md.brand.py + md.factory.name + md.series.name + md.sale + md.model + md.year).toLowerCase();
                    boolean all = true;
                    for (String w : words) all &= text.contains(w);
                    if (all) found.add(md);
                }
                int page = Math.max(1, (int) num(q.get("page_no"))), size = (int) num(q.get("page_size"));
                size = size <= 0 ? 20 : Math.min(size, 50);
                List<Object> list = new ArrayList<>();
                for (Model md : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)))
                    list.add(m("id", md.id, "detail", m("vehicleModelCode", md.id, "vehicleFamily", md.series.name,
                            "vehicleModel", md.brand.name + md.series.name + " " + md.sale, "vehicleDisplacement", md.disp,
                            "vehiclePassengerCap", String.valueOf(md.seats), "vehicleConfigurationMode", md.model,
                            "vehicleGear", md.gear, "vehicleAcquisitionPrice", String.valueOf((long) md.price))));
                return json(kyx(m("total_count", found.size(), "page_no", page, "page_size", size, "list", list)));
            }
            case "api/auto/vehicles/info/registration":
                for (Veh v : vehicles)
                    if (v.plate_num.equalsIgnoreCase(String.valueOf(q.get("plate_no")))) {
                        Model md = data.model(v.model_id);
                        LocalDate registered = day(v.purchase_date);
                        return json(kyx(m("owner", q.get("owner"), "plate_no", v.plate_num, "engine_no", v.engine_num,
                                "vin", v.vin, "brand", md.brand.name + md.series.name,
                                "register_date", registered == null ? null : date(registered.atStartOfDay()), "model", v.model_id)));
                    }
                return json(kyxFail("404", "未查询到该车辆的登记信息"));
            case "api/auto/flows":
                return json(flow(q));
            case "api/auto/quote":
                return json(quote(gson.fromJson(r.body, QuoteReq.class)));
            case "api/auto/clauses": {
                if (!flows.containsKey(q.get("flow_id"))) return json(kyxFail("404", "投保流程不存在"));
                List<Object> list = new ArrayList<>();
                for (BackendData.Clause c : data.insurance.clauses)
                    list.add(m("kind", c.kind, "name", c.name, "url", url("insurance") + "clauses/" + c.kind + ".html"));
                return json(kyx(list));
            }
            case "api/auto/orders":
                return json(order(gson.fromJson(r.body, OrderReq.class)));
            case "api/auto/pay":
                return payPage(orders.get(q.get("order_id")));
        }
        return notFound();
    }

    /** A purchase request for the insurance pages (insurance/insuranceBuyUrl and za/entry). */
    private Map<String, Object> entry(Map<String, String> q) {
        if (empty(q.get("plate_no"))) return m("errorCode", 0, "errMsg", "请先添加车辆");
        if (empty(q.get("owner_phone"))) return m("errorCode", 0, "errMsg", "缺少车主电话");
        String id = "R" + (++seq);
        Map<String, String> request = new HashMap<>();
        request.put("sn", q.get("sn"));
        request.put("phone", q.get("owner_phone"));
        request.put("plate", q.get("plate_no").toUpperCase());
        requests.put(id, request);
        return m("requestId", id, "url", url("insurance") + "za/" + id + ".html");
    }

    private Object flow(Map<String, String> q) {
        City c = data.city((long) num(q.get("place")));
        Model md = data.model(q.get("model_id"));
        if (c == null || !c.insurable) return kyxFail("400", "该地区暂不支持投保");
        if (empty(q.get("owner"))) return kyxFail("400", "请填写车主姓名");
        if (empty(q.get("plate_no"))) return kyxFail("400", "请填写车牌号");
        if (md == null) return kyxFail("400", "请选择车型");
        if (day(q.get("register_date")) == null) return kyxFail("400", "请填写注册日期");
        if ("true".equals(q.get("is_transfer")) && day(q.get("transfer_date")) == null) return kyxFail("400", "请填写过户日期");
        Flow f = new Flow();
        f.id = "F" + (++seq);
        f.plate = q.get("plate_no").toUpperCase();
        f.owner = q.get("owner");
        f.model = md;
        flows.put(f.id, f);
        List<Object> coverages = new ArrayList<>();
        for (Coverage cv : data.insurance.coverages) {
            List<Double> amounts = cv.amounts;
            if ("range".equals(cv.price))
                amounts = java.util.Arrays.asList(md.price, (double) Math.round(md.price * 0.8), (double) Math.round(md.price * 1.2));
            else if ("fixed".equals(cv.price)) amounts = Collections.singletonList(md.price);
            coverages.add(m("code", cv.code, "name", cv.name, "parent_code", cv.parent, "range_type", "range".equals(cv.price),
                    "non_deductible", cv.nd, "kind", cv.kind, "amount", amounts == null ? null : amounts.get(0),
                    "amounts", amounts, "glass_type", cv.glass));
        }
        Date start = date(today.plusDays(1).atStartOfDay());
        return kyx(m("flow_id", f.id, "coverages", coverages, "coverage_rules", m("groups", data.insurance.groups),
                "compel_effective_date", start, "biz_effective_date", start));
    }

    private Object quote(QuoteReq req) {
        Flow f = req == null ? null : flows.get(req.flow_id);
        if (f == null) return kyxFail("404", "投保流程不存在");
        LocalDate biz = day(req.dt_biz_effective), compel = day(req.dt_compel_effective);
        List<QuoteItem> items = req.coverages == null ? new ArrayList<QuoteItem>() : req.coverages;
        if (!items.isEmpty() && (biz == null || !biz.isAfter(today))) return kyxFail("400", "商业险起保日期最早为明天");
        if (req.dt_compel_effective != null && (compel == null || !compel.isAfter(today)))
            return kyxFail("400", "交强险起保日期最早为明天");
        if (items.isEmpty() && compel == null) return kyxFail("400", "请选择险种");
        Set<String> chosen = new HashSet<>();
        for (QuoteItem it : items) chosen.add(it.code);
        Map<String, Double> premiums = new HashMap<>();
        List<Object> list = new ArrayList<>();
        double price = f.model.price, sum = 0;
        for (boolean nonDeductible : new boolean[]{false, true})
            for (QuoteItem it : items) {
                Coverage cv = data.coverage(it.code);
                if (cv == null) return kyxFail("400", "未知险种 " + it.code);
                if (cv.nd != nonDeductible) continue;
                if (cv.parent != null && !chosen.contains(cv.parent))
                    return kyxFail("400", cv.name + "需同时投保" + data.coverage(cv.parent).name);
                Double amount = null;
                double premium;
                if (cv.nd) premium = premiums.get(cv.parent) * cv.rate;
                else if (cv.glass != null)
                    premium = price * ("domestic".equalsIgnoreCase(it.glass_type == null ? cv.glass : it.glass_type) ? cv.rate : cv.rate_imported);
                else {
                    amount = it.amount != null ? it.amount : cv.price != null ? price : cv.amounts.get(0);
                    if ("range".equals(cv.price) && (amount < Math.round(price * 0.8) || amount > Math.round(price * 1.2)))
                        return kyxFail("400", cv.name + "保额超出可选范围");
                    if ("fixed".equals(cv.price)) amount = price;
                    if (cv.premiums != null) {
                        int i = cv.amounts.indexOf(amount);
                        if (i < 0) return kyxFail("400", cv.name + "保额不在可选范围内");
                        premium = cv.premiums.get(i);
                    } else premium = cv.base + cv.rate * amount;
                }
                premiums.put(cv.code, round2(premium));
                sum += round2(premium);
                list.add(m("code", cv.code, "name", cv.name, "amount", amount, "premium", round2(premium)));
            }
        f.bizDate = items.isEmpty() ? compel : biz;
        f.biz = round2(sum);
        f.compel = compel == null ? null : data.insurance.compel.get(f.model.seats <= 6 ? "small" : "large");
        f.tax = null;
        if (compel != null) {
            double litres = num(f.model.disp.replaceAll("[^0-9.]", ""));
            for (double[] bracket : data.insurance.tax)
                if (litres <= bracket[0]) {
                    f.tax = bracket[1];
                    break;
                }
        }
        f.total = round2(f.biz + (f.compel == null ? 0 : f.compel) + (f.tax == null ? 0 : f.tax));
        return kyx(m("flow_id", f.id, "coverages", list, "compel_premium_sum", f.compel, "tax_premium", f.tax,
                "biz_premium_sum", f.biz, "total_premium", f.total));
    }

    private Object order(OrderReq req) {
        Flow f = req == null ? null : flows.get(req.flow_id);
        if (f == null) return kyxFail("404", "投保流程不存在");
        if (f.total == null) return kyxFail("400", "请先完成报价");
        Object[] roles = {req.owner, "车主", req.applicant, "投保人", req.insurant, "被保险人"};
        for (int i = 0; i < roles.length; i += 2) {
            Map<?, ?> role = (Map<?, ?>) roles[i];
            if (role == null || empty((String) role.get("name"))) return kyxFail("400", "请填写" + roles[i + 1] + "姓名");
            if (!String.valueOf(role.get("phone_no")).matches("1\\d{10}")) return kyxFail("400", roles[i + 1] + "手机号不正确");
        }
        Order o = new Order();
        o.id = "ZA" + today.toString().replace("-", "") + (++seq);
        o.flow = f;
        o.money = f.total;
        o.created = new Date();
        o.expire = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
        o.jq = f.compel == null ? null : "JQ" + o.id.substring(2);
        o.sy = f.biz > 0 ? "SY" + o.id.substring(2) : null;
        orders.put(o.id, o);
        return kyx(m("id", o.id, "flow_id", f.id, "has_payed", o.paid, "money_cny", o.money, "expire_time", o.expire,
                "sp_compel_apply_no", o.jq, "sp_biz_apply_no", o.sy));
    }

    private Out buyPage(String id) {
        Map<String, String> request = requests.get(id);
        if (request == null) return html("页面不存在", "<p>购买链接已失效</p>");
        StringBuilder b = new StringBuilder("<p>车牌号：" + esc(request.get("plate")) + "　车主电话：" + esc(request.get("phone")) + "</p>");
        b.append("<section id=\"quote\"><h2>选择方案</h2>");
        for (Map<String, Object> g : data.insurance.groups) {
            b.append("<h3>").append(esc((String) g.get("name"))).append("</h3><ul>");
            for (Object code : (List<?>) g.get("codes")) b.append("<li>").append(esc(data.coverage((String) code).name)).append("</li>");
            b.append("</ul>");
        }
        b.append("<a href=\"#quote\">查看报价</a></section>");
        if (request.get("detail") != null) b.append("<p>已选方案：").append(esc(request.get("detail"))).append("</p>");
        return html("车险投保", b.append("<a href=\"#paySuccess\">完成支付</a>"));
    }

    private Out payPage(Order o) {
        if (o == null) return html("订单不存在", "<p>未找到该订单</p>");
        String req = "JSON.stringify({action:'%s',paras:'order_id=" + o.id + "'})";
        return html("支付订单", "<p>订单号：" + o.id + "</p><p>车牌号：" + esc(o.flow.plate) + "</p><p>应付金额：￥"
                + String.format("%.2f", o.money) + "</p><p id=\"state\">" + (o.paid ? "已支付" : "待支付") + "</p>"
                + "<script>function onSubmit(id){document.getElementById('state').innerText='支付中';}"
                + "function onPaid(r){document.getElementById('state').innerText='已支付';location.hash='paySuccess';}"
                + "function onFailed(r){document.getElementById('state').innerText='支付失败';}</script>"
                + "<a href=\"javascript:KyxPay.wxpay(" + String.format(req, url("pay") + "wxpay")
                + ",'onSubmit','onPaid','onFailed')\">微信支付</a> <a href=\"javascript:KyxPay.alipay("
                + String.format(req, url("pay") + "alipay") + ",'onSubmit','onPaid','onFailed')\">支付宝支付</a>");
    }

    // ---------------------------------------------------------------- pay, ecall, version, AMap

    /** The prepay answer (IchePayResp) for an order; paying itself is the WeChat/Alipay stand-ins'. */
    private Object pay(String orderId, String kind) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null) return m("errorCode", "0", "errMsg", "订单不存在");
        if (o.paid) return m("errorCode", "0", "errMsg", "订单已支付", "orderId", o.id);
        if (o.expire.before(new Date())) return m("errorCode", "0", "errMsg", "订单已过期", "orderId", o.id);
        if (o.money <= 0) {
            o.paid = true;
            return m("errorCode", "1", "orderId", o.id, "isZeroPay", true);
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        if ("wxpay".equals(kind)) {
            String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            return m("errorCode", "1", "orderId", "wx" + time + (++seq), "info", m("appId", WX_APP_ID, "nonceStr", nonce,
                    "timeStamp", time, "parterId", WX_PARTNER, "package", "Sign=WXPay"));
        }
        if ("alipay".equals(kind)) {
            return m("errorCode", "1", "orderId", o.id, "params", "out_trade_no=" + o.id
                    + "&total_amount=" + String.format("%.2f", o.money));
        }
        return m("errorCode", "0", "errMsg", "不支持的支付方式");
    }

    private Out ecall(Req r, String path) {
        Matcher vm = ECALL.matcher(path), cm = CASE_STATUS.matcher(path);
        if (vm.matches() && vm.group(2) == null) {
            String id = vm.group(1);
            Map<String, String> form = healthlink.get(id);
            if ("GET".equals(r.method))
                return form == null ? json(404, kyxFail("404", "未激活紧急救援")) : json(kyx(userForm(id)));
            if (vehicleByKyxId(id) == null) return json(404, kyxFail("404", "车辆不存在"));
            if ("POST".equals(r.method) && form != null) return json(409, kyxFail("409", "已激活紧急救援"));
            if ("PUT".equals(r.method) && form == null) return json(404, kyxFail("404", "未激活紧急救援"));
            Map<String, String> next = form == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(form);
            next.putAll(r.params);
            if (empty(next.get("name"))) return json(400, kyxFail("400", "请填写姓名"));
            if (!String.valueOf(next.get("mobile")).matches("1\\d{10}")) return json(400, kyxFail("400", "手机号码格式不正确"));
            if (form == null) next.put("id", "H" + (++seq));
            healthlink.put(id, next);
            return json(kyx(userForm(id)));
        }
        if (vm.matches() && "POST".equals(r.method)) {
            String id = vm.group(1);
            if (!healthlink.containsKey(id)) return json(404, kyxFail("404", "未激活紧急救援"));
            long at = (long) num(r.params.get("accident_at"));
            at = at == 0 ? System.currentTimeMillis() : at > 100000000000L ? at : at * 1000;
            Case c = new Case();
            c.id = "C" + (++seq);
            c.vehicle = id;
            c.accident = m("id", c.id, "trigger_type", r.params.get("accident_trigger_type"),
                    "happened_at", LocalDateTime.ofInstant(new Date(at).toInstant(), ZoneId.systemDefault()).format(TIME),
                    "gps", r.params.get("accident_gps"), "speed", r.params.get("accident_speed"), "track", r.params.get("accident_track"),
                    "direction", r.params.get("accident_direction"), "damaged_place", r.params.get("accident_damaged_place"),
                    "impact_strength", r.params.get("accident_strength"));
            c.steps.add(LocalDateTime.now());
            cases.put(c.id, c);
            return json(kyx(caseJson(c)));
        }
        if (vm.matches()) {
            List<Object> list = new ArrayList<>();
            for (Case c : cases.values()) if (c.vehicle.equals(vm.group(1))) list.add(0, caseJson(c));
            return json(kyx(list));
        }
        if (cm.matches()) {
            Case c = cases.get(cm.group(1));
            if (c == null) return json(404, kyxFail("404", "救援单不存在"));
            List<Object> statuses = statuses(c);
            if (c.steps.size() < CASE_STEPS.length) c.steps.add(LocalDateTime.now());
            return json(kyx(statuses));
        }
        return notFound();
    }

    private Map<String, Object> userForm(String kyxVehicleId) {
        Map<String, Object> form = new LinkedHashMap<String, Object>(healthlink.get(kyxVehicleId));
        form.remove("age");
        String age = healthlink.get(kyxVehicleId).get("age");
        if (age != null && age.matches("\\d+")) form.put("age", Integer.parseInt(age));
        Veh v = vehicleByKyxId(kyxVehicleId);
        Model md = data.model(v.model_id);
        form.put("vehicle", m("id", v.kyx_vehicle_id, "brand", md.brand.name, "series", md.series.name, "plate_num", v.plate_num,
                "vin", v.vin, "model", md.sale, "engine_num", v.engine_num, "year", md.year));
        if (v.device != null) form.put("device", m("sn", v.device.sn));
        return form;
    }

    private List<Object> statuses(Case c) {
        List<Object> list = new ArrayList<>();
        Veh v = vehicleByKyxId(c.vehicle);
        for (int i = 0; i < c.steps.size(); i++)
            list.add(m("disposed_at", c.steps.get(0).format(TIME), "disposed_no", c.id, "service_content", "道路救援",
                    "receipt_status", CASE_STEPS[i], "car_code", i == 0 ? null : v.plate_num.substring(0, 2) + "R" + c.id.substring(1),
                    "car_status", CAR_STATES[i], "status_updated_at", c.steps.get(i).format(TIME),
                    "remark", i == CASE_STEPS.length - 1 ? "救援已完成" : null));
        return list;
    }

    private Map<String, Object> caseJson(Case c) {
        List<Object> statuses = statuses(c);
        return m("accident", c.accident, "user", userForm(c.vehicle), "latest_status_info", statuses.get(statuses.size() - 1),
                "status_infos", statuses);
    }

    private Out version(Req r, String path) {
        if (path.startsWith("apk/")) {
            if (apk == null || !path.equals("apk/ichebao-" + latestVersion + ".apk")) return notFound();
            Out out = new Out();
            out.type = "application/vnd.android.package-archive";
            out.file = apk;
            return out;
        }
        String version = r.params.get("version");
        if (empty(version)) return json(kyxFail("400", "缺少版本号"));
        boolean newer = compare(latestVersion, version) > 0;
        return json(kyx(m("version", latestVersion, "path", apk == null ? null : base + "version/apk/ichebao-" + latestVersion + ".apk",
                "desc", newer ? latestDesc : "当前已是最新版本")));
    }

    private static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (int) Math.signum(num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0"));
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * Unlike AMap, which works from its own map data, the address comes only from the nearest
     * place in the data file within 2 km, else from the nearest city alone; other query parameters
     * such as extensions are ignored.
     */
    private Object regeo(String location) {
        String[] lnglat = String.valueOf(location).split(",");
        if (lnglat.length != 2) return m("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
        double lng = num(lnglat[0]), lat = num(lnglat[1]);
        Place near = null;
        for (Place p : data.areas.places)
            if (near == null || BackendData.distance(lng, lat, p.lng, p.lat) < BackendData.distance(lng, lat, near.lng, near.lat)) near = p;
        if (near != null && BackendData.distance(lng, lat, near.lng, near.lat) > 2000) near = null;
        City c = near != null ? data.city(near.city) : data.nearestCity(lng, lat);
        String city = c.name.equals(c.province.name) ? "" : c.name;
        String address = c.province.name + city + (near == null ? "" : near.district + near.street + near.name);
        // The answer carries only formatted_address and a province, city, district and street;
        // AMap's regeo answer has more addressComponent fields, such as adcode, citycode and
        // township, that are missing here.
        return m("status", "1", "info", "OK", "infocode", "10000", "regeocode", m("formatted_address", address,
                "addressComponent", m("province", c.province.name, "city", city, "district", near == null ? "" : near.district,
                        "streetNumber", m("street", near == null ? "" : near.street))));
    }

    // ---------------------------------------------------------------- pages

    private Out page(Req r, String name) {
        double lat = num(r.params.get("latitude")), lng = num(r.params.get("longitude"));
        StringBuilder b = new StringBuilder();
        if (name.equals("carclean") || name.equals("upkeep")) {
            b.append("<ul>");
            for (Place p : businesses(lng, lat))
                b.append("<li><a href=\"geo:").append(p.lat).append(',').append(p.lng).append("?q=").append(enc(p.name)).append("\">")
                        .append(esc(p.name)).append("</a> ").append(p.open).append('-').append(p.close).append(" ★").append(p.star)
                        .append(lat == 0 && lng == 0 ? "" : String.format(" %.1fkm", BackendData.distance(lng, lat, p.lng, p.lat) / 1000))
                        .append("</li>");
            return html(name.equals("carclean") ? "优惠洗车" : "汽车保养", b.append("</ul><a href=\"tel:4000-000-000\">客服电话</a>"));
        }
        String token = r.cookies.get("token");
        User u = token == null ? null : tokens.get(token);
        if (u == null) return html("User ReLogin", "<p>登录已过期，请重新登录</p>");
        List<Veh> vs = vehiclesOf(u);
        Veh def = null;
        for (Veh v : vs) if (def == null && v.device != null) def = v;
        for (Veh v : vs) if (def == null && v.isDefault) def = v;
        if (def == null && !vs.isEmpty()) def = vs.get(vs.size() - 1);
        switch (name) {
            case "main": {
                City c = empty(r.params.get("cityId")) ? data.nearestCity(lng, lat) : data.city((long) num(r.params.get("cityId")));
                if (c != null) b.append("<p>").append(esc(c.name)).append(' ').append(esc(c.weather.weather)).append("</p>");
                b.append("<ul>");
                for (Veh v : vs) {
                    Model md = data.model(v.model_id);
                    b.append("<li>").append(esc(v.plate_num)).append(' ').append(esc(md.sale))
                            .append(" <a href=\"aichebao://vehicle/modify/").append(v.vehicle_id).append("\">车辆信息</a>");
                    if (v.device == null)
                        b.append(" <a href=\"aichebao://device/activate?plate=").append(enc(v.plate_num)).append("&vin=").append(enc(v.vin))
                                .append("&engineNo=").append(enc(v.engine_num)).append("&vehicleId=").append(v.vehicle_id)
                                .append("&kyxVehicleId=").append(v.kyx_vehicle_id).append("&modelId=").append(v.model_id)
                                .append("&modelName=").append(enc(md.brand.name + " " + md.series.name + " " + md.sale)).append("\">激活设备</a>");
                    b.append("</li>");
                }
                return html("爱车宝", b.append("</ul><a href=\"aichebao://vehicle/create\">添加车辆</a> ")
                        .append("<a href=\"aichebao://buy?insurances\">购买车险</a> <a href=\"aichebao://scan/buy\">扫码购买</a> ")
                        .append("<a href=\"tel:4000-000-000\">客服电话</a>"));
            }
            case "greengo":
                if (def == null || def.device == null)
                    return html("绿色出行", "<p>暂无行车设备</p><a href=\"aichebao://vehicle/create\">添加车辆</a>");
                b.append("<p>").append(esc(def.plate_num)).append("</p><a href=\"aichebao://vehicle/position\">车辆位置</a> ")
                        .append("<a href=\"aichebao://vehicle/routes\">历史轨迹</a> <a href=\"aichebao://vehicle/sos\">紧急救援</a><ul>");
                List<Trip> trips = trips(def.device, LocalDate.MIN, LocalDate.MAX);
                Collections.reverse(trips);
                for (Trip t : trips)
                    b.append("<li><a href=\"aichebao://vehicle/map?vehicleId=").append(def.kyx_vehicle_id).append("&tripId=").append(t.id)
                            .append("\">").append(t.begin.format(TIME)).append(String.format(" %.1fkm", t.mileage / 1000.0)).append("</a></li>");
                return html("绿色出行", b.append("</ul>"));
            case "vip":
                return html("我的", b.append("<p>").append(esc(u.mobile)).append("</p><p>我的车辆：").append(vs.size()).append("辆</p>")
                        .append("<a href=\"aichebao://ecall/activate\">激活紧急救援</a> <a href=\"aichebao://vehicle/create\">添加车辆</a>"));
            case "insurance":
                b.append("<ul>");
                for (Order o : orders.values())
                    for (Veh v : vs)
                        if (o.flow.plate.equalsIgnoreCase(v.plate_num))
                            b.append("<li><a href=\"").append(url("insurance")).append("api/auto/pay?order_id=").append(o.id).append("\">")
                                    .append(o.id).append(' ').append(esc(o.flow.plate)).append(String.format(" ￥%.2f", o.money))
                                    .append(o.paid ? " 已支付" : " 待支付").append("</a></li>");
                return html("车险", b.append("</ul><a href=\"aichebao://buy?insurances\">购买车险</a> <a href=\"aichebao://scan/buy\">扫码购买</a>"));
            case "qrcode":
                return html("我的二维码", b.append("<p>会员码：ICB").append(u.id).append("</p><p>").append(esc(u.mobile)).append("</p>"));
        }
        return notFound();
    }
}
