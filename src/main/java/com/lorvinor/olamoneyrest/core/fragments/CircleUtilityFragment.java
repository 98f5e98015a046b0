/*
 * Drives a phone recharge or bill payment screen whose concrete flavour (prepaid or postpaid,
 * product name, how payment and plan loading happen) comes from abstract hooks in subclasses. On
 * view creation it loads cached operators and circles, refreshing them from the server when
 * missing or out of date, then resolves the operator and circle for the number and fills the plan
 * assistant. Server replies for every request arrive in onSuccess or onFailure and are told apart
 * by the numeric `which` field, so each branch there advances one step of the flow. Paying goes
 * from the pay button through validation to performPayment, and then either through a confirm
 * dialog whose confirm button is routed by wallet preference to an OTP fragment or the shared
 * BillPaymentViewModel, or through an InAppPaymentDialog that shows progress, results and polled
 * status. The selected plan and its position are mirrored into the fragment arguments so that
 * onResume can restore them after the fragment returns.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.adapters.MobileCircleAdapter;
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.PlansLoadedEvent;
import com.lorvinor.olamoneyrest.core.events.ShowContactFragmentEvent;
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel;
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.CircleSheet;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.PlanAssistantView;
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents;
import com.lorvinor.olamoneyrest.models.OperatorCircleDetails;
import com.lorvinor.olamoneyrest.models.OperatorsCacheModel;
import com.lorvinor.olamoneyrest.models.Plan;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MobileCircle;
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse;
import com.lorvinor.olamoneyrest.utils.BBPSUtils;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.MarkerInterface;
import com.lorvinor.olamoneyrest.utils.NotificationType;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of fragment used on recharge and utility payments on OlaMoney
 */
public abstract class CircleUtilityFragment extends Fragment implements View.OnClickListener, PlanAssistantView.CustomPlanListener, OlaMoneyCallback, MarkerInterface, UtilityPaymentController.ParentActivityProvider {
    /**
     * Carried as the middle field of every VolleyTag this fragment sends, so onDestroyView can
     * cancel all of its outstanding requests with a single tag.
     */
    public static final String TAG_CLASS_NAME = CircleUtilityActivity.class.getName();
    /**
     * Set from the "number" argument. Spaces are stripped and the result is reformatted by
     * Utils.formatNumber, and it is displayed both in the number field and in the payment dialog.
     */
    private String formattedNumber;
    String displayName;
    /**
     * The number with spaces removed. It is the value sent when the operator is looked up and the
     * value passed to the OTP fragment.
     */
    String phoneNumber;
    /**
     * onCreate reads it from the "typeOfPlan" argument and then overwrites it with
     * rechargeType.toString(), so the recharge type is what reaches fetchOperatorsFor.
     */
    String planType;

    String currencySymbol;
    /**
     * Assigned at the end of the first onCreateView from getProductName() and prepended to
     * analytics event names, so those events carry the product they came from.
     */
    private String eventPrefix;
    private CircularProgressView progressView;
    private EditText operatorInput;
    private View operatorSection;
    TextInputLayout operatorInputLayout;
    private View loadingView;
    TextInputLayout circleInputLayout;
    private EditText circleInput;
    PlanAssistantView planAssistant;
    private ScrollView scrollView;
    private BorderButtonLayout actionButton;
    private TextView messageView;
    private TextView promoCountView;
    private TextView promoLinkView;
    private View rootView;
    /**
     * A single dialog is reused for both the operator and the circle lists; showBottomSheet swaps
     * its content view each time it opens.
     */
    public BottomSheetDialog bottomSheetDialog;
    /**
     * Created only by fetchPrepaidPlans when the session is the cabs app; in other sessions
     * alertDialog plays the same loading role. The replies with which 222 dismiss whichever of the
     * two was created.
     */
    protected ProgressDialog progressDialog;
    private androidx.appcompat.app.AlertDialog alertDialog;
    private InAppPaymentDialog paymentDialog;
    private String description;
    /**
     * transactionDone turns true when a recharge result reports success or polling reports
     * "Completed", and it is handed to Utils.handlePaymentExit on leaving. amountTracked makes the
     * amount-entered analytics event fire at most once per fragment instance.
     */
    private boolean transactionDone, amountTracked;
    /**
     * Amount of the bill awaiting confirmation, set by showBillConfirm and read by the confirm
     * button branch of onClick and by onPaymentSuccess.
     */
    public int selectedAmount;
    private NotificationType pendingType;

    protected String errorMessage;
    protected RechargeTypeEnum rechargeType;
    protected Toolbar toolbar;
    protected OlaClient olaClient;
    protected OMSessionInfo sessionInfo;

    /**
     * Static, so the value outlives a single fragment instance and is shared by every instance and
     * subclass. applySelection writes it, and the pay, payment and OTP paths read it.
     */
    public static Operator selectedOperator;
    /**
     * -1 means no amount has been recorded yet. The promo link stores the assistant amount here,
     * and onAmountChanged resets the promo state only when the new amount differs from it.
     */
    private int lastAmount = -1;
    public Operator pendingOperator;
    /**
     * selectedPosition -1 means no listed plan is chosen. initialAmount comes from the "amount"
     * argument with decimals truncated; for example "199.75" gives 199, and it stays 0 when the
     * argument is empty or unparsable.
     */
    private int selectedPosition = -1, initialAmount;
    /**
     * Set to 2 once a recharge result has been handled; showPendingResult acts only in that state.
     */
    int resultState;
    /**
     * Plans grouped by category key, in the order the server sent them. Only categories with at
     * least one plan whose amount parses are kept.
     */
    LinkedHashMap<String, List<PlanWrapper>> planMap;
    public PlanWrapper selectedPlan;
    private List<Operator> operators;
    private List<MobileCircle> circles;
    /**
     * The first non-null circle passed to applySelection; the shown code never replaces it after
     * that.
     */
    public MobileCircle userCircle;
    MobileCircle selectedCircle;
    private OperatorAdapter operatorAdapter;
    private BBPSFlowWidget operatorSheet;
    private MobileCircleAdapter circleAdapter;
    private CircleSheet circleSheet;
    private RatingDetailResponse ratingDetail;
    /**
     * true when payment follows a money load from the low-balance dialog. In that case
     * onPayClicked skips building the payment dialog, and submitRecharge forwards the flag to
     * performPayment.
     */
    private boolean loadAndPay = false;
    String promoCode;
    private ArrayList<PromoCode> promoCodes;
    private String operatorArg;
    BillPaymentViewModel paymentViewModel;
    private FragmentManager fragmentManager;
    int counter = 0;

    /**
     * Static and fetched from the activity's ViewModelProvider, so within one activity it is the
     * same instance as paymentViewModel.
     */
    private static BillPaymentViewModel sharedViewModel;

    /**
     * Label computed in onAmountChanged and reapplied by setPayButtonState whenever the button is
     * enabled or disabled.
     */
    private String buttonText;

    /**
     * Package-private, so concrete screens must be declared in this package.
     */
    CircleUtilityFragment() {}

    protected abstract String getTitleText();
    protected abstract String getProductName();
    protected abstract boolean isPrepaid();

