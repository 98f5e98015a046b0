/* Stand-in backend (see Backend): the calls of the ride: search, availability and pricing, booking, allocation, track, cancel, feedback, history. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Ride {

    /** The categories offered everywhere: id, name, base fare and fare a kilometre. */
    private static final String[][] CATEGORIES = {
            {"auto", "Auto", "30", "12"},
            {"mini", "Mini", "50", "15"},
            {"prime", "Prime Sedan", "70", "19"},
            {"bike_package", "Bike Parcel", "25", "8"},
    };

    /** The coupon codes known: code, percent it takes off the fare, the most it takes off (rupees), its categories. */
    private static final String[][] COUPONS = {
            {"RIDE20", "20", "60", "auto,mini,prime"},
            {"PRIME50", "50", "100", "prime"},
    };

    /** The track states a booking goes through, a few polls each, after the driver is allotted. */
    static final String[] TRACK_STATES = {"CALL_DRIVER", "CLIENT_LOCATED", "IN_PROGRESS", "COMPLETED"};
    static final int POLLS_TO_ALLOT = 2;
    static final int POLLS_A_STATE = 2;
    static final int POLL_INTERVAL = 3;

    /** A place given out as a suggestion, kept so its details can be looked up by id. */
    static final class Place {
        final String id;
        final String name;
        final String address;
        final double lat;
        final double lng;

        Place(String id, String name, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** A priced trip: the route and the fare of each category. */
    static final class Quote {
        final String id;
        final double[] pickup;
        final double[] drop;
        final double km;

        Quote(String id, double[] pickup, double[] drop) {
            this.id = id;
            this.pickup = pickup;
            this.drop = drop;
            this.km = drop == null ? 0 : distanceKm(pickup, drop);
        }

        long fare(String categoryId) {
            for (String[] category : CATEGORIES) {
                if (category[0].equals(categoryId)) {
                    return Math.round(Double.parseDouble(category[2]) + km * Double.parseDouble(category[3]));
                }
            }
            return 0;
        }
    }

    /** A booking of a user, moved on by the calls that poll it. */
    static final class Booking {
        final String id;
        final String crn;
        final Accounts.User user;
        final String categoryId;
        final Quote quote;
        final String pickupAddress;
        final String otp;
        /** A parcel's order as booked (sender, receiver, contents, instructions), or null. */
        JsonElement order;
        final long createdAt = System.currentTimeMillis();
        /** RETRY while a driver is looked for, then the track states; CANCELLED when cancelled. */
        String state = "RETRY";
        int retryPolls;
        int trackPolls;
        long countedPollAt;
        long countedRetryAt;
        String cancellationId;
        String cancelReason;
        int rating;
        /** When a ride booked for later is to be picked up (ms), or 0 for a ride now. */
        long pickupAt;
        /** What the coupon booked with takes off the fare. */
        long discount;
        /** A rental's package (its hours and kilometres) and the package's fare, which it is billed by; null and 0 for a ride. */
        String rentalPackage;
        long rentalFare;

        Booking(String id, String crn, Accounts.User user, String categoryId, Quote quote, String pickupAddress,
                String otp) {
            this.id = id;
            this.crn = crn;
            this.user = user;
            this.categoryId = categoryId;
            this.quote = quote;
            this.pickupAddress = pickupAddress;
            this.otp = otp;
        }

        long fare() {
            return (rentalPackage != null ? rentalFare : quote.fare(categoryId)) - discount;
        }

        boolean ended() {
            return "COMPLETED".equals(state) || "CANCELLED".equals(state);
        }
    }

    private final Backend backend;
    private final AtomicLong ids = new AtomicLong(4000 + (System.nanoTime() & 0xfff));
    private final Map<String, Place> places = new ConcurrentHashMap<>();
    private final Map<String, Quote> quotes = new ConcurrentHashMap<>();
    final Map<String, Booking> bookings = new ConcurrentHashMap<>();
    /** The point each user last searched places from (the pickup the app sends with its search). */
    private final Map<Object, double[]> searchedFrom = new ConcurrentHashMap<>();

    Ride(Backend backend) {
        this.backend = backend;
        // an empty query is Home's (the frequent drops shown before anything is typed); a typed one is searched here
        Backend.Handler frequentDrops = backend.route("v3/location/new_search");
        backend.on("v3/location/new_search", request -> {
            double[] from = {request.number("lat", 0), request.number("lng", 0)};
            if (from[0] != 0 || from[1] != 0) searchedFrom.put(searcher(request), from);
            return frequentDrops != null && isEmpty(request.param("query")) ? frequentDrops.handle(request) : search(request);
        });
        backend.on("v3/location/places", this::placeDetails);
        backend.on("v1/availability", this::availability);
        // booking for later lists the same categories, each with ride later enabled
        backend.on("v1/availability/later", this::availability);
        // the city rides' check for cabs (their daily tab): the city categories with cabs, asked again after nca seconds
        backend.on("v1/availability/current", request -> {
            Map<String, Object> answer = availability(request, false);
            answer.put("nca", 30);
            return answer;
        });
        backend.on("v1/pricing", this::pricing);
        backend.on("v4/booking/coupon/verify/bulk", this::verifyCoupon);
        backend.on("v3/booking/create", this::create);
        backend.on("v4/booking/retry", this::retry);
        backend.on("v3/booking/retry/cancel", this::retryCancel);
        backend.on("v1/track", this::track);
        backend.on("v4/booking/pre_cancel", this::preCancel);
        backend.on("v4/booking/cancel", this::cancel);
        backend.on("v3/cab/driver_feedback_reasons", this::feedbackReasons);
        backend.on("v3/booking/feedback/initiate_payment", this::feedback);
        backend.on("v3/rides/list", this::ridesList);
        backend.on("v3/rides/history", this::ridesList);
        backend.on("v2/order/info", this::orderInfo);
        backend.on("v3/rides/info", this::rideInfo);
        // the home's discovery lists the user's bookings under way (asked for by include_fields=active_bookings)
        Backend.Handler discovery = backend.route("v1/discovery");
        backend.on("v1/discovery", request -> activeBookings(request, discovery.handle(request)));
        // the profile names the ride services, which are the tabs of the ride history
        Backend.Handler profile = backend.route("v3/user/getProfile");
        backend.on("v3/user/getProfile", request -> historyTabs(profile.handle(request)));
    }

    // ----- home

    @SuppressWarnings("unchecked")
    private Object activeBookings(Request request, Object answer) {
        Accounts.User user = backend.accounts.user(request);
        String fields = request.param("include_fields");
        if (user == null || fields == null || !fields.contains("active_bookings") || !(answer instanceof Map)
                || !"SUCCESS".equals(((Map<String, Object>) answer).get("status"))) {
            return answer;
        }
        List<Map<String, Object>> going = new ArrayList<>();
        for (Booking booking : bookings.values()) {
            if (booking.user == user && !booking.ended() && booking.pickupAt == 0) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", booking.id);
                entry.put("state", booking.state);
                entry.put("category", booking.categoryId);
                going.add(entry);
            }
        }
        if (!going.isEmpty()) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("tenant", "city_rides");
            group.put("bookings", going);
            ((Map<String, Object>) answer).put("active_bookings", List.of(group));
        }
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Object historyTabs(Object answer) {
        if (answer instanceof Map && "SUCCESS".equals(((Map<String, Object>) answer).get("status"))) {
            ((Map<String, Object>) answer).put("services", List.of(Map.of("id", "rides", "title", "Rides"),
                    Map.of("id", "package", "title", "Parcels")));
        }
        return answer;
    }

    // ----- search

    /** Suggestions made from the query: places whose names contain it, near the point searched from. */
    private Object search(Request request) {
        String query = request.param("query") == null ? "" : request.param("query").trim();
        // a query sent with no point (0, 0) is searched near where this user last searched from (the pickup)
        double[] from = searchedFrom.getOrDefault(searcher(request), new double[]{12.9716, 77.5946});
        double lat = request.number("lat", 0);
        double lng = request.number("lng", 0);
        if (lat == 0 && lng == 0) {
            lat = from[0];
            lng = from[1];
        }
        List<Map<String, Object>> list = new ArrayList<>();
        if (!query.isEmpty()) {
            String[] kinds = {"Main Road", "Market", "Station"};
            for (int i = 0; i < kinds.length; i++) {
                // each suggestion 2-4 km from the search point, in a direction of its own
                double angle = (query.hashCode() & 0xff) / 40.0 + i * 2.1;
                double km = 2 + i;
                Place place = new Place("place-" + ids.incrementAndGet(), query + " " + kinds[i],
                        query + " " + kinds[i] + ", " + String.format(Locale.US, "%.4f, %.4f", lat, lng),
                        lat + km / 111.0 * Math.cos(angle), lng + km / 111.0 * Math.sin(angle));
                places.put(place.id, place);
                list.add(place(place));
            }
        }
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("section_type", "PLACES");
        section.put("section_title", "");
        section.put("list", list);
        section.put("limit", list.size());
        Map<String, Object> answer = status("SUCCESS");
        answer.put("request_type", "SEARCH");
        answer.put("source", "inHouse");
        answer.put("results", List.of(section));
        return answer;
    }

    private Object placeDetails(Request request) {
        Place place = places.get(String.valueOf(request.param("place_id")));
        if (place == null) return failure("Place not found", "We could not find this place.");
        Map<String, Object> answer = status("SUCCESS");
        answer.putAll(place(place));
        answer.put("place", place(place));
        return answer;
    }

    private static Map<String, Object> place(Place place) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", place.id);
        map.put("place_id", place.id);
        map.put("name", place.name);
        map.put("address", place.address);
        map.put("lat", place.lat);
        map.put("lng", place.lng);
        map.put("type", "PLACES");
        return map;
    }

    // ----- categories and fares

    private Object availability(Request request) {
        return availability(request, true);
    }

    /** The categories, with the intercity one or without it. */
    private Map<String, Object> availability(Request request, boolean intercity) {
        List<String> ids = new ArrayList<>();
        List<Map<String, Object>> categories = new ArrayList<>();
        Map<String, Object> ctas = new LinkedHashMap<>();
        for (String[] category : CATEGORIES) {
            ids.add(category[0]);
            // each category can be booked now: the Book button is enabled by it
            ctas.put(category[0], Map.of("ride_now_enable", true, "retry_enabled", false));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", category[0]);
            data.put("display_name", category[1]);
            data.put("ride_now_enable", true);
            data.put("ride_later_enabled", true);
            data.put("book_button_text", "Book " + category[1]);
            data.put("sub_text", category[1]);
            categories.add(data);
        }
        // the intercity category is listed too, as the server lists all it offers; the city screen leaves it out
        if (intercity) {
            ids.add(0, "outstation");
            categories.add(0, Map.of("id", "outstation", "display_name", "Intercity", "ride_now_enable", true));
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", "city_rides");
        group.put("text", "Rides");
        group.put("cat_ids", ids);
        Map<String, Object> answer = status("SUCCESS");
        answer.put("cat_group", List.of(group));
        answer.put("categories", categories);
        answer.put("discovery_cabs_cta", ctas);
        answer.put("default_category", CATEGORIES[1][0]);
        answer.put("ride_later_enabled", true);
        // the allocation screen's title for a booking from these categories
        answer.put("alloc_title_text", request.path.endsWith("later") ? "Scheduling your ride" : "Finding a driver near you");
        return answer;
    }

    /** Fares of every category for the pickup and the drop (the last way point), under a new fare id. */
    private Object pricing(Request request) {
        double[] pickup = point(request.json.get("pickup"));
        double[] drop = null;
        JsonElement waypoints = request.json.get("waypoints");
        if (waypoints != null && waypoints.isJsonArray() && waypoints.getAsJsonArray().size() > 0) {
            JsonArray points = waypoints.getAsJsonArray();
            drop = point(points.get(points.size() - 1));
        }
        if (pickup == null) return failure("No pickup", "Set a pickup location to see fares.");
        Quote quote = new Quote("fare-" + ids.incrementAndGet(), pickup, drop);
        quotes.put(quote.id, quote);
        String[] coupon = coupon(request.param("coupon_code"));
        Map<String, Object> categoryMap = new LinkedHashMap<>();
        for (String[] category : CATEGORIES) {
            long fare = quote.fare(category[0]);
            // a coupon applied takes its discount off the fare of each category it holds for, and is named in its price
            Map<String, Object> couponed = null;
            if (holds(coupon, category[0])) {
                long off = discount(coupon, fare);
                fare -= off;
                couponed = Map.of("code", coupon[0], "offer_coupon_text", "\u20b9" + off + " off with " + coupon[0],
                        "applicable_categories", List.of(coupon[3].split(",")));
            }
            Map<String, Object> fareText = new LinkedHashMap<>();
            fareText.put("fare_text", "\u20b9" + fare);
            fareText.put("value", String.valueOf(fare));
            fareText.put("formatted_text", "\u20b9" + fare);
            Map<String, Object> pricing = new LinkedHashMap<>();
            pricing.put("fare", Map.of("default", fareText));
            pricing.put("fare_breakup", Map.of("default", fareBreakup(quote, category, fare)));
            pricing.put("route_id", quote.id);
            if (couponed != null) pricing.put("coupon", couponed);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("pricing", pricing);
            entry.put("bidding_applicable", false);
            categoryMap.put(category[0], entry);
        }
        Map<String, Object> answer = status("SUCCESS");
        answer.put("fare_id", quote.id);
        answer.put("category_map", categoryMap);
        return answer;
    }

    /** The fare details of a category (the app's fare_breakup): its base fare, the fare of the distance at its rate a
     * kilometre, what a coupon takes off, and the total fare (the one its row shows). */
    private static Map<String, Object> fareBreakup(Quote quote, String[] category, long fare) {
        long base = Long.parseLong(category[2]);
        long distanceFare = quote.fare(category[0]) - base;
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(Map.of("text", "Base fare", "value", "\u20b9" + base));
        items.add(Map.of("text", "Distance fare", "value", "\u20b9" + distanceFare, "sub_text",
                String.format(Locale.US, "%.1f km x \u20b9%s/km", quote.km, category[3])));
        long off = quote.fare(category[0]) - fare;
        if (off > 0) items.add(Map.of("text", "Coupon discount", "value", "-\u20b9" + off));
        Map<String, Object> breakup = new LinkedHashMap<>();
        breakup.put("header_text", "Total fare");
        breakup.put("header_value", "\u20b9" + fare);
        breakup.put("breakup", List.of(Map.of("items", items)));
        return breakup;
    }

    /** A coupon code checked for the trip (lat/lng, drop_lat/drop_lng) and the category picked (selected_category): valid
     * with what it takes off that category's fare, or not valid with the reason why, as the app reads either. */
    private Object verifyCoupon(Request request) {
        if (backend.accounts.user(request) == null) return failure("Sign in", "Sign in again to apply a coupon.");
        String code = request.param("coupon_code");
        String[] coupon = coupon(code);
        String category = isEmpty(request.param("selected_category")) ? CATEGORIES[1][0] : request.param("selected_category");
        Map<String, Object> answer = status("SUCCESS");
        answer.put("code", code);
        if (!holds(coupon, category)) {
            answer.put("valid", false);
            answer.put("header", "Coupon not applied");
            answer.put("failure_message", coupon == null ? code + " is not a valid coupon code."
                    : code + " does not hold for " + name(category) + " rides.");
            return answer;
        }
        double[] pickup = {request.number("lat", 0), request.number("lng", 0)};
        double[] drop = request.param("drop_lat") == null ? null : new double[]{request.number("drop_lat", 0), request.number("drop_lng", 0)};
        long off = discount(coupon, new Quote(null, pickup, drop).fare(category));
        answer.put("valid", true);
        answer.put("code", coupon[0]);
        answer.put("applicable_categories", List.of(coupon[3].split(",")));
        answer.put("coupon_amount", off);
        answer.put("text", coupon[0] + " applied");
        answer.put("sub_text", "You save \u20b9" + off + " on this ride");
        answer.put("applied_text", "\u20b9" + off + " off");
        return answer;
    }

    /** The coupon of a code (in any case), or null. */
    static String[] coupon(String code) {
        for (String[] coupon : COUPONS) {
            if (coupon[0].equalsIgnoreCase(code)) return coupon;
        }
        return null;
    }

    /** Whether a coupon (null for none) holds for a category. */
    static boolean holds(String[] coupon, String categoryId) {
        return coupon != null && List.of(coupon[3].split(",")).contains(categoryId);
    }

    /** What a coupon takes off a fare: its percent of it, its cap at most. */
    static long discount(String[] coupon, long fare) {
        return Math.min(fare * Long.parseLong(coupon[1]) / 100, Long.parseLong(coupon[2]));
    }

    // ----- booking and allocation

    private Object create(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return failure("Sign in", "Sign in again to book a ride.");
        // a rental books the "local" category; its cab is the sub-category
        String categoryId = request.param("local".equals(request.param("category_id")) ? "sub_category" : "category_id");
        Quote quote = quotes.get(String.valueOf(request.param("fare_id")));
        if (quote == null) {
            double[] pickup = {request.number("lat", 0), request.number("lng", 0)};
            quote = new Quote("fare-" + ids.incrementAndGet(), pickup, null);
        }
        long number = ids.incrementAndGet();
        Booking booking = new Booking("B" + number, "CRN" + number, user, categoryId == null ? CATEGORIES[1][0] : categoryId,
                quote, request.param("address"), String.format(Locale.US, "%04d", number % 10000));
        // a rental carries its package as the rate card id of the package's cab, and is billed at the package's fare
        if ("local".equals(request.param("category_id"))) {
            Object[] rental = Products.rentalPackage(request.param("rate_card_id"), booking.categoryId);
            if (rental == null) return failure("No package", "Pick a rental package to book.");
            booking.rentalPackage = (String) rental[0];
            booking.rentalFare = (long) rental[1];
            Backend.log("rental booking " + booking.id + ": " + booking.rentalPackage + " package, " + name(booking.categoryId)
                    + ", \u20b9" + booking.rentalFare);
        }
        // the coupon applied on the categories (custom_code) takes its discount off the fare of a category it holds for
        String[] coupon = coupon(request.param("custom_code"));
        if (holds(coupon, booking.categoryId)) booking.discount = discount(coupon, booking.fare());
        // a ride booked for later (pickup_time, in seconds) is kept as scheduled; no driver is looked for yet
        long pickupAt = (long) request.number("pickup_time", 0) * 1000;
        if (pickupAt != 0 && pickupAt < System.currentTimeMillis()) return failure("Time passed", "Pick a later pickup time.");
        booking.order = request.json == null ? null : request.json.get("order_metadata");
        bookings.put(booking.id, booking);
        // the ride is to be paid by the user's instrument the booking names (preferred_instrument's id)
        JsonElement preferred = request.json == null ? null : request.json.get("preferred_instrument");
        Payments.Instrument instrument = preferred == null || !preferred.isJsonObject() || !preferred.getAsJsonObject().has("id")
                ? null : backend.payments.wallet(request).instruments.get(preferred.getAsJsonObject().get("id").getAsString());
        Backend.log("booking " + booking.id + " to be paid by " + (instrument == null ? "no instrument of the user" : instrument.title));
        Map<String, Object> answer = status("SUCCESS");
        if (pickupAt != 0) {
            booking.pickupAt = pickupAt;
            booking.state = "SCHEDULED";
            answer.put("state", "SCHEDULED");
            answer.put("continue_retry", false);
            answer.put("pre_payment_needed", false);
            answer.put("booking", Map.of("booking_id", booking.id));
            answer.put("header", "Ride scheduled");
            answer.put("text", "Your " + name(booking.categoryId) + " is booked for " + new java.text.SimpleDateFormat(
                    "d MMM, hh:mm a", Locale.US).format(new java.util.Date(pickupAt)) + ".");
            return answer;
        }
        answer.put("state", "RETRY");
        answer.put("continue_retry", true);
        answer.put("allocated_eta", 60);
        answer.put("booking", Map.of("booking_id", booking.id));
        answer.put("category_id", booking.categoryId);
        answer.put("pickup_address", booking.pickupAddress);
        answer.put("pickup_lat", quote.pickup[0]);
        answer.put("pickup_lng", quote.pickup[1]);
        answer.put("bidding_applicable", false);
        answer.put("pre_payment_needed", false);
        return answer;
    }

    /** Polled while a driver is looked for: the driver is allotted at the POLLS_TO_ALLOT-th poll (a second apart at least). */
    private Object retry(Request request) {
        Booking booking = booking(request);
        if (booking == null) return failure("No booking", "This booking is not known.");
        Map<String, Object> answer = status("SUCCESS");
        answer.put("booking_id", booking.id);
        answer.put("bidding_applicable", false);
        answer.put("pre_payment_needed", false);
        synchronized (booking) {
            // as with track polls, the allocation screen's retry (it carries the tenant) sent again within three seconds
            // of the last counted one (the app asks again on some events besides its timer) does not count towards the
            // allotment, so that the allocation screen stays up for a second of the app's time on a slow machine too
            long now = System.currentTimeMillis();
            boolean early = request.param("tenant") != null && now - booking.countedRetryAt < 3000L;
            if ("RETRY".equals(booking.state) && !early) {
                booking.countedRetryAt = now;
                if (++booking.retryPolls >= POLLS_TO_ALLOT) booking.state = TRACK_STATES[0];
            }
            if ("RETRY".equals(booking.state)) {
                answer.put("state", "RETRY");
                answer.put("continue_retry", true);
                answer.put("allocated_eta", 60);
            } else if ("CANCELLED".equals(booking.state)) {
                answer.put("state", "CANCELLED");
                answer.put("continue_retry", false);
            } else {
                answer.put("state", "TRACK_RIDE");
                answer.put("continue_retry", false);
            }
        }
        return answer;
    }

    private Object retryCancel(Request request) {
        Booking booking = booking(request);
        if (booking == null) return failure("No booking", "This booking is not known.");
        synchronized (booking) {
            if (!"RETRY".equals(booking.state)) {
                return failure("Driver allotted", "A driver is already on the way; cancel the ride instead.");
            }
            booking.state = "CANCELLED";
            booking.cancelReason = request.param("reason");
        }
        Map<String, Object> answer = status("SUCCESS");
        answer.put("header", "Booking cancelled");
        answer.put("text", "Your booking " + booking.crn + " is cancelled.");
        return answer;
    }

    // ----- track ride

    /** Each poll moves an allotted booking on: POLLS_A_STATE polls in each of TRACK_STATES (the track screen's polls
     * POLL_INTERVAL seconds apart at least). */
    private Object track(Request request) {
        Booking booking = booking(request);
        if (booking == null) return failure("No booking", "This booking is not known.");
        String state;
        synchronized (booking) {
            // the track screen (its polls carry co_rider_status_shown) polls again on many events besides its timer: its
            // poll sooner than the interval it was told after the last counted one does not move the ride on
            long now = System.currentTimeMillis();
            boolean early = request.param("co_rider_status_shown") != null && now - booking.countedPollAt < POLL_INTERVAL * 1000L;
            if (!"RETRY".equals(booking.state) && !booking.ended() && !early) {
                booking.countedPollAt = now;
                int step = Math.min(++booking.trackPolls / POLLS_A_STATE, TRACK_STATES.length - 1);
                booking.state = TRACK_STATES[step];
            }
            state = booking.state;
        }
        Quote quote = booking.quote;
        double[] cab = "IN_PROGRESS".equals(state) && quote.drop != null
                ? new double[]{(quote.pickup[0] + quote.drop[0]) / 2, (quote.pickup[1] + quote.drop[1]) / 2}
                : "COMPLETED".equals(state) && quote.drop != null ? quote.drop
                : new double[]{quote.pickup[0] + 0.004, quote.pickup[1] + 0.003};
        Map<String, Object> location = Map.of("lat", cab[0], "lng", cab[1]);
        Map<String, Object> pickup = new LinkedHashMap<>();
        pickup.put("address", booking.pickupAddress);
        pickup.put("lat", quote.pickup[0]);
        pickup.put("lng", quote.pickup[1]);

        Map<String, Object> details = new LinkedHashMap<>();
        details.put("booking_id", booking.id);
        details.put("crn", booking.crn);
        details.put("booking_state", state);
        details.put("category_id", booking.categoryId);
        details.put("category", name(booking.categoryId));
        details.put("otp", booking.otp);
        details.put("otp_text", "OTP " + booking.otp);
        details.put("pickup", pickup);
        details.put("location", location);

        Map<String, Object> cabDetails = new LinkedHashMap<>();
        cabDetails.put("booking_id", booking.id);
        cabDetails.put("crn", booking.crn);
        cabDetails.put("booking_state", state);
        cabDetails.put("category", name(booking.categoryId));
        cabDetails.put("lat", cab[0]);
        cabDetails.put("lng", cab[1]);
        cabDetails.put("location", location);
        cabDetails.put("pickup", pickup);
        int eta = "CALL_DRIVER".equals(state) ? 3 : 0;
        cabDetails.put("eta", Map.of("unit", "min", "value", eta));

        Map<String, Object> answer = status("SUCCESS");
        answer.put("booking_details", details);
        answer.put("allocated_cab_details", cabDetails);
        answer.put("driver_details", driver(booking));
        answer.put("vehicle_details", vehicle(booking));
        answer.put("next_call_interval", POLL_INTERVAL);
        answer.put("chat_enabled", true);
        answer.put("live_location_sharing_enabled", true);
        answer.put("bidding_applicable", false);
        // the ride's country (the home's), with its police number and the SOS button's text: the track screen shows its
        // safety card (Emergency, Safety, cancel) only with it
        answer.put("country_details", Map.of("code", "IN", "currency_code", "INR", "currency_symbol", "\u20b9",
                "name", "India", "sos_number", "112", "sos_text", "Call police"));
        // the safety toolkit once the rider is in the cab: the safety card shows Safety (its sheet) in place of Emergency
        answer.put("safety_toolkit_enabled", "IN_PROGRESS".equals(state));
        answer.put("ride_text", text(state));
        // the status strip over the sheet: the state first, then (after the delay) the driver's ETA
        Map<String, Object> pip = new LinkedHashMap<>();
        pip.put("start_text", text(state));
        pip.put("delay", 1000);
        pip.put("text", eta > 0 ? "Arriving in " + eta + " min" : text(state));
        Map<String, Object> car = vehicle(booking);
        pip.put("sub_text", car.get("color") + " " + car.get("car_model") + ", " + car.get("license_number_text"));
        answer.put("pip_details", pip);
        // the driver card's buttons; cancel while the driver is on the way
        Map<String, Object> ctas = new LinkedHashMap<>();
        ctas.put("contact", Map.of("text", "Call"));
        if (!"IN_PROGRESS".equals(state) && !booking.ended()) ctas.put("cancel", Map.of("text", "Cancel"));
        answer.put("cta_configs", ctas);
        // the rating card: the track screen builds its cards while the ride is under way, so it comes from the trip on
        if ("IN_PROGRESS".equals(state) || "COMPLETED".equals(state)) {
            Map<String, Object> rating = new LinkedHashMap<>();
            rating.put("booking_id", booking.id);
            rating.put("crn", booking.crn);
            rating.put("category_id", booking.categoryId);
            rating.put("driver_name", driverName(booking));
            rating.put("ride_rating_title", "How was your ride?");
            rating.put("ride_rating_header", "Rate your ride with " + driverName(booking));
            rating.put("ride_rating_subtitle", "Total fare \u20b9" + booking.fare());
            rating.put("currency", "INR");
            rating.put("instrument_type", "cash");
            rating.put("rating", booking.rating);
            answer.put("rating_card", rating);
        }
        return answer;
    }

    // ----- cancel

    private Object preCancel(Request request) {
        Booking booking = booking(request);
        if (booking == null) return failure("No booking", "This booking is not known.");
        if (booking.ended()) return failure("Ride ended", "This ride can no longer be cancelled.");
        booking.cancellationId = "C" + ids.incrementAndGet();
        List<Map<String, Object>> reasons = new ArrayList<>();
        for (String reason : new String[]{"Driver is taking too long", "Changed my plans", "Booked by mistake"}) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("reason", reason);
            entry.put("open_text_enabled", false);
            reasons.add(entry);
        }
        Map<String, Object> answer = status("SUCCESS");
        answer.put("cancellation_id", booking.cancellationId);
        answer.put("title", "Cancel ride");
        answer.put("header", "Why do you want to cancel?");
        answer.put("reasons", reasons);
        return answer;
    }

    private Object cancel(Request request) {
        Booking booking = booking(request);
        if (booking == null) return failure("No booking", "This booking is not known.");
        synchronized (booking) {
            if (booking.ended()) return failure("Ride ended", "This ride can no longer be cancelled.");
            booking.state = "CANCELLED";
            booking.cancelReason = request.param("reason");
        }
        Map<String, Object> answer = status("SUCCESS");
        answer.put("header", "Ride cancelled");
        answer.put("text", "Your ride " + booking.crn + " is cancelled.");
        return answer;
    }

    // ----- feedback

    private Object feedbackReasons(Request request) {
        Map<String, List<String>> reasons = new LinkedHashMap<>();
        for (int stars = 1; stars <= 5; stars++) {
            reasons.put(String.valueOf(stars), stars <= 3
                    ? List.of("Rude driver", "Unsafe driving", "Cab not clean")
                    : List.of("Polite driver", "Smooth ride", "Clean cab"));
        }
        Map<String, Object> answer = status("SUCCESS");
        answer.put("request_type", "DRIVER_FEEDBACK_REASONS");
        answer.put("response", reasons);
        return answer;
    }

    private Object feedback(Request request) {
        Booking booking = booking(request);
        if (booking == null) return failure("No booking", "This booking is not known.");
        if (!"IN_PROGRESS".equals(booking.state) && !"COMPLETED".equals(booking.state)) {
            return failure("Ride not started", "Rate the ride once it has started.");
        }
        // the app sends the stars inside its "feedback" object, as text
        JsonElement feedback = request.json == null ? null : request.json.get("feedback");
        JsonElement stars = feedback != null && feedback.isJsonObject() ? feedback.getAsJsonObject().get("rating") : null;
        int rating = stars == null ? (int) request.number("rating", 0) : (int) Double.parseDouble(stars.getAsString());
        if (rating < 1 || rating > 5) return failure("No rating", "Pick a rating from 1 to 5 stars.");
        booking.rating = rating;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("feedback_response", status("SUCCESS"));
        answer.put("payment_response", status("SUCCESS"));
        answer.put("status", "SUCCESS");
        return answer;
    }

    // ----- history

    private Object ridesList(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return failure("Sign in", "Sign in again to see your rides.");
        List<Booking> mine = new ArrayList<>();
        // a history tab lists its service's bookings: the parcels under "package", the rides under the others
        String tab = request.param("tab_id");
        for (Booking booking : bookings.values()) {
            if (booking.user == user && (tab == null || "package".equals(tab) == "bike_package".equals(booking.categoryId))) {
                mine.add(booking);
            }
        }
        mine.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        List<Map<String, Object>> rides = new ArrayList<>();
        for (Booking booking : mine) {
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("id", booking.id);
            details.put("type", "booking");
            details.put("reference_number", booking.crn);
            Map<String, Object> car = new LinkedHashMap<>();
            car.put("category_id", booking.categoryId);
            car.put("category_displayname", name(booking.categoryId));
            car.put("category_text", name(booking.categoryId));
            Map<String, Object> ride = new LinkedHashMap<>();
            ride.put("status", historyStatus(booking));
            ride.put("status_text", "CANCELLED".equals(booking.state) ? "Cancelled" : booking.ended() ? "Completed"
                    : "SCHEDULED".equals(booking.state) ? "Scheduled" : "Ongoing");
            ride.put("pickup_address", booking.pickupAddress);
            ride.put("address_text", booking.pickupAddress);
            ride.put("is_corp_ride", false);
            ride.put("datetime_text", new java.text.SimpleDateFormat("d MMM, h:mm a", Locale.US)
                    .format(new java.util.Date(booking.pickupAt != 0 ? booking.pickupAt : booking.createdAt)));
            ride.put("total_fare", "CANCELLED".equals(booking.state) ? "\u20b90" : "\u20b9" + booking.fare());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("booking_details", details);
            row.put("car_details", car);
            row.put("ride_details", ride);
            row.put("driver_details", new LinkedHashMap<>());
            rides.add(row);
        }
        Map<String, Object> answer = status("SUCCESS");
        answer.put("request_type", "RIDES_LIST");
        answer.put("next_page_available", false);
        answer.put("page_key", "");
        answer.put("rides", Map.of("all_rides", rides));
        return answer;
    }

    /** A parcel's details (the history's parcel page): the ride's, with the parcel's order as booked (or the user who
     * booked it as its sender). */
    @SuppressWarnings("unchecked")
    private Object orderInfo(Request request) {
        Object answer = rideInfo(request);
        Booking booking = booking(request);
        if (booking != null) {
            ((Map<String, Object>) ((Map<String, Object>) answer).get("ride")).put("package_info", booking.order != null
                    ? booking.order : Map.of("sender", Map.of("name", booking.user.name, "phone", booking.user.mobile)));
            ((Map<String, Object>) answer).put("request_type", "ORDER_INFO");
        }
        return answer;
    }

    /** The bill of a ride: its state, route, fare from the pickup-drop distance, cab and driver. */
    private Object rideInfo(Request request) {
        Booking booking = booking(request);
        if (booking == null) return failure("No booking", "This booking is not known.");
        boolean cancelled = "CANCELLED".equals(booking.state);
        String fare = "\u20b9" + (cancelled ? 0 : booking.fare());
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("status", historyStatus(booking));
        details.put("status_text", cancelled ? "Cancelled" : booking.ended() ? "Completed" : "Ongoing");
        details.put("pickup_address", booking.pickupAddress);
        details.put("pickup_lat", booking.quote.pickup[0]);
        details.put("pickup_lng", booking.quote.pickup[1]);
        details.put("datetime_text", new java.text.SimpleDateFormat("d MMM, h:mm a", Locale.US)
                .format(new java.util.Date(booking.createdAt)));
        details.put("user_submitted_rating", booking.rating);
        Map<String, Object> billing = new LinkedHashMap<>();
        billing.put("total_fare", fare);
        billing.put("distance", String.format(Locale.US, "%.1f km", booking.quote.km));
        billing.put("fare_breakup", List.of(Map.of("header", "Bill details",
                "breakup_details", List.of(List.of(Map.of("display_name", booking.rentalPackage != null
                        ? booking.rentalPackage + " package" : "Ride fare", "amount", fare))))));
        Map<String, Object> bookingDetails = new LinkedHashMap<>();
        bookingDetails.put("type", "CRN");
        bookingDetails.put("reference_number", booking.crn);
        bookingDetails.put("trip_id", booking.id);
        Map<String, Object> car = new LinkedHashMap<>();
        car.put("category_id", booking.categoryId);
        car.put("category_displayname", name(booking.categoryId));
        car.put("car_type", name(booking.categoryId));
        Map<String, Object> ride = new LinkedHashMap<>();
        ride.put("ride_details", details);
        ride.put("billing_details", billing);
        ride.put("booking_details", bookingDetails);
        ride.put("car_details", car);
        ride.put("driver_details", Map.of("average_rating", "4.8"));
        Map<String, Object> permissions = new LinkedHashMap<>();
        permissions.put("can_cancel_ride", !booking.ended());
        permissions.put("can_track_ride", !booking.ended() && !"RETRY".equals(booking.state));
        permissions.put("can_add_coupon", false);
        permissions.put("can_send_invoice", "COMPLETED".equals(booking.state));
        permissions.put("pre_cancel_flow_enabled", true);
        permissions.put("is_support_enabled", true);
        permissions.put("is_report_enabled", false);
        ride.put("permissions", permissions);
        Map<String, Object> answer = status("SUCCESS");
        answer.put("request_type", "RIDE_INFO");
        answer.put("ride", ride);
        return answer;
    }

    // ----- helpers

    private Booking booking(Request request) {
        String id = request.param("booking_id");
        return id == null ? null : bookings.get(id);
    }

    private Object searcher(Request request) {
        Accounts.User user = backend.accounts.user(request);
        return user == null ? "" : user;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String historyStatus(Booking booking) {
        return "CANCELLED".equals(booking.state) || "SCHEDULED".equals(booking.state) ? booking.state
                : booking.ended() ? "COMPLETED" : "ONGOING";
    }

    private static String name(String categoryId) {
        for (String[] category : CATEGORIES) {
            if (category[0].equals(categoryId)) return category[1];
        }
        return categoryId;
    }

    private static String driverName(Booking booking) {
        String[] names = {"Ravi", "Suresh", "Imran", "Joseph", "Manoj"};
        return names[Math.floorMod(booking.id.hashCode(), names.length)];
    }

    private static Map<String, Object> driver(Booking booking) {
        Map<String, Object> driver = new LinkedHashMap<>();
        driver.put("name", driverName(booking));
        driver.put("rating", "4.8");
        driver.put("mobile_number", String.format(Locale.US, "98%08d", Long.parseLong(booking.id.replaceAll("\\D", ""))));
        return driver;
    }

    private static Map<String, Object> vehicle(Booking booking) {
        Map<String, Object> vehicle = new LinkedHashMap<>();
        vehicle.put("car_model", name(booking.categoryId));
        vehicle.put("color", "White");
        vehicle.put("license_number_text", "KA 01 " + booking.id.replaceAll("\\D", ""));
        return vehicle;
    }

    private static String text(String state) {
        switch (state) {
            case "CALL_DRIVER": return "Your driver is on the way";
            case "CLIENT_LOCATED": return "Your driver has arrived";
            case "IN_PROGRESS": return "On the way to your drop";
            case "COMPLETED": return "You have reached your drop";
            default: return "Your ride is cancelled";
        }
    }

    private static double[] point(JsonElement element) {
        if (element == null || !element.isJsonObject()) return null;
        JsonObject object = element.getAsJsonObject();
        try {
            return new double[]{object.get("lat").getAsDouble(), object.get("lng").getAsDouble()};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double distanceKm(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(to[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        return map;
    }

    private static Map<String, Object> failure(String header, String text) {
        Map<String, Object> map = status("FAILURE");
        map.put("header", header);
        map.put("reason", header);
        map.put("text", text);
        return map;
    }
}
