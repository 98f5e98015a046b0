/*
 * Connects the payment SDK to the app: it runs app-side actions chosen by integer codes, answers
 * session queries, and drives profile update, recharge code verification and outstanding-payment
 * flows. Network results come back through three ResultCallback listeners, which report to
 * whichever SDK callback callbackRef holds at that moment. executeOlaPay must run before call with
 * action 8, because only the outstanding-payment listener creates paymentFlow, and onResponse
 * clears it once the flow reports back.
 */
package yoda.olamoney;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.PaymentCallbacks;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.RechargeCodeVerificationResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UpdateProfileDetailsResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.ui.MobileVerificationActivity;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.interfaces.OlaMoneyActionHandler;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.RearchUtils;

/**
 * OlaMoneyActionHandlerImpl enables client SDK to perform some operations related to Yoda
 */
public class OlaMoneyActionHandlerImpl implements OlaMoneyActionHandler, PaymentCallbacks {

	/**
	 * Used for every singleton lookup and activity start; activities started from it carry
	 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
	 */
	private Context context;
	/**
	 * Set only by outstandingListener.onSuccess and cleared by onResponse; while it is null, call
	 * with action 8 does nothing.
	 */
	private PaymentFlowController paymentFlow;
	/**
	 * Each request that starts async work overwrites this, so with overlapping requests only the
	 * latest callback hears any result; once the referent is collected, results are dropped
	 * silently.
	 */
	private WeakReference<OlaMoneyCallback> callbackRef;
	/**
	 * The activity the payment-mode chooser is shown on; outstandingListener skips building the
	 * flow if it is null or collected.
	 */
	private WeakReference<AppCompatActivity> activityRef;

	public OlaMoneyActionHandlerImpl(Context context) {
		this.context = context;
	}

	@Override
	public void execute(int actionInt) {
		// Codes other than 0, 1 and 21 are ignored. Code 0 clears the stored payment mode, marks
		// the booking repository ready and drops the cached profile_data config entry.
		if(actionInt == 0) {
			CustomerSession.getInstance(context).setPaymentMode(null);
			BookingRepository.getInstance().setReady(true);
			ConfigFetcher.get(context).remove("profile_data");
		} else if(actionInt == 1) {
			openSelfServePage();
		} else if(actionInt == 21) {
			// CLEAR_TOP finishes activities above an existing main activity so that one is reused.
			Intent intent = new Intent(context, RearchUtils.getMainActivityClass(context));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("mr",true);
			context.startActivity(intent);
		}
	}

	private void openSelfServePage() {
		HashMap<String, String> data = new HashMap<>();
		SelfServeHelper selfServeHelper = new SelfServeHelper();
		DataManager dataManager = DataManager.getInstance(context);
		selfServeHelper.addDeviceInfo(dataManager, data);
		selfServeHelper.addUserInfo(dataManager, data);
		selfServeHelper.openPage(context, "Ola money", data);
	}


	@Override
	public Object getSessionInfo(int sessionType) {
		// Each case yields a differently typed value (session id, name or phone string, or a
		// flag), so the SDK must cast per code; unknown codes return null.
		Object sessionInfo = null;
		switch (sessionType) {
			case 20:
				sessionInfo = CustomerSession.getSessionId();
				break;
			case 5:
				UserProfile userProfile = UserProfile.getInstance(context);
				sessionInfo = userProfile.getName();
				break;
			case 6:
				UserProfile userProfile1 = UserProfile.getInstance(context);
				sessionInfo = userProfile1.getPhoneNumber();
				break;
			case 4:
				sessionInfo = CustomerSession.getInstance(context).isSignedUpFromIndia();
				break;
			case 7:
				UserProfile userProfile2 = UserProfile.getInstance(context);
				sessionInfo = userProfile2.isVerified();
				break;
			default:
				break;
		}
		return sessionInfo;
	}

