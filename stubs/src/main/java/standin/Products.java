/* Stand-in backend (see Backend): the calls of ride products and safety: outstation, rentals, parcel, corporate, insurance, add-ons, self-drive, SOS, passes. */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Products {

    /** The one company of the stand-in: riders with an e-mail at this domain ride for it. */
    static final String COMPANY_DOMAIN = "acme.example";

    /** The expense codes of each signed-in user's company, made when the user first asks for them. */
    private final Map<String, List<String>> expenseCodes = new ConcurrentHashMap<>();
    /** The ride reason and expense code each booking carries, as the corporate reason screen sets them. */
    final Map<String, Map<String, String>> rideReasons = new ConcurrentHashMap<>();
    /** SOS raised: booking id (or user id when the SOS has no booking) to the signal as sent. */
    final Map<String, Map<String, String>> sosSignals = new ConcurrentHashMap<>();
    /** Emergency contacts of each user, in the order added. */
    private final Map<String, List<Map<String, Object>>> contacts = new ConcurrentHashMap<>();
    /** Trip insurance and add-on consent of each user, by package id, as the opt-in switches set it. */
    final Map<String, Map<String, Boolean>> consents = new ConcurrentHashMap<>();
    /** Outstation fares by estimate id: "category/trip type" to the fare text, as the category screen showed them. */
    private final Map<String, Map<String, Object>> outstationEstimates = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(7000);
    /** Each parcel's order as booked (sender, receiver, contents, instructions), by booking id. */
    private final Map<String, com.google.gson.JsonElement> parcelOrders = new ConcurrentHashMap<>();
    /** The add-on packages by id, trip insurance and donation: the name and what it gives. */
    private static final Map<String, String[]> ADD_ON_PACKAGES = Map.of(
            "11", new String[] {"Trip cover", "Accident cover up to \u20b95 lakh"},
            "12", new String[] {"Donate \u20b91 a ride", "Given to the rider welfare fund"});

    Products(Backend backend) {
        // The app config (SignIn's answer) carries the guardian alert's texts: the sheet of a guardian deep link by its
        // guardian_type, and the guardian info page its link opens.
        Backend.Handler config = backend.route("v3/config/new");
        backend.on("v3/config/new", request -> {
            Object answer = config == null ? success() : config.handle(request);
            if (answer instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) answer;
                fields.put("guardian_bottom_sheet", guardianBottomSheet());
                fields.put("guardian_sheet", guardianSheet());
                fields.put("category_features_summary_page", Map.of("bike_package", parcelFeatures()));
                // the page that the safety card's Safety sheet reads more on (a ride's track answer turns the card on)
                fields.put("safety_toolkit", Map.of("header", "Safety", "web_url", backend.url() + "safety/toolkit"));
            }
            return answer;
        });
        backend.on("safety/toolkit", request -> safetyPage(backend.accounts.user(request), request.param("city")));
        backend.on("v3/corporate/get_corp_expense_codes", request -> {
            Accounts.User user = backend.accounts.user(request);
            if (user == null) return failure("Sign in to pick an expense code", null);
            List<String> codes = expenseCodes.computeIfAbsent(user.id, id -> List.of(
                    "TRAVEL-" + id, "CLIENT-" + id, "OFFSITE-" + id));
            String typed = request.param("corp_expense_code");
            String prefix = typed == null ? "" : typed.trim().toUpperCase(Locale.ROOT);
            List<String> found = new ArrayList<>();
            for (String code : codes) {
                if (code.startsWith(prefix)) found.add(code);
            }
            if (found.isEmpty()) return failure("No expense code matches " + typed, "Check the code with your company");
            Map<String, Object> answer = success();
            answer.put("corp_live_search", true);
            answer.put("corp_expense_codes", found);
            return answer;
        });
        backend.on("v3/corporate/update_corp_ride_reason", request -> {
            String bookingId = request.param("booking_id");
            if (bookingId == null || bookingId.isEmpty()) return failure("No ride to save the reason for", null);
            Map<String, String> saved = new LinkedHashMap<>();
            for (String name : List.of("corp_ride_reasons", "corp_expense_code", "corp_ride_comment", "corp_type", "source")) {
                if (request.param(name) != null) saved.put(name, request.param(name));
            }
            rideReasons.put(bookingId, saved);
            return success();
        });

        // A company rider's categories (Ride's answer) come with the booking panel that shows the ride profile, which
        // switches between personal and corporate rides.
        Backend.Handler availability = backend.route("v1/availability");
        backend.on("v1/availability", request -> {
            Object answer = availability == null ? success() : availability.handle(request);
            Accounts.User user = backend.accounts.user(request);
            if (user != null && isCompanyRider(user) && answer instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) answer;
                fields.put("cat_panel_template", "T3");
            }
            return answer;
        });
        // The fares (Ride's answer) offer trip cover with the costliest category, Prime Sedan, to a rider who has not
        // yet chosen on it (package 11 of the profile's add-ons): Book there opens the offer first.
        Backend.Handler pricing = backend.route("v1/pricing");
        backend.on("v1/pricing", request -> {
            Object answer = pricing.handle(request);
            Accounts.User user = backend.accounts.user(request);
            if (user != null && !consents.getOrDefault(user.id, Map.of()).containsKey("11") && answer instanceof Map
                    && ((Map<?, ?>) answer).get("category_map") instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) answer;
                @SuppressWarnings("unchecked")
                Map<String, Object> prime = (Map<String, Object>) ((Map<?, ?>) fields.get("category_map")).get("prime");
                prime.put("bottom_sheet_key", "trip_cover");
                Map<String, Object> sheet = new LinkedHashMap<>();
                sheet.put("hero_section", Map.of("title", "Add trip cover", "description", "Accident cover up to \u20b95 lakh on this ride"));
                sheet.put("action_button_section", Map.of("positive_button", "Add cover", "negative_button", "Not now"));
                sheet.put("upsell_addon_type", "insurance");
                sheet.put("recommended_package_id", "11");
                fields.put("upsell_bottom_up_sheet", Map.of("trip_cover", sheet));
            }
            return answer;
        });
        // A corporate booking (Ride's answer) keeps the ride reason and expense code it carries, as the reason screen's
        // update would.
        Backend.Handler create = backend.route("v3/booking/create");
        backend.on("v3/booking/create", request -> {
            Object answer = create == null ? success() : create.handle(request);
            if ("true".equalsIgnoreCase(request.param("is_corp_booking")) && answer instanceof Map
                    && ((Map<?, ?>) answer).get("booking") instanceof Map) {
                Map<String, String> saved = new LinkedHashMap<>();
                for (String name : List.of("corp_ride_reasons", "corp_expense_code", "corp_ride_comment")) {
                    if (request.param(name) != null) saved.put(name, request.param(name));
                }
                String bookingId = String.valueOf(((Map<?, ?>) ((Map<?, ?>) answer).get("booking")).get("booking_id"));
                rideReasons.put(bookingId, saved);
                Backend.log("corporate booking " + bookingId + ": ride reason " + saved.get("corp_ride_reasons")
                        + ", expense code " + saved.get("corp_expense_code"));
            }
            return answer;
        });
        // The profile (Home's answer, which Account's chains in turn) carries the rider's add-ons: trip insurance and
        // donation packages, each switched on or off as the rider's consent stands here.
        Backend.Handler profile = backend.route("v3/user/getProfile");
        backend.on("v3/user/getProfile", request -> {
            Object answer = profile == null ? success() : profile.handle(request);
            Accounts.User user = backend.accounts.user(request);
            if (user != null && answer instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) answer;
                Map<String, Boolean> chosen = consents.getOrDefault(user.id, Map.of());
                Map<String, Object> addOns = new LinkedHashMap<>();
                addOns.put("insurance", addOn("Ride insurance", "Cover for you on every ride", addOnPackage(11, chosen)));
                addOns.put("donation", addOn("Donations", "Add a rupee to every ride for a cause", addOnPackage(12, chosen)));
                fields.put("add_on_data", addOns);
                // A rider whose e-mail is at the company's domain rides for it too: the corporate profile.
                if (isCompanyRider(user)) {
                    Map<String, Object> corp = new LinkedHashMap<>();
                    corp.put("is_corp_user", true);
                    corp.put("is_corp_verified", true);
                    corp.put("corp_id", COMPANY_DOMAIN);
                    corp.put("corp_email_id", user.email);
                    corp.put("corp_profile_name", "Acme Travels");
                    corp.put("corp_reason_mode", "mandatory");
                    corp.put("corp_expense_mode", "optional");
                    corp.put("corp_ride_reasons", List.of("Client meeting", "Airport", "Office commute"));
                    fields.put("corp_details", corp);
                }
            }
            return answer;
        });
        backend.on("v1/availability/rental", request -> {
            if (backend.accounts.user(request) == null) return failure("Sign in to see rental packages", null);
            com.google.gson.JsonElement pickup = request.json == null ? null : request.json.get("pickup");
            if (pickup == null || !pickup.isJsonObject() || !pickup.getAsJsonObject().has("lat")) {
                return failure("Set a pickup location to see rental packages", null);
            }
            return rentals(request.param("coupon_code"));
        });
        // the rental categories' cab check for the pickup: every rental category has cabs; asked again after nca seconds
        Backend.Handler cityCheck = backend.route("v1/availability/current");
        backend.on("v1/availability/current", request -> {
            if (backend.accounts.user(request) == null) return failure("Sign in to see cabs", null);
            if ("daily".equals(request.param("discovery_tab")) && cityCheck != null) {
                // the city rides' check (Ride's answer), with the panel their categories came with
                @SuppressWarnings("unchecked")
                Map<String, Object> answer = (Map<String, Object>) cityCheck.handle(request);
                if (isCompanyRider(backend.accounts.user(request))) answer.put("cat_panel_template", "T3");
                return answer;
            }
            Map<String, Object> answer = rentals(request.param("coupon_code"));
            answer.put("nca", 30);
            return answer;
        });
        backend.on("v4/ola_outstation/drop_time_slots", request -> {
            long pickup = (long) request.number("pickup_time", 0);
            if (pickup <= 0) return failure("Pick a pickup time first", null);
            long returnStart = (pickup + 60L * (long) request.number("minimum_trip_time", 0)) * 1000;
            Map<String, Object> answer = success();
            answer.put("interval", 30);
            answer.put("return_start_time", returnStart);
            answer.put("timings", days(returnStart, 7));
            return answer;
        });
        backend.on("v4/ola_outstation/drop_slots", request -> {
            long pickup = (long) request.number("pickup_time", System.currentTimeMillis() / 1000);
            long returnStart = pickup + 3600;
            Map<String, Object> periods = new LinkedHashMap<>();
            periods.put("morning", period(30, returnStart, returnStart + 6 * 3600));
            periods.put("evening", period(30, returnStart + 6 * 3600, returnStart + 14 * 3600));
            Map<String, Object> answer = success();
            answer.put("drop", periods);
            answer.put("return_start_time", returnStart);
            return answer;
        });
        backend.on("v4/ola_outstation/popular_places", request -> {
            if (backend.accounts.user(request) == null) return failure("Sign in to see outstation trips", null);
            double[] pickup = point(request.json == null ? null : request.json.get("pickup"));
            if (pickup == null) return failure("Set a pickup location to see outstation trips", null);
            // Towns a day's drive away, by the direction and distance from the pickup (the stand-in knows no map).
            String[][] towns = {{"North", "1.1", "0.2"}, {"East", "0.3", "1.4"}, {"South", "-1.6", "0.1"}};
            List<Map<String, Object>> places = new ArrayList<>();
            for (String[] town : towns) {
                double[] at = {pickup[0] + Double.parseDouble(town[1]), pickup[1] + Double.parseDouble(town[2])};
                places.add(Map.of("name", town[0] + " town, " + Math.round(Ride.distanceKm(pickup, at)) + " km",
                        "lat", at[0], "lng", at[1]));
            }
            Map<String, Object> answer = success();
            answer.put("popular_places", places);
            return answer;
        });
        backend.on("v1/availability/outstation", request -> {
            if (backend.accounts.user(request) == null) return failure("Sign in to see outstation fares", null);
            double[] pickup = point(request.json == null ? null : request.json.get("pickup"));
            com.google.gson.JsonElement waypoints = request.json == null ? null : request.json.get("waypoints");
            double[] drop = waypoints != null && waypoints.isJsonArray() && waypoints.getAsJsonArray().size() > 0
                    ? point(waypoints.getAsJsonArray().get(waypoints.getAsJsonArray().size() - 1)) : null;
            if (pickup == null) return failure("Set a pickup location to see outstation fares", null);
            if (drop == null) return failure("Pick the city you are going to", null);
            return outstation(Ride.distanceKm(pickup, drop), request.json.get("pickup").getAsJsonObject());
        });
        backend.on("v4/ola_outstation/pre_book", request -> {
            if (backend.accounts.user(request) == null) return failure("Sign in to book an outstation trip", null);
            String categoryId = request.param("car_category");
            Map<String, Object> estimate = categoryId == null ? null : outstationEstimates.get(String.valueOf(request.param("outstation_estimate_id")));
            if (estimate == null) return failure("The fare has changed, look at the fares again", null);
            Object fare = estimate.get(categoryId + "/" + request.param("trip_type"));
            if (fare == null) return failure("This cab does not go on that trip", null);
            Map<String, Object> answer = success();
            answer.put("estimate_amount", fare);
            answer.put("pricing", Map.of("fare", Map.of("default", Map.of("value", fare, "fare_text", fare,
                    "fare_sub_text", "Tolls and state taxes included"))));
            answer.put("estimate_header", "Total fare");
            answer.put("estimate_sub_header", "Tolls and state taxes included");
            answer.put("outstation_estimate_id", request.param("outstation_estimate_id"));
            answer.put("title", "Review your trip");
            answer.put("notes", Map.of("header", "Good to know", "items", List.of("Night charges apply from 10 PM to 6 AM")));
            return answer;
        });
        backend.on("v1/add_on/update_consent", request -> {
            Accounts.User user = backend.accounts.user(request);
            String packageId = request.param("package_id");
            String consent = request.param("user_consent") != null ? request.param("user_consent") : request.param("consent_status");
            if (user == null || packageId == null || consent == null) return failure("Could not update your choice", null);
            boolean optedIn = "true".equalsIgnoreCase(consent) || "opt_in".equalsIgnoreCase(consent);
            consents.computeIfAbsent(user.id, id -> new ConcurrentHashMap<>()).put(packageId, optedIn);
            Map<String, Object> answer = success();
            answer.put("text", optedIn ? "You are covered on your rides" : "You are no longer covered on your rides");
            return answer;
        });
        backend.on("merchandising/insurance", Products::addOnPage);
        backend.on("merchandising/donation", Products::addOnPage);
        // A parcel's retry answers (Ride's) carry the order it was booked with, as the booking's package_info: the
        // parcel allocation screen shows its sender and receiver from them. The order is kept as the booking is created.
        Backend.Handler booked = backend.route("v3/booking/create");
        backend.on("v3/booking/create", request -> {
            Object answer = booked.handle(request);
            com.google.gson.JsonElement order = request.json.get("order_metadata");
            if (order != null && answer instanceof Map && ((Map<?, ?>) answer).get("booking") instanceof Map) {
                parcelOrders.put(String.valueOf(((Map<?, ?>) ((Map<?, ?>) answer).get("booking")).get("booking_id")), order);
            }
            return answer;
        });
        Backend.Handler retry = backend.route("v4/booking/retry");
        backend.on("v4/booking/retry", request -> {
            Object answer = retry.handle(request);
            com.google.gson.JsonElement order = parcelOrders.get(String.valueOf(request.param("booking_id")));
            if (order != null && answer instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) answer;
                fields.put("booking", Map.of("package_info", order));
            }
            return answer;
        });
        // The insurance dashboard (the Insurance tab's page, with the rider's session): the rider's trip cover.
        backend.on("fullkyc/insurance/dashboard", request -> {
            Accounts.User user = backend.accounts.user(request);
            if (user == null) return "<html><body><p>Sign in to see your insurance.</p></body></html>";
            String[] cover = ADD_ON_PACKAGES.get("11");
            boolean on = consents.getOrDefault(user.id, Map.of()).getOrDefault("11", false);
            return "<html><head><title>Insurance</title></head><body><h1>Your insurance</h1><p>" + cover[0] + " ("
                    + cover[1] + "): " + (on ? "on for your rides" : "not taken") + "</p></body></html>";
        });
        backend.on("v1/add_on/send_email", request -> {
            Accounts.User user = backend.accounts.user(request);
            if (user == null || user.email == null || user.email.isEmpty()) return failure("Add an email address first", null);
            Map<String, Object> answer = success();
            answer.put("text", "Sent to " + user.email);
            return answer;
        });

        backend.on("v3/sos/signal", request -> {
            Accounts.User user = backend.accounts.user(request);
            String key = request.param("booking_id") != null ? request.param("booking_id")
                    : user != null ? user.id : request.param("user_id");
            if (key == null) return failure("Could not raise the alert", null);
            Map<String, String> signal = new LinkedHashMap<>();
            for (String name : List.of("user_id", "lat", "lng", "source", "category_id", "booking_id", "alert_contacts", "action")) {
                if (request.param(name) != null) signal.put(name, request.param(name));
            }
            sosSignals.put(key, signal);
            Map<String, Object> answer = success();
            answer.put("header", "Alert sent");
            answer.put("text", "true".equals(request.param("alert_contacts"))
                    ? "Your emergency contacts and our safety team are alerted" : "Our safety team is alerted");
            return answer;
        });
        backend.on("v3/sos/inform_police", request -> {
            String bookingId = request.param("booking_id");
            if (bookingId != null && !sosSignals.containsKey(bookingId)) return failure("No SOS is raised for this ride", null);
            return success();
        });
        backend.on("v3/sos/deactivate_sos_signal", request -> {
            String bookingId = request.param("booking_id");
            if (bookingId != null) sosSignals.remove(bookingId);
            return success();
        });
        backend.on("v3/sos/data", request -> {
            Map<String, Object> answer = success();
            answer.put("request_type", sosSignals.containsKey(String.valueOf(request.param("booking_id"))) ? "alerted" : "none");
            return answer;
        });
        backend.on("v3/sos/get_dtmf_token", request -> {
            Accounts.User user = backend.accounts.user(request);
            Map<String, Object> answer = success();
            answer.put("phone", user == null ? null : "100," + user.id);
            return answer;
        });
        backend.on("v3/sos/ecs", request -> {
            Accounts.User user = backend.accounts.user(request);
            if (user == null) return failure("Sign in to manage emergency contacts", null);
            List<Map<String, Object>> list = contacts.computeIfAbsent(user.id, id -> new ArrayList<>());
            synchronized (list) {
                if ("PUT".equals(request.method)) {
                    String phone = request.param("phone");
                    String name = request.param("name");
                    if (phone == null || phone.replaceAll("\\D", "").length() < 10) return failure("Enter a valid phone number", null);
                    list.removeIf(c -> phone.equals(c.get("phone")));
                    Map<String, Object> contact = new LinkedHashMap<>();
                    contact.put("id", String.valueOf(ids.incrementAndGet()));
                    contact.put("name", name);
                    contact.put("phone", phone);
                    contact.put("dialing_code", user.dialingCode);
                    contact.put("phone_without_dialing", phone.replaceAll("\\D", "").substring(phone.replaceAll("\\D", "").length() - 10));
                    contact.put("enable_auto_share", "true".equals(request.param("enable_auto_share")));
                    list.add(contact);
                    return success();
                }
                if ("DELETE".equals(request.method)) {
                    String phone = decoded(request.header("phone"));
                    if (!list.removeIf(c -> c.get("phone").equals(phone))) return failure("No such contact", null);
                    return success();
                }
                Map<String, Object> answer = success();
                answer.put("emergency_contacts", new ArrayList<>(list));
                return answer;
            }
        });
    }

    private static boolean isCompanyRider(Accounts.User user) {
        return user.email != null && user.email.toLowerCase(Locale.ROOT).endsWith("@" + COMPANY_DOMAIN);
    }

    /** Outstation fares of each category for each trip type over the given distance, kept under a new estimate id. */
    private Map<String, Object> outstation(double km, com.google.gson.JsonObject pickup) {
        // The first pickup slot: the next half hour after an hour from now, or the time asked for.
        long now = System.currentTimeMillis();
        long first = pickup.has("time") ? pickup.get("time").getAsLong() * 1000
                : ((now + 3600_000L) / 1800_000L + 1) * 1800_000L;
        String[][] categories = {{"sedan", "Sedan", "12"}, {"suv", "SUV", "16"}};
        String[][] tripTypes = {{"one_way", "One way", "Get dropped off"}, {"two_way", "Round trip", "Keep the car till you return"}};
        String estimateId = "OS" + ids.incrementAndGet();
        Map<String, Object> estimate = new ConcurrentHashMap<>();
        List<Map<String, Object>> categoryList = new ArrayList<>();
        Map<String, Object> categoryMap = new LinkedHashMap<>();
        List<String> catIds = new ArrayList<>();
        for (String[] category : categories) {
            catIds.add(category[0]);
            categoryList.add(Map.of("id", category[0], "display_name", category[1], "ride_now_enable", true,
                    "ride_later_enabled", true, "book_button_text", "Review " + category[1]));
            Map<String, Object> fares = new LinkedHashMap<>();
            for (String[] tripType : tripTypes) {
                long fare = Math.round(km * Integer.parseInt(category[2]) * ("two_way".equals(tripType[0]) ? 2 : 1));
                estimate.put(category[0] + "/" + tripType[0], "\u20b9" + fare);
                fares.put(tripType[0], Map.of("pricing", Map.of("fare", Map.of("default",
                        Map.of("fare_text", "\u20b9" + fare, "value", String.valueOf(fare))))));
            }
            categoryMap.put(category[0], Map.of("fare_estimates", fares, "category_text", category[1], "enabled", true));
        }
        outstationEstimates.put(estimateId, estimate);
        List<Map<String, Object>> types = new ArrayList<>();
        for (String[] tripType : tripTypes) {
            types.add(Map.of("type", tripType[0], "available", true, "header_text", tripType[1], "header_sub_text", tripType[2]));
        }
        Map<String, Object> pickupTimings = new LinkedHashMap<>();
        pickupTimings.put("interval", 30);
        pickupTimings.put("timings", days(first, 7));
        Map<String, Object> answer = success();
        answer.put("pickup_city", "Stand-in City");
        answer.put("drop_city", Math.round(km) + " km away");
        answer.put("pickup_time", first);
        answer.put("min_trip_time", 240);
        answer.put("outstation_estimate_id", estimateId);
        answer.put("default_category", categories[0][0]);
        answer.put("cat_group", List.of(Map.of("id", "outstation", "text", "Outstation", "cat_ids", catIds)));
        answer.put("categories", categoryList);
        answer.put("category_map", categoryMap);
        answer.put("trip_types", types);
        answer.put("pickup_timings", pickupTimings);
        answer.put("ride_later_enabled", true);
        // the allocation screen's title for a booking from these categories
        answer.put("alloc_title_text", "Scheduling your " + Math.round(km) + " km trip");
        return answer;
    }

    private static double[] point(com.google.gson.JsonElement element) {
        if (element == null || !element.isJsonObject()) return null;
        com.google.gson.JsonObject object = element.getAsJsonObject();
        return object.has("lat") && object.has("lng")
                ? new double[]{object.get("lat").getAsDouble(), object.get("lng").getAsDouble()} : null;
    }

    private static Map<String, Object> addOn(String title, String note, Map<String, Object> onlyPackage) {
        Map<String, Object> addOn = new LinkedHashMap<>();
        addOn.put("title", title);
        addOn.put("profile_section_title", title);
        addOn.put("note", note);
        addOn.put("packages", List.of(onlyPackage));
        return addOn;
    }

    private static Map<String, Object> addOnPackage(long id, Map<String, Boolean> chosen) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("package_id", id);
        item.put("display_text", ADD_ON_PACKAGES.get(String.valueOf(id))[0]);
        item.put("benefits_text", ADD_ON_PACKAGES.get(String.valueOf(id))[1]);
        item.put("toggle_selected", chosen.getOrDefault(String.valueOf(id), false));
        return item;
    }

    /** An add-on's page, which the add_on and donation links post to: the package it was opened for and the choice
     * the link carries. */
    private static Object addOnPage(Request request) {
        JsonObject feature = new JsonObject();
        try {
            feature = JsonParser.parseString(String.valueOf(request.param("feature_params"))).getAsJsonObject();
        } catch (RuntimeException e) {
            // no feature values: no package
        }
        String[] item = ADD_ON_PACKAGES.get(feature.has("package_id") ? feature.get("package_id").getAsString() : "");
        if (item == null) return "<html><body><p>This add-on is not offered.</p></body></html>";
        boolean optedIn = feature.has("consent_status") && "opt_in".equals(feature.get("consent_status").getAsString());
        return "<html><head><title>" + item[0] + "</title></head><body><h1>" + item[0] + "</h1><p>" + item[1]
                + "</p><p>" + (optedIn ? "You have opted in." : "You have not opted in.") + "</p></body></html>";
    }

    /** The rental cabs (id, name, base rate) and packages (hours, kilometres). */
    private static final String[][] RENTAL_CABS = {{"mini", "Mini", "120"}, {"prime", "Prime Sedan", "160"}};
    private static final int[][] RENTAL_PACKAGES = {{1, 10}, {2, 20}, {4, 40}, {8, 80}};

    /** The rate card of a package's cab: its hours by a hundred, plus the cab's place from 1 (2 hr Prime Sedan: 202). */
    private static int rateCardId(int hours, int cab) {
        return hours * 100 + cab + 1;
    }

    /** The fare of a package's cab, in rupees. */
    private static long rentalFare(int hours, int cab) {
        return Integer.parseInt(RENTAL_CABS[cab][2]) * hours * 2L;
    }

    /** The package a rental booking of the cab carries by its rate card id: the package's text and fare, or null when
     * the id names no package of that cab. */
    static Object[] rentalPackage(String rateCardId, String categoryId) {
        for (int[] hoursAndKm : RENTAL_PACKAGES) {
            for (int cab = 0; cab < RENTAL_CABS.length; cab++) {
                if (RENTAL_CABS[cab][0].equals(categoryId) && String.valueOf(rateCardId(hoursAndKm[0], cab)).equals(rateCardId)) {
                    return new Object[]{hoursAndKm[0] + " hr " + hoursAndKm[1] + " km", rentalFare(hoursAndKm[0], cab)};
                }
            }
        }
        return null;
    }

    /** The rental packages (hours and kilometres) and the categories that serve them, with each package's fare text and
     * each cab's rate card id, by which a booking carries the package; a coupon code applied (or null) is named in the
     * price of each cab it holds for, with what it takes off the package's fare. */
    private static Map<String, Object> rentals(String couponCode) {
        String[][] categories = RENTAL_CABS;
        int[][] packages = RENTAL_PACKAGES;
        List<Map<String, Object>> categoryList = new ArrayList<>();
        Map<String, Object> categoryMetadata = new LinkedHashMap<>();
        List<String> ids = new ArrayList<>();
        for (String[] category : categories) {
            ids.add(category[0]);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", category[0]);
            data.put("display_name", category[1]);
            data.put("ride_now_enable", true);
            data.put("ride_later_enabled", true);
            data.put("book_button_text", "Book " + category[1]);
            categoryList.add(data);
            categoryMetadata.put(category[0], Map.of("id", category[0], "display_name", category[1]));
        }
        List<Map<String, Object>> packageList = new ArrayList<>();
        for (int[] hoursAndKm : packages) {
            Map<String, Object> fares = new LinkedHashMap<>();
            for (int cab = 0; cab < categories.length; cab++) {
                Map<String, Object> fare = new LinkedHashMap<>(Map.of("category_text", categories[cab][1],
                        "rate_card_id", rateCardId(hoursAndKm[0], cab),
                        "car_models", "\u20b9" + rentalFare(hoursAndKm[0], cab) + " for " + hoursAndKm[0] + " hr"));
                String[] coupon = Ride.coupon(couponCode);
                if (Ride.holds(coupon, categories[cab][0])) {
                    long off = Ride.discount(coupon, rentalFare(hoursAndKm[0], cab));
                    fare.put("pricing", Map.of("coupon", Map.of("code", coupon[0], "offer_coupon_text",
                            "\u20b9" + off + " off with " + coupon[0], "applicable_categories", List.of(coupon[3].split(",")))));
                }
                fares.put(categories[cab][0], fare);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("package_id", hoursAndKm[0] + "hr");
            item.put("package_text", hoursAndKm[0] + " hr " + hoursAndKm[1] + " km");
            item.put("package_hr", hoursAndKm[0] + " hr");
            item.put("package_km", hoursAndKm[1] + " km");
            item.put("category_metadata", fares);
            // The package's fare details ("View details"): what is charged beyond it, by category.
            List<Map<String, Object>> rates = new ArrayList<>();
            for (String[] category : categories) {
                int base = Integer.parseInt(category[2]);
                rates.add(Map.of("car_names", category[1], "distance_rate", "\u20b9" + base / 10 + "/km",
                        "time_rate", "\u20b9" + base / 40 + "/min"));
            }
            item.put("package_info_card", Map.of("header", hoursAndKm[0] + " hr " + hoursAndKm[1] + " km package",
                    "package_notes", List.of("Beyond " + hoursAndKm[1] + " km, each km is charged",
                            "Beyond " + hoursAndKm[0] + " hr, each minute is charged"),
                    "rate_card_info", Map.of("title", "Extra charges", "category_wise_rate_card", rates)));
            packageList.add(item);
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", "rental");
        group.put("text", "Rental");
        group.put("cat_ids", ids);
        Map<String, Object> answer = success();
        answer.put("cat_group", List.of(group));
        answer.put("categories", categoryList);
        answer.put("category_metadata", categoryMetadata);
        answer.put("package_metadata", packageList);
        answer.put("intro_note", "Keep a car and driver for as long as you need");
        answer.put("alloc_title_text", "Finding a rental cab near you");
        answer.put("ride_later_enabled", true);
        return answer;
    }

    /** The bike parcel's booking page: the sender's and receiver's details asked for at pickup and drop, what the
     * parcel may hold, the size it must fit, and the delivery choices. */
    private static Map<String, Object> parcelFeatures() {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("popup_blockers", Map.of("pickup_address", true, "drop_address", true));
        page.put("category_metadata", Map.of("title", "What are you sending?", "items", List.of(
                Map.of("name", "Documents", "checked", true), Map.of("name", "Keys", "checked", false),
                Map.of("name", "Something else", "open_text_enabled", true, "checked", false))));
        page.put("specifications", Map.of("bullet_points", List.of("Fits in a 40 x 40 cm bag", "Weighs under 10 kg")));
        page.put("checkbox_text", Map.of("text", "Hand over without a code", "checked", false));
        page.put("delivery_instructions", Map.of("text", "Delivery instructions", "placeholder_text", "Ring the bell twice"));
        return page;
    }

    /** The safety page, for the signed-in user and the city the app gives. */
    private static Object safetyPage(Accounts.User user, String city) {
        return "<html><head><title>Your safety</title></head><body><h1>Your safety</h1><p>Hello "
                + (user == null ? "there" : user.name) + ", on a ride" + (city == null || city.isEmpty() ? "" : " in " + city)
                + " the Safety button lets you share your ride, tell your trusted contacts or raise an alert.</p></body></html>";
    }

    private static Map<String, Object> guardianBottomSheet() {
        Map<String, Object> midwayDrop = new LinkedHashMap<>();
        midwayDrop.put("header", "Did your ride end before your drop?");
        midwayDrop.put("text", "Your ride ended away from the drop you chose.");
        midwayDrop.put("cta_text", "Know more");
        Map<String, Object> sheet = new LinkedHashMap<>();
        sheet.put("texts", Map.of("CITYTAXI_MIDWAY_DROP", midwayDrop));
        sheet.put("ctas", List.of("I need help", "I am safe"));
        sheet.put("dismiss_text", "Dismiss");
        sheet.put("midway_drop_message", "Our safety team will call you shortly");
        return sheet;
    }

    private static Map<String, Object> guardianSheet() {
        Map<String, Object> sheet = new LinkedHashMap<>();
        sheet.put("header_text", "Guardian watches over your ride");
        sheet.put("items", List.of(
                Map.of("text", "Long stops and route changes are noticed", "image", ""),
                Map.of("text", "A ride that ends before its drop is checked with you", "image", "")));
        return sheet;
    }

    /** Day by day from the given time (ms) to the end of each day, keyed by the day as the picker shows it. */
    private static Map<String, Object> days(long from, int count) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(from);
        Map<String, Object> timings = new LinkedHashMap<>();
        java.text.SimpleDateFormat label = new java.text.SimpleDateFormat("EEE, d MMM", Locale.ENGLISH);
        for (int i = 0; i < count; i++) {
            long start = day.getTimeInMillis();
            java.util.Calendar end = (java.util.Calendar) day.clone();
            end.set(java.util.Calendar.HOUR_OF_DAY, 23);
            end.set(java.util.Calendar.MINUTE, 30);
            end.set(java.util.Calendar.SECOND, 0);
            end.set(java.util.Calendar.MILLISECOND, 0);
            Map<String, Object> timing = new LinkedHashMap<>();
            timing.put("start_time", start);
            timing.put("end_time", end.getTimeInMillis());
            timings.put(label.format(day.getTime()), timing);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            day.set(java.util.Calendar.HOUR_OF_DAY, 0);
            day.set(java.util.Calendar.MINUTE, 0);
            day.set(java.util.Calendar.SECOND, 0);
            day.set(java.util.Calendar.MILLISECOND, 0);
        }
        return timings;
    }

    /** One part of a day of drop slots (times in seconds), as the legacy outstation calendar reads them. */
    private static Map<String, Object> period(int step, long start, long end) {
        Map<String, Object> timing = new LinkedHashMap<>();
        timing.put("start_time", start);
        timing.put("end_time", end);
        Map<String, Object> period = new LinkedHashMap<>();
        period.put("next_slot_diff", step);
        period.put("timing", List.of(timing));
        return period;
    }

    private static String decoded(String value) {
        return value == null ? null : java.net.URLDecoder.decode(value, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        return answer;
    }

    private static Map<String, Object> failure(String text, String subText) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "FAILURE");
        answer.put("reason", text);
        answer.put("text", text);
        answer.put("header", text);
        answer.put("sub_text", subText);
        return answer;
    }
}
