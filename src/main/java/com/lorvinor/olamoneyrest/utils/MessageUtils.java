package com.lorvinor.olamoneyrest.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Small UI helpers of the utility-payment screens.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            Utils.hideKeyboard(activity);
        }
    }

    /**
     * Shows message in view, then hides the view after durationMs.
     */
    public static void showMessage(final TextView view, String message, long durationMs) {
        if (view == null) {
            return;
        }
        view.setText(message);
        view.setVisibility(View.VISIBLE);
        view.postDelayed(() -> view.setVisibility(View.GONE), durationMs);
    }

    public static void showTimedMessage(TextView view, String message, long durationMs) {
        showMessage(view, message, durationMs);
    }

    /**
     * Dismisses every dialog of the list that is showing; null entries are skipped.
     */
    public static void dismissDialogs(List<Dialog> dialogs) {
        if (dialogs == null) {
            return;
        }
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * After a successful payment, offers the rating screen when the server asked for it.
     */
    public static void launchFeedback(Context context, boolean transactionSuccess,
                                      com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse ratingDetail) {
        if (context != null) {
            Utils.setHasTriggeredRatingDialog(context, transactionSuccess, ratingDetail);
        }
    }
}
