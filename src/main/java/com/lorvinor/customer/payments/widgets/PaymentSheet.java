/*
 * Keeps the filtered instruments in a list field that loadInstruments fills from the session's
 * payment details and showInstruments pushes into the adapter. The stale flag ties these together:
 * it starts true, setProfile and setCurrencyCode set it, and loadInstruments clears it, so
 * getContentView and getInstruments reload only when needed, while refresh always reloads. The
 * view and adapter are created on the first getContentView call; until then showInstruments does
 * nothing and the data waits for the view. Taps arrive through the callback methods this class
 * implements, and the two builders differ in which filters and selection behaviour they can set.
 */
package com.lorvinor.customer.payments.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSelectionListener;
import com.lorvinor.customer.payments.listeners.PaymentModeCallback;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.utils.InstrumentsFactory;
import com.lorvinor.customer.payments.utils.PaymentModeAdapter;
import com.lorvinor.customer.payments.utils.PaymentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import yoda.payment.model.AvailabilityRule;
import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentResponse;

/**
 * The payment instruments of the user's payment details as a list for a bottom sheet: those its
 * availability rule allows for the profile and currency given (and for the cab category and
 * booking time, when built for a booking). The host shows getContentView() in its own sheet; a
 * tapped instrument or action goes to the listener, held weakly.
 */
public class PaymentSheet implements PaymentModeCallback {

    private final Context context;
    /**
     * May be null when no listener was given to the builder. Both tap handlers check for that and
     * for a cleared reference.
     */
    private final WeakReference<? extends PaymentSelectionListener> listenerRef;
    private final String source;
    private final String cabCategory;
    /**
     * When true, an instrument's rule must also allow the "later" pickup mode.
     */
    private final boolean laterBooking;
    /**
     * When false, taps are only reported as clicks and selectedInstrument is left unchanged.
     */
    private final boolean selectionEnabled;
    /**
     * Profile and currency are not final: setProfile and setCurrencyCode change them and mark the
     * list stale.
     */
    private String profile;
    private String currencyCode;

    private View contentView;
    private PaymentModeAdapter adapter;
    /**
     * Reused and cleared on each load. getInstruments returns this same list object, so callers
     * holding it see later reloads.
     */
    private final List<InstrumentItem> instruments = new ArrayList<>();
    /**
     * Kept apart from the list. showInstruments passes only its instrument id to the adapter.
     */
    private InstrumentItem selectedInstrument;
    /**
     * Starts true, so the first view or getInstruments call loads the instruments.
     */
    private boolean stale = true;

    /**
     * Private, so sheets are made only through the two builders below.
     */
    private PaymentSheet(Context context, WeakReference<? extends PaymentSelectionListener> listenerRef,
                         String profile, String currencyCode, String source, String cabCategory,
                         boolean laterBooking, boolean selectionEnabled) {
        this.context = context;
        this.listenerRef = listenerRef;
        this.profile = profile;
        this.currencyCode = currencyCode;
        this.source = source;
        this.cabCategory = cabCategory;
        this.laterBooking = laterBooking;
        this.selectionEnabled = selectionEnabled;
    }

    /** The list, built on first use; the host puts it in its bottom sheet. */
    public View getContentView() {
        if (contentView == null) {
            // Inflated without a parent. The host attaches it to its sheet, and dismiss() detaches
            // it.
            contentView = LayoutInflater.from(context).inflate(R.layout.payment_mode_option_view, null);
            RecyclerView list = contentView.findViewById(R.id.payment_list);
            // This sheet is the adapter's callback, so row taps come back to onInstrumentSelected
            // and onActionSelected.
            adapter = new PaymentModeAdapter(context, this, source, currencyCode, source, "");
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setAdapter(adapter);
            // Loads only when stale, so instruments already fetched through getInstruments are
            // reused as they are.
            if (stale) {
                loadInstruments();
            }
            showInstruments();
        }
        return contentView;
    }

    /** Loads the instruments again from the payment details and shows them. */
    public void refresh() {
        // Reloads even when not stale, which picks up any payment details the session has changed
        // since the last load.
        loadInstruments();
        showInstruments();
    }

