package com.lorvinor.customer.offline.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.OfflineTemplate;

/**
 * Reads the reply to an offline booking SMS. A reply of the offline booking starts with the
 * template's text; the rest of it is the booking answer as JSON. Any other SMS, or a reply whose
 * answer cannot be read, gives null.
 */
public class SmsBookingParser {

    public OfflineParseResult parse(Context context, String smsBody, OfflineTemplate template) {
        if (smsBody == null || template == null || TextUtils.isEmpty(template.text)) {
            return null;
        }
        String body = smsBody.trim();
        if (!body.startsWith(template.text)) {
            return null;
        }
        String answer = body.substring(template.text.length()).trim();
        if (answer.isEmpty()) {
            return null;
        }
        try {
            OfflineBookingResult result = AppComponent.getInstance().fromJson(answer, OfflineBookingResult.class);
            return result != null ? new OfflineParseResult(result) : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
