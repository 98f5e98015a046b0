// Stand-in for FirebaseInstallations of the Firebase SDK. The installation id (FID) is made on the
// device as the library makes it, 22 URL-safe base64 characters starting with c-f, and kept in
// shared preferences.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.ByteBuffer;
import java.util.UUID;

public class FirebaseInstallations {

    private static final String PREFS = "com.google.firebase.installations.PersistedInstallation";
    private static final String KEY_FID = "Fid";
    private static FirebaseInstallations instance;

    private final Context context;

    private FirebaseInstallations(Context context) {
        this.context = context;
    }

    @NonNull
    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    @NonNull
    public Task<String> getId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseInstallations.class) {
            String fid = prefs.getString(KEY_FID, null);
            if (fid == null) {
                fid = createFid();
                prefs.edit().putString(KEY_FID, fid).apply();
            }
            return Tasks.forResult(fid);
        }
    }

    @NonNull
    public Task<Void> delete() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_FID).apply();
        return Tasks.forResult(null);
    }

    /** A random UUID whose first 4 bits are 0111 (0x70), base64 URL-safe, cut to 22 characters. */
    private static String createFid() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer buffer = ByteBuffer.wrap(new byte[17]);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        byte[] bytes = buffer.array();
        bytes[16] = bytes[0];
        bytes[0] = (byte) ((0x0f & bytes[0]) | 0x70);
        return new String(Base64.encode(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)).substring(0, 22);
    }
}
