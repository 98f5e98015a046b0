// Stand-in for RemoteMessage of Firebase Cloud Messaging: a push message read from the intent
// extras it arrives in; getData holds every extra that is not one of the reserved google.* keys.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the bundle accessors below exist; the library class also offers getNotification,
 * getPriority and a Builder.
 */
public final class RemoteMessage implements Parcelable {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(@NonNull Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    @Nullable
    public String getFrom() {
        return bundle.getString("from");
    }

    @Nullable
    public String getTo() {
        return bundle.getString("google.to");
    }

    @Nullable
    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    @Nullable
    public String getMessageType() {
        return bundle.getString("message_type");
    }

    @Nullable
    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public long getSentTime() {
        Object sent = bundle.get("google.sent_time");
        if (sent instanceof Long) {
            return (Long) sent;
        }
        if (sent instanceof String) {
            try {
                return Long.parseLong((String) sent);
            } catch (NumberFormatException ignored) {
                return 0L;
            }
        }
        return 0L;
    }

    public int getTtl() {
        Object ttl = bundle.get("google.ttl");
        if (ttl instanceof Integer) {
            return (Integer) ttl;
        }
        if (ttl instanceof String) {
            try {
                return Integer.parseInt((String) ttl);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            Bundle bundle = in.readBundle(RemoteMessage.class.getClassLoader());
            return new RemoteMessage(bundle != null ? bundle : new Bundle());
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };
}
