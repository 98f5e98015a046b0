package com.lorvinor.customer.checkout.helpers;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.customer.app.PaymentCallbacks;
import com.lorvinor.customer.payments.models.PaymentBreakup;
import com.lorvinor.customer.payments.utils.PaymentFlowController;

import java.util.List;

/**
 * The payment of a purchase screen (a pass bought through the app): the tree's payment flow
 * (PaymentFlowController) for the screen, which hears of it as PaymentCallbacks. Starting shows the
 * payment mode options; a payment screen's result (the wallet's "OM", the card page's "CPP") is
 * handed on; refreshing shows the options again with the instruments reloaded.
 */
public class OlaRideSession {

    private final PaymentFlowController flowController;

    private OlaRideSession(PaymentFlowController flowController) {
        this.flowController = flowController;
    }

    /**
     * The activity must be the screen's PaymentCallbacks (OlaPassActivityCallbacks). The tree's
     * flow shows the wallet's own state, so the message for a wallet that cannot pay is not used.
     */
    public static <A extends AppCompatActivity & PaymentCallbacks> OlaRideSession create(A activity, String sourceScreen,
                                                                                        List<PaymentBreakup> paymentBreakup,
                                                                                        String omDisabledMessage) {
        return new OlaRideSession(PaymentFlowController.create(activity, sourceScreen, paymentBreakup, "", activity));
    }

    public void startPayment() {
        flowController.showModeOptions();
    }

    public void handleActivityResult(Intent data, String channel) {
        flowController.onActivityResult(data, channel);
    }

    public void refreshPaymentState() {
        flowController.showModeOptions();
    }

    public void release() {
        flowController.dismissSheet();
    }
}
