/*
 * Runs the add-money screen: the user types or picks an amount, optionally applies a promo code or
 * repeats the latest saved payment, and submits. A submit is validated against the KYC-dependent
 * limits, input is disabled, and the add-money request is sent. Its reply, delivered to onSuccess
 * or onFailure by its which code, picks a payment path from the gateway name: the Dortarix view
 * model, Utils.startRazorpay, or RechargePayUActivity with the payuBill. Two flags, accountLoaded
 * and sessionReady, must both be set before input is re-enabled after loading. Results come back
 * through onActivityResult request codes and sticky NetworkActionEvent posts on the EventBus.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.PluralResourceIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.DiscoverableCouponsActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.UPIActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.InitDortarixEvent;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.core.events.NetworkActionEvent;
import com.lorvinor.olamoneyrest.core.facilitators.RechargeHandler;
import com.lorvinor.olamoneyrest.core.viewmodel.DortarixPaymentViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.SharedViewModel;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.DortarixRecentsRecord;
import com.lorvinor.olamoneyrest.models.KYCDetail;
import com.lorvinor.olamoneyrest.models.LoadPayAttribute;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.PayURecentsRecord;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.PromoTile;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.UpiRecentsRecord;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleAddMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.DeeplinkHandler;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Add-money screen. The amount field always starts with a rupee prefix, three preset buttons fill
 * in amounts, and submission goes through a KYC/action-block check before the add money request.
 * The reply then routes to the Dortarix, RazorPay or PayU flow.
 */
public class AddMoneyFragment extends BaseOMFragment implements OlaMoneyCallback {

    /**
     * Middle part of every VolleyTag this screen builds, which lets onDestroyView cancel all of
     * this screen's queued requests by one tag.
     */
    private static final String screenTag = "AddMoneyFragment";
    /**
     * True from disableInput to enableInput, but only updated when the toolbar view exists.
     */
    public boolean processing = false;
    private Toolbar toolbar;
    private TextView messageView;
    private EditText amountField;
    private Button firstAmountButton;
    private LinearLayout actionButtonContainer;
    private Button secondAmountButton;
    private Button thirdAmountButton;
    private ImageView infoIcon;
    private TextView infoText;
    private LinearLayout infoContainer;
    private TextView promoLink;
    private TextView promoCountText;
    private View recentsContainer;
    private ImageView recentIcon;
    private TextView recentDescription;
    private TextView recentTitle;
    private BorderButtonLayout submitLayout;
    /**
     * Built in onCreateView from the rupee symbol string. The amount field text must always start
     * with it, and every parse strips it before reading digits.
     */
    private SpannableString rupeePrefix;
    /**
     * Filled from the coupon reply (which 209). It sets the count label and is handed to the
     * coupon screen.
     */
    private ArrayList<PromoCode> promoCodes;
    private LinearLayout promoTileContainer;
    /**
     * Set by the account reply on success and on failure. Input is re-enabled after loading only
     * once this and sessionReady are both true.
     */
    private boolean accountLoaded;
    /**
     * False while the user config fetch in loadAccountData is pending. Set to true by the 686
     * reply, or at once when a KYC detail is already cached.
     */
    private boolean sessionReady;
    /**
     * Parsed from the account summary. It picks the upper amount limit in submitAmount.
     */
    private boolean kycDone;
    /**
     * Set by the amount watcher when the typed amount equals one of the three preset amounts. It
     * is only used to tag the gateway branch of the add-money reply.
     */
    private boolean fromSuggestion;
    /**
     * Guards the one-time "screen_launch" block check. It can be preset by the kyc_shown argument.
     * Once true, submit and recents skip the block check.
     */
    private boolean kycShown;
    private DortarixPaymentViewModel dortarixViewModel;
    private SiUserInfoResponse siUserInfo;
    private List<LoadPayAttribute> loadPayAttributes;
    private int rechargeAmount;
    /**
     * Amount that was in the field when a promo code was applied, or -1 when none is applied. Any
     * other amount clears the code in updatePromoLabels.
     */
    private int promoBaseAmount = -1;
    /**
     * Promo code sent with the add-money request. An empty string means none.
     */
    private String selectedPromoCode;
    /**
     * First record of the payment-gateway recents list. A new RechargeHandler replays it when the
     * recents row is tapped.
     */
    private RecentsRecord latestRecent;
    /**
     * Null until openRecents runs. retryTransaction and result requests 6 and 7 go through it once
     * it is set.
     */
    private RechargeHandler recentsFetcher;
    private OlaClient olaClient;
    private OMSessionInfo sessionInfo2;
    /**
     * Makes the "recent shown" analytics event fire once per fragment instance, whichever recent
     * type appears first.
     */
    private boolean payuRecentShown;
    private SharedViewModel sharedViewModel;
    /**
     * Attaches the prefix watcher while the field has focus and detaches it on blur.
     */
    private View.OnFocusChangeListener focusListener =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Selected state mirrors focus so the field's background can reflect it.
                    amountField.setSelected(hasFocus);
                    if (hasFocus) {
                        // Because the watcher is only attached while focused, setText("") on blur
                        // does not trigger the prefix re-insert.
                        amountField.addTextChangedListener(amountWatcher);
                        // An empty field gets the prefix with the cursor placed after it. The user
                        // then types digits only.
                        if (TextUtils.isEmpty(amountField.getText().toString())) {
                            amountField.setText(rupeePrefix);
                            amountField.setSelection(rupeePrefix.length());
                        }
                        // Focusing always reveals submit, even when the recents row is the visible
                        // action.
                        submitLayout.setVisibility(View.VISIBLE);
                    } else {
                        amountField.removeTextChangedListener(amountWatcher);
                        // A field holding only the prefix is cleared on blur so the hint shows
                        // again. The submit row hides when the recents row is visible, leaving
                        // recents as the offered action.
                        if (rupeePrefix.toString().equals(amountField.getText().toString())) {
                            amountField.setText("");
                            if (recentsContainer.getVisibility() == View.VISIBLE) {
                                submitLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };

    /**
     * Runs while the field is focused. It keeps the prefix in place, clears a stale promo code,
     * and highlights the preset button matching the typed amount.
     */
    private TextWatcher amountWatcher =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Do not allow overwriting rupee prefix
                    if (!s.toString().startsWith(rupeePrefix.toString())) {
                        // Putting the prefix back re-enters this watcher. On that pass the text
                        // starts with the prefix, parses to 0, and clears every preset selection
                        // before returning here.
                        amountField.setText(rupeePrefix);
                        amountField.setSelection(rupeePrefix.length());
                        updatePromoLabels(0);
                        return;
                    }

                    // Example: "₹0999" parses to 999. "₹12a" fails to parse and gives 0.
                    int amount = parseAmountText(amountField.getText().toString());

                    updatePromoLabels(amount);

                    // check for fixed amounts and select relevant button
                    firstAmountButton.setSelected(false);
                    secondAmountButton.setSelected(false);
                    thirdAmountButton.setSelected(false);
                    // The amount is compared as its normalized string. For example, "₹0999"
                    // becomes "999" and still matches a preset of "999".
                    String amountString = String.valueOf(amount);
                    // Needs at least three entries. onCreateView seeds three, and the account
                    // reply replaces the list only with one of three or more. Only the first
                    // matching preset is selected.
                    if (amountString.equals(loadPayAttributes.get(0).amount)) {
                        fromSuggestion = true;
                        firstAmountButton.setSelected(true);
                    } else if (amountString.equals(loadPayAttributes.get(1).amount)) {
                        fromSuggestion = true;
                        secondAmountButton.setSelected(true);
                    } else if (amountString.equals(loadPayAttributes.get(2).amount)) {
                        fromSuggestion = true;
                        thirdAmountButton.setSelected(true);
                    } else {
                        fromSuggestion = false;
                    }
                }
            };

