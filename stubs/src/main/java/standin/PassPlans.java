/* Stand-in backend (see Backend): the calls of the pass page: the pass offered to a rider, buying it, stopping its renewal. */
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PassPlans {

    /** The monthly pass: its price, the rides it covers and the discount on each (capped). */
    private static final String PACKAGE_ID = "monthly_30";
    private static final int PRICE = 499;
    private static final int RIDES = 30;
    private static final int DISCOUNT_PERCENT = 10;
    private static final int DISCOUNT_CAP = 50;

    /** A rider's pass: the last day it is valid and whether it renews itself. */
    private static final class Pass {
        LocalDate validTill;
        boolean autoRenew;
    }

    private final Backend backend;
    private final Map<String, Pass> passes = new ConcurrentHashMap<>();

    PassPlans(Backend backend) {
        this.backend = backend;
        backend.on("v1/ola_pass/pass_details", this::details);
        backend.on("v1/ola_pass/purchase", this::purchase);
        backend.on("v1/ola_pass/cancel_subscription", this::cancel);
    }

    private Pass activePass(Accounts.User user) {
        Pass pass = passes.get(user.id);
        return pass != null && !pass.validTill.isBefore(LocalDate.now()) ? pass : null;
    }

    private Object details(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return Backend.refuse(400, Map.of("header", "Sign in again", "text", "Your session has ended."));
        Pass pass = activePass(user);
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(Map.of("title", "Rides", "text", "Up to " + RIDES + " rides a month"));
        rows.add(Map.of("title", "Discount", "text", DISCOUNT_PERCENT + "% off each ride, up to ₹" + DISCOUNT_CAP));
        rows.add(Map.of("title", "Validity", "text", pass == null ? "30 days from the day you buy it"
                : "Valid till " + pass.validTill.format(DateTimeFormatter.ofPattern("d MMM yyyy"))
                + (pass.autoRenew ? ", then renews itself" : "")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("package_id", PACKAGE_ID);
        answer.put("pass_active", pass != null);
        answer.put("pass_meta_data", rows);
        answer.put("savings", Map.of("text", "Save up to <b>₹" + RIDES * DISCOUNT_CAP + "<b> every month"));
        answer.put("ola_money_applicable", true);
        if (pass == null || !pass.autoRenew) {
            answer.put("cta_text", pass == null ? "Buy pass" : "Renew pass");
            answer.put("cta_amount_text", "₹" + PRICE);
        } else {
            answer.put("cta_text", "");
            answer.put("cancel_subscription", Map.of("header_text", "Stop auto-renewal?",
                    "sub_header_text", "Your pass stays valid till " + pass.validTill + " and is not renewed after that.",
                    "negative_cta_text", "Keep it", "positive_cta_text", "Stop renewal"));
        }
        return answer;
    }

    /** Paid from a card or the wallet; cash goes to a driver, so it can't pay for a pass. Renewing extends the pass. */
    private Object purchase(Request request) {
        Accounts.User user = backend.accounts.user(request);
        if (user == null) return Map.of("status", "FAILURE", "header", "Sign in again", "text", "Your session has ended.");
        if (!PACKAGE_ID.equals(request.param("package_id"))) {
            return Map.of("status", "FAILURE", "header", "Pass not found", "text", "This pass is no longer offered.");
        }
        if ("cash".equalsIgnoreCase(request.param("instrument_type"))) {
            return Map.of("status", "FAILURE", "header", "Pick another method", "text", "A pass can't be paid in cash.");
        }
        Pass pass = activePass(user);
        Pass bought = new Pass();
        bought.validTill = (pass == null ? LocalDate.now() : pass.validTill).plusDays(30);
        bought.autoRenew = true;
        passes.put(user.id, bought);
        Backend.log("pass " + PACKAGE_ID + " bought by " + user.mobile + " with " + request.param("instrument_type")
                + ", valid till " + bought.validTill);
        return Map.of("status", "SUCCESS");
    }

    private Object cancel(Request request) {
        Accounts.User user = backend.accounts.user(request);
        Pass pass = user == null ? null : activePass(user);
        if (pass == null || !pass.autoRenew) return Map.of("status", "FAILURE");
        pass.autoRenew = false;
        return Map.of("status", "SUCCESS");
    }
}
