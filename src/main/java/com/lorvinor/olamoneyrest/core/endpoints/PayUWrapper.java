package com.lorvinor.olamoneyrest.core.endpoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.activities.PayUProcessPaymentActivity;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.SiCardInfoModel;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Card and net banking payments through PayU, for the ride payment screens.
 * <p>
 * A payment is the bill's post data (merchant key, transaction, amount, hash, return urls and the
 * card or bank) handed to {@link PayUProcessPaymentActivity}, which posts it in the PayU browser;
 * the caller gets the browser's outcome in onActivityResult under {@link #PAYMENT_REQUEST_CODE}.
 * Look-ups that need PayU's own card SDK (its bank list, its card vault and its card bin details)
 * fail with 605, as OlaClient's saved-card requests do, and the callers fall back as they do on
 * any failure.
 */
public class PayUWrapper {

    /**
     * Request code of the payment browser; the card screens read its result under it.
     */
    public static final int PAYMENT_REQUEST_CODE = 131;

    /**
     * OlaResponse.which of the net banking bank list (a map of bank name to bank code).
     */
    public static final int NETBANKING_DETAILS = 108;

    private static final int SAVE_CARD = 106;
    private static final int SI_ELIGIBILITY = 0;
    private static final int PAYMENT = 0;

    private PayUWrapper() {
    }

    /**
     * Pays the bill with a saved card (its token and the CVV given); forSi also registers the card
     * for standing instructions. The callback answers once the payment browser has been started.
     */
    public static void initiateSavedCardPayment(Card card, double amount, String transactionId, GetBillResponse bill,
                                                String merchantKey, String merchantKeyForDetails,
                                                OlaMoneyCallback callback, Activity activity) {
        if (card == null || bill == null || activity == null || TextUtils.isEmpty(card.cardToken)) {
            fail(activity, callback, PAYMENT);
            return;
        }
        Map<String, String> params = billParams(amount, transactionId, bill, merchantKey);
        params.put("pg", "CC");
        params.put("bankcode", "CC");
        params.put("store_card_token", card.cardToken);
        params.put("ccvv", card.cvv);
        params.put("ccname", card.nameOnCard);
        params.put("ccexpmon", card.expiryMonth);
        params.put("ccexpyr", card.expiryYear);
        if (card.forSi) {
            params.put("si", "1");
        }
        startPayment(activity, params, callback);
    }

    /**
     * Pays the bill by net banking at the bank of bankCode; the outcome comes back in the caller's
     * onActivityResult.
     */
    public static void initiateNbPayment(Activity activity, String bankCode, double amount, String transactionId,
                                         GetBillResponse bill, String merchantKey) {
        if (activity == null || bill == null || TextUtils.isEmpty(bankCode)) {
            return;
        }
        Map<String, String> params = billParams(amount, transactionId, bill, merchantKey);
        params.put("pg", "NB");
        params.put("bankcode", bankCode);
        startPayment(activity, params, null);
    }

    /**
     * The banks available for net banking (which {@link #NETBANKING_DETAILS}). The list comes from
     * PayU's card SDK, which is not here, so this fails.
     */
    public static void loadNetbankingDetails(Activity activity, OlaMoneyCallback callback, GetBillResponse bill,
                                             String merchantKey) {
        fail(activity, callback, NETBANKING_DETAILS);
    }

    /**
     * Whether the card of the bin lookup can be used for standing instructions (data: Boolean).
     * The card's network and issuer come from PayU's card SDK, which is not here, so this fails
     * and the callers pay without auto pay.
     */
    public static void isCardEligibleForSi(Context context, SiCardInfoModel cardInfo, OlaMoneyCallback callback) {
        fail(context, callback, SI_ELIGIBILITY);
    }

    /**
     * Stores a new card in PayU's card vault (data: the stored cards). The vault is reached through
     * PayU's card SDK, which is not here, so this fails.
     */
    public static void saveNewCard(Card card, GetBillResponse bill, String merchantKey, Activity activity,
                                   OlaMoneyCallback callback) {
        fail(activity, callback, SAVE_CARD);
    }

    private static Map<String, String> billParams(double amount, String transactionId, GetBillResponse bill,
                                                  String merchantKey) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("key", merchantKey);
        params.put("txnid", TextUtils.isEmpty(transactionId) ? bill.transactionId : transactionId);
        params.put("amount", String.format(Locale.US, "%.2f", amount));
        params.put("productinfo", bill.productInfo);
        params.put("surl", bill.sUrl);
        params.put("furl", bill.fUrl);
        params.put("hash", bill.paymentHash);
        params.put("udf1", bill.udf1);
        params.put("udf2", bill.udf2);
        params.put("udf3", bill.udf3);
        params.put("udf4", bill.udf4);
        params.put("udf5", bill.udf5);
        return params;
    }

    private static void startPayment(Activity activity, Map<String, String> params, OlaMoneyCallback callback) {
        Intent intent = new Intent(activity, PayUProcessPaymentActivity.class);
        intent.putExtra("postData", postData(params));
        activity.startActivityForResult(intent, PAYMENT_REQUEST_CODE);
        if (callback != null) {
            OlaClient.getInstance(activity).postSuccess(callback, new OlaResponse(200, "", PAYMENT, null));
        }
    }

    private static String postData(Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(param.getKey()).append('=').append(encode(param.getValue()));
        }
        return data.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static void fail(Context context, OlaMoneyCallback callback, int which) {
        if (callback == null) {
            return;
        }
        if (context != null) {
            OlaClient.getInstance(context).postFailure(callback, new OlaResponse(605, "", which, null));
        } else {
            callback.onFailure(new OlaResponse(605, "", which, null));
        }
    }
}
