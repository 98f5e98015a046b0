/*
 * Runs the add-money payment screen inside RechargePayUActivity, where the user pays a fixed
 * amount by saved card, new card, net banking, UPI or PayZapp. onCreate reads the amount, promo
 * code, SI user info and an optional bill from the arguments. onCreateView wires the option rows
 * so that each show*Form method reveals one section and unchecks the other radios. onPayClick then
 * picks the payment call from whichever section is visible. OlaClient requests that pass
 * paymentCallback report back there, and it switches on response.which to fill the bank spinner,
 * the saved card pager and the UPI ids, or to finish the host activity. The UPI screen (request
 * 450) and auto-recharge onboarding (request 200) return through onActivityResult, which turns
 * their extras into a PaymentIntentData result and finishes the host.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.UPIActivity;
import com.lorvinor.olamoneyrest.core.adapters.UpiSelectionAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.SiOnboardingCancelEvent;
import com.lorvinor.olamoneyrest.core.facilitators.UpiCollectRequest;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.CreditCardEditText;
import com.lorvinor.olamoneyrest.core.widgets.ExpiryDateEditText;
import com.lorvinor.olamoneyrest.core.widgets.NoPasteActionModeCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.UPIKeyValue;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.LoadMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappBillResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappChargeResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.lorvinor.olamoneyrest.utils.ZoomOutPageTransformer;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Fragment that embeds all Payment options
 */
