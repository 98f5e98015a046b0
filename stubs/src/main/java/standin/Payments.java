/* Stand-in backend (see Backend): the calls of payments: instruments, dues, offers, the payments SDK bridge, UPI. */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

final class Payments {

    /** A UPI id as the payment switch takes one: a handle, '@', a bank's name. */
    private static final Pattern VPA = Pattern.compile("[A-Za-z0-9.\\-_]{2,256}@[A-Za-z]{2,64}");

    /** One payment instrument of a user. */
    static final class Instrument {
        final String id;
        final String type;
        String title;
        String subTitle;
        String status = "active";
        /** A bank account's IFSC (UPI accounts). */
        String ifsc;
        /** More attributes of the kind (a card's brand, mask, expiry, auto pay consent). */
        final Map<String, Object> extra = new LinkedHashMap<>();

        Instrument(String id, String type, String title, String subTitle) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.subTitle = subTitle;
        }

        Map<String, Object> toJson() {
            Map<String, Object> attributes = new LinkedHashMap<>();
            attributes.put("type", type);
            attributes.put("sub_type", type);
            attributes.put("title", title);
            attributes.put("sub_title", subTitle);
            attributes.put("status", status);
            if (ifsc != null) attributes.put("ifsc", ifsc);
            attributes.putAll(extra);
            Map<String, Object> instrument = new LinkedHashMap<>();
            instrument.put("attributes", attributes);
            instrument.put("availability", new LinkedHashMap<>());
            return instrument;
        }
    }

    /** What a user owes: the fare of each ride whose payment did not go through, by booking id. */
    static final class Due {
        final Map<String, Double> rides = new LinkedHashMap<>();
        final String currency;

        Due(String currency) {
            this.currency = currency;
        }

        double amount() {
            double total = 0;
            for (double fare : rides.values()) total += fare;
            return total;
        }
    }

    /** The payments of one user: instruments in the order added, the default one, the due. */
    static final class Wallet {
        final Map<String, Instrument> instruments = new LinkedHashMap<>();
        String defaultId;
        Due due;
        /** The ended rides whose fare was charged already (or left due). */
        final java.util.Set<String> charged = new java.util.HashSet<>();
    }

    /** The offers on payment kinds: the kind, title, text and the ride categories it holds for. */
    private static final String[][] OFFERS = {
            {"VPA", "Flat \u20b925 off with UPI", "On your first ride paid with a UPI ID", "mini,prime"},
            {"CARD", "10% off with cards", "Up to \u20b950 on rides paid by credit or debit card", "mini,prime,auto"},
    };

    private final Backend backend;
    private final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(7000);
    /** The orders a linked bank account pays through the UPI SDK: the wallet, the amount, whether paid. */
    private final Map<String, Object[]> upiOrders = new ConcurrentHashMap<>();

    Payments(Backend backend) {
        this.backend = backend;
        backend.on("v4/payment/instrument_list", this::instrumentList);
        backend.on("v4/payment/instrument/default", this::setDefault);
        backend.on("v3/payment/instrument/balance/bulk", this::balances);
        backend.on("v3/payment/outstanding", this::outstanding);
        backend.on("v3/payment/initiate_payment", this::initiatePayment);
        backend.on("v3/payment/remove_card", this::remove);
        backend.on("v1/upi/add_vpa", this::addVpa);
        backend.on("v1/upi", this::upiCommand);
        backend.on("v3/payment/razorpay/addOrUpdateInstrument", this::addUpiAccount);
        new Cards(backend, this);
    }

    /** The wallet of the signed-in user of a call (cash to begin with), or null when nobody is signed in. */
    Wallet wallet(Request request) {
        Accounts.User user = backend.accounts.user(request);
        return user == null ? null : walletOf(user.id);
    }

    private Wallet walletOf(String userId) {
        return wallets.computeIfAbsent(userId, id -> {
            Wallet wallet = new Wallet();
            Instrument cash = new Instrument("cash", "CASH", "Cash", "Pay the driver in cash");
            wallet.instruments.put(cash.id, cash);
            Instrument purse = new Instrument("om", "OM", "Wallet", "Pay from your wallet balance");
            wallet.instruments.put(purse.id, purse);
            wallet.defaultId = cash.id;
            return wallet;
        });
    }

    /** A refusal: the app reads the reason and text from the body of the failed call. */
    private static Backend.Refusal failure(String reason, String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "FAILURE");
        answer.put("reason", reason);
        answer.put("header", text);
        answer.put("text", text);
        return Backend.refuse(400, answer);
    }

    private static Backend.Refusal notSignedIn() {
        return failure("USER_NOT_FOUND", "Please sign in again");
    }

    /** The user's instruments grouped by kind, each group with the setup that adds one more. */
    Object instrumentList(Request request) {
        Wallet wallet = wallet(request);
        if (wallet == null) return notSignedIn();
        Map<String, Object> instruments = new LinkedHashMap<>();
        Map<String, List<String>> byKind = new LinkedHashMap<>();
        byKind.put("CASH", new ArrayList<>());
        byKind.put("VPA", new ArrayList<>());
        byKind.put("CARD", new ArrayList<>());
        byKind.put("upi_account", new ArrayList<>());
        // the linked bank account the kind's setup names: the default one, else the one linked last
        Instrument bank = null;
        synchronized (wallet) {
            for (Instrument instrument : wallet.instruments.values()) {
                if ("upi_account".equals(instrument.type) && (bank == null || !bank.id.equals(wallet.defaultId))) bank = instrument;
                Map<String, Object> json = instrument.toJson();
                // the default instrument is the one preferred for personal rides
                if (instrument.id.equals(wallet.defaultId)) attributes(json).put("preferred", List.of("personal"));
                instruments.put(instrument.id, json);
                byKind.computeIfAbsent(instrument.type, k -> new ArrayList<>()).add(instrument.id);
            }
        }
        List<Object> paymentInfo = new ArrayList<>();
        paymentInfo.add(paymentType("cash", byKind.get("CASH"), "CASH", null));
        paymentInfo.add(paymentType("upi", byKind.get("VPA"), "EXT_VPA", "Add UPI ID"));
        paymentInfo.add(paymentType("cards", byKind.get("CARD"), "CARD", "Add credit or debit card"));
        // a linked bank account's row shows the setup's text and subtext; the add row links one more
        paymentInfo.add(bank == null ? paymentType("upi_account", byKind.get("upi_account"), "UPI_ACCOUNT", "Link bank account")
                : paymentType("upi_account", byKind.get("upi_account"), "UPI_ACCOUNT", bank.title, bank.subTitle, "Link another bank account"));
        // a wallet of another provider, linked through the payments SDK's screen
        paymentInfo.add(paymentType("wallets", byKind.getOrDefault("PAYTM_WALLET", new ArrayList<>()), "PAYTM_WALLET", "Link a wallet"));

        Map<String, Object> paymentResponse = new LinkedHashMap<>();
        paymentResponse.put("instrument_list", instruments);
        paymentResponse.put("payment_info", paymentInfo);
        paymentResponse.put("single_wallet_instruments", new ArrayList<>());
        offers(paymentResponse);
        paymentResponse.put("trusted", true);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("request_type", "instrument_list");
        answer.put("payment_response", paymentResponse);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> attributes(Map<String, Object> instrument) {
        return (Map<String, Object>) instrument.get("attributes");
    }

    /** The payment offers and the strip that leads to them. */
    private static void offers(Map<String, Object> paymentResponse) {
        List<Object> offers = new ArrayList<>();
        java.util.Set<String> categories = new java.util.LinkedHashSet<>();
        for (String[] offer : OFFERS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("brand", offer[0]);
            item.put("title", offer[1]);
            item.put("sub_title", offer[2]);
            item.put("categories", List.of(offer[3].split(",")));
            item.put("cta", "Know more");
            offers.add(item);
            categories.addAll(List.of(offer[3].split(",")));
        }
        Map<String, Object> strip = new LinkedHashMap<>();
        strip.put("h_title", offers.size() + " offers on payments");
        strip.put("header", offers.size() + " offers on payments");
        strip.put("header_p", offers.size() + " offers on payments");
        strip.put("text", "See the offers on UPI and cards");
        strip.put("applicable_categories", new ArrayList<>(categories));
        paymentResponse.put("offer_list", offers);
        paymentResponse.put("offer_strip", strip);
    }

    private static Map<String, Object> paymentType(String type, List<String> ids, String setupGroup, String setupText) {
        return paymentType(type, ids, setupGroup, setupText, null, null);
    }

    private static Map<String, Object> paymentType(String type, List<String> ids, String setupGroup, String setupText,
            String subText, String addMoreText) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("instruments", ids);
        // Every kind is available everywhere; a kind with no setup text can't be added by the user.
        Map<String, Object> setup = new LinkedHashMap<>();
        setup.put("type", setupGroup);
        setup.put("sub_group", setupGroup);
        setup.put("allow_setup", setupText != null);
        setup.put("setup_text", setupText);
        if (subText != null) setup.put("subtext", subText);
        setup.put("availability", new LinkedHashMap<>());
        detail.put("setup", setup);
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("can_add_more", setupText != null);
        if (addMoreText != null) properties.put("add_more_text", addMoreText);
        detail.put("properties", properties);
        Map<String, Object> paymentType = new LinkedHashMap<>();
        paymentType.put("type", type);
        paymentType.put("type_detail", List.of(detail));
        return paymentType;
    }

    /** The balance of each instrument the call names: the wallet's cash (as its summary gives it); nothing is loaded
     * on cash, UPI ids or cards. */
    @SuppressWarnings("unchecked")
    private Object balances(Request request) throws Exception {
        Wallet wallet = wallet(request);
        if (wallet == null) return notSignedIn();
        Object summary = backend.route("olamoney/v1/account/summary").handle(request);
        double cash = 0;
        for (Object part : summary instanceof Map ? (List<Object>) ((Map<String, Object>) summary).get("balances") : List.of()) {
            if ("cash".equals(((Map<String, Object>) part).get("name"))) cash = (double) ((Map<String, Object>) part).get("amount");
        }
        Map<String, Object> balances = new LinkedHashMap<>();
        JsonElement ids = request.json.get("instrument_ids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Map<String, Object> balance = new LinkedHashMap<>();
                balance.put("instrument_id", id.getAsString());
                balance.put("total_balance", "om".equals(id.getAsString()) ? cash : 0.0);
                balance.put("ride_amt_required", 0.0);
                balance.put("active", true);
                balances.put(id.getAsString(), balance);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("request_type", "balance");
        answer.put("response", balances);
        return answer;
    }

    /** Makes one of the user's own instruments the default for rides. */
    private Object setDefault(Request request) {
        Wallet wallet = wallet(request);
        if (wallet == null) return notSignedIn();
        String id = request.param("instrument_id");
        synchronized (wallet) {
            if (id == null || !wallet.instruments.containsKey(id)) {
                return failure("INVALID_INSTRUMENT", "This payment method is not on your account");
            }
            wallet.defaultId = id;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("text", wallet.instruments.get(id).title + " is now your default payment method");
        return answer;
    }

    /** Records what a user owes for a ride whose payment did not go through. */
    Due owe(String userId, String bookingId, double amount, String currency) {
        Wallet wallet = walletOf(userId);
        synchronized (wallet) {
            if (wallet.due == null) wallet.due = new Due(currency);
            wallet.due.rides.merge(bookingId, amount, Double::sum);
            return wallet.due;
        }
    }

    /**
     * Charges the fare of each of the user's rides that ended since the last look (the ride stand-in's history) to
     * the user's default instrument: cash is paid to the driver and a card is debited, but a UPI id can't be debited
     * without the rider approving a collect request, nor the wallet without the rider paying from the app (above a limit,
     * with the code sent to the rider), so a ride charged to either stays due until the rider pays it.
     */
    @SuppressWarnings("unchecked")
    private void chargeEndedRides(Request request, Wallet wallet) throws Exception {
        Backend.Handler history = backend.route("v3/rides/list");
        Object answer = history == null ? null : history.handle(request);
        if (!(answer instanceof Map) || !(((Map<String, Object>) answer).get("rides") instanceof Map)) return;
        Object rides = ((Map<String, Object>) ((Map<String, Object>) answer).get("rides")).get("all_rides");
        if (!(rides instanceof List)) return;
        Accounts.User user = backend.accounts.user(request);
        for (Object row : (List<Object>) rides) {
            Map<String, Object> booking = (Map<String, Object>) ((Map<String, Object>) row).get("booking_details");
            Map<String, Object> ride = (Map<String, Object>) ((Map<String, Object>) row).get("ride_details");
            String id = String.valueOf(booking.get("id"));
            if (!"COMPLETED".equals(ride.get("status"))) continue;
            synchronized (wallet) {
                if (!wallet.charged.add(id)) continue;
                Instrument instrument = wallet.instruments.get(wallet.defaultId);
                if (instrument == null || !"VPA".equals(instrument.type) && !"OM".equals(instrument.type)
                        && !"upi_account".equals(instrument.type)) continue;
            }
            String fare = String.valueOf(ride.get("total_fare")).replaceAll("[^0-9.]", "");
            if (!fare.isEmpty()) owe(user.id, id, Double.parseDouble(fare), "INR");
        }
    }

    /** The user's pending due, if any (the rides that ended since are charged first), with the instrument it was
     * charged to. */
    private Object outstanding(Request request) throws Exception {
        Wallet wallet = wallet(request);
        if (wallet == null) return notSignedIn();
        chargeEndedRides(request, wallet);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("request_type", "outstanding");
        List<Object> breakup = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        Map<String, Object> instruments = new LinkedHashMap<>();
        double total;
        synchronized (wallet) {
            Due due = wallet.due;
            if (due == null) {
                answer.put("status", "NO_OUTSTANDING");
                answer.put("payment_completed", true);
                answer.put("reason", "No pending payments");
                answer.put("text", "You have no pending payments");
                return answer;
            }
            total = due.amount();
            for (Map.Entry<String, Double> ride : due.rides.entrySet()) {
                Map<String, Object> part = new LinkedHashMap<>();
                part.put("vertical", "ride");
                part.put("amount", amount(ride.getValue()));
                part.put("currency", due.currency);
                part.put("transaction_ref_id", ride.getKey());
                breakup.add(part);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("label", "Ride " + ride.getKey());
                item.put("value", "\u20b9" + amount(ride.getValue()));
                items.add(item);
            }
            Instrument instrument = wallet.instruments.get(wallet.defaultId);
            if (instrument != null && !"CASH".equals(instrument.type)) {
                instruments.put(instrument.id, instrument.toJson());
            }
            answer.put("payment_currency_code", due.currency);
            answer.put("payment_currency", "INR".equals(due.currency) ? "\u20b9" : due.currency);
        }
        String amount = amount(total);
        answer.put("status", "SUCCESS");
        answer.put("payment_amount", amount);
        answer.put("header", "Amount due");
        answer.put("footer_text", "Pending payment");
        answer.put("payment_title", "Pay using");
        answer.put("payment_breakup", breakup);
        answer.put("display_items", items);
        answer.put("instr", instruments);
        answer.put("instrument_change_allowed", true);
        answer.put("cta_text", "Pay \u20b9" + amount);
        return answer;
    }

    /** Pays the user's due with one of the user's instruments: cash can't clear a due, the rest do (a UPI id by the
     * collect request that the rider, paying now, approves). */
    private Object initiatePayment(Request request) throws Exception {
        Wallet wallet = wallet(request);
        if (wallet == null) return notSignedIn();
        chargeEndedRides(request, wallet);
        String id = request.param("instrument_id");
        synchronized (wallet) {
            Instrument instrument = id == null ? null : wallet.instruments.get(id);
            if (instrument == null) {
                return failure("INVALID_INSTRUMENT", "This payment method is not on your account");
            }
            if ("CASH".equals(instrument.type)) {
                return failure("INSTRUMENT_NOT_ALLOWED", "Pending payments can't be paid in cash");
            }
            if (wallet.due == null) {
                return failure("NO_OUTSTANDING", "You have no pending payments");
            }
            double asked = breakupTotal(request.json.get("payment_breakup"));
            if (asked >= 0 && Math.abs(asked - wallet.due.amount()) > 0.005) {
                return failure("AMOUNT_MISMATCH", "The amount due has changed, please try again");
            }
            if ("upi_account".equals(instrument.type)) {
                // A linked bank account pays in the app, through the UPI SDK: the order it pays settles the due.
                String order = "order_" + ids.incrementAndGet();
                upiOrders.put(order, new Object[] {wallet, wallet.due.amount(), false});
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("status", "SUCCESS");
                answer.put("flow_complete", false);
                answer.put("order_id", order);
                answer.put("request_id", "req_" + ids.incrementAndGet());
                return answer;
            }
            wallet.due = null;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("flow_complete", true);
        answer.put("text", "Payment successful");
        if ("VPA".equals(wallet.instruments.get(id).type)) {
            // Paid from the app, the collect request on the UPI id is the one the rider approves in the UPI app.
            Map<String, Object> transaction = new LinkedHashMap<>();
            transaction.put("transaction_id", "T" + ids.incrementAndGet());
            transaction.put("collect_request_sent", true);
            transaction.put("collect_request_status", "SUCCESS");
            answer.put("response", transaction);
        }
        return answer;
    }

    /** The amount of an unpaid UPI SDK order, or -1 when there is none. */
    double upiOrderAmount(String orderId) {
        Object[] order = orderId == null ? null : upiOrders.get(orderId);
        return order == null || (boolean) order[2] ? -1 : (double) order[1];
    }

    /** Settles the due an order paid (the bank debited), once. */
    void upiOrderPaid(String orderId) {
        Object[] order = upiOrders.get(orderId);
        Wallet wallet = (Wallet) order[0];
        synchronized (wallet) {
            order[2] = true;
            wallet.due = null;
        }
    }

    /** Whether the order was paid. */
    boolean isUpiOrderPaid(String orderId) {
        Object[] order = orderId == null ? null : upiOrders.get(orderId);
        return order != null && (boolean) order[2];
    }

    /** The sum of the amounts of a payment breakup, or -1 when none was sent. */
    static double breakupTotal(JsonElement breakup) {
        if (breakup == null || !breakup.isJsonArray() || breakup.getAsJsonArray().size() == 0) return -1;
        double total = 0;
        for (JsonElement item : breakup.getAsJsonArray()) {
            JsonElement amount = item.isJsonObject() ? item.getAsJsonObject().get("amount") : null;
            if (amount != null && amount.isJsonPrimitive()) {
                try {
                    total += Double.parseDouble(amount.getAsString());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return total;
    }

    /** Removes one of the user's instruments (not cash); the default falls back to cash. */
    private Object remove(Request request) {
        Wallet wallet = wallet(request);
        if (wallet == null) return notSignedIn();
        String id = request.param("instrument_id");
        synchronized (wallet) {
            Instrument instrument = id == null ? null : wallet.instruments.get(id);
            if (instrument == null || "CASH".equals(instrument.type)) {
                return failure("INVALID_INSTRUMENT", "This payment method can't be removed");
            }
            wallet.instruments.remove(id);
            if (id.equals(wallet.defaultId)) wallet.defaultId = "cash";
        }
        // the payment details left, as the card screens keep them
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("response", Map.of("payment_response", ((Map<?, ?>) instrumentList(request)).get("payment_response")));
        return answer;
    }

    /** Saves a UPI id the user typed: it waits for the user to approve a small collect request. */
    private Object addVpa(Request request) {
        Wallet wallet = wallet(request);
        if (wallet == null) return notSignedIn();
        String vpa = request.param("customerVpa");
        if (vpa == null || !VPA.matcher(vpa.trim()).matches()) {
            return failure("INVALID_VPA", "Enter a valid UPI ID, like name@bank");
        }
        String handle = vpa.trim().toLowerCase();
        long id;
        synchronized (wallet) {
            for (Instrument instrument : wallet.instruments.values()) {
                if ("VPA".equals(instrument.type) && handle.equals(instrument.title)) {
                    return failure("DUPLICATE_VPA", "This UPI ID is already on your account");
                }
            }
            id = ids.incrementAndGet();
            Instrument instrument = new Instrument(String.valueOf(id), "VPA", handle, "Verification pending");
            instrument.status = "authpending";
            wallet.instruments.put(instrument.id, instrument);
        }
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("pre_auth_amount", "1");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", id);
        body.put("status", "authpending");
        body.put("attributes", attributes);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("response_hash", body);
        return answer;
    }

    /** Saves a bank account the user linked for UPI in the app (its bank, masked number and IFSC); the default. */
    private Object addUpiAccount(Request request) {
        Wallet wallet = wallet(request);
        if (wallet == null) return notSignedIn();
        JsonElement details = request.json.get("attributes");
        JsonObject account = details != null && details.isJsonObject() ? details.getAsJsonObject() : new JsonObject();
        String number = account.has("account_number") ? account.get("account_number").getAsString() : "";
        String ifsc = account.has("ifsc") ? account.get("ifsc").getAsString() : "";
        String bank = account.has("bank_name") ? account.get("bank_name").getAsString() : "";
        if (number.length() < 4 || ifsc.isEmpty()) return failure("INVALID_ACCOUNT", "This bank account can't be added");
        Instrument instrument;
        synchronized (wallet) {
            instrument = null;
            for (Instrument known : wallet.instruments.values()) {
                if ("upi_account".equals(known.type) && known.subTitle.endsWith(number.substring(number.length() - 4))
                        && ifsc.equals(known.ifsc)) instrument = known;
            }
            if (instrument == null) {
                instrument = new Instrument(String.valueOf(ids.incrementAndGet()), "upi_account", bank,
                        "A/c " + number);
                instrument.ifsc = ifsc;
                wallet.instruments.put(instrument.id, instrument);
            }
            wallet.defaultId = instrument.id;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("entity_instrument_id", instrument.id);
        answer.put("instrument_type", "upi_account");
        answer.put("success", true);
        answer.put("header", bank + " is now your payment method for rides");
        return answer;
    }

    /** Drops a bank account unlinked at the bank (its masked number and IFSC) from the user's methods; the default
     * falls back to cash, as when a method is removed. */
    void removeUpiAccount(String userId, String number, String ifsc) {
        Wallet wallet = walletOf(userId);
        synchronized (wallet) {
            for (Instrument known : new ArrayList<>(wallet.instruments.values())) {
                if (!"upi_account".equals(known.type) || !known.subTitle.endsWith(number.substring(number.length() - 4))
                        || !ifsc.equals(known.ifsc)) continue;
                wallet.instruments.remove(known.id);
                if (known.id.equals(wallet.defaultId)) wallet.defaultId = "cash";
            }
        }
    }

    /** The UPI module's commands, named in the body: the pre-auth collect request of a saved UPI id. */
    private Object upiCommand(Request request) {
        Wallet wallet = wallet(request);
        if (wallet == null) return notSignedIn();
        String command = request.param("command");
        if (!"initiate_vpa_preauth".equals(command)) {
            return failure("UNKNOWN_COMMAND", "Something went wrong");
        }
        JsonElement params = request.json.get("request");
        JsonObject instrument = params != null && params.isJsonObject() && params.getAsJsonObject().get("instrument") != null
                && params.getAsJsonObject().get("instrument").isJsonObject()
                ? params.getAsJsonObject().getAsJsonObject("instrument") : null;
        JsonElement idValue = instrument == null ? null : instrument.get("entity_instrument_id");
        String id = idValue == null || !idValue.isJsonPrimitive() || !idValue.getAsJsonPrimitive().isNumber()
                ? null : String.valueOf((long) idValue.getAsDouble());
        Map<String, Object> body = new LinkedHashMap<>();
        synchronized (wallet) {
            Instrument vpa = id == null ? null : wallet.instruments.get(id);
            if (vpa == null || !"VPA".equals(vpa.type)) {
                return failure("INVALID_INSTRUMENT", "This UPI ID is not on your account");
            }
            boolean sent = "authpending".equals(vpa.status) && "Verification pending".equals(vpa.subTitle);
            body.put("collect_request_sent", sent);
            body.put("existing_collect_request", !sent && "authpending".equals(vpa.status));
            if (sent) vpa.subTitle = "Approve the request in your UPI app";
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("response", body);
        return answer;
    }

    private static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.2f", value);
    }
}
