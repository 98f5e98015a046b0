/*
 * Lets the user pick a listed promo code or type one, verifies it with the server, and returns the
 * outcome to the host activity as an activity result. onCreate prepares a result intent, and
 * onCreateView reads the arguments, binds the views, and either shows the passed-in coupons or
 * fetches them. A list tap or the apply button calls verifyCoupon, and one shared callback handles
 * both coupon-fetch and verify responses, telling them apart by response.which. On a successful
 * verify the fragment sets the result extras and finishes the activity. Failures either show a
 * timed inline error or return to the caller, depending on where the code came from.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.core.activities.DiscoverableCouponsActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.models.VerifyCouponBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.models.responses.VerifyCouponResponse;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PromoCodeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PromoCodeFragment extends Fragment {

    /**
     * Used as the second part of the VolleyTag for verify requests.
     */
    private static final String TAG = "PromoCodeFragment";

    /**
     * Parsed from the "amount" string argument; stays 0.0 when that argument is missing or not a
     * number.
     */
    private double amount;
    /**
     * A null or empty value, or "credit", selects the credit request path in verifyCoupon and
     * fetchCoupons; any other value selects the debit path, which also sends servicePaymentType
     * and billerId.
     */
    private String promoCodeType;
    private String billerId;
    private String servicePaymentType;
    /**
     * Shared by both click handlers and the callback: set before a verify request, read when
     * building the success result, and reset to "" on every failure branch.
     */
    private String selectedCode;
    private ArrayList<PromoCode> promoCodes;

    /**
     * Decides how a FAILED verify is shown: true returns to the caller with the message, false
     * shows it inline.
     */
    private boolean fromCouponList;
    /**
     * Set in onCreateView and read in onActivityCreated, which the fragment lifecycle runs
     * afterwards.
     */
    private boolean isTabLayout;

    private EditText promoCodeInput;
    private ListView listView;
    private TextView errorView;
    private Button applyButton;
    private Toolbar toolbar;

    private PromoCodeAdapter promoCodeAdapter;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate; its extras are overwritten on each outcome before it is passed to
     * setResult.
     */
    private Intent resultIntent;

    private OlaClient olaClient;

    /**
     * The button has two modes, chosen by its current label: remove the applied code, or apply the
     * typed one.
     */
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.applyButton && applyButton.getText() != null) {

                // Remove mode needs both a selected code and the removePromo label; the label
                // check ignores case.
                if (!TextUtils.isEmpty(selectedCode) && applyButton.getText().toString().equalsIgnoreCase(getString(StringIds.removePromo))){
                    promoCodeInput.setText("");
                    applyButton.setText(StringIds.applyPromo);
                    promoCodeInput.setEnabled(true);
                    promoCodeInput.setFocusable(true);
                    promoCodeInput.setFocusableInTouchMode(true);
                    selectedCode = "";
                    // remove the promo code from the selected one
                    resultIntent.putExtra("promo_code_selected", false);
                    resultIntent.putExtra("selected_code", selectedCode);
                    // The result is set without finishing, so the activity stays open and still
                    // reports the cleared code when it later closes.
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    return;
                }
                // Apply mode does nothing on an empty input, which the text watcher also reflects
                // by disabling the button.
                if(!TextUtils.isEmpty(promoCodeInput.getText())){
                    OMSessionInfo.getInstance().tagEvent("promo code apply event");
                    // A typed code is not from the list, so a FAILED status keeps the user here
                    // with an inline error.
                    fromCouponList = false;
                    selectedCode = promoCodeInput.getText().toString();
                    verifyCoupon(selectedCode, amount);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the adapter's header row, for which getItem returns null.
            if (position <= 0) {
                return;
            }
            PromoCode code = (PromoCode) parent.getItemAtPosition(position);
            selectedCode = code.code;
            // List picks that fail close the activity instead of showing an inline error.
            fromCouponList = true;
            verifyCoupon(selectedCode, amount);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // show the offers list only while the input is empty
            listView.setVisibility(TextUtils.isEmpty(editable) ? View.VISIBLE : View.GONE);
            // Clearing the input in remove mode also runs this, so the button comes back disabled
            // until the user types again.
            applyButton.setEnabled(!TextUtils.isEmpty(editable));
        }
    };

    /**
     * One callback serves both fetchCoupons and verifyCoupon; response.which tells the two replies
     * apart.
     */
    private OlaMoneyCallback callback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse response) {
            // After the fragment is detached, getString and getActivity can no longer be used, so
            // late responses are dropped.
            if (!isAdded()) {
                return;
            }
            // Every response dismisses the dialog that the request methods showed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (response == null) {
                return;
            }
            // Only failures of type 145, the type verifyCoupon's success branch also handles, show
            // an error; other failures only dismiss the dialog.
            switch (response.which) {
                case 145:
                    // show an error message that is hidden again after 4 seconds
                    selectedCode = "";
                    OMSessionInfo.getInstance().tagEvent("promo code apply fail event");
                    errorView.setText(StringIds.invalidPromo);
                    errorView.setVisibility(View.VISIBLE);
                    errorTimer.start();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(OlaResponse response) {
            if (!isAdded()) {
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (response == null) {
                return;
            }
            switch (response.which) {
                // This branch's data is cast to CouponFetchResponse, so it carries the coupon
                // list.
                case 209:
                    CouponFetchResponse couponResponse = (CouponFetchResponse) response.data;
                    promoCodes = couponResponse.coupons;
                    // A null or empty list leaves the list view without an adapter, so neither the
                    // header nor any rows appear.
                    if (promoCodes != null && promoCodes.size() > 0) {
                        promoCodeAdapter = new PromoCodeAdapter(getContext(), promoCodes, getString(StringIds.availableOffers));
                        listView.setAdapter(promoCodeAdapter);
                    }
                    break;
                case 145:
                    OMSessionInfo.getInstance().tagEvent("applied promo code");
                    // The instanceof test also rejects null data, so nothing below runs without a
                    // VerifyCouponResponse.
                    if (response.data != null && response.data instanceof VerifyCouponResponse) {
                        VerifyCouponResponse verifyCouponResponse = (VerifyCouponResponse) response.data;
                        String couponTag = verifyCouponResponse.status;
                        switch (couponTag) {
                            // Success writes the code, a local message and the server message,
                            // then sets the result and closes the activity.
                            case "SUCCESS":
                                OMSessionInfo.getInstance().tagEvent("promo code apply success event");
                                resultIntent.putExtra("selected_code", selectedCode);
                                resultIntent.putExtra("message", getString(StringIds.promoApplied));
                                resultIntent.putExtra("coupon_response_message", verifyCouponResponse.message);
                                resultIntent.putExtra("promo_code_selected", true);
                                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                                getActivity().finish();
                                break;
                            case "FAILED":
                                selectedCode = "";
                                OMSessionInfo.getInstance().tagEvent("promo code apply fail event");
                                // For a list pick, the caller receives an empty code,
                                // promo_code_selected false and the server's message.
                                if (fromCouponList) {
                                    resultIntent.putExtra("selected_code", "");
                                    resultIntent.putExtra("promo_code_selected", false);
                                    resultIntent.putExtra("message", verifyCouponResponse.message);
                                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                                    getActivity().finish();
                                } else {
                                    // For typed codes the server message is shown, set as the
                                    // content description and announced for accessibility, then
                                    // hidden by the timer.
                                    if (errorView != null) {
                                        errorView.setText(verifyCouponResponse.message);
                                        errorView.setVisibility(View.VISIBLE);
                                        errorTimer.start();
                                        errorView.setContentDescription(verifyCouponResponse.message);
                                        Utils.announceForAccessibility(errorView);
                                    }
                                }
                                break;
                            // Any status other than SUCCESS or FAILED shows the local
                            // invalid-promo string instead of a server message.
                            default:
                                selectedCode = "";
                                OMSessionInfo.getInstance().tagEvent("promo code apply fail event");
                                errorView.setText(StringIds.invalidPromo);
                                errorView.setContentDescription(getString(StringIds.invalidPromo));
                                errorView.setVisibility(View.VISIBLE);
                                errorTimer.start();
                                Utils.announceForAccessibility(errorView);
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The interval equals the total duration, so onTick does no work and onFinish hides the error
     * after 4000 ms.
     */
    private CountDownTimer errorTimer = new CountDownTimer(4000, 4000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            errorView.setVisibility(View.GONE);
        }
    };

    /**
     * Stores the arguments under keys that onCreateView reads back. amount travels as a String, so
     * "250.50" is later parsed to 250.5.
     */
    public static PromoCodeFragment newInstance(ArrayList<PromoCode> codes, String selectedCode, String amount, String type, String billerId, String servicePaymentType, boolean isTabLayout) {
        PromoCodeFragment fragment = new PromoCodeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("promo_codes", codes);
        args.putString("selected_code", selectedCode);
        args.putString("type", type);
        args.putString("amount", amount);
        args.putString("biller_id", billerId);
        args.putString("service_payment_type", servicePaymentType);
        args.putBoolean("is_tab_layout", isTabLayout);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the request body for the current type. The credit body takes five values, the rest
     * fixed; the debit body takes seven, adding servicePaymentType and billerId. The callback then
     * handles the reply under response type 145.
     */
    private void verifyCoupon(String code, double amount) {
        VerifyCouponBody verifyCouponBody;
        if (TextUtils.isEmpty(promoCodeType) || promoCodeType.equals("credit")) {
            verifyCouponBody = new VerifyCouponBody(amount, "credit", "Ola Money", "OlaCabsapp", android.os.Build.MODEL);
        } else {
            verifyCouponBody = new VerifyCouponBody(amount, "Ola Money", "omandroidapp", Build.MODEL, "debit", servicePaymentType, billerId);
        }
        // The dialog is not cancelable, so it stays until the callback or onDestroyView dismisses
        // it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        olaClient.verifyCoupon(code, verifyCouponBody,
                callback, new VolleyTag(DiscoverableCouponsActivity.TAG, TAG, null));
    }

    /**
     * Loads the list from one of two endpoints, chosen by the same type rule as verifyCoupon; both
     * report to the shared callback.
     */
    private void fetchCoupons() {
        if (TextUtils.isEmpty(promoCodeType) || promoCodeType.equals("credit")) {
            olaClient.fetchCreditInfo(callback,
                    new VolleyTag(DiscoverableCouponsActivity.TAG, DiscoverableCouponsFragment.TAG, null));
        } else {
            olaClient.debitCredit(servicePaymentType, billerId, callback,
                    new VolleyTag(DiscoverableCouponsActivity.TAG, DiscoverableCouponsFragment.TAG, null));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The toolbar is shown only outside a tab layout; with a tab layout it keeps the layout's
     * visibility.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isTabLayout) {
            toolbar.setVisibility(View.VISIBLE);
            if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(ResourceIdTable.toolbarIcon);
                    actionBar.setDisplayShowTitleEnabled(false);
                    toolbar.setTitle(StringIds.promoCodesTitle);
                }
            }
            // View.setElevation takes pixels, so this is 8 px, not 8 dp.
            toolbar.setElevation(8);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultIntent = new Intent();
        // Any setResult made before another outcome overwrites this extra reports that no code was
        // selected.
        resultIntent.putExtra("promo_code_selected", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.promoCodeFragmentLayout, container, false);
        // The client must exist before fetchCoupons runs further down this method.
        olaClient = OlaClient.getInstance(getContext());
        promoCodeInput = view.findViewById(ViewIds.promoCodeInput);
        listView = view.findViewById(ViewIds.listView);
        errorView = view.findViewById(ViewIds.errorView);
        applyButton = view.findViewById(ViewIds.applyButton);
        toolbar = view.findViewById(ViewIds.toolbar);
        applyButton.setOnClickListener(applyClickListener);
        if (getArguments() != null) {
            promoCodes = getArguments().getParcelableArrayList("promo_codes");
            selectedCode = getArguments().getString("selected_code");
            // The amount is parsed only when present; a NumberFormatException leaves amount at its
            // default 0.0.
            if (!TextUtils.isEmpty(getArguments().getString("amount"))) {
                try {
                    amount = Double.parseDouble(getArguments().getString("amount"));
                } catch (NumberFormatException e) {
                }
            }
            promoCodeType = getArguments().getString("type");
            billerId = getArguments().getString("biller_id");
            servicePaymentType = getArguments().getString("service_payment_type");
            isTabLayout = getArguments().getBoolean("is_tab_layout");
        }
        // The watcher is added before the setText calls below, so setting a preselected code hides
        // the list and enables the button, which the remove mode needs.
        promoCodeInput.addTextChangedListener(textWatcher);
        // A preselected code locks the input and puts the button in remove mode; otherwise the
        // input is editable and the button applies.
        if (!TextUtils.isEmpty(selectedCode)) {
            promoCodeInput.setText(selectedCode);
            applyButton.setText(StringIds.removePromo);
            promoCodeInput.setEnabled(false);
            promoCodeInput.setFocusable(false);
            promoCodeInput.setFocusableInTouchMode(false);
        } else {
            promoCodeInput.setText("");
            applyButton.setText(StringIds.applyPromo);
            promoCodeInput.setEnabled(true);
            promoCodeInput.setFocusable(true);
            promoCodeInput.setFocusableInTouchMode(true);
        }
        // The dialog is built before fetchCoupons, which shows it, and before any callback, which
        // dismisses it.
        progressDialog = new ProgressDialog(getContext(), StyleRes.progressDialogTheme);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), ResourceIdTable.progressDrawable));
        progressDialog.setCancelable(false);

        // if coupons were passed with arguments, go forward with showing them, else
        // make a call to fetch coupons.
        if (promoCodes != null && promoCodes.size() > 0) {
            promoCodeAdapter = new PromoCodeAdapter(getContext(), promoCodes, getString(StringIds.availableOffers));
            listView.setAdapter(promoCodeAdapter);
        } else {
            fetchCoupons();
        }

        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the fragment's view.
        Utils.dismissDialogs(new ArrayList(Collections.singletonList(progressDialog)));
    }

    /**
     * Shows a title header at position 0, followed by the promo codes offset by one.
     */
    public class PromoCodeAdapter extends BaseAdapter {

        private List<PromoCode> items;
        private final LayoutInflater inflater;
        private String title;

        public PromoCodeAdapter(Context context, List<PromoCode> items, String title) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.title = title;
        }

        /**
         * Three codes give a count of 4; a null list gives 0, so the header is hidden too.
         */
        @Override
        public int getCount() {
            // header view included
            return items != null ? items.size() + 1 : 0;
        }

        /**
         * Position 2 maps to items.get(1); the header position gives null.
         */
        @Override
        public Object getItem(int position) {
            // first element is the header view
            if (position <= 0) {
                return null;
            }
            return items != null ? items.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; the click listener here works from the position instead.
            return 0;
        }

        /**
         * Two view types make the ListView recycle header rows and code rows separately, so
         * getView only receives a recycled view of the matching layout.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // This must agree with getItem and onItemClick, which also treat position 0 as the
            // header.
            return position == 0 ? 0 : 1;
        }

        /**
         * A null item leaves the row's previous text in place.
         */
        private void bindView(ViewHolder holder, PromoCode item) {
            if (item != null) {
                holder.codeView.setText(item.code);
                holder.descriptionView.setText(item.description);
                // The expiry is formatted by Utils.formatDate and inserted into the expiryFormat
                // string.
                holder.expiryView.setText(getString(StringIds.expiryFormat, Utils.formatDate(item.expiry)));
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // This is null for the header position, which uses only the title.
            PromoCode item = (PromoCode) getItem(position);
            if (getItemViewType(position) == 0) {
                if (view == null) {
                    view = inflater.inflate(LayoutIds.promoCodeHeaderLayout, null, false);
                }
                TextView titleView = view.findViewById(ViewIds.title);
                titleView.setText(title);
            } else {
                ViewHolder holder;
                // A new row stores its text views in a holder tag; a recycled row reuses that tag,
                // which is a ViewHolder because view types keep headers apart.
                if (view == null) {
                    view = inflater.inflate(LayoutIds.promoCodeItemLayout, null, false);
                    holder = new ViewHolder();
                    holder.codeView = view.findViewById(ViewIds.codeView);
                    holder.descriptionView = view.findViewById(ViewIds.descriptionView);
                    holder.expiryView = view.findViewById(ViewIds.expiryView);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // only the first item after the header shows the divider view
                if (position == 1) {
                    view.findViewById(ViewIds.divider).setVisibility(View.VISIBLE);
                } else {
                    // A recycled row may have come from position 1, so the divider must be hidden
                    // explicitly.
                    view.findViewById(ViewIds.divider).setVisibility(View.GONE);
                }
                bindView(holder, item);
            }

            return view;
        }

        /**
         * Caches the three text views of a code row so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView codeView;
            public TextView descriptionView;
            public TextView expiryView;
        }
    }
}
