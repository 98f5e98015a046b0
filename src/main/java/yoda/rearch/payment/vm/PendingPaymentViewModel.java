/*
 * Backs a pending-payment screen. It reads the user profile and customer session from AppContainer
 * once, in the constructor, and subscribes to the wallet, balance and payment-status results of
 * its own PaymentRepository. Each handler sorts a Resource by status: SUCCESS or CACHED data goes
 * to the matching holder, and wallet or balance FAILURE errors go to errorData. loadPaymentData
 * fetches payment details for the location held by ServicesViewModel and passes successful data to
 * paymentResult. submitPayment and addPaymentParam forward to the repository, and the remaining
 * getters read profile and session values with defaults when either is missing.
 */
package yoda.rearch.payment.vm;

import android.arch.lifecycle.n;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.BalanceResponse;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.customer.payments.models.PaymentParam;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.payment.core.PaymentConfig;
import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.AppContainer;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.payment.PaymentRepository;

public class PendingPaymentViewModel extends OlaViewModel {
	/**
	 * Holders are created lazily by their getters; handlers always write through the getters, so a
	 * holder exists before its first write.
	 */
	private n<RidePaymentDetail> walletData;
	private n<BalanceResponse> balanceData;
	/**
	 * Shared by wallet and balance failures, so a value here alone does not say which request
	 * failed.
	 */
	private n<HttpsErrorCodes> errorData;
	private ServicesViewModel servicesViewModel;
	private PaymentRepository paymentRepository;
	private n<PaymentResponse> paymentResult;
	private UserProfile userProfile;
	private CustomerSession userSettings;
	private n<PaymentStatusResponse> paymentStatus;

	public n<RidePaymentDetail> getWalletData() {
		if (this.walletData == null) {
			this.walletData = new n();
		}

		return this.walletData;
	}

	public n<BalanceResponse> getBalanceData() {
		if (this.balanceData == null) {
			this.balanceData = new n();
		}

		return this.balanceData;
	}

	public n<HttpsErrorCodes> getErrorData() {
		if (this.errorData == null) {
			this.errorData = new n();
		}

		return this.errorData;
	}

	public n<PaymentStatusResponse> getPaymentStatus() {
		if (this.paymentStatus == null) {
			this.paymentStatus = new n();
		}

		return this.paymentStatus;
	}

	public PendingPaymentViewModel(ServicesViewModel servicesViewModel) {
		this.paymentRepository = new PaymentRepository();
		this.servicesViewModel = servicesViewModel;
		// Read once here; either value may be null, and every getter below that uses them checks
		// for null first.
		this.userProfile = (UserProfile) AppContainer.getInstance().getUserProfile().a();
		this.userSettings = (CustomerSession) AppContainer.getInstance().getUserSession().a();
		// Must come after paymentRepository is assigned, since it subscribes to that repository's
		// results.
		this.observeRepository();
	}

	public n<PaymentResponse> getPaymentResult() {
		if (this.paymentResult == null) {
			this.paymentResult = new n();
		}

		return this.paymentResult;
	}

	public void observeRepository() {
		this.paymentRepository.getWalletResult().a(this, (wallet_result) -> PendingPaymentViewModel.this.handleWalletResult(wallet_result));
		this.paymentRepository.getBalanceResult().a(this, (balance_result) -> PendingPaymentViewModel.this.handleBalanceResult(balance_result));
		this.paymentRepository.getPaymentStatusResult().a(this, (status_result) -> PendingPaymentViewModel.this.handlePaymentStatus(status_result));
	}

	/**
	 * Only SUCCESS and CACHED are handled; a FAILURE status writes to neither paymentStatus nor
	 * errorData.
	 */
	private void handlePaymentStatus(Resource<PaymentStatusResponse, HttpsErrorCodes> statusResourc) {
		if (statusResourc != null) {
			switch (statusResourc.status) {
			case "SUCCESS":
			case "CACHED":
				this.getPaymentStatus().b(statusResourc.getData());
				break;
			default:
				break;
			}
		}

	}

