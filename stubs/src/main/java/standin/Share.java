/*
 * Stand-in backend (see Backend): the calls of the older share and pool screens: share passes (the packages on sale in a
 * city, coupons, buying one, a code that registers one, the rider's passes and past passes), the share groups a rider
 * joins, share bookings and rides, and car pool (joining, friends, the rider's car, pool rides).
 */
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

final class Share {

    /** The pass kinds, a tab each: the longest ride a pass covers (km) and the fare a ride it stands for. */
    private static final int[][] VARIANTS = {{8, 45}, {15, 70}};
    /** The packages of each kind: rides in a pass, the percent off their fares. */
    private static final int[][] PACKAGES = {{10, 20}, {20, 30}};
    private static final int VALID_DAYS = 28;
    /** Coupon codes: code, percent off the pass, whether it is a referral code. */
    private static final String[][] COUPONS = {{"SHAREPASS15", "15", "false"}, {"FRIEND25", "25", "true"}};
    /** Codes a company or college hands out that register a pass paid by it: code, package id. */
    private static final String[][] PASS_CODES = {{"CAMPUS10", "p8_10"}};
    /** The share groups: type, then its categories (name, label). OPEN needs no official e-mail. */
    private static final String[][][] GROUPS = {
            {{"OPEN"}, {"open", "Anyone nearby"}},
            {{"COMPANY"}, {"company", "Your company"}},
            {{"COLLEGE"}, {"college", "Your college"}},
    };
    /** The companies whose staff have a share group, by e-mail domain. */
    private static final String[] COMPANY_DOMAINS = {"example.com", "corp.example"};
    private static final int HISTORY_PAGE = 10;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d MMM yyyy");

    /** A pass a rider holds: its package, where it was bought, the price paid and its days. */
    private static final class Pass {
        final String id;
        final String packageId;
        final String city;
        final long paid;
        final LocalDate from;
        LocalDate till;
        int ridesLeft;
        boolean autoRenew;

        Pass(String id, String packageId, String city, long paid, LocalDate from) {
            this.id = id;
            this.packageId = packageId;
            this.city = city;
            this.paid = paid;
            this.from = from;
            this.till = from.plusDays(VALID_DAYS);
            this.ridesLeft = rides(packageId);
        }
    }

    /** A rider's share group: its type and category, and, for an official e-mail, whether its link was opened. */
    private static final class Membership {
        String groupType;
        String category;
        String email;
        boolean verified;
    }

    /** A rider in car pool: the group joined, the friends invited (mobile to name) and the car registered. */
    private static final class Pooler {
        String groupType;
        final Map<String, String> friends = Collections.synchronizedMap(new LinkedHashMap<>());
        String car;
    }

    private final Backend backend;
    private final Map<String, List<Pass>> passes = new ConcurrentHashMap<>();
    private final Set<String> cities = Collections.synchronizedSet(new TreeSet<>());
    /** The city each rider last looked at passes for: a pass bought is for that city. */
    private final Map<String, String> lastCity = new ConcurrentHashMap<>();
    private final Map<String, Membership> members = new ConcurrentHashMap<>();
    private final Map<String, String> domainRequests = new ConcurrentHashMap<>();
    private final Map<String, Pooler> poolers = new ConcurrentHashMap<>();
    private int passIds;

