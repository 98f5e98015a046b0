/*
 * Stand-in backend (see Backend): the UPI SDK's linking calls (its preferences, the bank library's config, the bank
 * list, device verification and token, consent, VPAs) and the bank's side that the bank's UPI library stand-in
 * (com.calbedor.upi.OliveUpiManager) calls (upi/bank/...): each mobile number's bank accounts, found at a bank when
 * the customer first looks there, with their debit card, UPI PIN, VPA and balance. The payer-side screens' calls too:
 * the user's UPI IDs as payment instruments, the collect requests merchants raise on them (upi/merchant/collect), the
 * server's signature (checksum) on a payment's terms, and the payment at the bank by the merchant library.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers the UPI linking, bank-side and payer-side routes it registers on the Backend, holding
 * all state in memory for the life of the object. A mobile number is bound first. Discovery then
 * opens one account per bank for that number, and an account can pay only once it has its PIN flag
 * set and a VPA. The customers, vpas, instrumentIds and collects maps are shared by every handler,
 * and an account list or a single account is locked while it is scanned or its balance changes.
 * Checksums use a random secret made per instance, so only the same Upi object that signed a
 * payment's terms accepts them in merchantPay.
 */
final class Upi {

    /** The banks on the switch: IIN, IFSC prefix, name. */
    private static final String[][] BANKS = {
            {"607153", "UTIB", "Axis Bank"},
            {"607152", "HDFC", "HDFC Bank"},
            {"508534", "ICIC", "ICICI Bank"},
            {"607094", "SBIN", "State Bank of India"},
    };

    /** One bank account of a customer. */
    static final class BankAccount {
        final String iin;
        final String ifsc;
        final String bankName;
        final String number;
        final String holder;
        final String card;
        /**
         * Every account starts with a fixed balance of 5000 and a card that expires three years
         * after the object is made. The card number is the account number's last six digits, so
         * set-PIN input is checked only against these derived values, not against any card a bank
         * has issued.
         */
        final YearMonth cardExpiry = YearMonth.now().plusYears(3);
        boolean pinSet;
        String vpa;
        double balance = 5000;

        BankAccount(String[] bank, String number, String holder) {
            this.iin = bank[0];
            this.ifsc = bank[1] + "0000" + number.substring(number.length() - 3);
            this.bankName = bank[2];
            this.number = number;
            this.holder = holder;
            this.card = number.substring(number.length() - 6);
        }

        String masked() {
            return "XXXXXXXX" + number.substring(number.length() - 4);
        }

        Map<String, Object> toJson() {
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("vpa", vpa == null ? "" : vpa);
            account.put("iin", iin);
            account.put("ifsc", ifsc);
            account.put("bankName", bankName);
            account.put("name", holder);
            account.put("maskedAccnumber", masked());
            account.put("type", "savings");
            account.put("status", "A");
            account.put("mbeba", pinSet ? "Y" : "N");
            account.put("dLength", 6);
            return account;
        }
    }

