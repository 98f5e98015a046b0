/*
 * Lists the user's saved payment instruments in a bottom sheet built in code and reports the pick
 * to a PaymentCallbacks listener. The Builder copies its settings into a new controller; isReady
 * then loads the instruments from the session's payment details, and startPayment or
 * showPaymentOptions builds and shows the sheet. The instruments list, the current sheet and the
 * picked flag are shared between loading, showing and the click handlers. Dismissing the sheet by
 * a row click reports the instrument, while any other dismissal reports onClose.
 */
package yoda.rearch.payment;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentItem;

import java.util.ArrayList;
import java.util.List;

import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.payment.factory.InstrumentsFactory;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.navigation.core.data.NavDestination;

/**
 * A payment sheet for screens outside the ride flow (self-drive payment and refund): it lists the
 * user's saved instruments (as the payment details of the session hold them) under the total, and
 * reports the one picked to its {@link PaymentCallbacks}. Closing the sheet without a pick reports
 * onClose.
 */
public class PaymentController {

    private final Activity activity;
    private final ServicesViewModel servicesViewModel;
    private final PaymentCallbacks listener;
    private final boolean compact;
    private final boolean newFlow;
    private boolean paymentEnabled;
    private boolean offersEnabled;
    private boolean refundMode;
    private String source;
    private String totalLabel;
    private String amount;
    private ScreenInsets screenInsets;
    /**
     * Filled only by isReady. startPayment reloads it only when it is empty, so a list loaded
     * earlier is reused even if later options differ.
     */
    private final List<InstrumentItem> instruments = new ArrayList<>();
    private BottomSheetDialog sheet;
    /**
     * Tells the sheet's dismiss listener whether the dismissal came from a row click; it is reset
     * to false for each new sheet.
     */
    private boolean picked;

    private PaymentController(ServicesViewModel servicesViewModel, Activity activity, PaymentCallbacks listener,
                              boolean compact, boolean newFlow) {
        this.servicesViewModel = servicesViewModel;
        this.activity = activity;
        this.listener = listener;
        this.compact = compact;
        this.newFlow = newFlow;
    }

    /** Loads the instruments the options allow; true when the session has payment details. */
    public boolean isReady(PaymentRequest request, PaymentOptions options) {
        // Cleared before the checks, so a false return leaves the count at zero and the sheet
        // showing the no-instruments text.
        instruments.clear();
        CustomerSession session = AppComponent.from(activity).getAppConfig();
        PaymentResponse details = session != null ? session.getPaymentDetails() : null;
        // No session, no payment details or no instrument map: nothing is loaded.
        if (details == null || details.instruments == null) {
            return false;
        }
        // The order follows the map's values() iteration. Null entries, disallowed types and
        // instruments the factory turns into null are all skipped.
        for (Instrument instrument : details.instruments.values()) {
            InstrumentItem item = instrument != null && isAllowed(instrument, options)
                    ? InstrumentsFactory.createInstrument(instrument) : null;
            if (item != null) {
                instruments.add(item);
            }
        }
        return true;
    }

    private static boolean isAllowed(Instrument instrument, PaymentOptions options) {
        // Cards are filtered only when options exist, disallow cards and the instrument has
        // attributes. For example, with cards disallowed, a type of "prepaid_card" is excluded,
        // since the match ignores case.
        if (options == null || options.isAllowCards() || instrument.attributes == null) {
            return true;
        }
        String type = instrument.attributes.type;
        return !"CARD".equalsIgnoreCase(type) && !"PREPAID_CARD".equalsIgnoreCase(type);
    }

    public int getInstrumentCount() {
        return instruments.size();
    }

    /**
     * Shows the sheet for the payment, the given instrument (if any) marked as the current one.
     * mode ("NOW"/"LATER") and the corporate reasons are kept by the host's own request.
     */
    public void startPayment(PaymentRequest request, PaymentOptions options, String instrumentId, String category,
                             CorpReasons reasons, String mode, Bundle params) {
        // isReady's result is not checked here, so with no payment details the sheet still opens
        // and shows the empty text.
        if (instruments.isEmpty()) {
            isReady(request, options);
        }
        showSheet(instrumentId);
    }

    /** Shows the instruments there are (none: the sheet says so). */
    public void showPaymentOptions() {
        showSheet(null);
    }

