/*
 * Builds and drives the peak pricing sheet as a small state machine over two fields: fare, the
 * fare text the user can accept or null, and waitingForFare. render creates the views once and
 * fills in the peak texts. showFare, onFareUnavailable, refresh and cancel move the state, and
 * each of them, like render, ends in update, which sets the fare line and the confirm button. A
 * tap on confirm either accepts a known fare or asks the listener for one and waits; the listener
 * is held weakly and checked on every tap.
 */
package com.lorvinor.customer.confirmation.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.checkout.listener.PeakSheetListener;
import com.lorvinor.customer.share.models.OlaShareRideCost;

import java.lang.ref.WeakReference;

/**
 * The peak pricing sheet of the booking panel: the peak text of the ride cost, then the total
 * fare. Without a fare the user can ask for it (for a ride now with no drop or fare seen yet);
 * once it comes it can be accepted. "Not now" leaves the peak fare.
 */
public class PeakPricingSheet implements EtaHandler {

    private final Context context;
    private final WeakReference<PeakSheetListener> listenerRef;
    private final String categoryId;
    private final boolean hasInitialLocation;
    private final boolean fareEstimateViewed;
    private final boolean totalFareCategory;
    private final boolean rideNow;
    /**
     * Source of the peak title, the sub text and, in some cases, a fare shown at once; when it is
     * null those lines are hidden.
     */
    private final OlaShareRideCost rideCost;

    /**
     * The views are null until the first render; update checks for this, so state changes made
     * before render are only stored.
     */
    private LinearLayout view;
    private TextView titleText;
    private TextView subText;
    private TextView fareText;
    private Button confirmButton;
    private Button notNowButton;
    private String fare;
    private boolean waitingForFare;

    public PeakPricingSheet(Context context, WeakReference<PeakSheetListener> listenerRef, String categoryId,
                            boolean hasInitialLocation, boolean fareEstimateViewed, boolean totalFareCategory,
                            boolean rideNow, OlaShareRideCost rideCost) {
        this.context = context;
        this.listenerRef = listenerRef;
        this.categoryId = categoryId;
        this.hasInitialLocation = hasInitialLocation;
        this.fareEstimateViewed = fareEstimateViewed;
        this.totalFareCategory = totalFareCategory;
        this.rideNow = rideNow;
        this.rideCost = rideCost;
    }

    @Override
    public void render() {
        // The views are built only on the first render, so later renders refresh the texts without
        // adding rows or click listeners again.
        if (view == null) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            titleText = addText();
            subText = addText();
            fareText = addText();
            confirmButton = new Button(context);
            notNowButton = new Button(context);
            view.addView(confirmButton);
            view.addView(notNowButton);
            confirmButton.setOnClickListener(v -> onConfirmClicked());
            notNowButton.setOnClickListener(v -> {
                PeakSheetListener listener = listenerRef != null ? listenerRef.get() : null;
                if (listener != null) {
                    listener.onPeakSheetDismissed();
                }
            });
            notNowButton.setText(R.string.cancel);
        }
        // A ride now takes peakSheetText as its title and a ride later takes peakTimeText; either
        // line is hidden when empty.
        setText(titleText, rideCost != null ? (rideNow ? rideCost.peakSheetText : rideCost.peakTimeText) : null);
        setText(subText, rideCost != null ? rideCost.peakSheetSubtext : null);
        // A fare already seen (or a ride later with its cost) is shown at once; otherwise the
        // user asks for the total fare first.
        if (fare == null && rideCost != null && !TextUtils.isEmpty(rideCost.formattedSurchargeText)
                && (fareEstimateViewed || hasInitialLocation || !rideNow)) {
            fare = rideCost.formattedSurchargeText;
        }
        update();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void showFare(String fareText, String fareSubText) {
        waitingForFare = false;
        fare = fareText;
        // Before render there are no views, so only the state is stored and the sub text is left
        // for render to fill in.
        if (view != null) {
            // An empty sub text from the fare call falls back to the ride cost's peak sub text
            // instead of hiding the line.
            setText(subText, !TextUtils.isEmpty(fareSubText) ? fareSubText : (rideCost != null ? rideCost.peakSheetSubtext : null));
        }
        update();
    }

    @Override
    public void onFareUnavailable() {
        waitingForFare = false;
        fare = null;
        update();
    }

    @Override
    public void refresh() {
        waitingForFare = true;
        fare = null;
        update();
    }

    @Override
    public void cancel() {
        // fare is left as it was, so a fare shown before the cancel can still be accepted.
        waitingForFare = false;
        update();
    }

    private void onConfirmClicked() {
        PeakSheetListener listener = listenerRef != null ? listenerRef.get() : null;
        // Taps are ignored while a fare is on its way, so the listener is not asked twice; update
        // also disables the button in that state.
        if (listener == null || waitingForFare) {
            return;
        }
        if (fare != null) {
            listener.onHigherFareAccepted(fare);
        } else {
            // The waiting state is set before onPeakSheetConfirm is called, so a showFare that
            // arrives synchronously within that call still leaves the sheet showing the fare, not
            // the fetching text.
            waitingForFare = true;
            update();
            listener.onPeakSheetConfirm();
        }
    }

    private void update() {
        if (view == null) {
            return;
        }
        if (waitingForFare) {
            setText(fareText, context.getString(R.string.fetching_ride_estimate));
        } else {
            setText(fareText, fare);
        }
        confirmButton.setEnabled(!waitingForFare);
        // The button reads accept_fare when a fare is known; otherwise it reads get_total_fare for
        // a total-fare category and get_fare_estimate for others.
        confirmButton.setText(fare != null ? R.string.accept_fare
                : (totalFareCategory ? R.string.get_total_fare : R.string.get_fare_estimate));
    }

    private TextView addText() {
        TextView textView = new TextView(context);
        view.addView(textView);
        return textView;
    }

    private static void setText(TextView textView, String text) {
        textView.setText(text);
        // Null or empty text hides the view with GONE, so the sheet shrinks instead of leaving
        // blank rows.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
