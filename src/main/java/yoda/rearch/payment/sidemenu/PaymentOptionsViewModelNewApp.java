/*
 * Supplies the side menu's payment options from the shared AppContainer. loadPaymentOptions asks
 * PaymentRepository for payment details. Each SUCCESS or CACHED response is saved into
 * AppContainer, then a Jio balance fetch, balance-listener registration and a KYC request follow.
 * getPaymentOptions passes AppContainer's payment response through buildPaymentOptions, so saving
 * a response again is what refreshes the list. Balance updates and Jio balance results both end in
 * refreshPaymentDetails, while KYC results reach kycDetails through kycCallback.
 */
package yoda.rearch.payment.sidemenu;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.n;
import android.arch.lifecycle.s;
import android.content.Context;

import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OlaLogger;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PaymentInfoCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.listener.BalanceListener;
import com.lorvinor.customer.payments.manager.PaymentManager;
import com.lorvinor.customer.payments.models.PaymentOption;
import com.lorvinor.customer.payments.models.PaymentType;
import com.lorvinor.customer.jiowallet.manager.JioWalletManager;
import com.lorvinor.customer.jiowallet.model.JioBalance;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.KYCDetail;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import yoda.payment.PaymentOptionsBuilder;
import yoda.payment.PaymentRequest;
import yoda.payment.PaymentRequestOptions;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.AppContainer;
import yoda.rearch.core.ResourceHelper;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.payment.PaymentRepository;

public class PaymentOptionsViewModelNewApp extends PaymentOptionViewModal {
	
	/**
	 * Stays null until the first getPaymentOptions call, which creates it once.
	 */
	private LiveData<List<PaymentOption>> paymentOptions;
	private final Context context;
	private final PaymentRepository paymentDataSource;
	private final String userToken;
	/**
	 * Receives each non-null KYCDetail from kycCallback and is handed out as is by getKycDetails.
	 */
	private n<KYCDetail> kycDetails;
	private OlaMoneyCallback kycCallback;
	/**
	 * Kept in a field so a strong reference exists, since setBalanceListener is given only a
	 * WeakReference to it.
	 */
	private BalanceListener balanceListener;
	/**
	 * Same reason as balanceListener: fetchBalance receives only a WeakReference to this callback.
	 */
	private PaymentInfoCallback jioBalanceCallback;
	private PaymentManager paymentManager;
	private JioWalletManager jioWalletManager;

	PaymentOptionsViewModelNewApp(Context context, String userToken) {
		paymentOptions = null;
		kycDetails = new n();
		kycCallback = new OlaMoneyCallback() {
			@Override
			public void onSuccess(OlaResponse response) {
				if (response != null && response.data != null) {
					// The cast assumes response.data is a KYCDetail; any other type throws
					// ClassCastException.
					KYCDetail kycDetail = (KYCDetail) response.data;
					if (kycDetail != null) {
						kycDetails.b(kycDetail);
					}
				}
			}

			@Override
			public void onFailure(OlaResponse response) {
				// Failures are only logged, so kycDetails keeps whatever value it last received.
				OlaLogger.log("failed called");
			}
		};
		balanceListener = new BalanceListener() {

			// Both overloads ignore any balance figure and rebuild from the stored payment
			// response.
			@Override
			public void onBalanceUpdate(double balance) {
				refreshPaymentDetails();
			}

			@Override
			public void onBalanceUpdate() {
				refreshPaymentDetails();
			}
		};
		jioBalanceCallback = new PaymentInfoCallback() {
			@Override
			public void onSuccess(Object result) {
				// A null result passes the cast and is then skipped, as is a missing profile; in
				// either case nothing is refreshed.
				JioBalance jioBalance = (JioBalance) result;
				UserProfile userProfile = PaymentOptionsViewModelNewApp.this.getUserProfile();
				if (jioBalance != null && userProfile != null) {
					userProfile.setJioBalance(jioBalance.balance);
					PaymentOptionsViewModelNewApp.this.refreshPaymentDetails();
				}
			}

			// A failed balance fetch is ignored, leaving the profile's Jio balance as it was.
			@Override
			public void onFailure(Throwable e) {
			}
		};
		this.context = context;
		this.userToken = userToken;
		this.paymentDataSource = new PaymentRepository();
	}

