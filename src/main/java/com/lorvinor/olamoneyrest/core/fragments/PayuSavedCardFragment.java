/*
 * Shows one saved card (expiry, masked number, brand label, icon) and collects its CVV before
 * payment is handed on. onCreate reads the arguments and, for a recent-payment flow outside the
 * DortaRix/RazorPay gateways, starts a bill-amount fetch. onCreateView then binds the views, fills
 * them from card and wires the CVV and back listeners. When Done is pressed with a CVV of valid
 * length, the card goes back to the calling activity as a result, to a CardPaymentListener, or to
 * pay. All OlaClient calls share responseCallback, which switches on response.which to store bill,
 * set isBillPending, chain startBillPayment or show an error dialog that finishes the activity.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The state in the fields below is filled in parts by newInstance, onCreate, onCreateView and the
 * network callback, so most methods depend on those having run first.
 */
public class PayuSavedCardFragment extends Fragment {

    /**
     * Also used as the second part of the VolleyTag passed with fetchBillAmount and
     * startPaymentWithTag.
     */
    public static final String TAG = "PayuSavedCardFragment";
    private OlaClient olaClient;
    private TextView expiryView, brandView, cardNumberView, cardHolderView;
    private ImageView cardBrandIcon;
    private EditText cvvEditText;
    /**
     * Assigned directly by newInstance rather than through arguments, and replaced in the 106
     * success branch by the fetched card whose cardToken matches.
     */
    private Card card;
    /**
     * Read from the "amount" argument in onCreate and passed unchanged to every payment and bill
     * request.
     */
    private double amount;
    private ImageButton backButton;

    private CardPaymentListener listener;
    private ProgressDialog progressDialog;
    private AlertDialog messageDialog;
    /**
     * Set only by a successful 115 response; once non-null, pay switches from startPaymentWithTag
     * to payWithSavedCardAndToken.
     */
    private GetBillResponse bill;
    /**
     * Passed as-is to fetchBillAmount, payWithSavedCardAndToken and startPaymentWithTag.
     */
    private String reference;
    /**
     * isBillPending becomes true on any 106 response, success or failure; a later 115 success then
     * only hides progress instead of starting the bill payment.
     */
    private boolean fromRecent, isBillPending;
    /**
     * Both come from the "cardToken" and "pg" arguments; paymentGateway decides whether CVV entry
     * ends in a result to the activity or in a payment from here.
     */
    private String cardToken, paymentGateway;

    /**
     * Uses only the last four characters; for "4111111111111111", i is 16 - 4 = 12, so "1111" goes
     * into the description, and a number of four or fewer characters is used whole.
     */
    private void setCardDescription(String cardNo) {
        int i = cardNo.length() > 4 ? cardNo.length() - 4 : 0;
        cardLayout.setContentDescription(String.format(getString(StringIds.cardContentDescription), cardNo.substring(i)));
    }

    /**
     * Inserts two spaces between digit groups by card type: most types break after every fourth
     * digit, so "1234567890" becomes "1234  5678  90". Any type not listed in the switch yields an
     * empty string.
     */
    private String formatCardNumber(String cardBin, String cardNumber) {
        Card.CardType cardType = Card.getCardType(cardBin);
        StringBuilder number = new StringBuilder();
        switch (cardType) {
            case VISA:
            case MAES:
            case MAST:
            case RUPAY:
            case SMAE:
            case JCB:
            case DINR:
            case LASER:
            case DEFAULT:
                for (int i = 1; i <= cardNumber.length(); i++) {
                    number.append(cardNumber.charAt(i - 1));
                    if (i % 4 == 0) {
                        number.append("  ");
                    }
                }
                // Only one character is removed, so this trims one of the two spaces appended
                // after a final full group.
                if (number.length() > 0 && number.charAt(number.length() - 1) == ' ') {
                    number.deleteCharAt(number.length() - 1);
                }
                break;
            // AMEX breaks after digit 4 and after digit length-5; for 15 digits that is after 4
            // and 10, giving "3782  822463  10005".
            case AMEX:
                for (int i = 1; i <= cardNumber.length(); i++) {
                    number.append(cardNumber.charAt(i - 1));
                    if (i == 4 || i == cardNumber.length() - 5) {
                        number.append("  ");
                    }
                }
                if (number.length() > 0 && number.charAt(number.length() - 1) == ' ') {
                    number.deleteCharAt(number.length() - 1);
                }
                break;
        }
        return number.toString();
    }