    public void reload() {
        refresh();
    }

    public void reloadInstruments() {
        refresh();
    }

    /** Whether the profile or currency changed since the instruments were last loaded. */
    public boolean shouldRefresh() {
        return stale;
    }

    public void setProfile(String profile) {
        this.profile = profile;
        // Only marks the list stale. A view already built keeps the old filter until refresh() is
        // called, and getInstruments() reloads the list without redrawing.
        stale = true;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        stale = true;
    }

    /** Marks the instrument chosen, as the list shows it. */
    public void setSelectedInstrument(InstrumentItem instrument) {
        selectedInstrument = instrument;
        // Redraws at once so the mark moves. Before getContentView has built the adapter, nothing
        // is drawn.
        showInstruments();
    }

    public void selectInstrument(InstrumentItem instrument) {
        setSelectedInstrument(instrument);
    }

    public List<InstrumentItem> getInstruments() {
        // Loads on demand, so this works before any view is built, for example to pick a default
        // instrument.
        if (stale) {
            loadInstruments();
        }
        return instruments;
    }

    /** The first instrument that can be paid with (not a set-up row), or null. */
    public InstrumentItem getDefaultInstrument() {
        for (InstrumentItem item : getInstruments()) {
            // Set-up rows are skipped. For a list of [set-up row, X, Y], this returns X.
            if (!item.isSetup()) {
                return item;
            }
        }
        return null;
    }

    /** Takes the list out of the sheet it was shown in. */
    public void dismiss() {
        // Only a view attached to a ViewGroup parent is removed. An unshown or already removed
        // view is left alone, so repeated calls do nothing.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }

    @Override
    public void onInstrumentSelected(InstrumentItem item) {
        // The reference may have been cleared once its listener was collected. Then the tap is
        // dropped.
        PaymentSelectionListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            // Every tap is first reported as a click. Only when selection is enabled does it also
            // become the chosen instrument and get reported as a change.
            listener.onInstrumentClicked(item);
            if (selectionEnabled) {
                selectedInstrument = item;
                listener.onInstrumentChanged(item);
            }
        }
    }

