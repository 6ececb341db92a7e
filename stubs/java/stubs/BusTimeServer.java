/*
 * Answers bus-time requests from fixed data. The static block turns the pipe-separated tables into
 * stops, into routes with two directions and cumulative distances along each, and into buses
 * placed between two stops. handle passes each request's path, decoded query and the current time
 * to answer, which dispatches to the where-, siri- and status builders; a RuntimeException thrown
 * there becomes a 500. The builders assemble nested LinkedHashMaps through o, so keys keep their
 * insertion order, and json writes them out. searchSql emits the same routes and stops as SQL
 * rows.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the MTA Bus Time API (http://bustime.mta.info/api/where/... and /api/siri/...) and
 * for the service-status feed (http://web.mta.info/status/serviceStatus.txt), for tests and local
 * runs. It listens on 127.0.0.1:80; the app reaches it unchanged when the JVM runs with
 * -Djdk.net.hosts.file=stubs/hosts, which maps both host names to 127.0.0.1.
 * Every answer is computed from the small data set below and the query: two agencies, five routes,
 * their stops in two directions, a few buses standing at fixed places (ETA = distance / SPEED from
 * now, or from the end of a layover) and one service alert. Unknown routes and stops get error
 * bodies like the real server's; a where- or siri-request without a non-empty key gets a 401.
 * Run: java stubs/java/stubs/BusTimeServer.java (until killed); with the argument "sql" it prints
 * the SQL of the Search table (stubs/search.sql, from which src/main/assets/Search.db is made).
 */
public final class BusTimeServer {