    private void showSheet(String selectedId) {
        // Returns without any callback, including onToggle, when payment is disabled or the
        // activity is finishing.
        if (activity.isFinishing() || !paymentEnabled) {
            return;
        }
        // The old sheet's dismiss listener is removed first, so replacing it does not report
        // onClose for the old sheet.
        if (sheet != null && sheet.isShowing()) {
            sheet.setOnDismissListener(null);
            sheet.dismiss();
        }
        // 16 dp in pixels. For example, at density 2.0 this gives 32 px, and rows get half of
        // that, 16 px, above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The bottom inset is added to the normal padding, e.g. 32 + 48 = 80 px.
        content.setPadding(padding, padding, padding,
                padding + (screenInsets != null ? screenInsets.bottom : 0));

        TextView total = new TextView(activity);
        // For example, label "Total" and amount "120" give "Total  120". A null label with an
        // amount leaves a leading two-space gap, and both null give an empty line.
        total.setText((totalLabel != null ? totalLabel : "") + (amount != null ? "  " + amount : ""));
        total.setPadding(0, 0, 0, padding);
        content.addView(total);

        if (instruments.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText(R.string.no_ins_text);
            content.addView(empty);
        }
        for (InstrumentItem item : instruments) {
            TextView row = new TextView(activity);
            row.setText(item.title);
            row.setPadding(0, padding / 2, 0, padding / 2);
            // Only the row whose instrument id equals selectedId is marked. showPaymentOptions
            // passes null, so no row is marked.
            row.setSelected(selectedId != null && item.mInstrument != null && selectedId.equals(item.mInstrument.instrumentId));
            row.setOnClickListener(v -> onPicked(item));
            content.addView(row);
        }
        if (offersEnabled && !refundMode) {
            TextView offers = new TextView(activity);
            offers.setText(R.string.offers_free_rides);
            offers.setPadding(0, padding, 0, 0);
            // The click dismisses the sheet without setting picked, so onClose is still reported
            // along with onNavigate.
            offers.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putString("source", source);
                sheet.dismiss();
                listener.onNavigate(NavDestination.PAYMENT_OFFER, args);
            });
            content.addView(offers);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // Reset before the new sheet exists, so a pick from an earlier sheet cannot suppress this
        // sheet's onClose.
        picked = false;
        sheet = new BottomSheetDialog(activity);
        sheet.setContentView(scroll);
        sheet.setOnDismissListener(dialog -> {
            if (!picked) {
                listener.onClose();
            }
        });
        listener.onToggle(true);
        sheet.show();
    }

    private void onPicked(InstrumentItem item) {
        // Set before dismiss so the dismiss listener skips onClose. onInstrumentChanged is then
        // called before onInstrumentSelected, which gets null params.
        picked = true;
        sheet.dismiss();
        listener.onInstrumentChanged(item);
        listener.onInstrumentSelected(item, null);
    }

    /**
     * Holds settings until build copies them into a new controller. The Builder itself is not
     * changed by build, so it can build several controllers.
     */
    public static class Builder {
        private boolean paymentEnabled;
        private boolean offersEnabled;
        private boolean refundMode;
        private String source;
        private String totalLabel;
        private String amount;
        private ScreenInsets screenInsets;

        public Builder setPaymentEnabled(boolean paymentEnabled) {
            this.paymentEnabled = paymentEnabled;
            return this;
        }

        public Builder setOffersEnabled(boolean offersEnabled) {
            this.offersEnabled = offersEnabled;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        /** The bottom inset is kept clear under the sheet's rows. */
        public Builder setScreenInsets(ScreenInsets screenInsets) {
            this.screenInsets = screenInsets;
            return this;
        }

        public Builder setTotalLabel(String totalLabel) {
            this.totalLabel = totalLabel;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /** A refund: the sheet picks the instrument the money goes back to, and shows no offers. */
        public Builder setRefundMode(boolean refundMode) {
            this.refundMode = refundMode;
            return this;
        }

        public PaymentController build(ServicesViewModel servicesViewModel, Activity activity, PaymentCallbacks listener,
                                       boolean compact, boolean newFlow) {
            PaymentController controller = new PaymentController(servicesViewModel, activity, listener, compact, newFlow);
            controller.paymentEnabled = paymentEnabled;
            controller.offersEnabled = offersEnabled;
            controller.refundMode = refundMode;
            controller.source = source;
            controller.totalLabel = totalLabel;
            controller.amount = amount;
            controller.screenInsets = screenInsets;
            return controller;
        }
    }
}
