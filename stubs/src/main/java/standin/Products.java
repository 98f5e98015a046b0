/* Stand-in backend (see Backend): the calls of ride products and safety: outstation, rentals, parcel, corporate, insurance, add-ons, self-drive, SOS, passes. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Products {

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
    private final AtomicLong ids = new AtomicLong(7000);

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
            }
            return answer;
        });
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

        backend.on("v1/availability/rental", request -> {
            if (backend.accounts.user(request) == null) return failure("Sign in to see rental packages", null);
            com.google.gson.JsonElement pickup = request.json == null ? null : request.json.get("pickup");
            if (pickup == null || !pickup.isJsonObject() || !pickup.getAsJsonObject().has("lat")) {
                return failure("Set a pickup location to see rental packages", null);
            }
            return rentals();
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

    /** The rental packages (hours and kilometres) and the categories that serve them, with each package's fare text. */
    private static Map<String, Object> rentals() {
        String[][] categories = {{"mini", "Mini", "120"}, {"prime", "Prime Sedan", "160"}};
        int[][] packages = {{1, 10}, {2, 20}, {4, 40}, {8, 80}};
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
            categoryList.add(data);
            categoryMetadata.put(category[0], Map.of("id", category[0], "display_name", category[1]));
        }
        List<Map<String, Object>> packageList = new ArrayList<>();
        for (int[] hoursAndKm : packages) {
            Map<String, Object> fares = new LinkedHashMap<>();
            for (String[] category : categories) {
                fares.put(category[0], Map.of("category_text", category[1],
                        "car_models", "\u20b9" + Integer.parseInt(category[2]) * hoursAndKm[0] * 2 + " for " + hoursAndKm[0] + " hr"));
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("package_id", hoursAndKm[0] + "hr");
            item.put("package_text", hoursAndKm[0] + " hr " + hoursAndKm[1] + " km");
            item.put("package_hr", hoursAndKm[0] + " hr");
            item.put("package_km", hoursAndKm[1] + " km");
            item.put("category_metadata", fares);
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
        answer.put("ride_later_enabled", true);
        return answer;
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