    static final double SPEED = 4.0; // metres per second, about 9 mph
    static final ZoneId NY = ZoneId.of("America/New_York");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    // ---- the data set ---------------------------------------------------------------------------
    static final String[] AGENCY_DATA = { // id|name|url|phone
        "MTA NYCT|MTA New York City Transit|http://www.mta.info|718-330-1234",
        "MTABC|MTA Bus Company|http://www.mta.info|511"};
    static final String[] STOP_DATA = { // code|name|lat|lon (stop id = "MTA_" + code)
        "400101|2 AV/E 96 ST|40.7845|-73.9471", "400102|2 AV/E 86 ST|40.7781|-73.9517",
        "400103|2 AV/E 79 ST|40.7736|-73.9549", "400104|2 AV/E 72 ST|40.7692|-73.9581",
        "400105|2 AV/E 57 ST|40.7596|-73.9649", "400111|1 AV/E 57 ST|40.7586|-73.9625",
        "400112|1 AV/E 72 ST|40.7682|-73.9557", "400113|1 AV/E 79 ST|40.7726|-73.9525",
        "400114|1 AV/E 86 ST|40.7771|-73.9493", "400115|1 AV/E 96 ST|40.7835|-73.9447",
        "400201|E 23 ST/1 AV|40.7369|-73.9787", "400202|E 23 ST/PARK AV S|40.7400|-73.9862",
        "400203|W 23 ST/6 AV|40.7428|-73.9929", "400204|W 23 ST/8 AV|40.7453|-73.9988",
        "400205|W 23 ST/10 AV|40.7479|-74.0049", "400211|W 23 ST/10 AV|40.7477|-74.0049",
        "400212|W 23 ST/8 AV|40.7451|-73.9988", "400213|W 23 ST/6 AV|40.7426|-73.9929",
        "400214|E 23 ST/PARK AV S|40.7398|-73.9862", "400215|E 23 ST/1 AV|40.7367|-73.9787",
        "550301|SUTPHIN BL/ROCKAWAY BL|40.6700|-73.7920", "550302|SUTPHIN BL/FOCH BL|40.6772|-73.7947",
        "550303|SUTPHIN BL/LINDEN BL|40.6880|-73.7985", "550304|SUTPHIN BL/ARCHER AV|40.7008|-73.8077",
        "550311|SUTPHIN BL/ARCHER AV|40.7008|-73.8080", "550312|SUTPHIN BL/LINDEN BL|40.6880|-73.7988",
        "550313|SUTPHIN BL/FOCH BL|40.6772|-73.7950", "550314|SUTPHIN BL/ROCKAWAY BL|40.6700|-73.7923",
        "550401|61 ST/ROOSEVELT AV|40.7454|-73.9030", "550402|BROADWAY/74 ST|40.7467|-73.8913",
        "550403|LA GUARDIA AIRPORT/TERMINAL B|40.7743|-73.8719", "550404|LA GUARDIA AIRPORT/TERMINAL C|40.7706|-73.8649",
        "550411|LA GUARDIA AIRPORT/TERMINAL C|40.7708|-73.8651", "550412|LA GUARDIA AIRPORT/TERMINAL B|40.7745|-73.8721",
        "550413|BROADWAY/74 ST|40.7469|-73.8915", "550414|61 ST/ROOSEVELT AV|40.7456|-73.9032"};
    static final String[] ROUTE_DATA = { // id|agency|short|long|description|status|headsign 0|stops 0|headsign 1|stops 1
        "MTA NYCT_M15|MTA NYCT|M15|East Harlem - South Ferry|via 1st Av / 2nd Av|GOOD SERVICE"
            + "|SOUTH FERRY via 2 AV|400101 400102 400103 400104 400105|EAST HARLEM 126 ST via 1 AV|400111 400112 400113 400114 400115",
        "MTA NYCT_M15+|MTA NYCT|M15-SBS|East Harlem - South Ferry|Select Bus Service|GOOD SERVICE"
            + "|SELECT BUS SOUTH FERRY via 2 AV|400101 400102 400104 400105|SELECT BUS EAST HARLEM via 1 AV|400111 400112 400114 400115",
        "MTA NYCT_M23+|MTA NYCT|M23-SBS|Chelsea - Stuyvesant Cove|Select Bus Service via 23rd St|GOOD SERVICE"
            + "|SELECT BUS CHELSEA PIERS 12 AV|400201 400202 400203 400204 400205|SELECT BUS STUY COVE via 23 ST|400211 400212 400213 400214 400215",
        "MTABC_Q06|MTABC|Q6|Jamaica - Springfield Gardens|via Sutphin Blvd|DELAYS"
            + "|JAMAICA SUTPHIN BL STA|550301 550302 550303 550304|SPRINGFIELD GDNS ROCKAWAY BL|550311 550312 550313 550314",
        "MTABC_Q70+|MTABC|Q70-SBS|Woodside - LaGuardia Airport|LaGuardia Link Select Bus Service|PLANNED WORK"
            + "|LTD LA GUARDIA AIRPORT|550401 550402 550403 550404|LTD WOODSIDE 61 ST STA|550411 550412 550413 550414"};
    static final String[] BUS_DATA = { // vehicle|route|direction|stop index it has passed|fraction to the next stop|layover minutes (-1 running)|passengers (-1 unknown)
        "MTA NYCT_7501|MTA NYCT_M15|0|0|0.6|-1|12", "MTA NYCT_7502|MTA NYCT_M15|1|0|0|6|0",
        "MTA NYCT_7503|MTA NYCT_M15|1|2|0.9|-1|1", "MTA NYCT_5801|MTA NYCT_M15+|0|1|0.25|-1|-1",
        "MTA NYCT_5802|MTA NYCT_M23+|0|0|0|-1|20", "MTABC_3201|MTABC_Q06|0|1|0.5|-1|7",
        "MTABC_3301|MTABC_Q70+|1|0|0.2|-1|25"};
    static final String ALERT_NUMBER = "MTA NYCT_ALERT_1001";
    static final String ALERT_SUMMARY = "Southbound M15 and M15-SBS buses are detoured";
    static final String ALERT_TEXT = "Southbound M15 and M15-SBS buses are detoured from 2 Av between E 79 St and E 72 St"
        + " because of street work. Buses make stops on 3 Av at E 79 St and E 72 St.";
    static final String[] ALERT_AFFECTS = {"MTA NYCT_M15|0", "MTA NYCT_M15+|0"};

    record Stop(String code, String name, double lat, double lon) {
        String id() { return "MTA_" + code; }
    }
    record Dir(String id, String headsign, List<Stop> stops, double[] along) {}
    record Route(String id, String agency, String shortName, String longName, String desc, String status, Dir[] dirs) {}
    record Bus(String ref, Route route, Dir dir, double pos, double lat, double lon, int layover, int pax) {
        int next() { int i = 0; while (dir.along[i] < pos - 0.01) i++; return i; }
    }

