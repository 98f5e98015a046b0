/* Stand-in backend (see Backend): the shuttle route search: the localities shuttles pick up from and go to, the stops
 * between two localities or places, the route plan between two stops and the routes riders suggest. */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Shuttle {

    /** The localities served: id, name, latitude, longitude. */
    private static final Object[][] LOCALITIES = {
            {"jayanagar", "Jayanagar", 12.9250, 77.5938}, {"koramangala", "Koramangala", 12.9352, 77.6245},
            {"hsr", "HSR Layout", 12.9116, 77.6474}, {"electronic_city", "Electronic City", 12.8399, 77.6770},
            {"hebbal", "Hebbal", 13.0358, 77.5970}, {"indiranagar", "Indiranagar", 12.9784, 77.6408},
            {"marathahalli", "Marathahalli", 12.9591, 77.6974}, {"whitefield", "Whitefield", 12.9698, 77.7500}};
    /** The routes, each the localities its shuttle stops in, in order; a stop's id is route * 100 + its place. */
    private static final String[][] ROUTES = {
            {"jayanagar", "koramangala", "hsr", "electronic_city"},
            {"hebbal", "indiranagar", "marathahalli", "whitefield"},
            {"koramangala", "indiranagar", "marathahalli"}};
    /** Localities further than this from the rider are not offered to pick up from. */
    private static final double NEAR_KM = 30;

    /** The routes riders asked for, as they sent them. */
    private final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<>();

    Shuttle(Backend backend) {
        backend.on("v3/shuttle/localities/pickup", this::pickupLocalities);
        backend.on("v3/shuttle/localities/drop", this::dropLocalities);
        backend.on("v3/shuttle/stops", r -> stops(r, r.param("pickup_locality_id"), r.param("drop_locality_id")));
        backend.on("v3/shuttle/stops/places", r -> stops(r, nearest(r.number("lat", 0), r.number("lng", 0)),
                nearest(r.number("drop_lat", 0), r.number("drop_lng", 0))));
        backend.on("v3/shuttle/route_plan", this::routePlan);
        backend.on("v3/shuttle/route/suggest", this::suggest);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put((String) pairs[i], pairs[i + 1]);
        }
        return out;
    }

    private static Object[] locality(String id) {
        for (Object[] locality : LOCALITIES) {
            if (locality[0].equals(id)) return locality;
        }
        return null;
    }

    private static double[] position(Object[] locality) {
        return new double[]{(Double) locality[2], (Double) locality[3]};
    }

    /** The served locality nearest the position (within NEAR_KM), or null. */
    private static String nearest(double lat, double lng) {
        Object[] best = null;
        for (Object[] locality : LOCALITIES) {
            if ((best == null || Ride.distanceKm(new double[]{lat, lng}, position(locality))
                    < Ride.distanceKm(new double[]{lat, lng}, position(best)))) best = locality;
        }
        return Ride.distanceKm(new double[]{lat, lng}, position(best)) <= NEAR_KM ? (String) best[0] : null;
    }

    /** The localities a shuttle goes to after the one given (any when null), with how many routes serve each. */
    private static Map<String, Integer> reachable(String from, boolean asPickup) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (String[] route : ROUTES) {
            boolean after = from == null;
            for (int i = 0; i < route.length; i++) {
                if (after && !(asPickup && i == route.length - 1)) out.merge(route[i], 1, Integer::sum);
                if (route[i].equals(from)) after = true;
            }
        }
        return out;
    }

    /** The answer of a localities request: the localities in the order given, the popular ones (on two routes or more). */
    private static Object localities(List<String> ids, Map<String, Integer> routes, String emptyText) {
        if (ids.isEmpty()) return map("status", "FAILURE", "header", "No shuttles here yet", "text", emptyText);
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> popular = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> row = map("id", id, "name", locality(id)[1]);
            all.add(row);
            if (routes.get(id) > 1) popular.add(row);
        }
        return map("status", "SUCCESS", "response", map("localities", all, "popular_localities", popular));
    }

    /** The localities shuttles pick up from, nearest the rider first (those within NEAR_KM when the rider is known). */
    private Object pickupLocalities(Request request) {
        double[] rider = {request.number("lat", Double.NaN), request.number("lng", Double.NaN)};
        Map<String, Integer> routes = reachable(null, true);
        List<String> ids = new ArrayList<>(routes.keySet());
        if (!Double.isNaN(rider[0]) && !Double.isNaN(rider[1])) {
            ids.removeIf(id -> Ride.distanceKm(rider, position(locality(id))) > NEAR_KM);
            ids.sort(Comparator.comparingDouble(id -> Ride.distanceKm(rider, position(locality(id)))));
        }
        return localities(ids, routes, "No shuttle picks up near you yet.");
    }

    /** The localities a shuttle goes to from the pickup locality chosen, else from the one nearest the rider. */
    private Object dropLocalities(Request request) {
        String from = Boolean.parseBoolean(request.param("is_locality_selected")) ? request.param("pickup_locality_id")
                : nearest(request.number("lat", 0), request.number("lng", 0));
        if (locality(from) == null) return localities(new ArrayList<>(), null, "No shuttle picks up near you yet.");
        Map<String, Integer> routes = reachable(from, false);
        return localities(new ArrayList<>(routes.keySet()), routes, "No shuttle goes anywhere from "
                + locality(from)[1] + " yet.");
    }

    private static Map<String, Object> stop(int route, int place) {
        Object[] locality = locality(ROUTES[route][place]);
        // Each route's stop stands a little apart from the locality's centre, so that the routes' stops differ.
        return map("id", (route + 1) * 100 + place, "name", locality[1] + " stop " + (route + 1),
                "route", "Route " + (route + 1), "locality", locality[1], "lat", (Double) locality[2] + route * 0.001,
                "lng", (Double) locality[3] + route * 0.001);
    }

    /** The stops of the routes that go from the pickup locality (or the one nearest the rider) to the drop one. */
    private Object stops(Request request, String pickup, String drop) {
        if (pickup == null || pickup.isEmpty()) pickup = nearest(request.number("lat", 0), request.number("lng", 0));
        Map<Integer, Object> pickups = new LinkedHashMap<>();
        Map<Integer, Object> drops = new LinkedHashMap<>();
        for (int r = 0; r < ROUTES.length; r++) {
            List<String> route = List.of(ROUTES[r]);
            int from = route.indexOf(pickup);
            int to = route.indexOf(drop);
            if (from < 0 || to <= from) continue;
            Map<String, Object> pickupStop = stop(r, from);
            pickupStop.put("drop_stop_ids", List.of((r + 1) * 100 + to));
            pickups.put((r + 1) * 100 + from, pickupStop);
            drops.put((r + 1) * 100 + to, stop(r, to));
        }
        if (pickups.isEmpty()) {
            return map("status", "FAILURE", "header", "No shuttle on this route yet",
                    "text", "No shuttle runs between these places yet. Suggest the route and we will let you know.");
        }
        String to = (String) locality(drop)[1];
        return map("status", "SUCCESS", "response", map("pickup_stops", pickups, "drop_stops", drops,
                "pickup_stop_text", "Pick up at", "drop_stop_text", "Drop at",
                "no_stops_text", "No shuttle goes to " + to + " from this stop.",
                "no_stops_suggestion", "Pick another stop to board at."));
    }

    /** The stops from the pickup stop to the drop stop on their route, the pathway through them and both ends. */
    private Object routePlan(Request request) {
        int pickup = (int) request.number("pickup_stop_id", -1);
        int drop = (int) request.number("drop_stop_id", -1);
        int route = pickup / 100 - 1;
        if (route < 0 || route >= ROUTES.length || drop / 100 != pickup / 100 || drop % 100 <= pickup % 100
                || drop % 100 >= ROUTES[route].length) {
            return map("status", "FAILURE", "text", "These stops are not on one route.");
        }
        List<Object> points = new ArrayList<>();
        for (int place = pickup % 100; place <= drop % 100; place++) {
            Map<String, Object> stop = stop(route, place);
            points.add(map("lat", stop.get("lat"), "lng", stop.get("lng")));
        }
        return map("status", "SUCCESS", "response", map("stops", points, "pathway", points,
                "pickup_stop", points.get(0), "drop_stop", points.get(points.size() - 1)));
    }

    /** Keeps a route a rider asks for; the two ends are required. */
    private Object suggest(Request request) {
        if (request.param("pickup_lat") == null || request.param("drop_lat") == null) {
            return map("status", "FAILURE", "text", "Choose where the route starts and ends.");
        }
        Map<String, String> suggestion = new LinkedHashMap<>();
        for (String key : new String[]{"pickup_name", "pickup_lat", "pickup_lng", "drop_name", "drop_lat", "drop_lng",
                "depart_time", "return_time"}) {
            suggestion.put(key, request.param(key));
        }
        suggestions.add(suggestion);
        System.out.println("standin: shuttle route suggested (" + suggestions.size() + "): " + suggestion);
        return map("status", "SUCCESS", "text", "Thank you. We will let you know when a shuttle runs on this route.");
    }
}
