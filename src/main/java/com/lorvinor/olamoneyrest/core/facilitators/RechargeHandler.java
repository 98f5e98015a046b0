/*
 * Repeats a saved recharge and turns its outcome into a PaymentIntentData for a RechargeHost.
 * repeatRecent picks the flow from the record's type and mode: it opens a card screen, sends a net
 * banking or Dortarix request through OlaClient, or starts a UPI collect request. Results return
 * in two ways. Activity results arrive via handleActivityResult, keyed by request code. Network
 * results arrive via onSuccess and onFailure, which drop them once the host view is inactive.
 * pendingAmount holds the amount of the flow last started and is passed along with every result,
 * so repeatRecent or the CVV result must run before it means anything.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.DortarixRecentsRecord;
import com.lorvinor.olamoneyrest.models.PayURecentsRecord;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.UpiRecentsRecord;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleAddMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.LoadMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeHandler implements OlaMoneyCallback {

  private OlaClient client;
  private OMSessionInfo session;
  private RecentsRecord recent;
  private RechargeHost host;
  /**
   * Kept as a field so the collect request object outlives the call to repeatRecent.
   */
  private UpiCollectRequest upiFlow;
  /**
   * Set by the flow that starts a payment and read when any result is reported. The Dortarix CARD
   * path does not set it here; the CVV result for request 2 sets it.
   */
  private double pendingAmount;

  public RechargeHandler(RecentsRecord recentsRecord, @NonNull RechargeHost host) {
    this.recent = recentsRecord;
    this.host = host;
    client = OlaClient.getInstance(host.getHostActivity());
    session = OMSessionInfo.getInstance();
  }

  /**
   * Returns null when the host has no activity, so callers can pass a null title or message to the
   * host.
   */
  private String getHostString(int id) {
    if (host.getHostActivity() != null) {
      return host.getHostActivity().getString(id);
    }
    return null;
  }

  /**
   * Passes defValue to Activity.getString(int, Object...), so it acts as a format argument for the
   * string resource rather than as a fallback. With no activity the result is null.
   */
  private String getHostStringOrDefault(int id, String defValue) {
    if (host.getHostActivity() != null) {
      return host.getHostActivity().getString(id, defValue);
    }
    return null;
  }

  /**
   * Request codes other than 0, 2, 3, 198 and 199 are ignored.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // saved card CVV entry
      case 2:
        // Runs only with a non-empty cvv and a Dortarix recent; otherwise the result is dropped.
        if (resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("cvv")) &&
            recent instanceof DortarixRecentsRecord) {
          String cvv = data.getStringExtra("cvv");
          host.showProgress();
          DortarixRecentsRecord recent = ((DortarixRecentsRecord)this.recent);
          pendingAmount = recent.amount;
          client.repeatDortarixTransaction(recent, cvv,
              session.isThisCabsApp() ? "repeat_olacabs" : "repeat_om", this, host.getVolleyTag());
        }
        break;
      // load money result
      case 0:
        String paymentStatus = null;
        String paymentResponse = null;
        String transactionMessage = null;
        String transactionId = null;
        String failureReason = null;

        // Outcomes by case: a "success" transactioStatus gives success. A result of RESULT_OK with
        // any other status gives failed with no reason. Malformed JSON gives failed with
        // "JSONParseException". A result other than RESULT_OK gives failed with "FailedFromPayU".
        if (resultCode == Activity.RESULT_OK) {
          if (data != null && data.getExtras() != null) {
            String resultDataString = data.getStringExtra("result");

            try {

              LoadMoneyResponse loadMoneyResponse = new Gson().fromJson(resultDataString, LoadMoneyResponse.class);

              if (loadMoneyResponse != null) {
                if ("success".equalsIgnoreCase(loadMoneyResponse.transactioStatus)) {
                  paymentStatus = "success";

                  session.tagEvent("Payment Successful");
                  paymentResponse = getHostString(StringIds.paymentSuccessTitle);
                  transactionMessage = getHostStringOrDefault(StringIds.amountAddedMessage,
                      loadMoneyResponse.transactionAmount);
                }
                // The transaction id is kept even when the payment is then reported as failed.
                transactionId = loadMoneyResponse.transactionId;
              }

            } catch (JsonSyntaxException e) {
              failureReason = "JSONParseException";
            }
          }

        } else {
          failureReason = "FailedFromPayU";
        }

        // A null status here means no success was parsed, so every other path ends as a failed
        // result with the failure strings.
        if (paymentStatus == null) {
          if (failureReason == null) {
            session.tagEvent("payment failure");
          } else {
            Map<String,String> properties = new HashMap<>();
            properties.put("failure_reason", failureReason);
            session.tagEvent("payment failure", properties);
          }

          paymentStatus = "failed";
          paymentResponse = getHostString(StringIds.paymentFailedTitle);
          transactionMessage = getHostString(StringIds.rechargeFailedMessage);
        }

        // The second argument is always true for this request code.
        host.onPaymentResult(new PaymentIntentData(paymentStatus, paymentResponse, transactionMessage,
            transactionId), true, pendingAmount);

        break;
      // UPI payment result
      case 3:
        if (data != null) {
          String status = data.getStringExtra("status");
          String message = data.getStringExtra("response_message");
          String transactionIdCallback = data.getStringExtra("transaction_id");

          // Progress is hidden before the status check, so a status other than the three below
          // hides the progress but reports no result.
          host.hideProgress();
          if ("success".equals(status)) {
            OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Successful");
            // An empty message on success is replaced by the amount-added string built from the
            // UPI record's amount, which assumes recent is a UpiRecentsRecord.
            message = TextUtils.isEmpty(message)? getHostStringOrDefault(StringIds.amountAddedMessage, String.valueOf(((UpiRecentsRecord)recent).amount)) : message;
            host.onPaymentResult(new PaymentIntentData(status, getHostString(StringIds.rechargeSuccessTitle),
                message, transactionIdCallback), false, pendingAmount);
          } else if ("pending".equals(status)) {
            OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Pending");
            message = TextUtils.isEmpty(message)? getHostString(StringIds.rechargePendingMessage) : message;
            host.onPaymentResult(new PaymentIntentData(status, getHostString(StringIds.rechargePendingTitle),
                message, transactionIdCallback), false, pendingAmount);
          } else if ("failed".equals(status)) {
            OMSessionInfo.getInstance().tagEvent("UPI OlaMoney Recharge Failed");
            message = TextUtils.isEmpty(message)? getHostString(StringIds.rechargeFailedMessage) : message;
            host.onPaymentResult(new PaymentIntentData(status, getHostString(StringIds.rechargeFailedTitle),
                message, transactionIdCallback), false, pendingAmount);
          }
        }
        break;
      // results delivered as PaymentIntentData
      case 198:
      case 199:
        // Both request codes carry a ready-made PaymentIntentData under "result" and are passed
        // through unchanged.
        if (data != null && data.getParcelableExtra("result") != null) {
          PaymentIntentData result = data.getParcelableExtra("result");
          if (result != null) {
            host.onPaymentResult(result, true, pendingAmount);
          }
        }
        break;
    }
  }


  /**
   * Logs the given response under the host's transaction_id and then asks for that transaction's
   * status. The answer comes back through onSuccess or onFailure.
   */
  public void startAddMoney(JSONObject response) {
    EventTagger.trackDortarixResponse("add_money", host.getTransactionField("transaction_id"), response.toString());
    client.checkTransactionStatus(host.getTransactionField("transaction_id"), this, host.getVolleyTag());
  }

  /**
   * Dispatches on the recent's type and mode. Card modes open a card screen, and net banking and
   * Dortarix UPI send a request. Any other record type is treated as a UPI recent and starts a
   * collect request.
   */
  public void repeatRecent() {
    // Stays null when a PayU or Dortarix record has an unmatched mode; then nothing starts and no
    // status is shown.
    String hint = null;
    if (recent instanceof PayURecentsRecord) {

      PayURecentsRecord record = ((PayURecentsRecord) recent);
      // Mode is compared without regard to case and must be non-null.
      if (record.mode.equalsIgnoreCase("CC") || record.mode.equalsIgnoreCase("DC")) {
        hint = "saved card";
        pendingAmount = record.amount;
        Intent cardIntent = new Intent();
        // The amount is narrowed to float for the card screen.
        cardIntent.putExtra("amount", (float) record.amount);
        cardIntent.putExtra("from_recent", true);
        cardIntent.putExtra("cardToken", record.cardToken);
        host.launchCardScreen(cardIntent);
      } else if (record.mode.equalsIgnoreCase("NB")) {
        hint = "netbanking";
        pendingAmount = record.amount;
        host.showProgress();
        client.loadMoney(null, record.amount, record.bankCode, null, "netbanking",
            host.getHostActivity(), this, host.getVolleyTag());
      }

    } else if (recent instanceof DortarixRecentsRecord) {
      DortarixRecentsRecord record = (DortarixRecentsRecord) recent;
      if (record.mode.equalsIgnoreCase("NB") ||
          record.mode.equalsIgnoreCase("upi")) {

        hint = record.mode.equalsIgnoreCase("NB")?
            "Net Banking Dortarix" : "Saved UPI Dortarix";
        pendingAmount = record.amount;
        host.showProgress();
        client.repeatDortarixTransaction(record, null,
            session.isThisCabsApp() ? "repeat_olacabs" : "repeat_om", this, host.getVolleyTag());


      } else if (record.mode.equalsIgnoreCase("CARD")) {
        // This path opens the card screen only; the transaction is repeated later, once request 2
        // returns a CVV.
        hint = "Saved Card Dortarix";
        Intent cardIntent = new Intent();
        cardIntent.putExtra("from_recent", true);
        cardIntent.putExtra("cardToken", record.cardToken);
        cardIntent.putExtra("card_number", record.maskedCard);
        cardIntent.putExtra("expiry_month", record.expiryMonth);
        cardIntent.putExtra("expiry_year", record.expiryYear);
        cardIntent.putExtra("card_brand", record.cardBrand);
        cardIntent.putExtra("pg", "DortaRix");
        host.launchDortarixCard(cardIntent);
      }
    } else {
      hint = "Saved UPI";
      // Any record that is neither PayU nor Dortarix is cast to UpiRecentsRecord here.
      UpiRecentsRecord record = (UpiRecentsRecord) recent;
      pendingAmount = record.amount;
      upiFlow = new UpiCollectRequest(record.vpa, (float) record.amount, "", host);
      upiFlow.sendCollectRequest();
    }
    // Only branches that started a flow set a hint, so the status is shown just for them.
    if (!TextUtils.isEmpty(hint)) {
      host.showRechargeStatus(hint);
    }
  }

  @Override
  public void onFailure(OlaResponse olaResponse) {
    // Once the view is inactive the result is dropped, and progress is not hidden either.
    if (!host.isViewActive()) {
      return;
    }
    String message = null;
    switch (olaResponse.which) {
      // The data is cast to ErrorResponse without a type check; an empty message leaves null,
      // which is passed to showError.
      case 115:
        host.hideProgress();
        if (olaResponse.data != null) {
          ErrorResponse txnStatus = ((ErrorResponse) olaResponse.data);
          if (!TextUtils.isEmpty(txnStatus.message)) {
            message = txnStatus.message;
          }
        }
        host.showError(message);
        break;
      case 698:
        if (olaResponse.data instanceof ErrorResponse) {
          ErrorResponse error = ((ErrorResponse) olaResponse.data);
          message = error.message;
        }
        // Falls back to the request-failed string when the response had no usable message.
        message = TextUtils.isEmpty(message)? getHostString(StringIds.requestFailedMessage) : message;
        host.hideProgress();
        host.showError(message);
        break;
      case 699:
        // Message priority: the ErrorResponse message first, then the response's own message, then
        // the recharge-failed string.
        if (olaResponse.data instanceof ErrorResponse) {
          message = ((ErrorResponse) olaResponse.data).message;
        } else if (!TextUtils.isEmpty(olaResponse.message)) {
          message = olaResponse.message;
        }
        message = TextUtils.isEmpty(message)? getHostString(StringIds.rechargeFailedMessage) : message;
        host.hideProgress();
        OMSessionInfo.getInstance().tagEvent("Dortarix Recharge Failed");
        // Uses the host's transaction_id, which the 698 success branch stores through setExtra.
        host.onPaymentResult(new PaymentIntentData("failed", getHostString(StringIds.rechargeFailedTitle),
            message, host.getTransactionField("transaction_id")), false, pendingAmount);
    }
  }

  @Override
  public void onSuccess(OlaResponse olaResponse) {
    // As in onFailure, results that arrive after the view is inactive are dropped.
    if (!host.isViewActive()) {
      return;
    }
    switch (olaResponse.which) {
      case 699:
        host.hideProgress();
        if (olaResponse.data instanceof PaymentIntentData) {
          PaymentIntentData data = (PaymentIntentData) olaResponse.data;
          OMSessionInfo.getInstance().tagEvent("Dortarix Recharge Success");
          // The success flag passed to the host depends on the returned status, ignoring case, so
          // a returned "failed" is reported with false.
          host.onPaymentResult(data, "success".equalsIgnoreCase(data.status), pendingAmount);
        } else {
          OMSessionInfo.getInstance().tagEvent("Dortarix Recharge Failed");
          // Data of an unexpected type is reported as failed, with null title and message.
          host.onPaymentResult(new PaymentIntentData("failed", null,
              null, host.getTransactionField("transaction_id")), false, pendingAmount);
        }
        break;
      case 698:
        if (olaResponse.data instanceof HandleAddMoneyResponse) {
          HandleAddMoneyResponse data = ((HandleAddMoneyResponse) olaResponse.data);
          String value;
          HashMap<String, String> hashMap = new HashMap<>();
          for (Map.Entry<String, Object> entry : data.dortaRixBill.entrySet()) {
            // Bill values are cast to String; null values stay null in the copied map.
            value = entry.getValue() != null ? (String) entry.getValue() : null;
            hashMap.put(entry.getKey(), value);
          }
          // Stores the bill's transaction_id on the host, where startAddMoney and the 699 handlers
          // later read it through getTransactionField.
          host.setExtra("transaction_id", hashMap.get("transaction_id"));
          host.showBillDetails(hashMap);
        }
        break;
    }
  }

  /**
   * Everything the handler needs from its screen; it extends the UPI collect view so the same host
   * can be passed to UpiCollectRequest.
   */
  public interface RechargeHost extends UpiCollectRequest.UpiCollectView {
    void showBillDetails(HashMap<String, String> hashMap);

    void setExtra(String key, String value);

    void launchCardScreen(Intent cardIntent);

    void launchDortarixCard(Intent data);

    /**
     * The boolean is true for request codes 0, 198 and 199, false for UPI results and Dortarix
     * failures, and the status check for Dortarix successes.
     */
    void onPaymentResult(PaymentIntentData result, boolean b, double pendingAmount);

    String getTransactionField(String field);

    void showRechargeStatus(String source);

    VolleyTag getVolleyTag();

  }
}
