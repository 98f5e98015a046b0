/*
 * Implements every NetworkSdk operation as an empty method, so each call returns at once without
 * reading its arguments or invoking the callback or listener it was given. Code that waits on one
 * of those callbacks therefore gets no answer from this class. SdkValidatingHandler and
 * QuietPaymentHandler extend it, override only launchCollect and handleResponse, and inherit the
 * empty bodies for everything else.
 */
package com.razorpay.upi;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.calbedor.upi.transport.model.Account;
import com.calbedor.upi.transport.model.BeneVpa;
import com.calbedor.upi.transport.model.sdk.SDKHandshake;
import com.razorpay.upi.core.sdk.fundSource.model.FundSource;
import com.razorpay.upi.core.sdk.fundSourceProvider.model.FundSourceProvider;
import com.razorpay.upi.core.sdk.identity.model.SessionData;
import com.razorpay.upi.core.sdk.payment.model.Payee;
import com.razorpay.upi.core.sdk.payment.model.Payer;
import com.razorpay.upi.core.sdk.payment.model.PaymentType;
import com.razorpay.upi.core.sdk.sim.model.SIM;
import com.razorpay.upi.core.sdk.upi.model.Upi;

import org.json.JSONObject;

public class EmptyPaymentHandler implements NetworkSdk {
  /**
   * Does no initialization, and no other method here depends on it having run.
   */
  @Override
  public void startSdk(@NonNull Activity activity) {

  }

  /**
   * The callback is never called, so a handshake started here neither completes nor fails.
   */
  @Override
  public void performHandshake(@NonNull Activity activity, @NonNull SDKHandshake sdkHandshake, @NonNull DeviceBindingCallback callback) {

  }

  @Override
  public void openAccountSetup(@NonNull Activity activity, @NonNull BankListResponseHandler callback) {

  }

  @Override
  public void showPinScreen(@NonNull Activity activity, @NonNull AccountsFetchCallback callback) {

  }

  @Override
  public void fetchBalance(@NonNull Activity activity, @NonNull FundSourceProviderSuccessHandler successListener) {

  }

  @Override
  public void fetchTransactions(@NonNull Activity activity, @NonNull FundSourcesCallback callback) {

  }

  @Override
  public void registerAccount(@NonNull Account account, @NonNull Activity activity, @NonNull BalanceFetchCallback callback) {

  }

  @Override
  public void setupUpiPin(@NonNull Account account, @NonNull Activity activity, @NonNull RemoveAccountListener callback) {

  }

  @Override
  public void fetchAccountDetails(@NonNull Account account, @NonNull Activity activity, @NonNull ChangeUpiPinCallback callback) {

  }

  /**
   * None of the eight arguments is read, including payload and upiToken; the callback stays
   * silent.
   */
  @Override
  public void sendMoney(@NonNull Account account, @NonNull PayRequest payRequest, @NonNull GatewayConfig gatewayConfig, @NonNull String payload, @NonNull String upiToken, @NonNull BeneVpa payee, @NonNull Activity activity, @NonNull InitiatePaymentResponseHandler callback) {

  }

  @Override
  public void validateVpa(@NonNull Account account, @NonNull String offset, @NonNull String vpa, @NonNull Activity activity, @NonNull UpiPinCallback callback) {

  }

  @Override
  public void linkFundSource(@NonNull FundSource fundSource, @NonNull Activity activity, @NonNull UpiAccountCallback callback) {

  }

  @Override
  public void removeFundSource(@NonNull FundSource fundSource, @NonNull Activity activity, @NonNull AccountBalanceCallback callback) {

  }

  @Override
  public void updateFundSource(@NonNull FundSource fundSource, @NonNull Activity activity, @NonNull FundSourceUpdateCallback listener) {

  }

  @Override
  public void addCardFundSource(@NonNull FundSource fundSource, @NonNull com.razorpay.upi.core.sdk.fundSource.model.Card card, @NonNull Activity activity, @NonNull Callbacks.ResponseCallback listener) {

  }

  @Override
  public void verifyFundSource(@NonNull FundSource fundSource, @NonNull String offset, @NonNull Activity activity, @NonNull FundSourceVerificationCallback listener) {

  }

  @Override
  public void loadFundSourceProviders(@NonNull FundSourceProvider fundSourceProvider, @NonNull Activity activity, @NonNull GetFundSourcesSuccessHandler listener) {

  }

  /**
   * client_id carries no NonNull mark, unlike the other arguments, and like them it is ignored.
   */
  @Override
  public void createSession(@NonNull SessionData sessionData, @NonNull String redirect_uri, String client_id,
                            @NonNull Activity activity, @NonNull GatewayTokenReference gatewayTokenReference, @NonNull ResultCallbackAdapter callback) {

  }

  /**
   * The unnamed boolean flag has no effect here.
   */
  @Override
  public void verifySim(@NonNull SIM sim, @NonNull String carrierName, @NonNull Activity activity, boolean b, @NonNull DeviceRegistrationCallback callback) {
  }

  /**
   * The timeout is not enforced; nothing here schedules a response when it elapses.
   */
  @Override
  public void initiatePayment(@NonNull Upi upi, long timeout, @NonNull PaymentType paymentType,
                              @NonNull String contact, @NonNull Payer payer, @NonNull Payee payee,
                              @NonNull Activity activity, @NonNull Callbacks.ResponseCallback callback) {

  }

  @Override
  public void activateAccount2(@NonNull String otpSource, @NonNull Account account,
                               @NonNull Activity activity, @NonNull LinkVpaResponseListener listener) {

  }

  /**
   * vpa is the only unannotated argument and may be null; it is not read.
   */
  @Override
  public void checkVpaAvailability(@NonNull String offset, String vpa,
                                   @NonNull Activity activity, @NonNull BankAccountsCallback callback) {

  }

  /**
   * completionCallback is not invoked; SdkValidatingHandler overrides this to signal completion
   * immediately.
   */
  @Override
  public void launchCollect(Activity activity, Callbacks.CompletionCallback completionCallback) {

  }

  /**
   * The response is not parsed and callbacks is not used; SdkValidatingHandler overrides this to
   * read the sdk field.
   */
  @Override
  public void handleResponse(JSONObject jsonResponse, Callbacks callbacks) {

  }
}