    private final Backend backend;
    /** Each mobile number's accounts, in the order found. */
    private final Map<String, List<BankAccount>> customers = new ConcurrentHashMap<>();
    /** The VPAs taken, to the mobile number holding each. */
    private final Map<String, String> vpas = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100);
    /** Each VPA's instrument id. */
    private final Map<String, Long> instrumentIds = new ConcurrentHashMap<>();
    /** The collect requests waiting for their payer, by gateway transaction id. */
    private final Map<String, Map<String, Object>> collects = new ConcurrentHashMap<>();
    private final String secret = Long.toHexString(new java.security.SecureRandom().nextLong());

    Upi(Backend backend) {
        this.backend = backend;
        backend.on("v1/upi/turbo/preferences", this::preferences);
        backend.on("v2/upi/turbo/axis/config", this::gatewayConfig);
        backend.on("v1/upi/turbo/bank_list", r -> Map.of("data", banks()));
        backend.on("v1/upi/customers/verification/initiate", this::verification);
        backend.on("v1/upi/customer/token/initiate", this::token);
        backend.on("v1/upi/turbo/customer/consent", this::consent);
        backend.on("v1/upi/customer/vpa/available/initiate", this::vpaAvailable);
        backend.on("v1/upi/customer/vpa/initiate", this::vpaCreate);
        backend.on("v1/upi/customer/deregister", this::deregister);
        backend.on("upi/bank/bind", this::bind);
        backend.on("upi/bank/banks", r -> ok(banks()));
        backend.on("upi/bank/discover", this::discover);
        backend.on("upi/bank/pin", this::setPin);
        backend.on("upi/bank/vpa", this::linkVpa);
        backend.on("upi/bank/accounts", r -> grouped(mobile(r)));
        backend.on("upi/bank/remove", this::removeVpa);
        backend.on("upi/bank/balance", this::balance);
        backend.on("upi/bank/pay", this::pay);
        backend.on("v1/payments/create/ajax", this::createPayment);
        backend.on("v1/upi/payment_details", this::paymentDetails);
        backend.on("v1/upi/pending_collects", this::pendingCollects);
        backend.on("upi/merchant/collect", this::collect);
        backend.on("v1/upi/checksum", this::checksum);
        backend.on("upi/bank/merchant_pay", this::merchantPay);
        Backend.Handler status = backend.route("v3/payment/status");
        backend.on("v3/payment/status", r -> "upi_account".equals(r.param("instrument_type"))
                ? paymentStatus(r) : status == null ? null : status.handle(r));
    }

    /** An in-app UPI payment of an order: the customer's (the contact's) linked account with its PIN set is debited. */
    private Object createPayment(Request request) {
        String order = request.param("order_id");
        double due = backend.payments.upiOrderAmount(order);
        double amount = request.number("amount", -1) / 100;
        if (due < 0) return Backend.refuse(400, Map.of("error", Map.of("code", "BAD_REQUEST_ERROR", "description", "This order is paid or not known")));
        if (Math.abs(due - amount) > 0.005) return Backend.refuse(400, Map.of("error", Map.of("code", "BAD_REQUEST_ERROR", "description", "The amount does not match the order")));
        BankAccount payer = null;
        List<BankAccount> accounts = customers.getOrDefault(mobile(request), List.of());
        synchronized (accounts) {
            // The first account with a VPA and the PIN flag is debited without any PIN being
            // entered, unlike a UPI debit, which needs the payer's UPI PIN each time.
            for (BankAccount account : accounts) if (payer == null && account.vpa != null && account.pinSet) payer = account;
        }
        if (payer == null) return Backend.refuse(400, Map.of("error", Map.of("code", "BAD_REQUEST_ERROR", "description", "No bank account is linked for UPI")));
        synchronized (payer) {
            if (payer.balance < amount) return Backend.refuse(400, Map.of("error", Map.of("code", "BAD_REQUEST_ERROR", "description", "Insufficient funds in the account")));
            payer.balance -= amount;
        }
        backend.payments.upiOrderPaid(order);
        Backend.log("UPI payment of \u20b9" + amount + " from " + payer.vpa + " for " + order);
        return Map.of("razorpay_payment_id", "pay_" + ids.incrementAndGet(), "razorpay_order_id", order);
    }

    private Object paymentStatus(Request request) {
        // The app names the order it paid as the transaction (its order_id is "NA" then).
        String order = request.param("transaction_id");
        if (order == null || order.isEmpty()) order = request.param("order_id");
        boolean paid = backend.payments.isUpiOrderPaid(order);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", paid ? "SUCCESS" : "FAILURE");
        answer.put("request_type", "payment_status");
        answer.put("header", paid ? "Payment successful" : "Payment not made");
        answer.put("text", paid ? "Paid from your bank account" : "Your bank account was not debited");
        return answer;
    }

    private static List<Object> banks() {
        List<Object> banks = new ArrayList<>();
        for (String[] bank : BANKS) {
            banks.add(Map.of("iin", bank[0], "ifsc", bank[1], "name", bank[2], "logo", ""));
        }
        return banks;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", "00");
        result.put("result", "SUCCESS");
        result.put("message", "Success");
        result.put("data", data);
        return result;
    }

    /** A refusal as the bank's switch gives one: its code and text. */
    private static Backend.Refusal refuse(String code, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("result", "FAILURE");
        result.put("message", message);
        return Backend.refuse(400, result);
    }

    private static String mobile(Request request) {
        String mobile = request.param("mobile");
        if (mobile == null) mobile = request.param("contact");
        return mobile == null ? "" : mobile.replaceAll("\\D", "").replaceAll("^91(\\d{10})$", "$1");
    }

    /** The SDK's settings for the customer: the payer account types, the merchant's name, no time limit. */
    private Object preferences(Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> popular = new ArrayList<>();
        for (int i = 0; i < BANKS.length; i++) {
            popular.add(Map.of("priority", String.valueOf(i + 1), "iin", BANKS[i][0], "display_name", BANKS[i][2], "bank_logo", ""));
        }
        answer.put("popular_banks", popular);
        answer.put("payer_account_type_mappings", Map.of("savings", "savings", "current", "current"));
        answer.put("features", Map.of("supported_payer_account_types", List.of("savings", "current")));
        answer.put("merchant", Map.of("display_name", "Rides"));
        answer.put("timeouts", Map.of("olive_sdk_timeout", 0));
        return answer;
    }

    /** The bank library's config for the customer: the merchant's channel on the bank and a token for the number. */
    private Object gatewayConfig(Request request) {
        String mobile = mobile(request);
        if (mobile.isEmpty()) return Backend.refuse(400, Map.of("error", Map.of("code", "BAD_REQUEST_ERROR",
                "description", "The contact is required")));
        Map<String, Object> gateway = new LinkedHashMap<>();
        gateway.put("merchant_channel_id", "RIDESAPP");
        gateway.put("merchant_id", "RIDES01");
        gateway.put("mcc_code", "4121");
        gateway.put("sub_merchant_id", "RIDES01");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("creds", new LinkedHashMap<>());
        answer.put("customer", Map.of("contact", mobile));
        answer.put("gateway_config", gateway);
        answer.put("token", Map.of("gateway_token", "gw-" + Integer.toHexString((mobile + ids.incrementAndGet()).hashCode())));
        return answer;
    }

    private Object verification(Request request) {
        if (request.param("uuid") == null && request.param("simid") == null) {
            return Backend.refuse(400, Map.of("error", Map.of("code", "BAD_REQUEST_ERROR", "description", "The device is required")));
        }
        return Map.of("status", "verification_initiated");
    }

    private Object token(Request request) {
        return Map.of("token", "ct-" + Integer.toHexString((request.param("uuid") + ids.incrementAndGet()).hashCode()));
    }

    private Object consent(Request request) {
        return Map.of("consent", List.of(Map.of("status", "given", "timestamp", String.valueOf(request.param("timestamp")))));
    }

    private Object vpaAvailable(Request request) {
        String vpa = request.param("vpa");
        if (vpa == null) vpa = request.param("username");
        return Map.of("available", vpa != null && !vpas.containsKey(vpa.toLowerCase()));
    }

    private Object vpaCreate(Request request) {
        String vpa = request.param("vpa");
        if (vpa == null || vpas.putIfAbsent(vpa.toLowerCase(), mobile(request)) != null) {
            return Backend.refuse(400, Map.of("error", Map.of("code", "VPA_NOT_AVAILABLE", "description", "This UPI ID is taken")));
        }
        String id = "vpa_" + ids.incrementAndGet();
        backend.on("v1/upi/customer/vpa/" + id + "/default", r -> Map.of("id", id, "address", r.param("vpa") == null ? "" : r.param("vpa"), "default", true));
        return Map.of("id", id, "address", vpa, "default", false);
    }

    private Object deregister(Request request) {
        List<BankAccount> accounts = customers.remove(mobile(request));
        if (accounts != null) for (BankAccount account : accounts) if (account.vpa != null) vpas.remove(account.vpa);
        return Map.of("status", "deregistered");
    }

    /** Device binding: the handshake's mobile number is bound. */
    private Object bind(Request request) {
        String mobile = mobile(request);
        if (!mobile.matches("[6-9]\\d{9}")) return refuse("U16", "The mobile number could not be verified");
        customers.computeIfAbsent(mobile, m -> new ArrayList<>());
        return ok(new LinkedHashMap<>());
    }

    private List<BankAccount> accounts(Request request) {
        return customers.get(mobile(request));
    }

    /** The customer's accounts at the bank of the IIN; the bank opens one savings account the first time it is asked. */
    private Object discover(Request request) {
        List<BankAccount> accounts = accounts(request);
        if (accounts == null) return refuse("U17", "The device is not registered");
        String iin = request.param("iin");
        String[] bank = null;
        for (String[] known : BANKS) if (known[0].equals(iin)) bank = known;
        if (bank == null) return refuse("XH", "The bank is not on UPI");
        List<Object> found = new ArrayList<>();
        synchronized (accounts) {
            for (BankAccount account : accounts) if (account.iin.equals(iin)) found.add(account.toJson());
            if (found.isEmpty()) {
                String mobile = mobile(request);
                Accounts.User user = backend.accounts.find(mobile);
                // The bank opens an account on the first lookup instead of returning accounts it
                // already holds. The number is built from the mobile number and the IIN, so a
                // later lookup at the same bank finds the same account. For example, mobile
                // 9876543210 at IIN 607153 gives 91543210153, IFSC UTIB0000153, card 210153 and
                // masked number XXXXXXXX0153.
                BankAccount account = new BankAccount(bank, "91" + mobile.substring(4) + iin.substring(3),
                        user == null || user.name.isEmpty() ? "Account holder" : user.name);
                accounts.add(account);
                found.add(account.toJson());
                Backend.log("debit card of " + account.masked() + " at " + account.bankName + ": last six digits "
                        + account.card + ", valid till " + String.format("%02d/%02d",
                        account.cardExpiry.getMonthValue(), account.cardExpiry.getYear() % 100));
            }
        }
        return ok(found);
    }

    /** The account a request names (its masked number and IFSC), or null. */
    private BankAccount account(Request request) {
        List<BankAccount> accounts = accounts(request);
        JsonElement named = request.json.get("account");
        if (accounts == null || named == null || !named.isJsonObject()) return null;
        JsonObject account = named.getAsJsonObject();
        String masked = account.has("maskedAccnumber") ? account.get("maskedAccnumber").getAsString() : "";
        String ifsc = account.has("ifsc") ? account.get("ifsc").getAsString() : "";
        synchronized (accounts) {
            for (BankAccount known : accounts) if (known.masked().equals(masked) && known.ifsc.equals(ifsc)) return known;
        }
        return null;
    }

    /** Sets the UPI PIN, once the debit card's last six digits and expiry match the account's card. */
    private Object setPin(Request request) {
        BankAccount account = account(request);
        if (account == null) return refuse("XK", "The account is not found");
        String digits = String.valueOf(request.param("card_last_digits"));
        String expiry = String.valueOf(request.param("card_expiry")).replaceAll("\\s", "");
        String[] parts = expiry.split("/");
        boolean expiryMatches = parts.length == 2 && parts[0].matches("\\d{1,2}") && parts[1].matches("\\d{2,4}")
                && Integer.parseInt(parts[0]) == account.cardExpiry.getMonthValue()
                && Integer.parseInt(parts[1]) % 100 == account.cardExpiry.getYear() % 100;
        if (!account.card.equals(digits) || !expiryMatches) return refuse("ZM", "The card details are incorrect");
        // Only the card's last six digits and its expiry are checked. No OTP is asked for and no
        // PIN value is taken or stored; pinSet is just a flag. Setting a real UPI PIN also needs
        // the bank's OTP and the new PIN.
        account.pinSet = true;
        return ok(new LinkedHashMap<>());
    }

    /** Puts the VPA on the account (a VPA is held by one number only), answering all the customer's accounts. */
    private Object linkVpa(Request request) {
        BankAccount account = account(request);
        if (account == null) return refuse("XK", "The account is not found");
        String vpa = String.valueOf(request.param("new_vpa")).toLowerCase();
        if (!vpa.contains("@")) vpa = vpa + "@rides";
        if (!vpa.matches("[a-z0-9.\\-]{3,}@[a-z]+")) return refuse("ZE", "The UPI ID is not valid");
        String mobile = mobile(request);
        String holder = vpas.putIfAbsent(vpa, mobile);
        if (holder != null && !holder.equals(mobile)) return refuse("ZF", "This UPI ID is taken");
        if (account.vpa != null && !account.vpa.equals(vpa)) vpas.remove(account.vpa);
        account.vpa = vpa;
        return ok(customerAccounts(mobile));
    }

    private List<Object> customerAccounts(String mobile) {
        Map<String, Map<String, Object>> byBank = new LinkedHashMap<>();
        List<BankAccount> accounts = customers.getOrDefault(mobile, List.of());
        synchronized (accounts) {
            for (BankAccount account : accounts) {
                if (account.vpa == null) continue;
                Map<String, Object> group = byBank.computeIfAbsent(account.bankName, name -> {
                    Map<String, Object> g = new LinkedHashMap<>();
                    g.put("bankName", name);
                    g.put("accounts", new ArrayList<>());
                    return g;
                });
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) group.get("accounts");
                list.add(account.toJson());
            }
        }
        return new ArrayList<>(byBank.values());
    }

    /** The customer's accounts that have a VPA, grouped by bank (the library answers the list itself). */
    private Object grouped(String mobile) {
        if (!customers.containsKey(mobile)) return refuse("U17", "The device is not registered");
        return customerAccounts(mobile);
    }

    private Object removeVpa(Request request) {
        BankAccount account = account(request);
        if (account == null || account.vpa == null) return refuse("XK", "The account is not linked");
        vpas.remove(account.vpa);
        account.vpa = null;
        // the bank account no longer pays the rider's rides: it leaves the payment methods as the linking added it
        Accounts.User user = backend.accounts.find(mobile(request));
        if (user != null) backend.payments.removeUpiAccount(user.id, account.masked(), account.ifsc);
        return ok(new LinkedHashMap<>());
    }

    private Object balance(Request request) {
        BankAccount account = account(request);
        if (account == null) return refuse("XK", "The account is not found");
        Map<String, Object> answer = ok(new LinkedHashMap<>());
        answer.put("ledgerBalance", String.format("%.2f", account.balance));
        return answer;
    }

    /** Pays the payee from the account with its VPA: refused when the balance falls short. */
    private Object pay(Request request) {
        BankAccount account = account(request);
        if (account == null || account.vpa == null) return refuse("XK", "The account is not linked");
        // The PIN flag is checked, but no PIN comes with the request. A UPI debit needs the payer
        // to enter the UPI PIN for each payment.
        if (!account.pinSet) return refuse("ZH", "Set the UPI PIN of the account first");
        double amount = request.number("amount", -1);
        if (amount <= 0) return refuse("U69", "The amount is not valid");
        synchronized (account) {
            if (account.balance < amount) return refuse("Z9", "Insufficient funds in the account");
            account.balance -= amount;
        }
        Backend.log("UPI payment of \u20b9" + request.param("amount") + " from " + account.vpa + " to " + request.param("payee_vpa"));
        return ok(Map.of("rrn", String.valueOf(ids.incrementAndGet())));
    }

    /** The signed-in user's linked VPAs (a bank account with its UPI PIN set), to their instrument ids. */
    private Map<String, Long> userVpas(Request request) {
        Accounts.User user = backend.accounts.user(request);
        Map<String, Long> found = new LinkedHashMap<>();
        List<BankAccount> accounts = user == null ? null : customers.get(user.mobile);
        if (accounts == null) return found;
        synchronized (accounts) {
            for (BankAccount account : accounts) {
                if (account.vpa != null && account.pinSet) {
                    found.put(account.vpa, instrumentIds.computeIfAbsent(account.vpa, v -> ids.incrementAndGet()));
                }
            }
        }
        return found;
    }

    private Object paymentDetails(Request request) {
        if (backend.accounts.user(request) == null) return Backend.refuse(401, Map.of("reason", "Please sign in again"));
        Map<String, Object> instruments = new LinkedHashMap<>();
        userVpas(request).forEach((vpa, id) -> instruments.put(String.valueOf(id), Map.of("attrib", Map.of("vpa", vpa, "third_party_vpa", false))));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("payment_section", Map.of("grp_order", List.of(Map.of("type", "vpa", "ins", new ArrayList<>(instruments.keySet())))));
        info.put("instr", instruments);
        return Map.of("status", "SUCCESS", "instrument_info", info);
    }

    /** The user's UPI IDs (or the one the instrument names) and the collect requests waiting on them. */
    private Object pendingCollects(Request request) {
        JsonElement named = request.json.get("instrument");
        long only = named != null && named.isJsonObject() && named.getAsJsonObject().has("entity_instrument_id")
                ? named.getAsJsonObject().get("entity_instrument_id").getAsLong() : 0;
        List<Object> instruments = new ArrayList<>();
        List<Object> pending = new ArrayList<>();
        userVpas(request).forEach((vpa, id) -> {
            if (only != 0 && only != id) return;
            instruments.add(Map.of("entity_instrument_id", id, "instrument_type", "vpa", "attributes", Map.of("vpa", vpa)));
            for (Map<String, Object> collect : collects.values()) if (vpa.equals(collect.get("payerVpa"))) pending.add(collect);
        });
        return Map.of("status", "SUCCESS", "response", Map.of("instruments", instruments, "upi", Map.of("pendingTransactions", pending)));
    }

    /** A merchant asks the payer's VPA for money: the request waits for the payer's approval. */
    private Object collect(Request request) {
        String payer = String.valueOf(request.param("payer_vpa")).toLowerCase();
        double amount = request.number("amount", -1);
        if (!vpas.containsKey(payer)) return refuse("ZH", "The payer's UPI ID is not known");
        if (amount <= 0 || request.param("payee_vpa") == null) return refuse("U69", "The amount or payee is not valid");
        Map<String, Object> collect = new LinkedHashMap<>();
        collect.put("type", "COLLECT");
        collect.put("gatewayTransactionId", "COL" + ids.incrementAndGet());
        collect.put("payerVpa", payer);
        collect.put("payeeVpa", request.param("payee_vpa"));
        collect.put("payeeName", request.param("payee_name") == null ? request.param("payee_vpa") : request.param("payee_name"));
        collect.put("amount", String.format("%.2f", amount));
        collect.put("remarks", request.param("remarks") == null ? "" : request.param("remarks"));
        collect.put("merchantId", "RIDES01");
        collect.put("transactionTimestamp", java.time.Instant.now().toString());
        collect.put("expiry", java.time.Instant.now().plusSeconds(86400).toString());
        collects.put((String) collect.get("gatewayTransactionId"), collect);
        return ok(collect);
    }

    private String sign(String payer, String payee, String amount, String transaction) {
        try {
            byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(String.join("|", secret, payer, payee,
                    amount, transaction).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return java.util.HexFormat.of().formatHex(hash);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The payment's terms signed for the bank: the payer is the user's VPA the instrument names; a collect's terms are
     * the waiting request's own, an intent's the link's.
     */
    private Object checksum(Request request) {
        JsonObject upi = request.json.has("upi") ? request.json.getAsJsonObject("upi") : new JsonObject();
        JsonObject instrument = request.json.has("instrument") ? request.json.getAsJsonObject("instrument") : new JsonObject();
        long id = instrument.has("entity_instrument_id") ? instrument.get("entity_instrument_id").getAsLong() : 0;
        String payer = null;
        for (Map.Entry<String, Long> vpa : userVpas(request).entrySet()) if (vpa.getValue() == id) payer = vpa.getKey();
        if (payer == null) return Backend.refuse(400, Map.of("reason", "Sorry", "text", "This UPI ID is not linked to your account"));
        Map<String, Object> signed = new LinkedHashMap<>();
        String transaction;
        if ("COLLECT".equals(upi.has("type") ? upi.get("type").getAsString() : "")) {
            Map<String, Object> collect = collects.get(upi.has("gatewayTransactionId") ? upi.get("gatewayTransactionId").getAsString() : "");
            if (collect == null || !payer.equals(collect.get("payerVpa"))) {
                return Backend.refuse(400, Map.of("reason", "Sorry", "text", "This payment request is no longer open"));
            }
            signed.putAll(collect);
            transaction = (String) collect.get("gatewayTransactionId");
        } else {
            for (String key : new String[] {"payeeVpa", "payeeName", "amount", "transactionDescription", "transactionReference", "refUrl", "mcc"}) {
                if (upi.has(key)) signed.put(key, upi.get(key).getAsString());
            }
            if (!signed.containsKey("payeeVpa") || !String.valueOf(signed.get("amount")).matches("\\d+(\\.\\d{1,2})?")) {
                return Backend.refuse(400, Map.of("reason", "Sorry", "text", "This payment link has no payee or amount"));
            }
            transaction = "INT" + ids.incrementAndGet();
            signed.put("transactionId", transaction);
            signed.put("type", "INTENT");
        }
        signed.put("merchantId", "RIDES01");
        signed.put("merchantChannelId", "RIDESAPP");
        signed.put("payerVpa", payer);
        signed.put("merchantChecksum", sign(payer, String.valueOf(signed.get("payeeVpa")), String.valueOf(signed.get("amount")), transaction));
        return Map.of("status", "SUCCESS", "response", Map.of("status", "SUCCESS", "upi", signed));
    }

    private static Backend.Refusal declined(String code, String description) {
        return Backend.refuse(400, Map.of("status", "FAILURE", "errorCode", code, "errorDescription", description));
    }

    /** The bank pays a payment the merchant's server signed, from the payer VPA's account; a paid collect is closed. */
    private Object merchantPay(Request request) {
        String payer = String.valueOf(request.param("payerVpa"));
        String payee = String.valueOf(request.param("payeeVpa"));
        String amountText = String.valueOf(request.param("amount"));
        String transaction = request.param("gatewayTransactionId") != null ? request.param("gatewayTransactionId") : String.valueOf(request.param("transactionId"));
        if (!sign(payer, payee, amountText, transaction).equals(request.param("merchantChecksum"))) {
            return declined("U30", "The payment request is not signed by the merchant");
        }
        String mobile = vpas.get(payer);
        BankAccount account = null;
        for (BankAccount known : customers.getOrDefault(mobile == null ? "" : mobile, List.of())) if (payer.equals(known.vpa)) account = known;
        // As in pay, only the PIN flag is tested. No PIN is verified before the debit.
        if (account == null || !account.pinSet) return declined("XK", "The account is not linked");
        double amount = request.number("amount", -1);
        if (amount <= 0) return declined("U69", "The amount is not valid");
        synchronized (account) {
            if (account.balance < amount) return declined("Z9", "Insufficient funds in the account");
            account.balance -= amount;
        }
        collects.remove(transaction);
        Backend.log("UPI payment of \u20b9" + amountText + " from " + payer + " to " + payee + " (" + transaction + ")");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("gatewayTransactionId", transaction);
        answer.put("gatewayResponseCode", "00");
        answer.put("amount", amountText);
        answer.put("payerVpa", payer);
        answer.put("payeeVpa", payee);
        answer.put("rrn", String.valueOf(ids.incrementAndGet()));
        return answer;
    }
}
