/*
 * Builds an AlertDialog from a Data holder set beforehand, and show() does nothing until setData
 * has given it one. The subtitle, the card header and each point are joined into one message, and
 * both buttons call the data's listener.
 */
package yoda.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.lorvinor.customer.payments.models.PaymentStatusInfo;

import java.util.List;

/**
 * An information card shown as a dialog: a title, a subtitle, a card with its header and a list
 * of points, a call to action (a link the listener opens) and a dismiss button.
 */
public class InfoCardDialog {

    /** What the card shows. */
    public static class Data {
        public String title;
        public String subtitle;
        public String cardHeader;
        public String ctaText;
        public String ctaUrl;
        public List<PaymentStatusInfo.ContentInfo> points;
        public String dismissText;
        public Listener listener;
    }

    public interface Listener {
        void onCtaClicked();

        void onDismissed();
    }

    private final Context context;
    /**
     * Stays null until setData. The button handlers read this field when they are tapped, so a
     * later setData changes which listener they call.
     */
    private Data data;

    public InfoCardDialog(Context context) {
        this.context = context;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void show() {
        if (context == null || data == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        append(message, data.subtitle);
        append(message, data.cardHeader);
        // Points are optional. Null entries and entries with empty text are skipped, so three
        // points with one empty give two bullet lines.
        if (data.points != null) {
            for (PaymentStatusInfo.ContentInfo point : data.points) {
                if (point != null && !TextUtils.isEmpty(point.contentText)) {
                    append(message, "\u2022 " + point.contentText);
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(data.title)
                .setMessage(message.toString());
        // The CTA button is added only when its text is non-empty, but the dismiss button is added
        // in every case.
        if (!TextUtils.isEmpty(data.ctaText)) {
            builder.setPositiveButton(data.ctaText, (dialog, which) -> {
                if (data.listener != null) {
                    data.listener.onCtaClicked();
                }
            });
        }
        builder.setNegativeButton(data.dismissText, (dialog, which) -> {
            if (data.listener != null) {
                data.listener.onDismissed();
            }
        });
        builder.show();
    }

    /**
     * Skips empty text and puts a blank line only between pieces, never before the first.
     * Appending "A", then "", then "B" gives "A\n\nB".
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