    Share(Backend backend) {
        this.backend = backend;
        backend.on("v3/share_pass/packages", request -> packages(request, null));
        backend.on("v3/share_pass/coupon/apply", this::applyCoupon);
        backend.on("v3/share_pass/purchase", this::purchase);
        backend.on("v3/share_pass/register", this::registerCode);
        backend.on("v3/share_pass/passes", this::passes);
        backend.on("v3/share_pass/landing", this::landing);
        backend.on("v3/share_pass/history", this::history);
        backend.on("v3/share/group/types", request -> groupTypes());
        backend.on("v3/share/group/join", this::join);
        backend.on("v3/share/group/register", this::registerEmail);
        backend.on("v3/share/group/domain", this::domain);
        backend.on("v3/share/group/resend_email", this::resendEmail);
        for (String path : new String[]{"v3/share/booking/active", "v3/share/booking/precancel", "v3/share/booking/cancel",
                "v3/share/ride/summary", "v3/share/ride/rate", "v3/share/feedback", "v3/share/invoice/mail",
                "v3/pool/ride/track", "v3/pool/ride/stop", "v3/pool/ride/cancel", "v3/pool/ride/rate"}) {
            backend.on(path, this::noSuchRide);
        }
        backend.on("v3/pool/group/register", this::poolJoin);
        backend.on("v3/pool/group/details", this::poolFriends);
        backend.on("v3/pool/group/invite", this::poolInvite);
        backend.on("v3/pool/group/remove", this::poolRemove);
        backend.on("v3/pool/vehicle/register", this::registerCar);
        backend.on("v3/share/ride/track", this::trackRide);
    }

