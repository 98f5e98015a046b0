/*
 * Builds a picker that lists payment instruments and lets the user choose one. The Builder copies
 * its options into a new instance and then inflates the layout, wiring the RecyclerView adapter,
 * the call-to-action button and the offer strip. `showAllInstruments`, or a tap on a wallets
 * entry, reloads the list through `refreshInstruments`. That method queries the payment options
 * manager with filters built from the entry point, currency and booking timing, then refreshes the
 * offer strip, the button state and the adapter. Adapter callbacks either record a pending
 * instrument or forward an action to the weakly held listener. A button click then confirms that
 * instrument or asks the listener to open search.
 */
package com.lorvinor.customer.payments.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.payments.listeners.PaymentModeCallback;
import com.lorvinor.customer.payments.listeners.PaymentOptionListener;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.utils.PaymentModeAdapter;
import com.lorvinor.customer.payments.utils.PaymentUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.PaymentOptionsManager;
import yoda.payment.model.Instrument;
import yoda.utils.ObjectsUtils;

/**
 * Serves as the adapter's callback, since setupViews passes `this` to PaymentModeAdapter. It is
 * also the click listener for both the CTA button and the offer layout, and onClick tells the two
 * apart by view id.
 */
public class PaymentModeOptionView implements PaymentModeCallback, View.OnClickListener {

    private boolean autoApply;
    private boolean fixedAmount;
    private EntryPoint paymentSource = EntryPoint.booking;
    private boolean showWallets;
    private boolean showNewCard = true;
    /**
     * Passed to getCheckoutPaymentOptions on every fetch. showAllInstruments sets it to true and a
     * wallets tap sets it to false, so the same query returns a different listing.
     */
    private boolean initialLoad = true;
    /**
     * Held weakly, so every callback calls get() and silently skips notifying once the listener
     * has been collected. The caller must keep its own strong reference for the callbacks to keep
     * arriving.
     */
    protected WeakReference<? extends PaymentOptionListener> listenerRef;
    private boolean scheduled;
    private String cityName;
    private String offerCode;
    private String customerId;
    private boolean showOffers;
    private boolean saveCard;
    private String sessionId;
    private String flowType;

    private final Context context;
    private final Activity activity;
    private PaymentOptionsManager paymentApi;
    private RecyclerView paymentList;
    private PaymentModeAdapter adapter;
    private List<InstrumentItem> instruments;
    /**
     * The instrument the user has tapped but not yet confirmed. selectedInstrument is only
     * assigned from it when the CTA confirms a non-search instrument.
     */
    private InstrumentItem pendingInstrument;
    private Button ctaButton;
    private View offerLayout;
    private AppCompatTextView offerText;
    private View rootView;
    private boolean allowProceed;
    private InstrumentItem selectedInstrument;
    private List<String> excludedInstruments;
    private AppCompatTextView offerCountText;

    /**
     * Private, so instances come only from Builder.build(). The Activity is resolved once here
     * from whatever Context was supplied.
     */
    private PaymentModeOptionView(Context context, WeakReference<PaymentOptionListener> listenerRef) {
        this.listenerRef = listenerRef;
        this.context = context;
        activity = findActivity(context);
        paymentApi = PaymentOptionsManager.getInstance(context);
    }