    @Override
    public void onActionSelected(String action, InstrumentItem item) {
        PaymentSelectionListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onInstrumentAction(action, item);
        }
    }

    private void loadInstruments() {
        // Cleared first, so a reload without payment details leaves an empty list instead of the
        // old one.
        instruments.clear();
        PaymentResponse details = CustomerSession.getInstance(context).getPaymentDetails();
        if (details != null && details.instruments != null) {
            // Follows the iteration order of the details' instrument map. Instruments the rule
            // rejects, or that the factory turns into null, are left out.
            for (Instrument instrument : details.instruments.values()) {
                if (isAvailable(instrument)) {
                    InstrumentItem item = InstrumentsFactory.create(instrument);
                    if (item != null) {
                        instruments.add(item);
                    }
                }
            }
        }
        // Cleared even when nothing was loaded, so missing details don't cause a reload on every
        // call.
        stale = false;
    }

    /** An empty or absent rule list allows any value. */
    private boolean isAvailable(Instrument instrument) {
        // A null instrument is never available, and a non-null one without a rule always is.
        AvailabilityRule rule = instrument != null ? instrument.availabilityRule : null;
        if (rule == null) {
            return instrument != null;
        }
        // Each field filters on its own. For example, rule profiles [personal] with profile
        // "business" fails, while a null profile passes. The pickup mode is checked only for later
        // bookings, so a rule that lists only later pickups still passes on other sheets.
        return allows(rule.getProfile(), profile) && allows(rule.getCurrency(), currencyCode)
                && allows(rule.getCarCategory(), cabCategory)
                && (!laterBooking || allows(rule.getPickupMode(), "later"));
    }

    /**
     * A value passes when the list is null or empty or the value is null. Otherwise it must be in
     * the list, compared with equals and so case-sensitive.
     */
    private static boolean allows(List<String> values, String value) {
        return values == null || values.isEmpty() || value == null || values.contains(value);
    }

    private void showInstruments() {
        if (adapter != null) {
            // A copy is handed over, so later loads into instruments don't change the adapter's
            // rows until the next show.
            adapter.setItems(new ArrayList<>(instruments),
                    selectedInstrument != null ? PaymentUtils.getInstrumentId(selectedInstrument.mInstrument) : null);
            // A full redraw, because any row and the selection may have changed.
            adapter.notifyDataSetChanged();
        }
    }

    /** The builder the corporate, billing and ride summary screens use. */
    public static class Builder {

        /**
         * Sheets from this builder have no cab category or later-booking filter, and taps always
         * select.
         */
        private Context context;
        private WeakReference<? extends PaymentSelectionListener> listener;
        private String profile;
        private String currencyCode;
        private String source;

        public Builder setActivity(Activity activity) {
            this.context = activity;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setListener(WeakReference<? extends PaymentSelectionListener> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setProfile(String profile) {
            this.profile = profile;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        /** Add-instrument rows come with the payment details' instruments; nothing to switch here. */
        public Builder setShowAddInstrument(boolean showAddInstrument) {
            return this;
        }

        public PaymentSheet build() {
            // Fixed values: a null cab category, so that filter always passes; not a later
            // booking; and selection enabled.
            return new PaymentSheet(context, listener, profile, currencyCode, source, null, false, true);
        }
    }

    /** The builder the payment panel and the pending payment screen use. */
    public static class PaymentSheetBuilder {

        private Context context;
        private WeakReference<? extends PaymentSelectionListener> listener;
        private String profile;
        private String currencyCode;
        private String source;
        private String cabCategory;
        private boolean laterBooking;
        /**
         * Defaults to true, matching Builder, unless setSelectionEnabled(false) is called.
         */
        private boolean selectionEnabled = true;

        public PaymentSheetBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public PaymentSheetBuilder setContext(Context context) {
            // The set-prefixed methods forward to the short ones, so both names write the same
            // fields.
            return context(context);
        }

        public PaymentSheetBuilder listener(WeakReference<? extends PaymentSelectionListener> listener) {
            this.listener = listener;
            return this;
        }

        public PaymentSheetBuilder setListener(WeakReference<? extends PaymentSelectionListener> listener) {
            return listener(listener);
        }

        public PaymentSheetBuilder profile(String profile) {
            this.profile = profile;
            return this;
        }

        public PaymentSheetBuilder setProfileType(String profile) {
            return profile(profile);
        }

        public PaymentSheetBuilder currencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public PaymentSheetBuilder setCurrencyCode(String currencyCode) {
            return currencyCode(currencyCode);
        }

        public PaymentSheetBuilder source(String source) {
            this.source = source;
            return this;
        }

        public PaymentSheetBuilder setSource(String source) {
            return source(source);
        }

        public PaymentSheetBuilder cabCategory(String cabCategory) {
            this.cabCategory = cabCategory;
            return this;
        }

        public PaymentSheetBuilder laterBooking(boolean laterBooking) {
            this.laterBooking = laterBooking;
            return this;
        }

        /** Whether a tapped instrument becomes the chosen one (else it is only reported as tapped). */
        public PaymentSheetBuilder setSelectionEnabled(boolean selectionEnabled) {
            this.selectionEnabled = selectionEnabled;
            return this;
        }

        /** Booking sheets take the booking's availability rules; the list is the same. */
        public PaymentSheetBuilder fromBooking(boolean fromBooking) {
            return this;
        }

        public PaymentSheetBuilder dropActionNeeded(boolean dropActionNeeded) {
            return this;
        }

        public PaymentSheetBuilder authEnabled(boolean authEnabled) {
            return this;
        }

        /**
         * Fields never set stay null or false. A null profile, currency or cab category makes that
         * filter pass, and false skips the pickup check.
         */
        public PaymentSheet build() {
            return new PaymentSheet(context, listener, profile, currencyCode, source, cabCategory, laterBooking,
                    selectionEnabled);
        }
    }
}