    static final Map<String, Stop> STOPS = new LinkedHashMap<>();
    static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    static final List<Bus> BUSES = new ArrayList<>();
    static {
        for (String s : STOP_DATA) {
            String[] f = s.split("\\|");
            STOPS.put(f[0], new Stop(f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3])));
        }
        for (String s : ROUTE_DATA) {
            String[] f = s.split("\\|");
            Dir[] dirs = new Dir[2];
            for (int d = 0; d < 2; d++) {
                List<Stop> stops = new ArrayList<>();
                for (String c : f[7 + 2 * d].split(" ")) stops.add(STOPS.get(c));
                double[] along = new double[stops.size()];
                for (int i = 1; i < along.length; i++) along[i] = along[i - 1] + metres(stops.get(i - 1), stops.get(i));
                dirs[d] = new Dir(String.valueOf(d), f[6 + 2 * d], stops, along);
            }
            ROUTES.put(f[0], new Route(f[0], f[1], f[2], f[3], f[4], f[5], dirs));
        }
        for (String s : BUS_DATA) {
            String[] f = s.split("\\|");
            Dir d = ROUTES.get(f[1]).dirs[Integer.parseInt(f[2])];
            int k = Integer.parseInt(f[3]);
            double x = Double.parseDouble(f[4]);
            Stop a = d.stops.get(k), b = d.stops.get(Math.min(k + 1, d.stops.size() - 1));
            double pos = d.along[k] + x * (d.along[Math.min(k + 1, d.along.length - 1)] - d.along[k]);
            // Positions are fixed once here, so a bus never moves between requests, unlike live
            // buses: its distance to each stop stays the same, and only the ETA shifts as the
            // clock advances.
            BUSES.add(new Bus(f[0], ROUTES.get(f[1]), d, pos, a.lat + x * (b.lat - a.lat), a.lon + x * (b.lon - a.lon),
                Integer.parseInt(f[5]), Integer.parseInt(f[6])));
        }
    }

    static double round(double x) { return Math.round(x * 1e5) / 1e5; }

    static double metres(Stop a, Stop b) {
        double dy = (b.lat - a.lat) * 111_320, dx = (b.lon - a.lon) * 111_320 * Math.cos(Math.toRadians(a.lat));
        return Math.sqrt(dx * dx + dy * dy);
    }

    // ---- server -----------------------------------------------------------------------------------
    private final HttpServer server;

    private BusTimeServer(HttpServer server) { this.server = server; }

    /** Binds 127.0.0.1:80 and starts answering. */
    public static BusTimeServer start() {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            s.createContext("/", BusTimeServer::handle);
            s.start();
            return new BusTimeServer(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        if (args.length > 0 && args[0].equals("sql")) {
            System.out.print(searchSql());
            return;
        }
        start();
        System.out.println("BusTimeServer listening on 127.0.0.1:80");
    }

    static void handle(HttpExchange ex) throws IOException {
        Object[] r;
        try {
            r = answer(ex.getRequestURI().getRawPath(), query(ex.getRequestURI().getRawQuery()), Instant.now().toEpochMilli());
        } catch (RuntimeException e) {
            r = new Object[] {500, "text/plain", "server error: " + e};
        }
        byte[] body = ((String) r[2]).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r[1] + "; charset=utf-8");
        ex.sendResponseHeaders((Integer) r[0], body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Returns {HTTP status, content type, body}. */
    static Object[] answer(String rawPath, Map<String, String> q, long now) {
        if (rawPath.equals("/status/serviceStatus.txt")) return new Object[] {200, "text/xml", statusXml(now)};
        // In a path "+" is itself, "%2B" is "+" and "%20" a space.
        String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
        // Any non-empty key is accepted here, whereas the MTA service also rejects keys it has not
        // issued.
        boolean keyed = q.getOrDefault("key", "").length() > 0;
        if (path.startsWith("/api/where/")) {
            if (!keyed) return where(401, "permission denied", now);
            String p = path.substring("/api/where/".length());
            if (p.equals("agencies-with-coverage.json")) return ok(agencies(), 1, now);
            if (p.equals("routes-for-location.json")) return routesForLocation(q, now);
            String arg = p.endsWith(".json") ? p.substring(p.indexOf('/') + 1, p.length() - 5) : "";
            if (p.startsWith("routes-for-agency/") && agency(arg) != null) {
                List<Object> list = new ArrayList<>();
                for (Route r : ROUTES.values()) if (r.agency.equals(arg)) list.add(routeJson(r));
                return ok(o("limitExceeded", false, "list", list), 1, now);
            }
            if (p.startsWith("stops-for-route/") && ROUTES.containsKey(arg)) return ok(stopsForRoute(ROUTES.get(arg)), 2, now);
            return where(404, "resource not found", now);
        }
        if (path.equals("/api/siri/stop-monitoring.json") || path.equals("/api/siri/vehicle-monitoring.json")) {
            boolean stopMon = path.endsWith("stop-monitoring.json");
            String kind = stopMon ? "StopMonitoringDelivery" : "VehicleMonitoringDelivery";
            if (!keyed) return new Object[] {401, "application/json", siri(kind, null, "API key required.", List.of(), now)};
            // Only MonitoringRef is read for stop monitoring: every visit to the stop is returned,
            // with no LineRef, DirectionRef or MaximumStopVisits filtering, which the MTA service
            // applies when those parameters are given.
            if (stopMon) {
                String ref = q.getOrDefault("MonitoringRef", "");
                Stop stop = STOPS.get(ref.startsWith("MTA_") ? ref.substring(4) : ref);
                if (stop == null) return new Object[] {200, "application/json", siri(kind, null, "No such stop: " + ref + ".", List.of(), now)};
                return new Object[] {200, "application/json", stopMonitoring(stop, now)};
            }
            // Only LineRef narrows the vehicle result; a VehicleRef or DirectionRef in the query
            // is ignored, unlike the MTA service, and all seven buses come back when LineRef is
            // absent.
            String line = q.get("LineRef");
            if (line != null && !ROUTES.containsKey(line))
                return new Object[] {200, "application/json", siri(kind, null, "No such route: " + line + ".", List.of(), now)};
            List<Object> acts = new ArrayList<>();
            Set<String> routes = new LinkedHashSet<>();
            for (Bus b : BUSES) if (line == null || b.route.id.equals(line)) {
                acts.add(o("MonitoredVehicleJourney", journey(b, b.next(), now), "RecordedAtTime", ts(now)));
                routes.add(b.route.id + "|" + b.dir.id);
            }
            if (line != null) { routes.add(line + "|0"); routes.add(line + "|1"); }
            return new Object[] {200, "application/json", siri(kind, o("VehicleActivity", acts), null, routes, now)};
        }
        return new Object[] {404, "text/plain", "Not found: " + rawPath};
    }

    static String[] agency(String id) {
        for (String a : AGENCY_DATA) if (a.startsWith(id + "|")) return a.split("\\|");
        return null;
    }

    static Object[] ok(Object data, int version, long now) {
        return new Object[] {200, "application/json", json(o("code", 200, "currentTime", now, "data", data, "text", "OK", "version", version))};
    }

    static Object[] where(int code, String text, long now) {
        return new Object[] {code, "application/json", json(o("code", code, "currentTime", now, "text", text, "version", 2))};
    }

    static List<Object> agencies() {
        List<Object> list = new ArrayList<>();
        for (String a : AGENCY_DATA) {
            String[] f = a.split("\\|");
            double n = -90, s = 90, e = -180, w = 180;
            for (Route r : ROUTES.values()) if (r.agency.equals(f[0])) for (Dir d : r.dirs) for (Stop st : d.stops) {
                n = Math.max(n, st.lat); s = Math.min(s, st.lat); e = Math.max(e, st.lon); w = Math.min(w, st.lon);
            }
            list.add(o("agency", agencyJson(f), "lat", round((n + s) / 2), "latSpan", round(n - s), "lon", round((e + w) / 2), "lonSpan", round(e - w)));
        }
        return list;
    }

    static Map<String, Object> agencyJson(String[] f) {
        return o("id", f[0], "name", f[1], "url", f[2], "timezone", "America/New_York", "lang", "en", "phone", f[3],
            "disclaimer", "", "privateService", false);
    }

    static Map<String, Object> routeJson(Route r) {
        return o("agencyId", r.agency, "color", "", "description", r.desc, "id", r.id, "longName", r.longName,
            "shortName", r.shortName, "textColor", "", "type", 3, "url", "");
    }

    static Object[] routesForLocation(Map<String, String> q, long now) {
        double lat, lon, radius;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
            radius = Double.parseDouble(q.getOrDefault("radius", "500"));
        } catch (RuntimeException e) {
            return where(400, "bad request: lat and lon are required", now);
        }
        Stop here = new Stop("", "", lat, lon);
        List<Object> list = new ArrayList<>();
        for (Route r : ROUTES.values()) {
            boolean near = false;
            for (Dir d : r.dirs) for (Stop s : d.stops) near |= metres(here, s) <= radius;
            if (near) list.add(routeJson(r));
        }
        return ok(o("limitExceeded", false, "routes", list), 1, now);
    }

    static Map<String, Object> stopsForRoute(Route r) {
        List<Object> groups = new ArrayList<>(), stops = new ArrayList<>(), refRoutes = new ArrayList<>();
        List<String> allIds = new ArrayList<>();
        Set<Route> seen = new LinkedHashSet<>(List.of(r));
        for (Dir d : r.dirs) {
            List<String> ids = new ArrayList<>();
            for (Stop s : d.stops) {
                ids.add(s.id());
                if (allIds.contains(s.id())) continue;
                allIds.add(s.id());
                List<String> routeIds = new ArrayList<>();
                for (Route x : ROUTES.values()) for (Dir xd : x.dirs) if (xd.stops.contains(s) && !routeIds.contains(x.id)) { routeIds.add(x.id); seen.add(x); }
                stops.add(o("code", s.code, "id", s.id(), "lat", s.lat, "locationType", 0, "lon", s.lon,
                    "name", s.name, "routeIds", routeIds, "wheelchairBoarding", "UNKNOWN"));
            }
            groups.add(o("id", d.id, "name", o("name", d.headsign, "names", List.of(d.headsign), "type", "destination"),
                "polylines", List.of(), "stopIds", ids));
        }
        for (Route x : seen) refRoutes.add(routeJson(x));
        List<Object> agencies = new ArrayList<>();
        for (Route x : seen) if (!agencies.contains(agencyJson(agency(x.agency)))) agencies.add(agencyJson(agency(x.agency)));
        return o("entry", o("polylines", List.of(), "routeId", r.id, "stopGroupings",
                List.of(o("ordered", true, "stopGroups", groups, "type", "direction")), "stopIds", allIds),
            "references", o("agencies", agencies, "routes", refRoutes, "situations", List.of(), "stopTimes", List.of(),
                "stops", stops, "trips", List.of()));
    }

    static String stopMonitoring(Stop stop, long now) {
        List<Map<String, Object>> visits = new ArrayList<>();
        Set<String> served = new LinkedHashSet<>();
        for (Route r : ROUTES.values()) for (Dir d : r.dirs) {
            int i = d.stops.indexOf(stop);
            if (i < 0) continue;
            served.add(r.id + "|" + d.id);
            for (Bus b : BUSES) if (b.route == r && b.dir == d && b.pos <= d.along[i] + 0.01)
                visits.add(o("MonitoredVehicleJourney", journey(b, i, now), "RecordedAtTime", ts(now)));
        }
        visits.sort(Comparator.comparing(v -> (String) ((Map<?, ?>) ((Map<?, ?>) v.get("MonitoredVehicleJourney")).get("MonitoredCall")).get("ExpectedArrivalTime")));
        return siri("StopMonitoringDelivery", o("MonitoredStopVisit", visits), null, served, now);
    }

    /** The MonitoredVehicleJourney of bus b, with its MonitoredCall at stop index call of its direction. */
    static Map<String, Object> journey(Bus b, int call, long now) {
        Dir d = b.dir;
        Stop stop = d.stops.get(call);
        double dist = Math.max(0, d.along[call] - b.pos);
        int stopsAway = Math.max(0, call - b.next());
        long depart = now + Math.max(0, b.layover) * 60_000L;
        String eta = ts(depart + Math.round(dist / SPEED * 1000));
        Map<String, Object> ext = o("Distances", o("CallDistanceAlongRoute", Math.round(d.along[call] * 100) / 100.0,
            "DistanceFromCall", Math.round(dist * 100) / 100.0, "PresentableDistance", presentable(dist, stopsAway), "StopsFromCall", stopsAway));
        if (b.pax >= 0) ext.put("Capacities", o("EstimatedPassengerCount", b.pax));
        Map<String, Object> j = o("LineRef", b.route.id, "DirectionRef", d.id, "PublishedLineName", b.route.shortName,
            "OperatorRef", b.route.agency, "OriginRef", d.stops.get(0).id(), "DestinationRef", d.stops.get(d.stops.size() - 1).id(),
            "DestinationName", d.headsign);
        if (b.layover >= 0) j.put("OriginAimedDepartureTime", ts(depart));
        j.putAll(o("Monitored", true, "VehicleLocation", o("Longitude", round(b.lon), "Latitude", round(b.lat)),
            "ProgressRate", b.layover >= 0 ? "noProgress" : "normalProgress"));
        if (b.layover >= 0) j.put("ProgressStatus", "layover");
        j.putAll(o("VehicleRef", b.ref, "MonitoredCall", o("ExpectedArrivalTime", eta, "ExpectedDepartureTime", eta,
            "Extensions", ext, "StopPointRef", stop.id(), "VisitNumber", 1, "StopPointName", stop.name)));
        return j;
    }

    /** Bus Time's wording: at stop, approaching, stops away within 3 stops and half a mile, else miles. */
    static String presentable(double metres, int stops) {
        double feet = metres / 0.3048;
        if (feet <= 100) return "at stop";
        if (feet <= 500) return "approaching";
        if (stops <= 3 && feet <= 2640) return stops == 0 ? "< 1 stop away" : stops == 1 ? "1 stop away" : stops + " stops away";
        return String.format(java.util.Locale.ROOT, "%.1f miles away", feet / 5280);
    }

    /** A SIRI body with one delivery of the given kind: the content, or an ErrorCondition; and the alerts for routes. */
    static String siri(String kind, Map<String, Object> content, String error, Collection<String> routes, long now) {
        Map<String, Object> delivery = o("ResponseTimestamp", ts(now), "ValidUntil", ts(now + 60_000));
        if (content != null) delivery.putAll(content);
        if (error != null) delivery.put("ErrorCondition", o("OtherError", o("ErrorText", error), "Description", error));
        Map<String, Object> sd = o("ResponseTimestamp", ts(now), kind, List.of(delivery));
        if (error == null) {
            List<Object> affects = new ArrayList<>();
            for (String a : ALERT_AFFECTS) affects.add(o("LineRef", a.split("\\|")[0], "DirectionRef", a.split("\\|")[1]));
            boolean hit = false;
            for (String a : ALERT_AFFECTS) hit |= routes.contains(a);
            long day = ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), NY).toLocalDate().atStartOfDay(NY).toInstant().toEpochMilli();
            sd.put("SituationExchangeDelivery", !hit ? List.of() : List.of(o("Situations", o("PtSituationElement", List.of(o(
                "PublicationWindow", o("StartTime", ts(day), "EndTime", ts(day + 7 * 86_400_000L)), "Severity", "undefined",
                "Summary", ALERT_SUMMARY, "Description", ALERT_TEXT,
                "Affects", o("VehicleJourneys", o("AffectedVehicleJourney", affects)),
                "CreationTime", ts(day), "SituationNumber", ALERT_NUMBER))))));
        }
        return json(o("Siri", o("ServiceDelivery", sd)));
    }

    static String statusXml(long now) {
        ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), NY);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<service>\n<responsecode>0</responsecode>\n<timestamp>")
            .append(t.format(DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a"))).append("</timestamp>\n<bus>\n");
        for (Route r : ROUTES.values()) {
            boolean alert = false;
            for (String a : ALERT_AFFECTS) alert |= a.startsWith(r.id + "|");
            x.append("<line>\n<name>").append(xml(r.shortName)).append("</name>\n<status>").append(alert ? "SERVICE CHANGE" : r.status)
                .append("</status>\n<text>").append(alert ? xml(ALERT_TEXT) : "").append("</text>\n</line>\n");
        }
        return x.append("</bus>\n</service>\n").toString();
    }

    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static String ts(long millis) { return TS.format(Instant.ofEpochMilli(millis).atZone(NY)); }

    /** The Search table (see com.galvevio.database.DataBaseHelper) for the same routes and stops. */
    static String searchSql() {
        StringBuilder s = new StringBuilder("PRAGMA user_version=1;\nCREATE TABLE android_metadata (locale TEXT);\n"
            + "INSERT INTO android_metadata VALUES('en_US');\nCREATE TABLE Search (id INTEGER PRIMARY KEY, longname TEXT, "
            + "shortname TEXT, agencyid TEXT, dataid TEXT, datatype TEXT, issynced TEXT);\n");
        int id = 1;
        for (Route r : ROUTES.values())
            s.append(String.format("INSERT INTO Search VALUES(%d,'%s','%s','%s','%s','1','1');%n", id++, r.longName, r.shortName, r.agency, r.id));
        Set<Stop> done = new LinkedHashSet<>();
        for (Route r : ROUTES.values()) for (Dir d : r.dirs) for (Stop st : d.stops) if (done.add(st))
            s.append(String.format("INSERT INTO Search VALUES(%d,'%s','%s','%s','%s','2','1');%n", id++, st.name, st.code, r.agency, st.code));
        return s.toString();
    }

    // ---- JSON -------------------------------------------------------------------------------------
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(v, sb);
        return sb.toString();
    }

    static void write(Object v, StringBuilder sb) {
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                write(e.getKey(), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object e : c) { sb.append(sep); write(e, sb); sep = ","; }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char ch : String.valueOf(v).toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
    }
}
