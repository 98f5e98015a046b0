/*
 * Hosts the expanded payment area of a selected instrument. It inflates one layout that holds four
 * containers, asks the factory for a child payment view in each, and shows only one of them per
 * bind, chosen from the uppercased instrument type. bind, isReady, buildBundle and
 * updateCardOptions read the instrumentType field that bind sets, so bind must run first. The
 * child views call back through the shared ctaListener, whose click path validates the visible
 * child and sends its saved state to the PaymentCallback given to setCallback.
 */
package daltetia.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.lorvinor.customer.daltetia.R;

public class InstrumentPaymentView {
    protected Context context;
    private String instrumentType;
    private PaymentCallback callback;
    /**
     * Because inflate is called with attachToRoot true, this is the parent that was passed in, not
     * the root of the inflated layout.
     */
    private final View rootView;
    private final ExtendedBasePaymentView defaultView;
    private final ViewGroup defaultContainer;
    private final ViewGroup cardContainer;
    private final ExtendedBasePaymentView cardView;
    private final ViewGroup upiSetupContainer;
    private final ExtendedBasePaymentView upiSetupView;
    private final PaymentViewFactory factory;
    private final ViewGroup addCardContainer;
    private final ExtendedBasePaymentView addCardView;

    /**
     * One instance is shared by all four child views, so every CTA click ends in the same
     * validation and submit path.
     */
    private final CtaListener ctaListener = new CtaListener() {
        @Override
        public CtaInfo buildCta(InstrumentUiModel model) {
            CtaInfo info = new CtaInfo();
            info.text = model.ctaText;
            // With no paymentParams this uses PAY_NOW_V2, whereas InstrumentViewHolder uses NONE
            // in the same case.
            info.flow = model.paymentParams != null ? model.paymentParams.flow : PaymentFlow.PAY_NOW_V2;
            return info;
        }

        @Override
        public void styleButton(AppCompatButton button, boolean enabled) {
            setButtonEnabled(button, enabled);
        }

        @Override
        public void onCtaClicked() {
            // Nothing is submitted while the visible child's input is invalid; callback must
            // already be set through setCallback.
            if (isReady()) callback.submit(buildBundle());
        }
    };

    /**
     * The four factory calls run only here, and the same child views are reused for every later
     * bind.
     */
    public InstrumentPaymentView(Context context, ViewGroup parent, PaymentViewFactory factory) {
        this.rootView = LayoutInflater.from(context).inflate(getLayoutResId(), parent, true);
        this.context = context;
        this.factory = factory;

        defaultContainer = rootView.findViewById(R.id.default_payment_container);
        defaultView = factory.createView(PaymentViewType.DEFAULT, defaultContainer, ctaListener);

        cardContainer = rootView.findViewById(R.id.card_payment_container);
        cardView = factory.createView(PaymentViewType.CARD_PAY, cardContainer, ctaListener);

        upiSetupContainer = rootView.findViewById(R.id.upi_setup_container);
        upiSetupView = factory.createView(PaymentViewType.SETUP_UPI, upiSetupContainer, ctaListener);

        addCardContainer = rootView.findViewById(R.id.add_card_container);
        addCardView = factory.createView(PaymentViewType.SETUP_CARD, addCardContainer, ctaListener);
    }


    /**
     * Validates the input of the view shown for the selected instrument type.
     */
    protected boolean isReady() {
        // Uppercasing lets a key such as "card" route to the card view; instrumentType is null
        // until bind runs.
        switch (instrumentType.toUpperCase()) {
            case "SETUP_EXTERNAL_VPA":
            case "ADD_EXTERNAL_VPA":
                return upiSetupView.isValid();
            case "CARD":
            case "PREPAID_CARD":
                return cardView.isValid();
            case "ADDANOTHERCARD" :
            case "ADDPREPAIDCARD" :
            case "ADDCARD" :
            case "ADDANOTHERPREPAIDCARD" :
                return addCardView.isValid();
            default:
                return defaultView.isValid();
        }
    }

    /**
     * Example: type "prepaid_card" yields INSTRUMENT_TYPE "prepaid_card" in its original case,
     * CHANGE_PAYMENT_FLOW CHANGE_AND_PAY, and whatever cardView.saveState adds.
     */
    private Bundle buildBundle() {
        Bundle args = new Bundle();
        args.putString("INSTRUMENT_TYPE",instrumentType);
        switch (instrumentType.toUpperCase()) {
            case "CARD":
            case "PREPAID_CARD":
                args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.CHANGE_AND_PAY);
                cardView.saveState(args);
                break;
            case "SETUP_EXTERNAL_VPA":
            case "ADD_EXTERNAL_VPA":
                upiSetupView.saveState(args);
                break;
            case "ADDANOTHERCARD" :
            case "ADDPREPAIDCARD" :
            case "ADDCARD" :
            case "ADDANOTHERPREPAIDCARD" :
                addCardView.saveState(args);
                break;
            default:
                defaultView.saveState(args);
                break;
        }
        return args;
    }

    private int getLayoutResId() {
        return R.layout.basic_payment_layout;
    }

    private void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the dialog and installment flags to the card view only; for any other type the call
     * has no effect.
     */
    protected void updateCardOptions(boolean dialogReady, boolean isInstallment) {
        switch (instrumentType.toUpperCase()) {
            case "CARD":
            case "PREPAID_CARD":
                cardView.updateSelection(dialogReady, isInstallment);
                break;
        }
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    /**
     * Each branch hides the other three containers before it shows its own, so a reused view that
     * changes type shows a single child.
     */
    public void bind(InstrumentUiModel model) {
        instrumentType = model.instrumentType;
        switch (instrumentType.toUpperCase()) {
            case "SETUP_EXTERNAL_VPA":
            case "ADD_EXTERNAL_VPA":
                hideViews(cardContainer, addCardContainer, defaultContainer);
                upiSetupContainer.setVisibility(View.VISIBLE);
                upiSetupView.bindInstrument(model);
                break;
            case "CARD":
            case "PREPAID_CARD":
                hideViews(upiSetupContainer, addCardContainer, defaultContainer);
                cardContainer.setVisibility(View.VISIBLE);
                cardView.bindInstrument(model);
                break;
            case "ADDANOTHERCARD" :
            case "ADDPREPAIDCARD" :
            case "ADDCARD" :
            case "ADDANOTHERPREPAIDCARD" :
                hideViews(cardContainer, upiSetupContainer, defaultContainer);
                addCardContainer.setVisibility(View.VISIBLE);
                addCardView.bindInstrument(model);
                break;
            default:
                hideViews(cardContainer, upiSetupContainer, addCardContainer);
                defaultContainer.setVisibility(View.VISIBLE);
                defaultView.bindInstrument(model);
                break;
        }
    }

    /**
     * The enabled flag and the text style change together, so the button's look follows whether it
     * can be clicked.
     */
    private void setButtonEnabled(AppCompatButton btnPay, boolean enabled) {
        if (enabled) {
            btnPay.setEnabled(true);
            btnPay.setTextAppearance(btnPay.getContext(), R.style.payment_button_text_enabled);
        } else {
            btnPay.setEnabled(false);
            btnPay.setTextAppearance(btnPay.getContext(), R.style.payment_button_text_disabled);
        }
    }
}
