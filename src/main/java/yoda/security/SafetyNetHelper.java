/*
 * Runs a delayed SafetyNet device attestation and logs its decoded payload to analytics.
 * startSafetyNetCheck returns at once when Google Play is unavailable, otherwise it schedules
 * requestAttestation on a thread pool 10 seconds later. That call sends a fresh 32-byte random
 * nonce, and on success reportAttestation logs the nonce with the decoded JWS payload as a
 * "safety_net" event. Only success is handled; a failed attestation logs nothing.
 */
package yoda.security;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import yoda.analytics.Analytics;
import yoda.utils.GoogleUtils;

import quanolor.utils.ThreadPools;

public final class SafetyNetHelper {
   private static byte[] randomNonce() {
      byte[] nonce = new byte[32];
      SecureRandom sr = new SecureRandom();
      sr.nextBytes(nonce);
      return nonce;
   }

   private static void reportAttestation(byte[] nonce, SafetyNetApi.AttestationResponse response) {
      HashMap<String, String> info = new HashMap<>(2);
      String encodedData = decodePayload(response.getJwsResult());
      // Logs the same nonce passed to attest, in standard Base64, so each event pairs the nonce
      // with its payload.
      info.put("nounce", Base64.encodeToString(nonce, Base64.DEFAULT));
      info.put("data", encodedData);
      Analytics.logEvent("safety_net", info);
   }

   /*
   * Wrapper on the SafetyNetClient call.
   *
   */
   private static void requestAttestation() {
      byte[] nonce = randomNonce();
      SafetyNet.getClient(OlaApp.appContext)
            .attest(nonce, OlaApp.appContext.getResources().getString(R.string.google_api_key))
            .addOnSuccessListener(response -> reportAttestation(nonce, response));
   }

   /**
    * Decode safetyNet JWT data
    *
    * @param result The result String
    * @return The decoded data
    */
   private static String decodePayload(@NonNull String result) {
      // Limit -1 keeps trailing empty parts, so "a.b." still yields three; only the middle part is
      // decoded, as URL-safe Base64, and any other part count gives an empty string.
      String[] resultParts = result.split("\\.", -1);
      if (resultParts.length == 3) {
         return new String(Base64.decode(resultParts[1], Base64.URL_SAFE));
      }
      return "";
   }

   public static void startSafetyNetCheck() {
      if (GoogleUtils.isGooglePlayUnavailable()) return;
      Runnable safetyNetRequest = () -> requestAttestation();
      ThreadPools.INSTANCE.postDelayed("safety_net",safetyNetRequest,10, TimeUnit.SECONDS);
   }
}