	public ServicesViewModel getServicesViewModel() {
		return this.servicesViewModel;
	}

	/**
	 * Example: a FAILURE resource writes its error to errorData, and balanceData keeps its
	 * previous value.
	 */
	private void handleBalanceResult(Resource<BalanceResponse, HttpsErrorCodes> balanceResult) {
		if (balanceResult != null) {
			switch (balanceResult.status) {
			case "SUCCESS":
			case "CACHED":
				this.getBalanceData().b(balanceResult.getData());
				break;
			case "FAILURE":
				this.getErrorData().b(balanceResult.getError());
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Same routing as handleBalanceResult, but data goes to walletData.
	 */
	private void handleWalletResult(Resource<RidePaymentDetail, HttpsErrorCodes> walletResult) {
		if (walletResult != null) {
			switch (walletResult.status) {
			case "SUCCESS":
			case "CACHED":
				this.getWalletData().b(walletResult.getData());
				break;
			case "FAILURE":
				this.getErrorData().b(walletResult.getError());
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Forwards the pair to the repository unchanged.
	 */
	public void addPaymentParam(String key, String value) {
		this.paymentRepository.addPaymentParam(key, value);
	}

	public void submitPayment(Instrument instrument, String vpnId, List<PaymentParam> paramList, String refId) {
		this.paymentRepository.submitPayment(instrument, vpnId, paramList, refId);
	}

	public PaymentResponse getPaymentDetails() {
		// Returns null when no customer session was available at construction.
		return this.userSettings != null ? this.userSettings.getPaymentDetails() : null;
	}

	public int getOlaBalance() {
		// Returns 0 when no profile was available at construction.
		return this.userProfile != null ? this.userProfile.getOlaBalance() : 0;
	}

	public void setOlaBalance(int olaBalance) {
		// Without a profile the new balance is dropped.
		if (this.userProfile != null) {
			this.userProfile.setOlaBalance(olaBalance);
		}

	}

	public void loadPaymentData() {
		Map paramMap = new HashMap<>();
		if (this.userProfile != null) {
			paramMap.put("user_id", this.userProfile.getUserId());
		}

		// The location comes from ServicesViewModel and is cast to LocationData;
		// handlePaymentResult runs for each result delivered.
		this.paymentRepository.fetchPaymentDetails((LocationData) this.servicesViewModel.getLocationData().a()).a(this, (result) -> PendingPaymentViewModel.this.handlePaymentResult(result));
	}

	private void handlePaymentResult(Resource result) {
		// Unlike the other handlers, CACHED results are ignored here; only SUCCESS with non-null
		// data reaches paymentResult.
		if (result != null && result.status.equals("SUCCESS") && result.getData() != null) {
			((n) this.getPaymentResult()).b(result.getData());
		}

	}

	public void setPaymentDetails(PaymentResponse paymentResponse) {
		if (this.userSettings != null) {
			// Without a session this call has no effect.
			this.userSettings.setPaymentDetails(paymentResponse);
		}
	}

	public PaymentConfig getPaymentConfig() {
		return this.paymentRepository.getPaymentConfig();
	}

	public int getAutoPayShowCount() {
		// Both auto-pay counts default to 0 without a profile.
		return this.userProfile != null ? this.userProfile.getAutoPayShowCount() : 0;
	}

	public int getAutoPayShowCountConfig() {
		return this.userProfile != null ? this.userProfile.getAutoPayShowCountConfig() : 0;
	}

	public String getUserId() {
		return this.userProfile != null ? this.userProfile.getUserId() : "";
	}

	public boolean isSiEnabled() {
		// False when the profile is missing, otherwise the profile's flag.
		return this.userProfile != null && this.userProfile.getSiEnabled();
	}

	public boolean isIndia() {
		// This and isGpayAvailable are false when no customer session exists.
		return this.userSettings != null && this.userSettings.isIndia();
	}

	public boolean isGpayAvailable() {
		return this.userSettings != null && this.userSettings.isGpayAvailable();
	}
}