	@Override
	public void executeOlaPay(final AppCompatActivity activity, OlaMoneyCallback olaMoneyCallback) {
		// Both references are stored before the fetch so outstandingListener can reach them when
		// it completes.
		callbackRef = new WeakReference<>(olaMoneyCallback);
		activityRef =  new WeakReference<>(activity);
		DataManager dataManager = DataManager.getInstance(context);
		dataManager.getPaymentClient().fetchOutstandingPayments(outstandingListener, buildUserParams());
	}

	/**
	 * Invoked by the PaymentFlowController that outstandingListener creates with this object as
	 * its PaymentCallbacks; the JSON is not read, success is reported for action 8, and the flow
	 * is dropped so a later action 8 does nothing.
	 */
	@Override
	public void onResponse(JsonObject jsonObject) {
		if(callbackRef  != null && callbackRef.get() != null) {
			callbackRef.get().onSuccess(
					new OlaResponse(777, null,
							8, null));
		}
        paymentFlow = null;
	}

	@Override
	public void call(int actionInt, Map<String, Object> params, OlaMoneyCallback olaMoneyCallback) {
        // Action 2 re-submits the current name, dialing code and phone number with the action code
        // as a string; the result arrives in profileUpdateListener.
        if (actionInt == 2) {
            UserProfile profile = UserProfile.getInstance();
            if (profile != null) {
                callbackRef = new WeakReference<>(olaMoneyCallback);
                DataManager dataManager = DataManager.getInstance(context);
                dataManager.updateProfileDetails(new WeakReference<>(profileUpdateListener), profile.getName(),
                        profile.getDialingCode(), profile.getPhoneNumber(), String.valueOf(actionInt));
            } else {
                // With no profile the failure is reported at once and no request is made.
                olaMoneyCallback.onFailure(new OlaResponse(actionInt, "Something went wrong", actionInt, null));
            }
        } else if(actionInt == 3) {
            callbackRef = new WeakReference<>(olaMoneyCallback);
			DataManager dataManager = DataManager.getInstance(context);
            // String.valueOf turns a missing recharge_code into the text "null", which is still
            // sent; the result arrives in rechargeListener.
            dataManager.verifyRechargeCode(new WeakReference<>(rechargeListener), String.valueOf(params.get("recharge_code")), String.valueOf(actionInt));
        } else if(actionInt == 8) {
            callbackRef = new WeakReference<>(olaMoneyCallback);
			activityRef = null;
			if(paymentFlow != null) {
                // Boolean.valueOf is true only for the text "true" in any case; a missing key
                // becomes "null" and so false, which sends control to the result_intent branch.
                if (Boolean.valueOf(String.valueOf(params.get("transaction_ignored")))) {
                    paymentFlow.onPaymentDetailsReady();
                } else {
                    // result_intent must hold an Intent or nothing; it is handed to the flow
                    // tagged "CPP".
                    Intent intent = (Intent) params.get("result_intent");
                    paymentFlow.onActivityResult(intent, "CPP");
                }
            }
        }
	}