	@Override
	public LiveData<List<PaymentOption>> getPaymentOptions() {
		if (this.paymentOptions == null) {
			// Built only once, so later calls return the same instance.
			this.paymentOptions = s.a(AppContainer.getInstance().getPaymentResponse(), (response) -> PaymentOptionsViewModelNewApp.this.buildPaymentOptions(response));
		}

		return this.paymentOptions;
	}

	/**
	 * Builds options for PaymentType.profile with the user token; a null response falls back to
	 * the one AppContainer.getPaymentResponse() provides.
	 */
	private List buildPaymentOptions(PaymentResponse paymentResponse) {
		PaymentRequest paymentRequest = PaymentRequest.builder().paymentType(PaymentType.profile).build();
		PaymentRequestOptions options = PaymentRequestOptions.builder().paymentType(PaymentType.profile).userToken(this.userToken).build();
		if (paymentResponse == null) {
			paymentResponse = (PaymentResponse) AppContainer.getInstance().getPaymentResponse().a();
		}

		return PaymentOptionsBuilder.getInstance(this.context).build(paymentRequest, options, paymentResponse);
	}

	@Override
	public <T> T getService(Class<T> aClass) {
		return AppContainer.getInstance().getService(aClass);
	}

	public void savePaymentResponse(PaymentResponse paymentResponse) {
		AppContainer.getInstance().setPaymentResponse(paymentResponse);
	}

	public UserProfile getUserProfile() {
		return (UserProfile) AppContainer.getInstance().getUserProfile().a();
	}

	@Override
	public void loadPaymentOptions(PaymentInfoCallback callback, LocationData locationData) {
		// handleResult runs for each result ResourceHelper delivers for this fetch.
		ResourceHelper.observe(this.paymentDataSource.fetchPaymentDetails(locationData), (result) -> PaymentOptionsViewModelNewApp.this.handleResult(callback, result));
	}

	private void handleResult(PaymentInfoCallback callback, Resource resource) {
		// SUCCESS and CACHED are treated alike; null data, or any status other than these and
		// FAILURE, reaches neither callback method.
		switch (resource.status) {
		case "SUCCESS":
		case "CACHED":
			if (resource.getData() != null) {
				PaymentResponse responseData = (PaymentResponse) resource.getData();
				// Saving comes before callback.onSuccess, so the caller is notified only after
				// AppContainer holds the new response.
				this.handlePaymentResponse(responseData);
				callback.onSuccess(responseData);
			}
			break;
		case "FAILURE":
			// The error is cast to Throwable; a non-Throwable error would throw ClassCastException
			// here.
			callback.onFailure((Throwable) resource.getError());
			break;
		default:
			break;
		}
	}

	/**
	 * Order: save first, then fetch the Jio balance, whose success path refreshes from the saved
	 * response, then register listeners.
	 */
	private void handlePaymentResponse(PaymentResponse response) {
		this.savePaymentResponse(response);
		this.fetchJioBalance();
		this.registerPaymentListeners();
	}

	@Override
	public void fetchJioBalance() {
		// The manager is created once and reused; each call starts a new fetch under the same
		// request tag.
		if (this.jioWalletManager == null) {
			this.jioWalletManager = new JioWalletManager(OlaApp.instance);
		}

		this.jioWalletManager.fetchBalance(new WeakReference(jioBalanceCallback), "jio_balance_request_tag");
	}

	@Override
	public void registerPaymentListeners() {
		// Reused on later calls; each call sets the listener again and issues a fresh KYC request.
		if (this.paymentManager == null) {
			this.paymentManager = new PaymentManager(OlaApp.instance);
		}

		this.paymentManager.setBalanceListener(new WeakReference(balanceListener));
		this.paymentManager.fetchKycDetails(this.kycCallback);
	}

	@Override
	public LiveData<KYCDetail> getKycDetails() {
		return this.kycDetails;
	}

	// Re-publishes the current payment response so that observers rebuild the options.
	private void refreshPaymentDetails() {
		PaymentResponse paymentResponse = (PaymentResponse) AppContainer.getInstance().getPaymentResponse().a();
		// A null response means nothing has been saved yet, so there is nothing to refresh.
		if (paymentResponse != null) {
			AppContainer.getInstance().setPaymentResponse(paymentResponse);
		}

	}
}
