/*
 * Drives the mobile recharge and postpaid bill screen on top of CircleUtilityFragment.
 * rechargeType picks prepaid or postpaid behaviour, which sets the title, the operator list and
 * which inputs are shown. A payment starts in performPayment, which checks the operator against
 * the selected circle and that circle against the user's, then asks the activity-scoped
 * BillPaymentViewModel to fetch a bill. The bill-detail observer then either resets the fetch
 * action or requests charges. The charge observer hands the charge response to the fragment
 * registered under TAG_CLASS_NAME for confirmation. onCreate must run before getViewModel or
 * performPayment can use the view model.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel;
import com.lorvinor.olamoneyrest.models.KeyValue;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.MobileCircle;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse;
import com.lorvinor.olamoneyrest.utils.BBPSUtils;
import com.lorvinor.olamoneyrest.utils.NotificationType;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobileFragment extends CircleUtilityFragment {

    public static final String TAG = "MobileFragment";
    /**
     * Holds the last prepaid operator list from loadOperators; postpaid loads do not update it.
     */
    List<Operator> operators2;
    String mobileNumber;
    /**
     * Static copy of the activity-scoped view model, set in each onCreate; it is null until some
     * instance has been created, and the most recent onCreate wins.
     */
    private static BillPaymentViewModel viewModel;
    private BillPaymentViewModel fragmentViewModel;
    private Observer<OneTimeEvent<NetworkStatus<BillChargeResponse>>> billChargeObserver;
    private Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> billDetailObserver;
    /**
     * Recorded by performPayment so that handleBillCharge can later pass the same mode to
     * showBillConfirm.
     */
    NotificationType paymentMode;
    private FragmentActivity hostActivity;

    public MobileFragment() {
        // Both observers are built once here, so onViewCreated registers the same instances on
        // every new view.
        billChargeObserver = oneTimeEvent -> handleBillCharge(oneTimeEvent);
        billDetailObserver = new Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>>() {

            @Override
            public void onChanged(OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>> oneTimeEventNetworkStatus) {
                // Returns before getContentIfNotHandled is called, so this observer does not take
                // events that arrive while a payment is in progress.
                if (fragmentViewModel.isPaymentInProgress())
                    return;

                NetworkStatus<UtilityBillDetailResponse> networkStatus = oneTimeEventNetworkStatus.getContentIfNotHandled();
                // On success, an operator that supports bill fetch resets the fetch action. Any
                // other operator goes straight to charges when the plan has a positive amount: a
                // plan of 199 calls startFetchingCharges(199, promoCode, true), while a missing
                // plan or an amount of 0 does nothing, as does a null operator.
                if (networkStatus instanceof NetworkStatus.Success) {
                    if (selectedOperator != null) {
                        if (selectedOperator.supportsFetchBill()) {
                            fragmentViewModel.resetAction(ViewIds.billFetchAction);
                        } else {
                            if (selectedPlan != null && selectedPlan.getRechargeAmount() > 0) {
                                fragmentViewModel.startFetchingCharges(selectedPlan.getRechargeAmount(), promoCode, true);
                            }
                        }
                    }
                } else if (networkStatus instanceof NetworkStatus.Error) {
                    // Shows the server's message when the error carries one, and a fixed fallback
                    // text otherwise.
                    BBPSUtils.Companion.showErrorBottomSheet(getContext(), "Operation Failed",
                            networkStatus.getError() != null ?
                                    networkStatus.getError().message : "Unable to get Bill Id");
                }
            }
        };
    }

    static BillPaymentViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Returns the map value stored under operatorId, or null when the key is absent;
     * performPayment treats null as an operator the circle does not offer.
     */
    private String findOperatorName(final String operatorId, final Map<String, String> operators) {
        return operators.get(operatorId);
    }

    private void handleBillCharge(OneTimeEvent<NetworkStatus<BillChargeResponse>> oneTimeEventNetworkStatus) {

        NetworkStatus<BillChargeResponse> networkStatus = oneTimeEventNetworkStatus.getContentIfNotHandled();
        if (networkStatus instanceof NetworkStatus.Success) {
            BillChargeResponse chargeResponse = networkStatus.getBody();
            // The confirmation goes through whichever CircleUtilityFragment is registered under
            // TAG_CLASS_NAME in the activity; if none is found, the charge response is dropped
            // without any message.
            CircleUtilityFragment fragment = (CircleUtilityFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(TAG_CLASS_NAME);
            if (fragment != null)
                fragment.showBillConfirm(getContext(), chargeResponse, selectedPlan.getRechargeAmount(), selectedOperator, paymentMode);
        } else if (networkStatus instanceof NetworkStatus.Error) {
            // Falls back to a fixed text when either the error or its message is null.
            BBPSUtils.Companion.showErrorBottomSheet(getContext(), "Error Occurred",
                    networkStatus.getError() != null && networkStatus.getError().message != null ?
                            networkStatus.getError().message : "We are unable to fetch bill at this moment");
        }
    }

    /**
     * Factory method to create a new mobile recharge/bill payment fragment.
     *
     * @param number   mobile number to pay for
     * @return a new mobile recharge fragment
     */
    public static MobileFragment newInstance(String circleId, String number, String operatorId, String promoCode, RechargeTypeEnum rechargeType) {
        // Both checks only log, with a new exception attached; the fragment is still built and
        // returned with the given arguments.
        if (TextUtils.isEmpty(number)) {
            String msg = "Mobile number is null but mobile fragment was launched";
            OlaLog.d(TAG, msg, new IllegalArgumentException(msg));
        }
        if (rechargeType != RechargeTypeEnum.TYPE_MOBILE_RECHARGE && rechargeType != RechargeTypeEnum.TYPE_MOBILE_BILL) {
            String msg = "Mobile fragment launched with wrong type : " + rechargeType.name();
            OlaLog.d(TAG, "Mobile fragment launched with wrong type", new IllegalArgumentException(msg));
        }
        MobileFragment fragment = new MobileFragment();
        Bundle args = buildArgs(circleId, number, operatorId, promoCode, rechargeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performPayment(PlanWrapper plan, Operator operator, Boolean payLater, NotificationType type) {
        // The amount comes from the selectedPlan field and is 0 when no plan is selected. An
        // unknown operator is reported before a circle mismatch, and either one returns before any
        // request is made.
        paymentMode = type;
        int amount = (selectedPlan != null ? selectedPlan.getRechargeAmount() : 0);
        // The operator's code must be a key in the selected circle's activeOperators; the value
        // found there goes into the fetch request as the operator id.
        String operatorId = findOperatorName(operator.operator, selectedCircle.activeOperators);
        if (operatorId == null) {
            Toast.makeText(getContext(), "PLEASE SELECT APPROPRIATE OPERATOR", Toast.LENGTH_LONG).show();
            return;
        }
        // The user's circle and the selected circle are compared by name, and a different name
        // stops the payment.
        if (!userCircle.circleName.equals(selectedCircle.circleName)) {
            Toast.makeText(getContext(), "PLEASE SELECT APPROPRIATE CIRCLE", Toast.LENGTH_LONG).show();
            return;
        }

        // The subscription entry pairs the first input field's name with the phone number and
        // exists only while the request is built and started. Clearing it afterwards keeps entries
        // from piling up across repeated calls.
        fragmentViewModel.getSubscriptionDetails().add(new KeyValue(operator.inputFields.get(0).name, phoneNumber));
        fragmentViewModel.startFetchingBill(
                fragmentViewModel.createFetchBillRequest(String.valueOf(amount), phoneNumber, operatorId, true, type));
        fragmentViewModel.getSubscriptionDetails().clear();
    }

    /**
     * Replaces the fragment container with the OTP step and adds the change to the back stack, so
     * Back returns to this screen; this fragment becomes the OTP fragment's session handler.
     */
    public void showRechargeOtp(double amount) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        RechargeOtpFragment otpFragment = RechargeOtpFragment.newInstance(amount, phoneNumber, selectedPlan, selectedOperator);
        otpFragment.setSessionHandler(this);
        otpFragment.setListener(NotificationType.PREPAID_RECHARGE);
        ft.replace(ViewIds.fragmentContainer, otpFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected String getTitleText() {
        return getString(isPrepaid() ? StringIds.mobileRechargeTitle : StringIds.mobileBillTitle);
    }

    @Override
    protected String getProductName() {
        return "mobile";
    }

    @Override
    protected List<Operator> loadOperators() {
        if (isPrepaid()) {
            operators2 = OperatorUtils.getMobilePrepaidOperators(getContext());
            return operators2;
        } else
            return OperatorUtils.getMobilePostpaidOperators(getContext());
    }

    @Override
    protected void loadCircles() {
        // No circles are loaded here: the operator hint is set, prepaid shows the circle input and
        // postpaid hides the plan assistant.
        operatorInputLayout.setHint(getString(StringIds.operatorHint));
        if (isPrepaid()) {
            circleInputLayout.setVisibility(View.VISIBLE);
        } else {
            planAssistant.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isPrepaid() {
        return rechargeType == RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE on the host window blocks screenshots and display on non-secure screens
        // while the activity is shown.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mobileNumber = getArguments().getString("number", "");
        // Scoped to the activity, so other fragments of the same activity share this instance and
        // its live data.
        fragmentViewModel = new ViewModelProvider(requireActivity()).get(BillPaymentViewModel.class);
        viewModel = fragmentViewModel;
        if (getParentActivity() != null)
            hostActivity = getParentActivity();
        // When the arguments carry proceed_recharge, payment starts at once from onCreate with the
        // parcelled plan and operator, using PREPAID_RECHARGE as the mode.
        if (getArguments() != null && getArguments().getBoolean("proceed_recharge", false)) {
            PlanWrapper plan = getArguments().getParcelable("selected_plan");
            Operator operator = getArguments().getParcelable("operator");

            performPayment(plan, operator, false, NotificationType.PREPAID_RECHARGE);

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle owner, so the observers are removed when the view is
        // destroyed and added again when it is recreated.
        fragmentViewModel.getBillDetailLiveData().observe(getViewLifecycleOwner(), billDetailObserver);
        fragmentViewModel.getChargesLiveData().observe(getViewLifecycleOwner(), billChargeObserver);
    }

    @Override
    protected void clearPlans() {
        // Nothing is fetched until an operator is chosen; with no olaClient, the existing plans
        // are left as they are.
        if (selectedOperator == null) {
            return;
        }
        if (olaClient != null) {
            // Pending requests matching the plan tag are cancelled before the map is emptied and a
            // new fetch starts.
            olaClient.cancelRequests(new VolleyTag(null, null, "plan_request_tag"));
            if (planMap == null) {
                planMap = new LinkedHashMap<>();
            } else {
                planMap.clear();
            }
            // A missing circle sends -1 as the circle id. A non-numeric circleId such as "abc"
            // makes parseInt throw, and the exception is swallowed, so no request is sent and the
            // plan map stays empty.
            try {
                olaClient.fetchPlans(phoneNumber, selectedOperator.operator,
                        selectedCircle == null ? -1 : Integer.parseInt(selectedCircle.circleId),
                        this, new VolleyTag(CircleUtilityActivity.TAG, TAG, "plan_request_tag"));
            } catch (NumberFormatException ignored) {

            }
        }
    }

    @NonNull
    @Override
    public FragmentActivity getParentActivity() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // never returns null.
        return requireActivity();
    }
}
