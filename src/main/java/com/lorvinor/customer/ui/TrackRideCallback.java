/*
 * Handles the result of a drop location update for TrackRideActivity through the two a methods of
 * interface d: one for a server response and one for a failed request. Both skip work when the
 * activity is finishing, reset activityClosing, restore the status text and request cab info when
 * the network is up. On a "SUCCESS" status, it copies the destination into the pickup fields,
 * refreshes the map, address bar and cards, and may show a payment options dialog built from the
 * response text. Any other status and every failed request show an error and put the address panel
 * back into "editing" with the pickup label.
 */
package com.lorvinor.customer.ui;

import android.view.View;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.TrackRideResponse2;
import com.lorvinor.customer.ui.dialog.PaymentOptionsDialog;

import n1.k.a.d;
import com.squareup.phrase.Phrase;

import yoda.utils.StringUtils;

class TrackRideCallback implements d<TrackRideResponse2, HttpsErrorCodes> {

    /**
     * Activity whose fields this callback reads and writes directly.
     */
    final TrackRideActivity rideActivity;

    TrackRideCallback(TrackRideActivity activity) {
        rideActivity = activity;
    }

    // Response to the drop location update request
    @Override
    public void a(TrackRideResponse2 trackRideResponse) {
        if (rideActivity.isFinishing()) {
            return;
        }
        rideActivity.activityClosing = false;
        rideActivity.statusTextView.setText(rideActivity.getStatusString(rideActivity.bookingState));
        if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(rideActivity.getBaseContext())) {
            rideActivity.requestCabInfo();
        }