    /** The share ride tracking: no share ride is booked here, so the ride asked for is not found and the screen leaves. */
    private Object trackRide(Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "FAILURE");
        if (backend.accounts.user(request) == null) {
            answer.put("text", "Sign in again to see your ride.");
        } else {
            String bookingId = request.param("booking_id");
            answer.put("text", bookingId == null || bookingId.isEmpty() ? "No ride was named."
                    : "There is no share ride " + bookingId + ".");
        }
        return answer;
    }

    private static Object signedOut() {
        return Backend.refuse(400, Map.of("header", "Sign in again", "text", "Your session has ended."));
    }

    private static int rides(String packageId) {
        return Integer.parseInt(packageId.substring(packageId.indexOf('_') + 1));
    }

    /** The price of a package before any coupon, or -1 for no such package. */
    private static long price(String packageId) {
        if (packageId == null) return -1;
        for (int[] variant : VARIANTS) {
            for (int[] pack : PACKAGES) {
                if (packageId.equals("p" + variant[0] + "_" + pack[0])) {
                    return Math.round(variant[1] * pack[0] * (100 - pack[1]) / 100.0);
                }
            }
        }
        return -1;
    }

    private static long afterCoupon(long price, String coupon) {
        for (String[] known : COUPONS) {
            if (known[0].equalsIgnoreCase(coupon)) return Math.round(price * (100 - Integer.parseInt(known[1])) / 100.0);
        }
        return price;
    }

    private static String[] coupon(String code) {
        for (String[] known : COUPONS) {
            if (known[0].equalsIgnoreCase(code)) return known;
        }
        return null;
    }

    private List<Pass> passesOf(Accounts.User user) {
        return passes.computeIfAbsent(user.id, id -> Collections.synchronizedList(new ArrayList<>()));
    }

    private Pass activePass(Accounts.User user) {
        LocalDate today = LocalDate.now();
        synchronized (passesOf(user)) {
            for (Pass pass : passesOf(user)) {
                if (!pass.till.isBefore(today) && pass.ridesLeft > 0) return pass;
            }
        }
        return null;
    }

    /** The packages on sale in the city asked about (every city the app names sells them), with a coupon applied. */
    private Object packages(Request request, String coupon) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        String city = request.param("city") == null || request.param("city").isEmpty() ? "Your city" : request.param("city");
        cities.add(city);
        lastCity.put(user.id, city);
        List<String> variants = new ArrayList<>();
        List<List<Map<String, Object>>> tabs = new ArrayList<>();
        for (int[] variant : VARIANTS) {
            variants.add("Up to " + variant[0] + " km");
            List<Map<String, Object>> tab = new ArrayList<>();
            for (int[] pack : PACKAGES) {
                String id = "p" + variant[0] + "_" + pack[0];
                long full = (long) variant[1] * pack[0];
                long price = afterCoupon(price(id), coupon);
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("package_id", id);
                entry.put("header", pack[0] + " rides");
                entry.put("sub_header", "Share rides up to " + variant[0] + " km, for " + VALID_DAYS + " days");
                entry.put("text", "₹" + Math.round(price / (double) pack[0]) + " a ride");
                entry.put("amount", String.valueOf(full));
                entry.put("discounted_amount", String.valueOf(price));
                entry.put("discount_text", Math.round(100 - price * 100.0 / full) + "% off");
                entry.put("rules", List.of("Valid for " + VALID_DAYS + " days from the day you buy it",
                        "One seat a ride, up to " + variant[0] + " km", "Bought in " + city + ", used in " + city));
                entry.put("is_voucher_applicable", true);
                entry.put("coupon_applicable_text", coupon == null ? null : coupon.toUpperCase() + " applied");
                tab.add(entry);
            }
            tabs.add(tab);
        }
        Pass active = activePass(user);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("share_pass_package", tabs);
        answer.put("km_variants", variants);
        answer.put("cities", new ArrayList<>(cities));
        answer.put("city", city);
        answer.put("cta_text", "Buy this pass");
        answer.put("is_purchase_disabled", active != null);
        answer.put("purchase_disabled_reason", active == null ? null
                : "Your pass is valid till " + active.till.format(DAY) + ". Buy the next one once it ends.");
        return answer;
    }

    private Object applyCoupon(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        String[] known = coupon(request.param("coupon_code"));
        if (known == null) return Backend.refuse(400, Map.of("header", "Code not valid", "text", "Check the code and try again."));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("is_referral_code", Boolean.parseBoolean(known[2]));
        answer.put("package_list", packages(request, known[0]));
        return answer;
    }

    private Map<String, Object> passModel(Pass pass) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", pass.id);
        model.put("city", pass.city);
        model.put("header", rides(pass.packageId) + " ride share pass");
        model.put("sub_header", "Rides up to " + pass.packageId.substring(1, pass.packageId.indexOf('_')) + " km in " + pass.city);
        model.put("tnc_list", List.of("One seat a ride", "Not valid on rides outside " + pass.city));
        model.put("rides_left_details", pass.ridesLeft + " of " + rides(pass.packageId) + " rides left");
        model.put("amount", String.valueOf(pass.paid));
        model.put("valid_till", "Valid till " + pass.till.format(DAY));
        model.put("rides_left", String.valueOf(pass.ridesLeft));
        model.put("can_toggle_autorenew", true);
        model.put("discounted_amount", String.valueOf(pass.paid));
        model.put("autorenew_enabled", pass.autoRenew);
        model.put("enabled", !pass.till.isBefore(LocalDate.now()) && pass.ridesLeft > 0);
        model.put("status", pass.till.isBefore(LocalDate.now()) || pass.ridesLeft == 0 ? "EXPIRED" : "ACTIVE");
        model.put("validity", VALID_DAYS + " days");
        return model;
    }

    private Map<String, Object> bought(Pass pass, String header) {
        Map<String, Object> notify = new LinkedHashMap<>();
        notify.put("header", header);
        notify.put("sub_header", rides(pass.packageId) + " share rides, till " + pass.till.format(DAY));
        notify.put("text", "Book a share ride in " + pass.city + " and the pass pays for it.");
        notify.put("pass_details", passModel(pass));
        notify.put("autorenew_text", pass.autoRenew ? "Your pass renews itself when it ends." : null);
        return notify;
    }

    /** Paid for with the rider's payment method on file (the price after the coupon applied); one pass at a time. */
    private Object purchase(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        String packageId = request.param("package_id");
        long price = price(packageId);
        if (price < 0) return Backend.refuse(400, Map.of("header", "Pass not found", "text", "This pass is no longer offered."));
        Pass active = activePass(user);
        if (active != null) {
            return Backend.refuse(400, Map.of("header", "You have a pass", "text",
                    "Your pass is valid till " + active.till.format(DAY) + "."));
        }
        String code = request.param("coupon_code");
        if (code != null && coupon(code) == null) {
            return Backend.refuse(400, Map.of("header", "Code not valid", "text", "Check the code and try again."));
        }
        Pass pass = new Pass(newId(), packageId, lastCity.getOrDefault(user.id, "Your city"), afterCoupon(price, code),
                LocalDate.now());
        pass.autoRenew = Boolean.parseBoolean(request.param("auto_renew"));
        passesOf(user).add(pass);
        Backend.log("share pass " + packageId + " bought by " + user.mobile + " for " + pass.paid);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("payment_breakup", List.of());
        answer.put("debit_required", false);
        answer.put("om_flow", false);
        answer.put("notify_pass_purchase", bought(pass, "Your share pass is ready"));
        return answer;
    }

    private synchronized String newId() {
        return "SP" + (++passIds);
    }

    private Object registerCode(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        String code = request.param("code");
        for (String[] known : PASS_CODES) {
            if (!known[0].equalsIgnoreCase(code)) continue;
            if (activePass(user) != null) {
                return Backend.refuse(400, Map.of("header", "You have a pass", "text", "Use this code once your pass ends."));
            }
            Pass pass = new Pass(newId(), known[1], lastCity.getOrDefault(user.id, "Your city"), 0, LocalDate.now());
            passesOf(user).add(pass);
            return bought(pass, "Your pass is registered");
        }
        return Backend.refuse(400, Map.of("header", "Code not valid", "text", "Check the code and try again."));
    }

    private List<Map<String, Object>> current(Accounts.User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        Pass active = activePass(user);
        if (active != null) list.add(passModel(active));
        return list;
    }

    private List<Pass> past(Accounts.User user) {
        List<Pass> list = new ArrayList<>();
        Pass active = activePass(user);
        synchronized (passesOf(user)) {
            for (Pass pass : passesOf(user)) {
                if (pass != active) list.add(0, pass);
            }
        }
        return list;
    }

    private Object passes(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("pass_details", current(user));
        answer.put("is_first_time_user", passesOf(user).isEmpty());
        answer.put("no_pass_header", "No share pass yet");
        answer.put("no_pass_text", "A pass makes each share ride cheaper.");
        answer.put("cta_text", "Buy a pass");
        return answer;
    }

    private Object landing(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        boolean holds = activePass(user) != null;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("pass_details", current(user));
        answer.put("header", holds ? "Your share pass" : "Share pass");
        answer.put("sub_header", holds ? "Book a share ride and the pass pays for it" : "Pay less for every share ride");
        List<Map<String, String>> menu = new ArrayList<>();
        if (!holds) menu.add(Map.of("text", "Buy a pass", "action", "buy"));
        menu.add(Map.of("text", "Have a pass code?", "action", "register"));
        answer.put("menu_items", menu);
        answer.put("show_history", !past(user).isEmpty());
        List<Map<String, String>> benefits = new ArrayList<>();
        for (int[] pack : PACKAGES) {
            benefits.add(Map.of("title", pack[1] + "% off", "para", "on " + pack[0] + " rides in " + VALID_DAYS + " days"));
        }
        answer.put("intro_block", Map.of("header", "Why a share pass", "description",
                "Buy rides ahead and pay less for each.", "benefits", benefits));
        return answer;
    }

    private Object history(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        int page = Math.max(1, (int) request.number("page", 1));
        List<Pass> past = past(user);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (page - 1) * HISTORY_PAGE; i < Math.min(past.size(), page * HISTORY_PAGE); i++) {
            Pass pass = past.get(i);
            Map<String, Object> entry = passModel(pass);
            int used = rides(pass.packageId) - pass.ridesLeft;
            entry.put("expired_on", (pass.ridesLeft == 0 ? "Used up" : "Ended on " + pass.till.format(DAY)));
            entry.put("amount_saved", "₹" + Math.max(0, used * rideFare(pass.packageId) - pass.paid));
            entry.put("expired_header", List.of(List.of("Bought on", pass.from.format(DAY)), List.of("Paid", "₹" + pass.paid)));
            entry.put("expired_details", List.of(List.of("Rides taken", String.valueOf(used)),
                    List.of("Rides left", String.valueOf(pass.ridesLeft))));
            list.add(entry);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("pass_history", list);
        answer.put("should_query_for_passes", past.size() > page * HISTORY_PAGE);
        answer.put("no_pass_text", "Passes that have ended show here.");
        return answer;
    }

    private static long rideFare(String packageId) {
        int km = Integer.parseInt(packageId.substring(1, packageId.indexOf('_')));
        for (int[] variant : VARIANTS) {
            if (variant[0] == km) return variant[1];
        }
        return 0;
    }

    private static Object groupTypes() {
        List<Map<String, Object>> types = new ArrayList<>();
        for (String[][] group : GROUPS) {
            List<Map<String, String>> categories = new ArrayList<>();
            for (int i = 1; i < group.length; i++) {
                categories.add(Map.of("category", group[i][0], "category_label", group[i][1], "image", ""));
            }
            types.add(Map.of("group_type", group[0][0], "categories", categories));
        }
        return Map.of("status", "SUCCESS", "group_types", types);
    }

    private static boolean knownGroup(String groupType) {
        for (String[][] group : GROUPS) {
            if (group[0][0].equalsIgnoreCase(groupType)) return true;
        }
        return false;
    }

    private static Map<String, Object> added(String status, String id, int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("id", id);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("preferred_drops", List.of());
        return answer;
    }

    /** Joins a group that takes anyone (OPEN); the others need the official e-mail. Joining twice says so (1001). */
    private Object join(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        String groupType = request.param("group_type");
        if (!"OPEN".equalsIgnoreCase(groupType)) {
            return added("FAILURE", null, 1000, knownGroup(groupType) ? "Join this group with your official e-mail."
                    : "This group is not open.");
        }
        Membership member = members.get(user.id);
        if (member != null && member.groupType.equalsIgnoreCase(groupType)) {
            return added("FAILURE", user.id, 1001, "You are already in this group.");
        }
        member = new Membership();
        member.groupType = "OPEN";
        member.category = request.param("category");
        member.verified = true;
        members.put(user.id, member);
        return added("SUCCESS", user.id, 0, "You are in. Book a share ride.");
    }

    /** Colleges have a share group each; companies those listed. */
    private static boolean knownDomain(String domain) {
        return domain.endsWith(".edu") || domain.endsWith(".ac.in") || List.of(COMPANY_DOMAINS).contains(domain);
    }

    private Object registerEmail(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        String email = request.param("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return added("FAILURE", null, 1001, "Enter your official e-mail.");
        }
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase();
        if (domain.matches("(gmail|yahoo|outlook|hotmail)\\..*")) {
            return added("FAILURE", null, 1001, "Use your work or college e-mail, not a personal one.");
        }
        if (!knownDomain(domain)) {
            return added("FAILURE", null, 1002, "We don't have a group for " + domain + " yet.");
        }
        Membership member = new Membership();
        member.groupType = request.param("group_type");
        member.category = request.param("category");
        member.email = email;
        members.put(user.id, member);
        Backend.log("share group link mailed to " + email);
        return added("SUCCESS", user.id, 0, "We've mailed a link to " + email + ". Open it to join.");
    }

    private Object domain(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        String email = request.param("email");
        if (email == null || !email.contains("@")) return added("FAILURE", null, 1001, "Enter your official e-mail.");
        domainRequests.putIfAbsent(email.substring(email.indexOf('@') + 1).toLowerCase(),
                "asked:" + request.param("location"));
        return added("SUCCESS", null, 1003, "We'll let you know when your company's group opens.");
    }

    private Object resendEmail(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        Membership member = members.get(user.id);
        if (member == null || member.email == null || member.verified) return Map.of("status", "FAILURE");
        Backend.log("share group link mailed again to " + member.email);
        return Map.of("status", "SUCCESS");
    }

    /** Share and pool bookings are made by no call the stand-in answers, so a booking asked about is never found. */
    private Object noSuchRide(Request request) {
        if (backend.accounts.user(request) == null) return signedOut();
        String id = request.param("booking_id") != null ? request.param("booking_id") : request.param("srn");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "FAILURE");
        answer.put("header", "Ride not found");
        answer.put("message", id == null ? "You have no share ride going." : "We couldn't find the ride " + id + ".");
        return answer;
    }

    private Object poolJoin(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        Pooler pooler = poolers.get(user.id);
        if (pooler != null) return Map.of("status", "FAILURE", "id", user.id, "code", 1001);
        if (!"OPEN".equalsIgnoreCase(request.param("group_type"))) return Map.of("status", "FAILURE", "code", 1000);
        pooler = new Pooler();
        pooler.groupType = "OPEN";
        poolers.put(user.id, pooler);
        return Map.of("status", "SUCCESS", "id", user.id, "code", 0);
    }

    private static Map<String, String> poolAnswer(String status, String header, String message) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("header", header);
        answer.put("message", message);
        return answer;
    }

    private Object poolFriends(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        Pooler pooler = poolers.get(user.id);
        List<Map<String, String>> list = new ArrayList<>();
        if (pooler != null) {
            synchronized (pooler.friends) {
                pooler.friends.forEach((mobile, name) -> list.add(Map.of("first_name", name, "mobile", mobile,
                        "external_id", "F" + mobile)));
            }
        }
        return Map.of("status", pooler == null ? "FAILURE" : "SUCCESS", "group_details", list);
    }

    private Object poolInvite(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        Pooler pooler = poolers.get(user.id);
        if (pooler == null) return poolAnswer("FAILURE", "Join pool first", "Join car pool to invite friends.");
        String mobile = request.param("mobile") == null ? "" : request.param("mobile").replaceAll("[^0-9]", "");
        if (mobile.length() > 10) mobile = mobile.substring(mobile.length() - 10);
        if (mobile.length() != 10) return poolAnswer("FAILURE", "Check the number", "Enter a 10-digit mobile number.");
        if (mobile.equals(user.mobile)) return poolAnswer("FAILURE", "That's you", "Invite a friend's number.");
        String name = request.param("name") == null || request.param("name").isEmpty() ? mobile : request.param("name");
        if (pooler.friends.putIfAbsent(mobile, name) != null) {
            return poolAnswer("FAILURE", "Already invited", name + " is in your pool already.");
        }
        return poolAnswer("SUCCESS", "Invite sent", name + " can now pool rides with you.");
    }

    private Object poolRemove(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        Pooler pooler = poolers.get(user.id);
        String id = request.param("external_id");
        String mobile = id != null && id.startsWith("F") ? id.substring(1) : null;
        String name = pooler == null || mobile == null ? null : pooler.friends.remove(mobile);
        return name == null ? poolAnswer("FAILURE", "Not in your pool", "This friend is not in your pool.")
                : poolAnswer("SUCCESS", "Removed", name + " is no longer in your pool.");
    }

    private Object registerCar(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return signedOut();
        String number = request.param("registration_number") == null ? ""
                : request.param("registration_number").replaceAll("\\s", "").toUpperCase();
        if (!number.matches("[A-Z]{2}[0-9]{1,2}[A-Z]{0,3}[0-9]{4}")) {
            return Map.of("status", "FAILURE", "message", Map.of("header", "Check the number",
                    "body", "Enter the number as it reads on the plate, like KA01AB1234."));
        }
        if (request.param("make") == null || request.param("model") == null) {
            return Map.of("status", "FAILURE", "message", Map.of("header", "Pick your car", "body", "Choose the make and model."));
        }
        Pooler pooler = poolers.computeIfAbsent(user.id, id -> new Pooler());
        pooler.car = request.param("make") + " " + request.param("model") + " " + number;
        return Map.of("status", "SUCCESS", "message", Map.of("header", "Car registered",
                "body", "Your " + request.param("make") + " " + request.param("model") + " (" + number + ") can take pool riders."));
    }
}
