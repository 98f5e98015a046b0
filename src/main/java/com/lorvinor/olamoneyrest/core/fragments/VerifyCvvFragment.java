/*
 * Takes a card CVV to confirm a standing-instruction setup, then subscribes the user and starts
 * the first payment. newInstance copies the amount, bill, balance limits, end time and card from a
 * BillFetchEvent into arguments, and onCreateView reads them back to show the amount and a masked
 * card number. Submitting a 3-character CVV from the keyboard sends an accepted SI record built
 * from the threshold, the target and the end time. When the subscribe reply reports success,
 * onSuccess builds a Card with the typed CVV and pays either the bill or a plain load, taking the
 * saved-card path when the card has a token. A failed subscription only shows a timed message.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.BillFetchEvent;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SiSubscribeResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

public class VerifyCvvFragment extends Fragment implements OlaMoneyCallback {
    public static final String TAG = "VerifyCvvFragment";
    private Toolbar toolbar;
    private TextView cvvInput;
    private TextView messageView;
    private ProgressDialog progressDialog;
    /**
     * Read from arguments in onCreateView and dereferenced there without a check, so the fragment
     * must be created with a card, which newInstance requires.
     */
    private AutoRechargeActivity.CardInfo siCard;
    /**
     * Defaults to 10 when the arguments lack the key.
     */
    private int loadAmount;
    private GetBillResponse bill;
    private long balanceThreshold;
    private long balanceTarget;
    private long endTime;
    private OlaClient olaClient;


    /**
     * Runs for any editor action; only a length of exactly 3 proceeds, so a 4-digit entry is
     * rejected as well.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (cvvInput.getText().length() == 3) {
                // The guard avoids calling show on a dialog that is already visible after a
                // repeated action.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                OMSessionInfo.getInstance().tagEvent("si verify cvv clicked");
                // The start date is the current time and the status is accepted; the threshold,
                // target and end date come from the arguments, and the reply arrives in onSuccess
                // or onFailure.
                SiUserInfoResponse siUserInfoResponse = new SiUserInfoResponse();
                siUserInfoResponse.omSiStatus = SiStatusEnum.accepted;
                siUserInfoResponse.omSiThreshold = balanceThreshold;
                siUserInfoResponse.omSiTarget = balanceTarget;
                siUserInfoResponse.omSiStrtDt = System.currentTimeMillis();
                siUserInfoResponse.omSiEndDt = endTime;
                olaClient.submitSiUserInfo(siUserInfoResponse, VerifyCvvFragment.this, new VolleyTag(AutoRechargeActivity.TAG, TAG, null));
                // Returning false leaves the action unconsumed after a submit, while the invalid
                // branch below returns true to consume it.
                return false;
            }
            Utils.showTimedMessage(messageView, getString(StringIds.invalidCvv), 4000L);
            return true;
        }
    };

    public VerifyCvvFragment() {
        // Empty Constructor
    }

    /**
     * Create a new instance of VerifyCvvFragment
     *
     * @param billRequestEvent event carrying the load amount, bill, balance limits, end time and card
     * @return an instance populated with required parameters
     */
    public static VerifyCvvFragment newInstance(BillFetchEvent billRequestEvent) {
        // toTime, fromTime and updatedTime must each be positive and config must be non-null; zero
        // or negative values throw before any bundle is built.
        if (billRequestEvent.toTime <= 0 || billRequestEvent.fromTime <= 0 || billRequestEvent.updatedTime <= 0 || billRequestEvent.config == null) {
            throw new IllegalArgumentException("None of threshold, " +
                    "target_amount or endtime can be 0, nor card be set null");
        }
        Bundle args = new Bundle();
        // Event fields map to arguments as follows: status becomes the load amount, toTime the
        // threshold, fromTime the target, updatedTime the end time and config the card.
        args.putInt("load_amount", billRequestEvent.status);
        args.putParcelable("bill", billRequestEvent.bill);
        args.putLong("balance_threshold", billRequestEvent.toTime);
        args.putLong("balance_target", billRequestEvent.fromTime);
        args.putLong("end_time", billRequestEvent.updatedTime);
        args.putParcelable("si_card", billRequestEvent.config);
        VerifyCvvFragment fragment = new VerifyCvvFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentVerifyCvv, container, false);
        toolbar = v.findViewById(ViewIds.toolbar);
        TextView amount = v.findViewById(ViewIds.loadAmountText);
        FrameLayout cardBackground = v.findViewById(ViewIds.cardBackground);
        ImageView cardLogo = v.findViewById(ViewIds.cardLogo);
        TextView cardName = v.findViewById(ViewIds.cardName);
        TextView cardNumber = v.findViewById(ViewIds.cardNumber);
        cvvInput = v.findViewById(ViewIds.cvvInput);
        messageView = v.findViewById(ViewIds.messageText);

        if (getArguments() != null) {
            Bundle args = getArguments();
            // Missing keys give 10 for the amount and 0 for the limits and end time; siCard has no
            // default, and the card code below relies on it being set.
            loadAmount = args.getInt("load_amount", 10);
            bill = args.getParcelable("bill");
            balanceThreshold = args.getLong("balance_threshold", 0L);
            balanceTarget = args.getLong("balance_target", 0L);
            endTime = args.getLong("end_time", 0L);
            siCard = args.getParcelable("si_card");
        }
        amount.setText(getString(StringIds.loadAmountLabel, String.valueOf(loadAmount)));
        int drawableId;
        int cardDes;
        Drawable backgroundDrawable = cardBackground.getBackground();
        // Only VISA gets its own logo, label and colour; every other type, including a null
        // cardType, uses the default set.
        if (Card.CardType.VISA.name().equals(siCard.cardType)) {
            drawableId = ResourceIdTable.visaLogo;
            cardDes = StringIds.visaCard;
            // The colour is set only when the background is a GradientDrawable; any other
            // background keeps its own look.
            if (backgroundDrawable instanceof GradientDrawable) {
                ((GradientDrawable) backgroundDrawable).setColor(ContextCompat.getColor(getContext(), ColorRes.visaCardBackground));
            }
        } else {
            drawableId = ResourceIdTable.defaultCardLogo;
            cardDes = StringIds.otherCard;
            if (backgroundDrawable instanceof GradientDrawable) {
                ((GradientDrawable) backgroundDrawable).setColor(ContextCompat.getColor(getContext(), ColorRes.defaultCardBackground));
            }
        }
        cardLogo.setImageResource(drawableId);
        cardName.setText(cardDes);
        // Mask digits 5 to 12 and group the number in blocks of four
        StringBuilder maskedCardBuilder = new StringBuilder();
        // Positions are 1-based, so "1234567890123456" becomes "1234  XXXX  XXXX  3456", with two
        // spaces after every fourth character; a number of four digits or fewer is shown unmasked.
        for (int i = 1; i <= siCard.cardNumber.length(); i++) {
            if (i > 4 && i < 13) {
                maskedCardBuilder.append("X");
            } else {
                maskedCardBuilder.append(siCard.cardNumber.charAt(i - 1));
            }
            if (i % 4 == 0) {
                maskedCardBuilder.append("  ");
            }
        }
        // Removes all trailing spaces.
        while (maskedCardBuilder.length() > 0 && maskedCardBuilder.charAt(maskedCardBuilder.length() - 1) == ' ') {
            maskedCardBuilder.deleteCharAt(maskedCardBuilder.length() - 1);
        }
        cardNumber.setText(maskedCardBuilder.toString());
        // The listener, focus and keyboard are set up before the dialog and the client exist, but
        // no editor action can fire until this method has returned, and by then both are assigned.
        cvvInput.setOnEditorActionListener(editorActionListener);
        cvvInput.requestFocus();
        Utils.showKeyboard(getContext());
        // The dialog cannot be cancelled by the user, so only the reply handlers or onDestroyView
        // dismiss it.
        progressDialog = new ProgressDialog(getContext(), StyleRes.progressDialogTheme);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), ResourceIdTable.progressIndicator));
        progressDialog.setCancelable(false);
        olaClient = OlaClient.getInstance(getContext());
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) (getActivity())).setSupportActionBar(toolbar);
            // The back arrow is enabled only when the activity has a support action bar after the
            // toolbar is set.
            ActionBar actionBar = ((AppCompatActivity) (getActivity())).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(ResourceIdTable.backArrow);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        // Cancels outstanding requests matching a tag built from TAG when the view goes; the
        // isAdded checks in the callbacks drop any reply that still arrives.
        olaClient.cancelRequests(new VolleyTag(null, TAG, null));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        // Only the subscribe reply, with which 215 and SiSubscribeResponse data, is handled; the
        // payment calls below also report to this method, but their replies do nothing here unless
        // they match.
        if (response.which == 215 && response.data instanceof SiSubscribeResponse) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            SiSubscribeResponse siSubscribeResponse = (SiSubscribeResponse) response.data;
            // The check ignores case; any other status, null included, is treated as a failed
            // setup.
            if ("success".equalsIgnoreCase(siSubscribeResponse.status)) {
                OMSessionInfo.getInstance().tagEvent("si subscribe enable success");
                // Built from the stored card fields and the CVV still in the input, with canStore
                // on and the stored token attached.
                Card card = new Card(siCard.cardNumber, siCard.cardName, siCard.cardReference, "", cvvInput.getText().toString());
                card.canStore = true;
                card.cardToken = siCard.token;
                // With a bill, the load pays that bill; without one, a plain load is started with
                // a payment-mode label.
                if (bill != null) {

                    // The dialog is shown again because it was dismissed above when the subscribe
                    // reply arrived.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // An empty or null token takes the fresh-card path; a token that is present
                    // takes the saved-card path.
                    if (TextUtils.isEmpty(card.cardToken)) {
                        olaClient.payWithCard(card, bill, loadAmount, getActivity(), this);
                    } else {

                        olaClient.payWithSavedCard(card, bill, loadAmount, getActivity(),
                                this);
                    }
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    if (TextUtils.isEmpty(card.cardToken)) {
                        olaClient.startPaymentWithTag(card, loadAmount, null, "", "credit card",
                                getActivity(), this, new VolleyTag(TAG, TAG, null));
                    } else {
                        olaClient.startPaymentWithTag(card, loadAmount, null, "", "saved card",
                                getActivity(), this, new VolleyTag(TAG, TAG, null));
                    }
                }

            } else {
                OMSessionInfo.getInstance().tagEvent("si subscribe enable failed");
                Utils.showTimedMessage(messageView, getString(StringIds.autoRechargeSetupFailed), 4000L);
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        // A failed request with which 215 shows the same message as a non-success status and
        // leaves the CVV screen open.
        if (response.which == 215) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            OMSessionInfo.getInstance().tagEvent("si subscribe enable failed");
            Utils.showTimedMessage(messageView, getString(StringIds.autoRechargeSetupFailed), 4000L);
        }
    }
}