        // The status is compared without regard to case.
        if (trackRideResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
            // The new destination and its address become the stored pickup fields, and the map is
            // refreshed with them.
            rideActivity.pickupLatLng = rideActivity.destinationLatLng;
            rideActivity.pickupAddressLabel = rideActivity.lastWayPointAddress;
            rideActivity.mapController.refresh(true);
            rideActivity.updateAddressBar();
            LocationData mLocation = new LocationData();
            mLocation.mLatLng = rideActivity.destinationLatLng;
            mLocation.mAddress = rideActivity.lastWayPointAddress;
            rideActivity.cardsAdapter.setDropLocation(mLocation);

            rideActivity.analytics.trackDropLocationUpdated(rideActivity.lastWayPointAddress);

            final String trackRideResponseText = trackRideResponse.getText();
            // The payment dialog appears only when the response carries text.
            if (StringUtils.isValidString(trackRideResponseText)) {
                final PaymentOptionsDialog paymentOptionsDialog = new PaymentOptionsDialog(rideActivity);
                final PaymentOptionsDialog.PaymentOptionsContent paymentOptionsContent = new PaymentOptionsDialog.PaymentOptionsContent();
                paymentOptionsContent.title = trackRideResponse.getHeader();
                paymentOptionsContent.message = trackRideResponseText;
                String contentHeader = trackRideResponse.contentHeader;
                String contentText = trackRideResponse.contentText;
                // A plain "got it" dialog with the response note is used unless pickup is pending
                // and both content header and content text are valid.
                if (!(rideActivity.isPickupPending
                        && StringUtils.isValidString(contentHeader)
                        && StringUtils.isValidString(contentText))) {

                    paymentOptionsContent.contentText = trackRideResponse.getNote();
                    paymentOptionsContent.positiveButtonText = rideActivity.getString(R.string.got_it);
                    paymentOptionsContent.positiveButtonListener = view -> paymentOptionsDialog.dismiss();
                } else {
                    // If the header holds the placeholder built from interpolation_value with
                    // "fare", Phrase fills the "fare" key with cancelReason; the content text gets
                    // the same treatment next.
                    if (StringUtils.isValidString(contentHeader)
                            && contentHeader.contains(String.format(rideActivity.getString(R.string.interpolation_value), "fare"))) {
                        Phrase messageFormatter = Phrase.from(contentHeader);
                        messageFormatter.put("fare", rideActivity.cancelReason);
                        contentHeader = messageFormatter.format().toString();
                    }
                    paymentOptionsContent.contentHeader = contentHeader;
                    if (StringUtils.isValidString(contentText)
                            && contentText.contains(String.format(rideActivity.getString(R.string.interpolation_value), "fare"))) {
                        Phrase messageFormatter = Phrase.from(contentText);
                        messageFormatter.put("fare", rideActivity.cancelReason);
                        contentText = messageFormatter.format().toString();
                    }
                    paymentOptionsContent.contentText = contentText;
                    // Once payment is complete, a single button dismisses the dialog and logs its
                    // label. Otherwise a pay button labelled from the pay_amount template with
                    // cancelReason as "amount" is paired with a pay-later-in-cash button.
                    if (rideActivity.isPaymentCompleted) {
                        paymentOptionsContent.positiveButtonText = rideActivity.getString(R.string.got_it);
                        paymentOptionsContent.positiveButtonListener = view -> {
                            paymentOptionsDialog.dismiss();
                            rideActivity.analytics.trackPaymentOptionClicked(rideActivity.isPickupPending,
                                    rideActivity.isPaymentCompleted,
                                    paymentOptionsContent.positiveButtonText,
                                    rideActivity.paymentMode);
                        };
                    } else {
                        Phrase messageFormatter = Phrase.from(rideActivity.getString(R.string.pay_amount));
                        messageFormatter.put("amount", rideActivity.cancelReason);
                        paymentOptionsContent.positiveButtonText = messageFormatter.format().toString();
                        paymentOptionsContent.positiveButtonListener = view -> onPayNowClicked(paymentOptionsDialog, view);
                        paymentOptionsContent.negativeButtonText = rideActivity.getString(R.string.pay_later_in_cash_caps);
                        paymentOptionsContent.negativeButtonListener = view -> onPayLaterClicked(paymentOptionsDialog, view);
                    }
                }
                paymentOptionsDialog.setContent(paymentOptionsContent);
                paymentOptionsDialog.show();
            }
            // Hides the play view after a successful update.
            if (rideActivity.playViewProvider != null) {
                rideActivity.playViewProvider.updatePlayView(rideActivity.setPlayViewVisibility(false));
            }
        } else {
            // Falls back to generic header and failure strings when the response lacks its own.
            String header = StringUtils.isValidString(trackRideResponse.getHeader()) ? trackRideResponse.getHeader() : rideActivity.getString(R.string.generic_failure_header);
            String error = StringUtils.isValidString(trackRideResponse.getText()) ? trackRideResponse.getText() : rideActivity.getString(R.string.drop_location_update_failed);
            rideActivity.showFailureDialog(header, error, false);
            // Restores the pickup label, or an empty one, in "editing" mode so the user can try
            // again.
            if (StringUtils.isValidString(rideActivity.pickupAddressLabel)) {
                rideActivity.addressPanel.setAddress(rideActivity.pickupAddressLabel, "editing");
            } else {
                rideActivity.addressPanel.setAddress("", "editing");
            }
        }
    }

    // The drop location update request failed
    @Override
    public void a(Throwable e, HttpsErrorCodes errorResponse) {
        if (rideActivity.isFinishing()) {
            return;
        }
        rideActivity.activityClosing = false;
        rideActivity.statusTextView.setText(rideActivity.getStatusString(rideActivity.bookingState));
        if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(rideActivity.getBaseContext())) {
            rideActivity.requestCabInfo();
        }
        // Uses the server's header and text when an error body came back; otherwise it uses
        // generic failure strings.
        if (errorResponse != null) {
            rideActivity.showMessage(errorResponse.getHeader(), errorResponse.getText());
        } else {
            rideActivity.showMessage(rideActivity.getResources().getString(R.string.generic_failure_header),
                    rideActivity.getResources().getString(R.string.drop_location_update_failed));
        }
        if (StringUtils.isValidString(rideActivity.pickupAddressLabel)) {
            rideActivity.addressPanel.setAddress(rideActivity.pickupAddressLabel, "editing");
        } else {
            rideActivity.addressPanel.setAddress("", "editing");
        }
    }

    /**
     * Closes the dialog, runs the activity's blocker-finishing flow and logs "Pay Now" with the
     * current payment state.
     */
    public void onPayNowClicked(PaymentOptionsDialog paymentOptionsDialog, View view) {
        paymentOptionsDialog.dismiss();
        rideActivity.finishBlockerFlow();
        rideActivity.analytics.trackPaymentOptionClicked(rideActivity.isPickupPending, rideActivity.isPaymentCompleted, "Pay Now", rideActivity.paymentMode);
    }

    /**
     * Only closes the dialog and logs "Pay Later"; no payment flow is started.
     */
    public void onPayLaterClicked(PaymentOptionsDialog paymentOptionsDialog, View view) {
        paymentOptionsDialog.dismiss();
        rideActivity.analytics.trackPaymentOptionClicked(rideActivity.isPickupPending, rideActivity.isPaymentCompleted, "Pay Later", rideActivity.paymentMode);
    }
}
