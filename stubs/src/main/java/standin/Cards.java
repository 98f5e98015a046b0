/* Stand-in backend (see Backend): the saved-card calls of the card screens. A card is added with its details sealed on
   the device with the card gateway's key for its brand (the app config's adyen_keys, for the currencies of its
   payment_gateways), which only this side can open; the card then stands among the user's instruments, where it is
   renamed and its auto pay consent kept. The card vault's hash for INR cards is made from the user. */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Cards {

    /** The currencies whose cards are added through the gateway (INR cards go through the card vault). */
    private static final List<String> GATEWAY_CURRENCIES = List.of("AUD", "GBP", "NZD", "USD");
    private static final List<String> BRANDS = List.of("VISA", "MASTERCARD", "AMEX", "DINERS", "MAESTRO", "RUPAY");

    private final Payments payments;
    private final KeyPair gatewayKey;
    private final AtomicLong ids = new AtomicLong(9100);

    Cards(Backend backend, Payments payments) {
        this.payments = payments;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            gatewayKey = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Backend.Handler config = backend.route("v3/config/new");
        backend.on("v3/config/new", request -> {
            Object answer = config == null ? null : config.handle(request);
            if (answer instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) answer;
                fields.put("payment_gateways", Map.of("adyen", GATEWAY_CURRENCIES));
                fields.put("adyen_keys", keys());
            }
            return answer;
        });
        backend.on("v3/payment/add_card", this::add);
        backend.on("v4/payment/update_card_attributes", this::rename);
        backend.on("v3/payment/si_consent", this::consent);
        backend.on("v3/payment/get_card_hash", this::hash);
    }

    /** The gateway's public key ("exponent|modulus" in hex) and 3-D Secure directory for each brand. */
    private Map<String, Object> keys() {
        RSAPublicKey key = (RSAPublicKey) gatewayKey.getPublic();
        String publicKey = key.getPublicExponent().toString(16) + "|" + key.getModulus().toString(16);
        Map<String, Object> keys = new LinkedHashMap<>();
        for (String brand : BRANDS) {
            keys.put(brand, Map.of("directory_id", "A0000" + Math.abs(brand.hashCode() % 100000), "pub_key", publicKey));
        }
        return keys;
    }

    /** Opens the sealed card, checks it and keeps it among the user's instruments. */
    private Object add(Request request) {
        Payments.Wallet wallet = payments.wallet(request);
        if (wallet == null) return refusal("USER_NOT_FOUND", "Please sign in again");
        JsonObject card;
        try {
            card = open(request.param("encrypted_data"));
        } catch (Exception e) {
            return refusal("INVALID_CARD", "We could not read this card. Please enter it again.");
        }
        String number = card.has("number") ? card.get("number").getAsString().replaceAll("\\D", "") : "";
        if (number.length() < 12 || !luhn(number)) {
            return refusal("INVALID_CARD", "This card number is not valid");
        }
        String brand = brand(number);
        String last4 = number.substring(number.length() - 4);
        String nickName = request.param("card_display_name");
        Payments.Instrument instrument = new Payments.Instrument("card-" + ids.incrementAndGet(), "CARD",
                brand + " \u2022\u2022\u2022\u2022 " + last4, nickName == null || nickName.isEmpty() ? "" : nickName);
        instrument.extra.put("sub_type", "credit_card");
        instrument.extra.put("brand", brand);
        instrument.extra.put("mask", "XXXXXXXXXXXX" + last4);
        instrument.extra.put("card_bin", number.substring(0, 6));
        instrument.extra.put("exp_mon", text(card, "expiryMonth"));
        instrument.extra.put("exp_yr", text(card, "expiryYear"));
        instrument.extra.put("name_on_card", text(card, "holderName"));
        synchronized (wallet) {
            wallet.instruments.put(instrument.id, instrument);
        }
        System.out.println("standin: card added for " + request.param("currency_code") + ": " + instrument.title);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("header", "Card added");
        answer.put("instrument_id", instrument.id);
        return answer;
    }

    /** A saved card's new name (attributes.card_name). */
    private Object rename(Request request) {
        Payments.Instrument card = card(request);
        if (card == null) return refusal("INVALID_INSTRUMENT", "This card is no longer on your account");
        JsonObject attributes = request.json.has("attributes") ? request.json.getAsJsonObject("attributes") : new JsonObject();
        String name = text(attributes, "card_name");
        if (name.trim().isEmpty() || name.length() > 16) {
            return refusal("INVALID_NAME", "Give the card a name of up to 16 letters");
        }
        card.subTitle = name.trim();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "SUCCESS");
        answer.put("text", "Card name saved");
        return answer;
    }

    /** Auto pay on or off for a saved card: the consent is kept on the card. */
    private Object consent(Request request) {
        Payments.Instrument card = card(request);
        if (card == null) return refusal("INVALID_INSTRUMENT", "This card is no longer on your account");
        boolean enabled = Boolean.parseBoolean(request.param("si_consent"));
        card.extra.put("si_consent", enabled);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("enabled", enabled);
        answer.put("header", enabled ? "Auto pay is on" : "Auto pay is off");
        answer.put("text", enabled ? "Rides are paid from this card once they end" : "You will pay for each ride yourself");
        return answer;
    }

    /** The hash with which the card vault stores a new card of the user. */
    private Object hash(Request request) {
        String userId = request.param("user_id");
        if (payments.wallet(request) == null || userId == null) return refusal("USER_NOT_FOUND", "Please sign in again");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(("standin|" + userId).getBytes(StandardCharsets.UTF_8));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", "SUCCESS");
            answer.put("hash_details", Map.of("save_user_card_hash", String.format("%0128x", new BigInteger(1, digest)),
                    "merchant_key", "standin"));
            return answer;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Payments.Instrument card(Request request) {
        Payments.Wallet wallet = payments.wallet(request);
        String id = request.param("instrument_id");
        Payments.Instrument card = wallet == null || id == null ? null : wallet.instruments.get(id);
        return card != null && "CARD".equals(card.type) ? card : null;
    }

    /** "adyenjs_..$" + the AES key sealed with the gateway's RSA key + "$" + IV and AES-GCM sealed JSON, in base64. */
    private JsonObject open(String sealed) throws Exception {
        String[] parts = sealed.split("\\$");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, gatewayKey.getPrivate());
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(parts[1]));
        byte[] ivAndData = Base64.getDecoder().decode(parts[2]);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, ivAndData, 0, 12));
        byte[] json = aes.doFinal(ivAndData, 12, ivAndData.length - 12);
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String brand(String number) {
        if (number.startsWith("34") || number.startsWith("37")) return "AMEX";
        if (number.startsWith("36") || number.startsWith("38")) return "DINERS";
        if (number.startsWith("4")) return "VISA";
        if (number.matches("^(5[1-5]|2[2-7]).*")) return "MASTERCARD";
        if (number.matches("^5[0678].*")) return "MAESTRO";
        if (number.startsWith("6")) return "RUPAY";
        return "CARD";
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static Backend.Refusal refusal(String reason, String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "FAILURE");
        answer.put("reason", reason);
        answer.put("header", text);
        answer.put("text", text);
        return Backend.refuse(400, answer);
    }
}
