/*
 * Runs a two-step auto-recharge setup screen: the user first commits a target balance, then picks
 * a credit card, and activation or adding a card is handed off by posting events on the greenrobot
 * EventBus. onCreate requests a bill for the load amount. A successful bill fetch starts the
 * eligible-card fetch unless a card list was restored from the arguments. Both results come back
 * through onSuccess and onFailure, switched on response.which. The fields balanceTarget,
 * selectedCard, eligibleCards and bill are the shared state, and the screen moves between amount
 * editing and card selection through setAmountEditMode, setCardsSectionVisible and
 * setSubmitEnabled, whose call order decides the final view state. Amounts are kept in hundredths
 * of the displayed unit, and the window's soft input mode is forced to adjust-pan while the
 * fragment runs and put back on stop.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.BillFetchEvent;
import com.lorvinor.olamoneyrest.core.events.SiAddCreditCardEvent;
import com.lorvinor.olamoneyrest.core.widgets.SiTargetAmountView;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Clicks, amount changes from the target widget and network callbacks all write the same mutable
 * fields on the main flow, so the network callbacks first check isAdded before touching views.
 */
public class AutoRechargeSetupFragment extends Fragment implements View.OnClickListener,
        SiTargetAmountView.AmountChangeListener, OlaMoneyCallback {

    /**
     * Also used as the second part of the VolleyTag attached to the bill request.
     */
    public static final String TAG = "AutoRechargeSetupFragment";

    private Toolbar toolbar;
    private TextView errorText;
    private View targetAmountHeader;
    private TextView targetAmountTitle;
    private TextView targetAmountSubtitle;
    private View targetAmountEditLayout;
    private SiTargetAmountView targetAmountView;
    private View cardSection;
    private TextView cardSectionTitle;
    private TextView cardSectionSubtitle;
    private ProgressBar cardProgress;
    private View noCardsView;
    private View cardListView;

    /**
     * Lower bound the target must strictly exceed, in hundredths; read from arguments and replaced
     * by 20000 (shown as 200) when missing or not positive.
     */
    private long balanceThreshold;
    /**
     * Committed target in hundredths; a value above zero means the amount step is done, and
     * onCreateView then opens straight into card selection.
     */
    private long balanceTarget;
    /**
     * Amount sent with the bill request; values of zero or below are replaced by 10 in onCreate.
     */
    private int loadAmount;
    private AutoRechargeActivity.CardInfo selectedCard;
    /**
     * Latest widget value in hundredths; it only becomes balanceTarget when Next passes the
     * threshold check.
     */
    private long enteredAmount;
    /**
     * Null means the card list has not loaded yet and the spinner is shown; empty means nothing is
     * eligible. Its order must match the radio group's children, because selection is resolved by
     * child index.
     */
    private ArrayList<AutoRechargeActivity.CardInfo> eligibleCards;
    private OlaClient olaClient;
    /**
     * Set only by a successful bill fetch; add-card posts nothing while it is null, and activation
     * forwards it as it stands.
     */
    private GetBillResponse bill;
    /**
     * Holds only the most recent dialog, which onDestroyView dismisses.
     */
    private AlertDialog errorDialog;
    /**
     * Mode captured in onActivityCreated before adjust-pan is forced, and written back by onStop.
     */
    private int originalSoftInputMode;
    private TextView.OnEditorActionListener editorActionListener = this::handleEditorAction;
    private RadioGroup cardRadioGroup;
    private View activateLayout;
    /**
     * Resolves the checked button to a card by its position among the group's children. If no
     * child matches checkedId, selectedCard keeps its old value, but the activate layout is still
     * shown.
     */
    private RadioGroup.OnCheckedChangeListener cardCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getId() == checkedId) {
                    selectedCard = eligibleCards.get(i);
                    break;
                }
            }
            activateLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Changes only the card section's click routing and title state, and hides the subtitle in
     * both cases. Callers that then run setCardsSectionVisible(true) end with the listener cleared
     * and the subtitle shown, because that call overrides both.
     */
    private void setSubmitEnabled(boolean enabled) {
        cardSection.setOnClickListener(enabled ? this : null);
        cardSectionTitle.setEnabled(enabled);
        cardSectionSubtitle.setVisibility(View.GONE);
    }

    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    /**
     * Enter or IME Done acts as a tap on Next and consumes the event; with no view yet it returns
     * false, leaving the key to the default handling.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            if (getView() != null) {
                getView().findViewById(ViewIds.target_amount_next).callOnClick();
                return true;
            }

        }

        return false;
    }

    /**
     * Ends the whole activity, not just this fragment, with result code 666 after logging the
     * abort.
     */
    private void onAbortClicked(View v) {
        errorDialog.dismiss();
        getActivity().setResult(666);
        OMSessionInfo.getInstance().tagEvent("si onboard abort monthly limit");
        getActivity().finish();
    }

    /**
     * Stores the values in the fragment's arguments so they outlive recreation. onCreateView reads
     * the threshold, target and card, and onCreate reads the load amount; "card_list" is only
     * added later by onClick.
     */
    public static AutoRechargeSetupFragment newInstance(long min, long curr, long endTimeEpoch,
                                                        AutoRechargeActivity.CardInfo card, int loadAmount) {
        Bundle args = new Bundle();
        args.putLong("balance_threshold", min);
        args.putLong("balance_target", curr);
        args.putLong("end_time", endTimeEpoch);
        args.putParcelable("si_card", card);
        args.putInt("load_amount", loadAmount);
        AutoRechargeSetupFragment fragment = new AutoRechargeSetupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires a non-empty eligibleCards and a radio group already holding one button per card in
     * the same order.
     */
    private void selectDefaultCard() {
        if (selectedCard == null) {
            // Pick the first card when every card has a token, otherwise the last one
            boolean onlyTokened = true;
            int listSize = eligibleCards.size();
            for (int i = 0; i < listSize; i++) {
                if (eligibleCards.get(i).cardToken == null) {
                    onlyTokened = false;
                    break;
                }
            }
            if (onlyTokened) {
                ((RadioButton) cardRadioGroup.getChildAt(0)).setChecked(true);
                selectedCard = eligibleCards.get(0);
            } else {
                ((RadioButton) cardRadioGroup.getChildAt(listSize - 1)).setChecked(true);
                selectedCard = eligibleCards.get(listSize - 1);
            }
        } else {
            // A restored card is matched with equals; if none matches, nothing is checked and
            // selectedCard keeps the restored value.
            for (int i = 0; i < eligibleCards.size(); i++) {
                if (selectedCard.equals(eligibleCards.get(i))) {
                    ((RadioButton) cardRadioGroup.getChildAt(i)).setChecked(true);
                    break;
                }
            }
        }
    }

    /**
     * Builds a non-cancelable dialog whose only button goes to onAbortClicked, so closing it ends
     * the flow. Nothing happens when the fragment is detached.
     */
    private void showErrorDialog(String title, String reason) {
        if (getActivity() != null) {
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(LayoutIds.dialog_error, null, false);
            errorDialog = new AlertDialog.Builder(getActivity()).setView(v).setCancelable(false).create();
            ((TextView) v.findViewById(ViewIds.dialog_title)).setText(title);
            ((TextView) v.findViewById(ViewIds.dialog_message)).setText(reason);
            v.findViewById(ViewIds.dialog_button).setOnClickListener(this::onAbortClicked);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
            Utils.hideKeyboard(getActivity());
        }
    }

    /**
     * Inline message under the amount input; any amount change clears it through clearError.
     */
    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * When opened, the section shows one of three states based on eligibleCards: null shows the
     * spinner, empty shows the no-cards view, and a non-empty list shows the cards with a default
     * checked. When collapsed, everything is hidden and the top margin drops to zero; both
     * branches cast the layout params to MarginLayoutParams.
     */
    private void setCardsSectionVisible(boolean visible) {
        if (visible) {
            cardSection.setOnClickListener(null);
            cardSectionSubtitle.setVisibility(View.VISIBLE);
            if (eligibleCards == null) {
                cardProgress.setVisibility(View.VISIBLE);
                noCardsView.setVisibility(View.GONE);
                cardListView.setVisibility(View.GONE);
            } else if (eligibleCards.isEmpty()) {
                cardProgress.setVisibility(View.GONE);
                noCardsView.setVisibility(View.VISIBLE);
                cardListView.setVisibility(View.GONE);
            } else {
                cardProgress.setVisibility(View.GONE);
                noCardsView.setVisibility(View.GONE);
                cardListView.setVisibility(View.VISIBLE);
                selectDefaultCard();
            }

            // After selectDefaultCard has run on a non-empty list, a card is always selected, so
            // activate shows here.
            if (selectedCard != null) {
                activateLayout.setVisibility(View.VISIBLE);
            } else {
                activateLayout.setVisibility(View.GONE);
            }

            // Copies the header's top margin so the opened section gets the same spacing as the
            // header.
            ViewGroup.LayoutParams lp = cardSection.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) lp).setMargins(((ViewGroup.MarginLayoutParams) lp).leftMargin,
                    ((ViewGroup.MarginLayoutParams) targetAmountHeader.getLayoutParams()).topMargin,
                    ((ViewGroup.MarginLayoutParams) lp).rightMargin, ((ViewGroup.MarginLayoutParams) lp).bottomMargin);
            cardSection.setLayoutParams(lp);
        } else {
            cardSectionSubtitle.setVisibility(View.GONE);
            cardProgress.setVisibility(View.GONE);
            noCardsView.setVisibility(View.GONE);
            cardListView.setVisibility(View.GONE);
            activateLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = cardSection.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) lp).setMargins(((ViewGroup.MarginLayoutParams) lp).leftMargin,
                    0,
                    ((ViewGroup.MarginLayoutParams) lp).rightMargin, ((ViewGroup.MarginLayoutParams) lp).bottomMargin);
            cardSection.setLayoutParams(lp);
        }
    }

    /**
     * Edit mode prefills the input with the committed target, focuses it, shows the keyboard and
     * removes the header's click handling. Leaving edit mode collapses to a summary and makes the
     * header tappable to reopen editing. Example: balanceTarget 59900 gives a summary amount of
     * "599".
     */
    private void setAmountEditMode(boolean enable) {
        if (enable) {
            targetAmountHeader.setOnClickListener(null);
            targetAmountTitle.setText(StringIds.target_amount_edit_title);
            targetAmountSubtitle.setText(getString(StringIds.target_amount_edit_subtitle, (balanceThreshold / 100)));
            targetAmountEditLayout.setVisibility(View.VISIBLE);
            targetAmountView.setTextAmount(balanceTarget);

            targetAmountView.focusAmountInput();
            Utils.showKeyboard(targetAmountView.getContext());
        } else {
            Utils.hideKeyboard(getActivity());
            targetAmountHeader.setOnClickListener(this);
            targetAmountTitle.setText(StringIds.target_amount_title);
            targetAmountSubtitle.setText(getString(StringIds.target_amount_summary, String.valueOf(balanceTarget / 100)));
            targetAmountEditLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAmountChanged(int newAmount) {
        // The widget reports whole units, so 599 becomes 59900 here.
        enteredAmount = newAmount * 100L;
        // Before the fragment is resumed, for example while onCreateView prefills the input, only
        // the error is cleared and the card section is left as it is.
        if (isResumed() && enteredAmount != balanceTarget) {
            setSubmitEnabled(false);
        }
        clearError();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {

            if (getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(ResourceIdTable.ic_back);
                }
            }

            originalSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
            if (originalSoftInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the summary header collapses the cards and reopens amount editing.
        if (v.getId() == ViewIds.target_amount_header) {
            setCardsSectionVisible(false);
            setAmountEditMode(true);
            setSubmitEnabled(false);
        } else if (v.getId() == ViewIds.target_amount_next) {
            // The check is strict: with the default threshold 20000, entering 200 (20000) is
            // rejected and 201 (20100) passes. The message divides by 100 to show whole units.
            if (enteredAmount <= balanceThreshold) {
                showError(getString(StringIds.target_amount_below_threshold, balanceThreshold / 100));
                return;
            }

            // Committed even when the later positive check fails, because the threshold check has
            // already passed.
            balanceTarget = enteredAmount;

            if (balanceTarget > 0) {
                setAmountEditMode(false);
                setSubmitEnabled(true);
                setCardsSectionVisible(true);
                Map<String, String> properties = new HashMap<>();
                // The bucket is computed from the hundredths value cast to int.
                properties.put("si target amount bucket", Utils.getAmountBucket((int) balanceTarget));
                // True when the target equals one of the presets 599, 999 or 1999 times 100;
                // typing one of those values by hand also counts.
                properties.put("si target amount hint clicked", String.valueOf(balanceTarget == 59900 || balanceTarget == 99900 || balanceTarget == 199900));
                OMSessionInfo.getInstance().tagEvent("si target amount next clicked", properties);
            } else {
                showError(getString(StringIds.invalid_amount));
            }
        } else if (v.getId() == ViewIds.add_card_button || v.getId() == ViewIds.add_another_card_button) {
            // getArguments returns the fragment's own bundle, so writing to it stores the current
            // state for onCreateView to read back if the view is recreated.
            Bundle args = getArguments();
            args.putLong("balance_target", balanceTarget);
            args.putParcelable("si_card", selectedCard);
            args.putParcelableArrayList("card_list", eligibleCards);
            // Without a loaded bill the tap only saves state and posts no event.
            if (bill != null) {
                Map<String, String> properties = new HashMap<>();
                properties.put("si eligible card count", String.valueOf(eligibleCards != null ? eligibleCards.size() : 0));
                OMSessionInfo.getInstance().tagEvent("si add new card clicked", properties);
                EventBus.getDefault().post(new SiAddCreditCardEvent());
            }
        } else if (v.getId() == ViewIds.activate_button) {
            OMSessionInfo.getInstance().tagEvent("si activate button clicked");
            // Saves the same state as the add-card branch before posting activation.
            Bundle args = getArguments();
            args.putLong("balance_target", balanceTarget);
            args.putParcelable("si_card", selectedCard);
            args.putParcelableArrayList("card_list", eligibleCards);
            // End date: three years from now, at the end of that day
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, 3);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);

            // Epoch milliseconds; the event carries the load amount, bill, target, threshold and
            // card, and handling it is left to the bus subscribers.
            long endDate = c.getTimeInMillis();
            EventBus.getDefault().post(new BillFetchEvent(loadAmount, bill, balanceTarget, balanceThreshold, endDate, selectedCard));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is created before any view exists; the bill request's reply comes back
        // through onSuccess or onFailure under 115.
        olaClient = OlaClient.getInstance(getActivity());

        if (getArguments() != null) {
            loadAmount = getArguments().getInt("load_amount");
        }

        if (loadAmount <= 0) {
            loadAmount = 10;
        }

        olaClient.fetchBillByAmount(loadAmount, "", this, new VolleyTag(AutoRechargeActivity.TAG, TAG, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // View lookups come first because every mode method below uses these fields.
        View v = inflater.inflate(LayoutIds.fragment_auto_recharge_setup, container, false);
        toolbar = v.findViewById(ViewIds.toolbar);
        errorText = v.findViewById(ViewIds.error_text);
        targetAmountHeader = v.findViewById(ViewIds.target_amount_header);
        targetAmountTitle = v.findViewById(ViewIds.target_amount_title);
        targetAmountSubtitle = v.findViewById(ViewIds.target_amount_subtitle);
        targetAmountEditLayout = v.findViewById(ViewIds.target_amount_edit_layout);
        targetAmountView = v.findViewById(ViewIds.target_amount_view);
        cardSection = v.findViewById(ViewIds.card_section);
        cardSectionTitle = v.findViewById(ViewIds.card_section_title);
        cardSectionSubtitle = v.findViewById(ViewIds.card_section_subtitle);
        cardProgress = v.findViewById(ViewIds.card_progress);
        noCardsView = v.findViewById(ViewIds.no_cards_layout);
        cardListView = v.findViewById(ViewIds.card_list_layout);
        cardRadioGroup = v.findViewById(ViewIds.card_radio_group);
        activateLayout = v.findViewById(ViewIds.activate_layout);

        // Presets in whole units; their hundredths values are the ones the hint-clicked flag
        // checks.
        targetAmountView.updatePresetAmount(1, 599);
        targetAmountView.updatePresetAmount(2, 999);
        targetAmountView.updatePresetAmount(3, 1999);
        targetAmountView.setAmountChangeListener(this);
        targetAmountView.setOnEditorActionListener(editorActionListener);
        v.findViewById(ViewIds.target_amount_next).setOnClickListener(this);
        v.findViewById(ViewIds.add_card_button).setOnClickListener(this);
        v.findViewById(ViewIds.add_another_card_button).setOnClickListener(this);
        v.findViewById(ViewIds.activate_button).setOnClickListener(this);

        // "card_list" is present only after an add-card or activate tap wrote it, which is what
        // lets onSuccess skip refetching cards.
        if (getArguments() != null) {
            Bundle args = getArguments();
            balanceThreshold = args.getLong("balance_threshold", 0);
            balanceTarget = args.getLong("balance_target", 0);
            selectedCard = args.getParcelable("si_card");
            eligibleCards = args.getParcelableArrayList("card_list");
        }

        if (balanceThreshold <= 0) {
            balanceThreshold = 20000;
        }

        // Rebuilds the buttons from a restored list in its stored order so indices keep matching;
        // these cards were already filtered when first fetched.
        if (eligibleCards != null && eligibleCards.size() > 0) {
            cardRadioGroup.removeAllViews();
            // Half the header's top margin is used as both icon padding and left padding.
            int padding = ((ViewGroup.MarginLayoutParams) targetAmountHeader.getLayoutParams()).topMargin / 2;
            for (final AutoRechargeActivity.CardInfo card : eligibleCards) {
                RadioButton rb = new RadioButton(getContext());
                // Any brand other than VISA gets the mastercard icon.
                rb.setText(com.lorvinor.olamoneyrest.models.Card.getSecretFormatted8DigitNumber(card.cardNumber));
                rb.setTextColor(ContextCompat.getColor(getContext(), ColorRes.textColor));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if ("VISA".equalsIgnoreCase(card.cardBrand)) {
                    rb.setCompoundDrawablesWithIntrinsicBounds(ResourceIdTable.ic_visa, 0, 0, 0);
                } else {
                    rb.setCompoundDrawablesWithIntrinsicBounds(ResourceIdTable.ic_mastercard, 0, 0, 0);
                }
                rb.setCompoundDrawablePadding(padding);
                rb.setPadding(padding, rb.getPaddingTop(), rb.getPaddingRight(), rb.getPaddingBottom());
                cardRadioGroup.addView(rb);
                // Layout params exist only after addView, so the margin is copied from the header
                // after the button is added.
                ViewGroup.LayoutParams lp =
                        rb.getLayoutParams();
                if (lp != null) {
                    ((ViewGroup.MarginLayoutParams) lp).setMargins(((ViewGroup.MarginLayoutParams) lp).leftMargin,
                            ((ViewGroup.MarginLayoutParams) targetAmountHeader.getLayoutParams()).topMargin,
                            ((ViewGroup.MarginLayoutParams) lp).rightMargin, ((ViewGroup.MarginLayoutParams) lp).bottomMargin);
                    rb.setLayoutParams(lp);
                }
            }
            if (cardRadioGroup.getChildCount() > 0) {
                cardSectionSubtitle.setText(StringIds.select_card);
                cardRadioGroup.setOnCheckedChangeListener(cardCheckedChangeListener);
            } else {
                cardSectionSubtitle.setText(StringIds.no_eligible_cards);
            }
        }

        // A restored target opens straight into card selection; otherwise amount editing starts.
        // The call order decides the final click routing.
        if (balanceTarget > 0) {
            setAmountEditMode(false);
            setSubmitEnabled(true);
            setCardsSectionVisible(true);
        } else {
            setCardsSectionVisible(false);
            setAmountEditMode(true);
            setSubmitEnabled(false);
        }

        TextView toc = v.findViewById(ViewIds.terms_text);
        // Makes links inside the terms text respond to taps.
        toc.setMovementMethod(LinkMovementMethod.getInstance());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog together with the view so it does not stay on screen after the view
        // is gone.
        Utils.dismissDialogs(new ArrayList<>(Collections.singletonList(errorDialog)));
    }

    @Override
    public void onFailure(OlaResponse response) {
        // Late replies after detach are dropped, because the view fields may no longer be usable.
        if (!isAdded())
            return;

        switch (response.which) {
            case 106: // eligible card list
                // A failed card fetch is treated as an empty list. The no-cards view and the event
                // appear now only if the spinner is showing; otherwise setCardsSectionVisible
                // shows them when the section opens.
                eligibleCards = new ArrayList<>();
                if (cardProgress.getVisibility() == View.VISIBLE) {
                    noCardsView.setVisibility(View.VISIBLE);
                    cardProgress.setVisibility(View.GONE);
                    Map<String, String> properties = new HashMap<>();
                    properties.put("si eligible card count", "0");
                    OMSessionInfo.getInstance().tagEvent("si setup card section opened", properties);
                }
                cardSectionSubtitle.setText(StringIds.no_eligible_cards);
                break;
            case 115: // bill fetch
                // A non-empty server message always wins. Otherwise the fallback text is chosen by
                // errorCode, and a code that valueOf cannot match throws IllegalArgumentException
                // and takes the generic fallback in the catch.
                String reason = null;
                if (response.data instanceof ErrorResponse) {
                    ErrorResponse r = (ErrorResponse) response.data;
                    reason = r.message;
                    try {
                        if (r.errorCode == null) {
                            if (TextUtils.isEmpty(reason)) {
                                reason = getString(StringIds.auto_recharge_error_generic);
                            }
                        } else if (Constants.serverErrorCodes.valueOf(r.errorCode).equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                            if (TextUtils.isEmpty(reason)) {
                                reason = getString(StringIds.monthly_limit_exceeded);
                            }
                        } else {
                            if (TextUtils.isEmpty(reason)) {
                                reason = getString(StringIds.auto_recharge_error_generic);
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        if (TextUtils.isEmpty(reason)) {
                            reason = getString(StringIds.auto_recharge_error_generic);
                        }
                    }
                } else {
                    reason = getString(StringIds.auto_recharge_error_generic);
                }
                // Closing this dialog ends the activity through onAbortClicked.
                showErrorDialog(getString(StringIds.auto_recharge_error_title), reason);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies adjust-pan when returning from the background, because onStop restored the
        // earlier mode.
        if (getActivity() != null && getActivity().getWindow().getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onStop() {
        // Restores only if the mode is still adjust-pan, leaving any mode that other code set
        // meanwhile.
        if (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN ==
                getActivity().getWindow().getAttributes().softInputMode) {
            getActivity().getWindow().setSoftInputMode(originalSoftInputMode);
        }

        super.onStop();
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded())
            return;

        switch (response.which) {
            case 115: // bill fetch
                if (response.data instanceof GetBillResponse) {
                    bill = (GetBillResponse) response.data;
                    // Cards are fetched only after a bill exists, because the bill is passed to
                    // the request, and only when no list was restored.
                    if (eligibleCards == null) {
                        olaClient.fetchEligibleCards(getActivity(), bill, this);
                    }
                }
                break;
            case 106: // eligible card list
                // Reset before filtering, so eligibleCards only ever holds cards that also got a
                // button.
                eligibleCards = new ArrayList<>();
                if (response.data instanceof ArrayList) {
                    ArrayList<Card> cards = (ArrayList<Card>) response.data;
                    if (cards.isEmpty()) {
                        // An empty reply leaves the subtitle untouched and swaps spinner for
                        // no-cards only if the section is open.
                        if (cardProgress.getVisibility() == View.VISIBLE) {
                            noCardsView.setVisibility(View.VISIBLE);
                            cardProgress.setVisibility(View.GONE);
                        }
                    } else {
                        for (final Card card : cards) {
                            int padding = ((ViewGroup.MarginLayoutParams) targetAmountHeader.getLayoutParams()).topMargin / 2;
                            // A card is eligible only if its type is CC and its brand is VISA,
                            // MASTERCARD or the name of Card.CardType.MAST; for example, a VISA
                            // card of another type is skipped.
                            boolean isCCVisa = "CC".equalsIgnoreCase(card.cardType) &&
                                    ("VISA".equalsIgnoreCase(card.cardBrand) ||
                                            "MASTERCARD".equalsIgnoreCase(card.cardBrand) ||
                                            Card.CardType.MAST.name().equalsIgnoreCase(card.cardBrand));
                            if (isCCVisa) {
                                // The card is added before its button, and both are appended, so
                                // list index and child index stay paired.
                                eligibleCards.add(new AutoRechargeActivity.CardInfo(card.cardBrand, card.cardNo,
                                        card.expiryMonth, card.expiryYear, card.cardToken));
                                RadioButton rb = new RadioButton(getContext());
                                rb.setText(com.lorvinor.olamoneyrest.models.Card.getSecretFormatted8DigitNumber(card.cardNo));
                                rb.setTextColor(ContextCompat.getColor(getContext(), ColorRes.textColor));
                                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                if ("VISA".equalsIgnoreCase(card.cardBrand)) {
                                    rb.setCompoundDrawablesWithIntrinsicBounds(ResourceIdTable.ic_visa, 0, 0, 0);
                                } else {
                                    rb.setCompoundDrawablesWithIntrinsicBounds(ResourceIdTable.ic_mastercard, 0, 0, 0);
                                }
                                rb.setCompoundDrawablePadding(padding);
                                rb.setPadding(padding, rb.getPaddingTop(), rb.getPaddingRight(), rb.getPaddingBottom());
                                cardRadioGroup.addView(rb);
                                ViewGroup.LayoutParams lp = rb.getLayoutParams();
                                if (lp != null) {
                                    ((ViewGroup.MarginLayoutParams) lp).setMargins(((ViewGroup.MarginLayoutParams) lp).leftMargin,
                                            ((ViewGroup.MarginLayoutParams) targetAmountHeader.getLayoutParams()).topMargin,
                                            ((ViewGroup.MarginLayoutParams) lp).rightMargin, ((ViewGroup.MarginLayoutParams) lp).bottomMargin);
                                    rb.setLayoutParams(lp);
                                }
                            }
                        }
                        // A zero child count here means every card was filtered out.
                        if (cardRadioGroup.getChildCount() > 0) {
                            cardSectionSubtitle.setText(StringIds.select_card);
                            cardRadioGroup.setOnCheckedChangeListener(cardCheckedChangeListener);
                        } else {
                            cardSectionSubtitle.setText(StringIds.no_eligible_cards);
                        }
                        // A visible spinner means the card section is already open and waiting.
                        // When it is not, setCardsSectionVisible applies this list once Next is
                        // pressed, and this event is not logged.
                        if (cardProgress.getVisibility() == View.VISIBLE) {
                            if (eligibleCards.isEmpty()) {
                                noCardsView.setVisibility(View.VISIBLE);
                            } else {
                                cardListView.setVisibility(View.VISIBLE);
                                selectDefaultCard();
                                Map<String, String> properties = new HashMap<>();
                                properties.put("si eligible card count", String.valueOf(eligibleCards.size()));
                                OMSessionInfo.getInstance().tagEvent("si setup card section opened", properties);
                            }
                            cardProgress.setVisibility(View.GONE);
                        }
                    }
                }


                break;
        }
    }

}
