/* Stand-in backend (see Backend): the calls of the wallet, bill payments, credit and loan, KYC and QR pay. */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Wallet {

    /** The bill categories the stand-in has billers for, each with two billers (operator id, name, whether a bill is fetched). */
    private static final String[][] BILLERS = {
            {"ELECTRICITY", "ELEC01", "City Power", "MANDATORY"}, {"ELECTRICITY", "ELEC02", "State Electricity Board", "MANDATORY"},
            {"WATER", "WATR01", "City Water Board", "MANDATORY"}, {"GAS", "GAS01", "Piped Gas Co", "MANDATORY"},
            {"BROADBAND", "BRD01", "Fibre Net", "OPTIONAL"}, {"DTH", "DTH01", "Sky Dish", "NOT_SUPPORTED"},
            {"MOBILE", "MOB01", "Mobile One", "NOT_SUPPORTED"}, {"MOBILE", "MOB02", "Mobile Two", "NOT_SUPPORTED"}};

    /** The merchants that take wallet payments: the code on their QR sticker and their name. */
    private static final String[][] MERCHANTS = {{"MER123", "City Chai Stall"}, {"KIR456", "Corner Kirana"}};

    /** A user's wallet: the cash balance, postpaid credit and the transactions in the order they happened. */
    static final class Purse {
        double cash;
        double creditLimit;
        double outstanding;
        boolean kycDone;
        final List<Map<String, Object>> transactions = Collections.synchronizedList(new ArrayList<>());
        final Map<String, Map<String, Object>> debits = new ConcurrentHashMap<>();
        /** Ride dues paid from the wallet, by transaction id: the amount, the state and (until the code is given) the call. */
        final Map<String, Map<String, Object>> rideDebits = new ConcurrentHashMap<>();
        final Map<String, Map<String, Object>> bills = new ConcurrentHashMap<>();
        final List<String> documents = Collections.synchronizedList(new ArrayList<>());
        /** Add-money collect requests sent to the user's UPI app, by order id: the amount, until it is paid. */
        final Map<String, Double> collects = new ConcurrentHashMap<>();
        /** The code last sent to confirm a payment (send money, bills), until it is used. */
        volatile String paymentOtp;
        /** The code last sent to confirm a bill complaint, until it is used. */
        volatile String complaintOtp;
    }

    private final Backend backend;
    private final Map<String, Purse> purses = new ConcurrentHashMap<>();

    Wallet(Backend backend) {
        this.backend = backend;
        backend.on("olamoney/v1/account/summary", this::summary);
        backend.on("olamoney/v4/users/config", this::userConfig);
        backend.on("olamoney/v1/account/getVoucherCashBalanceSplit", this::balanceSplit);
        backend.on("orchestrationService/v2/combinedDashboard", this::dashboard);
        backend.on("olamoney/v4/account/transactions", this::transactions);
        backend.on("olamoney/v4/account/bbpsTransactions", this::transactions);
        backend.on("olamoney/v5/handleDebitBill", this::breakup);
        backend.on("olamoney/v5/userdebit", this::debit);
        backend.on("olamoney/v5/debitstatus", this::debitStatus);
        backend.on("olamoney/v5/directdebitstatus", this::debitStatus);
        backend.on("olamoney/v2/p2m", this::payMerchant);
        backend.on("olamoney/v1/qrcodes/query", request -> qrCode(request.param("qrcodeId")));
        for (String[] merchant : MERCHANTS) {
            // The app asks for a merchant by the code in the path; a code not listed here is not known.
            backend.on("orchestrationService/v1/merchant/" + merchant[0], request -> merchantName(merchant));
        }
        // The app config (SignIn's answer) with its QR pages: the qrc link's page, and the one code the scanner takes
        Backend.Handler config = backend.route("v3/config/new");
        backend.on("v3/config/new", request -> qrDomains(config.handle(request)));
        backend.on("wallet/qr", request -> qrPage());
        backend.on("olamoney/v1/account/balances/transfer", this::transfer);
        backend.on("mobile/v3/operatorConfig/bbps/billers", this::billers);
        backend.on("mobile/v1/servicePayments/utility/fetchUtilityBill", this::fetchBill);
        backend.on("olamoney/v5/servicePayments/utility/payUtilityBill", this::payBill);
        backend.on("olamoney/v4/servicePayments/rechargeMobile", request -> recharge(request, "DTH"));
        backend.on("olamoney/v4/servicePayments/rechargeMetroCard", request -> recharge(request, "metro card"));
        backend.on("olamoney/v1/bbps/complaint/bbpsSupportConfig", request -> complaintConfig());
        backend.on("mobile/v1/bbps/complaint/registerComplaint", this::complaint);
        backend.on("mobile/v1/servicePayments/utility/generateOTP", this::complaintOtp);
        backend.on("kycservice/docs", this::document);
        backend.on("olamoney/v1/postpaid/onboardingInfo", this::postpaidOffer);
        backend.on("olamoney/v1/postpaid/postpaidDashboard", this::postpaidDashboard);
        backend.on("orchestrationService/v1/afm/getPitchPageInfo", this::pitchPage);
        backend.on("orchestrationService/v1/afm/initiateJourney", this::loanJourney);
        backend.on("wallet/loan", request -> loanPage(request.param("journeyId")));
        backend.on("olamoney/v2/payuint/generateBill", this::addMoneyBill);
        backend.on("olamoney/v1/upi/pay", this::upiCollect);
        backend.on("olamoney/v1/upi/status", this::upiStatus);
        backend.on("ofs/otp/v1/otp/generate", this::paymentOtp);
        backend.on("ofs/otp/v1/otp/validate", this::checkPaymentOtp);
        // A ride's due paid from the wallet; the ride payments answer the rest of the call and clear the due.
        Backend.Handler payDue = backend.route("v3/payment/initiate_payment");
        backend.on("v3/payment/initiate_payment", request -> "om".equals(request.param("instrument_id"))
                ? payDueFromWallet(request, payDue) : payDue.handle(request));
        backend.on("olamoney/v3/validateAndDebit", request -> validateAndDebit(request, payDue));
        backend.on("v3/payment/status", this::rideDebitStatus);
    }

    /** The wallet of the signed-in user of a call, or null when the call carries no known session. */
    Purse purse(Request request) {
        Accounts.User user = backend.accounts.user(request);
        return user == null ? null : purses.computeIfAbsent(user.id, id -> new Purse());
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "FAILURE");
        answer.put("message", message);
        answer.put("header", "Something went wrong");
        return answer;
    }

    private static Object signedOut() {
        return Backend.refuse(400, failure("Please sign in again"));
    }

    static String rupees(double amount) {
        return String.format(Locale.US, amount == Math.floor(amount) ? "₹%.0f" : "₹%.2f", amount);
    }

    private static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.US);
    }

    /** Records a transaction as it happens (newest first when listed). */
    private static Map<String, Object> record(Purse purse, String type, String subType, double amount, String header, String message) {
        Map<String, Object> txn = new LinkedHashMap<>();
        txn.put("transactionId", newId("OM"));
        txn.put("transactionType", type);
        txn.put("transactionSubType", subType);
        txn.put("amount", amount);
        txn.put("createdAt", System.currentTimeMillis());
        txn.put("transactionHeader", header);
        txn.put("transactionMessage", message);
        txn.put("comments", message);
        txn.put("transactionDescription", header);
        txn.put("split", List.of(Map.of("key", header, "value", String.valueOf(amount))));
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("id", purse.transactions.size() + 1);
        details.put("status", "completed");
        details.put("serviceType", subType);
        details.put("amount", amount);
        details.put("createdAt", String.valueOf(txn.get("createdAt")));
        txn.put("transactionDetails", details);
        purse.transactions.add(txn);
        return txn;
    }

    private static JsonObject body(Request request) {
        try {
            JsonElement parsed = JsonParser.parseString(request.body);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static double amount(JsonObject object, String name) {
        try {
            return Double.parseDouble(text(object, name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The merchant bill of an in-app payment: the body itself or its "bill" value (an object or JSON text). */
    private static JsonObject bill(Request request) {
        JsonObject body = body(request);
        JsonElement bill = body.get("bill");
        if (bill != null && bill.isJsonObject()) return bill.getAsJsonObject();
        if (bill != null && bill.isJsonPrimitive()) {
            try {
                return JsonParser.parseString(bill.getAsString()).getAsJsonObject();
            } catch (RuntimeException e) {
                return body;
            }
        }
        return body;
    }

    private Object summary(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("balances", List.of(Map.of("name", "cash", "amount", purse.cash),
                Map.of("name", "outstanding", "amount", purse.outstanding)));
        answer.put("userId", backend.accounts.user(request).id);
        answer.put("kycDone", String.valueOf(purse.kycDone));
        if (purse.creditLimit > 0) {
            answer.put("userAttributes", Map.of("credit", "accepted"));
        }
        // What bills and services are paid from: the wallet, and postpaid credit once the user has it.
        answer.put("sptBalancePreference", purse.creditLimit > 0 ? "walletAndPP" : "walletOnly");
        return answer;
    }

    /** The services the wallet offers: scan and pay, send money and bill payments (by the categories the stand-in
     * has billers for). */
    private Object userConfig(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        List<String> services = new ArrayList<>(List.of("spP2M", "spP2P", "spBBPS"));
        for (String[] category : new String[][] {{"ELECTRICITY", "spBBPSElectricity"}, {"WATER", "spBBPSWater"},
                {"GAS", "spBBPSGas"}, {"BROADBAND", "spBBPSBroadband"}, {"DTH", "spBBPSDTH"}}) {
            for (String[] biller : BILLERS) {
                if (biller[0].equals(category[0]) && !services.contains(category[1])) services.add(category[1]);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("enabledServices", services);
        for (String action : new String[] {"add_money", "send_money", "service_payment", "remit"}) {
            answer.put(action, Map.of("status", "unblocked"));
        }
        return answer;
    }

    /** The balance split into cash and vouchers, in paise (the stand-in gives no vouchers). */
    private Object balanceSplit(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("cashBalanceText", "Cash");
        answer.put("cashBalance", Math.round(purse.cash * 100));
        answer.put("voucherBalanceText", "Vouchers");
        answer.put("voucherBalance", 0);
        return answer;
    }

    private Object dashboard(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        List<Map<String, Object>> tiles = new ArrayList<>();
        Map<String, Object> balance = tile("cta", "Wallet balance", rupees(purse.cash));
        balance.put("cta_button", walletLink("Add money", "add_money"));
        tiles.add(balance);
        if (purse.creditLimit > 0) {
            tiles.add(tile("flat", "Postpaid available", rupees(purse.creditLimit - purse.outstanding)));
        }
        Map<String, Object> history = tile("cta", "Transaction history", "Money added, sent and paid");
        history.put("cta_button", walletLink("View", "txn_history"));
        tiles.add(history);
        Map<String, Object> instrument = new LinkedHashMap<>();
        instrument.put("header", "Your wallet");
        instrument.put("tiles", tiles);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("instruments", List.of(instrument));
        answer.put("promo_tiles", List.of());
        answer.put("footer_text", "Payments are processed on the stand-in");
        return answer;
    }

    private static Map<String, Object> tile(String type, String header, String text) {
        Map<String, Object> tile = new LinkedHashMap<>();
        tile.put("type", type);
        tile.put("header", header);
        tile.put("text", text);
        return tile;
    }

    /** A button that opens a page of the wallet by its link (add money, the transaction history). */
    private static Map<String, Object> walletLink(String text, String page) {
        Map<String, Object> button = new LinkedHashMap<>();
        button.put("text", text);
        button.put("action_type", "deeplink");
        button.put("action", "olamoney://internal?landing_page=omh&secondary_page=" + page);
        return button;
    }

    private Object transactions(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        String type = request.param("transactionType");
        int size = (int) request.number("pageSize", 20);
        // Pages go back in time: a page lists what happened before the beforeTime given (the last one shown).
        double before = request.number("beforeTime", 0);
        List<Map<String, Object>> listed = new ArrayList<>();
        synchronized (purse.transactions) {
            for (int i = purse.transactions.size() - 1; i >= 0 && listed.size() < size; i--) {
                Map<String, Object> txn = purse.transactions.get(i);
                if (before > 0 && (long) txn.get("createdAt") >= before) continue;
                if (type == null || type.isEmpty() || "all".equalsIgnoreCase(type) || type.equalsIgnoreCase((String) txn.get("transactionType"))) {
                    listed.add(txn);
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("transactions", listed);
        answer.put("rowCount", listed.size());
        return answer;
    }

    /** The postpaid credit a user is offered on first use. */
    private static final double CREDIT_OFFER = 1000;

    /**
     * What an in-app payment needs: the balance pays when it covers the bill; else postpaid credit (offered to
     * activate when the user has none yet); else money is loaded first.
     */
    private Object breakup(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject bill = bill(request);
        double amount = amount(bill, "amount");
        if (!(amount > 0)) return Backend.refuse(400, failure("The bill has no amount"));
        String action;
        String header;
        String cta;
        if (purse.cash >= amount) {
            action = "debit_pay";
            header = "Pay from your wallet";
            cta = "Pay " + rupees(amount);
        } else if (purse.creditLimit == 0 && amount <= CREDIT_OFFER) {
            action = "accept_pp_pay";
            header = "Activate Postpaid with " + rupees(CREDIT_OFFER) + " credit and pay";
            cta = "Activate and pay " + rupees(amount);
        } else if (purse.creditLimit - purse.outstanding >= amount) {
            action = "debit_pay";
            header = "Pay with Postpaid";
            cta = "Pay " + rupees(amount);
        } else {
            action = "load_n_pay";
            header = "Add money to pay";
            cta = "Add " + rupees(amount - purse.cash);
        }
        Map<String, Object> views = new LinkedHashMap<>();
        views.put("body_header", header);
        views.put("body_message", "Wallet balance " + rupees(purse.cash));
        views.put("load_amount", "load_n_pay".equals(action) ? amount - purse.cash : 0);
        views.put("view", List.of(Map.of("text", "Amount", "value", rupees(amount)),
                Map.of("text", "Wallet balance", "value", rupees(purse.cash))));
        views.put("deferred_view", List.of());
        views.put("cta_text", cta);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("action", action);
        answer.put("action_details", Map.of(action, views));
        return answer;
    }

    /** Pays a merchant's bill from the wallet; the balance must cover it. */
    private Object debit(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject bill = bill(request);
        double amount = amount(bill, "amount");
        String uniqueId = text(bill, "uniqueId");
        if (!(amount > 0) || uniqueId == null) return Backend.refuse(400, failure("The bill is not valid"));
        Map<String, Object> done = purse.debits.get(uniqueId);
        if (done != null) return done;
        String paidWith;
        synchronized (purse) {
            if ("accept_pp_pay".equals(text(body(request), "action")) && purse.creditLimit == 0) {
                purse.creditLimit = CREDIT_OFFER;
            }
            if (purse.cash >= amount) {
                purse.cash -= amount;
                paidWith = "Wallet";
            } else if (purse.creditLimit - purse.outstanding >= amount) {
                purse.outstanding += amount;
                paidWith = "Postpaid";
            } else {
                return Backend.refuse(400, failure("Your wallet balance " + rupees(purse.cash) + " is less than " + rupees(amount)));
            }
        }
        String merchant = text(bill, "comments") == null ? "Merchant" : text(bill, "comments");
        Map<String, Object> txn = record(purse, "debit", "merchant", amount, "Paid to " + merchant, "Bill " + uniqueId + " with " + paidWith);
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("timestamp", txn.get("createdAt"));
        charge.put("status", "success");
        charge.put("transactionId", txn.get("transactionId"));
        charge.put("hash", text(bill, "hash"));
        charge.put("udf", text(bill, "udf"));
        charge.put("amount", amount);
        charge.put("type", "debit");
        charge.put("merchantBillId", uniqueId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("bill", charge);
        answer.put("header", "Paid " + rupees(amount));
        answer.put("views", List.of(Map.of("text", "Paid to", "value", merchant),
                Map.of("text", "Paid with", "value", paidWith),
                Map.of("text", "Transaction id", "value", txn.get("transactionId"))));
        purse.debits.put(uniqueId, answer);
        return answer;
    }

    private Object debitStatus(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject bill = bill(request);
        String uniqueId = text(bill, "uniqueId");
        Map<String, Object> done = uniqueId == null ? null : purse.debits.get(uniqueId);
        if (done != null) return done;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "failure");
        answer.put("header", "No payment was made for this bill");
        return answer;
    }

    /** valid_domains: the qrc link opens the stand-in's QR page; the scanner takes a code of that page's URL (on the
     * stand-in's host, which the app opens pages from) and hands on that URL. */
    @SuppressWarnings("unchecked")
    private Object qrDomains(Object config) {
        if (config instanceof Map) {
            String page = backend.url() + "wallet/qr";
            ((Map<String, Object>) config).put("valid_domains",
                    Map.of("domains", Map.of(page, page), "deep_link", Map.of("qrc", page)));
        }
        return config;
    }

    /** The qrc link's page: the merchants that take wallet payments, by the code on their QR sticker. */
    private static Object qrPage() {
        StringBuilder page = new StringBuilder("<html><head><title>Scan and pay</title></head><body><h1>Scan and pay</h1>");
        for (String[] merchant : MERCHANTS) {
            page.append("<p>").append(merchant[1]).append(" (").append(merchant[0]).append(")</p>");
        }
        return page.append("</body></html>").toString();
    }

    /** A scanned QR code: a merchant's sticker holds the merchant's code; any other code is not known. */
    private static Object qrCode(String code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String[] merchant : MERCHANTS) {
            if (merchant[0].equals(code)) {
                answer.put("status", "success");
                answer.put("timestamp", System.currentTimeMillis());
                answer.put("type", "p2mMerchant");
                answer.put("merchantIdentifier", merchant[0]);
                answer.put("name", merchant[1]);
                return answer;
            }
        }
        answer.put("status", "failure");
        answer.put("message", "This QR code is not a merchant's");
        return answer;
    }

    private static Object merchantName(String[] merchant) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("name", merchant[1]);
        return answer;
    }

    /** Pays a merchant (QR or merchant id) from the wallet; the amount comes in paise. */
    private Object payMerchant(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject body = body(request);
        double amount = amount(body, "amount") / 100.0;
        String merchant = text(body, "uniqueId");
        if (!(amount > 0) || merchant == null) return Backend.refuse(400, failure("Enter an amount to pay"));
        synchronized (purse) {
            if (purse.cash < amount) {
                return Backend.refuse(400, failure("Your wallet balance " + rupees(purse.cash) + " is less than " + rupees(amount)));
            }
            purse.cash -= amount;
        }
        Map<String, Object> txn = record(purse, "debit", "p2m", amount, "Paid to merchant " + merchant, text(body, "udf"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Paid " + rupees(amount) + " to " + merchant);
        answer.put("transactionId", txn.get("transactionId"));
        answer.put("amount", (int) Math.round(amount * 100));
        return answer;
    }

    /** Sends money to a mobile number: the sender's balance goes down, a known recipient's goes up. */
    private Object transfer(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject body = body(request);
        double amount = amount(body, "amount");
        String recipient = text(body, "recipient");
        if (!(amount > 0) || recipient == null || recipient.isEmpty()) return Backend.refuse(400, failure("Enter a number and an amount"));
        synchronized (purse) {
            if (purse.cash < amount) {
                return Backend.refuse(400, failure("Your wallet balance " + rupees(purse.cash) + " is less than " + rupees(amount)));
            }
            purse.cash -= amount;
        }
        String name = text(body, "name") == null ? recipient : text(body, "name");
        Map<String, Object> txn = record(purse, "debit", "p2p", amount, "Sent to " + name, text(body, "comment"));
        Accounts.User other = backend.accounts.find(recipient.replaceAll("\\D", "").replaceAll("^91(?=\\d{10}$)", ""));
        if (other != null) {
            Purse theirs = purses.computeIfAbsent(other.id, id -> new Purse());
            synchronized (theirs) {
                theirs.cash += amount;
            }
            record(theirs, "credit", "p2p", amount, "Received from " + backend.accounts.user(request).mobile, text(body, "comment"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("type", "p2p");
        answer.put("amount", amount);
        answer.put("createdAt", txn.get("createdAt"));
        answer.put("transactionId", txn.get("transactionId"));
        answer.put("message", "Sent " + rupees(amount) + " to " + name);
        return answer;
    }

    private Object billers(Request request) {
        String category = request.param("category");
        String plan = request.param("typeOfPlan");
        List<Map<String, Object>> operators = new ArrayList<>();
        for (String[] biller : BILLERS) {
            if (biller[0].equalsIgnoreCase(plan) || biller[0].equalsIgnoreCase(category)) {
                Map<String, Object> operator = new LinkedHashMap<>();
                operator.put("operator", biller[1]);
                operator.put("operatorName", biller[2]);
                operator.put("operatorDesc", biller[2]);
                operator.put("type", biller[0]);
                operator.put("typeOfPlan", plan);
                operator.put("isBBPSTransaction", true);
                operator.put("fetchRequirement", biller[3]);
                operator.put("amountAllowed", "ANY");
                operator.put("minAmountLimit", "100");
                operator.put("inputFields", List.of(Map.of("name", "deviceNumber", "label", "Consumer number",
                        "type", "NUMERIC", "regExp", "^[0-9]{6,12}$", "invalidationErrMsg", "Enter a consumer number of 6 to 12 digits",
                        "options", Map.of("minLength", 6, "maxLength", 12, "mandatory", true))));
                operators.add(operator);
            }
        }
        Map<String, Object> coverage = new LinkedHashMap<>();
        coverage.put("state", request.param("state"));
        coverage.put("city", request.param("city"));
        coverage.put("category", category);
        coverage.put("typeOfPlan", plan);
        coverage.put("operatorsWithImage", operators);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("version", "1");
        answer.put("imageBasePath", "");
        answer.put("operatorImagesWithCoverage", List.of(coverage));
        return answer;
    }

    private static String[] biller(String operatorId) {
        for (String[] biller : BILLERS) {
            if (biller[1].equals(operatorId)) return biller;
        }
        return null;
    }

    /** The bill due for the number given: the amount follows from the number, so the same number gets the same bill. */
    private Object fetchBill(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject body = body(request);
        String number = text(body, "deviceNumber");
        String[] biller = biller(text(body, "operatorId"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (biller == null) {
            answer.put("valid", false);
            answer.put("errorMessage", "Select a biller");
            return answer;
        }
        if (number == null || !number.matches("[0-9]{6,12}")) {
            answer.put("valid", false);
            answer.put("errorMessage", "Enter a consumer number of 6 to 12 digits");
            return answer;
        }
        double due = 100 + Math.floorMod(number.hashCode(), 1900);
        String billId = newId("BB");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("billNo", "B" + number);
        fields.put("billDate", java.time.LocalDate.now().withDayOfMonth(1).toString());
        fields.put("billDueDate", java.time.LocalDate.now().withDayOfMonth(1).plusDays(20).toString());
        fields.put("billAmount", String.valueOf(due));
        fields.put("customerName", backend.accounts.user(request).name);
        fields.put("convenienceCharges", 0.0);
        fields.put("tax", 0.0);
        fields.put("amount", due);
        fields.put("totalAmount", due);
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("number", number);
        bill.put("biller", biller[2]);
        bill.put("operator", biller[1]);
        bill.put("amount", due);
        purse.bills.put(billId, bill);
        answer.put("uniqueBillId", billId);
        answer.put("valid", true);
        answer.put("displayFields", fields);
        answer.put("displayFieldsBbps", fields);
        answer.put("payWithoutBill", false);
        answer.put("partialPayment", false);
        answer.put("isBBPSTransaction", true);
        return answer;
    }

    /** Pays a fetched bill from the wallet balance. */
    /** A recharge of a number or card paid from the wallet's cash: SUCCESS with a bill id, or FAILED with the reason. */
    private Object recharge(Request request, String kind) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject body = body(request);
        String number = text(body, "deviceNumber");
        double amount = amount(body, "amount");
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (purse) {
            if (number == null || number.isEmpty() || amount <= 0) {
                answer.put("status", "FAILED");
                answer.put("message", "Enter the number and an amount");
                return answer;
            }
            if (purse.cash < amount) {
                answer.put("status", "FAILED");
                answer.put("message", "Your wallet balance " + rupees(purse.cash) + " is less than " + rupees(amount));
                return answer;
            }
            purse.cash -= amount;
        }
        String billId = newId("RC");
        record(purse, "debit", "servicepayment", amount, "Recharge of " + kind + " " + number, "Operator " + text(body, "billerId"));
        answer.put("status", "SUCCESS");
        answer.put("uniqueBillId", billId);
        answer.put("message", "Recharge of " + rupees(amount) + " done");
        return answer;
    }

    private Object payBill(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject body = body(request);
        String billId = text(body, "uniqueBillId");
        Map<String, Object> bill = billId == null ? null : purse.bills.get(billId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("uniqueBillId", billId);
        if (bill == null) {
            answer.put("status", "FAILURE");
            answer.put("valid", "false");
            answer.put("reason", "Fetch the bill again");
            return answer;
        }
        if (Boolean.TRUE.equals(bill.get("paid"))) {
            answer.put("status", "PAID");
            answer.put("valid", "true");
            return answer;
        }
        double amount = amount(body, "amount") > 0 ? amount(body, "amount") : (double) bill.get("amount");
        synchronized (purse) {
            if (purse.cash < amount) {
                answer.put("status", "FAILURE");
                answer.put("valid", "false");
                answer.put("reason", "Your wallet balance " + rupees(purse.cash) + " is less than " + rupees(amount));
                return answer;
            }
            purse.cash -= amount;
        }
        bill.put("paid", true);
        Map<String, Object> txn = record(purse, "debit", "bbps", amount, "Bill paid to " + bill.get("biller"), "Consumer number " + bill.get("number"));
        txn.put("isBbpsTransaction", true);
        txn.put("paymentRefNo", billId);
        @SuppressWarnings("unchecked")
        Map<String, Object> details = (Map<String, Object>) txn.get("transactionDetails");
        details.put("uniqueBillId", billId);
        details.put("operatorId", bill.get("operator"));
        answer.put("status", "PAID");
        answer.put("valid", "true");
        return answer;
    }

    private static Object complaintConfig() {
        Map<String, Object> reason = new LinkedHashMap<>();
        reason.put("complaintType", "Transaction");
        reason.put("reasonsByParticipation", Map.of("AGENT", List.of("Amount deducted, biller not credited", "Paid twice"),
                "BILLER", List.of("Bill not updated", "Wrong amount")));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("agentId", "STANDIN01");
        answer.put("reason", List.of(reason));
        return answer;
    }

    private Object complaint(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject body = body(request);
        JsonElement details = body.get("complaintGenerationRequestDetails");
        String billId = details != null && details.isJsonObject() ? text(details.getAsJsonObject(), "uniqueBillId") : null;
        if (billId == null || !Boolean.TRUE.equals(purse.bills.getOrDefault(billId, Map.of()).get("paid"))) {
            return Backend.refuse(400, failure("No bill payment was found for this complaint"));
        }
        String otp = text(body, "otp");
        if (otp == null || !otp.equals(purse.complaintOtp)) {
            return Backend.refuse(400, failure("The OTP is not correct"));
        }
        purse.complaintOtp = null;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("header", "Complaint registered");
        answer.put("message", "Complaint " + newId("CMP") + " is registered for bill " + billId);
        return answer;
    }

    /** Sends the code that confirms a bill complaint: printed on the log, as an SMS would bring it. */
    private Object complaintOtp(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        purse.complaintOtp = String.format("%06d", random.nextInt(1_000_000));
        Backend.log("complaint OTP for " + backend.accounts.user(request).mobile + ": " + purse.complaintOtp);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "OTP sent");
        answer.put("verificationId", newId("VER"));
        return answer;
    }

    /** Stores an uploaded KYC document; with one on file the user counts as KYC done. */
    private Object document(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        if (request.body == null || request.body.isEmpty()) return Backend.refuse(400, failure("No document was uploaded"));
        String id = newId("DOC");
        purse.documents.add(id);
        purse.kycDone = true;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("docId", id);
        answer.put("message", "Document received");
        return answer;
    }

    /** Postpaid credit: activated on first ask with a limit, and shown with what is used of it. */
    private Object postpaidOffer(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        if (purse.creditLimit == 0) purse.creditLimit = 1000;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("creditLimit", purse.creditLimit);
        answer.put("availableCredit", purse.creditLimit - purse.outstanding);
        answer.put("outstanding", purse.outstanding);
        return answer;
    }

    /** The postpaid dashboard: the credit limit and what is used of it (a user is offered the credit on first use). */
    private Object postpaidDashboard(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        if (purse.creditLimit == 0) purse.creditLimit = CREDIT_OFFER;
        Map<String, Object> used = new LinkedHashMap<>();
        used.put("header", "Postpaid limit");
        used.put("original_limit", purse.creditLimit);
        used.put("pp_limit", purse.creditLimit);
        used.put("pp_consumed", purse.outstanding);
        used.put("pp_emi_consumed", rupees(purse.outstanding) + " used, " + rupees(purse.creditLimit - purse.outstanding) + " available");
        used.put("progress_color", "#FF2E7D32");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("order", List.of("used_amount_section"));
        answer.put("used_amount_section", used);
        return answer;
    }

    /** The personal-loan pitch page of the step asked for; the limit offered grows with what the user has paid from the wallet. */
    /** The personal loan a user is offered: ₹50000, and ten times what they have paid from the wallet, up to ₹5 lakh. */
    private static double loanLimit(Purse purse) {
        double paid = 0;
        if (purse != null) {
            synchronized (purse.transactions) {
                for (Map<String, Object> txn : purse.transactions) {
                    if ("debit".equals(txn.get("transactionType"))) paid += (double) txn.get("amount");
                }
            }
        }
        return 50000 + Math.min(450000, Math.floor(paid) * 10);
    }

    /** Loan applications begun from the pitch page's Check eligibility, by journey id: the limit offered. */
    private final Map<String, Double> loanJourneys = new ConcurrentHashMap<>();

    /** Check eligibility: a journey begins, whose page (the "action" the app opens) shows the limit. */
    private Object loanJourney(Request request) {
        String id = newId("PL");
        loanJourneys.put(id, loanLimit(purse(request)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("journeyId", id);
        answer.put("action", backend.url() + "wallet/loan?journeyId=" + id);
        return answer;
    }

    /** A loan journey's page: the eligibility found. */
    private Object loanPage(String journeyId) {
        Double limit = journeyId == null ? null : loanJourneys.get(journeyId);
        if (limit == null) return Backend.refuse(404, failure("No such application"));
        return "<html><head><title>Personal loan</title></head><body><h1>You are eligible</h1><p>A personal loan of up to "
                + rupees(limit) + ", application " + journeyId + "</p></body></html>";
    }

    private Object pitchPage(Request request) {
        Purse purse = purse(request);
        double limit = loanLimit(purse);
        String step = request.param("stepId");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("headers", Map.of("title", "Personal loan up to " + rupees(limit), "value", List.of(
                Map.of("imgUrl", "", "title", "Money in minutes", "desc", "Approved and sent to your bank account"),
                Map.of("imgUrl", "", "title", "Flexible tenure", "desc", "Repay in 3 to 24 months"))));
        answer.put("body", Map.of("title", "How it works", "value", List.of("Check your limit", "Choose an amount and tenure", "Get the money")));
        answer.put("faqs", Map.of("title", "Questions", "value", List.of(Map.of("title", "Who can apply?", "url", ""))));
        answer.put("footer", Map.of("title", "No paperwork", "cta", "Check eligibility", "ctaActionUrl", ""));
        answer.put("logoInfo", Map.of("title", "Personal loan", "value", ""));
        answer.put("path", List.of(step == null ? "pitch-page" : step));
        answer.put("stepId", Map.of("title", "Personal loan", "value", "Up to " + rupees(limit), "desc", "", "imgUrl", ""));
        return answer;
    }

    /** The most one add-money can bring in. */
    private static final double LOAD_LIMIT = 10000;

    /** An add-money bill: the transaction the payment step carries, with its hash and return pages. */
    private Object addMoneyBill(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        double amount = request.number("amount", 0);
        if (!(amount > 0) || amount > LOAD_LIMIT) {
            return Backend.refuse(400, failure("Add between " + rupees(1) + " and " + rupees(LOAD_LIMIT)));
        }
        String id = newId("LD");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("amount", amount);
        answer.put("transactionId", id);
        answer.put("merchantKey", "STANDIN");
        answer.put("paymentHash", Integer.toHexString((id + amount).hashCode()));
        answer.put("productInfo", request.param("prodInfo"));
        answer.put("sUrl", backend.url() + "olamoney/v1/payu/success");
        answer.put("fUrl", backend.url() + "olamoney/v1/payu/failure");
        return answer;
    }

    /** Adds money by UPI: a collect request goes to the VPA given, which the app then polls. */
    private Object upiCollect(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject body = body(request);
        double amount = amount(body, "amount");
        String vpa = text(body, "upiId");
        if (vpa == null || !vpa.matches("[\\w.-]+@[\\w.-]+")) return Backend.refuse(400, failure("Enter a valid UPI ID"));
        if (!(amount > 0) || amount > LOAD_LIMIT) {
            return Backend.refuse(400, failure("Add between " + rupees(1) + " and " + rupees(LOAD_LIMIT)));
        }
        String order = newId("UPI");
        purse.collects.put(order, amount);
        Map<String, Object> collect = new LinkedHashMap<>();
        collect.put("transaction_id", order);
        collect.put("order_id", order);
        collect.put("collect_request_sent", true);
        collect.put("collect_request_status", "sent");
        collect.put("pollDuration", 120);
        collect.put("pollInterval", 2);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("type", text(body, "type"));
        answer.put("response", collect);
        return answer;
    }

    /** The state of a collect request: the user's UPI app approves it, and the money is added once. */
    private Object upiStatus(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        String order = request.param("txn_id");
        Double amount = order == null ? null : purse.collects.remove(order);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("txn_id", order);
        if (amount != null) {
            synchronized (purse) {
                purse.cash += amount;
            }
            record(purse, "credit", "add_money", amount, "Added to wallet", "UPI collect " + order);
        }
        boolean added = amount != null || purse.transactions.stream().anyMatch(t -> String.valueOf(t.get("comments")).endsWith(" " + order));
        answer.put("payment_status", added ? "success" : "failed");
        return answer;
    }

    private final SecureRandom random = new SecureRandom();

    private static Map<String, Object> otpAnswer(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("code", "200");
        answer.put("message", message);
        answer.put("data", Map.of("transaction_id", newId("OTP")));
        return answer;
    }

    /** Sends a code to confirm a payment: printed on the log, as an SMS would bring it. */
    private Object paymentOtp(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        JsonObject body = body(request);
        purse.paymentOtp = String.format("%06d", random.nextInt(1_000_000));
        Backend.log("payment OTP for " + backend.accounts.user(request).mobile + " (" + text(body, "flow") + " of "
                + rupees(amount(body, "amount")) + "): " + purse.paymentOtp);
        return otpAnswer("OTP sent");
    }

    /** Checks the code given against the one last sent; a code is good once. */
    private Object checkPaymentOtp(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        String otp = text(body(request), "otp");
        if (otp == null || !otp.equals(purse.paymentOtp)) {
            return Backend.refuse(400, failure("The OTP is not correct"));
        }
        purse.paymentOtp = null;
        return otpAnswer("OTP verified");
    }

    /** A wallet debit for rides above this waits for the code sent to the rider. */
    private static final double TWO_FACTOR_LIMIT = 20;

    /** Pays the rider's ride due from the wallet, whose balance must cover it: at once up to the limit, above it once
     * the rider gives the code sent (validateAndDebit). A call for nothing due or not the amount due is refused there. */
    @SuppressWarnings("unchecked")
    private Object payDueFromWallet(Request request, Backend.Handler payDue) throws Exception {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        Object outstanding = backend.route("v3/payment/outstanding").handle(request);
        Object due = outstanding instanceof Map ? ((Map<String, Object>) outstanding).get("payment_amount") : null;
        double asked = Payments.breakupTotal(request.json.get("payment_breakup"));
        if (due == null || asked >= 0 && Math.abs(asked - Double.parseDouble((String) due)) > 0.005) return payDue.handle(request);
        double amount = Double.parseDouble((String) due);
        if (purse.cash < amount) {
            Map<String, Object> refusal = failure("Your wallet balance " + rupees(purse.cash) + " is less than " + rupees(amount));
            refusal.put("text", refusal.get("message"));
            return Backend.refuse(400, refusal);
        }
        if (amount <= TWO_FACTOR_LIMIT) {
            Object paid = payDue.handle(request);
            if (!(paid instanceof Backend.Refusal)) debitForRides(purse, amount);
            return paid;
        }
        String id = newId("OM");
        Map<String, Object> debit = new ConcurrentHashMap<>(Map.of("amount", amount, "state", "INITIATED", "request", request));
        purse.rideDebits.put(id, debit);
        purse.paymentOtp = String.format("%06d", random.nextInt(1_000_000));
        Backend.log("payment OTP for " + backend.accounts.user(request).mobile + " (ride of " + rupees(amount) + "): " + purse.paymentOtp);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("request_type", "INITIATE_PAYMENT");
        answer.put("flow_complete", false);
        answer.put("txn_id", id);
        answer.put("request_id", id);
        answer.put("text", "Enter the code sent to your phone");
        return answer;
    }

    private static void debitForRides(Purse purse, double amount) {
        synchronized (purse) {
            purse.cash -= amount;
        }
        record(purse, "debit", "ride", amount, "Paid for rides", "Rides due paid from the wallet");
    }

    /** Makes a ride debit waiting for its code, once the code given is the one sent. */
    private Object validateAndDebit(Request request, Backend.Handler payDue) throws Exception {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        String id = request.param("transactionId");
        Map<String, Object> debit = id == null ? null : purse.rideDebits.get(id);
        if (debit == null || !"INITIATED".equals(debit.get("state"))) return Backend.refuse(400, failure("This payment is not pending"));
        String otp = request.param("otp");
        if (otp == null || !otp.equals(purse.paymentOtp)) return Backend.refuse(400, failure("The OTP is not correct"));
        purse.paymentOtp = null;
        double amount = (double) debit.get("amount");
        Object paid = purse.cash < amount ? null : payDue.handle((Request) debit.get("request"));
        debit.put("state", paid == null || paid instanceof Backend.Refusal ? "FAILED" : "SUCCESSFUL");
        if ("FAILED".equals(debit.get("state"))) return Backend.refuse(400, failure("The payment could not be made"));
        debitForRides(purse, amount);
        return Map.of("transactionId", id, "transactionStatus", "SUCCESSFUL");
    }

    /** The state of a ride debit from the wallet, by its transaction id. */
    private Object rideDebitStatus(Request request) {
        Purse purse = purse(request);
        if (purse == null) return signedOut();
        String id = request.param("transaction_id");
        Map<String, Object> debit = id == null ? null : purse.rideDebits.get(id);
        boolean paid = debit != null && "SUCCESSFUL".equals(debit.get("state"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", paid ? "SUCCESS" : "FAILURE");
        answer.put("request_type", "payment_status");
        answer.put("header", paid ? "Payment successful" : "Payment not made");
        answer.put("text", paid ? rupees((double) debit.get("amount")) + " paid from your wallet" : "Your wallet was not debited");
        return answer;
    }
}