    /**
     * Only amount goes into the arguments bundle, so onCreate reads fromRecent as false and
     * cardToken and paymentGateway as null, and no bill fetch starts unless more arguments are
     * added.
     */
    public static PayuSavedCardFragment newInstance(Card card, double amount, CardPaymentListener cardPaymentListener) {
        PayuSavedCardFragment savedCardFragment = new PayuSavedCardFragment();
        Bundle args = new Bundle();
        savedCardFragment.card = card;
        savedCardFragment.listener = cardPaymentListener;
        args.putDouble("amount", amount);
        savedCardFragment.setArguments(args);
        return savedCardFragment;
    }

    /**
     * For MAST and VISA a fourth character is dropped: typing "4" after "123" leaves "123" with
     * the cursor at the end. The listener is detached around setText because setText would
     * otherwise call afterTextChanged again.
     */
    private TextWatcher cvvWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            if (card != null && card.cardBin != null && !s.toString().isEmpty()) {
                Card.CardType cardType = Card.getCardType(card.cardBin);
                switch (cardType) {
                    case MAST:
                    case VISA:
                        if (s.toString().length() > 3) {
                            String trimmed = s.toString().substring(0, s.length() - 1);
                            cvvEditText.removeTextChangedListener(this);
                            cvvEditText.setText(trimmed);
                            cvvEditText.setSelection(cvvEditText.getText().length());
                            cvvEditText.addTextChangedListener(this);
                        }
                        break;
                }
            }
        }
    };


    /**
     * Must run before bindCard and setListeners, which both use these fields; it also attaches the
     * CVV length watcher.
     */
    private void bindViews(View view) {
        expiryView = (TextView) view.findViewById(ViewIds.cardExpiry);
        brandView = (TextView) view.findViewById(ViewIds.cardBrand);
        cardNumberView = (TextView) view.findViewById(ViewIds.cardNumber);
        cardBrandIcon = (ImageView) view.findViewById(ViewIds.cardBrandIcon);
        cardHolderView = (TextView) view.findViewById(ViewIds.cardHolder);
        cvvEditText = (EditText) view.findViewById(ViewIds.cvvInput);
        backButton = (ImageButton) view.findViewById(ViewIds.backButton);
        cardLayout = (RelativeLayout) view.findViewById(ViewIds.cardLayout);
        cvvEditText.addTextChangedListener(cvvWatcher);

    }

    /**
     * Matching on cardBrand is exact and case-sensitive, so any other spelling falls back to the
     * BIN. A null cardBrand throws NullPointerException, since a switch on a null String does.
     */
    private void setBrandIconFromBrand() {
        switch (card.cardBrand) {
            case "VISA":
                cardBrandIcon.setImageResource(ResourceIdTable.icVisa);
                break;
            case "MASTERCARD":
                cardBrandIcon.setImageResource(ResourceIdTable.icMastercard);
                break;
            case "AMEX":
                cardBrandIcon.setImageResource(ResourceIdTable.icAmex);
                break;
            case "MAESTRO":
                cardBrandIcon.setImageResource(ResourceIdTable.icMaestro);
                break;
            default:
                setBrandIconFromBin(card.cardBin);
        }
    }

    /**
     * Types without a case here leave the icon unchanged.
     */
    private void setBrandIconFromBin(String bin) {
        Card.CardType cardType = Card.getCardType(bin);
        switch (cardType) {
            case VISA:
                cardBrandIcon.setImageResource(ResourceIdTable.icVisa);
                break;
            case MAES:
                cardBrandIcon.setImageResource(ResourceIdTable.icMaestro);
                break;
            case MAST:
                cardBrandIcon.setImageResource(ResourceIdTable.icMastercard);
                break;
            case AMEX:
                cardBrandIcon.setImageResource(ResourceIdTable.icAmex);
                break;
            case RUPAY:
                cardBrandIcon.setImageResource(ResourceIdTable.icRupay);
                break;
        }
    }

    /**
     * Does nothing while card is null; a 106 success calls it again after swapping in the fetched
     * card.
     */
    private void bindCard() {
        if (card != null) {
            String month = card.expiryMonth;
            String year = card.expiryYear;
            // Takes the last two characters of the year, so month "08" and year "2027" show
            // "08/27"; a year shorter than two characters throws StringIndexOutOfBoundsException.
            String expiry = month + "/" + year.substring(year.length() - 2);
            expiryView.setText(expiry);
            // The label comes from the first element of the bankLookup entry if the BIN has one,
            // else from cardBrand unless it is empty or "UNKNOWN", else from the type derived from
            // the BIN.
            String[] bankDetails = Card.bankLookup.get(card.cardBin);
            if (bankDetails != null) {
                brandView.setText(card.cardBrand.toUpperCase() + " " + bankDetails[0] + " " + getResources().getString(StringIds.cardLabel));
            } else if (!TextUtils.isEmpty(card.cardBrand) && !card.cardBrand.equalsIgnoreCase("UNKNOWN")) {
                brandView.setText(card.cardBrand.toUpperCase() + " " + getResources().getString(StringIds.cardLabel));
            } else {
                brandView.setText(Card.getCardType(card.cardBin).toString().toUpperCase() + " " + getResources().getString(StringIds.cardLabel));
            }
            cardNumberView.setText(formatCardNumber(card.cardBin, card.cardNo));
            setBrandIconFromBrand();
            setCardDescription(card.cardNo);
        }

    }

    private RelativeLayout cardLayout;

    /**
     * CVV is accepted only on the Done action. SMAE accepts any non-empty CVV, AMEX needs exactly
     * 4 characters and every other type exactly 3, so "123" on an AMEX card gets the invalid-cvv
     * toast.
     */
    private void setListeners() {
        cvvEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId && card != null) {
                    if (cvvEditText.getText() != null && !cvvEditText.getText().toString().isEmpty()) {
                        String cvv = cvvEditText.getText().toString();
                        boolean result = false;
                        Card.CardType cardType = Card.getCardType(card.cardBin);
                        if (cardType.equals(Card.CardType.SMAE)) {
                            result = true;
                        } else if (cardType.equals(Card.CardType.AMEX) && cvv.length() == 4) {
                            result = true;
                        } else if (!cardType.equals(Card.CardType.AMEX) && cvv.length() == 3) {
                            result = true;
                        }
                        if (result) {
                            Toast.makeText(getActivity(), "Processing Payment", Toast.LENGTH_SHORT).show();
                            // The CVV is stored on the Card object itself, so the listener or pay
                            // receives it inside card.
                            card.cvv = cvvEditText.getText().toString();
                            Map<String, String> attributes = new HashMap<>();
                            // The second branch is never reached, because RazorPay already matches
                            // the first condition; both give the same mode value.
                            if ("DortaRix".equals(paymentGateway) || "RazorPay".equalsIgnoreCase(paymentGateway)) {
                                attributes.put("mode", "Saved Card Dortarix");
                            } else if ("RazorPay".equalsIgnoreCase(paymentGateway)) {
                                attributes.put("mode", "Saved Card Dortarix");
                            } else {
                                attributes.put("mode", "saved card");
                            }
                            OMSessionInfo.getInstance().tagEvent("payment mode", attributes);

                            // For these gateways no payment is made here; the CVV goes back in the
                            // result intent with RESULT_OK and the activity finishes.
                            if ("DortaRix".equals(paymentGateway) || "RazorPay".equalsIgnoreCase(paymentGateway)) {
                                if (getActivity() != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("cvv", cvv);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            } else if (listener != null) {
                                listener.pay(card);
                            } else {
                                pay(card);
                            }
                            // Returning false leaves the editor action unconsumed, both after a
                            // valid payment and after the error toast.
                            return false;
                        }
                    }
                    // Reached for an empty CVV or one of the wrong length for the card type.
                    cvvEditText.requestFocus();
                    Toast.makeText(getActivity(), "Please enter a valid cvv", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });
    }

    public interface CardPaymentListener {
        void pay(Card card);
    }

    /**
     * Each call builds a new dialog into messageDialog, so onDestroyView dismisses only the latest
     * one. The button ends the activity with result code 667, and touches outside the dialog do
     * not close it.
     */
    private void showMessageDialog(String title, String message) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.messageDialog, null, false);
        messageDialog = new AlertDialog.Builder(getActivity()).setView(view).create();

        TextView titleView = (TextView) view.findViewById(ViewIds.dialogTitle),
                messageView = (TextView) view.findViewById(ViewIds.dialogMessage);

        titleView.setText(title);
        messageView.setText(message);
        view.findViewById(ViewIds.dialogButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                getActivity().setResult(667);
                getActivity().finish();
            }
        });
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
    }

    /**
     * Every branch first checks isAdded, so nothing touches resources or the activity after the
     * fragment is detached.
     */
    private OlaMoneyCallback responseCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse response) {
            if (!isAdded()) {
                return;
            }
            hideProgress();
            switch (response.which) {
                // bill request
                case 115:
                    String errMsg = "";
                    if (response.data != null) {
                        ErrorResponse errorResponse = (ErrorResponse) response.data;
                        errMsg = errorResponse.message;
                        try {
                            if (errorResponse.errorCode != null && Constants.serverErrorCodes.valueOf(errorResponse.errorCode)
                                    .equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                                if (TextUtils.isEmpty(errMsg)) {
                                    errMsg = getString(StringIds.monthlyLimitExceeded);
                                }
                            } else if (TextUtils.isEmpty(errMsg)) {
                                errMsg = getString(StringIds.genericError);
                            }
                        } catch (IllegalArgumentException e) {
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = getString(StringIds.genericError);
                            }
                        }
                    } else {
                        errMsg = getString(StringIds.genericError);
                    }
                    // A failure with status 637 gets no dialog, though progress has already been
                    // hidden above.
                    if (response.status != 637) {
                        showMessageDialog(getResources().getString(StringIds.errorTitle), errMsg);
                    }
                    break;
                // saved cards request
                case 106:
                    // Setting isBillPending here too means a bill response arriving afterwards
                    // will not start a payment.
                    isBillPending = true;
                    showMessageDialog(getResources().getString(StringIds.errorTitle), getResources().getString(StringIds.genericError));
                    break;
            }
        }

        @Override
        public void onSuccess(OlaResponse response) {
            if (!isAdded()) {
                return;
            }
            switch (response.which) {
                // saved cards request
                case 106:
                    hideProgress();
                    isBillPending = true;
                    // The loop does not break, so if several cards share the token the last one is
                    // bound. A null cardToken field matches nothing and leads to the error dialog;
                    // a null token on a fetched card throws.
                    if (response.data instanceof ArrayList) {
                        ArrayList<Card> cards = (ArrayList<Card>) response.data;
                        boolean found = false;
                        for (Card payuCard : cards) {
                            if (payuCard.cardToken.equals(cardToken)) {
                                card = payuCard;
                                bindCard();
                                found = true;
                            }
                        }
                        if (!found) {
                            showMessageDialog(getResources().getString(StringIds.errorTitle), getResources().getString(StringIds.genericError));
                        }
                    }
                    break;
                // bill request
                case 115:
                    if (response.data instanceof GetBillResponse) {
                        bill = (GetBillResponse) response.data;
                        // Progress stays up while the bill payment request runs, and the same
                        // callback handles its result under its own which value.
                        if (!isBillPending) {
                            showProgress();
                            startBillPayment(bill);
                        } else {
                            hideProgress();
                        }
                    } else {
                        showMessageDialog(getResources().getString(StringIds.errorTitle), getResources().getString(StringIds.genericError));
                    }
                    break;
            }
        }
    };

    /**
     * progressDialog is created in onCreate, so calling this before then throws; the isShowing
     * check avoids showing it twice.
     */
    public void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public double getAmount() {
        return amount;
    }

    /**
     * A fetched bill routes the payment through the bill-aware call, otherwise a plain card
     * payment is tagged so it can be matched to this fragment and activity.
     */
    public void pay(Card card) {
        if (!isAdded()) {
            return;
        }
        if (bill != null) {
            showProgress();
            olaClient.payWithSavedCardAndToken(card, bill, reference, amount, getActivity(), responseCallback);
        } else {
            showProgress();
            olaClient.startPaymentWithTag(card, amount, null, reference, "saved card", getActivity(), responseCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
        }
    }

    /**
     * Skipped silently if olaClient is not yet set or the fragment has no activity.
     */
    public void startBillPayment(final GetBillResponse getBillResponse) {
        if (olaClient != null && getActivity() != null) {
            olaClient.processBillPayment(getActivity(), getBillResponse, responseCallback);
        }
    }

    public void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * olaClient and progressDialog must exist before the fetch below, since showProgress and the
     * callback use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initContext(getContext());
        olaClient = OlaClient.getInstance(getActivity());
        progressDialog = new ProgressDialog(getActivity(), StyleRes.progressDialogTheme);
        progressDialog.setIndeterminateDrawable(getActivity().getResources().getDrawable(ResourceIdTable.progressIndicator));
        progressDialog.setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.size() > 0) {
            fromRecent = bundle.getBoolean("from_recent");
            cardToken = bundle.getString("cardToken");
            amount = bundle.getDouble("amount");
            paymentGateway = bundle.getString("pg");
        }
        // The fetch runs only for a recent payment with no bill yet and a gateway that is neither
        // DortaRix nor RazorPay; those gateways return the CVV to the activity instead of paying
        // here.
        if ((!"DortaRix".equals(paymentGateway) && !"RazorPay".equalsIgnoreCase(paymentGateway)) && bill == null && fromRecent) {
            olaClient.fetchBillAmount(amount, reference, responseCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
            showProgress();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.savedCardFragment, container, false);
        bindViews(v);
        bindCard();
        setListeners();
        // Posting defers the focus request until the view is attached, since focus requested
        // during inflation may not take effect.
        cvvEditText.post(new Runnable() {
            @Override
            public void run() {
                cvvEditText.requestFocus();
            }
        });
        return v;
    }

    /**
     * Both dialogs are dismissed with the view so neither is left showing after the fragment's
     * views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.dismissDialogs(new ArrayList<>(Arrays.asList(new Dialog[]{messageDialog, progressDialog})));
    }

}