    private TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Accepts either a hardware Enter key event or the keyboard's Done action.
                    // Done is set as the field's IME option in onCreateView.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                        // Submits only while the submit row is shown. A hidden row means the
                        // recents row is the offered action.
                        if (submitLayout != null && submitLayout.getVisibility() == View.VISIBLE) {
                            submitAmount();
                        }
                    }
                    // Returning true marks every editor action as handled, including ones that are
                    // not acted on.
                    return true;
                }
            };

    /**
     * Arguments read later include amount, skip_add_money and kyc_shown. transaction_id is also
     * stored here at runtime by putArgument.
     */
    public static AddMoneyFragment newInstance(Bundle args) {
        AddMoneyFragment fragment = new AddMoneyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The amount last submitted for adding to the wallet (0 before a valid submit).
     */
    public int getAmount() {
        return rechargeAmount;
    }

    /**
     * Serves two roles: it handles block checks, and it is the single click listener for the
     * amount field, the three preset buttons, the promo link, the submit button and the recents
     * row. Each branch in onClick is chosen by view id.
     */
    private AbstractActionBlocker actionBlocker =
            new AbstractActionBlocker() {
                @Override
                protected void onBlocked(BlockDetail blockDetail) {
                    // Starts the block's action with a fresh random id. Request 303 makes
                    // onActivityResult re-run the block check asynchronously when that action
                    // returns.
                    Utils.launchAction(
                            getActivity(),
                            AddMoneyFragment.this,
                            blockDetail.action,
                            Utils.buildAttributes(blockDetail.attr, UUID.randomUUID().toString()),
                            303);
                }

                @Override
                protected void onBlockStateChanged(boolean blocked, String context) {
                    if (isAdded()) {
                        if (blocked) {
                            if ("add_money".equals(context)) {
                                submitAmount();
                            } else if ("recent".equals(context)) {
                                openRecents();
                            } else if ("screen_launch".equals(context)) {
                                // On screen launch, a preset amount from the arguments takes
                                // priority. Otherwise the field is focused with the keyboard,
                                // unless the recents row is on screen.
                                if (!applyAmountArgument()) {
                                    if (recentsContainer.getVisibility() != View.VISIBLE) {
                                        focusAmountField();
                                    }
                                }
                            }
                        } else {
                            if ("screen_launch".equals(context)) {
                                EventBus.getDefault()
                                        .postSticky(new NetworkActionEvent("failed", "", null, null, 0.0));
                                return;
                            }
                        }
                        // The promo tile is re-rendered after every handled state change, except
                        // the failed screen launch.
                        showPromoTile(sessionInfo2.getKycTile());
                    }
                }

                @Override
                public void onClick(View view) {
                    // Preset button: focusing attaches the watcher, then setText("") makes the
                    // watcher restore the prefix, and append adds the digits. For example, tapping
                    // 599 gives "₹599" and selects this button. Tapping an already-selected button
                    // only clears the field, acting as a toggle.
                    if (view.getId() == ViewIds.firstAmountButton) {
                        amountField.requestFocus();
                        amountField.setText("");
                        if (!view.isSelected()) {
                            LoadPayAttribute loadPayAttribute = loadPayAttributes.get(0);
                            if (loadPayAttribute != null && loadPayAttribute.amount != null) {
                                int amount = Integer.parseInt(loadPayAttribute.amount);
                                if (amount >= 0) {
                                    amountField.append(String.valueOf(amount));
                                }
                            }
                        }
                    } else if (view.getId() == ViewIds.secondAmountButton) {
                        amountField.requestFocus();
                        amountField.setText("");
                        if (!view.isSelected()) {
                            LoadPayAttribute loadPayAttribute = loadPayAttributes.get(1);
                            if (loadPayAttribute != null && loadPayAttribute.amount != null) {
                                int amount = Integer.parseInt(loadPayAttribute.amount);
                                if (amount > 0) {
                                    amountField.append(String.valueOf(amount));
                                }
                            }
                        }
                    } else if (view.getId() == ViewIds.thirdAmountButton) {
                        amountField.requestFocus();
                        amountField.setText("");
                        if (!view.isSelected()) {
                            LoadPayAttribute loadPayAttribute = loadPayAttributes.get(2);
                            if (loadPayAttribute != null && loadPayAttribute.amount != null) {
                                int amount = Integer.parseInt(loadPayAttribute.amount);
                                if (amount >= 0) {
                                    amountField.append(String.valueOf(amount));
                                }
                            }
                        }
                    } else if (view.getId() == submitLayout.getButtonId()) {
                        // The first submit goes through the "add_money" block check, which calls
                        // submitAmount when the flag comes back true. After kycShown is set, the
                        // check is skipped.
                        Utils.hideKeyboard(getActivity());

                        if (!kycShown) {
                            actionBlocker.applyActionBlock("add_money", "add_money");
                        } else {
                            submitAmount();
                        }

                    } else if (view.getId() == ViewIds.promoLink) { // We don't checkKYC for promo code
                        sessionInfo2.tagEvent("promo code click event");
                        Intent intent = new Intent(getContext(), DiscoverableCouponsActivity.class);
                        Bundle args = new Bundle();

                        // Only a positive parsed amount is passed to the coupon screen. A field
                        // holding just the prefix sends none.
                        if (!TextUtils.isEmpty(amountField.getText())) {
                            String amountText = amountField.getText().toString().replace(rupeePrefix, "");
                            int amount = 0;

                            if (!TextUtils.isEmpty(amountText)) {
                                try {
                                    amount = Integer.parseInt(amountText);
                                } catch (NumberFormatException e) {
                                    // no-op
                                }
                            }

                            if (amount > 0) {
                                args.putString("amount", String.valueOf(amount));
                            }
                        }

                        // The current list and applied code go to the coupon screen. Its reply
                        // arrives as request 4 in onActivityResult.
                        args.putParcelableArrayList("promo_codes", promoCodes);
                        args.putString("selected_code", selectedPromoCode);
                        intent.putExtra("args", args);
                        // Outside the cabs app, the coupon screen is asked to show promo codes
                        // only.
                        intent.putExtra("show_promo_only", !sessionInfo2.isThisCabsApp());
                        startActivityForResult(intent, 4);
                    } else if (view.getId() == ViewIds.recentsRow) {
                        // Same gating as submit: before kycShown, the block check with context
                        // "recent" calls openRecents when allowed.
                        if (kycShown) {
                            openRecents();
                        } else {
                            actionBlocker.applyActionBlock("add_money", "recent");
                        }
                    }
                }
            };

    /** Defers the account load and Dortarix init to the toolbar's message queue. */
    @Override
    protected void onReady() {
        toolbar.post(
                new Runnable() {
                    @Override
                    public void run() {
                        initDortarixIfVisible();
                    }
                });
    }

    private void initDortarixIfVisible() {
        // If the fragment is not visible when the runnable runs, both the account load and the
        // Dortarix init event are skipped.
        if (isVisible()) {
            loadAccountData();
            EventBus.getDefault().post(new InitDortarixEvent());
        }
    }

    /**
     * Toggles the three preset buttons and the amount field together.
     */
    private void setInputEnabled(LinearLayout container, boolean enabled) {
        firstAmountButton.setEnabled(enabled);
        secondAmountButton.setEnabled(enabled);
        thirdAmountButton.setEnabled(enabled);
        amountField.setEnabled(enabled);
    }

    /**
     * Strips the prefix and parses the rest. Empty or non-numeric text gives 0; for example, "₹"
     * gives 0 and "₹1500" gives 1500.
     */
    private int parseAmountText(String text) {
        String mAmt = text.replace(rupeePrefix, "");
        int amount = 0;
        try {
            if (!TextUtils.isEmpty(mAmt)) {
                amount = Integer.parseInt(mAmt);
            }
        } catch (NumberFormatException e) {
            // no-op
        }
        return amount;
    }

    // Clears the applied promo code once the amount it was applied for changes
    private void updatePromoLabels(int amount) {
        // Does nothing while the amount equals the amount the code was applied for. For example, a
        // code applied at 599 is cleared as soon as the field reads 5990.
        if (amount != promoBaseAmount) {
            selectedPromoCode = "";
            if (promoCodes != null && promoCodes.size() > 0) {
                promoCountText.setText(getString(StringIds.promoCodesAvailable, Integer.valueOf(promoCodes.size())));
                promoLink.setText(StringIds.applyPromo);
                promoLink.setContentDescription(getString(StringIds.applyPromoContentDescription));
            } else {
                promoCountText.setText(StringIds.noPromoCodes);
                promoLink.setText(StringIds.applyPromo);
                promoLink.setContentDescription(getString(StringIds.applyPromoContentDescription));
            }
        }
    }

    /**
     * Fills the field from the "amount" argument, truncating to an int; for example, 499.75
     * becomes "499". The argument is removed so later calls leave the field alone. With
     * skip_add_money set, submit is clicked at once. Returns whether the field was filled.
     */
    private boolean applyAmountArgument() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            double input = args.getDouble("amount", -1.0);
            boolean autoSubmit = args.getBoolean("skip_add_money", false);
            if (input > 0) {
                args.remove("amount");
                amountField.setText(getString(StringIds.amountWithPrefix, String.valueOf((int) input)));

                if (autoSubmit) {
                    submitLayout.clickButton();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Assumes the host activity is a BaseOMActivity, because it is cast to show the host progress.
     * Does nothing once the fragment is detached.
     */
    private void disableInput() {
        if (getActivity() != null) {
            if (actionButtonContainer != null) {
                setInputEnabled(actionButtonContainer, false);
            }
            ((BaseOMActivity) getActivity()).showProgress();

            if (submitLayout != null) {
                // The button label is a literal here. enableInput restores it from the string
                // resource.
                submitLayout.setButtonText("Processing ...");
                submitLayout.setEnabled(false);
            }

            if (toolbar != null) {
                toolbar.setEnabled(false);
                processing = true;
            }
        }
    }

    /**
     * Reverses disableInput. It is called from every reply handler that ends a request, so the
     * submit button and presets become usable again.
     */
    private void enableInput() {
        if (getActivity() != null) {
            if (actionButtonContainer != null) {
                setInputEnabled(actionButtonContainer, true);
            }
            ((BaseOMActivity) getActivity()).hideProgress();


            if (submitLayout != null) {
                submitLayout.setButtonText(getResources().getString(StringIds.addMoneyButton));
                submitLayout.setEnabled(true);
            }

            if (toolbar != null) {
                toolbar.setEnabled(true);
                processing = false;
            }
        }
    }

    /**
     * Reads the amount, checks it against the KYC-dependent limit, disables input, and sends the
     * add-money request. The reply arrives at onSuccess or onFailure.
     */
    private void submitAmount() {
        String amountText = amountField.getText().toString().replace(rupeePrefix, "");
        rechargeAmount = 0;

        if (!TextUtils.isEmpty(amountText)) {
            try {
                rechargeAmount = Integer.parseInt(amountText);
            } catch (NumberFormatException e) {
                // no-op
            }
        }
        // The limit depends on KYC: with kycDone the range is 1 to 100000, otherwise 1 to 10000.
        // For example, 15000 without KYC shows amountLimitError, and an empty field (0) always
        // fails.
        if (kycDone && (rechargeAmount < 1 || rechargeAmount > 100000)) {
            this.showMessage(messageView, getString(StringIds.amountLimitKycError), 4000);
            return;
        }

        if (!kycDone && (rechargeAmount < 1 || rechargeAmount > 10000)) {
            this.showMessage(messageView, getString(StringIds.amountLimitError), 4000);
            return;
        }

        // Input stays disabled until a reply handler or a payment callback calls enableInput.
        disableInput();

        // The source label depends on whether the cabs app is hosting. An empty selectedPromoCode
        // means no code.
        olaClient.requestAddMoney(
                rechargeAmount,
                selectedPromoCode,
                (sessionInfo2.isThisCabsApp()
                        ? "normal_olacabs"
                        : "normal_om"),
                this,
                new VolleyTag(OlaMoneyActivity.TAG, screenTag, null));
    }

    private void openRecents() {
        // A new handler is built on every tap, with the latest recent and this screen's host
        // bridge. Later results and retries go to this newest instance.
        recentsFetcher = new RechargeHandler(latestRecent, rechargeHost);
        recentsFetcher.repeatRecent();
    }

    private void showMessage(TextView typeMessage, String message, long hideAfterMillis) {
        // The error background is set first, because the same message view is also used with a
        // success color.
        typeMessage.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.errorBackground));
        Utils.showMessageView(typeMessage, message, hideAfterMillis);
    }

    /**
     * Renders only the first tile from the session's promotion list and tags one "Tile Shown"
     * event per call. With no tiles, the container is emptied.
     */
    private void showPromoTile(final PromoTile promoTile) {
        final List<PromoTile> promotionTiles = sessionInfo2.getPromotionTiles();
        if (promotionTiles != null && promotionTiles.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            promoTileContainer.removeAllViews();
            // pt is effectively final, which lets the click listener capture it.
            PromoTile pt = promotionTiles.get(0);
            View view =
                    inflater.inflate(LayoutIds.promoTile, promoTileContainer, false);
            promoTileContainer.addView(view);
            view.findViewById(ViewIds.promoTileRoot)
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onPromoTileClicked(pt, v);
                                }
                            });
            bindPromoTile(view, pt);

            // call tag event for shown event for each tile.
            HashMap<String, String> attr = new HashMap<>();
            attr.put("promoType", pt.promoType);
            attr.put("source", "add_money");
            sessionInfo2.tagEvent("Tile Shown", attr);
        } else {
            promoTileContainer.removeAllViews();
        }
    }

    /**
     * Link precedence is self-serve URL, then deep link, then external URL. The first non-empty
     * one is used, and a tile with none does nothing beyond the analytics event.
     */
    private void onPromoTileClicked(PromoTile promoTile, View view) {
        HashMap<String, String> attr = new HashMap<>();
        attr.put("promoType", promoTile.promoType);
        attr.put("source", "add_money");
        sessionInfo2.tagEvent("Tile Clicked", attr);
        if (!TextUtils.isEmpty(promoTile.selfServeUrl)) {
            if (promoTile.attr == null) {
                // The attribute map belongs to the tile object held by the session, so the added
                // flag stays on it for later clicks.
                promoTile.attr = new HashMap<>();
            }
            // for postpaid state update
            promoTile.attr.put("publishPostpaidState", String.valueOf(true));
            // Request 2425 makes onActivityResult refresh the action blocks when the user returns.
            // The deep-link branch uses the same code.
            Utils.launchAction(
                    getActivity(),
                    AddMoneyFragment.this,
                    promoTile.selfServeUrl,
                    Utils.buildAttributes(promoTile.attr, UUID.randomUUID().toString()),
                    2425);
        } else if (!TextUtils.isEmpty(promoTile.deepLinkUrl)) {
            DeeplinkHandler deeplinkHandler = new DeeplinkHandler(getContext());
            Uri uri = Uri.parse(promoTile.deepLinkUrl);
            deeplinkHandler.handleDeeplink(uri, null, this, 2425);
        } else if (!TextUtils.isEmpty(promoTile.externalUrl)) {
            Uri uri = Uri.parse(promoTile.externalUrl);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // Only an external URL that some installed app can open is launched. Otherwise the tap
            // is ignored.
            if (i.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(i);
            }
        }
    }

    private void bindPromoTile(View v, PromoTile pt) {
        ((TextView) v.findViewById(ViewIds.promoTileHeader)).setText(pt.header);
        ((TextView) v.findViewById(ViewIds.promoTileText)).setText(pt.text);
        ((TextView) v.findViewById(ViewIds.promoTileAction)).setText(pt.actionText);
        // The icon URL is built from the tile's base URL, the density suffix, and "/index.png".
        String ic = pt.iconUrl + Utils.getDensitySuffix(getContext()) + "/index.png";
        Glide
                .with(getContext())
                .load(ic)
                .into((ImageView) v.findViewById(ViewIds.promoTileIcon));
    }

    /**
     * Shows the first saved payment-gateway recent. Its concrete type decides which fields fill
     * the row. A record of any other type leaves the row's visibility as it was.
     */
    private void refreshRecents() {
        List<RecentsRecord> allRecents =
                sessionInfo2.getRecentsList(
                        RecentsEnum.TYPE_PG, true);
        // With no recents, the row is hidden. Submit is then the only action, and the blur handler
        // keeps it visible.
        if (allRecents == null || allRecents.size() <= 0) {
            recentsContainer.setVisibility(View.GONE);
            return;
        }
        latestRecent = allRecents.get(0);
        if (latestRecent instanceof PayURecentsRecord) {
            PayURecentsRecord payURecentsRecord = (PayURecentsRecord) latestRecent;
            recentsContainer.setVisibility(View.VISIBLE);
            // One flag covers every record type, so only the first recent shown by this instance
            // is tagged.
            if (!payuRecentShown) {
                sessionInfo2.tagEvent("payu add money recent shown");
                payuRecentShown = true;
            }
            bindRecentRecord(
                    payURecentsRecord.imageName,
                    payURecentsRecord.mode,
                    payURecentsRecord.cardType,
                    payURecentsRecord.number,
                    payURecentsRecord.bankName,
                    null,
                    payURecentsRecord.desc);
        } else if (latestRecent instanceof DortarixRecentsRecord) {
            recentsContainer.setVisibility(View.VISIBLE);
            DortarixRecentsRecord recentsRecord = (DortarixRecentsRecord) latestRecent;
            if (!payuRecentShown) {
                sessionInfo2.tagEvent("dortarix add money recent shown");
                payuRecentShown = true;
            }
            bindRecentRecord(
                    recentsRecord.imageName,
                    recentsRecord.mode,
                    recentsRecord.cardBrand,
                    recentsRecord.number,
                    recentsRecord.bankName,
                    recentsRecord.vpa,
                    recentsRecord.desc);
        } else if (latestRecent instanceof UpiRecentsRecord) {
            UpiRecentsRecord upiRecentsRecord = (UpiRecentsRecord) latestRecent;
            recentsContainer.setVisibility(View.VISIBLE);
            if (!payuRecentShown) {
                sessionInfo2.tagEvent("upi add money recent shown");
                payuRecentShown = true;
            }
            // UPI records have no card or bank fields. The mode is fixed to "UPI", so the title
            // uses the VPA.
            bindRecentRecord(
                    upiRecentsRecord.imageName,
                    "UPI",
                    null,
                    null,
                    null,
                    upiRecentsRecord.vpa,
                    upiRecentsRecord.desc);
        }
    }

    private void bindRecentRecord(
            String imageName, String mode, String brand, String number, String bank, String vpa, String desc) {
        // getIdentifier returns 0 when no drawable has that name. The previous icon then stays.
        int recentIconId =
                getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
        if (recentIconId > 0) {
            recentIcon.setImageResource(recentIconId);
        }

        // The mode is matched case-insensitively. An unmatched mode leaves the title text from the
        // previous bind.
        switch (mode.toUpperCase()) {
            case "CC":
            case "CARD":
            case "DC":
                recentTitle.setText(getString(StringIds.recentCardTitle, brand, number));
                // Reads out only the last four digits. For example, "XXXX1234" gives len 4 and
                // "1234", while "12" gives len 0 and the whole "12".
                int len = number.length() > 4 ? number.length() - 4 : 0;
                String accessibilityNumber = number.substring(len);
                recentTitle.setContentDescription(
                        String.format(getString(StringIds.recentCardContentDescription), accessibilityNumber));
                break;
            case "NB":
                recentTitle.setText(getString(StringIds.recentNetBankingTitle, bank));
                break;
            case "UPI":
                recentTitle.setText(getString(StringIds.recentUpiTitle, vpa));
                break;
        }

        recentDescription.setText(desc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionInfo2 = OMSessionInfo.getInstance();
        sessionInfo2.tagEvent("add ola money screen shown");
        // This view model is scoped to the fragment itself, unlike the Dortarix one, which is
        // scoped to the activity.
        sharedViewModel = new ViewModelProvider(this).get(SharedViewModel.class);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity() != null) {
            // Sets a default result on the host activity, which stays unless another step sets a
            // different one.
            getActivity().setResult(404);
        }
        View layout = inflater.inflate(LayoutIds.fragmentAddMoney, container, false);
        toolbar = (Toolbar) layout.findViewById(ViewIds.toolbar);
        messageView = (TextView) layout.findViewById(ViewIds.messageView);
        amountField = (EditText) layout.findViewById(ViewIds.amountField);
        firstAmountButton = (Button) layout.findViewById(ViewIds.firstAmountButton);
        actionButtonContainer = (LinearLayout) layout.findViewById(ViewIds.amountButtonContainer);
        secondAmountButton = (Button) layout.findViewById(ViewIds.secondAmountButton);
        thirdAmountButton = (Button) layout.findViewById(ViewIds.thirdAmountButton);
        infoIcon = (ImageView) layout.findViewById(ViewIds.infoIcon);
        infoText = (TextView) layout.findViewById(ViewIds.infoText);
        infoContainer = (LinearLayout) layout.findViewById(ViewIds.infoContainer);
        promoLink = (TextView) layout.findViewById(ViewIds.promoLink);
        promoCountText = (TextView) layout.findViewById(ViewIds.promoCountText);
        recentsContainer = layout.findViewById(ViewIds.recentsContainer);
        recentIcon = (ImageView) layout.findViewById(ViewIds.recentIcon);
        recentDescription = (TextView) layout.findViewById(ViewIds.recentDescription);
        recentTitle = (TextView) layout.findViewById(ViewIds.recentTitle);
        submitLayout = (BorderButtonLayout) layout.findViewById(ViewIds.submitLayout);
        promoTileContainer = (LinearLayout) layout.findViewById(ViewIds.promoTileContainer);

        // The hint shows the rupee symbol shrunk by three nested small tags, followed by 0.
        amountField.setHint(
                Html.fromHtml(
                        "<small><small><small>" + getString(StringIds.rupeeSymbol) + "</small></small></small>0"));
        amountField.setOnFocusChangeListener(focusListener);
        // Field taps go to actionBlocker.onClick. No branch there matches the field's id, so the
        // tap only does its normal focusing.
        amountField.setOnClickListener(actionBlocker);
        amountField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        amountField.setOnEditorActionListener(editorActionListener);

        // Placeholder labels match the three seeded attributes below. The account reply rewrites
        // them.
        firstAmountButton.setText(String.format(getString(StringIds.amountButtonText), String.valueOf(599)));
        secondAmountButton.setText(String.format(getString(StringIds.amountButtonText), String.valueOf(999)));
        thirdAmountButton.setText(String.format(getString(StringIds.amountButtonText), String.valueOf(1999)));

        firstAmountButton.setContentDescription(
                String.format(getString(StringIds.amountButtonContentDescription), String.valueOf(599)));
        secondAmountButton.setContentDescription(
                String.format(getString(StringIds.amountButtonContentDescription), String.valueOf(999)));
        thirdAmountButton.setContentDescription(
                String.format(getString(StringIds.amountButtonContentDescription), String.valueOf(1999)));

        firstAmountButton.setOnClickListener(actionBlocker);
        secondAmountButton.setOnClickListener(actionBlocker);
        thirdAmountButton.setOnClickListener(actionBlocker);
        promoLink.setOnClickListener(actionBlocker);
        submitLayout.setButtonClickListener(actionBlocker);
        layout.findViewById(ViewIds.recentsRow).setOnClickListener(actionBlocker);
        // The back callback is tied to the view lifecycle, so it is removed with the view and
        // cannot outlive the fields it touches.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackRequested();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        String prefix = getString(StringIds.rupeeSymbol);
        rupeePrefix = new SpannableString(prefix);
        // Both spans cover only index 0, so this relies on the symbol being one character. It is
        // shown at 60% size as a superscript.
        rupeePrefix.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        rupeePrefix.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Seeded so the watcher and preset handlers can index 0 to 2 before the account reply
        // arrives.
        loadPayAttributes = new ArrayList<>(3);
        loadPayAttributes.add(new LoadPayAttribute(String.valueOf(599), ""));
        loadPayAttributes.add(new LoadPayAttribute(String.valueOf(999), ""));
        loadPayAttributes.add(new LoadPayAttribute(String.valueOf(1999), ""));

        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            if (sessionInfo2.isThisCabsApp()) {
                // The options menu is only offered in the cabs app.
                setHasOptionsMenu(true);
            }
        }

        olaClient = OlaClient.getInstance(getActivity());
        // Old recents are cleared before refreshRecents reads the list below.
        sessionInfo2.clearOldRecentsIfExists();
        // Credit info, config and coupons are all requested with this fragment as callback, and
        // their replies are dispatched by which code in onSuccess and onFailure.
        olaClient.fetchCreditInfo(
                this, new VolleyTag(OlaMoneyActivity.TAG, screenTag, null));
        olaClient.fetchConfig(this, new VolleyTag(OlaMoneyActivity.TAG, screenTag, null));
        olaClient.fetchCoupons(
                1,
                this, new VolleyTag(OlaMoneyActivity.TAG, screenTag, null));
        if (getArguments() != null) {
            // A caller can pass kyc_shown to skip the one-time screen-launch block check.
            kycShown = getArguments().getBoolean("kyc_shown", false);
        }

        // The tile and the recents row are drawn from session data already held, before any reply
        // arrives.
        showPromoTile(sessionInfo2.getKycTile());
        refreshRecents();
        Utils.setViewPadding(layout, 10, true);
        // Scoped to the activity with a plain factory, so the host and this fragment share one
        // payment view model.
        dortarixViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(DortarixPaymentViewModel.class);
        K3();
        return layout;
    }

    private void K3() {
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            // Uses the activity's inflater. The menu resource is taken from the plural resource id
            // class.
            getActivity().getMenuInflater().inflate(PluralResourceIds.addMoneyMenu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == ViewIds.menuAction) {
            OlaClient client = OlaClient.getInstance(getContext());
            // Menu action: asks a fresh client instance to execute action 1.
            client.executeAction(1);
            return true;
        } else if (id == ViewIds.menuTransactions) {
            OMTransactionsActivity.start(getContext(), false, false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // The cancel tag carries only this screen's tag, so pending replies from this screen are
        // cancelled with the view.
        olaClient.cancelRequests(new VolleyTag(null, screenTag, null));
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        super.onDestroyView();
    }

    public void retryTransaction(JSONObject dortaRixBill) {
        // After a recents flow has started, the retry is handed to its handler. Otherwise the
        // transaction is looked up by the id stored in the arguments by handleDortarixBill.
        if (recentsFetcher != null) {
            recentsFetcher.startAddMoney(dortaRixBill);
        } else {
            // Records the bill response under the transaction id stored by handleDortarixBill,
            // then fetches that transaction's status.
            EventTagger.trackDortarixResponse(
                    "add_money", getArgumentString("transaction_id"), dortaRixBill.toString());
            if (getActivity() != null) {
                if (olaClient == null) {
                    olaClient = OlaClient.getInstance(getActivity());
                }
                olaClient.fetchTransaction(
                        getArgumentString("transaction_id"),
                        this,
                        new VolleyTag(OlaMoneyActivity.TAG, screenTag, null));
            }
        }
    }

    /**
     * Re-enables input and shows a generic payment error. The code and status are not shown.
     */
    public void onPaymentError(int status_code, @NonNull String status) {
        enableInput();
        if (messageView != null) {
            showMessage(messageView, getString(StringIds.paymentError), 4000);
        }
    }

    /**
     * Records success and fetches the transaction's final state. The client is re-fetched if
     * onCreateView has not run.
     */
    public void onTransactionSuccess(String transactionId) {
        EventTagger.trackDortarixResponse("add_money", transactionId, "Success");
        if (getActivity() != null) {
            if (olaClient == null) {
                olaClient = OlaClient.getInstance(getActivity());
            }
            olaClient.fetchTransaction(
                    transactionId, this, new VolleyTag(OlaMoneyActivity.TAG, screenTag, null));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 303 is a block action, 2425 is a promo tile link, 4 is the coupon screen,
        // 198 is the payuBill screen, 7 and 6 are recents card and polling screens, and 304 is the
        // RazorPay result.
        switch (requestCode) {
            case 303:
                actionBlocker.checkBlockAsync(getContext());
                break;
            case 2425:
                actionBlocker.refreshBlocks(getContext());
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("promo_code_selected", false)) {
                        // The current amount is recorded so that later edits to a different amount
                        // clear the applied code through the watcher.
                        promoBaseAmount = parseAmountText(amountField.getText().toString());
                        selectedPromoCode = data.getStringExtra("selected_code");
                        promoCountText.setText(StringIds.promoCodeApplied);
                        promoLink.setText(StringIds.removePromo);
                        promoLink.setContentDescription(getString(StringIds.removePromoContentDescription));
                        if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                            // Focus is cleared so the watcher detaches before the message is
                            // shown.
                            amountField.clearFocus();
                            Utils.showMessageView(messageView, data.getStringExtra("message"), 4000);
                            messageView.setBackgroundColor(
                                    ContextCompat.getColor(getContext(), ColorRes.successBackground));
                            Utils.highlightView(messageView);
                        }
                    } else {
                        // Removal resets the base amount, so no amount matches an applied code.
                        promoBaseAmount = -1;
                        selectedPromoCode = "";
                        if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                            amountField.clearFocus();
                            this.showMessage(messageView, data.getStringExtra("message"), 4000);
                            Utils.highlightView(messageView);
                        }

                        if (promoCountText != null) {
                            if (promoCodes != null && promoCodes.size() > 0) {
                                promoCountText.setText(
                                        getString(StringIds.promoCodesAvailable, Integer.valueOf(promoCodes.size())));
                            } else {
                                promoCountText.setText(StringIds.promoCodeRemoved);
                            }
                        }
                        if (promoLink != null) {
                            promoLink.setText(StringIds.applyPromo);
                            promoLink.setContentDescription(getString(StringIds.applyPromoContentDescription));
                        }
                    }
                }
                break;
            case 198:
                if (data != null) {
                    if (data.getParcelableExtra("result") != null) {
                        PaymentIntentData intentData = data.getParcelableExtra("result");
                        if (intentData != null) {
                            // Forwards to the host bridge as a final state with the last submitted
                            // amount, which posts the sticky status event.
                            rechargeHost.onPaymentResult(intentData, true, rechargeAmount);
                        }
                    }
                }
                break;
            case 7:
                // Request 7 comes from launchDortarixCard and request 6 from startPolling. Both are
                // forwarded to the handler under its own codes 2 and 3.
                recentsFetcher.handleActivityResult(2, resultCode, data);
                break;
            case 6:
                recentsFetcher.handleActivityResult(3, resultCode, data);
                break;
            case 304:
                boolean result = false;
                // A missing extra counts as failure. Input is re-enabled either way, and on
                // success the transaction id stored for postpaid is fetched.
                if (data != null && data.hasExtra("RazorPay_Result")) {
                    result = data.getBooleanExtra("RazorPay_Result", false);
                    Toast.makeText(requireActivity(), result + ": Result", Toast.LENGTH_SHORT).show();
                }
                enableInput();
                if (result) {
                    onTransactionSuccess(OMSessionInfo.getInstance().getTransactionIdForPostpaid());
                }
                break;
        }
        // super runs after the switch, so nested fragments still see every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(RecentsFetchEvent event) {
        // The sticky event is removed so that registering again in onStart does not redeliver it.
        EventBus.getDefault().removeStickyEvent(event);
        refreshRecents();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans start to stop. Events posted while stopped are lost, except sticky
        // ones, which are delivered at the next register.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSuccess(OlaResponse response) {
        // Replies can arrive after the fragment is detached. They are then dropped, because the
        // views and getString need an attached fragment.
        if (!isAdded()) {
            return;
        }
        if (response.which == 100) {
            accountLoaded = true;
            if (response.data instanceof AccountSummary) {
                AccountSummary as = (AccountSummary) response.data;
                Balance[] balances = as.balances;
                // Any value other than "true" (ignoring case), including null, means no KYC and
                // the lower limit.
                kycDone = Boolean.parseBoolean(as.kycDone);
                double cashBalance = -1;
                if (balances != null && balances.length > 0) {
                    // Only the cash balance is used. If several entries are named cash, the last
                    // one wins and is saved to the session.
                    for (Balance balance : balances) {
                        if (balance.name.equals(Constants.BalanceTypes.cash.name())) {
                            cashBalance = balance.amount;
                            OMSessionInfo.getInstance().setOlaWalletBalance(cashBalance);
                        }
                    }
                }
                siUserInfo = as.siuserAttributes;
                List<LoadPayAttribute> loadPayAttributesList = as.loadPayAttributes;
                // The server's preset list is adopted only with at least three entries. A shorter
                // list keeps the current one, so indices 0 to 2 stay valid.
                if (loadPayAttributesList != null && loadPayAttributesList.size() >= 3) {
                    this.loadPayAttributes = loadPayAttributesList;
                }

                LoadPayAttribute loadPayAttribute1 = this.loadPayAttributes.get(0);
                // A null entry or amount falls back to the local default. amount is typed Object
                // because it holds either the server string or the Integer default.
                Object amount = loadPayAttribute1 != null ? loadPayAttribute1.amount : null;
                if (amount == null) {
                    amount = 599;
                }
                firstAmountButton.setText(String.format(getString(StringIds.amountButtonText), String.valueOf(amount)));
                firstAmountButton.setContentDescription(
                        String.format(getString(StringIds.amountButtonContentDescription), String.valueOf(amount)));

                LoadPayAttribute loadPayAttribute2 = this.loadPayAttributes.get(1);
                amount = loadPayAttribute2 != null ? loadPayAttribute2.amount : null;
                if (amount == null) {
                    amount = 999;
                }
                secondAmountButton.setText(String.format(getString(StringIds.amountButtonText), String.valueOf(amount)));
                secondAmountButton.setContentDescription(
                        String.format(getString(StringIds.amountButtonContentDescription), String.valueOf(amount)));

                LoadPayAttribute loadPayAttribute3 = this.loadPayAttributes.get(2);
                amount = loadPayAttribute3 != null ? loadPayAttribute3.amount : null;
                if (amount == null) {
                    amount = 1999;
                }
                thirdAmountButton.setText(String.format(getString(StringIds.amountButtonText), String.valueOf(amount)));
                thirdAmountButton.setContentDescription(
                        String.format(getString(StringIds.amountButtonContentDescription), String.valueOf(amount)));
                // Only the third preset's message fills the info row. The 8dp top margin becomes
                // pixels by screen density; for example, at density 3.0 it is 24px.
                if (loadPayAttribute3 != null && !TextUtils.isEmpty(loadPayAttribute3.message)) {
                    infoIcon.setVisibility(View.VISIBLE);
                    infoText.setText(loadPayAttribute3.message);
                    infoText.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoContainer.getLayoutParams();
                    int density =
                            (int)
                                    TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                    params.topMargin = density;
                    infoContainer.setLayoutParams(params);
                }

                // cashBalance stays -1 when no cash entry was found. The error is shown, the title
                // is not set, and the amount argument is not applied.
                if (cashBalance < 0) {
                    showMessage(messageView, getString(StringIds.balanceFetchError), 4000);
                    if (sessionReady) {
                        enableInput();
                    }
                    return;
                }
                SpannableString title;
                // Balances below 150 are tinted. For example, 149.99 shows as "149" in the low
                // color, while 150 uses the normal title.
                if (cashBalance < 150) {
                    title = new SpannableString(getString(StringIds.lowBalanceTitle, String.valueOf((int) cashBalance)));
                    title.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorRes.lowBalance)),
                            0,
                            title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    title = new SpannableString(getString(StringIds.balanceTitle, String.valueOf((int) cashBalance)));
                }
                toolbar.setTitle(title);

                // The preset amount argument is applied only when the session is ready too.
                // Otherwise the 686 reply applies it.
                if (sessionReady) {
                    enableInput();
                    applyAmountArgument();
                }
            }
        } else if (response.which == 209) {
            if (response.data instanceof CouponFetchResponse) {
                promoCodes = ((CouponFetchResponse) response.data).coupons;
            }
            // The count label is only updated for a non-empty list. An empty one keeps whatever
            // label is already there.
            if (promoCodes != null && promoCodes.size() > 0) {
                if (promoCountText != null) {
                    promoCountText.setText(getString(StringIds.promoCodesAvailable, Integer.valueOf(promoCodes.size())));
                }
            }
        } else if (response.which == 211) {
            if (response.data instanceof ConfigResponse) {
                // PayZapp stays enabled unless the status equals "disabled" ignoring case. A
                // missing or empty status counts as enabled.
                String payZappStatus = ((ConfigResponse) response.data).payZappStatus;
                sessionInfo2.setPayzappEnabled(
                        TextUtils.isEmpty(payZappStatus) || !payZappStatus.equalsIgnoreCase("disabled"));
            }
        } else if (response.which == 686) {
            // Marks the session ready. The first time, it runs the screen-launch block check.
            // After that, it applies the amount argument once the account has loaded.
            sessionReady = true;
            if (accountLoaded) {
                enableInput();
            }
            if (!kycShown) {
                kycShown = true;
                actionBlocker.applyActionBlock("add_money", "screen_launch");
            } else if (accountLoaded) {
                applyAmountArgument();
            }
        } else if (response.which == 697) {
            if (response.data instanceof HandleAddMoneyResponse) {
                HandleAddMoneyResponse addMoneyResponse = (HandleAddMoneyResponse) response.data;
                // The gateway is picked from pg ignoring case. Any name other than the two checked
                // falls to the payuBill branch.
                if ("DortaRix".equalsIgnoreCase(addMoneyResponse.pg)) {
                    HashMap<String, String> billData = new HashMap<>();
                    try {
                        // Copies the bill into a string map. A non-string value throws at the cast
                        // and ends the copy; entries copied before it are kept, and the rest are
                        // dropped.
                        Iterator iterator = addMoneyResponse.dortaRixBill.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            Object value = entry.getValue();
                            String stringVal = value != null ? (String) value : null;
                            billData.put((String) entry.getKey(), stringVal);
                        }
                    } catch (Exception e) {
                        // value is a non string element.
                    }
                    // Stores the transaction id and starts the payment through the view model.
                    handleDortarixBill(billData);
                } else if ("RazorPay".equalsIgnoreCase(addMoneyResponse.pg)) {
                    // Input is not re-enabled on this branch.
                    Utils.startRazorpay(requireActivity(), addMoneyResponse.dortaRixBill);
                } else {
                    // This covers any gateway other than DortaRix or RazorPay, and it needs a PayU
                    // bill. Without one, the add money failure message is shown.
                    if (addMoneyResponse.payuBill != null) {
                        // Input comes back before leaving the screen, and the click is tagged with
                        // the balance, amount and preset origin.
                        enableInput();
                        Map<String, String> account2 = new HashMap<>();
                        account2.put(
                                "current balance", Utils.formatAmount((int) sessionInfo2.getWalletBalance()));
                        account2.put("RechargeAmount", Utils.formatAmount(rechargeAmount));
                        if (fromSuggestion) {
                            account2.put("from suggestions", String.valueOf(rechargeAmount));
                        }
                        sessionInfo2.tagEvent("Add ola money clicked", account2);
                        // The payment screen opens only for a positive amount. It is started
                        // through the activity with request 198.
                        if (rechargeAmount > 0) {
                            Intent intent = new Intent(getContext(), RechargePayUActivity.class);
                            intent.putExtra("amount", Float.valueOf(rechargeAmount));
                            intent.putExtra("si user info attribute", siUserInfo);
                            if (!TextUtils.isEmpty(selectedPromoCode)) {
                                intent.putExtra("promo_code", selectedPromoCode);
                            }

                            intent.putExtra("add_money_bill", addMoneyResponse.payuBill);
                            if (getActivity() != null) {
                                getActivity().startActivityForResult(intent, 198);
                            }
                        }
                    } else {
                        enableInput();
                        showMessage(messageView, getString(StringIds.addMoneyFailed), 4000);
                    }
                }
            }
        } else if (response.which == 699) {
            Log.e("Justpay :res_Success", "");
            enableInput();
            NetworkAction networkAction = null;
            String message;
            String status;
            // A PaymentIntentData reply gives the status, the message (or a default) and the next
            // action. Any other payload is reported as failed.
            if (response.data instanceof PaymentIntentData) {
                PaymentIntentData responseData = (PaymentIntentData) response.data;
                message = responseData.message;
                if (TextUtils.isEmpty(message)) {
                    message = getString(StringIds.rechargeDefaultMessage);
                }
                status = responseData.status;
                networkAction = responseData.nextAction;
                sessionInfo2.tagEvent("Dortarix Recharge Success");
            } else {
                sessionInfo2.tagEvent("Dortarix Recharge Failed");
                message = getString(StringIds.rechargeFailedMessage);
                status = "failed";
            }
            // Posted sticky, so a subscriber that registers later still gets the outcome with the
            // stored transaction id and the last amount.
            EventBus.getDefault()
                    .postSticky(
                            new NetworkActionEvent(
                                    status,
                                    message,
                                    getArgumentString("transaction_id"),
                                    networkAction,
                                    rechargeAmount));
        }
    }

    /**
     * With a cached KYC detail, the one-time block check runs first. If it launches an action,
     * loading stops there; otherwise input is disabled and the account and config are fetched.
     */
    public void loadAccountData() {
        KYCDetail kycDetail = sessionInfo2.getKycDetail();
        boolean launchKyc = false;
        if (kycDetail != null && !kycShown) {
            kycShown = true;
            launchKyc = actionBlocker.applyActionBlock("add_money", "screen_launch");
        }
        if (launchKyc) {
            return;
        }
        // only if kyc is not launched.
        disableInput();
        // Cleared so that an old account reply state cannot re-enable input before the new reply
        // arrives.
        accountLoaded = false;
        OlaClientHelper.fetchWithTagIfIndia(olaClient,
                getContext(), this, new VolleyTag(OlaMoneyActivity.TAG, screenTag, null));
        olaClient.fetchConfig(this, new VolleyTag(OlaMoneyActivity.TAG, screenTag, null));

        // Without a cached KYC detail, readiness waits for the user config reply. With one, the
        // session counts as ready now.
        if (kycDetail == null) {
            sessionReady = false;
            OlaClientHelper.getUserConfigIfIndia(olaClient, getContext(), this, new VolleyTag(OlaMoneyActivity.TAG, screenTag, null));
        } else {
            sessionReady = true;
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        if (response.which == 100) {
            // A failed account fetch still counts as loaded, so input can come back once the
            // session is ready.
            accountLoaded = true;
            if (sessionReady) {
                enableInput();
            }
            this.showMessage(messageView, getString(StringIds.balanceFetchError), 4000);
        } else if (response.which == 115) {
            this.enableInput();
            if (response.data != null) {
                ErrorResponse errorResponse = (ErrorResponse) response.data;

                String errorCode = errorResponse.errorCode;

                // A monthly-limit error code gets its own message. Any other code, or none, shows
                // the generic failure.
                if (errorCode != null && Constants.serverErrorCodes.monthly_limit_exceeded.name().equals(errorCode)) {
                    this.showMessage(this.messageView, getString(StringIds.monthlyLimitExceeded), 4000);
                } else {
                    this.showMessage(this.messageView, getString(StringIds.addMoneyFailed), 4000);
                }

            } else {
                this.showMessage(this.messageView, getString(StringIds.addMoneyFailed), 4000);
            }
        } else if (response.which == 686) {
            // A failed 686 reply still marks the session ready, so input is not stuck disabled. No
            // block check runs on this path.
            sessionReady = true;
            if (accountLoaded) {
                enableInput();
            }
        } else if (response.which == 697) {
            String message = null;

            // The server message is preferred, with the generic failure text as the fallback.
            if (response.data instanceof ErrorResponse) {
                message = ((ErrorResponse) response.data).message;
            }

            if (TextUtils.isEmpty(message)) {
                message = getString(StringIds.addMoneyFailed);
            }
            enableInput();
            this.showMessage(messageView, message, 4000);
        } else if (response.which == 699) {
            String message = null;

            // Message sources in order: the error payload's message, then the response message,
            // then the default failure text.
            if (response.data instanceof ErrorResponse) {
                message = ((ErrorResponse) response.data).message;
            } else if (!TextUtils.isEmpty(response.message)) {
                message = response.message;
            }

            if (TextUtils.isEmpty(message)) {
                message = getString(StringIds.rechargeFailedMessage);
            }
            enableInput();
            sessionInfo2.tagEvent("Dortarix Recharge Failed");
            EventBus.getDefault().postSticky(new NetworkActionEvent("failed", message, getArgumentString("transaction_id"), null, rechargeAmount));
        }
    }

    /**
     * Returns null when there are no arguments or no such key.
     */
    private String getArgumentString(String key) {
        if (getArguments() != null) {
            return getArguments().getString(key);
        }
        return null;
    }

    /**
     * Creates an empty arguments bundle when none exists, so transaction ids can be stored on any
     * instance.
     */
    private void putArgument(String key, String val) {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }

        if (getArguments() != null) {
            getArguments().putString(key, val);
        }
    }

    private void focusAmountField() {
        amountField.requestFocus();
        Utils.showKeyboard(getContext());
    }

    /**
     * Bridge handed to RechargeHandler for repeating a recent. It maps the handler's requests onto
     * this screen's progress, messages, arguments and activity launches.
     */
    private RechargeHandler.RechargeHost rechargeHost =
            new RechargeHandler.RechargeHost() {
                @Override
                public void showRechargeStatus(String type) {
                    Map<String, String> accInfo = new HashMap<>();
                    // Tags the recent's type when a recent is replayed.
                    accInfo.put("recent add money attribute", type);
                    sessionInfo2.tagEvent("payu add money recent clicked", accInfo);
                }

                @Override
                public void showProgress() {
                    disableInput();
                }

                @Override
                public void launchCardScreen(Intent intent) {
                    if (getActivity() != null) {
                        // An intent without a component defaults to RechargePayUActivity. It is
                        // started through the activity with request 199.
                        if (intent.getComponent() == null) {
                            intent.setComponent(new ComponentName(getActivity(), RechargePayUActivity.class));
                        }
                        getActivity().startActivityForResult(intent, 199);
                    }
                }

                @Override
                public void hideProgress() {
                    enableInput();
                }

                @Override
                public boolean isViewActive() {
                    return isAdded();
                }

                @Override
                public void startPolling(String transactionId, long pollDuration, long pollInterval) {
                    if (getActivity() != null) {
                        Intent pollActivity = new Intent(getContext(), UPIActivity.class);
                        pollActivity.putExtra("landing_page", "poll");
                        pollActivity.putExtra("transaction_id", transactionId);
                        pollActivity.putExtra("polling_duration", pollDuration);
                        pollActivity.putExtra("polling_interval", pollInterval);
                        // Started from the fragment, so the result arrives here as request 6 and
                        // is forwarded to the handler as code 3.
                        startActivityForResult(pollActivity, 6);
                    }
                }

                @Override
                public VolleyTag getVolleyTag() {
                    // Uses the same tag shape as the rest of the screen, so the handler's requests
                    // are cancelled in onDestroyView too.
                    return new VolleyTag(OlaMoneyActivity.TAG, screenTag, null);
                }

                @Override
                public void setExtra(String key, String value) {
                    // Values set by the handler go into the fragment arguments, where
                    // retryTransaction and the 699 reply read them back.
                    putArgument(key, value);
                }

                @Override
                public void showBillDetails(HashMap<String, String> map) {
                    // The Dortarix payment starts only when hosted by OlaMoneyActivity. Under any
                    // other host the bill is dropped.
                    if (requireActivity() instanceof OlaMoneyActivity) {
                        dortarixViewModel.processPayment(map, true, true);
                    }
                }

                @Override
                public Activity getHostActivity() {
                    return getActivity();
                }

                @Override
                public void onPaymentResult(
                        final PaymentIntentData intentData,
                        boolean finalState,
                        final double rechargeAmount) {
                    if (!isAdded()) return;
                    String message;
                    // The server message wins. Otherwise the text follows the status; for example,
                    // "pending" with no message gives the pending text. The success text uses the
                    // screen's rechargeAmount, while the event carries the amount passed in.
                    if (!TextUtils.isEmpty(intentData.message)) {
                        message = intentData.message;
                    } else if ("success".equals(intentData.status)) {
                        message = getString(StringIds.rechargeSuccessMessage, String.valueOf(AddMoneyFragment.this.rechargeAmount));
                    } else if ("pending".equals(intentData.status)) {
                        message = getString(StringIds.rechargePendingMessage);
                    } else {
                        message = getString(StringIds.rechargeFailedMessage);
                    }

                    EventBus.getDefault().postSticky(new NetworkActionEvent(intentData.status, message, intentData.transactionId, intentData.nextAction, rechargeAmount));
                }

                @Override
                public String getTransactionField(String key) {
                    return getArgumentString(key);
                }

                @Override
                public void showError(String message) {
                    Utils.showMessageView(messageView, message, 4000);
                }

                @Override
                public void launchDortarixCard(Intent intent) {
                    if (getActivity() != null) {
                        if (intent.getComponent() == null) {
                            intent.setComponent(new ComponentName(getActivity(), RechargePayUActivity.class));
                        }
                        // Started from the fragment as request 7, which is forwarded to the
                        // handler as code 2.
                        startActivityForResult(intent, 7);
                    }
                }
            };

    private void handleDortarixBill(HashMap<String, String> data) {
        // The id is stored first, so retryTransaction and the 699 reply can report it.
        putArgument("transaction_id", data.get("transaction_id"));

        // The payment starts only when the host is OlaMoneyActivity. Any other host gets the id
        // stored but no payment.
        if (requireActivity() instanceof OlaMoneyActivity) {
            dortarixViewModel.processPayment(data, true, true);
        }
    }

    public void onBackRequested() {
        // Leaving during a load re-enables input and hides the host progress. It then pops the
        // parent back stack when it has entries, otherwise it finishes the activity.
        if (!accountLoaded) {
            enableInput();
        }
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }
}