public class PayuRechargeFragment extends Fragment implements
        PayuSavedCardFragment.CardPaymentListener {

    /**
     * Used as the middle part of every VolleyTag built here, so onDestroyView can cancel this
     * fragment's requests with a tag carrying the same value.
     */
    public static final String TAG = "PayuRechargeFragment";

    private Spinner bankSpinner;
    /**
     * Container of the popular bank tiles; a tile's position among its children is what
     * selectedBankIndex stores.
     */
    private RelativeLayout bankGrid;

    /**
     * Section roots that the show*Form methods switch between, plus the six popular bank tiles.
     * Each tile carries a Boolean tag set by setBankEnabled, and the click and refresh code reads
     * that tag as "active".
     */
    private View payzappSection, cardFormSection, netBankingSection,
            banksLoadingSection, hdfcBank, sbiBank, iciciBank, axisBank, yesBank,
    canaraBank;
    private RelativeLayout saveCardInfoLayout;
    private LinearLayout cardRadioGroup, netBankingRadioGroup, payzappRadioGroup,
            savedCardRadioGroup, savedCardSection;
    private RadioButton upiRadio, cardRadio, netBankingRadio, savedCardRadio, payzappRadio;
    /**
     * Starts disabled in onCreateView. It is enabled by an option click or by UPI ids loading, and
     * disabled when PayZapp is unavailable or the last saved card is removed.
     */
    private BorderButtonLayout payButton;
    private CreditCardEditText cardNumberInput;
    private ExpiryDateEditText expiryDateInput;
    private EditText cvvInput;
    private CheckBox saveCardCheckBox;
    private TextView messageText, limit, headerText;
    private ViewPager cardPager;
    /**
     * Holds only the most recently shown dialog; each new dialog overwrites it, and onDestroyView
     * dismisses whatever it holds.
     */
    private AlertDialog dialog;
    private RechargePayUActivity activity;
    /**
     * Kept across onCreateView calls, so returning from the saved-card back stack entry reuses the
     * same views and their state instead of inflating again.
     */
    private View rootView;
    private SavedCardPagerAdapter cardAdapter;
    private ScrollView scrollView;
    private OlaClient olaClient;
    /**
     * Read from the "amount" argument. It is sent as a float to the payment calls, shown formatted
     * on the pay button, and truncated to int for auto-recharge onboarding.
     */
    private float loadAmount;
    private SharedPreferences prefs;
    private String promoCode;
    /**
     * When non-null, card, net banking and saved card payments use the bill-based OlaClient calls;
     * when null they fall back to startPaymentWithTag. It comes from the arguments or a successful
     * 115 response, and the SI cancel event clears it.
     */
    private GetBillResponse billResponse;

    private Card selectedCard;
    /**
     * The two load flags are set on success and on failure of responses 106 and 108, so
     * loadRechargeData and the 115 handler stop re-requesting once an answer came back.
     * popularBankSelected is the handshake between a tile click and the spinner listener.
     */
    private boolean banksLoaded, savedCardsLoaded, popularBankSelected;
    /**
     * siBalanceThreshold and siStatus are copied from userInfo in onCreate. They keep their
     * defaults when no user info was passed.
     */
    private long siBalanceThreshold;
    private SiUserInfoResponse userInfo;
    private SiStatusEnum siStatus;
    /**
     * Raw map from the 108 response. Its keys are the bank names listed in the spinner and matched
     * by the tile lookups, and its values are the bank codes sent for net banking.
     */
    private Map bankCodeMap;
    private ViewStub upiInputStub, upiSelectStub;
    private View upiId, upiSelectPage;
    private AppCompatEditText upiIdText;
    /**
     * Null until a 687 success stores the array, and reset to null on a 687 failure.
     * showUpiSection uses it to pick between the manual id field (null or empty) and the selector
     * list.
     */
    private UPIKeyValue[] upiKeyValues;
    private RecyclerView upiSelectRV;
    private UpiSelectionAdapter adapter;
    private ArrayAdapter<String> bankAdapter;
    private OMSessionInfo sessionInfo;
    private UpiCollectRequest upiFacilitator;
    /**
     * Set from a successful PayZapp bill response.
     */
    private String payzappTxnId;
    /**
     * Spinner position of the dropdown choice. Position 0 is the hint row, so only values above 0
     * resolve to a bank.
     */
    private int selectedSpinnerIndex;
    /**
     * Child index of the selected tile in bankGrid. It is set to -1 when a dropdown choice
     * replaces the tile, and getSelectedBankCode checks it before the spinner.
     */
    private int selectedBankIndex;

    /**
     * {@link View.OnClickListener} that handles option type selection
     */
    private View.OnClickListener onPaymentOptionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Enabled before dispatching so a newly chosen option starts payable. showPayZappForm
            // runs after this and can disable the button again when PayZapp is off.
            payButton.setEnabled(true);
            int viewID = view.getId();
            if (viewID == ViewIds.upi_radio) {
                showUpiSection();
            } else if (viewID == ViewIds.saved_cards_option) {
                showSavedCardsForm();
            } else if (viewID == ViewIds.card_option) {
                showCardForm();
            } else if (viewID == ViewIds.net_banking_option) {
                showNetBankingForm();
            } else if (viewID == ViewIds.payzapp_option) {
                showPayZappForm();
            }
        }
    };

    /**
     * {@link View.OnClickListener} that starts the payment for the selected option when the pay button is pressed.
     */
    private View.OnClickListener onPayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in this order: saved card pager, card form, manual UPI id, UPI selector,
            // net banking, then PayZapp. The show*Form methods hide the other sections, so
            // normally exactly one branch matches, and the final else only shows a generic
            // message.
            if (cardPager.getVisibility() == View.VISIBLE) {
                handleSelectedCard(cardAdapter.getCurrentCard());
            } else if (cardFormSection.getVisibility() == View.VISIBLE) {
                // readCardForm returns null for any missing or malformed field, which leads to the
                // invalid-card message below instead of a request.
                Card card = readCardForm();
                Map<String, String> map = new HashMap<>();
                map.put("mode", "credit card");
                OMSessionInfo.getInstance().tagEvent("payment mode",map);
                if (card != null) {
                    // With a bill already fetched, the card is paid against it. Otherwise
                    // startPaymentWithTag creates the payment itself, tagged so onDestroyView can
                    // cancel it.
                    if (billResponse != null) {
                        showProgress();
                        olaClient.payWithCreditCard(card, billResponse, promoCode, loadAmount, activity, paymentCallback);
                    } else {
                        showProgress();
                        olaClient.startPaymentWithTag(card, loadAmount, null, promoCode, "credit card", activity,
                                paymentCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
                    }
                    // Runs after the request is queued so the keyboard does not cover the progress
                    // indicator or the screen that follows.
                    hideKeyboards();
                } else {
                    Utils.showMessage(messageText, PayuRechargeFragment.this.getString(StringIds.invalid_card_details),2000);
                }
            }
            else
            if(upiId!=null && upiId.getVisibility()==View.VISIBLE){
                // Minimal shape check before sending a collect request: "name@bank" passes, while
                // "@bank" and "name@" fail because each side of the @ needs at least one
                // character.
                String s=upiIdText.getText().toString();
                if(s.matches(".+@.+"))
                    startUpiPayment(s);
                else {
                    Utils.showMessage(messageText, PayuRechargeFragment.this.getString(StringIds.invalid_upi_id),2000);
                }
            }
            else if(upiSelectPage!=null && upiSelectPage.getVisibility()==View.VISIBLE){
                // adapter exists only after setupUpiRecycler ran, which needs the selector stub
                // inflated and its recycler found.
                if (adapter!=null) {
                    String id=adapter.getSelectedUpiId();
                    if(TextUtils.isEmpty(id)){
                        Utils.showMessage(messageText, PayuRechargeFragment.this.getString(StringIds.select_upi_id),2000);
                    } else startUpiPayment(id);
                }
                else Utils.showMessage(messageText, PayuRechargeFragment.this.getString(StringIds.something_went_wrong),2000);
            }
            else if (netBankingSection.getVisibility() == View.VISIBLE) {
                // Null when no tile is chosen and the spinner is still on the hint row, which
                // leads to the select-bank message.
                String selectedBankCode = getSelectedBankCode();
                Map<String, String> map = new HashMap<>();
                map.put("mode", "netbanking");
                // Records popularBankSelected as it stands when Pay is pressed, to tell tile
                // choices from dropdown choices in analytics.
                map.put("bank selection", popularBankSelected ? "popular" : "dropdown");
                OMSessionInfo.getInstance().tagEvent("payment mode",map);
                // Same split as the card path: a fetched bill is paid directly, otherwise
                // startPaymentWithTag starts a net banking payment with the bank code.
                if (selectedBankCode != null && billResponse != null) {
                    showProgress();
                    olaClient.payWithNetBanking(selectedBankCode, billResponse, promoCode, loadAmount, getActivity(), paymentCallback);
                } else if (selectedBankCode != null) {
                    showProgress();
                    olaClient.startPaymentWithTag(null, loadAmount, selectedBankCode, promoCode,
                            "netbanking", getActivity(), paymentCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
                } else {
                    Utils.showMessage(messageText, PayuRechargeFragment.this.getString(StringIds.select_bank),2000);
                }
            } else  if(payzappRadio.isChecked() && sessionInfo.isPayzappEnabled()) {
                OMSessionInfo.getInstance().tagEvent("payzapp payment add button");
                showProgress();
                olaClient.payWithPayzapp(loadAmount, promoCode, new OlaMoneyCallback() {
                    @Override
                    public void onFailure(OlaResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        hideProgress();
                        // The server message wins when it is non-empty. Otherwise a
                        // monthly_limit_exceeded code picks the limit text, and any other code
                        // picks the generic text. valueOf throws IllegalArgumentException for a
                        // code that is not in the enum, and the catch falls back to the generic
                        // text.
                        String msg = getString(StringIds.something_went_wrong);
                        if (response != null && response.data != null) {
                            ErrorResponse errorResponse = (ErrorResponse) response.data;
                            msg = errorResponse.message;
                            try {
                                if (errorResponse.errorCode != null
                                        && Constants.serverErrorCodes.valueOf(errorResponse.errorCode)
                                        .equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = getString(StringIds.monthly_limit_exceeded);
                                    }
                                } else {
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = getString(StringIds.something_went_wrong);
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(StringIds.something_went_wrong);
                                }
                            }
                        }
                        showErrorDialog(getString(StringIds.payment_failed), msg);
                    }

                    @Override
                    public void onSuccess(OlaResponse response) {
                        hideProgress();
                        if (response != null && response.data instanceof PayZappBillResponse) {
                            PayZappBillResponse billResponse = (PayZappBillResponse) response.data;
                            // Only the transaction id is kept here; this callback neither finishes
                            // the activity nor changes the form.
                            payzappTxnId = billResponse.txnid;
                        } else {
                            Utils.showMessage(messageText, PayuRechargeFragment.this.getString(StringIds.something_went_wrong),2000);
                        }
                    }
                });
            } else {
                Utils.showMessage(messageText, PayuRechargeFragment.this.getString(StringIds.something_went_wrong),2000);
            }
        }
    };


    /**
     * Wired to the "pay with app" button of the UPI selector page when that page is inflated.
     */
    private View.OnClickListener onUpiLaunchClick=this::launchUpiPayment;

    /**
     * A new UpiCollectRequest is built for every attempt, replacing the previous one in
     * upiFacilitator, and it reports back through upiCallback.
     */
    private void startUpiPayment(String vpa) {
        Map<String, String> map = new HashMap<>();
        map.put("mode", "UPI");
        OMSessionInfo.getInstance().tagEvent("payment mode",map);
        // Sends the amount and promo code along with the chosen VPA.
        upiFacilitator=new UpiCollectRequest(vpa,loadAmount,promoCode,upiCallback);
        upiFacilitator.sendCollectRequest();
    }

    /**
     * Adapts this fragment to UpiCollectRequest's view interface: progress goes to the host
     * activity, errors go to the message strip, and isViewActive lets the request drop results
     * after detachment.
     */
    private UpiCollectRequest.UpiCollectView upiCallback=new UpiCollectRequest.UpiCollectView() {
        @Override
        public void showProgress() {
            PayuRechargeFragment.this.showProgress();
        }

        @Override
        public void hideProgress() {
            PayuRechargeFragment.this.hideProgress();
        }

        @Override
        public boolean isViewActive() {
            return isAdded();
        }

        @Override
        public void startPolling(String txnId, long polling_duration, long polling_interval) {
            // Skipped when detached, since there is no context to start the polling screen from.
            if (getActivity() != null) {
                Intent intent = new Intent(getContext(), UPIActivity.class);
                intent.putExtra("landing_page", "poll");
                intent.putExtra("transaction_id", txnId);
                intent.putExtra("polling_duration", polling_duration);
                intent.putExtra("polling_interval", polling_interval);
                // Uses request code 450, the same code as launchUpiPayment, so onActivityResult
                // handles collect polling and app payments in one branch.
                startActivityForResult(intent, 450);
            }
        }

        @Override
        public Activity getHostActivity() {
            return getActivity();
        }

        @Override
        public void showError(String message) {
            Utils.showMessage(messageText,message,2000);
        }
    };

    private void launchUpiPayment(View view) {
        // Opens UPIActivity on its "pay" landing page with the amount and promo code. The outcome
        // comes back to onActivityResult under request code 450.
        Intent intent = new Intent(getContext(), UPIActivity.class);
        intent.putExtra("landing_page", "pay");
        intent.putExtra("amount", loadAmount);
        intent.putExtra("promo_code", promoCode);
        startActivityForResult(intent, 450);
    }

    private void onBackClicked(View view) {
        // Toolbar navigation defers to the activity's back handling, so a saved-card back stack
        // entry is popped before the screen closes.
        activity.onBackPressed();
    }

    /**
     * Display the save card info dialog.
     */
    private void showSaveCardInfo(View view) {
        OMSessionInfo.getInstance().tagEvent("Know more save card clicked");
        // Stored in dialog so onDestroyView can dismiss it if the view goes away while it is
        // showing.
        dialog = LollipopAlertDialog.showLayoutDialog(getContext(), null, LayoutIds.dialog_save_card_info,
                getString(StringIds.ok), null);
    }

    /**
     * Tracks the save card toggle and shows the save card info only while it is unchecked
     */
    private void onSaveCardToggled(CompoundButton buttonView, boolean isChecked) {
        Map<String, String> map = new HashMap<>();
        map.put("save card check status", String.valueOf((isChecked)));
        OMSessionInfo.getInstance().tagEvent("save card check clicked",map);
        // The save-card info row is visible only while the box is unchecked.
        if (isChecked) {
            saveCardInfoLayout.setVisibility(View.GONE);
        } else {
            saveCardInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the error dialog and finishes the activity with the error result
     */
    private void onErrorDialogOk(View view) {
        dialog.dismiss();
        // Sets result code 666 on the host before finishing it; this runs only from the OK button
        // of showErrorDialog.
        getActivity().setResult(666);
        getActivity().finish();
    }

    /**
     * Removes the placeholder entry from the bank names
     */
    private void removeBankPlaceholder(List<String> bankNames) {
        // List.remove(Object) drops only the first matching entry and does nothing when the
        // literal is absent. The spinner hint is inserted at position 0 after sorting.
        bankNames.remove("Select your bank");
    }

    /**
     * Utility method to hide soft keyboards used when {@link CreditCardEditText}
     * and {@link ExpiryDateEditText} is no longer in display after screen transitions.
     */
    private void hideKeyboards() {
        // Each hide call is issued against a different window token: the three card inputs, then
        // the fragment's root view.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(cardNumberInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.hideSoftInputFromInputMethod(expiryDateInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.hideSoftInputFromInputMethod(cvvInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void setupUpiRecycler() {
        // Does nothing until the selector stub has been inflated and its recycler found.
        if (upiSelectRV != null) {
            // A horizontal, non-reversed list of UPI ids. With clipToPadding off, items scroll
            // into the padding area instead of being cut at its edge.
            LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            upiSelectRV.setLayoutManager(lm);
            upiSelectRV.setClipToPadding(false);
            // Built from upiKeyValues as they were at inflation time.
            adapter = new UpiSelectionAdapter(upiKeyValues);
            upiSelectRV.setAdapter(adapter);
        }
    }

    /**
     * Show UPI section in Scene
     */
    private void showUpiSection() {
        // The transition is begun before any visibility change so the layout change animates
        // within the scroll view.
        if (!upiInputStub.isShown() && !upiSelectStub.isShown()) {
            TransitionManager.beginDelayedTransition(scrollView);
            // With no stored ids the manual entry field is shown; otherwise the selector list is
            // shown. Each stub is inflated at most once and later only made visible again.
            if (upiKeyValues == null||upiKeyValues.length==0) {
                if (upiId == null) {
                    upiId = upiInputStub.inflate();
                    // Kept so onPayClick can read the typed VPA.
                    upiIdText = (AppCompatEditText) upiId.findViewById(ViewIds.upi_id_input);
                } else {
                    upiId.setVisibility(View.VISIBLE);
                }
            } else {
                if (upiSelectPage == null) {
                    upiSelectPage = upiSelectStub.inflate();
                    upiSelectRV = (RecyclerView) upiSelectPage.findViewById(ViewIds.upi_recycler);
                    setupUpiRecycler();
                    // The "pay with app" button is wired once, when the selector page is first
                    // inflated.
                    upiSelectPage.findViewById(ViewIds.upi_pay_with_app).setOnClickListener(onUpiLaunchClick);
                } else {
                    upiSelectPage.setVisibility(View.VISIBLE);
                }
            }

            // Every other section, loader and the limit text are hidden and every other radio is
            // unchecked, so onPayClick finds only a UPI view visible.
            cardPager.setVisibility(View.GONE);
            cardFormSection.setVisibility(View.GONE);
            netBankingSection.setVisibility(View.GONE);
            upiRadio.setChecked(true);
            savedCardRadio.setChecked(false);
            cardRadio.setChecked(false);
            netBankingRadio.setChecked(false);
            payzappRadio.setChecked(false);
            payzappSection.setVisibility(View.GONE);
            banksLoadingSection.setVisibility(View.GONE);
            limit.setVisibility(View.GONE);
        }
    }

    /**
     * Configure and display {@link SavedCardPagerAdapter} with {@link ArrayList} of {@link Card}.
     *
     * @param cards saved cards of the user
     */
    private void setupCardPager(ArrayList<Card> cards) {
        // A null or empty list hides the saved-card option entirely instead of showing an empty
        // pager.
        if (cards == null || cards.size() == 0) {
            hideCardPanels();
        } else {
            // Built from the application context.
            cardAdapter = new SavedCardPagerAdapter(activity.getApplicationContext(), cards);
            if (activity != null && !activity.isFinishing()) {
                // 70dp converted to pixels for the current screen, for example 140px at a density
                // of 2.0. A negative page margin makes neighbouring cards overlap the current one.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                        getResources().getDisplayMetrics());
                cardPager.setPageMargin(-margin);
                cardPager.setAdapter(cardAdapter);
                cardPager.setPageTransformer(true, new ZoomOutPageTransformer());
            }
        }
    }

    /**
     * Display the {@link PayuSavedCardFragment} for paying with selected {@link Card}
     */
    private void showSavedCardList() {
        // selectedCard is set by handleSelectedCard before this runs. If it is null, only an error
        // message is shown.
        if (selectedCard != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Passes this fragment as the CardPaymentListener, so the saved card screen calls back
            // into pay(Card).
            PayuSavedCardFragment savedCardFragment = PayuSavedCardFragment.
                    newInstance(selectedCard, loadAmount, this);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replaces the whole container and records a back stack entry, so Back returns to this
            // fragment and its cached rootView.
            transaction.replace(ViewIds.fragment_container, savedCardFragment, "fragment_saved_card");
            transaction.addToBackStack("savedCard");
            transaction.commit();
        } else {
            Utils.showMessage(messageText,getString(StringIds.something_went_wrong),2000);
        }
    }

    /**
     * Show card form in Scene
     */
    private void showCardForm() {
        // The form is re-shown only when it is gone, so repeated taps neither restart the
        // transition nor reset the scroll.
        if (cardFormSection.getVisibility() == View.GONE) {
            TransitionManager.beginDelayedTransition(scrollView);
            // Once a ViewStub has been inflated, setting its visibility applies to the inflated
            // view, so this hides whichever UPI view exists.
            upiInputStub.setVisibility(View.GONE);
            upiSelectStub.setVisibility(View.GONE);
            cardPager.setVisibility(View.GONE);
            netBankingSection.setVisibility(View.GONE);
            cardFormSection.setVisibility(View.VISIBLE);
            upiRadio.setChecked(false);
            cardRadio.setChecked(true);
            savedCardRadio.setChecked(false);
            netBankingRadio.setChecked(false);
            payzappRadio.setChecked(false);
            payzappSection.setVisibility(View.GONE);
            banksLoadingSection.setVisibility(View.GONE);
            // Scrolls to the bottom edge of the form so the freshly opened card fields come into
            // view.
            scrollView.scrollTo(0, cardFormSection.getBottom());
            limit.setVisibility(View.GONE);
        }
    }

    /**
     * Show net banking section in Scene
     */
    private void showNetBankingForm() {
        // Clears the keyboard left open by card or UPI fields, even when net banking is already
        // showing.
        hideSoftKeyboard(activity.getCurrentFocus());

        if (netBankingSection.getVisibility() == View.GONE) {
            TransitionManager.beginDelayedTransition(scrollView);
            if (upiId != null) {
                upiId.setVisibility(View.GONE);
            }
            if (upiSelectPage != null) {
                upiSelectPage.setVisibility(View.GONE);
            }

            cardPager.setVisibility(View.GONE);
            cardFormSection.setVisibility(View.GONE);
            upiRadio.setChecked(false);
            netBankingRadio.setChecked(true);
            savedCardRadio.setChecked(false);
            cardRadio.setChecked(false);
            payzappRadio.setChecked(false);
            payzappSection.setVisibility(View.GONE);
            scrollView.scrollTo(0, netBankingSection.getBottom());
            // While banks are still loading, the loader is shown instead of the section. The 108
            // success handler later swaps them once the loader is visible.
            if (!banksLoaded) {
                banksLoadingSection.setVisibility(View.VISIBLE);
            } else {
                netBankingSection.setVisibility(View.VISIBLE);
            }
            limit.setVisibility(View.GONE);
        }
    }

    /**
     *  Show payzapp section in scene
     */
    private void showPayZappForm() {
        // Driven by the radio's checked state rather than section visibility, so a second tap
        // while PayZapp is selected changes nothing.
        if (!payzappRadio.isChecked()) {
            TransitionManager.beginDelayedTransition(scrollView);
            OMSessionInfo.getInstance().tagEvent("payzapp selected");
            hideSoftKeyboard(activity.getCurrentFocus());
            if (upiId != null) {
                upiId.setVisibility(View.GONE);
            }
            if (upiSelectPage != null) {
                upiSelectPage.setVisibility(View.GONE);
            }
            upiRadio.setChecked(false);
            cardPager.setVisibility(View.GONE);
            cardFormSection.setVisibility(View.GONE);
            payzappRadio.setChecked(true);
            payzappSection.setVisibility(View.VISIBLE);
            // When the session has PayZapp disabled, the content is greyed out and the pay button
            // disabled. This undoes the enable done earlier by onPaymentOptionClick.
            if (sessionInfo.isPayzappEnabled()) {
                payzappSection.findViewById(ViewIds.payzapp_content).setEnabled(true);
                payButton.setEnabled(true);
            } else {
                payzappSection.findViewById(ViewIds.payzapp_content).setEnabled(false);
                payButton.setEnabled(false);
                Utils.showMessage(messageText,getString(StringIds.payzapp_not_available),2000);
            }
            netBankingRadio.setChecked(false);
            savedCardRadio.setChecked(false);
            cardRadio.setChecked(false);
            banksLoadingSection.setVisibility(View.GONE);
            netBankingSection.setVisibility(View.GONE);
            limit.setVisibility(View.GONE);
        }
    }

    /**
     * Hide the saved card option, the card pager and the limit text
     */
    private void hideCardPanels() {
        // Used when there are no saved cards, either from the first load or after the last one is
        // deleted.
        savedCardRadioGroup.setVisibility(View.GONE);
        cardPager.setVisibility(View.GONE);
        limit.setVisibility(View.GONE);
    }

    /**
     * Show Saved Card from Scene
     */
    private void showSavedCardsForm() {
        // The keyboard is hidden even when the pager is already showing.
        hideSoftKeyboard(activity.getCurrentFocus());
        if (cardPager.getVisibility() == View.GONE) {
            TransitionManager.beginDelayedTransition(scrollView);
            if (upiId != null) {
                upiId.setVisibility(View.GONE);
            }
            if (upiSelectPage != null) {
                upiSelectPage.setVisibility(View.GONE);
            }
            cardFormSection.setVisibility(View.GONE);
            netBankingSection.setVisibility(View.GONE);
            upiRadio.setChecked(false);
            savedCardRadio.setChecked(true);
            cardRadio.setChecked(false);
            netBankingRadio.setChecked(false);
            payzappRadio.setChecked(false);
            payzappSection.setVisibility(View.GONE);
            banksLoadingSection.setVisibility(View.GONE);
            cardPager.setVisibility(View.VISIBLE);
            // The limit text is shown only with the saved card pager; each other form hides it.
            limit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remove a deleted card from the pager
     *
     * @param card the card that was deleted
     */
    private void removeCardFromPager(Card card) {
        // Reached from the deletion success (135) and from an invalid_parameter failure that names
        // a card.
        hideSoftKeyboard(activity.getCurrentFocus());
        if (cardAdapter != null) {
            // Removal goes through List.remove, so it depends on how Card matches the instance
            // held by the adapter.
            cardAdapter.removeCard(card);
            if (cardAdapter.getCount() > 0) {
                // Setting the adapter again rebuilds every page. A PagerAdapter that does not
                // override getItemPosition keeps existing pages on notifyDataSetChanged, so the
                // deleted card would otherwise stay on screen.
                cardAdapter.notifyDataSetChanged();
                cardPager.setAdapter(cardAdapter);
            } else {
                // With no cards left the saved-card option is hidden and Pay disabled, since the
                // pager branch of onPayClick would have no card to read.
                payButton.setEnabled(false);
                hideCardPanels();
            }
        }
        // Called last so the progress started for the delete request ends in both branches.
        hideProgress();
    }

    public void requestBillPayment(GetBillResponse billResponse) {
        // Ignored when there is no client or the fragment is detached. Results go through
        // paymentCallback.
        if (olaClient != null && getActivity() != null) {
            olaClient.submitBillPayment(getActivity(), billResponse, paymentCallback);
        }
    }

    public String getSelectedBankCode() {
        // A tile choice takes priority. Its label is read from the child view tagged with the
        // bank_name_tag string and mapped to a code through lookupBankCode.
        if (selectedBankIndex >= 0) {
            if (bankGrid != null) {
                View bankTile = bankGrid.getChildAt(selectedBankIndex);
                String code = ((TextView) bankTile.findViewWithTag(getResources().
                        getString(StringIds.bank_name_tag))).getText().toString();
                return lookupBankCode(code);
            }
        } else if (selectedSpinnerIndex > 0 && bankAdapter != null && bankCodeMap != null) {
            String code = bankAdapter.getItem(selectedSpinnerIndex);
            if (code != null && !code.isEmpty()) {
                return (String) bankCodeMap.get(code);
            }
        }
        return null;
    }

    public String getSelectedBankName() {
        // Mirrors getSelectedBankCode, but yields the bankCodeMap key instead of the code.
        // onBankTileClicked uses it to find the matching spinner row.
        if (selectedBankIndex >= 0) {
            if (bankGrid != null) {
                View bankTile = bankGrid.getChildAt(selectedBankIndex);
                String bank= ((TextView) bankTile.findViewWithTag(getResources().
                        getString(StringIds.bank_name_tag))).getText().toString();
                return resolveBankName(bank);
            }
        } else if (selectedSpinnerIndex > 0 && bankAdapter != null && bankCodeMap != null) {
            String code = bankAdapter.getItem(selectedSpinnerIndex);
            if (code != null && !code.isEmpty()) {
                return code;
            }
        }
        return null;
    }

    public double getAmountValue() {
        return loadAmount;
    }

    public void requestBillStatus(GetBillResponse billResponse) {
        if (olaClient != null && getActivity() != null) {
            // Unlike requestBillPayment, this shows the progress indicator before sending.
            showProgress();
            olaClient.fetchBillStatus(getActivity(), billResponse, paymentCallback);
        }
    }

    public void hideProgress() {
        // Assumes the host extends BaseOMActivity; the cast fails for any other host.
        if (getActivity() != null) {
            ((BaseOMActivity)getActivity()).hideProgress();
        }
    }

    public void refreshSelectedBankTile() {
        // The tile's Boolean tag decides the look: active tiles get the selected background,
        // inactive ones are dimmed to 40% opacity.
        if (selectedBankIndex >= 0 && bankGrid != null) {
            View bankTile = bankGrid.getChildAt(selectedBankIndex);
            if (bankTile != null) {
                boolean isActive = (boolean) bankTile.getTag();
                if (isActive) {
                    bankTile.setBackgroundResource(ResourceIdTable.bank_tile_selected_background);
                } else {
                    bankTile.setAlpha((float) 0.4);
                }
            }
        }
    }

    /**
     * Helper method to load all data (if required) in the load money screen
     */
    public void loadRechargeData() {
        // With no bill yet, the bill and the payment options are fetched together. SI status is
        // fetched only for users whose SI is already active.
        if (billResponse == null) {
            showProgress();
            olaClient.fetchAddMoneyBill(loadAmount, promoCode, paymentCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
            showProgress();
            olaClient.fetchPaymentOptions(paymentCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
            if (siStatus == SiStatusEnum.active) {
                olaClient.fetchSiStatus(paymentCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
            }
        } else if (!banksLoaded || !savedCardsLoaded) {
            showProgress();
            requestBillPayment(billResponse);
            requestBillStatus(billResponse);
            olaClient.fetchPaymentOptions(paymentCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
            if (siStatus == SiStatusEnum.active) {
                olaClient.fetchSiStatus(paymentCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
            }
        }
    }

    @Override
    public void pay(Card card) {
        // Called by PayuSavedCardFragment through CardPaymentListener. It uses the bill-based
        // token payment when a bill exists, otherwise startPaymentWithTag labelled "saved card".
        if (billResponse != null) {
            showProgress();
            olaClient.payWithSavedCardAndToken(card, billResponse, promoCode, loadAmount, getActivity(), paymentCallback);
        } else {
            showProgress();
            olaClient.startPaymentWithTag(card, loadAmount, null, promoCode, "saved card", getActivity(),
                    paymentCallback, new VolleyTag(RechargePayUActivity.TAG, TAG, null));
        }
    }

    private String lookupBankCode(String bankName) {
        // Returns null until the 108 response has supplied the map.
        if (bankCodeMap == null) {
            return null;
        }
        String bankCode = null;
        if (bankName != null && !bankName.isEmpty()) {
            // Tile labels are compared with their string resources, and each matched bank is
            // looked up under its map key. For example, the tile whose text equals the hdfc_bank
            // string resolves to bankCodeMap.get("HDFC Bank").
            if (bankName.equals(getResources().getString(StringIds.hdfc_bank))) {
                bankCode = (String) bankCodeMap.get("HDFC Bank");
            } else if (bankName.equals(getResources().getString(StringIds.sbi_bank))) {
                bankCode = (String) bankCodeMap.get("State Bank of India");
            } else if (bankName.equals(getResources().getString(StringIds.icici_bank))) {
                bankCode = (String) bankCodeMap.get("ICICI Netbanking");
            } else if (bankName.equals(getResources().getString(StringIds.axis_bank))) {
                // The Axis key is accepted in either spelling: "Axis Bank NetBanking" is tried
                // first, then "AXIS Bank NetBanking".
                bankCode = (String) (bankCodeMap.get("Axis Bank NetBanking") == null ? bankCodeMap.get("AXIS Bank NetBanking") :
                bankCodeMap.get("Axis Bank NetBanking"));
            } else if (bankName.equals(getResources().getString(StringIds.yes_bank))) {
                bankCode = (String) bankCodeMap.get("Yes Bank");
            } else if (bankName.equals(getResources().getString(StringIds.canara_bank))) {
                bankCode = (String) bankCodeMap.get("Canara Bank");
            }
        }
        return bankCode;
    }

    /**
     * Same tile matching as lookupBankCode, but it returns the map key itself so the spinner row
     * can be found by name.
     */
    private String resolveBankName(String bankName){

        if (bankCodeMap == null) {
            return null;
        }
        String bankCode = null;
        if (bankName != null && !bankName.isEmpty()) {
            if (bankName.equals(getResources().getString(StringIds.hdfc_bank))) {
                bankCode = "HDFC Bank";
            } else if (bankName.equals(getResources().getString(StringIds.sbi_bank))) {
                bankCode = "State Bank of India";
            } else if (bankName.equals(getResources().getString(StringIds.icici_bank))) {
                bankCode = "ICICI Netbanking";
            } else if (bankName.equals(getResources().getString(StringIds.axis_bank))) {
                // Picks whichever Axis spelling the current map uses, falling back to the
                // upper-case form when the mixed-case key is absent.
                bankCode = bankCodeMap.get("Axis Bank NetBanking") == null ? "AXIS Bank NetBanking" :
                        "Axis Bank NetBanking";
            } else if (bankName.equals(getResources().getString(StringIds.yes_bank))) {
                bankCode = "Yes Bank";
            } else if (bankName.equals(getResources().getString(StringIds.canara_bank))) {
                bankCode = "Canara Bank";
            }
        }
        return bankCode;
    }

    private void setBankEnabled(View bank, boolean enabled) {
        // Passing true dims the tile to 40% opacity, tags it Boolean false and makes it
        // unfocusable. Passing false only tags it Boolean true and leaves its look unchanged. The
        // tag is what onBankTileClicked and refreshSelectedBankTile read as "active".
        if (enabled) {
            bank.setAlpha((float) 0.4);
            bank.setTag(false);
            bank.setFocusable(false);
        } else {
            bank.setTag(true);
        }
    }

    /**
     * Show the UPI section and enable the pay button once UPI ids are available
     */
    private void enablePayForUpi() {
        // Any non-null array switches the screen to UPI. An empty array still shows the manual id
        // field, because showUpiSection treats length 0 like null.
        if (upiKeyValues != null) {
            showUpiSection();
            payButton.setEnabled(true);
        }
    }

    /**
     * Reflect account availability change by enabling / disabling bank tiles
     *
     * @param codes names of the banks available for net banking
     */
    private void updateBankAvailability(Set codes) {
        // Each call passes the negation of "key present", so a bank listed in the map is tagged
        // active and one missing from it is dimmed. For example, a map without "Yes Bank" dims
        // yesBank, and tapping it shows bank_not_available.
        setBankEnabled(hdfcBank, !codes.contains("HDFC Bank"));
        setBankEnabled(sbiBank, !codes.contains("State Bank of India"));
        setBankEnabled(iciciBank, !codes.contains("ICICI Netbanking"));
        // Axis counts as available under either spelling of its key.
        setBankEnabled(axisBank, !(codes.contains("Axis Bank NetBanking") || codes.contains("AXIS Bank NetBanking")));
        setBankEnabled(yesBank, !codes.contains("Yes Bank"));
        setBankEnabled(canaraBank, !codes.contains("Canara Bank"));
    }

    /**
     * Use card details from {@link CreditCardEditText} and {@link ExpiryDateEditText} to create {@link Card}
     *
     * @return Card structure representing data from user given values in {@link CreditCardEditText} and {@link ExpiryDateEditText}
     */
    private Card readCardForm() {
        // Returns null at the first missing or invalid field, and onPayClick then shows the
        // invalid card details message.
        Card card = new Card();
        if (cardNumberInput == null || cardNumberInput.getCardNumber() == null
                || cardNumberInput.getCardNumber().isEmpty()) {
            return null;
        }
        card.cardNo = cardNumberInput.getCardNumber();
        // Spaces are removed only for type detection; cardNo keeps the text as returned by
        // getCardNumber.
        Card.CardType cardType = Card.getCardType(card.cardNo.replace(" ", ""));
        // For the SMAE type the expiry month and year are optional, and whatever the field holds
        // is copied. Every other type needs both parts.
        if (!cardType.equals(Card.CardType.SMAE)) {
            if (expiryDateInput == null || expiryDateInput.getExpiryMonth() == null
                    || expiryDateInput.getExpiryMonth().isEmpty()) {
                return null;
            }
        }

        card.expiryMonth = expiryDateInput.getExpiryMonth();
        if (!cardType.equals(Card.CardType.SMAE)) {
            if (expiryDateInput == null || expiryDateInput.getExpiryYear() == null
                    || expiryDateInput.getExpiryYear().isEmpty()) {
                return null;
            }
        }
        card.expiryYear = expiryDateInput.getExpiryYear();

        // SMAE takes the CVV as typed, even when empty. Other types need one: four digits for AMEX
        // and three for all the rest. For example, a VISA number with CVV "1234" returns null.
        if (cardType.equals(Card.CardType.SMAE)) {
            card.cvv = cvvInput.getText().toString();
        } else if (cvvInput == null || TextUtils.isEmpty(cvvInput.getText())) {
            return null;
        } else {
            String cvvInputValue = cvvInput.getText().toString();
            if ((cardType.equals(Card.CardType.AMEX) && cvvInputValue.length() == 4) ||
                    (!cardType.equals(Card.CardType.AMEX) && cvvInputValue.length() == 3)) {
                card.cvv = cvvInputValue;
            } else {
                return null;
            }
        }
        // Stored only when the save-card box exists and is checked.
        card.canStore = saveCardCheckBox != null && saveCardCheckBox.isChecked();
        return card;
    }

    /**
     * {@link OlaMoneyCallback} that handles all API response cases
     */
    private OlaMoneyCallback paymentCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse response) {
            // Responses that arrive after the fragment is detached are dropped, because every
            // branch touches views or resources.
            if (!isAdded()) {
                return;
            }
            switch (response.which) {
                case 106: { // saved cards
                    // The flag is set even on failure, so loadRechargeData stops retrying. The
                    // saved-card section is hidden, so the screen falls back to the other options.
                    savedCardsLoaded = true;
                    hideProgress();
                    savedCardSection.setVisibility(View.GONE);
                    break;
                }
                case 108: { // net banking banks
                    // A failure is final for this screen: the flag stops retries, and the grid and
                    // spinner are replaced by the not-available header.
                    banksLoaded = true;
                    banksLoadingSection.setVisibility(View.GONE);
                    bankGrid.setVisibility(View.GONE);
                    bankSpinner.setVisibility(View.GONE);
                    headerText.setText(PayuRechargeFragment.this.getResources().getString(StringIds.net_banking_not_available));
                }
                break;
                case 115: { // add money bill
                    hideProgress();
                    ErrorResponse errorResponse;
                    String msg = getString(StringIds.something_went_wrong);
                    // Message choice matches the PayZapp failure handler. The server text is used
                    // first, then the limit text for monthly_limit_exceeded, then the generic
                    // text, including when valueOf rejects an unknown code.
                    if (response.data != null) {
                        errorResponse = (ErrorResponse) response.data;
                        msg = errorResponse.message;
                        try {
                            if (errorResponse.errorCode != null
                                    && Constants.serverErrorCodes.valueOf(errorResponse.errorCode)
                                    .equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(StringIds.monthly_limit_exceeded);
                                }
                            } else {
                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(StringIds.something_went_wrong);
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            if (TextUtils.isEmpty(msg)) {
                                msg = getString(StringIds.something_went_wrong);
                            }
                        }
                    }
                    // A response with status 637 hides the progress but shows no dialog, so the
                    // activity is not finished through onErrorDialogOk.
                    if (response.status != 637) {
                        showErrorDialog(getResources().getString(StringIds.payment_failed), msg);
                    }
                }
                break;
                case 135: { // card deletion
                    hideProgress();
                    if (response.data instanceof ErrorResponse) {
                        ErrorResponse errorResponse = (ErrorResponse) response.data;
                        // For invalid_parameter, response.message is compared case-insensitively
                        // with each card number. The first match is removed from the pager as
                        // though the delete had succeeded.
                        if (Constants.serverErrorCodes.invalid_parameter.name().equals(errorResponse.errorCode)) {
                            if (!TextUtils.isEmpty(response.message)) {
                                for (Card card : cardAdapter.cards) {
                                    if (card.cardNo.equalsIgnoreCase(response.message)) {
                                        removeCardFromPager(card);
                                        break;
                                    }
                                }
                            }
                        } else if (Constants.serverErrorCodes.insufficient_permissions.name()
                                .equals(errorResponse.errorCode)) {
                            // Prefers the server's text and falls back to the
                            // insufficient_permissions_message resource when it is empty.
                            String message = TextUtils.isEmpty(errorResponse.message)
                                    ? getString(StringIds.insufficient_permissions_message) : errorResponse.message;
                            dialog = LollipopAlertDialog.showMessageDialog(getContext(),
                                    getString(StringIds.insufficient_permissions_title), message,
                                    getString(StringIds.ok), null);
                        } else {
                            Utils.showMessage(messageText, getString(StringIds.card_delete_failed), 2000);
                            Utils.highlightMessage(messageText);
                        }
                    } else {
                        // A failure without an ErrorResponse shows the delete-failed message and
                        // requests the bill status again.
                        Utils.showMessage(messageText, getString(StringIds.card_delete_failed), 2000);
                        Utils.highlightMessage(messageText);
                        olaClient.fetchBillStatus(getActivity(), billResponse, paymentCallback);
                    }
                    break;
                }
                case 687: // UPI ids
                    // Cleared so a later showUpiSection falls back to the manual id field.
                    upiKeyValues = null;
                    hideProgress();
                    break;
                case 221: // PayZapp charge
                    // A failed PayZapp charge finishes the host with RESULT_CANCELED and a failed
                    // PaymentIntentData that carries no transaction id.
                    OMSessionInfo.getInstance().tagEvent("payzapp capture failed");
                    hideProgress();
                    PaymentIntentData intentData = new PaymentIntentData("failed",
                            getString(StringIds.payment_failed),
                            getString(StringIds.payment_failed_message), null);
                    Intent intent = new Intent();
                    intent.putExtra("result", intentData);
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_CANCELED, intent);
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(OlaResponse response) {
            // Same detach guard as onFailure.
            if (!isAdded()) {
                return;
            }
            switch (response.which) {
                case 210: { // SI user info
                    // Replaces the user info that the saved-card listeners read through
                    // getUserInfo.
                    if (response.data instanceof SiUserInfoResponse) {
                        userInfo = (SiUserInfoResponse) response.data;
                    }
                }
                break;
                case 135: // card deletion
                    if (response.data != null) {
                        // The response data is cast straight to Card and that card is removed from
                        // the pager.
                        Card card = (Card) response.data;
                        removeCardFromPager(card);
                    }
                    break;
                case 221: { // PayZapp charge
                    hideProgress();
                    if (response.data instanceof PayZappChargeResponse) {
                        PayZappChargeResponse chargeResponse = (PayZappChargeResponse) response.data;
                        PaymentIntentData intentData;
                        int resultCode;
                        // Only the success status yields RESULT_OK. Any other status finishes with
                        // RESULT_CANCELED, and both results carry the charge's transaction id. The
                        // success message formats the charge amount divided by 100.
                        if (chargeResponse.status.equals(PayZappChargeResponse.StatusEnum.success)) {
                            OMSessionInfo.getInstance().tagEvent("payzapp capture success");
                            resultCode = Activity.RESULT_OK;
                            intentData = new PaymentIntentData("success", getString(StringIds.payment_successful),
                                    getString(StringIds.recharge_successful_message, String.valueOf(chargeResponse.amount / 100L)),
                                    chargeResponse.txnid);
                        } else {
                            OMSessionInfo.getInstance().tagEvent("payzapp capture failed");
                            resultCode = Activity.RESULT_CANCELED;
                            intentData = new PaymentIntentData("failed",
                                    getString(StringIds.payment_failed),
                                    getString(StringIds.payment_failed_message), chargeResponse.txnid);
                        }
                        if (getActivity() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("result", intentData);
                            getActivity().setResult(resultCode, intent);
                            getActivity().finish();
                        }
                    } else {
                        // Data of an unexpected type is treated as a failed charge without a
                        // transaction id.
                        OMSessionInfo.getInstance().tagEvent("payzapp capture failed");
                        PaymentIntentData intentData = new PaymentIntentData("failed",
                                getString(StringIds.payment_failed),
                                getString(StringIds.payment_failed_message), null);
                        Intent intent = new Intent();
                        intent.putExtra("result", intentData);
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_CANCELED, intent);
                            getActivity().finish();
                        }
                    }
                }
                break;
                case 687:{ // UPI ids
                    hideProgress();
                    Object data=response.data;
                    // Any other data type is ignored, and the progress stays hidden.
                    if(data instanceof UPIKeyValue[]){
                        upiKeyValues= (UPIKeyValue[]) data;
                        enablePayForUpi();
                    }
                    break;
                }
                case 115: { // add money bill
                    hideProgress();
                    if (response.data instanceof GetBillResponse) {
                        billResponse = (GetBillResponse) response.data;
                        // Each follow-up is sent only while its own data is missing, so a retry
                        // does not reload banks or cards that already arrived.
                        if (!banksLoaded) {
                            requestBillPayment(billResponse);
                        }
                        if (!savedCardsLoaded) {
                            requestBillStatus(billResponse);
                        }
                    } else {
                        // A success without a bill is shown as a payment failure. Its OK button
                        // then finishes the host with result 666.
                        showErrorDialog(getResources().getString(StringIds.payment_failed),
                                PayuRechargeFragment.this.getResources().getString(StringIds.something_went_wrong));
                    }
                    break;
                }
                case 106: { // saved cards
                    // Set before the data check, so a malformed payload still counts as loaded.
                    savedCardsLoaded = true;
                    hideProgress();
                    if (response.data instanceof ArrayList) {
                        ArrayList<Card> cards = (ArrayList<Card>) response.data;
                        // An empty list hides the saved-card option inside setupCardPager, while
                        // the section itself is still made visible below.
                        setupCardPager(cards);
                        savedCardSection.setVisibility(View.VISIBLE);
                    } else {
                        savedCardSection.setVisibility(View.GONE);
                    }
                    break;
                }
                case 108: { // net banking banks
                    banksLoaded = true;
                    if (response.data instanceof Map) {
                        // The section is revealed only if the loader is up, meaning the user chose
                        // net banking before the banks arrived; otherwise showNetBankingForm
                        // reveals it later.
                        if(banksLoadingSection.getVisibility()==View.VISIBLE)
                        netBankingSection.setVisibility(View.VISIBLE);
                        bankGrid.setVisibility(View.VISIBLE);
                        bankSpinner.setVisibility(View.VISIBLE);

                        bankCodeMap = (Map) response.data;
                        // The names are copied from the map keys, the literal placeholder is
                        // removed, and the rest sorted, with the hint inserted at position 0. For
                        // example, keys {"Yes Bank", "Axis Bank NetBanking"} become [hint, "Axis
                        // Bank NetBanking", "Yes Bank"].
                        List<String> bankNames = new ArrayList<>(bankCodeMap.keySet());
                        removeBankPlaceholder(bankNames);
                        Collections.sort(bankNames);
                        bankNames.add(0,getResources().getString(StringIds.bank_spinner_hint));
                        bankAdapter.clear();
                        bankAdapter.addAll(bankNames);
                        bankAdapter.notifyDataSetChanged();
                        // Tiles are tagged after the adapter is filled, so tile clicks can find
                        // their spinner rows.
                        updateBankAvailability(bankCodeMap.keySet());
                    }
                    banksLoadingSection.setVisibility(View.GONE);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Show the progress indicator of the hosting {@link BaseOMActivity}
     */
    public void showProgress() {
        // Same BaseOMActivity cast as hideProgress. It does nothing when detached.
        if(getActivity() != null){
            ((BaseOMActivity)getActivity()).showProgress();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 comes from auto-recharge onboarding, started in handleSelectedCard.
        if (requestCode == 200) {
            if(resultCode == Activity.RESULT_OK) {
                int code;
                PaymentIntentData slug;
                if(data!=null && data.getExtras()!=null) {
                    // The "result" extra is JSON parsed into LoadMoneyResponse with Gson. A
                    // malformed string lands in the JsonSyntaxException branch below.
                    String result = data.getStringExtra("result");
                    LoadMoneyResponse parsedResult = null;
                    try {
                        Gson gson = new Gson();
                        parsedResult = gson.fromJson(result, LoadMoneyResponse.class);
                        // Success needs both the transaction status and the SI status to equal
                        // "success", ignoring case. A successful transaction with any other SI
                        // status still finishes as failed, keeping the transaction id.
                        if (parsedResult != null && "success".equalsIgnoreCase(parsedResult.transactioStatus)) {
                            if ("success".equalsIgnoreCase(parsedResult.siStatus)) {
                                OMSessionInfo.getInstance().tagEvent("si payu success");
                                code=Activity.RESULT_OK;
                                String card_brand = data.getStringExtra("card_brand");
                                // The card number extra is passed to
                                // Card.getSecretFormatted8DigitNumber before it is placed in the
                                // message.
                                String card_no = Card.getSecretFormatted8DigitNumber(data.getStringExtra("card_number"));
                                String card_str;
                                // A null brand leaves the brand blank, an exact VISA match keeps
                                // the brand name, and every other brand uses the card_brand_other
                                // resource.
                                if(card_brand==null){
                                    card_str = "";
                                }else if(Card.CardType.VISA.name().equals(card_brand)){
                                    card_str=card_brand;
                                }else{
                                    card_str = getString(StringIds.card_brand_other);
                                }
                                slug= new PaymentIntentData("success", "Activated",
                                        getString(StringIds.si_activated_message,card_str,card_no),
                                        parsedResult.transactionId);
                            } else {
                                OMSessionInfo.getInstance().tagEvent("si payu failed");
                                code=Activity.RESULT_CANCELED;
                                slug= new PaymentIntentData("failed", "Failed",
                                        getString(StringIds.si_failed_message),
                                        parsedResult.transactionId);
                            }
                        } else {
                            OMSessionInfo.getInstance().tagEvent("si payu failed");
                            code=Activity.RESULT_CANCELED;
                            slug= new PaymentIntentData("failed", "Failed",
                                    getString(StringIds.si_failed_message),
                                    parsedResult != null ? parsedResult.transactionId : null);
                        }
                    } catch (JsonSyntaxException e) {
                        Map<String, String> map = new HashMap<>();
                        map.put("failure_reason", "JSONParseException");
                        OMSessionInfo.getInstance().tagEvent("si payu failed", map);
                        code=Activity.RESULT_CANCELED;
                        slug= new PaymentIntentData("failed", "Failed",
                                getString(StringIds.si_failed_message),
                                null);
                    }
                }else {
                    // A RESULT_OK without extras is reported as a failed activation without a
                    // transaction id.
                    code=Activity.RESULT_CANCELED;
                    slug= new PaymentIntentData("failed", "Failed",
                            getString(StringIds.si_failed_message),
                            null);
                }
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", slug);
                    getActivity().setResult(code, intent);
                    getActivity().finish();
                }
            } else if(resultCode== Activity.RESULT_CANCELED) {
                OMSessionInfo.getInstance().tagEvent("si payu failed");
                PaymentIntentData slug= new PaymentIntentData("failed", "Failed",
                        getString(StringIds.si_failed_message),
                        null);
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", slug);
                    getActivity().setResult(Activity.RESULT_CANCELED, intent);
                    getActivity().finish();
                }
            } else if(resultCode== 4) {
                EventBus.getDefault().postSticky(new SiOnboardingCancelEvent());
            }
        } else if (requestCode== 450) {
            // The code stays 0, which equals Activity.RESULT_CANCELED, for pending and failed
            // results. Only "success" sets RESULT_OK.
            int code = 0;
            PaymentIntentData slug=null;
            if (data != null) {
                String status = data.getStringExtra("status");
                String transaction_id = data.getStringExtra("transaction_id");
                if ("success".equals(status)) {
                    OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Successful");
                    code = Activity.RESULT_OK;
                    // The success message formats loadAmount directly, so an amount of 1500 shows
                    // as "1500.0".
                    slug= new PaymentIntentData(status,getString(StringIds.payment_successful),
                            getString(StringIds.recharge_successful_message,String.valueOf(loadAmount)),
                            transaction_id);
                } else if ("pending".equals(status)) {
                    OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Pending");
                    slug= new PaymentIntentData("pending",getString(StringIds.payment_pending),
                            getString(StringIds.payment_pending_message),
                            transaction_id);
                }else if("failed".equals(status)){
                    OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Failed");
                    slug= new PaymentIntentData("failed",getString(StringIds.payment_failed),
                            getString(StringIds.payment_failed_message),
                            transaction_id);
                }
            }
            // Missing data or an unrecognised status leaves slug null, so the host is not finished
            // and the user stays on this screen.
            if (slug!=null && getActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("result", slug);
                getActivity().setResult(code, intent);
                getActivity().finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@link Context} proxy required for class initialization.
     *
     * @param context the hosting {@link RechargePayUActivity}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a RechargePayUActivity host. onCreate and the view code rely on this
        // field, and the lifecycle calls onAttach before onCreate.
        activity = (RechargePayUActivity) context;
    }

    /**
     * Extract data from arguments required for network requests
     *
     * @param savedInstanceState saved state of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getFloat returns 0 when the key is absent; the keys match those written by
            // newInstance.
            loadAmount = getArguments().getFloat("amount");
            promoCode = getArguments().getString("promo_code");
            userInfo = (SiUserInfoResponse) getArguments().getParcelable("user info attribute");
            billResponse = (GetBillResponse) getArguments().getParcelable("add_money_bill");
        }
        // Without user info, siStatus stays null. handleSelectedCard then opens the plain saved
        // card flow, and loadRechargeData skips the SI status fetch.
        if(userInfo != null ){
            siBalanceThreshold = userInfo.omSiThreshold;
            siStatus =  userInfo.omSiStatus;
        }
        // The adapter is created here rather than with the views, so it outlives view recreation
        // and the 108 handler can fill it whenever the response arrives.
        bankAdapter = new ArrayAdapter<>(activity.getApplicationContext(),
                LayoutIds.bank_spinner_item);
        bankAdapter.setDropDownViewResource(LayoutIds.bank_spinner_dropdown_item);
        olaClient = OlaClient.getInstance(getActivity());
        sessionInfo=OMSessionInfo.getInstance();
        prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Configure the {@link View} components needed for wireframes and attach {@link View.OnClickListener}
     * to take action based on user interaction
     *
     * @param inflater layout inflater
     * @param container holds the inflated tree
     * @param savedInstanceState any saved state is sent here
     * @return {@link View} that holds the view structure.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only on the first call; later calls return the cached tree with
        // its listeners and selections intact.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragment_payu_recharge, container, false);
            Toolbar toolbar = (Toolbar) rootView.findViewById(ViewIds.toolbar);
            toolbar.setNavigationOnClickListener(this::onBackClicked);
            Locale indiaLocale = new Locale("en", "in");
            NumberFormat nf = null;
            try {
                // getISO3Language and getISO3Country throw MissingResourceException when the
                // platform has no data for the locale. The catch logs it and leaves nf null.
                if (indiaLocale.getISO3Language() != null && indiaLocale.getISO3Country() != null) {
                    nf = NumberFormat.getNumberInstance(indiaLocale);
                    nf.setMaximumFractionDigits(0);
                }
            } catch (MissingResourceException e) {
                OlaLog.logInfo(TAG, "" + e.getMessage());
            }
            payButton = (BorderButtonLayout) rootView.findViewById(ViewIds.pay_button);
            // With a formatter, 1500 renders as "1,500" with no decimals. Without one, the raw
            // float is used, for example "1500.0".
            payButton.setButtonText(getResources().getString(StringIds.pay_amount,
                    nf == null ? loadAmount : nf.format(loadAmount)));
            payButton.setButtonClickListener(onPayClick);
            // Stays disabled until an option is chosen or UPI ids arrive.
            payButton.setEnabled(false);
            scrollView = (ScrollView) rootView.findViewById(ViewIds.scroll_view);

            upiRadio=(RadioButton) rootView.findViewById(ViewIds.upi_radio);
            upiRadio.setOnClickListener(onPaymentOptionClick);

            upiInputStub = (ViewStub) rootView.findViewById(ViewIds.upi_input_stub);
            upiSelectStub = (ViewStub) rootView.findViewById(ViewIds.upi_select_stub);
            cardRadioGroup = (LinearLayout) rootView.findViewById(ViewIds.card_option);
            cardRadioGroup.setOnClickListener(onPaymentOptionClick);

            savedCardRadioGroup = (LinearLayout) rootView.findViewById(ViewIds.saved_cards_option);
            savedCardRadioGroup.setOnClickListener(onPaymentOptionClick);

            netBankingRadioGroup = (LinearLayout) rootView.findViewById(ViewIds.net_banking_option);
            netBankingRadioGroup.setOnClickListener(onPaymentOptionClick);

            payzappRadioGroup = (LinearLayout) rootView.findViewById(ViewIds.payzapp_option);
            payzappRadioGroup.setOnClickListener(onPaymentOptionClick);

            cardFormSection = rootView.findViewById(ViewIds.card_form);
            netBankingSection = rootView.findViewById(ViewIds.net_banking_section);
            cardPager = (ViewPager) rootView.findViewById(ViewIds.saved_cards_pager);
            savedCardSection = (LinearLayout) rootView.findViewById(ViewIds.saved_cards_section);
            cardPager.setVisibility(View.GONE);

            cardRadio = (RadioButton) rootView.findViewById(ViewIds.card_radio);
            savedCardRadio = (RadioButton) rootView.findViewById(ViewIds.saved_cards_radio);
            netBankingRadio = (RadioButton) rootView.findViewById(ViewIds.net_banking_radio);
            payzappRadio = (RadioButton) rootView.findViewById(ViewIds.payzapp_radio);

            cardNumberInput = (CreditCardEditText) cardFormSection.findViewById(ViewIds.card_number_input);
            expiryDateInput = (ExpiryDateEditText) cardFormSection.findViewById(ViewIds.expiry_date_input);
            cvvInput = (EditText) cardFormSection.findViewById(ViewIds.cvv_input);
            Drawable cvvDrawable = getResources().getDrawable(ResourceIdTable.ic_cvv);
            // The CVV icon is drawn at 70% of its intrinsic size. For example, a 40x30 px drawable
            // gets bounds of 28x21.
            cvvDrawable.setBounds(0, 0, (int) (cvvDrawable.getIntrinsicWidth() * .7), (int) (cvvDrawable.getIntrinsicHeight() * .7));
            cvvInput.setCompoundDrawables(null, null, cvvDrawable, null);
            // Replaces the CVV field's text-selection action mode with NoPasteActionModeCallback.
            cvvInput.setCustomSelectionActionModeCallback(new NoPasteActionModeCallback());
            saveCardInfoLayout = (RelativeLayout) cardFormSection.findViewById(ViewIds.save_card_info);
            cardFormSection.findViewById(ViewIds.save_card_know_more).setOnClickListener(this::showSaveCardInfo);
            saveCardCheckBox = (CheckBox) rootView.findViewById(ViewIds.save_card_checkbox);
            saveCardCheckBox.setOnCheckedChangeListener(this::onSaveCardToggled);

            bankSpinner = (Spinner) rootView.findViewById(ViewIds.bank_spinner);
            bankSpinner.setOnItemSelectedListener(bankSelectedListener);
            headerText = (TextView) rootView.findViewById(ViewIds.net_banking_header);
            bankGrid = (RelativeLayout) rootView.findViewById(ViewIds.popular_banks);

            // Uses the adapter created in onCreate, which may already hold banks loaded before the
            // view existed.
            bankSpinner.setAdapter(bankAdapter);

            hdfcBank = rootView.findViewById(ViewIds.hdfc_bank);
            sbiBank = rootView.findViewById(ViewIds.sbi_bank);
            iciciBank = rootView.findViewById(ViewIds.icici_bank);
            axisBank = rootView.findViewById(ViewIds.axis_bank);
            yesBank = rootView.findViewById(ViewIds.yes_bank);
            canaraBank = rootView.findViewById(ViewIds.canara_bank);

            payzappSection = rootView.findViewById(ViewIds.payzapp_section);
            messageText = (TextView) rootView.findViewById(ViewIds.message_text);
            limit = (TextView) rootView.findViewById(ViewIds.limit_text);

            banksLoadingSection = rootView.findViewById(ViewIds.banks_loading);
            // Hidden until showNetBankingForm runs while banks are still loading.
            banksLoadingSection.setVisibility(View.GONE);

        }
        return rootView;
    }

    /**
     * Release resources. This is a lifecycle specific implementation meant to prevent leaks in fragment
     */
    @Override
    public void onDestroyView() {
        // Cancels in-flight requests tagged with this fragment's TAG, so their callbacks do not
        // reach a torn-down view.
        olaClient.cancelRequests(new VolleyTag(null, TAG, null));
        // Dismisses the last stored dialog; the list wraps the single field, which may be null.
        Utils.dismissAll(new ArrayList<>(Collections.singletonList(dialog)));
        hideProgress();
        super.onDestroyView();
    }

    /**
     * Continues with the saved card payment when SI onboarding was cancelled
     *
     * @param event The event object required for operation
     */
    public void onEventMainThread(SiOnboardingCancelEvent event) {
        // Clearing the bill makes the following pay(Card) call use startPaymentWithTag instead of
        // the bill-based token payment.
        billResponse = null;
        // Removes the sticky event so it is not delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(event);
        showSavedCardList();
    }

    @Override
    public void onResume() {

        if (getView() != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides any keyboard left open from a child activity or the saved-card screen when
            // this fragment comes back into view.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        super.onResume();
    }

    /**
     * register Eventbus.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so onEventMainThread receives events only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    /**
     * Tear down EventBus registration required for this component.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Callback handler for Bank tiles and PayZapp tiles clicked
     *
     * @param view the clicked tile
     */
    public void onBankTileClicked(View view) {
        // Serves both the net banking tiles and the PayZapp tile, depending on which section is
        // showing.
        if (view != null) {
            if (bankGrid != null && netBankingSection.getVisibility() == View.VISIBLE) {
                // The previous tile's background is reset before the new index is stored, so only
                // one tile looks selected.
                clearBankSelection();
                selectedBankIndex = bankGrid.indexOfChild(view);
                // The Boolean tag from setBankEnabled marks whether this bank is active.
                boolean isActive = (boolean) view.getTag();

                if (isActive) {
                    refreshSelectedBankTile();
                    // popularBankSelected is set, when the spinner has to move, before it moves to
                    // the same bank. This lets the spinner's selection listener keep the tile as the
                    // selection instead of clearing it, and the listener then resets the flag.
                    // selectedSpinnerIndex ends at -1 so the tile is the source of the bank code.
                    String selectedBankName = getSelectedBankName();
                    int index = bankAdapter.getPosition(selectedBankName);
                    // The flag is raised only when the spinner position will actually change,
                    // since the selection listener can fire only on a change.
                    this.popularBankSelected = index != bankSpinner.getSelectedItemPosition();
                    bankSpinner.setSelection(index);
                } else {
                    Utils.showMessage(messageText, getString(StringIds.bank_not_available),2000);
                    this.popularBankSelected = false;
                    // An unavailable tile resets the dropdown to the hint row, so neither source
                    // yields that bank.
                    bankSpinner.setSelection(0);
                    Utils.announce(messageText,getString(StringIds.bank_not_available));
                }
                this.selectedSpinnerIndex = -1;

            }else if ( payzappSection.getVisibility() == View.VISIBLE ) {
                // The PayZapp tile toggles its selected state and background on each tap.
                if (!view.isSelected()) {
                    view.setSelected(true);
                    view.setBackgroundResource(ResourceIdTable.bank_tile_selected_background);
                } else {
                    view.setSelected(false);
                    view.setBackgroundResource(ResourceIdTable.bank_tile_background);
                }
            }
        }
    }

    /**
     * {@link AdapterView.OnItemSelectedListener} for Bank dropdown.
     */
    private AdapterView.OnItemSelectedListener bankSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A plain dropdown choice drops any tile selection. A move caused by a tile click
            // keeps the tile as the source of the bank code.
            if (!popularBankSelected) {
                clearBankSelection();
                selectedBankIndex = -1;
            }
            selectedSpinnerIndex = position;
            // Reset on every selection so the next manual choice clears the tile again.
            popularBankSelected = false;
            // Announces the chosen row for accessibility, including the hint row at position 0.
            Utils.announce(view,getResources().getString(StringIds.bank_selected_description,bankAdapter.getItem(position)));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * {@link PagerAdapter} for displaying saved cards
     */
    // Accessors for the saved-card listeners (CardClickListener, CardDeleteConfirmListener).
    static SiUserInfoResponse getUserInfo(PayuRechargeFragment fragment) {
        return fragment.userInfo;
    }

    static void setAlertDialog(PayuRechargeFragment fragment, AlertDialog dialog) {
        fragment.dialog = dialog;
    }

    static OlaClient getOlaClient(PayuRechargeFragment fragment) {
        // Gives the saved-card listeners the same client and callback, so a delete started from a
        // card page is handled by the 135 branches of paymentCallback.
        return fragment.olaClient;
    }

    static OlaMoneyCallback getPaymentCallback(PayuRechargeFragment fragment) {
        return fragment.paymentCallback;
    }

    static Context getActivityContext(PayuRechargeFragment fragment) {
        return fragment.activity;
    }

    /**
     * Inner class, so it uses the fragment's cardPager and handleSelectedCard directly. Its card
     * list is the same list passed to setupCardPager, and removeCard changes that list.
     */
    class SavedCardPagerAdapter extends PagerAdapter {
        /** The fragment that owns this pager, for the card click and delete listeners. */
        final PayuRechargeFragment fragment = PayuRechargeFragment.this;
        Context context;
        LayoutInflater inflater;
        List<Card> cards;

        public SavedCardPagerAdapter(Context context, ArrayList<Card> cards) {
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.cards = cards;

        }

        @Override
        public int getCount() {
            // The count comes from the shared list. After removeCard, the pager learns of the
            // change only through removeCardFromPager.
            return cards.size();
        }

        /**
         * {@link ViewPager} item configuration handler.
         * @param container the pager
         * @param position position of the card
         * @return the item view
         */
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {

            // A missing list, a null card or a missing inflater gives no page view.
            if (cards == null || cards.get(position) == null || inflater == null) {
                return null;
            }

            View itemView = inflater.inflate(LayoutIds.item_saved_card, container,
                    false);

            CardItemViewHolder viewHolder = new CardItemViewHolder(itemView);
            viewHolder.setCard(cards.get(position));
            viewHolder.bindCard();

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a card page takes the same path as pressing Pay on that page: SI
                    // onboarding or the saved card payment screen.
                    handleSelectedCard(cards.get(position));
                }
            });

            // The delete button gets a CardClickListener built with this adapter and the page
            // position.
            viewHolder.deleteButton.setOnClickListener(new CardClickListener(this, position));
            itemView.setTag(viewHolder);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes the page root inflated from item_saved_card is a RelativeLayout; any other
            // root would make this cast fail.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        public Card getCurrentCard() {
            // Reads the card under the pager's current page. onPayClick uses it when the pager is
            // visible.
            return cards.get(cardPager.getCurrentItem());
        }

        public boolean removeCard(Card card) {
            return cards.remove(card);
        }
    }

    /**
     * Starts SI onboarding for eligible credit cards, otherwise opens the saved card payment.
     *
     * @param card the chosen saved card
     */
    private void handleSelectedCard(Card card) {
        // Stored first, so showSavedCardList has a card in both branches.
        selectedCard = card;
        // Onboarding is offered only when SI is enabled or accepted, the card type is "cc", and
        // the brand is MASTERCARD, VISA or MAST, ignoring case. Anything else goes to the normal
        // saved card payment.
        if ((SiStatusEnum.enabled.equals(siStatus) ||
                SiStatusEnum.accepted.equals(siStatus)) &&
                "cc".equalsIgnoreCase(card.cardType) &&
                ("MASTERCARD".equalsIgnoreCase(card.cardBrand)
                        || Card.CardType.VISA.name().equalsIgnoreCase(card.cardBrand)
                        || Card.CardType.MAST.name().equalsIgnoreCase(card.cardBrand))) {
            Intent intent = new Intent(getContext(), AutoRechargeActivity.class);
            intent.putExtra("balance_threshold", siBalanceThreshold);

            // Truncated to int, so 1500.75 is sent as 1500.
            intent.putExtra("load_amount", (int) loadAmount);
            intent.putExtra("launch_state",
                    AutoRechargeActivity.SetupState.onboarding);
            // Only the card token is passed to onboarding, not the card number.
            intent.putExtra("si_card_token", card.cardToken);
            if (getActivity() != null) {
                // The result returns to onActivityResult under request code 200.
                startActivityForResult(intent, 200);
            }
        } else {
            showSavedCardList();
        }
    }

    /**
     * View holder for a saved {@link Card}
     */
    private class CardItemViewHolder {
        RelativeLayout container;
        TextView maskedNumberText;
        TextView expiryText;
        TextView labelText;
        ImageView brandIcon;
        TextView bankNameText;
        ImageButton deleteButton;
        Card card;
        View itemView;

        public CardItemViewHolder(View view) {
            itemView = view;
            container = (RelativeLayout) view.findViewById(ViewIds.saved_card_container);
            brandIcon = (ImageView) view.findViewById(ViewIds.card_brand_icon);
            bankNameText = (TextView) view.findViewById(ViewIds.card_bank_name);
            deleteButton = (ImageButton) view.findViewById(ViewIds.card_delete);
            expiryText = (TextView) view.findViewById(ViewIds.card_expiry);
            labelText = (TextView) view.findViewById(ViewIds.card_label);
            maskedNumberText = (TextView) view.findViewById(ViewIds.card_number);
        }

        private void setCardNumberDescription(String cardNumber) {
            // Keeps the last four characters for the content description, so "4111111111111111"
            // gives "1111". Numbers of four or fewer characters are used whole.
            int index = cardNumber.length() > 4 ? cardNumber.length() - 4 : 0;
            container.setContentDescription(getString(StringIds.saved_card_description,
                    cardNumber.substring(index)));
        }

        private void setBrandIcon(String brandName, String bin) {
            // Brand names are matched ignoring case. "UNKNOWN" falls back to the bin, and any
            // other unrecognised brand leaves the icon unchanged.
            if (brandName != null && !brandName.isEmpty()) {
                if (brandName.equalsIgnoreCase("MASTERCARD")) {
                    setIconResource(ResourceIdTable.ic_mastercard);
                } else if (brandName.equalsIgnoreCase("VISA")) {
                    setIconResource(ResourceIdTable.ic_visa);
                } else if (brandName.equalsIgnoreCase("MAESTRO")) {
                    setIconResource(ResourceIdTable.ic_maestro);
                } else if (brandName.equalsIgnoreCase("RUPAY")) {
                    setIconResource(ResourceIdTable.ic_rupay);
                } else if (brandName.equalsIgnoreCase("AMEX")) {
                    setIconResource(ResourceIdTable.ic_amex);
                } else if (brandName.equalsIgnoreCase("UNKNOWN")) {
                    setIconForCardType(bin);
                }
            }
        }

        private void setIconForCardType(String bin) {
            // Types without a case here leave the brand icon unchanged.
            switch (Card.getCardType(bin)) {
                case VISA:
                    setIconResource(ResourceIdTable.ic_visa);
                    break;
                case MAES:
                    setIconResource(ResourceIdTable.ic_maestro);
                    break;
                case MAST:
                    setIconResource(ResourceIdTable.ic_mastercard);
                    break;
                case AMEX:
                    setIconResource(ResourceIdTable.ic_amex);
                    break;
                case RUPAY:
                    setIconResource(ResourceIdTable.ic_rupay);
                    break;
            }
        }

        private void setIconResource(int resource) {
            brandIcon.setImageResource(resource);
        }

        public void setCard(Card card) {
            this.card = card;
        }

        public void bindCard() {
            // Keeps only the last two characters of the year, so a four-digit year shows as two
            // digits after the month and a slash.
            String expiry = card.expiryMonth + "/" + card.expiryYear.substring(card.expiryYear.length() - 2);
            expiryText.setText(expiry);
            maskedNumberText.setText(formatCardNumber(card.cardBin, card.cardNo));
            if (card.cardBrand != null && card.cardBrand.equalsIgnoreCase("MAESTRO")) {
                // setTextSize(float) uses sp, so Maestro numbers are drawn at 16sp.
                maskedNumberText.setTextSize(16);
            }
            setBrandIcon(card.cardBrand, card.cardBin);
            // When the bin is in Card.bankLookup, the label is the brand (or, when the brand is
            // empty, the type detected from the bin) in upper case, then the first lookup entry,
            // then the card_label_suffix string.
            String[] details = Card.bankLookup.get(card.cardBin);
            if (details != null) {
                bankNameText.setText((TextUtils.isEmpty(card.cardBrand) ? Card.getCardType(card.cardBin).toString()
                        : card.cardBrand).toUpperCase()+" "+details[0]
                        +" "+getResources().getString(StringIds.card_label_suffix));
            } else {
                // Without a lookup entry, a real brand is used, and an empty or "UNKNOWN" brand is
                // replaced by the type detected from the bin.
                if(!TextUtils.isEmpty(card.cardBrand) && !card.cardBrand.equalsIgnoreCase("UNKNOWN")){
                    bankNameText.setText((card.cardBrand.toUpperCase()+" "+getResources().getString(StringIds.card_label_suffix)));
                }else {
                    bankNameText.setText((Card.getCardType(card.cardBin).toString().toUpperCase()+" "+getResources().getString(StringIds.card_label_suffix)));
                }
            }
            setCardNumberDescription(card.cardNo);
        }
    }

    /**
     * Card number styling formatter.
     *
     * @param binNumber bin used to detect the card type
     * @param cardNumber card number to group
     * @return the card number split into groups for display
     */
    private String formatCardNumber(String binNumber, String cardNumber) {
        // The grouping is chosen from the type detected from the bin, not the full number. A type
        // outside both case lists returns an empty string.
        Card.CardType cardType = Card.getCardType(binNumber);
        StringBuilder builder = new StringBuilder();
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
                // Two spaces follow every fourth character, and the trailing spaces are trimmed.
                // For example, "4111111111111111" becomes "4111  1111  1111  1111".
                for (int i = 1; i <= cardNumber.length(); i++) {
                    builder.append(cardNumber.charAt(i - 1));
                    if (i % 4 == 0) {
                        builder.append("  ");
                    }
                }
                while (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
                    builder.deleteCharAt(builder.length() - 1);
                }
                break;
            case AMEX:
                for (int i = 1; i <= cardNumber.length(); i++) {
                    builder.append(cardNumber.charAt(i - 1));
                    // AMEX groups as 4, then up to the fifth-from-last character, then the last
                    // five. For example, a 15-digit "378282246310005" breaks after positions 4 and
                    // 10, giving "3782  822463  10005".
                    if (i == 4 || i == cardNumber.length() - 5) {
                        builder.append("  ");
                    }
                }
                if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
                    builder.deleteCharAt(builder.length() - 1);
                }
                break;
        }
        return builder.toString();
    }

    private void hideSoftKeyboard(View view) {
        if (view != null) {
            // A null view (no focused view in the activity) is skipped, so the show*Form methods
            // can pass getCurrentFocus() directly.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    private void clearBankSelection() {
        // Resets only the tile at selectedBankIndex; a negative index or a missing child is
        // skipped.
        if (selectedBankIndex>=0 && bankGrid!=null) {
            View bankTile = bankGrid.getChildAt(selectedBankIndex);
            if (bankTile != null) {
                bankTile.setBackgroundResource(ResourceIdTable.bank_tile_background);
            }
        }
    }

    private void showErrorDialog(String title, String message) {
        // Inflated without a parent because the dialog supplies its own container.
        View rootView = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_payment_error, null, false);
        dialog = new AlertDialog.Builder(activity)
                .setView(rootView)
                .create();

        TextView name = (TextView) rootView.findViewById(ViewIds.dialog_title);
        name.setText(title);

        TextView messgaeTxt = (TextView) rootView.findViewById(ViewIds.dialog_message);
        messgaeTxt.setText(message);
        // OK finishes the host with result 666 through onErrorDialogOk.
        rootView.findViewById(ViewIds.dialog_ok).setOnClickListener(this::onErrorDialogOk);
        // Touching outside does not dismiss it, so the OK button is the only path through
        // onErrorDialogOk.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Instance Creator for PayuRechargeFragment.
     *
     * @param amount Amount to be loaded
     * @return PayuRechargeFragment instantiated for use in fragments.
     */
    public static PayuRechargeFragment newInstance(float amount, String promoCode,
            SiUserInfoResponse userInfo, GetBillResponse billResponse) {
        // The argument keys written here are the ones onCreate reads back, so the two must be
        // changed together.
        PayuRechargeFragment fragment = new PayuRechargeFragment();
        Bundle arguments = new Bundle();
        arguments.putFloat("amount", amount);
        arguments.putString("promo_code", promoCode);
        arguments.putParcelable("user info attribute", userInfo);
        arguments.putParcelable("add_money_bill",billResponse);
        fragment.setArguments(arguments);
        return fragment;
    }
}
