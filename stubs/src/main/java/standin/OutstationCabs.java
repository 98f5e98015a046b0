/* Stand-in backend (see Backend): the outstation cab picker's calls: the cabs, trip types and pickup slots for a
   pickup and drop (v4/ola_outstation/cab_options), and a picked cab's estimate (v4/ola_outstation/ride_estimate). */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OutstationCabs {

    /** Category id, name, fare a km, cars; a category with seat choices lists them as "id:name:fare a km". */
    private static final String[][] CABS = {
            {"sedan", "Sedan", "12", "Dzire, Etios or similar"},
            {"suv", "SUV", "16", "Ertiga, Innova or similar", "suv_6:6 seats:16", "suv_7:7 seats:18"}};
    private static final String[][] TRIPS = {{"one_way", "One way", "Get dropped off"},
            {"two_way", "Round trip", "Keep the car till you return"}};

    OutstationCabs(Backend backend) {
        backend.on("v4/ola_outstation/cab_options", request -> {
            if (backend.accounts.user(request) == null) return failure("Sign in to see outstation cabs");
            double[] pickup = point(request, "pickuplat", "pickuplon");
            double[] drop = point(request, "droplat", "droplon");
            if (pickup == null || drop == null) return failure("Set the pickup and the drop of your trip");
            double km = Ride.distanceKm(pickup, drop);
            long now = System.currentTimeMillis() / 1000;
            // The pickup asked for, else the next half hour after an hour from now; the trip's length (seconds) when
            // a return time was chosen.
            long first = (long) request.number("pickup_time", ((now + 3600) / 1800 + 1) * 1800);
            long length = (long) request.number("ride_estimate_time_hrs", 0);
            List<Map<String, Object>> cabs = new ArrayList<>();
            for (String[] cab : CABS) {
                Map<String, Object> model = cabModel(cab[0], cab[1], Integer.parseInt(cab[2]), km, length);
                model.put("car_model_text", cab[3]);
                model.put("category_description", cab[3]);
                if (cab.length > 4) {
                    Map<String, Object> seats = new LinkedHashMap<>();
                    for (int i = 4; i < cab.length; i++) {
                        String[] seat = cab[i].split(":");
                        Map<String, Object> seatModel = cabModel(seat[0], seat[1], Integer.parseInt(seat[2]), km, length);
                        seatModel.put("car_model_text", seat[1]);
                        seats.put(seat[0], seatModel);
                    }
                    model.put("sub_categories", seats);
                    model.put("category_order", new ArrayList<>(seats.keySet()));
                    model.put("default_sub_category_id", seats.keySet().iterator().next());
                    model.put("sub_category_text", cab[4].split(":")[1] + " or more");
                    model.put("sub_category_selection_title", "How many seats do you need?");
                    model.put("alert_text", "Fares differ by the seats you pick");
                }
                cabs.add(model);
            }
            Map<String, Object> trips = new LinkedHashMap<>();
            List<String> sequence = new ArrayList<>();
            for (String[] trip : TRIPS) {
                sequence.add(trip[0]);
                trips.put(trip[0], Map.of("available", true, "name", trip[1], "description", trip[2]));
            }
            Map<String, Object> slots = new LinkedHashMap<>();
            slots.put("morning", period(first, first + 12 * 3600));
            slots.put("evening", period(first + 12 * 3600, first + 7 * 86400));
            Map<String, Object> answer = success();
            answer.put("available_cabs", cabs);
            answer.put("trip_types", trips);
            answer.put("trip_display_sequence", sequence);
            answer.put("trip_selection_text", "Choose your trip");
            answer.put("cab_selection_text", "Choose a cab for " + Math.round(km) + " km");
            answer.put("pickupmode_text", "Leaving now");
            answer.put("calender_start_time", now);
            answer.put("min_trip_time", 240);
            answer.put("default_pickup_time", first);
            answer.put("default_drop_time", length > 0 ? first + length : 0);
            answer.put("pickup", slots);
            answer.put("strip_info", Map.of("-1", Map.of("text", "Tolls and state taxes extra"),
                    "0", Map.of("text", "Driver allowance included for each day")));
            return answer;
        });
        backend.on("v4/ola_outstation/ride_estimate", request -> {
            if (backend.accounts.user(request) == null) return failure("Sign in to see the fare");
            double[] pickup = point(request, "pickup_lat", "pickup_lng");
            double[] drop = point(request, "drop_lat", "drop_lng");
            String category = request.param("sub_category") != null ? request.param("sub_category") : request.param("category_id");
            String[] cab = category == null ? null : find(category);
            if (pickup == null || drop == null) return failure("Set the pickup and the drop of your trip");
            if (cab == null) return failure("Pick a cab to see its fare");
            boolean roundTrip = "0".equals(request.param("no_of_days"));
            int rate = Integer.parseInt(cab[2]);
            long fare = fare(rate, Ride.distanceKm(pickup, drop), roundTrip ? (long) request.number("ride_estimate_time_hrs", 86400) : -1);
            Map<String, Object> answer = success();
            answer.put("category_id", request.param("category_id"));
            answer.put("category_text", cab[1]);
            answer.put("outstation_estimate", "\u20b9" + fare);
            answer.put("per_km_fare", "\u20b9" + rate + "/km");
            answer.put("rate_card_id", category + (roundTrip ? "-round" : "-oneway"));
            answer.put("cancellation_header", "Free cancellation");
            answer.put("cancellation_text", "Cancel for free up to an hour before pickup");
            return answer;
        });
    }

    /** length: the round trip's length in seconds, or -1 for one way (a round trip pays at least 250 km a day). */
    private static long fare(int rate, double km, long length) {
        if (length < 0) return Math.round(km * rate);
        long days = Math.max(1, (length + 86399) / 86400);
        return Math.round(Math.max(2 * km, 250.0 * days) * rate);
    }

    private static Map<String, Object> cabModel(String id, String name, int rate, double km, long length) {
        Map<String, Object> fares = new LinkedHashMap<>();
        fares.put("one_way", Map.of("enabled", true, "price", "\u20b9" + fare(rate, km, -1), "description", "Drop only"));
        fares.put("two_way", Map.of("enabled", true, "price", "\u20b9" + fare(rate, km, Math.max(length, 0)),
                "description", "Return on the day you pick"));
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("category_id", id);
        model.put("category_text", name);
        model.put("enabled", true);
        model.put("fare_estimates", fares);
        return model;
    }

    /** The cab or seat choice of the id: its id, name and fare a km first. */
    private static String[] find(String id) {
        for (String[] cab : CABS) {
            if (cab[0].equals(id)) return cab;
            for (int i = 4; i < cab.length; i++) if (cab[i].startsWith(id + ":")) return cab[i].split(":");
        }
        return null;
    }

    private static Map<String, Object> period(long start, long end) {
        return Map.of("next_slot_diff", 30, "timing", List.of(Map.of("start_time", start, "end_time", end)));
    }

    private static double[] point(Request request, String lat, String lng) {
        double a = request.number(lat, Double.NaN), b = request.number(lng, Double.NaN);
        return Double.isNaN(a) || Double.isNaN(b) ? null : new double[]{a, b};
    }

    private static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        return answer;
    }

    private static Map<String, Object> failure(String text) {
        Map<String, Object> answer = success();
        answer.put("status", "FAILURE");
        answer.put("reason", text);
        answer.put("header", text);
        answer.put("text", text);
        return answer;
    }
}