    /**
     * Handles only replies whose which is 159 and parses them exactly as the last branch of
     * onSuccess does, keeping planMap and the plan assistant in step.
     */
    OlaMoneyCallback planCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse olaResponse) {

            // A failed plan request empties the map and shows the assistant with its button
            // disabled, rather than leaving plans from a previous operator or circle.
            if (isAdded() && olaResponse.which == 159) {
                planMap.clear();
                showPlanList(false);
            }
        }

        @Override
        public void onSuccess(OlaResponse olaResponse) {

            if (isAdded() && olaResponse.which == 159) {
                // Any other payload type leaves planMap and the assistant untouched.
                if (olaResponse.data instanceof LinkedHashMap) {
                    LinkedHashMap<String, List<Plan>> data = (LinkedHashMap<String, List<Plan>>) olaResponse.data;
                    // Keys are copied first so the map is not iterated while lists inside it are
                    // being modified.
                    String[] circleKeys = data.keySet().toArray(new String[0]);
                    planMap.clear();
                    for (String key : circleKeys) {
                        if (data.get(key) instanceof List) {
                            List<Plan> plans = data.get(key);
                            if (plans != null) {
                                List<PlanWrapper> pwList = new ArrayList<>(plans.size());
                                // Decrementing i after a removal keeps the next plan from being
                                // skipped. For example, with amounts "10", "x", "20", index 1
                                // fails and is removed, i goes back to 0, the loop increments to
                                // 1, and "20" is then read. The removal changes the list inside
                                // the response itself.
                                for (int i = 0; i < plans.size(); i++) {
                                    Plan currentPlan = plans.get(i);
                                    try {
                                        int rechargeAmount = Integer.parseInt(currentPlan.rechargeAmount);
                                        PlanWrapper pwCurrent = new PlanWrapper(currentPlan, rechargeAmount);
                                        pwCurrent.setPlanType(key);
                                        pwList.add(pwCurrent);
                                    } catch (NumberFormatException nfe) {
                                        // Remove the plan if rechargeAmount isn't properly formatted
                                        plans.remove(i--);
                                    }
                                }
                                // A category whose amounts all fail to parse is left out, so when
                                // every category fails, showPlanList gets false and the button
                                // stays disabled.
                                if (!pwList.isEmpty()) {
                                    planMap.put(key, pwList);
                                }
                            }
                        }
                    }
                    showPlanList(!planMap.isEmpty());
                }
            }
        }
    };

    /**
     * When no listed plan is chosen, falls back to the amount typed into the plan assistant. It
     * stops with a timed message when that also yields no plan, and otherwise moves on to
     * payLowBalance after the operator and circle fields validate.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isPrepaid()){
                sessionInfo.tagEvent(eventPrefix + "confirm and pay event prepaid");
            }else{
                sessionInfo.tagEvent(eventPrefix + "confirm and pay postpaid event");
            }

            if (selectedPlan == null) {
                selectedPlan = planAssistant.getCustomPlan();
                if (selectedPlan == null) {
                    Utils.showTimedMessage(messageView, getString(StringIds.select_plan_error), 4000L);
                    return;
                }
            }
            int amount = selectedPlan.getRechargeAmount();
            if (validateInputs()) {
                payLowBalance(amount);
            }
        }
    };

    /**
     * The sheet is dismissed on every pick. Picking nothing or the operator already chosen returns
     * without touching the amount or plans; a new operator clears the amount and is applied
     * together with the current circle.
     */
    private BBPSFlowWidget.OperatorSelectListener operatorSelectListener = new BBPSFlowWidget.OperatorSelectListener() {
        @Override
        public void onOperatorSelected(Operator op) {
            if (isAdded()) {
                if(isPrepaid()){
                    sessionInfo.tagEvent(eventPrefix + " recharge operator select click event");
                }else{
                    sessionInfo.tagEvent(eventPrefix + " bill pay operator select click event");
                }
                bottomSheetDialog.dismiss();
                if (op == null || op.equals(selectedOperator)) return;
                planAssistant.clearAmount();
                applySelection(op, selectedCircle);
            }
        }
    };

    /**
     * Same pattern as the operator listener, but a new circle also disables the pay button until
     * onAmountChanged enables it again for a valid amount.
     */
    private CircleSheet.CircleSelectListener circleSelectListener = new CircleSheet.CircleSelectListener() {
        @Override
        public void onCircleSelected(MobileCircle circle) {
            if (isAdded()) {
                sessionInfo.tagEvent(eventPrefix + " recharge circle select click event");
                bottomSheetDialog.dismiss();
                if (circle == null || circle.equals(selectedCircle)) return;
                actionButton.setEnabled(false);
                planAssistant.clearAmount();
                applySelection(selectedOperator, circle);
            }
        }
    };

    /**
     * Bridges the low-balance dialog back into this flow. onSufficientBalance pays directly with a
     * fresh payment dialog, while onDismissAllowingStateLoss pays after loading money (loadAndPay
     * true, so no payment dialog is built).
     */
    private LowBalanceAlertDialogFragment.PaymentActions lowBalanceListener = new LowBalanceAlertDialogFragment.PaymentActions() {
        @Override
        public boolean canProceed() {
            return false;
        }

        @Override
        public void onDismissRequested() {

        }

        @Override
        public void onCancelRequested() {
            // Re-runs the normal pay click only when the usable balance now covers the plan
            // amount. selectedPlan must be non-null here, because its amount is read before any
            // check.
            if (sessionInfo.getServiceUsableBalance() >= selectedPlan.getRechargeAmount()) {
                payClickListener.onClick(actionButton);
            }
        }

        @Override
        public void onSufficientBalance() {
            if (isAdded()) {
                loadAndPay = false;
                onPayClicked();
            }
        }

        @Override
        public void onDismissAllowingStateLoss() {
            if(isPrepaid()){
                sessionInfo.tagEvent(eventPrefix + "_load_and_pay_prepaid");
            }else{
                sessionInfo.tagEvent(eventPrefix + "_load_and_pay_postpaid");
            }
            if (isAdded()) {
                loadAndPay = true;
                onPayClicked();
            }
        }
    };

    /**
     * Buttons of the in-app payment dialog. Primary and tertiary clicks need a selected plan and
     * otherwise close the dialog with an error; the tertiary click also submits the recharge, and
     * the secondary click records the outcome and finishes the host activity.
     */
    private InAppPaymentDialog.ActionListener paymentListener = new InAppPaymentDialog.ActionListener() {
        @Override
        public void onBottomClick() {
            paymentDialog.dismiss();
        }

        @Override
        public void onPrimaryClick() {
            if (selectedPlan != null) {
                paymentDialog.showProgress();
            } else {
                paymentDialog.dismiss();
                Utils.showTimedMessage(messageView, getString(StringIds.plan_error), 4000L);
            }
        }

        @Override
        public void onSecondaryClick() {
            // Stores whether the transaction completed before exit handling runs, and passes along
            // the rating details fetched under which 752, which may be null.
            sessionInfo.setOMTransactionDone(transactionDone);
            Utils.handlePaymentExit(getContext(), transactionDone, ratingDetail);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onTertiaryClick() {
            if (selectedPlan != null) {
                paymentDialog.showInfoState();
                submitRecharge();
            } else {
                paymentDialog.dismiss();
                Utils.showTimedMessage(messageView, getString(StringIds.plan_error), 4000L);
            }
        }
    };

    /**
     * Hooks the payment dialog uses to poll the transaction status while it is open. Each poll
     * reply comes back to this fragment as which 208.
     */
    private PollingEvents pollingListener = new PollingEvents() {
        @Override
        public void onPoll(String txnId) {

            if (txnId != null && olaClient != null) {
                // Polls are sent under polling_request_tag so stop can cancel them by
                // that tag.
                olaClient.fetchByString(txnId, CircleUtilityFragment.this, new VolleyTag(CircleUtilityActivity.TAG, TAG_CLASS_NAME, "polling_request_tag"));
            }
        }

        @Override
        public void stop() {
            // The tag sets only the request-tag field, so it selects the polls sent under
            // "polling_request_tag" regardless of the other fields.
            VolleyTag tag = new VolleyTag(null, null, "polling_request_tag");
            if (olaClient != null) {
                olaClient.cancelRequests(tag);
            }
        }

        @Override
        public boolean isActive() {
            // Polling continues only while the fragment has an activity and the payment dialog is
            // still visible.
            return getActivity() != null && paymentDialog.isShowing();
        }
    };

    /**
     * Api call failure handling
     * @param olaResponse
     */
    @Override
    public void onFailure(final OlaResponse olaResponse) {
        // Each branch handles one request kind, identified by which. The 100 branch shows the
        // pending result with the last server error message, which may be null.
        if (olaResponse.which == 100 && isAdded()) {
            showPendingResult(errorMessage);
        } else if (olaResponse.which == 752 && isAdded()) {
            // Without rating details, exit handling in onSecondaryClick receives null.
            this.ratingDetail = null;
        } else if ((olaResponse.which == 160 || olaResponse.which == 161) && isAdded()) {
            // The server message replaces errorMessage only when both the message and the error
            // code are non-empty. For postpaid, messages starting with either prefix also get the
            // postpaid hint string appended.
            if (olaResponse.data instanceof ErrorResponse && !TextUtils.isEmpty(((ErrorResponse) olaResponse.data).message) && !TextUtils.isEmpty(((ErrorResponse) olaResponse.data).errorCode)) {
                errorMessage = ((ErrorResponse) olaResponse.data).message;
                if ((errorMessage.startsWith("Sorry, We") || errorMessage.startsWith("Either no")) && !isPrepaid()) {
                    errorMessage += getString(StringIds.postpaid_error_hint);
                }
            }
            // With a plan, the failure goes through the normal result path with an empty bill id
            // (an empty string, so toUpperCase there does not fail). Without a plan, it only shows
            // a message and closes the payment dialog.
            if (selectedPlan != null) {
                selectedPlan.setResponseStatus("FAILED", isPrepaid(), eventPrefix);
                handlePaymentResult("");
            } else {
                // Uses the server message when one was captured, otherwise a generic failure text
                // for recharge or bill payment.
                String errorMsg = !TextUtils.isEmpty(errorMessage) ? errorMessage : getString(isPrepaid() ? StringIds.recharge_failed : StringIds.bill_payment_failed);
                Utils.showTimedMessage(messageView, errorMsg, 4000L);
                if (paymentDialog != null && paymentDialog.isShowing()) {
                    paymentDialog.dismiss();
                }
            }
        } else if (olaResponse.which == 208 && isAdded()) {
            if (paymentDialog != null) {
                paymentDialog.setStatus("failed");
            }
        } else if (olaResponse.which == 222 && isAdded()) {
            // Dismisses the same kind of loading dialog that fetchPrepaidPlans created, chosen by
            // the same cabs-app check.
            if (sessionInfo.isThisCabsApp()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
            // The error dialog is shown only when the response has a message; its OK button leads
            // to onErrorDialogOk.
            if (olaResponse.message != null) {
                LollipopAlertDialog.showMessageDialog(getContext(), getString(StringIds.error_title), getString(StringIds.operators_fetch_error), getString(StringIds.ok), (dialog, which) -> onErrorDialogOk(dialog, which));
            }
        } else if (olaResponse.which == 209) {
            if (isAdded()) {
                // With no promo codes, onAmountChanged shows the no-promo text.
                promoCodes = null;
            }
        } else if (olaResponse.which == 214) {
            if (isAdded()) {
                // When the operator lookup fails, a valid operator passed in the arguments is
                // still applied; otherwise applySelection(null, null) only reveals the operator
                // section and hides the loading view.
                if (!hasValidOperator()) {
                    applySelection(null, null);
                } else {
                    applySelection(OperatorUtils.findOperatorById(getContext(), operatorArg, rechargeType), null);
                }
            }
        } else {
            if (isAdded() && olaResponse.which == 159) {
                planMap.clear();
                showPlanList(false);
            }
        }

    }

    /**
     * Api call success handling
     * @param olaResponse
     */
    @Override
    public void onSuccess(final OlaResponse olaResponse) {

        // Mirrors onFailure's dispatch on which. Here the 100 branch does not check isAdded before
        // updating the dialog.
        if (olaResponse.which == 100) {
            showPendingResult(errorMessage);
        } else if (olaResponse.which == 752) {
            if (isAdded() && olaResponse.data instanceof RatingDetailResponse) {
                this.ratingDetail = ((RatingDetailResponse) olaResponse.data);
            }
        } else if ((olaResponse.which == 160 || olaResponse.which == 161) && olaResponse.data instanceof MobileRechargeResponse && isAdded()) {
            MobileRechargeResponse response = (MobileRechargeResponse) olaResponse.data;
            if (selectedPlan != null) {
                selectedPlan.setResponseStatus(response.status, isPrepaid(), eventPrefix);
            }
            handlePaymentResult(response.uniqueBillId);

        } else if (olaResponse.which == 208 && isAdded()) {
            // Polling reply. The status string is shown in the dialog as is. "Completed" (any
            // case) marks the transaction done; "Failed" is only tagged.
            if (olaResponse.data instanceof RechargeStatusResponse) {
                RechargeStatusResponse response = (RechargeStatusResponse) olaResponse.data;
                if (!TextUtils.isEmpty(response.status)) {
                    if (paymentDialog != null) {
                        paymentDialog.setStatus(response.status);
                    }
                    if (response.status.equalsIgnoreCase("Completed")) {
                        transactionDone = true;
                        sessionInfo.tagEvent("_polling_success");
                    } else if (response.status.equalsIgnoreCase("Failed")) {
                        sessionInfo.tagEvent("_polling_failure");
                    }
                }
            }
        } else if (olaResponse.which == 222 && isAdded()) {
            // Reply to fetchPrepaidPlans. After the loading dialog closes, the operator and circle
            // lists are read again and the flow continues exactly as in the cached path of
            // loadOperatorData.
            if (sessionInfo.isThisCabsApp()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }



            operators = loadOperators();

            circles = OperatorUtils.getMobileCircles(getContext());
            fetchOperators();
        } else if (olaResponse.which == 209) {
            isAdded();
        } else if (olaResponse.which == 214) {
            // A valid operator from the arguments takes precedence over the one the server found;
            // the circle always comes from the server. Both are remembered so startPayment can
            // report whether the user changed them.
            if (isAdded() && olaResponse.data instanceof OperatorCircleDetails) {
                OperatorCircleDetails details = (OperatorCircleDetails) olaResponse.data;
                Operator operator = OperatorUtils.findOperatorById(getContext(), hasValidOperator() ? operatorArg : details.getOperatorId(), rechargeType);
                MobileCircle circle = OperatorUtils.findMobileCircle(getContext(), details.circleId);
                fetchedOperator = operator;
                fetchedCircle = circle;
                applySelection(operator, circle);
            }
        } else {
            // Plan reply, parsed the same way as in planCallback.
            if (isAdded() && olaResponse.which == 159) {
                if (olaResponse.data instanceof LinkedHashMap) {
                    LinkedHashMap<String, List<Plan>> data = (LinkedHashMap<String, List<Plan>>) olaResponse.data;
                    String[] circleKeys = data.keySet().toArray(new String[0]);
                    planMap.clear();
                    for (String key : circleKeys) {
                        if (data.get(key) instanceof List) {
                            List<Plan> plans = data.get(key);
                            if (plans != null) {
                                List<PlanWrapper> pwList = new ArrayList<>(plans.size());
                                for (int i = 0; i < plans.size(); i++) {
                                    Plan currentPlan = plans.get(i);
                                    try {
                                        int rechargeAmount = Integer.parseInt(currentPlan.rechargeAmount);
                                        PlanWrapper pwCurrent = new PlanWrapper(currentPlan, rechargeAmount);
                                        pwCurrent.setPlanType(key);
                                        pwList.add(pwCurrent);
                                    } catch (NumberFormatException nfe) {
                                        // Remove the plan if rechargeAmount isn't properly formatted
                                        plans.remove(i--);
                                    }
                                }
                                if (!pwList.isEmpty()) {
                                    planMap.put(key, pwList);
                                }
                            }
                        }
                    }
                    showPlanList(!planMap.isEmpty());
                }
            }
        }
    }

    /**
     * Submits the recharge for the selected plan
     */
    private void submitRecharge() {

        // Clears any earlier server message so a new failure without a message falls back to the
        // generic text. Both prepaid and postpaid submit with the PREPAID_RECHARGE notification
        // type and the current loadAndPay flag.
        errorMessage = null;
        if (!sessionInfo.isThisCabsApp()) {
            olaClient.submitFeedbackTrigger(FeedbackTriggerEnum.SP_TXN, this);
        }
        performPayment(selectedPlan, selectedOperator, loadAndPay, NotificationType.PREPAID_RECHARGE);
    }

    /**
     * Scrolls the screen to the bottom after a short delay
     */
    private void scheduleScroll() {
        // Runs scrollToBottom 300 ms later through the scroll view's handler; nothing happens
        // before the view has been inflated.
        if (scrollView != null) {
            scrollView.postDelayed(this::scrollToBottom, 300L);
        }
    }

    /**
     * Initializes the bill payments dialog for prepaid postpaid
     */
    private void startPayment() {

        // The operator-changed and circle-changed flags compare references with the values from
        // the which 214 reply, not equals(). selectedPlan must be non-null here, because its
        // category and amount are read directly.
        Map<String, String> payInfo = new HashMap<>();
        payInfo.put("operator changed", String.valueOf(fetchedOperator != selectedOperator));
        payInfo.put("circle changed", String.valueOf(fetchedCircle != selectedCircle));
        payInfo.put("plan category", selectedPlan.getPlanType());
        payInfo.put("amount recharged", String.valueOf(selectedPlan.getRechargeAmount()));
        payInfo.put("prepaid", String.valueOf(isPrepaid()));
        OMSessionInfo.getInstance().tagEvent("_pay_clicked", payInfo);
        // Stores the plan and its position in the arguments so onResume restores the same
        // selection if the fragment is resumed during payment.
        Bundle arguments = requireArguments();
        arguments.putParcelable("selected_plan", selectedPlan);
        arguments.putInt("selected_position", selectedPosition);
        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();
        // With a contact name, the name is the heading and the formatted number the second line;
        // without one, the number is the heading and the second line is empty.
        builder.setMessage(displayName != null ? displayName : formattedNumber, displayName != null ? formattedNumber : "")
                .setIconRes(getDialogTheme())
                .setImageUrl(selectedOperator == null ? null : selectedOperator.getPopImageUrl(getContext()))
                .setAmount(String.valueOf(selectedPlan.getRechargeAmount()))
                .setState(InAppPaymentDialog.PaymentState.PROGRESS_STATE);
        // Postpaid replaces the heading, subheading and action strings; -1 is passed for the first
        // two resource slots.
        if (!isPrepaid()) {
            builder.setResourceIds(-1, -1, StringIds.bill_pay_heading, StringIds.bill_pay_subheading, StringIds.bill_pay_action);
        }
        if (!TextUtils.isEmpty(description)) {
            builder.setDetail(description);
        }
        paymentDialog = builder.create(getContext());
        paymentDialog.setActionListener(paymentListener);
        paymentDialog.setPollingListener(pollingListener);
    }

    /**
     * Modifies the display after result is known
     *
     * @param billId
     */
    private void handlePaymentResult(String billId) {
        // Marks the result as handled so a later which 100 reply can show the pending state.
        // Status 1 shows success (result code 100) and sets transactionDone even when the dialog
        // is not visible. Status 2 sends a further request with this fragment as callback. Any
        // other status shows result code 101.
        resultState = 2;
        if (selectedPlan != null && selectedPlan.getResponseStatus() == 1) {
            if (paymentDialog != null && paymentDialog.isShowing()) {
                InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
                wrapper.resultCode = 100;
                wrapper.isSuccess = true;
                wrapper.transactionId = billId.toUpperCase();
                paymentDialog.showResult(wrapper);
                Map<String, String> args = new HashMap<>();
                args.put("billId", billId);
                OMSessionInfo.getInstance().tagEvent(eventPrefix + " Recharge Payment success", args);
            }
            transactionDone = true;
        } else if (selectedPlan != null && selectedPlan.getResponseStatus() == 2) {
            // The reply to this request is delivered to onSuccess or onFailure like every other
            // call and is cancelled with the rest on onDestroyView through the TAG_CLASS_NAME
            // field.
            OlaClientHelper.fetchWithTagIfIndia(olaClient, getContext(), this, new VolleyTag(CircleUtilityActivity.TAG, TAG_CLASS_NAME, null));
        } else {
            if (paymentDialog != null && paymentDialog.isShowing()) {
                InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
                wrapper.resultCode = 101;
                wrapper.isSuccess = true;
                wrapper.transactionId = billId.toUpperCase();
                paymentDialog.showResult(wrapper);
            }
        }
    }

    /**
     * Modifies the display after polling request has fetched results on payment status
     *
     * @param bottomText
     */
    private void showPendingResult(String bottomText) {
        // Only acts after handlePaymentResult has run and while the dialog is visible. The usable
        // balance travels in the errorText slot and the given text becomes the dialog message.
        if (paymentDialog != null && paymentDialog.isShowing() && resultState == 2) {
            InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
            wrapper.resultCode = 103;
            wrapper.showExtraLayout = true;
            wrapper.showSecondaryAction = true;
            wrapper.errorText = String.valueOf(sessionInfo.getServiceUsableBalance());
            wrapper.dialogMessage = bottomText;
            paymentDialog.showResult(wrapper);
        }
    }

    /**
     * Open OTP Fragment
     *
     * @param amount
     */
    private void openOtpFragment(int amount) {
        // Replaces the content of fragment_container in the host activity. The values passed come
        // from showBillConfirm, so that call must happen first; this fragment receives the session
        // callbacks and the stored notification type.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        RechargeOtpFragment rechargeOtpFragment = RechargeOtpFragment.newInstance(amount, phoneNumber, selectedPlan, pendingOperator);
        rechargeOtpFragment.setSessionHandler(this);
        rechargeOtpFragment.setListener(pendingType);
        transaction.replace(ViewIds.fragment_container, rechargeOtpFragment);
        transaction.commit();
    }

    /**
     * The money for the confirmed bill was loaded: the payment goes on to the OTP step.
     */
    public void onPaymentSuccess() {
        // Uses the amount remembered by showBillConfirm, not the amount currently in the plan
        // assistant.
        openOtpFragment(selectedAmount);
    }

    /**
     * Method to show screen for low balance
     *
     * @param amount
     */
    private void payLowBalance(int amount) {
        // An operator whose code is empty counts as no operator. The amount argument is not used;
        // the payment always goes through performPayment with alwaysAdd TRUE and the LOW_BALANCE
        // type.
        if (TextUtils.isEmpty(selectedOperator != null ? selectedOperator.operator : null)) {
            Utils.showTimedMessage(messageView, getString(StringIds.select_operator_error), 4000L);
            return;
        }
        Utils.hideKeyboard(getActivity());
        performPayment(selectedPlan, selectedOperator, Boolean.TRUE, NotificationType.LOW_BALANCE);
    }

    /**
     * Starts the payment flow for the selected plan
     */
    private void onPayClicked() {

        // With loadAndPay set, the payment dialog is not built, so only the recharge request is
        // sent.
        if (selectedPlan != null) {
            if (!loadAndPay) {
                startPayment();
            }
            submitRecharge();
        } else {
            Utils.showTimedMessage(messageView, getString(StringIds.plan_error), 4000L);
        }
    }

    /**
     * Helper method to construct arguments for the fragment
     *
     * @param name
     * @param number
     * @param operator
     * @param amount
     * @param type
     * @return
     */
    static Bundle buildArgs(String name, String number, String operator, String amount, RechargeTypeEnum type) {
        // Keys must match the ones onCreate reads. The operator and amount are stored as
        // Serializable Strings, which getString in onCreate can still read. "typeOfPlan" is not
        // set here, and onCreate overwrites planType anyway.
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("number", number);
        bundle.putSerializable("type", type);
        bundle.putSerializable("operator", operator);
        bundle.putSerializable("amount", amount);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whenever arguments exist, "type" must be present: its toString() is called right after
        // it is read.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            displayName = arguments.getString("name");
            formattedNumber = arguments.getString("number");
            planType = arguments.getString("typeOfPlan");
            // Normalises the number. A value entered with spaces is stripped for requests and
            // reformatted for display.
            if (formattedNumber != null) {
                phoneNumber = formattedNumber.replace(" ", "");
                formattedNumber = Utils.formatNumber(phoneNumber);
            }
            currencySymbol = getContext().getString(StringIds.currency_symbol);
            rechargeType = (RechargeTypeEnum) arguments.getSerializable("type");
            planType = rechargeType.toString();
            operatorArg = arguments.getString("operator");
            String amountSplit = arguments.getString("amount");
            if (!TextUtils.isEmpty(amountSplit)) {
                try {
                    // Goes through double so decimal amounts are accepted; the cast truncates
                    // toward zero.
                    initialAmount = (int) Double.parseDouble(amountSplit);
                } catch (NumberFormatException nfe) {
                    //Ignore
                }
            }
        }
        sessionInfo = OMSessionInfo.getInstance();
        olaClient = OlaClient.getInstance(getContext());
        // Scoped to the activity, so other fragments of the same activity see the same payment
        // state.
        paymentViewModel = new ViewModelProvider(requireActivity()).get(BillPaymentViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once. When the fragment comes back from the back
        // stack, the same views are returned and no data is fetched again.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragment_circle_utility, container, false);
            toolbar = rootView.findViewById(ViewIds.toolbar);
            scrollView = rootView.findViewById(ViewIds.scroll_view);
            operatorInputLayout = rootView.findViewById(ViewIds.number_input_layout);
            EditText numbersalt = rootView.findViewById(ViewIds.number_field);
            operatorSection = rootView.findViewById(ViewIds.operator_section);
            operatorInput = rootView.findViewById(ViewIds.operator_field);
            circleInputLayout = rootView.findViewById(ViewIds.circle_input_layout);
            circleInput = rootView.findViewById(ViewIds.circle_field);
            planAssistant = rootView.findViewById(ViewIds.plan_assistant);
            loadingView = rootView.findViewById(ViewIds.loading_view);
            actionButton = rootView.findViewById(ViewIds.pay_button);
            messageView = rootView.findViewById(ViewIds.message_text);
            promoLinkView = rootView.findViewById(ViewIds.promo_link);
            promoLinkView.setOnClickListener(this);
            promoCountView = rootView.findViewById(ViewIds.promo_count_text);
            progressView = rootView.findViewById(ViewIds.progress_view);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleUtilityFragment.this.navigateBack();
                }
            });
            // Hint animation is off while the number text is set and turned back on afterwards, so
            // the label does not animate during setup.
            operatorInputLayout.setHintAnimationEnabled(false);
            // Shows "name (number)" when a name was given, otherwise only the formatted number.
            numbersalt.setText(TextUtils.isEmpty(displayName) ? formattedNumber : displayName + " (" + formattedNumber + ")");
            numbersalt.setOnClickListener(this);
            bottomSheetDialog = new BottomSheetDialog(requireContext());
            operatorInput.setOnClickListener(this);
            circleInput.setOnClickListener(this);
            planAssistant.setListener(this);
            actionButton.setButtonClickListener(payClickListener);
            sharedViewModel = new ViewModelProvider(requireActivity()).get(BillPaymentViewModel.class);
            // A prefilled amount becomes a synthetic plan with an empty category, stored as the
            // selected plan so onResume puts it into the plan assistant.
            if (initialAmount > 0) {
                Plan initialPlan = new Plan();
                initialPlan.rechargeAmount = String.valueOf(initialAmount);
                PlanWrapper initialPlanWrapper = new PlanWrapper(initialPlan, initialAmount);
                initialPlanWrapper.setPlanType("");
                if (getArguments() == null) {
                    setArguments(new Bundle());
                }
                getArguments().putParcelable("selected_plan", initialPlanWrapper);
            }
            loadOperatorData();
            operatorInputLayout.setHintAnimationEnabled(true);
            // Assigned after loadOperatorData, so analytics triggered during that call use the
            // prefix's previous value.
            eventPrefix = getProductName();
        }
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the activity's fragment manager; this needs an attached activity, which is present
        // during onAttach.
        fragmentManager = requireActivity().getSupportFragmentManager();
    }


    private void navigateBack() {
        // When getBackStackEntryCount() is above zero, popBackStack() is called; otherwise the host activity finishes.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Installs the inflated toolbar as the action bar and uses the subclass title.
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setTitle(getTitleText());
        }
    }

    /**
     * Loads cached operators and circles, refreshing them when the cache is missing or stale
     */
    private void loadOperatorData() {
            // Refreshes when either list is missing, or when a cache exists whose version differs
            // from the latest operator version. The stale cache is cleared first, and the reply
            // (which 222) reloads the lists and calls fetchOperators. Without a cache model but
            // with both lists present, the lists are used as they are.
            operators = loadOperators();
            circles = OperatorUtils.getMobileCircles(getContext());
            OperatorsCacheModel cacheModel = OperatorUtils.loadOperatorsCache(getContext());
            String version = OMSessionInfo.getInstance().getLatestOperatorVersion();
            if (operators == null || circles == null || (cacheModel != null && !cacheModel.version.equals(version))) {
                if (cacheModel != null) {
                    OperatorUtils.clearOperatorsCache(getContext(), cacheModel);
                }
                fetchPrepaidPlans();
            } else {
                fetchOperators();
            }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        if (olaClient != null) {
            olaClient.cancelRequests(new VolleyTag(null, TAG_CLASS_NAME, null));
        }
        Utils.dismissDialogs(new ArrayList<Dialog>(Arrays.asList(paymentDialog, alertDialog, progressDialog, bottomSheetDialog)));
        super.onDestroyView();
    }

    /**
     * Method to perform actual payment, should be overridden in subclasses
     *
     * @param plan
     * @param operator
     * @param alwaysAdd
     * @param notificationType
     */
    protected abstract void performPayment(PlanWrapper plan, Operator operator, Boolean alwaysAdd, NotificationType notificationType);

    protected abstract List<Operator> loadOperators();

    protected abstract void loadCircles();

    protected abstract void clearPlans();

    /**
     * Validates the entered operator and circle info
     * <p>
     * return <code>true</code> if entered fields are valid
     * <code>false</code> otherwise
     */
    private boolean validateInputs() {
        // An operator is always required; a circle is also required for prepaid. Postpaid ignores
        // the circle field.
        boolean valid = false;
        if (!TextUtils.isEmpty(operatorInput.getText())) {
            if (isPrepaid()) {
                valid = !TextUtils.isEmpty(circleInput.getText());
            } else {
                valid = true;
            }
        }
        if (!valid) {
            Utils.showTimedMessage(messageView, getString(StringIds.missing_details_error), 4000L);
        }
        return valid;
    }

    /**
     * Check whether the operator passed in the arguments is a known operator
     *
     * @return
     */
    private boolean hasValidOperator() {
        // True only for a non-empty operator argument that resolves to a known operator of this
        // recharge type.
        return !TextUtils.isEmpty(operatorArg) && OperatorUtils.findOperatorById(getContext(), operatorArg, rechargeType) != null;
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Called through a delayed post, so isAdded guards against the fragment having been detached
     * in the meantime. Scrolling to the top means the list always opens at its start.
     */
    private void showOperatorSheet() {
        if (isAdded()) {
            operatorSheet.scrollToPosition(0);
            showBottomSheet(operatorSheet);
        }
    }

    private void showCircleSheet() {
        if (isAdded()) {
            circleSheet.scrollToPosition(0);
            showBottomSheet(circleSheet);
        }
    }

    /**
     * Method to fetch the operator for the number, or use the one passed in the arguments
     */
    private void fetchOperators() {
        // An operator argument that does not resolve triggers a warning dialog, but the flow goes
        // on with a lookup. Older operator lookups are cancelled by their tag so only the latest
        // reply applies.
        if (!TextUtils.isEmpty(operatorArg) && !hasValidOperator()) {
            LollipopAlertDialog.showMessageDialog(getContext(), getString(StringIds.invalid_operator_title), getString(StringIds.invalid_operator_message), getString(StringIds.ok), null);
        }
        loadingView.setVisibility(View.VISIBLE);
        olaClient.cancelRequests(new VolleyTag(null, null, "operator_request_tag"));
        // Prepaid always asks the server, because the circle has to come from there. Postpaid with
        // a valid operator argument applies it directly, with no circle.
        if (isPrepaid() || !hasValidOperator()) {
            olaClient.fetchOperatorsFor(phoneNumber, isPrepaid() ? "prepaid" : "postpaid", planType, this, new VolleyTag(CircleUtilityActivity.TAG, TAG_CLASS_NAME, "operator_request_tag"));
        } else {
            Operator operator = OperatorUtils.findOperatorById(getContext(), operatorArg, rechargeType);
            applySelection(operator, null);
        }
        // This request and loadCircles run in both cases, after the operator step.
        OlaClientHelper.fetchWithTagIfIndia(olaClient, getContext(), this, new VolleyTag(CircleUtilityActivity.TAG, TAG_CLASS_NAME, null));

        loadCircles();
    }

    /**
     * Shows a progress dialog and requests the operator list
     */
    private void fetchPrepaidPlans() {
        // The loading dialog cannot be cancelled and stays up until a which 222 reply dismisses
        // it.
        if (sessionInfo.isThisCabsApp()) {
            progressDialog = new ProgressDialog(getContext(), StyleRes.progress_dialog);
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(requireContext(), ResourceIdTable.progress_drawable));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            alertDialog = LollipopAlertDialog.showProgressDialog(getContext(), getString(StringIds.loading));
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
        }
        olaClient.fetchPrepaidPlansFor("mobile_prepaid", "prepaid", this, new VolleyTag(CircleUtilityActivity.TAG, TAG_CLASS_NAME, null));
    }

    /**
     * Method to trigger plan adapter updation
     *
     * @param success
     */
    private void showPlanList(boolean success) {
        // Focus goes to the plan assistant only when no bottom sheet is open, so the sheet is not
        // disturbed.
        planAssistant.setVisibility(View.VISIBLE);
        planAssistant.setPlanFetchedState(true);
        planAssistant.setButtonEnabled(success);
        if (!bottomSheetDialog.isShowing()) {
            planAssistant.setFocus(true);
        }
        scheduleScroll();
    }

    /**
     * A View can have only one parent, so the sheet is removed from the dialog's previous
     * container before it is set again; otherwise setContentView would throw.
     */
    private void showBottomSheet(View sheet) {
        if (sheet.getParent() != null) {
            ((ViewGroup) sheet.getParent()).removeView(sheet);
        }
        bottomSheetDialog.setContentView(sheet);
        bottomSheetDialog.show();
    }

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        // Navigation happens only when the host is a CircleUtilityActivity; in any other host the
        // OK button only closes the dialog.
        if (isAdded() && getActivity() != null && getActivity() instanceof CircleUtilityActivity) {
            ((CircleUtilityActivity) getActivity()).navigateToOlaMoney();
        }
    }

    private int getDialogTheme() {
        // Passed to the payment dialog's setIconRes.
        return isPrepaid() ? ResourceIdTable.ic_prepaid : ResourceIdTable.ic_postpaid;
    }

    /**
     * Operator and circle from the last which 214 reply, compared by reference in startPayment.
     */
    private MobileCircle fetchedCircle;
    private Operator fetchedOperator;

    /**
     * Resets the plan view and requests the plans again
     */
    private void resetPlans() {
        // An amount equal to the prefilled initialAmount is kept, so a preset amount survives a
        // change of operator or circle. The subclass then clears its plans.
        planAssistant.setVisibility(View.VISIBLE);
        planAssistant.setButtonEnabled(false);
        if (planAssistant.getAmount() != initialAmount) {
            planAssistant.clearAmount();
        }
        planAssistant.setPlanFetchedState(false);
        Utils.hideKeyboard(getActivity());
        clearPlans();
    }

    /**
     * Handles display after tapping operator or circle on dialog
     *
     * @param selectedOperator
     * @param selectedCircle
     */
    private void applySelection(Operator selectedOperator, MobileCircle selectedCircle) {
        // A null argument leaves the field's text unchanged. When a value was stored, it is
        // replaced with null and counted as a change. For example, applySelection(op, null) with a
        // circle set keeps the circle text but clears selectedCircle.
        boolean operatorChanged = false;
        boolean circleChanged = false;
        operatorSection.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        planAssistant.setPlanFetchedState(false);
        if (selectedOperator != null) {
            operatorInput.setText(selectedOperator.operatorName);
        }
        if (selectedCircle != null) {
            circleInput.setText(selectedCircle.circleName);
        }
        // The null checks let a first non-null operator count as a change without calling equals
        // on null.
        if ((this.selectedOperator == null && selectedOperator != null) || (this.selectedOperator != null && !this.selectedOperator.equals(selectedOperator))) {
            this.selectedOperator = selectedOperator;
            operatorChanged = true;
        }
        if (userCircle == null && selectedCircle != null) {
            userCircle = selectedCircle;
        }
        if ((this.selectedCircle == null && selectedCircle != null) || (this.selectedCircle != null && !this.selectedCircle.equals(selectedCircle))) {
            this.selectedCircle = selectedCircle;
            circleChanged = true;
        }
        // Postpaid needs no circle. Once an operator is known the assistant is shown with its
        // button enabled, and no plans are reset.
        if (!isPrepaid()) {
            if (selectedOperator != null) {
                showPlanList(true);
            }
            return;
        }
        // Prepaid waits for both values. A change resets the plans for the new pair; the same pair
        // shows the existing map, with the button disabled when it is empty.
        if (selectedOperator != null && selectedCircle != null) {
            if (operatorChanged || circleChanged) {
                resetPlans();
            } else {
                showPlanList(planMap != null && !planMap.isEmpty());
            }
        }
    }

    /**
     * Update pay button availability
     *
     * @param enabled
     */
    private void setPayButtonState(boolean enabled) {
        // Keeps the label in step with the latest amount whenever the enabled state changes.
        actionButton.setEnabled(enabled);
        actionButton.setButtonText(buttonText);
    }

    @Override
    public void onAmountChanged(int totalAmount, TextView displayText) {
        // The operator's minimum limit is divided by 100 and truncated. For example, "1000" gives
        // 10, so an amount of 5 shows the minimum-amount message with 10 and disables the button,
        // while 10 or more enables it. A negative amount matches neither branch and leaves the
        // button as it was.
        if (isAdded()) {
            if (!amountTracked) {
                amountTracked = true;
                if(isPrepaid()){
                    sessionInfo.tagEvent(eventPrefix+" enter prepaid amount event");
                }else{
                    sessionInfo.tagEvent(eventPrefix+"enter postpaid amount event");
                }
            }

            buttonText = totalAmount > 0 ? getString(StringIds.pay_amount, String.valueOf(totalAmount)) : getString(StringIds.pay);
            String limitString = selectedOperator != null ? selectedOperator.minAmountLimit : null;
            if (limitString == null) {
                limitString = "0";
            }
            int actualLimit = (int) (Double.parseDouble(limitString) / 100.0);

            if (totalAmount == 0) {
                displayText.setVisibility(View.GONE);
                actionButton.setEnabled(false);
                actionButton.setButtonText(buttonText);
            } else if (totalAmount > 0) {
                String minAmount = String.valueOf(actualLimit);
                if (totalAmount >= actualLimit) {
                    displayText.setVisibility(View.GONE);
                    setPayButtonState(totalAmount > 0 && selectedOperator != null);
                } else {
                    displayText.setText(String.format(getContext().getString(StringIds.min_amount_error), currencySymbol, minAmount));
                    displayText.setVisibility(View.VISIBLE);
                    actionButton.setEnabled(false);
                    actionButton.setButtonText(buttonText);
                }
            }
            // A typed amount that no longer matches the chosen plan drops the plan, so payment
            // uses the custom amount.
            if (selectedPlan != null && totalAmount != selectedPlan.getRechargeAmount()) {
                clearSelectedPlan();
            }
            // Any amount other than the one stored by the promo link resets the description and
            // promo code and updates the promo texts from the current list.
            if (totalAmount != lastAmount) {
                description = null;
                promoCode = null;
                if (promoCodes != null && promoCodes.size() > 0) {
                    promoCountView.setText(getString(StringIds.promo_codes_available, promoCodes.size()));
                    promoLinkView.setText(StringIds.apply_promo);
                } else {
                    promoCountView.setText(StringIds.no_promo_codes);
                    promoLinkView.setText(StringIds.apply_promo);
                }
            }
        }
    }

    /**
     * Clear previous plan selection
     */
    private void clearSelectedPlan() {
        // Also clears the plan in the arguments, so onResume does not restore a plan the user has
        // moved away from.
        if (selectedPlan != null) {
            selectedPlan = null;
            requireArguments().putParcelable("selected_plan", null);
            selectedPosition = -1;
            requireArguments().putInt("selected_position", selectedPosition);
        }
    }


    /**
     * One-shot timer. The interval equals the duration, so onTick does nothing and the message
     * view is hidden after 4 seconds.
     */
    private CountDownTimer hideTimer = new CountDownTimer(4000L, 4000L) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            messageView.setVisibility(View.GONE);
        }
    };

    /**
     * The dialog's buttons report to this fragment, so its confirm button arrives in onClick. The
     * amount, operator and notification type are stored for the confirm and OTP steps.
     */
    protected void showBillConfirm(Context context, BillChargeResponse response, int amount, Operator operator, NotificationType notificationType) {

        BBPSUtils.Companion.showConfirmDialog(context, response, "Confirm Details", "", "Confirm", "Cancel", this);
        selectedAmount = amount;
        pendingOperator = operator;
        pendingType = notificationType;
    }

    @Override
    public void onClick(View v) {
        // The confirm branch is a separate check from the view chain below; since view ids differ,
        // one click matches at most one branch.
        int viewId = v.getId();
        if (viewId == ViewIds.confirm_button) {
            sessionInfo = OMSessionInfo.getInstance();
            // Records the amount on the session, then routes by the wallet preference string. A
            // preference matching none of the branches does nothing, and a missing preference only
            // shows a toast.
            OMSessionInfo.getInstance().setAmount((double) selectedAmount);
            if(OMSessionInfo.getInstance().getWalletPrefernce() != null){
                // Wallet covers the amount: OTP. Otherwise, a postpaid-plus user with enough
                // usable balance pays with the operator when the wallet is empty and goes to OTP
                // when it holds money; with too little balance, pays with the operator. Other
                // users start a payment.
                if (OMSessionInfo.getInstance().getWalletPrefernce().equals("walletAndPPP")) {
                    if (sessionInfo.getWalletBalance() >= selectedAmount) {
                        openOtpFragment(selectedAmount);
                    } else {
                        if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                            if (sessionInfo.getServiceUsableBalance() >= selectedAmount) {
                                OMSessionInfo.getInstance().isFromPrepaid(true);
                                if (sessionInfo.getWalletBalance() <= 0) {
                                    paymentViewModel.payWithOperator(this, selectedAmount, selectedOperator);
                                } else {
                                    openOtpFragment(selectedAmount);
                                }
                            } else {
                                OMSessionInfo.getInstance().isFromPrepaid(true);
                                paymentViewModel.payWithOperator(this, selectedAmount, selectedOperator);
                            }
                        } else {
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            paymentViewModel.startPaymentForOperator(this, selectedAmount, selectedOperator);
                        }
                    }
                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equals("walletAndPP")) {
                    if (sessionInfo.getWalletBalance() >= selectedAmount) {
                        openOtpFragment(selectedAmount);
                    } else {
                        if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            paymentViewModel.startPaymentForOperator(this, selectedAmount, selectedOperator);
                        } else if (OMSessionInfo.getInstance().isPostPaidUser()) {
                            if (sessionInfo.getServiceUsableBalance() >= selectedAmount) {
                                OMSessionInfo.getInstance().isFromPrepaid(true);
                                if (sessionInfo.getWalletBalance() <= 0) {
                                    paymentViewModel.payWithOperator(this, selectedAmount, selectedOperator);
                                } else {
                                    openOtpFragment(selectedAmount);
                                }
                            } else {
                                OMSessionInfo.getInstance().isFromPrepaid(true);
                                paymentViewModel.startPaymentForOperator(this, selectedAmount, selectedOperator);
                            }
                        } else {
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            paymentViewModel.startPaymentForOperator(this, selectedAmount, selectedOperator);
                        }
                    }
                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equals("walletOnly")) {
                    // Wallet only: OTP when the wallet covers the amount; otherwise a toast and a
                    // payment start.
                    if (sessionInfo.getWalletBalance() >= selectedAmount) {
                        openOtpFragment(selectedAmount);
                    } else {
                        Toast.makeText(requireContext(), getResources().getString(StringIds.insufficient_wallet_balance), Toast.LENGTH_SHORT).show();
                        OMSessionInfo.getInstance().isFromPrepaid(true);
                        paymentViewModel.startPaymentForOperator(this, selectedAmount, selectedOperator);
                    }
                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equals("ppOnly")) {
                    // Allowed only for postpaid users whose usable balance covers the amount.
                    // Postpaid-plus and other users get a not-allowed toast.
                    if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                        Toast.makeText(requireContext(), getResources().getString(StringIds.postpaid_not_allowed), Toast.LENGTH_SHORT).show();
                    } else if (OMSessionInfo.getInstance().isPostPaidUser()) {
                        if (sessionInfo.getServiceUsableBalance() >= selectedAmount) {
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            paymentViewModel.payWithOperator(this, selectedAmount, selectedOperator);
                        } else {
                            Toast.makeText(requireContext(), requireContext().getString(StringIds.insufficient_balance), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(requireContext(), getResources().getString(StringIds.postpaid_not_allowed), Toast.LENGTH_SHORT).show();
                    }

                } else if (OMSessionInfo.getInstance().getWalletPrefernce().equals("pppOnly")) {
                    // Allowed only for postpaid-plus users whose usable balance covers the amount.
                    if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                        if (sessionInfo.getServiceUsableBalance() >= selectedAmount) {
                            OMSessionInfo.getInstance().isFromPrepaid(true);
                            paymentViewModel.payWithOperator(this, selectedAmount, selectedOperator);
                        } else {
                            Toast.makeText(requireContext(), getResources().getString(StringIds.insufficient_balance), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(requireContext(), getResources().getString(StringIds.postpaid_plus_not_allowed), Toast.LENGTH_SHORT).show();

                    }
                }
            }else{
                Toast.makeText(requireActivity(), "You don't have any payment preferance. Try again later", Toast.LENGTH_SHORT).show();
            }
        }

        if (viewId == ViewIds.number_field) {
            // The contact picker is opened by whatever is subscribed to this event on the
            // EventBus.
            EventBus.getDefault().post(new ShowContactFragmentEvent());
        } else if (viewId == ViewIds.operator_field) {
            if(isPrepaid()){
                sessionInfo.tagEvent(eventPrefix+" recharge operator click event");
            }else{
                sessionInfo.tagEvent(eventPrefix+" bill pay operator click event");
            }
            Utils.hideKeyboard(getActivity());
            // The sheet and adapter are built once, from the operator list as it is at the first
            // tap (an empty list when none is loaded). The adapter holds the listener weakly; the
            // fragment's field keeps it reachable.
            if (operatorSheet == null) {
                if (operatorAdapter == null) {
                    operatorAdapter = new OperatorAdapter(getContext(), operators == null ? new ArrayList<Operator>() : operators, this.rechargeType == RechargeTypeEnum.TYPE_MOBILE_RECHARGE ? ResourceIdTable.ic_mobile_operator : ResourceIdTable.ic_operator, new WeakReference<>(operatorSelectListener));
                }
                operatorSheet = new BBPSFlowWidget(getContext(), rechargeType, operatorAdapter);
            }
            // The 200 ms delay runs on the main thread's handler; showOperatorSheet checks that
            // the fragment is still added.
            new Handler().postDelayed(() -> showOperatorSheet(), 200L);
        } else if (viewId == ViewIds.circle_field) {
            sessionInfo.tagEvent(eventPrefix+" recharge circle click event");
            Utils.hideKeyboard(getActivity());
            if (circleSheet == null) {
                if (circleAdapter == null) {
                    // Circles are read from OperatorUtils at the first tap, not from the circles
                    // field.
                    circleAdapter = new MobileCircleAdapter(requireContext(), OperatorUtils.getMobileCircles(getActivity()), new WeakReference<>(circleSelectListener));
                }
                circleSheet = new CircleSheet(getContext(), rechargeType, circleAdapter);
            }
            new Handler().postDelayed(() -> showCircleSheet(), 200L);
        } else if (viewId == ViewIds.promo_link) {
            // Makes sure a plan (possibly the custom one) is saved, and records the amount so the
            // next onAmountChanged with the same amount keeps the promo state.
            if (selectedPlan == null) {
                selectedPlan = planAssistant.getCustomPlan();
            }
            requireArguments().putParcelable("selected_plan", selectedPlan);
            new Bundle();
            lastAmount = planAssistant.getAmount();
        }
    }

    @Override
    public void onResume() {
        // Restores the plan and position saved in the arguments, then pushes the plan amount into
        // the assistant.
        super.onResume();
        if (getArguments() != null) {
            selectedPlan = getArguments().getParcelable("selected_plan");
            selectedPosition = getArguments().getInt("selected_position", -1);
        }
        if (selectedPlan != null) {
            planAssistant.setAmount(selectedPlan.getRechargeAmount());
        }
    }

    @Override
    public void onPause() {
        // Stops the payment dialog's timer while the screen is not visible.
        super.onPause();
        if (paymentDialog != null) {
            paymentDialog.stopTimer();
        }
    }

    @Override
    public void onSubmitClicked() {

        if (isAdded()) {
            if (selectedPlan == null) {
                selectedPlan = planAssistant.getCustomPlan();
            }
            requireArguments().putParcelable("selected_plan", selectedPlan);
            requireArguments().putInt("selected_position", selectedPosition);
            Utils.hideKeyboard(getActivity());
            EventBus.getDefault().postSticky(new PlansLoadedEvent(planMap, selectedPlan, selectedPosition));
        }
    }
}
