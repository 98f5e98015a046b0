/*
 * Stand-in backend (see Backend): the Amazon Pay SDK's events service, which takes the SDK's sealed metric and crash
 * event files. It makes its own key pair when it starts and logs the public key; the app seals uploads with it when the
 * setting apay.events.publicKey carries it. Each upload is opened and its events kept per client, in memory.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ApayEvents {

    /** One key pair a run, made when the first stand-in starts. */
    private static final KeyPair KEYS = makeKeys();
    /** Events received, by client id and event kind. */
    private final Map<String, Integer> received = new ConcurrentHashMap<>();

    ApayEvents(Backend backend) {
        backend.on("v3/sdk/metric-events", request -> receive("metric", request));
        backend.on("v3/sdk/crash-events", request -> receive("crash", request));
    }

    private static KeyPair makeKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keys = generator.generateKeyPair();
            Backend.log("events service key (-Dapay.events.publicKey=): "
                    + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            return keys;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body is four lines: IV, sealed session key, sealed data (a header line, then the events) and client id. */
    private Object receive(String kind, Request request) {
        String[] lines = request.body.split("\n");
        String text;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            byte[] sessionKey = rsa.doFinal(Base64.getDecoder().decode(lines[1]));
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"),
                    new GCMParameterSpec(128, Base64.getDecoder().decode(lines[0])));
            text = new String(aes.doFinal(Base64.getDecoder().decode(lines[2])), StandardCharsets.UTF_8);
        } catch (Exception | Error e) {
            return Backend.refuse(400, Map.of("status", "FAILURE", "text", "The upload could not be opened"));
        }
        long events = text.lines().skip(1).filter(line -> !line.isBlank()).count();
        int total = received.merge(lines[3] + " " + kind, (int) events, Integer::sum);
        Backend.log("Amazon Pay " + kind + " events from " + lines[3] + ": " + events + " (" + total + " in all)");
        return Map.of("status", "SUCCESS", "received", events);
    }
}
