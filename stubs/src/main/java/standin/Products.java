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
    private final AtomicLong ids = new AtomicLong(7000);

    Products(Backend backend) {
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
