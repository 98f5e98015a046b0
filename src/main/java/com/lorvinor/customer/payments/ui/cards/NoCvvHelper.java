/*
 * Starts card payment for a saved instrument without asking for its CVV, by handing off to the
 * payments SDK screen. launchWithoutCvv parses the instrument JSON of the given PaymentSdkDetail
 * into an Instrument and copies its brand, title and sub-type into a PaymentPayload. It then
 * builds a CardIntentRequest from the detail, the API base URL, the standard headers and the
 * source's payment params, and starts the SDK activity for a result. Analytics records which of
 * the two paths was taken.
 */
package com.lorvinor.customer.payments.ui.cards;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.PaymentAnalytics;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest;

import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.utils.ObjectsUtils;

public class NoCvvHelper {

    public static void launchWithoutCvv(Activity activity, String trigger, String flowId, PaymentSdkDetail paymentSdkDetail) {
        PaymentPayload paymentPayload = new PaymentPayload();
        PaymentAnalytics paymentAnalytics = new PaymentAnalytics(trigger, flowId);
        // With a null detail no JSON is parsed and instrument stays null.
        Instrument instrument = ObjectsUtils.nonNull(paymentSdkDetail)
                ? new Gson().fromJson(paymentSdkDetail.getInstrumentJson(), Instrument.class) : null;
        if (ObjectsUtils.nonNull(instrument)) {
            InstrumentAttributes instrumentAttributes = instrument.attributes;
            // A parsed instrument is expected to carry attributes, since they are read without a
            // check.
            paymentPayload.brand = instrumentAttributes.brand;
            paymentPayload.title = instrumentAttributes.title;
            paymentPayload.subType = instrumentAttributes.subType;
        }
        if (ObjectsUtils.nonNull(paymentSdkDetail)) {
            paymentPayload.amount = paymentSdkDetail.getAmount();

            CardIntentRequest reactIntentRequest = new CardIntentRequest(
                    paymentSdkDetail.getMode(),
                    BuildConfiguration.apiBaseUrl,
                    PaymentParameterProvider.getStandardHeaders(activity),
                    PaymentParameterProvider.getPaymentParamsForSource(activity, paymentSdkDetail.getMode().name()),
                    paymentSdkDetail.getInstrumentJson(), DortarixManager.isDortarixReady(),
                    paymentSdkDetail.getInstrumentType(), paymentSdkDetail.getInstrumentId(),
                    paymentSdkDetail.getAmount(),
                    PaymentSdkIntripDetailKtKt.toCardIntent(paymentSdkDetail.getIntripDetail()));

            // The payload's sub-type selects the intent PaymentReactSdk builds, and the SDK's
            // result comes back to this activity's onActivityResult under request code 1011.
            activity.startActivityForResult(PaymentReactSdk.createIntent(paymentPayload.subType, activity, reactIntentRequest), 1011);

            paymentAnalytics.noCvvContinued(false);

        } else {
            // Without a detail nothing is launched: noCvvContinued is logged with true and a
            // generic failure toast is shown.
            paymentAnalytics.noCvvContinued(true);
            Toast.makeText(activity, R.string.generic_failure_desc, Toast.LENGTH_SHORT).show();
        }
    }
}
