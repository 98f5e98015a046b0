/* Stand-in backend (see Backend): the calls of the ride passes: the landing page, the packages of a pass type, one package, coupons, buying and the pass history with its auto-renew switch. */
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Passes {

    /** The cities passes are sold in; a city not among them is shown the first. */
    private static final List<String> CITIES = List.of("Bengaluru", "Mumbai", "Delhi");
    /** Each pass type: id, title, the categories it covers and the fare of one ride up to 5 km. */
    private static final String[][] TYPES = {{"cab_pass", "Cab pass", "Mini, Prime Sedan", "90"},
            {"auto_pass", "Auto pass", "Auto", "45"}, {"bike_pass", "Bike pass", "Bike", "30"}};
    /** The packages of a type: kilometres a ride, rides and the days they are valid for; 0 km is the free trial. */
    private static final int[][] PACKAGES = {{0, 2, 7}, {5, 10, 15}, {5, 30, 30}, {10, 10, 15}, {10, 30, 30}};
    /** Coupons and the percentage they take off a package's price. */
    private static final Map<String, Integer> COUPONS = Map.of("PASS20", 20);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);

    /** A pass a user bought. */
    private static final class Pass {
        final String id;
        final String packageId;
        final String city;
        final int price;
        final LocalDate validTill;
        int ridesLeft;
        boolean autoRenew;

        Pass(String id, String packageId, String city, int price, LocalDate validTill, int rides) {
            this.id = id;
            this.packageId = packageId;
            this.city = city;
            this.price = price;
            this.validTill = validTill;
            this.ridesLeft = rides;
        }
    }

    private final Backend backend;
    /** Each user's passes (by user id), newest first. */
    private final Map<String, List<Pass>> passes = new ConcurrentHashMap<>();
    private final AtomicInteger passIds = new AtomicInteger(1);

    Passes(Backend backend) {
        this.backend = backend;
        backend.on("v1/ola_pass/active_recommend_passes", this::landing);
        backend.on("v1/ola_pass/pass_packages", this::packages);
        backend.on("v1/ola_pass/get_package_details", request -> {
            Map<String, Object> details = details(request.param("package_id"), city(request), null);
            return details != null ? details : refuse("NO_PACKAGE", "Pass not found", "This pass is no longer sold.");
        });
        backend.on("v1/ola_pass/verify_package_code", this::verifyCode);
        backend.on("v1/ola_pass/initiate_bill", this::bill);
        backend.on("v1/ola_pass/pass_history", this::history);
        backend.on("v1/ola_pass/update_autorenew", this::autoRenew);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put((String) pairs[i], pairs[i + 1]);
        }
        return out;
    }

    private static Backend.Refusal refuse(String reason, String header, String text) {
        return Backend.refuse(400, map("status", "FAILURE", "reason", reason, "header", header, "text", text));
    }

    private static String city(Request request) {
        String city = request.param("city");
        return city != null && CITIES.contains(city) ? city : CITIES.get(0);
    }

    private static String[] type(String id) {
        for (String[] type : TYPES) {
            if (type[0].equals(id)) return type;
        }
        return null;
    }

    private static int price(String[] type, int[] pack) {
        return pack[0] == 0 ? 0 : Integer.parseInt(type[3]) * pack[1] * pack[0] / 5 * 80 / 100;
    }

    private static Map<String, Object> fare(int actual, Integer striked) {
        return map("actual", String.valueOf(actual), "strikethrough", striked == null ? null : String.valueOf(striked));
    }

    /** A package by its id (type-km-rides), as sold in the city; a coupon's percentage off when given. */
    private static Map<String, Object> details(String packageId, String city, Integer percentOff) {
        String[] parts = packageId == null ? new String[0] : packageId.split("-");
        String[] type = parts.length == 3 ? type(parts[0]) : null;
        if (type == null) return null;
        for (int[] pack : PACKAGES) {
            if (String.valueOf(pack[0]).equals(parts[1]) && String.valueOf(pack[1]).equals(parts[2])) {
                return details(type, pack, city, percentOff);
            }
        }
        return null;
    }

    private static Map<String, Object> details(String[] type, int[] pack, String city, Integer percentOff) {
        boolean trial = pack[0] == 0;
        int full = Integer.parseInt(type[3]) * pack[1] * Math.max(pack[0], 5) / 5;
        int price = price(type, pack);
        int finalPrice = percentOff == null ? price : price * (100 - percentOff) / 100;
        String title = trial ? "Free trial" : "Up to " + pack[0] + " km a ride";
        return map("id", type[0] + "-" + pack[0] + "-" + pack[1], "type", type[0], "pass_title", title,
                "no_rides", String.valueOf(pack[1]), "validity", pack[2] + " days", "city", city, "currency", "₹",
                "notes", "Valid on " + type[2] + " rides in " + city + ".",
                "tnc", List.of("Each ride is covered up to the pass's distance; beyond it the usual fare applies.",
                        "Unused rides lapse when the pass expires."),
                "flat_fares", List.of(map("category", type[2], "fare", String.valueOf(Integer.parseInt(type[3]) * 80 / 100))),
                "is_default", pack[1] == 10 && pack[0] == 5,
                "price_info", map("package_fare", fare(price, full), "purchase_fare", fare(price, full),
                        "final_purchase_fare", fare(finalPrice, finalPrice < full ? full : null),
                        "subscribed_fare", fare(finalPrice, null), "is_trial", trial, "is_free_trial", trial,
                        "trial_text", trial ? pack[1] + " free rides for " + pack[2] + " days" : null,
                        "subtext", "Pass price"),
                "auto_applied_coupon", null);
    }

    private Map<String, Object> item(Pass pass) {
        Map<String, Object> details = details(pass.packageId, pass.city, null);
        boolean expired = pass.validTill.isBefore(LocalDate.now()) || pass.ridesLeft == 0;
        String state = expired ? "expired" : pass.validTill.isBefore(LocalDate.now().plusDays(3)) ? "expiring" : "active";
        String[] type = type((String) details.get("type"));
        return map("type", details.get("type"), "title", details.get("pass_title"), "sub_title", type[1],
                "package", details, "currency", "₹", "state", state, "subscription_id", pass.id,
                "valid_till", DATE.format(pass.validTill), "ride_left", String.valueOf(pass.ridesLeft),
                "ride_left_details", pass.ridesLeft + " of " + details.get("no_rides") + " rides left",
                "categories_list", type[2], "subscribed_fare", fare(pass.price, null), "cancel_enable", !expired,
                "can_renew_on", !expired, "autorenew_package_id", pass.packageId,
                "autorenew_info", map("is_autorenew_on", pass.autoRenew));
    }

    private List<Pass> of(Accounts.User user) {
        return passes.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    private Object landing(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return refuse("INVALID_USER", "Not signed in", "Sign in again to continue.");
        String city = city(request);
        List<Map<String, Object>> types = new ArrayList<>();
        List<Map<String, Object>> recommended = new ArrayList<>();
        for (String[] type : TYPES) {
            types.add(map("type", type[0], "title", type[1], "sub_title", "Covers " + type[2]));
            Map<String, Object> details = details(type, PACKAGES[1], city, null);
            recommended.add(map("type", type[0], "title", type[1], "sub_title", details.get("pass_title"),
                    "package", details, "footer", "Valid for " + details.get("validity"), "cta_text", "Buy now"));
        }
        List<Map<String, Object>> own = new ArrayList<>();
        synchronized (this) {
            for (Pass pass : of(user)) {
                if (pass.city.equals(city)) own.add(item(pass));
            }
        }
        return map("header", "Passes in " + city, "pass_available", true,
                "city_info", map("selected_city", city, "city_list", CITIES),
                "pass_intro", map("title", "Ride more, pay less", "sub_title", "One price for a set of rides",
                        "detail", List.of(map("text", "A flat fare for every ride up to the pass's distance"),
                                map("text", "No surge on pass rides"))),
                "pass_types", map("header", "Make your own pass", "types", types),
                "subscribed_passes", own.isEmpty() ? null : map("header", "Your passes", "items", own),
                "recommended_passes", map("header", "Recommended for you", "flow_type", "B", "items", recommended));
    }

    private Object packages(Request request) {
        String[] type = type(request.param("pass_type"));
        if (type == null) return refuse("NO_PASS_TYPE", "Pass not sold", "This pass is not sold in your city.");
        String city = city(request);
        List<Map<String, Object>> groups = new ArrayList<>();
        for (int km : new int[]{0, 5, 10}) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (int[] pack : PACKAGES) {
                if (pack[0] == km) items.add(details(type, pack, city, null));
            }
            groups.add(map("header", km == 0 ? "Trial" : km + " km", "items", items, "selected_package", items.get(0).get("id")));
        }
        return map("title", "Buy a " + type[1].toLowerCase(Locale.ENGLISH), "packages", groups,
                "default_km_varient", "5 km", "cta_enabled", true);
    }

    private Object verifyCode(Request request) {
        String code = request.param("coupon_code") == null ? "" : request.param("coupon_code").trim().toUpperCase(Locale.ENGLISH);
        Integer off = COUPONS.get(code);
        Map<String, Object> details = details(request.param("package_id"), city(request), off);
        if (off == null || details == null) {
            return refuse("INVALID_COUPON", "Invalid coupon", "The coupon " + code + " is not valid for this pass.");
        }
        details.put("auto_applied_coupon", code);
        return map("package", details);
    }

    /** Buys a package: a free one is the user's at once; a paid one is to be paid first (the bill's breakup). */
    private Object bill(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return refuse("INVALID_USER", "Not signed in", "Sign in again to continue.");
        String code = request.param("coupon_code");
        Map<String, Object> details = details(request.param("package_id"), city(request), code == null ? null : COUPONS.get(code));
        if (details == null) return refuse("NO_PACKAGE", "Pass not found", "This pass is no longer sold.");
        @SuppressWarnings("unchecked")
        Map<String, Object> finalFare = (Map<String, Object>) ((Map<String, Object>) details.get("price_info")).get("final_purchase_fare");
        int amount = Integer.parseInt((String) finalFare.get("actual"));
        if (amount > 0) {
            return map("debit_required", true, "om_flow", false,
                    "payment_breakup", List.of(map("amount", amount, "currency_code", "INR", "text", "Pass price")));
        }
        Pass pass = new Pass("P" + passIds.getAndIncrement(), (String) details.get("id"), (String) details.get("city"), 0,
                LocalDate.now().plusDays(Integer.parseInt(((String) details.get("validity")).split(" ")[0])),
                Integer.parseInt((String) details.get("no_rides")));
        synchronized (this) {
            of(user).add(0, pass);
        }
        return map("debit_required", false, "pass_purchased", map("pass", item(pass), "header", "Your pass is active",
                "sub_header", details.get("pass_title"), "notes", details.get("notes"),
                "text", "Book a ride to use it.", "cta_text", "Book a ride"));
    }

    private Object history(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return refuse("INVALID_USER", "Not signed in", "Sign in again to continue.");
        int page = Math.max(1, (int) request.number("page_no", 1));
        List<Map<String, Object>> items = new ArrayList<>();
        int count;
        synchronized (this) {
            List<Pass> all = of(user);
            count = all.size();
            for (int i = (page - 1) * 10; i < Math.min(count, page * 10); i++) {
                items.add(item(all.get(i)));
            }
        }
        return map("passes", items, "has_next", page * 10 < count);
    }

    private Object autoRenew(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return refuse("INVALID_USER", "Not signed in", "Sign in again to continue.");
        synchronized (this) {
            for (Pass pass : of(user)) {
                if (pass.id.equals(request.param("pass_id"))) {
                    pass.autoRenew = Boolean.parseBoolean(request.param("autorenew_enabled"));
                    return map("status", "SUCCESS");
                }
            }
        }
        return refuse("NO_PASS", "Pass not found", "This pass is not yours.");
    }
}
