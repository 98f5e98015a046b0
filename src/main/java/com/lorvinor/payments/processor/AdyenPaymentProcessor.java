/*
 * Seals a card's details on the device and posts them to the payment server to add a card, to add
 * it and pay, or to continue a 3-D Secure step. addCard and addCardAndPay both go through
 * buildRequest, which calls encrypt. If sealing fails, buildRequest reports to the callback and
 * returns null, so nothing is posted. Every request that is sent goes through post, which records
 * its tag in pending. An answer reaches the callback only while its tag is still there, so
 * release() silences every request in flight.
 */
package com.lorvinor.payments.processor;

import android.app.Activity;
import android.util.Base64;

import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.payments.models.AddCardRequest;
import com.lorvinor.payments.models.CardRequest;
import com.lorvinor.payments.models.ChallengeResponseData;
import com.lorvinor.payments.models.ContinueAddRequest;
import com.lorvinor.payments.models.IdentifyData;
import com.lorvinor.payments.models.paypal.AddAndUpdateCardRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import yoda.payment.http.PaymentApi;

/**
 * The card gateway's client-side encryption: the card's details are sealed on the device with the
 * gateway's public key for the brand ("exponent|modulus" in hex) and only the sealed text goes to the
 * server (v3/payment/add_card), which adds the card or asks for 3-D Secure (IDENTIFY, CHALLENGE).
 */
public class AdyenPaymentProcessor implements PaymentProcessor {

    /**
     * Starts the sealed text; encrypt appends the sealed AES key and the sealed card data after
     * it, joined by a '$'.
     */
    private static final String PREFIX = "adyenjs_0_1_25$";

    /** The tags of the requests in flight; an answer to one released is dropped. */
    private final List<String> pending = new ArrayList<>();

    @Override
    public void addCard(CardRequest card, NetworkCallback callback, String currencyCode, String lat, String lng,
                        String deviceId, String sessionId, String tag, String source, Activity activity,
                        boolean expiredCardFlow, String directoryId, String publicKey, String bookingId,
                        boolean isPickupLocation) {
        // A null request means sealing failed and the callback has already had onFailure, so
        // nothing is posted.
        AddCardRequest request = buildRequest(card, callback, currencyCode, lat, lng, deviceId, sessionId, tag, source,
                expiredCardFlow, directoryId, publicKey, isPickupLocation);
        if (request != null) {
            JsonObject body = new Gson().toJsonTree(request).getAsJsonObject();
            // booking_id is added to the JSON tree after Gson serialization, because
            // AddCardRequest carries no booking id; add_card is the only request sent with one.
            body.addProperty("booking_id", bookingId);
            post(activity, "v3/payment/add_card", body, callback, tag);
        }
    }

    /**
     * Seals the card the same way as addCard, then wraps the request with the payment details and
     * posts it to add_card_and_pay without a booking id.
     */
    @Override
    public void addCardAndPay(CardRequest card, NetworkCallback callback, String currencyCode, String lat, String lng,
                              String deviceId, String sessionId, String tag, String source, Activity activity,
                              boolean expiredCardFlow, AddAndUpdateCardRequest paymentData, String directoryId,
                              String publicKey, boolean isPickupLocation) {
        AddCardRequest request = buildRequest(card, callback, currencyCode, lat, lng, deviceId, sessionId, tag, source,
                expiredCardFlow, directoryId, publicKey, isPickupLocation);
        if (request != null) {
            // A null paymentData still posts, with a null payment details field and a null user
            // id.
            AddAndUpdateCardRequest payRequest = new AddAndUpdateCardRequest(request,
                    paymentData != null ? paymentData.paymentDetails : null, paymentData != null ? paymentData.userId : null);
            post(activity, "v3/payment/add_card_and_pay", new Gson().toJsonTree(payRequest).getAsJsonObject(), callback, tag);
        }
    }

    @Override
    public void continueAuthentication(Activity activity, String directoryId, String publicKey, String status,
                                       String userId, String authId, NetworkCallback callback,
                                       ChallengeResponseData challengeData, String messageVersion, String tag) {
        // The status is matched case-insensitively; a challenge fails at once under the tag and
        // sends nothing, so pending is not touched.
        if ("CHALLENGE".equalsIgnoreCase(status)) {
            // A challenge is answered in the issuer's 3-D Secure screen, which needs its SDK.
            callback.onFailure(new IllegalStateException("3-D Secure challenge is not available"), tag);
            return;
        }
        // Any other status, such as IDENTIFY, posts the directory id, public key and message
        // version with the user and auth ids to continue_add_card.
        ContinueAddRequest request = new ContinueAddRequest();
        request.userId = userId;
        request.authId = authId;
        request.identifyData = new IdentifyData();
        request.identifyData.directoryId = directoryId;
        request.identifyData.publickey = publicKey;
        request.identifyData.messageVersion = messageVersion;
        post(activity, "v3/payment/continue_add_card", new Gson().toJsonTree(request).getAsJsonObject(), callback, tag);
    }

    @Override
    public void release() {
        // After the tags are cleared, post's callbacks drop any later answer; the requests
        // themselves still run to the end.
        pending.clear();
    }

