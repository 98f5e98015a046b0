package yoda.rearch.category.core.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import yoda.rearch.models.BookingBlockerSheetData;

/**
 * The sheet a confirmation screen shows when the server blocks a booking until the user acts: the
 * blocker's header and text, its primary call to action (go on with the booking) and its
 * secondary one (close the sheet). The host puts getContentView() in its bottom sheet.
 */
public class BookingBlockerSheet {

    /** What the user does on the sheet; a host acts on the calls it needs. */
    public interface Listener {
        /** The primary call to action: the booking goes on. */
        default void onProceedBooking() {
        }

        /** The host refreshes the payment balance the blocker is about. */
        default void onRefreshBalance() {
        }

        /** The corporate payment mode changed on the sheet. */
        default void onCorpModeChanged() {
        }

        /** The secondary call to action: the sheet closes. */
        default void onDismissSheet() {
        }

        /** The host fetches the balance again. */
        default void onBalanceRequested() {
        }
    }

    private final Activity activity;
    private final boolean fullScreen;
    private final BookingBlockerSheetData data;
    private final Listener listener;
    private final String source;
    private View contentView;

    /**
     * fullScreen is kept for the hosts that pass it; the sheet has one layout. source is the
     * category of the screen that shows it.
     */
    public BookingBlockerSheet(Activity activity, boolean fullScreen, BookingBlockerSheetData data,
                               Listener listener, String source) {
        this.activity = activity;
        this.fullScreen = fullScreen;
        this.data = data;
        this.listener = listener;
        this.source = source;
    }

    /** Builds the sheet's views from the blocker data (again, if built before). */
    public void setup() {
        contentView = buildView();
    }

    /** The same as setup, under the name some hosts use. */
    public void bind() {
        setup();
    }

    public View getContentView() {
        if (contentView == null) {
            setup();
        }
        return contentView;
    }

    private View buildView() {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(padding, padding, padding, padding);
        if (data == null) {
            return sheet;
        }
        addText(sheet, data.getHeader());
        addText(sheet, data.getText());
        if (!TextUtils.isEmpty(data.getPrimaryCTA())) {
            Button proceed = new Button(activity);
            proceed.setText(data.getPrimaryCTA());
            proceed.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onProceedBooking();
                }
            });
            sheet.addView(proceed);
        }
        if (!TextUtils.isEmpty(data.getSecondaryCTA())) {
            Button dismiss = new Button(activity);
            dismiss.setText(data.getSecondaryCTA());
            dismiss.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDismissSheet();
                }
            });
            sheet.addView(dismiss);
        }
        return sheet;
    }

    private void addText(LinearLayout sheet, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView view = new TextView(activity);
        view.setText(text);
        sheet.addView(view);
    }
}
