package com.lorvinor.customer.utils;

import android.content.Context;

import com.lorvinor.customer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yoda.booking.model.DemandTimer;
import yoda.booking.model.WaitScreenMessages;

/**
 * The wait (demand queue) content of a retry screen the app builds itself, with no retry details
 * from the server: the offline booking's wait for the SMS reply.
 */
public final class RetryConfigUtils {

    private RetryConfigUtils() {
    }

    /** One wait message, shown from the start: the offline booking's header and text. */
    public static List<WaitScreenMessages> getDqMessages(Context context) {
        List<WaitScreenMessages> messages = new ArrayList<>();
        messages.add(new WaitScreenMessages(0, context.getString(R.string.offline_default_text), null,
                context.getString(R.string.offline_default_header), context.getString(R.string.offline_default_text),
                null, null, null, null));
        return messages;
    }

    /** No timed progress stages: the offline wait has no timeout (the screen's timeout is -1). */
    public static List<DemandTimer> getDqTimer(Context context) {
        return Collections.emptyList();
    }
}