    /**
     * Reports updateProfileDetails results with action code 2.
     */
    private ResultCallback profileUpdateListener = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if(callbackRef!=null && callbackRef.get()!=null) {
                callbackRef.get().onFailure(new OlaResponse(2,
                        throwable.getMessage(), 2, null));
            }
        }

        @Override
        public void onSuccess(Object success) {
            UpdateProfileDetailsResponse profileData = (UpdateProfileDetailsResponse) success;
            // On SUCCESS the verification activity opens with the returned id and, when a profile
            // exists, the name and number, and success is reported right after it starts; a status
            // other than SUCCESS or FAILURE reports nothing.
            if (profileData.getStatus().equalsIgnoreCase("SUCCESS")) {
                OLog.debug("Update profile data success");
                String verificationId = profileData.getVerificationId();
                Intent i = new Intent(context, MobileVerificationActivity.class);
                i.putExtra("verification_id", verificationId);
                i.putExtra("type", "update");
                UserProfile userProfile = UserProfile.getInstance();
                if (userProfile != null) {
                    i.putExtra("name", userProfile.getName());
                    i.putExtra("dialing_code", userProfile.getDialingCode());
                    i.putExtra("mobile", userProfile.getPhoneNumber());
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                if(callbackRef!=null && callbackRef.get()!=null) {
                    callbackRef.get().onSuccess(new OlaResponse(777, "",
                            2, null));
                }
            } else if (profileData.getStatus().equalsIgnoreCase("FAILURE")) {
                if(callbackRef!=null && callbackRef.get()!=null) {
                    callbackRef.get().onFailure(new OlaResponse(2,
                            profileData.getReason(), 2, null));
                }
            }
        }
    };

    /**
     * Reports verifyRechargeCode results with action code 3.
     */
    private ResultCallback rechargeListener = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if(callbackRef!=null && callbackRef.get()!=null) {
                callbackRef.get().onFailure(new OlaResponse(3,
                        throwable.getMessage(), 3, null));
            }
        }

        @Override
        public void onSuccess(Object success) {
            final RechargeCodeVerificationResponse response = (RechargeCodeVerificationResponse) success;
            if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                // A SUCCESS without balanceAdded reports nothing, so the SDK callback gets neither
                // success nor failure.
                if (response.getBalanceAdded() != null) {
                    OLog.debug("Successfully verified recharge code");
                    if(callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onSuccess(new OlaResponse(777, null, 3 ,
                                new HashMap<String, String>() {{
                                    put("title", response.getHeader());
                                    put("desc", response.getText());
                                }}));
                    }
                }
            } else if (response.getStatus().equalsIgnoreCase("FAILURE")) {
                OLog.error(new Throwable("FAILURE"), "Failed verify recharge code");
                if(callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onFailure(new OlaResponse(3,
                            response.getText(), 3, null));
                }
            }
        }
    };

	/**
	 * Handles the fetch started by executeOlaPay; both outcomes report with action code 8.
	 */
	private ResultCallback outstandingListener = new ResultCallback() {
		@Override
		public void onFailure(Throwable throwable) {
			if(callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onFailure(new OlaResponse(620,
						"Outstanding API failed", 8, null));
			}
		}

		@Override
		public void onSuccess(Object success) {
			// The chooser is built only if a result arrived and the activity is still alive.
			if(success != null && activityRef != null && activityRef.get() != null) {
				RidePaymentDetail ridePaymentDetail = (RidePaymentDetail) success;
				ridePaymentDetail = processRPD(ridePaymentDetail);
				paymentFlow = PaymentFlowController.create(activityRef.get(),
						"ola_credit", ridePaymentDetail.paymentBreakup, ridePaymentDetail.omDisabledMessage, OlaMoneyActionHandlerImpl.this);
				paymentFlow.showModeOptions();
			}
			// Sent whether or not the chooser was built; the later report from onResponse carries
			// 777 instead of 722 as its first code.
			if(callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onSuccess(new OlaResponse(722, null,
						8, null));
			}
		}
	};

	/**
	 * When omFlow is set the disabled message is replaced by a fixed text whatever the server
	 * sent; null is returned as is.
	 */
	private RidePaymentDetail processRPD(RidePaymentDetail paymentDetail) {
		if(paymentDetail != null) {
			if(paymentDetail.omFlow) {
				paymentDetail.omDisabledMessage = "Not enough Balance";
			}
		}
		return paymentDetail;
	}

	/**
	 * The user id comes from the profile getCurrentRide returns and the currency from the current
	 * booking; instrument_type matches the mode the flow in outstandingListener is created with.
	 */
	private Map<String, String> buildUserParams() {
		DataManager dataManager = DataManager.getInstance(context);
		final UserProfile userProfile = dataManager.getCurrentRide();
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userProfile.getUserId());
        params.put("instrument_type", "ola_credit");

		params.put("currency_code", dataManager.getCurrentBooking().getCurrencyCode());
		return params;
	}
}