    /**
     * Unwraps nested ContextWrappers through getBaseContext until it reaches an Activity. It
     * returns null when the chain ends without one, as it does for an application context.
     */
    private Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }


    private List<InstrumentItem> fetchInstruments() {
        // The filters take the entry point, the currency (which flowType carries: the payment flow
        // builds this view with setFlowType(currency code)) and the booking timing; offer code,
        // auto-apply, session, exclusions and save-card have no filter of theirs.
        InstrumentFilter instrumentFilter = InstrumentFilter.builder()
                .withContext(paymentSource)
                .withCurrency(flowType)
                .withPickupMode(getBookingTiming())
                .build();
        PaymentOptionFilter optionFilter = PaymentOptionFilter.builder()
                .withContext(paymentSource)
                .withCurrency(flowType)
                .withPickupMode(getBookingTiming())
                .build();
        return paymentApi.getCheckoutPaymentOptions(instrumentFilter, optionFilter, initialLoad, showNewCard, fixedAmount, showWallets, showOffers, cityName, sessionId);
    }


    /**
     * Timing is only meaningful for the booking entry point, where scheduled maps to "LATER" and
     * otherwise to "NOW". Every other entry point yields null, so both filters get no pickup mode.
     */
    private String getBookingTiming() {
        if (paymentSource.equals(EntryPoint.booking)) {
            return scheduled ? "LATER" : "NOW";
        } else {
            return null;
        }

    }

    /**
     * The adapter is created before inflation because it needs the customer, currency, entry point
     * and session already copied in by build(). The offer code is passed to it as the initial
     * search text.
     */
    private void setupViews() {
        adapter = new PaymentModeAdapter(context, this, customerId, flowType, paymentSource.name(), sessionId);
        adapter.setSearchText(offerCode);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Inflated without a parent, so the caller must attach rootView (via getRootView) to
            // its own container. When no inflater is available, every view field stays null.
            rootView = layoutInflater.inflate(R.layout.payment_mode_option_view, null);
            paymentList = rootView.findViewById(R.id.payment_list);
            paymentList.setAdapter(adapter);
            ctaButton = rootView.findViewById(R.id.bottom_sheet_cta);
            ctaButton.setOnClickListener(this);
            offerLayout = rootView.findViewById(R.id.offer_layout);
            // Routed to the same onClick as the CTA, and the switch on view id picks the offer
            // branch.
            offerLayout.setOnClickListener(this::onClick);
            offerText = rootView.findViewById(R.id.offer_text);
            offerCountText = rootView.findViewById(R.id.offer_count_text);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            paymentList.setLayoutManager(layoutManager);
        }
    }

    /**
     * Order matters here. The new list must be in `instruments` before updateProceedButton checks
     * whether the pending instrument is still in it. The adapter is only updated while the
     * RecyclerView still holds this adapter.
     */
    private void refreshInstruments() {
        instruments = fetchInstruments();
        updateOffers();
        updateProceedButton(false);
        if (paymentList != null && paymentList.getAdapter().equals(adapter)) {
            // Passes the id of the last confirmed instrument so the adapter can mark it. When
            // nothing has been confirmed yet, the id is taken from null.
            adapter.setItems(instruments, PaymentUtils.getInstrumentId(selectedInstrument != null ? selectedInstrument.mInstrument : null));
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The button is enabled in two cases: the pending instrument survives in the refreshed list,
     * or a tap requests enabling while allowProceed is false. For example, a refresh (enable =
     * false) whose new list no longer contains the pending item disables it. The label uses the
     * pending item's ctaText when that text is non-empty, and otherwise the generic proceed
     * string.
     */
    private void updateProceedButton(boolean enable) {
        if ((pendingInstrument != null && instruments.contains(pendingInstrument)) || (enable && !allowProceed)) {
            ctaButton.setEnabled(true);
            ctaButton.setText(pendingInstrument!=null && ObjectsUtils.isNotEmpty(pendingInstrument.ctaText) ? pendingInstrument.ctaText : context.getString(R.string.text_proceed));
        } else {
            ctaButton.setEnabled(false);
        }
    }

    /**
     * The offer strip appears only when the customer session says its offer is valid for this
     * session id. The first offer's title is shown, and the rest are counted. For example, three
     * offers give the title of offer 0 and "+2 more", while a single offer clears the count text.
     */
    private void updateOffers() {
        CustomerSession customerSession = CustomerSession.getInstance(context);
        if (customerSession.isOfferValid(sessionId)) {
            offerLayout.setVisibility(View.VISIBLE);
            offerText.setText(customerSession.getPaymentDetails().offers.get(0).title);
            if (customerSession.getPaymentDetails().offers.size() > 1) {
                offerCountText.setText(String.format("+%d more", customerSession.getPaymentDetails().offers.size() - 1));
            } else {
                offerCountText.setText("");
            }
        } else {
            offerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the fetch to initialLoad = false and reloads. Any pending instrument is kept only
     * if it appears in the new list.
     */
    private void showWalletsOnly() {
        initialLoad = false;
        refreshInstruments();
    }

    @Override
    public void onActionSelected(String action, InstrumentItem item) {
        PaymentOptionListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onPaymentAction(action, item);
        }
    }

    /**
     * An instrument whose attributes type equals "wallets", compared case-insensitively, reloads
     * the list instead of becoming pending. Missing attributes count as not wallets. Nothing
     * happens if the listener is gone or the item carries no Instrument.
     */
    @Override
    public void onInstrumentSelected(InstrumentItem instrumentItem) {
        PaymentOptionListener listener = listenerRef != null ? listenerRef.get() : null;
        Instrument instrument = instrumentItem.mInstrument;
        if (listener != null && instrument != null) {
            if ("wallets".equalsIgnoreCase(instrument.attributes != null ? instrument.attributes.type : null)) {
                showWalletsOnly();
            } else {
                pendingInstrument = instrumentItem;
                updateProceedButton(true);
            }
        }
    }

    /**
     * The offer strip forwards "OPEN_PAYMENT_OFFER" with no item. The CTA checks the pending
     * instrument's openSearch flag: when set, it sends "OPEN_SEARCH" and then onSearchInstrument.
     * Otherwise it confirms, storing the instrument as selected so the next refresh highlights it.
     */
    @Override
    public void onClick(View v) {
        PaymentOptionListener listener = listenerRef != null ? listenerRef.get() : null;
        switch (v.getId()) {
            case R.id.offer_layout:
                if (listener != null) {
                    listener.onPaymentAction("OPEN_PAYMENT_OFFER", null);

                }
                break;
            case R.id.bottom_sheet_cta:
                if (listener != null)
                    if (pendingInstrument.openSearch) {
                        listener.onPaymentAction("OPEN_SEARCH", null);
                        listener.onSearchInstrument(pendingInstrument);
                    } else {
                        selectedInstrument = pendingInstrument;
                        listener.onInstrumentConfirmed(selectedInstrument);
                    }
        }

    }

    public View getRootView() {
        return rootView;
    }


    /**
     * Defaults are a booking entry point, offers shown and a new-card option shown. Fields without
     * a setter here keep these defaults when copied into the view.
     */
    public static class Builder {
        private Context context;
        private String customerId;
        private EntryPoint paymentSource = EntryPoint.booking;
        private WeakReference<PaymentOptionListener> listenerRef;
        private String flowType;
        private String cityName;
        private String offerCode;
        private boolean showOffers = true;
        private boolean showWallets;
        private boolean scheduled;
        private boolean fixedAmount;
        private boolean showNewCard = true;
        private boolean autoApply;
        private boolean saveCard;
        private String sessionId;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setFlowType(String flowType) {
            this.flowType = flowType;
            return this;
        }

        public Builder setCityName(String cityName) {
            this.cityName = cityName;
            return this;
        }

        public Builder setShowNewCard(boolean showNewCard) {
            this.showNewCard = showNewCard;
            return this;
        }

        public Builder setPaymentSource(EntryPoint paymentSource) {
            this.paymentSource = paymentSource;
            return this;
        }

        /**
         * Takes the WeakReference as given, so the referent's lifetime is controlled entirely by
         * the caller.
         */
        public Builder setListener(WeakReference<PaymentOptionListener> listener) {
            this.listenerRef = listener;
            return this;
        }

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public PaymentModeOptionView build() {
            PaymentModeOptionView paymentModeOptionView = new PaymentModeOptionView(context, listenerRef);
            paymentModeOptionView.customerId = customerId;
            paymentModeOptionView.paymentSource = paymentSource;
            paymentModeOptionView.fixedAmount = fixedAmount;
            paymentModeOptionView.showOffers = showOffers;
            paymentModeOptionView.flowType = flowType;
            paymentModeOptionView.cityName = cityName;
            paymentModeOptionView.showNewCard = showNewCard;
            paymentModeOptionView.sessionId = sessionId;
            paymentModeOptionView.offerCode = offerCode;
            paymentModeOptionView.scheduled = scheduled;
            paymentModeOptionView.showWallets = showWallets;
            paymentModeOptionView.autoApply = autoApply;
            paymentModeOptionView.saveCard = saveCard;
            // Runs last because the adapter reads the fields copied just above. A built instance
            // therefore already has its views, but no instruments are loaded until
            // showAllInstruments is called.
            paymentModeOptionView.setupViews();
            return paymentModeOptionView;
        }
    }

    /**
     * The public way to load or reload the full listing. It resets initialLoad to true so a prior
     * wallets tap no longer narrows the query.
     */
    public void showAllInstruments() {
        initialLoad = true;
        refreshInstruments();
    }
}
