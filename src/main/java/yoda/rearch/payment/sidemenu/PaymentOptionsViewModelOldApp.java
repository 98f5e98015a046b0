/*
 * Gives the side menu its payment options through AppComponent. Payment details are loaded through
 * AppComponent's PaymentSession and saved into the user session. The option list is then rebuilt
 * and written into paymentOptions. Jio balance fetching and listener registration do nothing here,
 * and getKycDetails returns a new instance that nothing writes to.
 */
package yoda.rearch.payment.sidemenu;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.n;
import android.content.Context;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PaymentInfoCallback;
import com.lorvinor.customer.payments.models.PaymentCallbackData;
import com.lorvinor.customer.payments.models.PaymentType;
import com.lorvinor.customer.payments.models.PaymentOption;
import com.lorvinor.olamoneyrest.models.KYCDetail;

import java.util.List;

import yoda.payment.PaymentOptionsBuilder;
import yoda.payment.PaymentRequest;
import yoda.payment.PaymentRequestOptions;
import yoda.payment.core.PaymentSession;
import yoda.payment.model.PaymentResponse;

class PaymentOptionsViewModelOldApp extends PaymentOptionViewModal {
	/**
	 * Package-private and null until getPaymentOptions or publishPaymentOptions first runs.
	 */
	n<List<PaymentOption>> paymentOptions;
	private Context context;
	private AppComponent appManager;
	private String userToken;

	public PaymentOptionsViewModelOldApp(Context context, String userToken) {
		this.context = context;
		this.appManager = AppComponent.getInstance(context);
		this.userToken = userToken;
	}

	@Override
	public LiveData<List<PaymentOption>> getPaymentOptions() {
		// The field is created lazily here; publishPaymentOptions also calls this before writing.
		if (this.paymentOptions == null) {
			this.paymentOptions = new n();
		}

		return this.paymentOptions;
	}

	@Override
	public <T> T getService(Class<T> aClass) {
		return this.appManager.getService(aClass);
	}

	public void savePaymentResponse(PaymentResponse paymentResponse) {
		// The session is updated before publishing, so a null response can fall back to what is
		// stored there.
		this.appManager.getUserSession().setPaymentDetails(paymentResponse);
		this.publishPaymentOptions(paymentResponse);
	}

	public PaymentSession getPaymentSession() {
		PaymentSession paymentSession = this.appManager.getPaymentSession();
		return paymentSession;
	}

	@Override
	public void loadPaymentOptions(PaymentInfoCallback callback, LocationData locationData) {
		PaymentSession paymentSession = this.getPaymentSession();
		// Without a payment session neither callback method is ever called.
		if (paymentSession != null) {
			paymentSession.loadPaymentDetails(new PaymentInfoCallback() {
				@Override
				public void onFailure(Throwable e) {
					callback.onFailure(e);
				}

				@Override
				public void onSuccess(Object result) {
					// A null result saves nothing and the caller is not notified; a non-null one
					// must be a PaymentCallbackData or the cast throws.
					if (result != null) {
						PaymentOptionsViewModelOldApp.this.savePaymentResponse(((PaymentCallbackData) result).paymentResponse);
						callback.onSuccess(result);
					}

				}
			});
		}

	}

	@Override
	public LiveData<KYCDetail> getKycDetails() {
		// A new instance each call, never written to, so observers receive no KYC data from this
		// class.
		return new n();
	}

	private void publishPaymentOptions(PaymentResponse paymentResponse) {
		PaymentRequest request = PaymentRequest.builder().paymentType(PaymentType.profile).build();
		PaymentRequestOptions options = PaymentRequestOptions.builder().paymentType(PaymentType.profile).userToken(this.userToken).build();
		// A null response falls back to the details already held in the user session.
		if (paymentResponse == null) {
			paymentResponse = this.appManager.getUserSession().getPaymentDetails();
		}

		this.getPaymentOptions();
		// Options are built for PaymentType.profile with the stored user token and written into
		// the field ensured just above.
		this.paymentOptions.a(PaymentOptionsBuilder.getInstance(this.context).build(request, options, paymentResponse));
	}

	/**
	 * No Jio balance support here; the call does nothing.
	 */
	@Override
	public void fetchJioBalance() {
	}

	/**
	 * No balance or KYC listeners are registered in this class.
	 */
	@Override
	public void registerPaymentListeners() {
	}
}