    /**
     * Seals first, so a bad key fails before any request object is built; the zip code and
     * nickname travel in plain fields beside the sealed text.
     */
    private AddCardRequest buildRequest(CardRequest card, NetworkCallback callback, String currencyCode, String lat,
                                        String lng, String deviceId, String sessionId, String tag, String source,
                                        boolean expiredCardFlow, String directoryId, String publicKey,
                                        boolean isPickupLocation) {
        String sealed;
        try {
            sealed = encrypt(card, publicKey);
        } catch (Exception e) {
            // Catches a missing or malformed key (IllegalArgumentException, or a non-hex part that
            // fails BigInteger parsing), a JSON failure and any crypto failure.
            callback.onFailure(e, tag);
            return null;
        }
        AddCardRequest.Attributes attributes = new AddCardRequest.Attributes();
        attributes.userLat = lat;
        attributes.userLng = lng;
        attributes.zipCode = card.getZipCode();
        attributes.source = source;
        attributes.sessionId = sessionId;
        attributes.isPickupLocation = isPickupLocation;
        IdentifyData identifyData = new IdentifyData();
        identifyData.directoryId = directoryId;
        identifyData.publickey = publicKey;
        return new AddCardRequest(deviceId, lat, lng, currencyCode, sealed, card.getNickName(),
                new AddCardRequest.MetaData(), attributes, expiredCardFlow, identifyData, null);
    }

    /** The card's details as JSON, sealed with a new AES key that is itself sealed with the RSA key. */
    static String encrypt(CardRequest card, String publicKey) throws Exception {
        // The key must contain a '|' between exponent and modulus; a null or unsplit key throws
        // here, and buildRequest turns that into onFailure.
        if (publicKey == null || !publicKey.contains("|")) {
            throw new IllegalArgumentException("No encryption key for this card");
        }
        String[] parts = publicKey.split("\\|");
        // parts[0] is the exponent and parts[1] the modulus, both read as hex, while
        // RSAPublicKeySpec takes the modulus first; for "10001|C3A5..." the exponent is 65537, and
        // any part after a second '|' is ignored.
        PublicKey rsa = KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(parts[1], 16), new BigInteger(parts[0], 16)));
        // Gives milliseconds in UTC with a literal Z, using the US locale so the digits stay ASCII
        // whatever the device's language.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject json = new JSONObject();
        try {
            json.put("number", card.getNumber());
            json.put("holderName", card.getHolderName());
            json.put("cvc", card.getCvc());
            json.put("expiryMonth", card.getExpiryMonth());
            json.put("expiryYear", card.getExpiryYear());
            json.put("generationtime", iso.format(card.getGenerationTime()));
        } catch (JSONException e) {
            // Rethrows as an unchecked exception, so buildRequest sees every failure through the
            // same catch.
            throw new IllegalStateException(e);
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // Makes a new 256-bit key on each call, so no two sealed texts share an AES key.
        generator.init(256);
        SecretKey aes = generator.generateKey();
        // A fresh 12-byte random IV, the length GCM uses directly.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher data = Cipher.getInstance("AES/GCM/NoPadding");
        data.init(Cipher.ENCRYPT_MODE, aes, new GCMParameterSpec(128, iv));
        // doFinal appends the 128-bit (16-byte) tag, so a 100-byte JSON gives 116 bytes.
        byte[] sealedData = data.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
        // IV first, then ciphertext and tag: 12 + 116 = 128 bytes, which Base64 turns into 172
        // characters.
        byte[] ivAndData = new byte[iv.length + sealedData.length];
        System.arraycopy(iv, 0, ivAndData, 0, iv.length);
        System.arraycopy(sealedData, 0, ivAndData, iv.length, sealedData.length);
        // RSA seals only the 32-byte AES key, never the card data itself.
        Cipher key = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        key.init(Cipher.ENCRYPT_MODE, rsa);
        // NO_WRAP keeps each Base64 part on one line, so the '$' separators are the only breaks in
        // the result.
        return PREFIX + Base64.encodeToString(key.doFinal(aes.getEncoded()), Base64.NO_WRAP) + "$"
                + Base64.encodeToString(ivAndData, Base64.NO_WRAP);
    }

    /** Posts the body; the answer (its JSON) or the failure reaches the callback under the tag. */
    private void post(Activity activity, String url, JsonObject body, final NetworkCallback callback, final String tag) {
        PaymentApi api = DataManager.getInstance(activity).getService(PaymentApi.class);
        // The url only selects the PaymentApi call: add_card and add_card_and_pay match exactly,
        // and any other url goes to continueAddCard.
        NetworkRequest<JsonObject, HttpsErrorCodes> request = "v3/payment/add_card".equals(url) ? api.addCard(body)
                : "v3/payment/add_card_and_pay".equals(url) ? api.addCardAndPay(body) : api.continueAddCard(body);
        // The tag is recorded before execute, so even an immediate answer finds it; a duplicate
        // tag adds a second entry, and each answer removes one.
        pending.add(tag);
        request.execute(tag, new ResponseCallback<JsonObject, HttpsErrorCodes>() {
            @Override
            public void onSuccess(JsonObject answer) {
                // remove returns false once release() has cleared the tags, and the answer is then
                // dropped.
                if (pending.remove(tag)) {
                    callback.onSuccess(answer, tag);
                }
            }

            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes error) {
                // The callback gets only the throwable; the HttpsErrorCodes value is not passed
                // on.
                if (pending.remove(tag)) {
                    callback.onFailure(throwable, tag);
                }
            }
        });
    }
}
