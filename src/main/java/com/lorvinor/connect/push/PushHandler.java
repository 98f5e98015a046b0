package com.lorvinor.connect.push;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a push message that came as a Bundle to PushMessageHandler, as a map of its string
 * values. Keys whose value is null are left out.
 */
public class PushHandler {

    public void handlePush(Bundle data, Context context) {
        if (data == null) {
            return;
        }
        Map<String, String> payload = new HashMap<>();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value != null) {
                payload.put(key, String.valueOf(value));
            }
        }
        new PushMessageHandler(context).handlePush(payload);
    }
}
