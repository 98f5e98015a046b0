// Stand-in for InternalAuthManager of Login with Amazon: the app's client id, read as the SDK reads
// it from the API key in assets/api_key.txt (the "clientId" claim of that JWT), and its redirect URI.
package com.amazon.identity.auth.device.authorization;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public final class InternalAuthManager {

    private static InternalAuthManager instance;

    private final String clientId;

    private InternalAuthManager(Context context) {
        clientId = readClientId(context);
    }

    public static synchronized InternalAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new InternalAuthManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Null when the app ships no readable API key. */
    public String getClientId() {
        return clientId;
    }

    public String getRedirectURI(Context context) {
        return "amzn://" + context.getPackageName();
    }

    private static String readClientId(Context context) {
        try (InputStream in = context.getAssets().open("api_key.txt"); Scanner scanner = new Scanner(in, "UTF-8")) {
            String key = scanner.useDelimiter("\\A").hasNext() ? scanner.next().trim() : "";
            String[] parts = key.split("\\.");
            if (parts.length < 2) {
                return null;
            }
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
            return new JSONObject(payload).optString("clientId", null);
        } catch (Exception e) {
            return null;
        }
    }
}
