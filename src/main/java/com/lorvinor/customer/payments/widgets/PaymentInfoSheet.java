/*
 * Builds a plain alert dialog from a SheetData set beforehand. show() joins the sub header, the
 * text and each non-empty point into one message, with a blank line between pieces. The continue
 * button is always added, but the know-more button appears only when its text is present. Button
 * taps reach the listener held in SheetData.
 */
package com.lorvinor.customer.payments.widgets;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.lorvinor.customer.payments.models.PaymentStatusInfo;

import java.util.List;

/**
 * The sheet shown once a card is added: its header, sub header, text and points, a continue button
 * and a know-more button, each reported to the listener.
 */
public class PaymentInfoSheet {

    public static class SheetData {
        public String header;
        public String subHeader;
        public String text;
        public List<PaymentStatusInfo.ContentInfo> points;
        public String ctaText;
        public String knowMoreText;
        public String knowMoreLink;
        public String headerImageUrl;
        public SheetListener listener;
    }

    public interface SheetListener {
        void onContinue();

        void onKnowMore();
    }

    private final Context context;
    private SheetData data;

    public PaymentInfoSheet(Context context) {
        this.context = context;
    }

    public void setData(SheetData data) {
        this.data = data;
    }

    public void show() {
        // Without a context or data nothing is shown, so calling show() before setData does
        // nothing.
        if (context == null || data == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        append(message, data.subHeader);
        append(message, data.text);
        if (data.points != null) {
            for (PaymentStatusInfo.ContentInfo point : data.points) {
                // Each point becomes a bullet line such as "• No extra fee". Null points and empty
                // texts are skipped.
                if (point != null && !TextUtils.isEmpty(point.contentText)) {
                    append(message, "\u2022 " + point.contentText);
                }
            }
        }
        // The dialog is not cancelable, so it closes only through one of its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(data.header)
                .setMessage(message.toString())
                .setCancelable(false)
                .setPositiveButton(data.ctaText, (dialog, which) -> {
                    // The listener is read from data at tap time. A null listener still lets the
                    // button close the dialog.
                    if (data.listener != null) {
                        data.listener.onContinue();
                    }
                });
        if (!TextUtils.isEmpty(data.knowMoreText)) {
            builder.setNeutralButton(data.knowMoreText, (dialog, which) -> {
                if (data.listener != null) {
                    data.listener.onKnowMore();
                }
            });
        }
        builder.show();
    }

    /**
     * Skips empty text and puts "\n\n" only between pieces. For example, sub header "A" and text
     * "B" give "A\n\nB", with no leading gap.
     */
    private static void append(StringBuilder message, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (message.length() > 0) {
            message.append("\n\n");
        }
        message.append(text);
    }
}
